package hmi.network.base.asn1;

import java.util.regex.Pattern;

/**
 * Unsigned 32 bit gauge type.
 * 
 */
public class Gauge extends UnsignedNumber32 implements Comparable {

	/** Appendix of a gauge value determined by the RPN protocol. */
	final static String APPENDIX_GAUGE = "U";

	/**
	 * Regular expression of an index value in context of an RPN number with an
	 * appendix identifying this RPN number as Gauge.
	 */
	private final static String REGEX_GAUGE = "^[0-9]([0-9])*" + APPENDIX_GAUGE
			+ "$";

	/**
	 * One or more digits followed by "U", e.g. "7U", matched against the whole string.
	 */
	private final static Pattern REGEX_GAUGE_PATTERN = Pattern
			.compile(REGEX_GAUGE);

	/**
	 * Throws NumberFormatException for text that is not a number.
	 */
	public Gauge(String value) throws NumberFormatException {
		super(Long.parseLong(value));
	}

	private Gauge(long v) throws IllegalArgumentException {
		super(v);
	}

	@Override
	public int compareTo(Object anotherLong) {
		// Throws ClassCastException for anything but a Gauge.
		return (super.compareTo((Gauge) anotherLong));
	}

	@Override
	public boolean equals(Object obj) {
		// A Counter holding the same value is not equal to a Gauge.
		if (obj instanceof Gauge) {
			return super.equals(obj);
		}

		return false;
	}

	/**
	 * 
	 * @param value
	 *            String.
	 * @return Gauge with given value.
	 * @throws IllegalArgumentException
	 *             If the string is not a valid number
	 */
	public static Gauge parseGauge(String value) throws IllegalArgumentException {
		return new Gauge(Long.parseLong(value));
	}

	public static Gauge valueOf(int value) {
		return new Gauge(value);
	}

	public static Gauge valueOf(long value) {
		return new Gauge(value);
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
		// For example, 7 becomes "7U", the form isGauge accepts.
		return toString().concat(Gauge.APPENDIX_GAUGE);
	}

	static boolean isGauge(String parameter) {
		return REGEX_GAUGE_PATTERN.matcher(parameter).find();
	}

	static Gauge parseRPNString(String value) {
		// Strips the single-character suffix, so "7U" parses as 7.
		return parseGauge(value.substring(0, value.length()
				- APPENDIX_GAUGE.length()));
	}
	
	
}
