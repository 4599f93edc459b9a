/*
 * Encodes and decodes SNMPv3 messages: a version integer, a header of message ID, maximum size,
 * flags and security model, the security parameters as an octet string, and a scoped PDU that is
 * either a plain sequence or, when the privacy flag is set, an encrypted octet string. Parsing
 * reads the header first, because its flags decide whether the security model authenticates the
 * whole buffer and whether the scoped PDU must be decrypted. Building runs the other way:
 * setMsgFlags derives the flags from the security model, the scoped PDU is optionally encrypted,
 * and the finished bytes go back to the security model for authentication at the computed offset
 * of its parameter field.
 */
package hmi.network.snmp;

import hmi.network.base.asn1.BERBuffer;
import hmi.network.base.asn1.BERException;
import hmi.network.base.asn1.OctetString;
import hmi.network.snmp.usm.USM;

/**
 * Class for SNMP V3 Messages.
 */
public class MessageV3 extends Message {

	public static final String AUTH_MD5 = "MD5";
	public static final String AUTH_SHA = "SHA";
	public static final String AUTH_NO_AUTH = "";
	
	public static final String PRIV_NONE = "";
	public static final String PRIV_DES = "DES";
	public static final String PRIV_AES = "AES128";
	
	/**
	 * Bits of the first msgFlags byte: 0x1 authentication, 0x2 privacy, 0x4 reportable;
	 * setMsgFlags only ever sets privacy together with authentication.
	 */
	private static final byte MSGFLAG_AUTH = (byte) 0x1;
	private static final byte MSGFLAG_PRIVACY = (byte) 0x2;
	private static final byte MSG_FLAG_REPORT = (byte) 0x4;

	public static final int SECURITY_MODEL_V1 = 1;
	public static final int SECURITY_MODEL_V2c = 2;
	public static final int SECURITY_MODEL_USM = 3;
	
	private OctetString contextEngineID = new OctetString();
	private OctetString contextName = new OctetString();
	
	private V3SecurityModel v3SecurityModel = new USM();
	
	private int msgID = 0;
	private int msgMaxSize = 16384;
	/**
	 * Starts as reportable only, so isAuthenticatedFlagSet and isPrivacyFlagSet both read false
	 * until setMsgFlags or a parsed header replaces it.
	 */
	private OctetString msgFlags = new OctetString(MSG_FLAG_REPORT);
	private int msgSecurityModel = SECURITY_MODEL_USM;

	/**
	 * Parses only as far as the security parameters, so the user name can be read from a received
	 * buffer with no authentication or decryption attempted; a BER error becomes an SnmpException,
	 * and parseHeaderData rejects any security model other than USM.
	 */
	public static OctetString getUserName(byte[] buffer, int bufferLength)
			throws SnmpException {
		try {
			MessageV3 tempMsg = new MessageV3();
			// parse a copy of exactly bufferLength bytes
			byte[] data = new byte[bufferLength];
			System.arraycopy(buffer, 0, data, 0, bufferLength);
			BERBuffer.Iterator it = new BERBuffer(data, bufferLength).getIterator();

			BERBuffer seqData = it.parseSequence();
			it = seqData.getIterator();
			// The version integer is read only to advance the iterator to the header.
			it.parseInt();
			BERBuffer headerData = it.parseSequence();
			tempMsg.parseHeaderData(headerData);
			OctetString receivedMsgSecurityParameters = it.parseOctetString();
			tempMsg.v3SecurityModel.parse(new BERBuffer(
					receivedMsgSecurityParameters.getBytes()));
			return tempMsg.getUSM().getMsgUserName();
		} catch (BERException ex) {
			throw new SnmpException(ex);
		}
	}

	public MessageV3(byte[] buffer, int bufferLength, USM securityModel)
			throws SnmpException {
		try {
			int authenticationParameterStartPos;
			v3SecurityModel = securityModel;
			BERBuffer.Iterator it = new BERBuffer(buffer, bufferLength).getIterator();

			BERBuffer seqData = it.parseSequence();
			// The iterator now sits after the whole outer sequence, so subtracting its content
			// length leaves the size of the sequence's tag and length bytes, which is the absolute
			// start of its content.
			authenticationParameterStartPos = it.getIndexPosition()
					- seqData.getByte().length; // fixed length of SEQ Header
			it = seqData.getIterator();
			it.parseInt(); // V3 Message
			BERBuffer headerData = it.parseSequence();
			parseHeaderData(headerData);
			OctetString receivedMsgSecurityParameters = it.parseOctetString();
			// Adds the start of the security parameter octet content within the outer sequence,
			// and below that the offset of the authentication parameter inside it; for example a 4
			// byte outer header, content starting at 20 and an offset of 30 give 54.
			authenticationParameterStartPos += it.getIndexPosition()
					- receivedMsgSecurityParameters.getLength();
			int offset = v3SecurityModel.parse(new BERBuffer(
					receivedMsgSecurityParameters.getBytes()));
			authenticationParameterStartPos += offset;

			// Authentication covers the whole received buffer, so it runs before the scoped PDU is
			// parsed or decrypted.
			if (isAuthenticatedFlagSet()) {
				v3SecurityModel.authenticateIncomingMsg(buffer, 
						bufferLength, authenticationParameterStartPos);
			}

			if (isPrivacyFlagSet()) {
				parseEncryptedPDU(it.parseOctetString());
			} else {
				parseScopedPdu(it.parseSequence()); // plain Scoped PDU
			}
		} catch (BERException ex) {
			throw new SnmpException(ex);
		}
	}

