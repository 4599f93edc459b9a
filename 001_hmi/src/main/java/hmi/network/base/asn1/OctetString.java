/*
 * Represents an ASN.1 octet string built from raw bytes, chars, hex or binary text, or a quoted
 * RPN token. Every byte-array constructor copies its input, and getBytes hands out a copy. Text
 * output comes in several forms: space-separated hex, colon-separated bits, UTF-8, and
 * byte-per-char display strings, which differ in how they treat zero bytes. Ordering is unsigned
 * byte by byte with length as tie-breaker, and the nested Iterator walks the same buffer with its
 * own cursor.
 */
package hmi.network.base.asn1;

import hmi.network.base.utils.BitSetUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.BitSet;
import java.util.regex.Pattern;

public class OctetString extends ASN1Class {
    /**
     * Used by create to reject non-hex characters after spaces are removed; the empty string also
     * matches.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("[0-9a-fA-F]*");
    /**
     * Accepts a quoted string of zero or more two-digit hex groups separated by single whitespace
     * characters, e.g. "\"0a FF\"" or "\"\"".
     */
    private static final String REGEX_OCTET_STRING = "^\"([0-9a-fA-F]{2})?(\\s{1}[0-9a-fA-F]{2})*\"$";
    private static final Pattern REGEX_OCTETSTRING_PATTERN = Pattern.compile(REGEX_OCTET_STRING);

    public static final OctetString EMPTY = new OctetString();

    private final byte[] buffer;

    public OctetString(byte[] b) {
        buffer = new byte[b.length];
        System.arraycopy(b, 0, buffer, 0, b.length);
    }

    public OctetString(byte b) {
        buffer = new byte[1];
        buffer[0] = b;
    }

    /**
     * Makes a fixed-size copy: shorter input is zero-padded at the end and longer input is cut, so
     * {1, 2} with length 4 gives {1, 2, 0, 0}.
     */
    public OctetString(byte[] b, int length) {
        buffer = new byte[length];
        int i;
        if (b.length < length) {
            for (i = 0; i < b.length; i++) {
                buffer[i] = b[i];
            }
            for (; i < length; i++) {
                buffer[i] = 0;
            }
        } else {
            System.arraycopy(b, 0, buffer, 0, length);
        }
    }

    /**
     * Concatenates the arrays in order; the total length is summed first so the buffer is
     * allocated once.
     */
    public OctetString(byte[][] b) {
        int i, l, pos;
        l = 0;
        for (i = 0; i < b.length; i++) {
            l += b[i].length;
        }
        buffer = new byte[l];
        pos = 0;
        for (i = 0; i < b.length; i++) {
            System.arraycopy(b[i], 0, buffer, pos, b[i].length);
            pos += b[i].length;
        }
    }

    public OctetString() {
        buffer = new byte[0];
    }

    /**
     * Keeps only the low eight bits of each char, so characters above 255 lose information.
     */
    public OctetString(char[] c) {
        buffer = new byte[c.length];
        for (int i = 0; i < c.length; i++) {
            buffer[i] = (byte) c[i];
        }
    }

    /**
     * Parses binary (radix 2) or hex (radix 16) text; any other radix throws
     * IllegalArgumentException. Input that does not fill whole bytes is left-padded with zeros:
     * hex "ABC" becomes "0ABC" and yields {0x0A, 0xBC}, and binary "101" becomes "00000101" and
     * yields {0x05}.
     */
    public OctetString(String source, int radix) {
        int charPerNibble;
        if (radix == 2) {
            charPerNibble = 4;
        } else if (radix == 16) {
            charPerNibble = 1;
        } else {
            throw new IllegalArgumentException();
        }
        int charPerByte = charPerNibble * 2;
        int destBytes = source.length() / charPerByte;
        if (source.length() % charPerByte > 0) {
            destBytes++;
            for (int fillBytes = charPerByte - source.length() % charPerByte; fillBytes > 0; fillBytes--) {
                source = "0" + source;
            }
        }
        buffer = new byte[destBytes];
        for (int i = 0; i < destBytes; i++) {
            int startPos = i * charPerByte;
            // Each nibble is at most 15, so Byte.parseByte never overflows; the shifted high
            // nibble is cut back to a byte by the cast below.
            byte hiNibble = Byte.parseByte(source.substring(startPos, startPos + charPerNibble), radix);
            startPos += charPerNibble;
            byte lowNibble = Byte.parseByte(source.substring(startPos, startPos + charPerNibble), radix);
            buffer[i] = (byte) ((hiNibble << 4) | lowNibble);
        }
    }


    public OctetString concat(OctetString os) {
        byte[] b = new byte[buffer.length + os.buffer.length];
        System.arraycopy(buffer, 0, b, 0, buffer.length);
        System.arraycopy(os.buffer, 0, b, buffer.length, os.buffer.length);
        return new OctetString(b);
    }

