/*
 * Wraps an unsigned tick count as an ASN.1 number that compares and hashes by value, created
 * through valueOf or by parsing decimal text. Its RPN text form is the number with a "T" suffix:
 * isTimeTicks recognises that form and parseRPNString reverses it.
 */
package hmi.network.base.asn1;

import java.util.regex.Pattern;

/**
 * Class for the Primitive TimeTicks Type.
 */
public class TimeTicks extends UnsignedNumber32 implements Comparable {

	static final String APPENDIX_TIMETICKS = "T";
	/**
	 * Accepts one or more digits followed by the suffix, such as "1234T"; the anchors make find
	 * match only the whole string.
	 */
	private static final String REGEX_TIMETICKS = "^[0-9]([0-9])*" + APPENDIX_TIMETICKS + "$";
	private static final Pattern REGEX_TIMETICKS_PATTERN = Pattern.compile(REGEX_TIMETICKS);

	private TimeTicks(final long v) {
		super(v);
	}

	@Override
	public int compareTo(final Object anotherLong) {
		return super.compareTo((TimeTicks) anotherLong);
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof TimeTicks) {
			// Only another TimeTicks can be equal, so a different number type holding the same
			// value is not.
			return super.equals(obj);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Casting keeps the low 32 bits of the value.
		return (int) longValue();
	}

	public static TimeTicks valueOf(final long value) {
		return new TimeTicks(value);
	}

	public static TimeTicks parseTimeTicks(final String s) 
            throws IllegalArgumentException {
		return new TimeTicks(Long.parseLong(s));
	}

	@Override
	public ASN1Number add(final long increment) {
		return valueOf(longValue() + increment);
	}

	@Override
	public ASN1Number subtract(final long decrement) {
		return valueOf(longValue() - decrement);
	}
	
	@Override
	public String toRpnStringValue() {
		return toString().concat(APPENDIX_TIMETICKS);
	}
	
	static boolean isTimeTicks(final String parameter) {
		return REGEX_TIMETICKS_PATTERN.matcher(parameter).find();
	}
	
	static TimeTicks parseRPNString(final String value) {
		// Strips the suffix and parses the rest, so "1234T" gives 1234; the text must already
		// match isTimeTicks.
		return TimeTicks.parseTimeTicks(value.substring(0, value.length() - APPENDIX_TIMETICKS.length()));
	}

}
