/*
 * Builds and parses the v1 wire form. toCodedByteBuffer writes version, community and PDU inside
 * one outer sequence. parseCodedBufferWithoutVersion reads community and then PDU, after
 * Message.parseCodedData has already read the version.
 */
package hmi.network.snmp;

import hmi.network.base.asn1.BERBuffer;
import hmi.network.base.asn1.BERException;
import hmi.network.base.asn1.OctetString;

/**
 * SNMPv1 message: SEQUENCE {INTEGER 0, OCTET STRING community, PDU}.
 */
public class MessageV1 extends Message {

	/**
	 * Stays "public" unless a constructor or setCommunity replaces it.
	 */
	private OctetString community = OctetString.valueOf("public");

	MessageV1() {
	}

	public MessageV1(NonTrapPDU pdu) {
		super(pdu);
	}

	public MessageV1(NonTrapPDU pdu, OctetString community) {
		super(pdu);
		this.community = community;
	}

	public OctetString getCommunity() {
		return community;
	}

	public void setCommunity(OctetString community) {
		this.community = community;
	}

	/**
	 * MessageV2c overrides this, so the same coding and toString serve v2c.
	 */
	int getVersion() {
		return VERSION_1;
	}

	@Override
	public byte[] toCodedByteBuffer() throws SnmpException {
		try {
			final BERBuffer content = new BERBuffer();
			content.buildInt(getVersion());
			content.buildOctetString(community);
			// The PDU codes itself and is appended after the community, so both sit inside the
			// outer sequence built next.
			content.append(pdu.buildCodedBuffer());
			final BERBuffer message = new BERBuffer();
			message.buildSequence(content);
			return message.getByte();
		} catch (BERException ex) {
			throw new SnmpException(ex);
		}
	}

	@Override
	void parseCodedBufferWithoutVersion(BERBuffer.Iterator data) throws SnmpException, BERException {
		community = data.parseOctetString();
		pdu = PDU.parseData(data);
	}

	@Override
	public String toString() {
		return "Version: " + (getVersion() == VERSION_1 ? "1" : "2c") + ", Community: " + community.toDisplayString()
				+ System.getProperty("line.separator") + super.toString();
	}
}
