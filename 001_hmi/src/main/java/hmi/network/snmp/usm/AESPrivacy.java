/*
 * Encrypts and decrypts SNMPv3 scoped PDUs with AES in CFB mode for the user-based security model.
 * encrypt takes a fresh salt from a shared counter and builds a 16-byte IV from engine boots,
 * engine time and that salt. It returns the ciphertext together with the 8-byte salt to send.
 * decrypt rebuilds the same IV from the salt it receives.
 */
package hmi.network.snmp.usm;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.snmp.SnmpException;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@GwtIncompatible
class AESPrivacy {

	/**
	 * Shared by all encrypt calls and guarded by the class lock; it starts at a random value in
	 * [0, Integer.MAX_VALUE).
	 */
	private static long SALT_COUNTER = new SecureRandom().nextInt(Integer.MAX_VALUE);

	static byte[] decrypt(byte[] encryptedData, byte[] privKey, int engineBoots, int engineTime, byte[] salt) throws SnmpException {
		try {
			// BigInteger reads the salt as big-endian two's complement, so the 8 bytes from
			// encrypt map back to the same long; for example, bytes 00 … 00 2A give 42.
			return initCipher(privKey, getIV(engineBoots, engineTime, new BigInteger(salt).longValue()), Cipher.DECRYPT_MODE).doFinal(encryptedData);
		} catch (Exception e) {
			throw new SnmpException("AES decryption error", e);
		}
	}

	static synchronized USMUtilities.EncryptionResult encrypt(byte[] data, byte[] key, int engineBoots, int engineTime) throws SnmpException {
		try {
			// Resets before incrementing, so the counter never overflows; the salt after
			// Long.MAX_VALUE is 1.
			if (SALT_COUNTER == Long.MAX_VALUE) {
				SALT_COUNTER = 0;
			}
			SALT_COUNTER++;
			final byte[] iv = getIV(engineBoots, engineTime, SALT_COUNTER);
			final Cipher cipher = initCipher(key, iv, Cipher.ENCRYPT_MODE);
			// The salt is the counter split into 8 bytes, most significant first.
			return new USMUtilities.EncryptionResult(cipher.doFinal(data), new byte[] { (byte) ((SALT_COUNTER & 0xFF00000000000000L) >> 56), (byte) ((SALT_COUNTER & 0x00FF000000000000L) >> 48), (byte) ((SALT_COUNTER & 0x0000FF0000000000L) >> 40),
					(byte) ((SALT_COUNTER & 0x000000FF00000000L) >> 32), (byte) ((SALT_COUNTER & 0x00000000FF000000L) >> 24), (byte) ((SALT_COUNTER & 0x0000000000FF0000L) >> 16), (byte) ((SALT_COUNTER & 0x000000000000FF00L) >> 8),
					(byte) (SALT_COUNTER & 0x00000000000000FFL), });
		} catch (Exception ex) {
			throw new SnmpException("AES encryption error", ex);
		}
	}

	private static Cipher initCipher(byte[] privKey, byte[] iv, int mode) throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		final byte[] privKey16 = new byte[16];
		// Only the first 16 key bytes are used; a shorter key throws, and both callers wrap that
		// in SnmpException.
		System.arraycopy(privKey, 0, privKey16, 0, 16);

		assert iv.length == 16;

		// CFB here needs no padding, so the ciphertext is as long as the input.
		final Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
		final Key sKey = new SecretKeySpec(privKey16, "AES");
		cipher.init(mode, sKey, new IvParameterSpec(iv));
		return cipher;
	}

	private static byte[] getIV(final int engineBoots, final int engineTime, final long salt) {
		final byte[] ret = new byte[16];
		int pos = 0;
		pos += USMUtilities.set(ret, pos, engineBoots);
		pos += USMUtilities.set(ret, pos, engineTime);
		pos += USMUtilities.set(ret, pos, salt);
		return ret;
	}
}
