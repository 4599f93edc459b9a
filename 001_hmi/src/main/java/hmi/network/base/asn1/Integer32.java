/*
 * Wraps a 32-bit signed int as an ASN1Number value, and instances come only from the static
 * factories because every constructor is private. Long inputs, including the results of add and
 * subtract, pass through checkedCast, so anything outside the int range raises
 * IllegalArgumentException instead of wrapping around. Equality, hashing and ordering all use the
 * raw int.
 */
package hmi.network.base.asn1;

import java.util.regex.Pattern;

public class Integer32 extends ASN1Number  {
    private static final String REGEX_INTEGER32 = "^[-]?[0-9]([0-9])*$";
    private static final Pattern REGEX_INTEGER32_PATTERN = Pattern.compile(REGEX_INTEGER32);

    private int value = 0;
    public static final int MAX_VALUE = 2147483647;

    private Integer32(String value) {
        this.value = Integer.parseInt(value);
    }

    private Integer32(int value) {
        this.value = value;
    }

    private Integer32(long value) {
        this.value = checkedCast(value);
    }

    public int getValue() {
        return value;
    }

    /**
     * Narrows by casting and checks that the cast round-trips; for 2147483648L the cast gives
     * -2147483648, which differs, so it throws.
     */
    public static int checkedCast(long value) {
        int result = (int) value;
        if (result != value) {
            throw new IllegalArgumentException("Out of range: " + value);
        }
        return result;
    }

    /**
     * Produces the big-endian four-byte form, so 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] toByteArray(int value) {
        return new byte[]{(byte) (value >> 24),
                (byte) (value >> 16),
                (byte) (value >> 8),
                (byte) value};
    }

    public static Integer32 valueOf(int value) {
        return new Integer32(value);
    }

    public static Integer32 valueOf(long value) {
        return new Integer32(value);
    }

    public static Integer32 valueOf(Gauge value) {
        return new Integer32(value.longValue());
    }

    /**
     * Integer.decode accepts decimal, 0x or # hex, and leading-0 octal, so "0x10" yields 16.
     */
    public static Integer32 decode(String value) {
        return new Integer32(Integer.decode(value));
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Integer32) {
            return (((Integer32) obj).value == value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public long longValue() {
        return value;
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
    public int compareTo(Object o) {
        return Integer.compare(value, ((Integer32) o).value);
    }

    /**
     * Checks only the shape, an optional minus followed by digits; magnitude is not checked, so
     * "99999999999" also matches.
     */
    static boolean isInteger32(final String parameter) {
        return REGEX_INTEGER32_PATTERN.matcher(parameter).find();
    }
}
