package hmi.network.snmp;

import hmi.network.base.asn1.BERBuffer;
import hmi.network.base.asn1.BERException;

/**
 * An SNMP message. Versions 1 and 2c are coded as SEQUENCE {INTEGER version, OCTET STRING
 * community, PDU}; MessageV3 codes its own header.
 */
public abstract class Message implements Cloneable {

	public static final int VERSION_1 = 0;
	public static final int VERSION_2C = 1;
	/**
	 * The wire values of the version field; 2 is not used.
	 */
	public static final int VERSION_3 = 3;

	protected PDU pdu;

	public Message() {
	}

	public Message(NonTrapPDU pdu) {
		this.pdu = pdu;
	}

	public PDU getPDU() {
		return pdu;
	}

	/**
	 * Throws ClassCastException for a v1 trap.
	 */
	public NonTrapPDU getNonTrapPDU() {
		return (NonTrapPDU) pdu;
	}

	public abstract byte[] toCodedByteBuffer() throws SnmpException;

	/**
	 * Parses what follows the version field.
	 */
	abstract void parseCodedBufferWithoutVersion(BERBuffer.Iterator data) throws SnmpException, BERException;

	/**
	 * Returns the version field of a coded message: 0 for v1, 1 for v2c, 3 for v3.
	 */
	public static int getVersion(byte[] data, int length) throws SnmpException {
		try {
			// Reads only the first INTEGER inside the outer SEQUENCE; nothing after it is checked.
			return new BERBuffer(data, length).getIterator().parseSequence().getIterator().parseInt();
		} catch (BERException ex) {
			throw new SnmpException(ex, data, length);
		}
	}

	/**
	 * Parses a v1 or v2c message; a v1 message may hold a TrapPDU.
	 */
	public static Message parseCodedData(byte[] data, int length) throws SnmpException {
		try {
			final BERBuffer.Iterator it = new BERBuffer(data, length).getIterator().parseSequence().getIterator();
			final int version = it.parseInt();
			final Message message;
			if (version == VERSION_1) {
				message = new MessageV1();
			} else if (version == VERSION_2C) {
				message = new MessageV2c();
			} else {
				// Version 3 is rejected here too; only v1 and v2c are parsed by this method.
				throw new SnmpException("Version not supported: " + version);
			}
			// The iterator now stands after the version, where the subclasses start reading.
			message.parseCodedBufferWithoutVersion(it);
			return message;
		} catch (BERException ex) {
			throw new SnmpException(ex, data, length);
		}
	}

	/**
	 * The clone has its own copy of the PDU.
	 */
	@Override
	public Object clone() {
		try {
			final Message m = (Message) super.clone();
			// Without this the clone would share the PDU with the original. A message with no PDU
			// throws NullPointerException here.
			m.pdu = (PDU) pdu.clone();
			return m;
		} catch (CloneNotSupportedException ex) {
			// Cannot happen, since Message implements Cloneable.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public String toString() {
		return String.valueOf(pdu);
	}
}
