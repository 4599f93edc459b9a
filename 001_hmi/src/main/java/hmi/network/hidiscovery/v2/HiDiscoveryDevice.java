/*
 * Holds one discovery device's settings as SNMP values and converts them to and from UDP
 * datagrams. The static buildScanPacket asks for a fixed list of OIDs. createFromScanPacket reads
 * the reply by position (the SCAN_INDEX_* constants), so the reply order must match the request
 * order. buildSetPacket and buildBlinkPacket turn the fields back into set requests. All packets
 * share the static ENTERPRISE_OID, the community constant, the multicast address and port 51973.
 * The two parse factories always return a device and report failures through the error field
 * instead of throwing.
 */
package hmi.network.hidiscovery.v2;

import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.types.MacAddress;
import hmi.network.hidiscovery.v2.constants.HiDiscoveryV2Constants;
import hmi.network.snmp.Message;
import hmi.network.snmp.MessageV2c;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.SnmpException;
import hmi.network.snmp.VarBind;

import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encapsulates the entity SNMP MIB, which is needed to control a HiDICOS
 * device.
 */
public class HiDiscoveryDevice {

	/**
	 * createFromScanPacket stores any integer the device reports, so networkConfigurationProtocol
	 * can hold values other than these three; buildSetPacket sends the field unchecked.
	 */
	public static final Integer32 PROTOCOL_NONE = Integer32.valueOf(1);
	public static final Integer32 PROTOCOL_BOOTP = Integer32.valueOf(2);
	public static final Integer32 PROTOCOL_DHCP = Integer32.valueOf(3);

	/**
	 * buildSetPacket sends these as the address-type varbinds next to the IP and gateway address;
	 * a scan stores the reported integer without checking it against this list.
	 */
	public static final Integer32 IPADDR_TYPE_IPV4 = Integer32.valueOf(1);
	public static final Integer32 IPADDR_TYPE_IPV6 = Integer32.valueOf(2);
	public static final Integer32 IPADDR_TYPE_IPV4Z = Integer32.valueOf(3);
	public static final Integer32 IPADDR_TYPE_IPV6Z = Integer32.valueOf(4);

	private static final Logger LOG = Logger
			.getLogger(HiDiscoveryDevice.class.getName());

	// Indexes of ScanPDU varbinds
	private static final int SCAN_INDEX_DISC_MODE = 0;
	private static final int SCAN_INDEX_MAC = 1;
	private static final int SCAN_INDEX_INTFTYPE = 2;
	private static final int SCAN_INDEX_SW_VERSION = 3;
	private static final int SCAN_INDEX_PRODUCT_DESCR = 4;
	private static final int SCAN_INDEX_IPV6_LINK_LOCAL_ADDR = 5;
	// FPC = front panel command
	private static final int SCAN_INDEX_FPC = 6;
	private static final int SCAN_INDEX_UUID = 7;
	private static final int SCAN_INDEX_PROTO = 8;
	private static final int SCAN_INDEX_IP_ADDR_TYPE = 9;
	private static final int SCAN_INDEX_IP = 10;
	private static final int SCAN_INDEX_MASK = 11;
	private static final int SCAN_INDEX_GATEWAY_ADDR_TYPE = 12;
	private static final int SCAN_INDEX_GATEWAY = 13;
	private static final int SCAN_INDEX_BLINKING = 14;
	private static final int SCAN_INDEX_SYSNAME = 15;

	private static final Integer32 ACTION_ACTIVATE = Integer32.valueOf(2);

	public MacAddress getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(MacAddress macAddress) {
		this.macAddress = macAddress;
	}



	public void setIpv6LinkLocalAddress(OctetString ipv6LinkLocalAddress) {
		this.ipv6LinkLocalAddress = ipv6LinkLocalAddress;
	}

	public OctetString getUuid() {
		return uuid;
	}

	public void setUuid(OctetString uuid) {
		this.uuid = uuid;
	}

	public Integer32 getNetworkConfigurationProtocol() {
		return networkConfigurationProtocol;
	}

	public void setNetworkConfigurationProtocol(
			Integer32 networkConfigurationProtocol) {
		this.networkConfigurationProtocol = networkConfigurationProtocol;
	}

	public OctetString getIpAddress() {
		return ipAddress;
	}
	public OctetString getIpv6LinkLocalAddress() {
		return ipv6LinkLocalAddress;
	}

