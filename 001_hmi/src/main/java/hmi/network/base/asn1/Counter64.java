package hmi.network.base.asn1;

import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * 
 * Counter64 Datatype implements an unsigned 64 bit integer value. The max and
 * min value are 2^64-1 and 0 respectively.
 * 
 */
public class Counter64 extends ASN1Number {

	/** Appendix of an counter value determined by the RPN protocol. */
	final static String APPENDIX_COUNTER64 = "C64";

	/**
	 * Regular expression of an index value in context of an RPN number with an
	 * appendix identifying this RPN number as Counter64.
	 */
	private final static String REGEX_COUNTER64 = "^[0-9]([0-9])*"
			+ APPENDIX_COUNTER64 + "$";

	/**
	 * One or more digits followed by C64, matched against the whole string.
	 */
	private final static Pattern REGEX_COUNTER64_PATTERN = Pattern
			.compile(REGEX_COUNTER64);

	/**
	 * Max Value of an Counter64.
	 */
	public static final BigInteger MAX_VALUE = new BigInteger(
			"18446744073709551615");

	/** Minimal value of an Counter64. */
	public static final BigInteger MIN_VALUE = new BigInteger("0");

	// Constant number for the calculation of the counter64 value, if the
	// underlying long value is negative.

	private static final String CONST_2POW64_STRING = "18446744073709551616";
	/**
	 * Added to a negative long to read its bits as an unsigned 64-bit value.
	 */
	private static final BigInteger CONST_2POW64_NUMBER = new BigInteger(
			CONST_2POW64_STRING);

	private final BigInteger value;

	/**
	 * Throws NumberFormatException for text that is not a number.
	 */
	private Counter64(String value) {
		this.value = new BigInteger(value);
	}

	private Counter64(BigInteger value) {
		this.value = value;
	}

	private Counter64(long l) {
		// -1 becomes 2^64 - 1 = 18446744073709551615.
		if (l < 0) {
			this.value = CONST_2POW64_NUMBER.add(new BigInteger(Long
					.toString(l)));
		} else {
			this.value = new BigInteger(Long.toString(l));
		}
	}

	@Override
	public String toString() {
		return getValue().toString();
	}

	@Override
	public int compareTo(Object compareVal) {
		// Throws ClassCastException for anything but a Counter64.
		return getValue().compareTo(((Counter64) compareVal).getValue());
	}

	public BigInteger getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if ((obj != null) && (obj instanceof Counter64)) {
			return ((Counter64) obj).getValue().equals(value);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	/**
	 * 
	 * @param s
	 *            String.
	 * @return Counter64 with given value.
	 */
	public static Counter64 valueOf(String s) {
		return new Counter64(s);
	}

	/**
	 * 
	 * @param value
	 *            BigInteger.
	 * @return Counter64 with given value.
	 */
	public static Counter64 valueOf(BigInteger value) {
		return new Counter64(value);
	}

	/**
	 * 
	 * @param i
	 *            int
	 * @return Counter64 with given value.
	 */
	public static Counter64 valueOf(int i) {
		return new Counter64(i);
	}

	/**
	 * 
	 * @param value
	 *            long value
	 * @return Counter64 with given value.
	 */
	public static Counter64 valueOf(long value) {
		return new Counter64(value);
	}

	@Override
	public long longValue() {
		// BigInteger.longValue keeps the low 64 bits, so values above Long.MAX_VALUE come back
		// negative. For example, 2^64-1 gives -1.
		return value.longValue();
	}

	@Override
	public ASN1Number add(long increment) {
		// Works on the low 64 bits, so the sum wraps at 2^64. For example, 18446744073709551615
		// plus 1 gives 0.
		return valueOf(longValue() + increment);
	}

	public Counter64 add(Counter64 c) {
		// Exact BigInteger sum. Unlike add(long) it does not wrap at 2^64.
		return new Counter64(value.add(c.value));
	}

	@Override
	public ASN1Number subtract(long decrement) {
		return valueOf(longValue() - decrement);
	}

	@Override
	public String toRpnStringValue() {
		return toString().concat(Counter64.APPENDIX_COUNTER64);
	}

	static boolean isCounter64(String parameter) {
		return REGEX_COUNTER64_PATTERN.matcher(parameter).find();
	}

	static Counter64 parseRPNString(String value) {
		// Strips the "C64" suffix before parsing the digits.
		return valueOf(value.substring(0, value.length()
				- APPENDIX_COUNTER64.length()));
	}
}
