/*
 * Derives SNMP user-security keys from passwords: getKeyFromPassword stretches a password into a
 * digest-sized key, getLocalizedKeyFromPasswordKey binds that key to an engine ID, and
 * getKeyChange combines two localized keys with a random value into a key-change string. Both
 * derivation steps memoise their results in static maps keyed by algorithm name plus input, so the
 * two caching methods are synchronized. disablePasswordCache sets both maps to null, and every
 * lookup and store checks for null first. Digest instances come from USM.getMessageDigest, except
 * in getKeyChange, which also asks MessageDigest directly for the outer digest.
 */
package hmi.network.snmp.usm;

import hmi.network.base.asn1.OctetString;
import hmi.network.snmp.SnmpException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

class USMPassword {

    /**
     * Cache of stretched password keys, keyed by the algorithm name concatenated with the password
     * decoded in the platform default charset.
     */
    private static Map<String, OctetString> PASSWORD_TO_KEY = new HashMap<String, OctetString>();
    private static Map<String, OctetString> PASSWORDKEY_TO_LOCALIZED_KEY = new HashMap<String, OctetString>();

    /**
     * A null or empty password throws SnmpException, which also keeps the modulo in the loop below
     * from dividing by zero.
     */
    static synchronized byte[] getKeyFromPassword(String authentication, byte[] password) throws SnmpException {

        int count = 0;
        int password_index = 0;
        byte[] buf = new byte[64];
        OctetString key = null;

        if (null != password && password.length != 0) {
            key = (PASSWORD_TO_KEY == null) ? null : PASSWORD_TO_KEY.get(authentication + new String(password));
            if (key == null) {

                MessageDigest md = USM.getMessageDigest(authentication);

                // Use the password to generate a key
                while (count < 1048576) {
                    for (int i = 0; i < 64; i++) {
                        buf[i] = password[(password_index++) % password.length];
                    }
                    md.update(buf, 0, 64);
                    count += 64;
                }

                key = new OctetString(md.digest());

                // Composite key
                if (PASSWORD_TO_KEY != null) {
                    PASSWORD_TO_KEY.put(authentication + new String(password), key);
                }
            }
            return key.getBytes();
        } else {
            throw new SnmpException("Password is invalid (null or length is 0)", 32);
        }
    }

    static byte[] getLocalizedKeyFromPassword(String authentication, byte[] password, byte[] engineID) throws SnmpException {

        byte[] passwKey = getKeyFromPassword(authentication, password);
        return getLocalizedKeyFromPasswordKey(authentication, passwKey, engineID);
    }

    /**
     * Keeps only the first requiredResultLength bytes of the localized key; a length larger than
     * the digest makes arraycopy throw IndexOutOfBoundsException.
     */
    static byte[] getLocalizedKeyFromPasswordKey(String authentication, byte[] passwKey, byte[] engineID, int requiredResultLength) {
        byte[] result = getLocalizedKeyFromPasswordKey(authentication, passwKey, engineID);

        byte[] res = new byte[requiredResultLength];
        System.arraycopy(result, 0, res, 0, requiredResultLength);
        return res;
    }

    static synchronized byte[] getLocalizedKeyFromPasswordKey(String authentication, byte[] passwKey, byte[] engineID) {

        // The digest input is key, then engine ID, then key again; a 16-byte key and a 12-byte
        // engine ID give a 44-byte buffer.
        byte[] buf = new byte[passwKey.length * 2 + engineID.length];
        OctetString localizedKey = null;

        System.arraycopy(passwKey, 0, buf, 0, passwKey.length);
        System.arraycopy(engineID, 0, buf, passwKey.length, engineID.length);
        System.arraycopy(passwKey, 0, buf, (passwKey.length + engineID.length), passwKey.length);

        // The cache key is the algorithm name plus the string form of the whole buffer, so the
        // same key under a different engine ID is a separate entry.
        localizedKey = (PASSWORDKEY_TO_LOCALIZED_KEY == null) ? null : PASSWORDKEY_TO_LOCALIZED_KEY.get(authentication + new OctetString(buf));
        if (localizedKey == null) {

            MessageDigest md = USM.getMessageDigest(authentication);

            localizedKey = new OctetString(md.digest(buf));

            // Composite key
            if (PASSWORDKEY_TO_LOCALIZED_KEY != null) {
                PASSWORDKEY_TO_LOCALIZED_KEY.put(authentication + new OctetString(buf), localizedKey);
            }
        }

        return localizedKey.getBytes();
    }

    static void disablePasswordCache() {
        PASSWORD_TO_KEY = null;
        PASSWORDKEY_TO_LOCALIZED_KEY = null;
    }

    /**
     * Get key change using the protocol, the current and the new password.
     *
     * @param random a random octet string.
     * @param protocol authentication protocol, used as message digest algorithm.
     * @param engineID engine ID used to localize the keys.
     * @param currentPassword current password, octet string.
     * @param newPassword new password, octet string.
     * @return key change octet string.
     */
    static OctetString getKeyChange(OctetString random, String protocol, OctetString engineID, OctetString currentPassword, OctetString newPassword) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(protocol);
        byte[] cloneFromLocalizedKey, newLocalizedKey;
        try {
            cloneFromLocalizedKey = getLocalizedKeyFromPassword(protocol, currentPassword.getBytes(), engineID.getBytes());
            newLocalizedKey = getLocalizedKeyFromPassword(protocol, newPassword.getBytes(), engineID.getBytes());
        } catch (SnmpException e) {
            // A null or empty password's SnmpException surfaces here as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }

        // The result is random followed by digest(old localized key || random) XORed with the new
        // localized key; the delta has the digest's length because xor sizes its output from the
        // first argument.
        byte[] temp = md.digest(new OctetString(cloneFromLocalizedKey).concat(random).getBytes());
        byte[] delta = USMUtilities.xor(temp, newLocalizedKey);
        return random.concat(new OctetString(delta));
    }

}