	public void setIpAddress(OctetString ipAddress) {
		this.ipAddress = ipAddress;
	}

	public Integer32 getIpAddressType() {
		return ipAddressType;
	}

	public void setIpAddressType(Integer32 ipAddressType) {
		this.ipAddressType = ipAddressType;
	}

	public Gauge getIpAddressPrefixLength() {
		return ipAddressPrefixLength;
	}

	public void setIpAddressPrefixLength(Gauge ipAddressPrefixLength) {
		this.ipAddressPrefixLength = ipAddressPrefixLength;
	}

	public OctetString getGwIpAddress() {
		return gwIpAddress;
	}

	public void setGwIpAddress(OctetString gwIpAddress) {
		this.gwIpAddress = gwIpAddress;
	}

	public Integer32 getGwIpAddressType() {
		return gwIpAddressType;
	}

	public void setGwIpAddressType(Integer32 gwIpAddressType) {
		this.gwIpAddressType = gwIpAddressType;
	}

	public OctetString getDescription() {
		return description;
	}

	public void setDescription(OctetString description) {
		this.description = description;
	}

	public OctetString getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(OctetString softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	/**
	 * True only when the scanned discovery-mode value was exactly 1; any other value gives false.
	 */
	public boolean isRwMode() {
		return rwMode;
	}

	public void setRwMode(boolean rwMode) {
		this.rwMode = rwMode;
	}

	public boolean isBlinking() {
		return blinking;
	}

	/**
	 * Returns null for a device that answered noSuchObject for the FPC OID, and for any device not
	 * filled by a successful scan; unboxing the result to boolean would then throw
	 * NullPointerException.
	 */
	public Boolean isFPC() {
		return fpc;
	}

	public Integer32 getIntfType() {
		return intfType;
	}

	public void setIntfType(Integer32 intfType) {
		this.intfType = intfType;
	}

	/**
	 * Set only by createFromScanPacket, from the reply datagram's sender; it is read only by
	 * toString.
	 */
	private SocketAddress source;
	private boolean rwMode;
	private MacAddress macAddress;
	private OctetString ipv6LinkLocalAddress;
	private OctetString uuid;
	private Integer32 networkConfigurationProtocol;
	private OctetString ipAddress;
	private Integer32 ipAddressType;
	private Gauge ipAddressPrefixLength;
	private OctetString gwIpAddress;
	private Integer32 gwIpAddressType;
	private OctetString description;
	private OctetString softwareVersion;
	private boolean blinking;
	/**
	 * FPC = front panel command. Set true when the FPC functionality is known and available. Make it {@code null} else.
	 */
	private Boolean fpc; 
	private Integer32 intfType;
	/**
	 * Stays empty unless a parse factory caught an exception.
	 */
	private Optional<Throwable> error = Optional.empty();

	/**
	 * This field is static and not final, so every instance and every builder reads its current
	 * value. After setENTERPRISE_OID, all packets built later use the new prefix
	 * 1.3.6.1.4.1.<oid>.16.100.
	 */
	private static Oid ENTERPRISE_OID = new Oid(248L);

	/**
	 * @param enterpriseOID the ENTERPRISE_OID to set
	 */
	public static void setENTERPRISE_OID(Oid enterpriseOID) {
		HiDiscoveryDevice.ENTERPRISE_OID = enterpriseOID;
	}

	/**
	 * prepares a network packet to set the configuration of this device
	 *
	 * @return datagram packet to set the state of this device according to
	 * 	the configured values.
	 * @throws HiDiscoveryV2Exception thrown when the message cannot be encoded
	 */
	public DatagramPacket buildSetPacket() throws HiDiscoveryV2Exception {
		// 163 is the SNMP SetRequest tag (0xA3). The uuid always goes first, as in
		// buildBlinkPacket.
		NonTrapPDU pdu = new NonTrapPDU(163);
		pdu.addVarBind(new VarBind(
				// address
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.1.0")),
				// value
				uuid));
		// Becomes true if any of IP address, gateway or prefix length is non-null. Setting only
		// the prefix length, for example, gives the varbinds uuid, prefix, protocol, activate.
		boolean addressParameterChanged = false;
		if (getIpAddress() != null) {
			pdu.addVarBind(new VarBind(
					// address
					new Oid("1.3.6.1.4.1")
							.concat(HiDiscoveryDevice.ENTERPRISE_OID)
							.concat(new Oid("16.100.2.3.0")),
					// value
					ipAddressType));

			pdu.addVarBind(new VarBind(
					// address
					new Oid("1.3.6.1.4.1")
							.concat(HiDiscoveryDevice.ENTERPRISE_OID)
							.concat(new Oid("16.100.2.4.0")),
					// value
					ipAddress));
			addressParameterChanged = true;
		}
		if (getGwIpAddress() != null) {
			pdu.addVarBind(new VarBind(
					// address
					new Oid("1.3.6.1.4.1")
							.concat(HiDiscoveryDevice.ENTERPRISE_OID)
							.concat(new Oid("16.100.2.6.0")),
					// value
					gwIpAddressType));

			pdu.addVarBind(new VarBind(
					// address
					new Oid("1.3.6.1.4.1")
							.concat(HiDiscoveryDevice.ENTERPRISE_OID)
							.concat(new Oid("16.100.2.7.0")), gwIpAddress));
			addressParameterChanged = true;
		}
		if (getIpAddressPrefixLength() != null) {
			pdu.addVarBind(new VarBind(
					// address
					new Oid("1.3.6.1.4.1")
							.concat(HiDiscoveryDevice.ENTERPRISE_OID)
							.concat(new Oid("16.100.2.5.0")),
					// value
					ipAddressPrefixLength));
			addressParameterChanged = true;
		}

		// The protocol and the activate action are only sent along with at least one address
		// parameter. If there is no address change, the packet holds just the uuid and, if set,
		// sysName.
		if (addressParameterChanged) {
			pdu.addVarBind(new VarBind(
					// address
					new Oid("1.3.6.1.4.1")
							.concat(HiDiscoveryDevice.ENTERPRISE_OID)
							.concat(new Oid("16.100.2.2.0")),
					// value
					networkConfigurationProtocol));


			pdu.addVarBind(new VarBind(
					// address
					new Oid("1.3.6.1.4.1")
							.concat(HiDiscoveryDevice.ENTERPRISE_OID)
							.concat(new Oid("16.100.2.8.0")),
					// value
					ACTION_ACTIVATE));
		}
		// 1.3.6.1.2.1.1.5.0 is the standard MIB-II sysName object.
		if (getSysName() != null) {
			pdu.addVarBind(new VarBind(new Oid("1.3.6.1.2.1.1.5.0"), sysName));
		}
		MessageV2c msg = new MessageV2c(pdu);
		msg.setCommunity(HiDiscoveryV2Constants.COMMUNITY);
		byte[] b;
		try {
			// An encoding failure is wrapped into a HiDiscoveryV2Exception, which is unchecked
			// because it extends RuntimeException.
			b = msg.toCodedByteBuffer();
		} catch (SnmpException ex) {
			throw new HiDiscoveryV2Exception(ex);
		}
		// The packet goes to the multicast group and not to the device's own address.
		DatagramPacket packet = new DatagramPacket(b, b.length);
		packet.setAddress(HiDiscoveryV2Constants.MULTICAST_ADDRESS);
		packet.setPort(51973);
		return packet;
	}

	/**
	 * prepares a network packets to switch on or off the blink mode of this
	 * devices led.
	 *
	 * @param blinkingOn if the device should blink
	 * @return the created packet
	 */
	public DatagramPacket buildBlinkPacket(boolean blinkingOn) {
		// Builds a SetRequest (163) with only the uuid and the blink object 16.100.2.9.
		NonTrapPDU pdu = new NonTrapPDU(163);
		pdu.addVarBind(new VarBind(
				// address
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.1.0")),
				// value
				uuid));
		pdu.addVarBind(new VarBind(
				// address
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.9.0")),
				// value
				Integer32.valueOf(blinkingOn ? 1 : 2)));
		MessageV2c msg = new MessageV2c(pdu);
		msg.setCommunity(HiDiscoveryV2Constants.COMMUNITY);
		byte[] b;
		try {
			b = msg.toCodedByteBuffer();
		} catch (SnmpException ex) {
			throw new RuntimeException(ex);
		}
		DatagramPacket packet = new DatagramPacket(b, b.length);
		packet.setAddress(HiDiscoveryV2Constants.MULTICAST_ADDRESS);
		packet.setPort(51973);
		return packet;
	}

	/**
	 * Creates a packet to send a scan request.
	 *
	 * @return the created packet
	 */
	public static DatagramPacket buildScanPacket() {
		// 160 is the SNMP GetRequest tag (0xA0). The varbinds carry only OIDs, and their order
		// fixes the reply positions used by createFromScanPacket.
		NonTrapPDU pdu = new NonTrapPDU(160);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.1.1.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.1.2.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.1.3.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.1.4.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.1.5.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.1.7.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.1.10.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.1.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.2.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.3.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.4.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.5.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.6.0"))
		);
		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.7.0"))
		);

