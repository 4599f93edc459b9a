/*
 * Reuses all v1 coding and parsing; only the overridden version changes, so coded messages carry 1
 * and toString shows 2c.
 */
package hmi.network.snmp;

import hmi.network.base.asn1.OctetString;

/**
 * SNMPv2c message: the v1 layout with version 1.
 */
public class MessageV2c extends MessageV1 {

	MessageV2c() {
	}

	public MessageV2c(NonTrapPDU pdu) {
		super(pdu);
	}

	public MessageV2c(NonTrapPDU pdu, OctetString community) {
		super(pdu, community);
	}

	@Override
	int getVersion() {
		return VERSION_2C;
	}
}