    @Override
    public Oid toOid(final boolean withLengthField) {
        return withLengthField ? Oid.createInstanceWithLength(this) : new Oid(getInts());
    }

    /**
     * Parses a number of any size and emits its minimal big-endian bytes, so leading zero bytes in
     * the text are lost: "00FF" gives {0xFF}. When bitLength is a multiple of eight, toByteArray
     * prepends a zero sign byte, e.g. "FF" becomes {0x00, 0xFF}, and that byte is dropped below;
     * "7F" has bitLength 7 and is returned as is.
     */
    public static OctetString decode(String val, int radix) {
        boolean containsLeadingSign;
        BigInteger bi = new BigInteger(val, radix);

        containsLeadingSign = ((bi.bitLength() % 8) != 0);
        byte[] org = bi.toByteArray();

        // Zero must be handled before the drop step: its bitLength is 0, so dropping the only byte
        // of {0} would leave an empty string.
        if (bi.equals(new BigInteger("0"))) {
            return new OctetString(new byte[]{0});
        }

        if (containsLeadingSign) {
            return new OctetString(org);
        }

        // Drop the extra sign byte added by toByteArray()
        byte[] dst = new byte[org.length - 1];
        System.arraycopy(org, 1, dst, 0, dst.length);
        return new OctetString(dst);
    }

    public static OctetString decode(String hexString) {
        return decode(hexString.replaceAll(" ", ""), 16);
    }

    public static OctetString valueOf(String source) throws IllegalArgumentException {
        return new OctetString(source.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Strict hex parse that keeps every digit pair, including leading zeros, so "00 0A" gives
     * {0x00, 0x0A}. Odd length or non-hex characters throw IllegalArgumentException.
     */
    public static OctetString create(String hexString) {
        hexString = hexString.replaceAll(" ", "");
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("illegal length");
        }
        if (!HEX_PATTERN.matcher(hexString).matches()) {
            throw new IllegalArgumentException("illegal characters: <" + hexString + ">");
        }
        byte b[] = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            int stringStartPos = i * 2;
            b[i] = (byte) Integer.parseInt(hexString.substring(stringStartPos, stringStartPos + 2), 16);
        }
        return new OctetString(b);
    }

    @Override
    public String toString() {
        return toHexString();
    }

    public String toString(int startPos) {
        return toHexString(startPos);
    }

