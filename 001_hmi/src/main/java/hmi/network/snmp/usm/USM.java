/*
 * Holds the user-based security parameters of one SNMPv3 message and applies them. build and parse
 * write and read the six-field security sequence, and each returns where the 12-byte
 * authentication parameter lies in the whole buffer, so the digest can later be stamped or checked
 * in place. For outgoing messages, encryptData zeroes that parameter and stores the salt, build
 * serialises the fields, and authenticateOutgoingMsg then overwrites the zeros. For incoming
 * messages, parse fills the fields, and decryptData and authenticateIncomingMsg use the received
 * engine ID, boots, time, salt and digest. Localized keys are derived once, on first use, from the
 * passwords and the engine ID current at that moment.
 */
package hmi.network.snmp.usm;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.asn1.BERBuffer;
import hmi.network.base.asn1.BERException;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.snmp.AuthenticationFailedException;
import hmi.network.snmp.SnmpException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class USM extends USMAdapter {

	/**
	 * Twelve zero bytes. They are the placeholder written into outgoing messages and into received
	 * buffers before hashing, because the digest covers the message with this field zeroed.
	 */
	private static final byte[] DEFAULT_AUTH_PARAMETER_BYTE = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private static final OctetString DEFAULT_AUTH_PARAMETER = new OctetString(DEFAULT_AUTH_PARAMETER_BYTE);

	private OctetString msgAuthoritativeEngineID = new OctetString();

	private int msgAuthoritativeEngineBoots = 0;

	private int msgAuthoritativeEngineTime = 0;

	private OctetString msgUserName = new OctetString();

	/**
	 * Holds either the zero placeholder or, after parse, the received digest that
	 * authenticateIncomingMsg compares against.
	 */
	private OctetString msgAuthenticationParameter = DEFAULT_AUTH_PARAMETER;

	/**
	 * The salt: set by encryptData for outgoing messages and read by parse for incoming ones.
	 */
	private OctetString msgPrivacyParameter = new OctetString();

	private Oid authenticationProtocol = new Oid("1.3.6.1.6.3.10.1.1.1"); // no-auth

	private Oid privacyProtocol = new Oid("1.3.6.1.6.3.10.1.2.1"); // no-priv

	private byte[] authenticationPassword;

	private byte[] privacyPassword;

	/**
	 * Null until first needed and never recomputed afterwards. The engine ID and passwords must
	 * therefore be set before the first encrypt, decrypt or authentication call, because later
	 * changes to them do not reach the cached keys.
	 */
	private OctetString localizedAuthenticationKey; // <- lokalisierter Authentifizierungsschlüssel

	private OctetString localizedPrivacyKey;

	public USM() {
	}

	/**
	 * Both protocol names are converted to OIDs through USMUtilities; the passwords are stored as
	 * given.
	 */
	public USM(final String authentication, final byte[] authenticationPassword, final String privacyProtocol, final byte[] privacyPassword) {
		this.authenticationProtocol = USMUtilities.convertAuthProtocol(authentication);
		this.authenticationPassword = authenticationPassword;
		this.privacyProtocol = USMUtilities.convertPrivProtocol(privacyProtocol);
		this.privacyPassword = privacyPassword;
	}

	public void setMsgUserName(OctetString msgUserName) {
		this.msgUserName = msgUserName;
	}

	public OctetString getMsgUserName() {
		return msgUserName;
	}

	private void setMsgAuthenticationParameter(OctetString msgAuthenticationParameter) {
		this.msgAuthenticationParameter = new OctetString(msgAuthenticationParameter.getBytes(0, 12));
	}

	private OctetString getMsgAuthenticationParameter() {
		return msgAuthenticationParameter;
	}

	private void setMsgPrivacyParameter(OctetString msgPrivacyParameter) {
		this.msgPrivacyParameter = msgPrivacyParameter;
	}

	private OctetString getMsgPrivacyParameter() {
		return msgPrivacyParameter;
	}

	public void setMsgAuthoritativeEngineBoots(int msgAuthoritativeEngineBoots) {
		this.msgAuthoritativeEngineBoots = msgAuthoritativeEngineBoots;
	}

	public int getMsgAuthoritativeEngineBoots() {
		return msgAuthoritativeEngineBoots;
	}

	public int getMsgAuthoritativeEngineTime() {
		return msgAuthoritativeEngineTime;
	}

	public void setMsgAuthoritativeEngineTime(int msgAuthoritativeEngineTime) {
		this.msgAuthoritativeEngineTime = msgAuthoritativeEngineTime;
	}

	public void setMsgAuthoritativeEngineID(OctetString msgAuthoritativeEngineID) {
		this.msgAuthoritativeEngineID = msgAuthoritativeEngineID;
	}

	public OctetString getMsgAuthoritativeEngineID() {
		return msgAuthoritativeEngineID;
	}

	@Override
	public int build(BERBuffer buffer) {
		// The fields go into a separate buffer first, so the parameter's offset can be measured
		// before the outer sequence header is added.
		final BERBuffer b = new BERBuffer();

		b.buildOctetString(msgAuthoritativeEngineID); // msgAuthoritativeEngineID
														// Index: 0
		b.buildInteger(Integer32.valueOf(msgAuthoritativeEngineBoots)); // msgAuthoritativeEngineBoots
																		// Index:
																		// 1
		b.buildInteger(Integer32.valueOf(msgAuthoritativeEngineTime)); // msgAuthoritativeEngineTime
																		// Index:
																		// 2
		b.buildOctetString(msgUserName); // msgUserName Index: 3
		b.buildOctetString(msgAuthenticationParameter); // Index: 4
		// The parameter's contents end the buffer at this point, so they start at the buffer
		// length minus their length; for example, 40 bytes with a 12-byte parameter gives 28.
		int authenticationParameterStartPos = b.getByte().length - msgAuthenticationParameter.getLength();
		b.buildOctetString(msgPrivacyParameter); // msgPrivacyParameter Index: 5

		buffer.buildSequence(b);

		// The outer length minus the inner length is everything in front of the inner contents,
		// that is, earlier bytes plus the sequence header. Example: 28 plus a 2-byte header in an
		// empty buffer gives 30.
		authenticationParameterStartPos = authenticationParameterStartPos + (buffer.getByte().length - b.getByte().length);

		return authenticationParameterStartPos;
	}

	@Override
	public int parse(BERBuffer data) throws BERException {
		BERBuffer.Iterator it = data.getIterator();
		final BERBuffer seqData = it.parseSequence();

		// The iterator now sits after the whole sequence, so subtracting the length of the
		// contents gives where the contents begin within data.
		int offset = it.getIndexPosition() - seqData.getByte().length;

		it = seqData.getIterator();
		msgAuthoritativeEngineID = it.parseOctetString(); // msgAuthoritativeEngineID
															// Index: 0
		msgAuthoritativeEngineBoots = it.parseInteger().getValue(); // msgAuthoritativeEngineBoots
																	// Index: 1
		msgAuthoritativeEngineTime = it.parseInteger().getValue(); // msgAuthoritativeEngineTime
																	// Index: 2
		msgUserName = it.parseOctetString(); // msgUserName Index: 3
		// After this read the iterator sits just past the parameter's contents; the following line
		// subtracts the parameter's length from that position to get its start.
		msgAuthenticationParameter = it.parseOctetString(); // msgAuthenticationParameter
															// Index: 4

		offset = offset + it.getIndexPosition() - msgAuthenticationParameter.getLength();

		msgPrivacyParameter = it.parseOctetString(); // msgPrivacyParameter
														// Index: 5
		return offset;
	}

	@Override
	@GwtIncompatible
	public byte[] decryptData(byte[] encryptedData) throws SnmpException {
		// Key localization uses the engine ID, so parse must already have filled it for incoming
		// messages.
		initLocalizedPrivacyKey();
		// DES uses only the key and the salt, while AES also needs the engine boots and time taken
		// from the message.
		if (privacyProtocol.equals(new Oid("1.3.6.1.6.3.10.1.2.2"))) {
			return DESPrivacy.decrypt(encryptedData, localizedPrivacyKey.getBytes(), getMsgPrivacyParameter().getBytes());
		} else if (privacyProtocol.equals(USMUtilities.OID_USM_AES_CFB128_PROTOCOL)) {
			return AESPrivacy.decrypt(encryptedData, localizedPrivacyKey.getBytes(), getMsgAuthoritativeEngineBoots(), getMsgAuthoritativeEngineTime(), getMsgPrivacyParameter().getBytes());
		} else {
			throw new SnmpException("Cannot decrypt data, privacy protocol is not supported: " + privacyProtocol);
		}
	}

	private void initLocalizedPrivacyKey() throws SnmpException {
		if (localizedPrivacyKey == null) {
			// The privacy key is derived with the authentication protocol's digest, so an
			// authentication protocol must be set whenever privacy is used.
			localizedPrivacyKey = new OctetString(USMPassword.getLocalizedKeyFromPassword(USMUtilities.convertAuthProtocol(authenticationProtocol), privacyPassword, getMsgAuthoritativeEngineID().getBytes()));
		}
	}

	private void initLocalizedAuthKey() throws SnmpException {
		if (localizedAuthenticationKey == null) {
			localizedAuthenticationKey = new OctetString(USMPassword.getLocalizedKeyFromPassword(USMUtilities.convertAuthProtocol(authenticationProtocol), authenticationPassword, getMsgAuthoritativeEngineID().getBytes()));
		}
	}

	@Override
	public void resetAuthenticationParameter() {
		setMsgAuthenticationParameter(DEFAULT_AUTH_PARAMETER);
	}

	@Override
	@GwtIncompatible
	public byte[] encryptData(final BERBuffer scopedPdu) throws SnmpException {
		// scopedPdu to binary
		final BERBuffer bb = new BERBuffer();
		bb.buildSequence(scopedPdu);
		byte[] scopedPDU = bb.getByte();

		// Ensures that the following build writes twelve zeros, which authenticateOutgoingMsg
		// later overwrites.
		resetAuthenticationParameter();
		initLocalizedPrivacyKey();

		USMUtilities.EncryptionResult result = null;

		if (privacyProtocol.equals(new Oid("1.3.6.1.6.3.10.1.2.2"))) {
			result = DESPrivacy.encrypt(scopedPDU, localizedPrivacyKey.getBytes(), getMsgAuthoritativeEngineBoots());
		} else if (privacyProtocol.equals(USMUtilities.OID_USM_AES_CFB128_PROTOCOL)) {
			result = AESPrivacy.encrypt(scopedPDU, localizedPrivacyKey.getBytes(), getMsgAuthoritativeEngineBoots(), getMsgAuthoritativeEngineTime());
		} else {
			throw new SnmpException("encryptData failed, because privacy protcol is not supported");
		}

		final byte[] encrytedScopedPDU = result.encryptedData;
		// The salt travels as msgPrivacyParameter so the receiver can rebuild the IV; build must
		// therefore run after this call.
		setMsgPrivacyParameter(new OctetString(result.salt));
		return encrytedScopedPDU;
	}

	@Override
	public byte[] authenticateOutgoingMsg(byte[] msg, int authenticationParameterStartPos) throws SnmpException {
		initLocalizedAuthKey();

		final byte[] fingerprint = generateFingerprint(localizedAuthenticationKey.getBytes(), msg, USMUtilities.convertAuthProtocol(authenticationProtocol));
		// Only the first 12 digest bytes are kept. They are written over the placeholder at the
		// offset returned by build, changing msg in place.
		System.arraycopy(fingerprint, 0, msg, authenticationParameterStartPos, 12);

		return msg;
	}

	/**
	 *
	 * @param key the localized authentication key
	 * @param msg the buffer
	 * @param authenticationProtocol the digest algorithm name
	 * @return byte[]      the HMAC digest of the message
	 */
	private static byte[] generateFingerprint(byte[] key, byte[] msg, final String authenticationProtocol) {
		// siehe RFC 2104
		final byte[] extendedKey = new byte[64];
		// Inner and outer pads: the zero-extended key XORed with 0x36 and 0x5C respectively.
		final byte[] k1 = new byte[64];
		final byte[] k2 = new byte[64];

		int i;

		// The key goes into a 64-byte block; new Java arrays are zero-filled, so the bytes after
		// the key are zero.
		for (i = 0; i < key.length; i++) {
			extendedKey[i] = key[i];
		}
		for (i = key.length + 1; i < extendedKey.length; i++) {
			extendedKey[i] = 0x0;
		}

		for (i = 0; i < 64; i++) {
			k1[i] = (byte) (extendedKey[i] ^ 0x36);
		}
		for (i = 0; i < 64; i++) {
			k2[i] = (byte) (extendedKey[i] ^ 0x5C);
		}

		// The inner hash covers the inner pad followed by msg; the outer hash covers the outer pad
		// followed by that inner result.
		return hash(k2, hash(k1, msg, authenticationProtocol), authenticationProtocol);
	}

	private static byte[] hash(byte[] b1, byte[] b2, String authenticationProtocol) {
		final byte[] buf = new byte[b1.length + b2.length];
		System.arraycopy(b1, 0, buf, 0, b1.length);
		System.arraycopy(b2, 0, buf, b1.length, b2.length);
		return getMessageDigest(authenticationProtocol).digest(buf);
	}

	/**
	 * Turns the checked lookup failure into an unchecked IllegalArgumentException.
	 */
	static MessageDigest getMessageDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("No such algorithm found: <" + algorithm + ">");
		}
	}

	@Override
	public void authenticateIncomingMsg(byte[] buffer, int bufferLength, int authenticationParameterStartPos) throws AuthenticationFailedException {
		final OctetString authenticationParameter = getMsgAuthenticationParameter();
		// The received digest was saved above before the buffer is zeroed, since the sender hashed
		// with zeros there. The zeroing happens even when authentication is off.
		System.arraycopy(DEFAULT_AUTH_PARAMETER_BYTE, 0, buffer, authenticationParameterStartPos, DEFAULT_AUTH_PARAMETER_BYTE.length);

		if (!isAuthenticationProtocolEnabled()) {
			throw new AuthenticationFailedException("Authentication-Alogrithmus is NULL, cannot authenticate Message");
		}

		try {
			initLocalizedAuthKey();
		} catch (SnmpException ex) {
			// A key derivation failure is reported as a plain authentication failure, without its
			// cause.
			throw new AuthenticationFailedException();
		}

		final byte[] fingerprint = generateFingerprint(localizedAuthenticationKey.getBytes(), new OctetString(buffer, bufferLength).getBytes(), USMUtilities.convertAuthProtocol(authenticationProtocol));
		// Compares only the first 12 digest bytes with the received parameter.
		if (!new OctetString(fingerprint, 12).equals(authenticationParameter)) {
			throw new AuthenticationFailedException("Authentication of Message failed");
		}
	}

	public void setAuthenticationPassword(byte[] authenticationPassword) {
		this.authenticationPassword = authenticationPassword;
	}

	public byte[] getAuthenticationPassword() {
		return authenticationPassword;
	}

	public void setPrivacyPassword(byte[] privacyPassword) {
		this.privacyPassword = privacyPassword;
	}

	public byte[] getPrivacyPassword() {
		return privacyPassword;
	}

	public Oid getPrivacyProtocol() {
		return privacyProtocol;
	}

	public Oid getAuthenticationProtocol() {
		return authenticationProtocol;
	}

	public final void setPrivacyProtocol(Oid privacyProtocol) {
		// The OID is validated before it is stored, unlike setPrivacy, which converts a name.
		USMUtilities.checkPrivacyProtocol(privacyProtocol);
		this.privacyProtocol = privacyProtocol;
	}

	public final void setAuthenticationProtocol(Oid authenticationProtocol) {
		USMUtilities.checkAuthenticationProtocol(authenticationProtocol);
		this.authenticationProtocol = authenticationProtocol;
	}

	public String getPrivacy() {
		return USMUtilities.convertPrivProtocol(privacyProtocol);
	}

	public final void setAuthentication(String authentication) throws IllegalArgumentException {
		authenticationProtocol = USMUtilities.convertAuthProtocol(authentication);
	}

	public void setPrivacy(String privacyProtocol) {
		this.privacyProtocol = USMUtilities.convertPrivProtocol(privacyProtocol);
	}

	public String getAuthentication() {
		return USMUtilities.convertAuthProtocol(authenticationProtocol);
	}

	@Override
	public boolean isPrivacyProtocolEnabled() {
		// Privacy is on for any OID other than the no-priv one.
		return !privacyProtocol.equals(new Oid("1.3.6.1.6.3.10.1.2.1")); // no-priv
	}

	@Override
	public boolean isAuthenticationProtocolEnabled() {
		return !authenticationProtocol.equals(new Oid("1.3.6.1.6.3.10.1.1.1")); // no-auth
	}

	@Override
	public String toString() {
		final StringBuilder s = new StringBuilder();
		final OctetString engineID = getMsgAuthoritativeEngineID();
		// A null engine ID just omits its line.
		if (engineID != null) {
			s.append("V3 Engine ID: ").append(engineID.toHexString()).append("\n");
		}

		s.append("UserName: ").append(getMsgUserName().toDisplayString()).append("\n");
		s.append("V3 Authentication Protocol: ").append(getAuthentication());
		// Passwords are never printed; the output shows only whether one is set.
		s.append(", password: ").append(getAuthenticationPassword() == null ? "[]" : "****").append("\n");
		s.append("V3 Privacy Protocol: ").append(getPrivacy());
		s.append(", password: ").append(getPrivacyPassword() == null ? "[]" : "****").append("\n");

		return s.toString();
	}
}
