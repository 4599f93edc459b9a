package hmi.network.base.asn1;

/**
 * Base of the unsigned 32 bit types Counter, Gauge and TimeTicks. The value lies in 0..2^32-1.
 */
public abstract class UnsignedNumber32 extends ASN1Number {

	/**
	 * 2^32-1 = 4294967295, which a long holds and an int would not.
	 */
	public static final long MAX_VALUE = 0xFFFFFFFFL;

	private final long value;

	/**
	 * Throws IllegalArgumentException for a value outside 0..2^32-1.
	 */
	protected UnsignedNumber32(long value) {
		if (value < 0 || value > MAX_VALUE) {
			throw new IllegalArgumentException("Out of range: " + value);
		}
		this.value = value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException when o is not an UnsignedNumber32.
		return Long.compare(value, ((UnsignedNumber32) o).value);
	}

	@Override
	public boolean equals(Object obj) {
		// Only the value is compared, so a Counter and a Gauge of the same value are equal.
		return obj instanceof UnsignedNumber32 && ((UnsignedNumber32) obj).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return Long.toString(value);
	}
}
