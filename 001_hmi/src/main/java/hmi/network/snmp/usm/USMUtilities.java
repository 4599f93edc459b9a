/*
 * Holds the USM protocol constants and small byte helpers. The two AuthPrivEntry tables map the
 * public short names such as AUTH_MD5 or PRIV_AES to Oid values; the convert and check methods
 * scan those tables linearly and throw IllegalArgumentException without a message on a miss. The
 * remaining static helpers (xor, pad, getIV, getData and the two set overloads) work on raw byte
 * arrays and keep no state.
 */
package hmi.network.snmp.usm;

import hmi.network.base.asn1.Oid;

public class USMUtilities {

    /**
     * Error counter OIDs under .1.3.6.1.6.3.15.1.1
     */
    static final String OID_UNSUPPORTED_SEC_LEVELS = "1.3.6.1.6.3.15.1.1.1.0",
            OID_NOT_IN_TIME_WINDOWS = "1.3.6.1.6.3.15.1.1.2.0",
            OID_UNKNOWN_USER_NAMES = "1.3.6.1.6.3.15.1.1.3.0",
            OID_UNKNOWN_ENGINE_IDS = "1.3.6.1.6.3.15.1.1.4.0",
            OID_WRONG_DIGESTS = "1.3.6.1.6.3.15.1.1.5.0",
            OID_DECRYPTION_ERRORS = "1.3.6.1.6.3.15.1.1.6.0";

    static final String OID_USM_NO_AUTH_PROTOCOL = "1.3.6.1.6.3.10.1.1.1",
            OID_USM_HMACMD5_AUTHPROTOCOL = "1.3.6.1.6.3.10.1.1.2",
            OID_USM_HMACSHA_AUTHPROTOCOL = "1.3.6.1.6.3.10.1.1.3";

    static final String OID_USM_NO_PRIVPROTOCOL = "1.3.6.1.6.3.10.1.2.1",
            OID_DES_PRIVPROTOCOL = "1.3.6.1.6.3.10.1.2.2";
    static final Oid OID_USM_AES_CFB128_PROTOCOL = new Oid("1.3.6.1.6.3.10.1.2.4");

 public static final String AUTH_NONE = "";
    public static final String AUTH_MD5 = "MD5";
    public static final String AUTH_SHA = "SHA";
    public static final String PRIV_NONE = "";
    public static final String PRIV_DES = "DES";
    public static final String PRIV_AES = "AES128";

    /**
     * Pairs a short protocol name with its Oid; lookups use equals on either field and return the
     * first match in array order.
     */
    private static class AuthPrivEntry {

        String name;
        Oid value;

        AuthPrivEntry(String name, Oid value) {
            this.name = name;
            this.value = value;
        }
    }

    private final static AuthPrivEntry[] AUTH_MAP = {
            new AuthPrivEntry(AUTH_NONE, new Oid(OID_USM_NO_AUTH_PROTOCOL)),
            new AuthPrivEntry(AUTH_MD5, new Oid(OID_USM_HMACMD5_AUTHPROTOCOL)),
            new AuthPrivEntry(AUTH_SHA, new Oid(OID_USM_HMACSHA_AUTHPROTOCOL))
    };

    private final static AuthPrivEntry[] PRIV_MAP = {
            new AuthPrivEntry(PRIV_NONE, new Oid(OID_USM_NO_PRIVPROTOCOL)),
            new AuthPrivEntry(PRIV_DES, new Oid(OID_DES_PRIVPROTOCOL)),
            new AuthPrivEntry(PRIV_AES, OID_USM_AES_CFB128_PROTOCOL)
    };

    /**
     * Reverse lookup by Oid; an Oid absent from AUTH_MAP throws IllegalArgumentException.
     */
    public static String convertAuthProtocol(Oid authenticationProtocol) {
        for (AuthPrivEntry x : AUTH_MAP) {
            if (x.value.equals(authenticationProtocol)) {
                return x.name;
            }
        }
        throw new IllegalArgumentException();
    }

    public static Oid convertAuthProtocol(String authenticationProtocol) {
        // A null name is looked up as AUTH_NONE and so yields the no-authentication Oid.
        if (authenticationProtocol == null) {
            authenticationProtocol = "";
        }
        for (AuthPrivEntry x : AUTH_MAP) {
            if (x.name.equals(authenticationProtocol)) {
                return x.value;
            }
        }
        throw new IllegalArgumentException();
    }

    public static String convertPrivProtocol(Oid privacyProtocol) {
        for (AuthPrivEntry x : PRIV_MAP) {
            if (x.value.equals(privacyProtocol)) {
                return x.name;
            }
        }
        throw new IllegalArgumentException();
    }