	/**
	 * Decodes only messages that are neither authenticated nor encrypted, using the default USM
	 * instance; if either flag is set it throws AuthenticationFailedException after the header and
	 * security parameters have already been read.
	 */
	public MessageV3(byte[] buffer, int bufferLength) throws SnmpException {
		try {
			BERBuffer.Iterator it = new BERBuffer(buffer, bufferLength).getIterator();

			BERBuffer seqData = it.parseSequence();

			it = seqData.getIterator();
			it.parseInt(); // V3 Message
			BERBuffer headerData = it.parseSequence();
			parseHeaderData(headerData);
			OctetString receivedMsgSecurityParameters = it.parseOctetString();
			v3SecurityModel.parse(new BERBuffer(receivedMsgSecurityParameters.getBytes()));

			if (isAuthenticatedFlagSet()) {
				throw new AuthenticationFailedException(
						"Password / Authentication-Alogrithmus is NULL, cannot authentificate Message");
			}
			if (isPrivacyFlagSet()) {
				throw new AuthenticationFailedException(
						"Password / Privacy-Alogrithmus is NULL, cannot decrypt Message");
			}
			parseScopedPdu(it.parseSequence());

		} catch (BERException ex) {
			throw new SnmpException(ex);
		}
	}

	public MessageV3(NonTrapPDU pdu) {
		super(pdu);
	}

	private MessageV3() {
	}

	/**
	 * Wraps the algorithm names, such as AUTH_SHA or PRIV_AES, and the passwords in a new USM and
	 * parses with it.
	 */
	public MessageV3(byte[] data, int length, String authentication,
			byte[] authenticationPassword, String privacy, byte[] privacyPassword) throws SnmpException {
		this(data, length, new USM(authentication, authenticationPassword, privacy, privacyPassword));
	}

	public void setMsgID(int msgID) {
		this.msgID = msgID;
	}

	public int getMsgID() {
		return msgID;
	}

	public void setContextEngineID(OctetString contextEngineID) {
		this.contextEngineID = contextEngineID;
	}

	public OctetString getContextEngineID() {
		return contextEngineID;
	}

	public USM getUSM() {
		return (USM) v3SecurityModel;
	}

	/**
	 * Layout: version as the BER integer 3, header sequence, security parameters octet string,
	 * then the scoped PDU as a sequence or, when encryptedScopedPDU is given, as an octet string.
	 */
	private byte[] buildMessage(byte[] encryptedScopedPDU) throws SnmpException, BERException {

		// Globale Daten
		BERBuffer buf = new BERBuffer();
		buf.append(new byte[] { 2, 1, 3 }); // Version
		buf.buildSequence(buildHeaderData());

		// V3SecurityModel
		BERBuffer usmBuffer = new BERBuffer();
		int offset = v3SecurityModel.build(usmBuffer);
		OctetString usmData = usmBuffer.toOctetString();
		buf.buildOctetString(usmData);
		// Position of the authentication parameter inside buf: a 60 byte buf ending in a 40 byte
		// USM octet string whose parameter sits at offset 25 gives 60 - 15 = 45.
		int authenticationParameterStartPos = buf.getByte().length
				- (usmData.getLength() - offset);

		// Verschluesselte Daten
		if (encryptedScopedPDU == null) {
			buf.buildSequence(buildScopedPdu());
		} else {
			buf.buildOctetString(new OctetString(encryptedScopedPDU));
		}

		// Gesamtnachricht
		BERBuffer message = new BERBuffer();
		message.buildSequence(buf);
		// Shifts the position by the outer sequence's tag and length bytes, so with a 2 byte
		// header the 45 above becomes 47 in the final message.
		authenticationParameterStartPos += message.getByte().length
				- buf.getByte().length;

		return (isAuthenticatedFlagSet()) ? v3SecurityModel
				.authenticateOutgoingMsg(message.getByte(),
						authenticationParameterStartPos) : message.getByte();
	}

	@Override
	public byte[] toCodedByteBuffer() throws SnmpException {
		try {

			// Flags are recomputed from the security model on every encoding, overwriting flags
			// from a parsed header or from clearMsgFlags.
			setMsgFlags();
			byte[] msg;
			if (isAuthenticatedFlagSet()) {
				// Runs only on the authenticated path, before the message that the security model
				// will authenticate is built.
				v3SecurityModel.resetAuthenticationParameter();
				byte[] encrytedScopedPDU = null;
				// Encryption happens only inside the authenticated branch, which matches
				// setMsgFlags never setting privacy without authentication.
				if (isPrivacyFlagSet()) {
					encrytedScopedPDU = v3SecurityModel
							.encryptData(buildScopedPdu());
				}
				msg = buildMessage(encrytedScopedPDU);
			} else {
				msg = buildMessage(null);
			}
			return msg;

		} catch (BERException ex) {
			throw new SnmpException(ex);
		}
	}