    /**
     * Each byte becomes eight bits, most significant first, joined by colons: {0x05, 0xA0} gives
     * "00000101:10100000", and an empty buffer gives an empty string.
     */
    public String toBitString() {
        StringBuilder sb = new StringBuilder(buffer.length * 3 * 8);
        int i = 0;
        short[] buf = getShorts();
        while (i < buf.length) {
            for (int j = 7; j >= 0; j--) {
                int x = buf[i] >> j;
                if ((x & 1) > 0) {
                    sb.append("1");
                } else {
                    sb.append("0");
                }
            }
            i += 1;
            if (i == buf.length) {
                break;
            } else {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    public BitSet toBitSet() {
        return BitSetUtils.toBitSet(buffer);
    }

    /**
     * Writes two lowercase hex digits per byte from startPos onward, separated by spaces: {0x0A,
     * 0xFF} gives "0a ff". Values come from getShorts, so negative bytes print as 80..ff rather
     * than sign-extended.
     */
    public String toHexString(int startPos) {
        String s;
        StringBuilder sb = new StringBuilder((buffer.length - startPos) * 3);
        int i = startPos;
        short[] buf = getShorts();
        while (i != buf.length) {
            s = Integer.toHexString(buf[i]);
            if (s.length() == 1) {
                sb.append("0");
            }
            sb.append(s);
            i++;
            if (i == buf.length) {
                break;
            } else {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public String toHexString() {
        return toHexString(0);
    }

    /**
     * Decodes only the bytes before the first zero byte, treating that byte as a terminator.
     */
    public String toUTF8String() {
        Integer nullIndex = null;
        for (int i=0; i<buffer.length; i++) {
            if (buffer[i] == 0) {
                nullIndex = i;
                break;
            }
        }
        return new String(nullIndex == null ? buffer : Arrays.copyOf(buffer, nullIndex), StandardCharsets.UTF_8);
    }

    /**
     * Maps each byte to the char with its unsigned value (0x80..0xFF become 128..255) and stops at
     * the first zero byte.
     */
    public String toDisplayString() {
        byte b[] = buffer;
        StringBuilder sb;
        int i;

        sb = new StringBuilder();
        for (i = 0; i < b.length; i++) {
            if (b[i] > 0) {
                sb.append((char) b[i]);
            } else {
                if (b[i] < 0) {
                    sb.append((char) (b[i] + 256));
                } else {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Uses the same mapping as toDisplayString, except that zero bytes are skipped rather than
     * ending the string.
     */
    public String toRawDisplayString() {
        StringBuilder sb;
        int i;

        sb = new StringBuilder();
        for (i = 0; i < buffer.length; i++) {
            if (buffer[i] > 0) {
                sb.append((char) buffer[i]);
            } else {
                if (buffer[i] < 0) {
                    sb.append((char) (buffer[i] + 256));
                }
            }
        }
        return sb.toString();
    }

    public int getLength() {
        return buffer.length;
    }

    /**
     * Returns unsigned values 0..255, so a byte of -1 becomes 255.
     */
    public short[] getShorts() {
        short[] s = new short[buffer.length];
        short a;
        for (int i = 0; i < buffer.length; i++) {
            a = (buffer[i] < 0) ? (short) (256 + buffer[i]) : (short) buffer[i];
            s[i] = a;
        }
        return s;
    }

    public int[] getInts() {
        short s[] = getShorts();
        int ret[] = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            ret[i] = s[i];
        }
        return ret;
    }

    public byte[] getBytes() {
        byte[] ret = new byte[buffer.length];
        System.arraycopy(buffer, 0, ret, 0, buffer.length);
        return ret;
    }

    /**
     * When the buffer is shorter than length, copies from src_begin to the end and zero-fills the
     * rest, so a 3-byte buffer with getBytes(1, 5) gives {b1, b2, 0, 0, 0}. Otherwise
     * System.arraycopy throws IndexOutOfBoundsException if src_begin + length passes the end.
     */
    public byte[] getBytes(int src_begin, int length) throws IndexOutOfBoundsException {
        byte[] b;
        int i;

        b = new byte[length];
        if (buffer.length < length) {
            for (i = 0; i < buffer.length - src_begin; i++) {
                b[i] = buffer[src_begin + i];
            }
            for (; i < length; i++) {
                b[i] = 0;
            }
        } else {
            System.arraycopy(buffer, src_begin, b, 0, length);
        }
        return b;
    }

    /**
     * Uses only the length, which stays consistent with equals because equal strings have equal
     * lengths.
     */
    @Override
    public int hashCode() {
        return buffer.length;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OctetString) {
            OctetString m = (OctetString) obj;
            if (m.buffer.length != buffer.length) {
                return false;
            }
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] != m.buffer[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public Iterator getIterator() {
        return new Iterator();
    }

    /**
     * Cursor over the enclosing buffer, starting at index 0; each call consumes bytes and moves
     * index forward.
     */
    public class Iterator {
        private int index;

        /**
         * Throws IndexOutOfBoundsException from arraycopy if fewer than length bytes remain.
         */
        public byte[] move(int length) {
            byte b[] = new byte[length];
            System.arraycopy(buffer, index, b, 0, length);
            index += length;
            return b;
        }

        /**
         * Returns the bytes up to, but not including, the first byte equal to ch, then moves past
         * that delimiter: on "ab,c" from 0, find(',') returns "ab" and leaves index at 3. ch is
         * compared with signed bytes, so delimiters above 127 only match when passed as negative
         * values. If ch is absent, the rest is returned and index ends one past the buffer length.
         */
        public byte[] find(int ch) {
            int findpos;
            byte b[];
            findpos = 0;
            for (int i = index; i < buffer.length; i++) {
                if (buffer[i] == ch) {
                    break;
                }
                findpos++;
            }
            b = new byte[findpos];
            System.arraycopy(buffer, index, b, 0, findpos);
            index += findpos + 1;
            return b;
        }

        public byte[] tail() {
            byte b[] = new byte[buffer.length - index];
            System.arraycopy(buffer, index, b, 0, buffer.length - index);
            index = buffer.length;
            return b;
        }
    }

    /**
     * Compares unsigned byte by byte; if one string is a prefix of the other, the shorter sorts
     * first, so {0x01} is below {0x01, 0x00}.
     */
    @Override
    public int compareTo(Object o) {
        byte s1[] = getBytes();
        byte s2[] = ((OctetString)o).getBytes();
        int j = 0;
        for (int i = 0; i < s1.length && j < s2.length; i++, j++) {
            int a = s1[i] & 0xff;
            int b = s2[j] & 0xff;
            if (a != b) {
                return a - b;
            }
        }
        return s1.length - s2.length;
    }

    /**
     * Produces the quoted hex form, e.g. "\"0a ff\"", which isOctetString and parseRPNString
     * accept back.
     */
    @Override
    public String toRpnStringValue() {
        return "\"".concat(toString()).concat("\"");
    }

    static boolean isOctetString(final String parameter) {
        return REGEX_OCTETSTRING_PATTERN.matcher(parameter).find();
    }

    private static String unquote(final String s) {
        return s.substring(1, s.length() - 1);
    }

    /**
     * unquote drops the first and last characters, so the parameter must already be in the quoted
     * form isOctetString matches.
     */
    static OctetString parseRPNString(final String parameter) {
        return OctetString.create(unquote(parameter));
    }
}
