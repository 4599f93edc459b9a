package hmi.network.hidiscovery.v2;

import hmi.network.snmp.PDU;

public class HiDiscoveryV2Exception extends RuntimeException {

	/**
	 * Creates a new instance of <code>HiDiscoveryV2Exception</code>
	 * wrapping the given cause.
	 */
	public HiDiscoveryV2Exception(Throwable cause) {
		super(cause);
	}

	/**
	 * The PDU text becomes the message; pdu must not be null.
	 */
	public HiDiscoveryV2Exception(Throwable cause, PDU pdu) {
		super(pdu.toString(), cause);
	}

}