	public void setMsgFlags() {
		if (v3SecurityModel.isPrivacyProtocolEnabled()) {
			msgFlags = new OctetString((byte) (MSG_FLAG_REPORT | MSGFLAG_PRIVACY | MSGFLAG_AUTH));
		} else if (v3SecurityModel.isAuthenticationProtocolEnabled()) {
			msgFlags = new OctetString((byte) (MSG_FLAG_REPORT | MSGFLAG_AUTH));
		} else {
			msgFlags = new OctetString(MSG_FLAG_REPORT);
		}
	}

	/**
	 * Scoped PDU content is context engine ID, context name, then the already encoded PDU appended
	 * as is; the caller wraps it in a sequence or encrypts it.
	 */
	private BERBuffer buildScopedPdu() throws SnmpException, BERException {

		BERBuffer buf = new BERBuffer();
		buf.buildOctetString(contextEngineID);
		buf.buildOctetString(contextName);

		// PDU
		buf.append(pdu.buildCodedBuffer().getByte());

		return buf;
	}

	@Override
	void parseCodedBufferWithoutVersion(BERBuffer.Iterator data) throws SnmpException,
			BERException {
		throw new RuntimeException("Method not implemented");
	}

	/**
	 * These flag checks read only the first byte of msgFlags.
	 */
	public final boolean isAuthenticatedFlagSet() {
		return ((msgFlags.getBytes()[0] & MSGFLAG_AUTH) > 0);
	}

	public final boolean isPrivacyFlagSet() {
		return ((msgFlags.getBytes()[0] & MSGFLAG_PRIVACY) > 0);
	}

	public final boolean isReportableFlagSet() {
		return ((msgFlags.getBytes()[0] & MSG_FLAG_REPORT) > 0);
	}

	/**
	 * The decrypted bytes must hold a BER sequence, which is then parsed exactly like a plain
	 * scoped PDU.
	 */
	private void parseEncryptedPDU(OctetString data) throws SnmpException,
			BERException {
		BERBuffer b = new BERBuffer(
				v3SecurityModel.decryptData(data.getBytes()));
		parseScopedPdu(b.getIterator().parseSequence());
	}

	private void parseScopedPdu(BERBuffer data) throws SnmpException,
			BERException {
		BERBuffer.Iterator it = data.getIterator();
		contextEngineID = it.parseOctetString();
		contextName = it.parseOctetString();
		// The remaining BER object is the PDU itself, and its iterator is handed to
		// parseNonTrapPDU.
		pdu = PDU.parseNonTrapPDU(it.getAsn1Object().getIterator()); // Sequence
																		// (PDU)
	}

	/**
	 * Field order must match parseHeaderData, which reads them back in the same sequence.
	 */
	private BERBuffer buildHeaderData() {
		BERBuffer buf = new BERBuffer();
		buf.buildInt(msgID);
		buf.buildInt(msgMaxSize);
		buf.buildOctetString(msgFlags);
		buf.buildInt(msgSecurityModel); // 3 = USM
		return buf;
	}

	private void parseHeaderData(BERBuffer headerData) throws SnmpException {
		try {
			BERBuffer.Iterator it = headerData.getIterator();
			msgID = it.parseInt();
			msgMaxSize = it.parseInt();
			msgFlags = it.parseOctetString();
			msgSecurityModel = it.parseInt();
			// Any other security model number ends parsing with an SnmpException, in the
			// constructors and in getUserName alike.
			if (msgSecurityModel != SECURITY_MODEL_USM) {
				throw new SnmpException(
						"only user based security model (USM) is implemented");
			}
		} catch (BERException ex) {
			throw new SnmpException(ex);
		}
	}

	/**
	 * Returns a formated representation of this message.
	 *
	 * @return a String representig this object.
	 */
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append(super.toString());
		s.append("V3 Message-ID: ")
				.append(getMsgID())

				.append(", msgFlags: "
						+ (isReportableFlagSet() ? "reportable" : "")
						+ (isAuthenticatedFlagSet() ? " authenticated" : "")
						+ (isPrivacyFlagSet() ? " encrypted" : ""));
		s.append("\n");
		USM v3SecurityModel = getUSM();
		if (v3SecurityModel != null) {
			s.append(v3SecurityModel);
		}
		return s.toString();
	}

	/**
	 * Leaves no flag set, but toCodedByteBuffer recomputes the flags, so this affects only the
	 * flag checks and toString until the next encoding.
	 */
	public void clearMsgFlags() {
		msgFlags = new OctetString((byte) 0x0);
	}

}
