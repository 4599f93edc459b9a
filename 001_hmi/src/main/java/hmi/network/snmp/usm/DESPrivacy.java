package hmi.network.snmp.usm;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.snmp.SnmpException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES in CBC mode with no JCE padding. Plaintext is padded here to the block size, and ciphertext
 * must be whole 8-byte blocks.
 */
@GwtIncompatible
class DESPrivacy {

	private static int SALT_COUNTER = new SecureRandom().nextInt(Integer.MAX_VALUE);

	/**
	 * The next encrypt uses newValue + 1 as its salt, or 1 if newValue is Integer.MAX_VALUE.
	 */
	static synchronized void setSaltCounter(int newValue) {
		SALT_COUNTER = newValue;
	}

	/**
	 *
	 * Decrypt scoped PDU.
	 *
	 * @param encryptedData  the encrypted scoped PDU
	 * @param privKey        private key
	 * @param salt           msgPrivacyParameter
	 * @return byte[] the decrypted PDU
	 * @throws SnmpException if the data length is not a multiple of 8 or decryption fails
	 */
	static byte[] decrypt(byte[] encryptedData, byte[] privKey, byte[] salt) throws SnmpException {
		// Checked before the cipher runs so that a truncated message reports its length. A
		// NoPadding cipher would reject it anyway with a less specific error.
		if (encryptedData.length % 8 != 0) {
			throw new SnmpException("Encrypted data is not a multiple of 8 bytes, Length is: " + encryptedData.length);
		}
		try {
			return initCipher(privKey, salt, Cipher.DECRYPT_MODE).doFinal(encryptedData);
		} catch (Exception e) {
			throw new SnmpException("DES (JCE) decryption error", e);
		}
	}

	/**
	 * Encrypt scoped PDU with a private DES key.
	 *
	 * @param toEncryptNonPad plain scoped PDU, without pad
	 * @param privKey          private key
	 * @param engineBoots      engineBoots
	 * @return the encrypted scoped PDU together with the salt used
	 */
	static USMUtilities.EncryptionResult encrypt(final byte[] toEncryptNonPad, final byte[] privKey, final int engineBoots) throws SnmpException {
		try {
			// The counter wraps before it is incremented, so it never overflows; the first salt
			// after a wrap is 1.
			final byte[] salt;
			synchronized (DESPrivacy.class) {
				if (SALT_COUNTER == Integer.MAX_VALUE) {
					SALT_COUNTER = 0;
				}
				SALT_COUNTER++;

				// Built after the increment, so the salt carries the new counter value.
				salt = getSaltValue(engineBoots);
			}
			final Cipher cipher = initCipher(privKey, salt, Cipher.ENCRYPT_MODE);
			// The returned salt is the same 8 bytes that fed the IV, so the receiver can rebuild
			// the IV from the privacy parameter.
			USMUtilities.EncryptionResult result = new USMUtilities.EncryptionResult(cipher.doFinal(USMUtilities.pad(toEncryptNonPad, cipher.getBlockSize())), salt);
			return result;
		} catch (Exception ex) {
			throw new SnmpException("DES (JCE) encryption error", ex);
		}
	}

	private static Cipher initCipher(byte[] privKey, byte[] salt, int mode) throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		final Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
		// DESKeySpec takes the first 8 bytes of privKey. The IV comes from both privKey and salt.
		final SecretKey sKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(privKey));
		cipher.init(mode, sKey, new IvParameterSpec(USMUtilities.getIV(privKey, salt)));
		return cipher;
	}

	/**
	 * engineBoots then SALT_COUNTER, two int fields that fill the 8-byte array.
	 */
	private static byte[] getSaltValue(int engineBoots) {
		final byte[] ret = new byte[8];
		int pos = 0;
		pos += USMUtilities.set(ret, pos, engineBoots);
		pos += USMUtilities.set(ret, pos, SALT_COUNTER);
		return ret;
	}
}
