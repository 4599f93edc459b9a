package hmi.network.base.asn1;

import java.util.regex.Pattern;

/**
 * Unsigned 32 bit counter type.
 * 
 */
public class Counter extends UnsignedNumber32 implements Comparable {

	/** Appendix of an counter value determined by the RPN protocol. */
	final static String APPENDIX_COUNTER = "C32";

	/**
	 * Regular expression of an index value in context of an RPN number with an
	 * appendix identifying this RPN number as Counter.
	 */
	private final static String REGEX_COUNTER = "^[0-9]([0-9])*" + APPENDIX_COUNTER + "$";

	/**
	 * One or more digits followed by C32, e.g. "42C32". The anchors make the whole string match.
	 */
	private final static Pattern REGEX_COUNTER_PATTERN = Pattern
			.compile(REGEX_COUNTER);

	/**
	 * Instances are created only through valueOf and the parse methods.
	 */
	private Counter(long v) throws IllegalArgumentException {
		super(v);
	}

	@Override
	public int compareTo(Object anotherLong) {
		// Throws ClassCastException for anything but a Counter.
		return (super.compareTo((Counter) anotherLong));
	}

	@Override
	public boolean equals(Object obj) {
		// A Gauge with the same value is not equal to a Counter.
		if (obj instanceof Counter) {
			return super.equals(obj);
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param s
	 *            String.
	 * @return Counter with given value.
	 * @throws IllegalArgumentException
	 *             If the string is not a valid number
	 */
	public static Counter parseCounter(String s)
			throws IllegalArgumentException {
		return new Counter(Long.parseLong(s));
	}

	public static Counter valueOf(long value) {
		return new Counter(value);
	}

	@Override
	public ASN1Number add(long increment) {
		return valueOf(longValue() + increment);
	}

	@Override
	public ASN1Number subtract(long decrement) {
		return valueOf(longValue() - decrement);
	}

	@Override
	public String toRpnStringValue() {
		// For example, 42 becomes "42C32", the form isCounter accepts.
		return toString().concat(Counter.APPENDIX_COUNTER);
	}

	static boolean isCounter(String parameter) {
		return REGEX_COUNTER_PATTERN.matcher(parameter).find();
	}

	static Counter parseRPNString(String value) {
		// Strips the three-character suffix, so "42C32" parses as 42.
		return parseCounter(value.substring(0, value.length()
				- APPENDIX_COUNTER.length()));
	}
}