		pdu.addVarBind(
				new Oid("1.3.6.1.4.1").concat(HiDiscoveryDevice.ENTERPRISE_OID)
						.concat(new Oid("16.100.2.9.0"))
		);

		// sysname
		pdu.addVarBind(
				new Oid("1.3.6.1.2.1.1.5.0"));

		MessageV2c msg = new MessageV2c(pdu);
		msg.setCommunity(HiDiscoveryV2Constants.COMMUNITY);
		byte[] b;
		try {
			b = msg.toCodedByteBuffer();
		} catch (SnmpException ex) {
			throw new RuntimeException(ex);
		}
		// The static ENTERPRISE_OID is read here, so a scan built after setENTERPRISE_OID asks for
		// the new OIDs.
		return new DatagramPacket(b, b.length,
				HiDiscoveryV2Constants.MULTICAST_ADDRESS,
				51973);
	}

	/**
	 * Parses the answer to a set request and fills only the uuid, from the first varbind. Every
	 * other field stays null and rwMode stays false.
	 */
	public static HiDiscoveryDevice createFromSetAnswerPacket(
			DatagramPacket answerPacket) {
		HiDiscoveryDevice device = new HiDiscoveryDevice();
		NonTrapPDU rpdu = null;
		try {
			// The cast throws ClassCastException for a message that is not v2c. The catch below
			// records it like any other parse failure.
			MessageV2c v2Msg = (MessageV2c) Message
					.parseCodedData(
					answerPacket.getData(),
					answerPacket.getLength());
			rpdu = v2Msg.getNonTrapPDU();

			List<VarBind> varBindList = rpdu.getVarBindList();
			// A nonzero error status leaves uuid null and is recorded as an error.
			if (rpdu.getErrorStatus() == 0) {
				VarBind uuid = varBindList.get(0);
				device.setUuid(uuid.getOctetStringValue());
			} else {
				throw new IllegalStateException("Device answered with error status "
						+ rpdu.getErrorStatus());
			}
		} catch (Exception e) {
			// The PDU is attached to the error when parsing got that far, and its toString becomes
			// the exception message.
			LOG.log(Level.FINE, "Parsing answer packet failed, sender is: "
					+ answerPacket.getSocketAddress(), e);
			if (rpdu != null) {
				device.error = Optional.of(new HiDiscoveryV2Exception(e, rpdu));
			} else {
				device.error = Optional.of(new HiDiscoveryV2Exception(e));
			}
		}
		return device;
	}


	public static HiDiscoveryDevice createFromScanPacket(
			DatagramPacket scanPacket) {
		// A device is always returned. On success it has all fields set; with a nonzero error
		// status it has no fields and no error; on an exception it keeps whatever was set before
		// the failure.
		HiDiscoveryDevice device = new HiDiscoveryDevice();
		NonTrapPDU rpdu = null;
		try {
			MessageV2c v2Msg = (MessageV2c) Message
					.parseCodedData(
					scanPacket.getData(),
					scanPacket.getLength());

			rpdu = v2Msg.getNonTrapPDU();
			List<VarBind> varBindList = rpdu.getVarBindList();
			if (rpdu.getErrorStatus() == 0) {
				// If the reply has fewer than 16 varbinds, get throws IndexOutOfBoundsException,
				// and the catch records it in error.
				VarBind discMode = varBindList.get(SCAN_INDEX_DISC_MODE);
				VarBind macAddress = varBindList.get(SCAN_INDEX_MAC);
				VarBind swVersion = varBindList.get(SCAN_INDEX_SW_VERSION);
				VarBind description = varBindList.get(SCAN_INDEX_PRODUCT_DESCR);
				VarBind uuid = varBindList.get(SCAN_INDEX_UUID);
				VarBind proto = varBindList.get(SCAN_INDEX_PROTO);
				VarBind ipAddressType = varBindList.get(SCAN_INDEX_IP_ADDR_TYPE);
				VarBind ipAddress = varBindList.get(SCAN_INDEX_IP);
				VarBind prefLen = varBindList.get(SCAN_INDEX_MASK);
				VarBind gatewayAddressType = varBindList
						.get(SCAN_INDEX_GATEWAY_ADDR_TYPE);
				VarBind gatewayAddress = varBindList.get(SCAN_INDEX_GATEWAY);
				VarBind blink = varBindList.get(SCAN_INDEX_BLINKING);
				VarBind fpc = varBindList.get(SCAN_INDEX_FPC);
				VarBind intfType = varBindList.get(SCAN_INDEX_INTFTYPE);
				VarBind sysNameType = varBindList.get(SCAN_INDEX_SYSNAME);
				VarBind ipv6LinkLocalAddr = varBindList.get(SCAN_INDEX_IPV6_LINK_LOCAL_ADDR);

				device.source = scanPacket.getSocketAddress();
				device.setRwMode(discMode.getIntegerValue().getValue() == 1);
				device.setMacAddress(new MacAddress(macAddress.getOctetStringValue()));
				device.setSoftwareVersion(swVersion.getOctetStringValue());
				device.setDescription(description.getOctetStringValue());
				device.setUuid(uuid.getOctetStringValue());
				device.setNetworkConfigurationProtocol(proto.getIntegerValue());
				device.setIpAddressType(ipAddressType.getIntegerValue());
				device.setIpAddress(ipAddress.getOctetStringValue());
				device.setIpAddressPrefixLength(prefLen.getGaugeValue());
				device.setGwIpAddressType(gatewayAddressType.getIntegerValue());
				device.setGwIpAddress(gatewayAddress.getOctetStringValue());
				// The blink field is set directly because the class has no setter for it.
				device.blinking = blink.getIntegerValue().getValue() == 1;
				// A missing IPv6 link-local object, whether reported as noSuchObject or
				// noSuchInstance, leaves the field null.
				if (ipv6LinkLocalAddr.isNoSuchObject() || ipv6LinkLocalAddr.isNoSuchInstance()) {
					device.setIpv6LinkLocalAddress(null);
				} else {
					device.setIpv6LinkLocalAddress(ipv6LinkLocalAddr.getOctetStringValue());
				}
				// devices without fpc in their MIB answer with noSuchObject
				if (fpc.isNoSuchObject()) {
					device.fpc = null;
				} else {
					// Only an FPC value of exactly 1 gives true; any other integer gives false.
					device.fpc = fpc.getIntegerValue().getValue() == 1;
				}
				device.setIntfType(intfType.getIntegerValue());
				device.setSysName(sysNameType.getOctetStringValue());
			}

		} catch (Exception e) {
			// Fields assigned before the failing step, including source, stay set on the returned
			// device.
			LOG.log(Level.FINE, "Parsing Scan Packet failed, sender is: "
					+ scanPacket.getSocketAddress(), e);
			if (rpdu != null) {
				device.error = Optional.of(new HiDiscoveryV2Exception(e, rpdu));
			} else {
				device.error = Optional.of(new HiDiscoveryV2Exception(e));
			}
		}
		return device;
	}

	/**
	 * This is false for a scan answer that parsed with a nonzero error status, even though that
	 * device has no fields set.
	 */
	public boolean checkError() {
		return error.isPresent();
	}

	public Optional<Throwable> getError() {
		return error;
	}

	/**
	 * @param sysName the sysName to set
	 */
	public void setSysName(OctetString sysName) {
		this.sysName = sysName;
	}

	@Override
	public String toString() {
		// Only a device from createFromScanPacket with error status 0 has a source. In every other
		// case source is null and "null" is returned.
		return String.valueOf(source);
	}

	/**
	 * @return the sysName
	 */
	public OctetString getSysName() {
		return sysName;
	}

	/**
	 * Filled from scan position 15. buildSetPacket sends it only when it is non-null.
	 */
	private OctetString sysName;
}