    public static Oid convertPrivProtocol(String privacyProtocol) {
        // As with authentication, a null name is looked up as PRIV_NONE.
        if (privacyProtocol == null) {
            privacyProtocol = "";
        }
        for (AuthPrivEntry x : PRIV_MAP) {
            if (x.name.equals(privacyProtocol)) {
                return x.value;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Validation-only form of convertAuthProtocol(Oid): returns normally for a listed Oid and
     * throws for any other.
     */
    static void checkAuthenticationProtocol(Oid authenticationProtocol) {
        for (AuthPrivEntry x : AUTH_MAP) {
            if (x.value.equals(authenticationProtocol)) {
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    static void checkPrivacyProtocol(Oid privacyProtocol) {
        for (AuthPrivEntry x : PRIV_MAP) {
            if (x.value.equals(privacyProtocol)) {
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Pairs ciphertext with the 8-byte salt used to produce it; the length check in the
     * constructor runs only when assertions are enabled.
     */
    static class EncryptionResult {

        byte[] encryptedData; // encrypted data
        byte[] salt;

        EncryptionResult(byte[] encryptedData, byte[] salt) {
            assert salt.length == 8;

            this.encryptedData = encryptedData;
            this.salt = salt;

        }

    }

    /**
     * The output takes b1's length; b2 must be at least that long or indexing throws
     * ArrayIndexOutOfBoundsException, and any extra bytes of b2 are ignored.
     */
    static byte[] xor(byte[] b1, byte[] b2) {

        if (b1 == null || b2 == null) {
            throw new IllegalArgumentException("b1 or b2 == null");
        }

        byte[] out = new byte[b1.length];

        for (int i = 0; i < b1.length; i++) {
            out[i] = (byte) (b1[i] ^ b2[i]);
        }

        return out;
    }

    /**
     * Zero-fills up to the next multiple of padSize: 13 bytes with padSize 8 become 16, the last 3
     * zero. An already aligned array is returned itself rather than copied, so writes to the
     * result reach the caller's array.
     */
    static byte[] pad(byte[] source, int padSize) {

        if ((source.length % padSize) == 0) {
            return source;
        }
        byte[] ret = new byte[source.length + ((source.length % padSize == 0) ? 0 : padSize - (source.length % padSize))];

        System.arraycopy(source, 0, ret, 0, source.length);
        return ret;
    }

    /**
     * The IV is bytes 8 to 15 of privKey XORed byte by byte with salt, so privKey needs at least
     * 16 bytes and salt at least 8.
     */
    static byte[] getIV(byte[] privKey, byte[] salt) {
        byte[] preIV = new byte[8];
        System.arraycopy(privKey, 8, preIV, 0, 8);

        byte[] iv = new byte[8];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) (preIV[i] ^ salt[i]);
        }
        return iv;
    }

    /**
     * Copies length bytes starting at pos; a range past the end of source throws
     * IndexOutOfBoundsException.
     */
    static byte[] getData(byte[] source, int pos, int length) {
        byte[] ret = new byte[length];

        System.arraycopy(source, pos, ret, 0, length);

        return ret;
    }

    /**
     * Set 4 bytes to destination at pos from source. 4 bytes are extracted in
     * big endian format.
     *
     * @param destination byte array where data written.
     * @param pos position in destination to start writing.
     * @param source integer source
     * @return number of bytes written.
     */
    static int set(byte[] destination, int pos, int source) {
        // Example: 0x01020304 written at pos 5 fills destination[5..8] with 01, 02, 03, 04; the
        // caller advances its own position by the returned 4.
        destination[pos++] = (byte) ((source >>> 24) & 0xFF);
        destination[pos++] = (byte) ((source >>> 16) & 0xFF);
        destination[pos++] = (byte) ((source >>> 8) & 0xFF);
        destination[pos++] = (byte) (source & 0xFF);
        return 4;
    }

    /**
     * Set 8 bytes to destination at pos from source. 8 bytes are extracted in
     * big endian format.
     *
     * @param destination byte array where data written.
     * @param pos position in destination to start writing.
     * @param source long source
     * @return number of bytes written.
     */
    static int set(byte[] destination, int pos, long source) {
        // Same big-endian layout over eight bytes; the unsigned shift plus mask writes a negative
        // value as its two's-complement bytes.
        destination[pos++] = (byte) ((source >>> 56) & 0xFF);
        destination[pos++] = (byte) ((source >>> 48) & 0xFF);
        destination[pos++] = (byte) ((source >>> 40) & 0xFF);
        destination[pos++] = (byte) ((source >>> 32) & 0xFF);

        destination[pos++] = (byte) ((source >>> 24) & 0xFF);
        destination[pos++] = (byte) ((source >>> 16) & 0xFF);
        destination[pos++] = (byte) ((source >>> 8) & 0xFF);
        destination[pos++] = (byte) (source & 0xFF);
        return 8;
    }

}
