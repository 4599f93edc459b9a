/*
 * Constants of the INET-ADDRESS-MIB: the object names of its textual conventions, each tagged with
 * the MIB name, and the numeric values of InetAddressType exposed as a MibEnumeration.
 */
package hmi.network.mib.constants;

import hmi.network.mib.MibEnumeration;
import hmi.network.mib.ObjectName;

public abstract class INET_ADDRESS_MIB {
	private static final String MIBNAME = "INET-ADDRESS-MIB";

	private INET_ADDRESS_MIB() {}

	public static final ObjectName INET_ADDRESS = new ObjectName("InetAddress", MIBNAME);
	public static final ObjectName INET_ADDRESS_TYPE = new ObjectName("InetAddressType", MIBNAME);
	public static final ObjectName INET_ADDRESS_PEFIX_LENGTH = new ObjectName("InetAddressPrefixLength", MIBNAME);

	/**
	 * Values of the InetAddressType textual convention.
	 */
	public static enum InetAddressType implements MibEnumeration {
		UNKNOWN(0),
		IPv4(1),
		IPv6(2),
		IPv4z(3),
		IPv6z(4),
		/**
		 * The values are not contiguous (DNS follows IPv6z), so a lookup by number must compare
		 * getValue and not the ordinal.
		 */
		DNS(16);

		private final Integer value;

		private InetAddressType(int value) {
			this.value = value;
		}

		@Override
		public Integer getValue() {
			return value;
		}

		/**
		 * InetAddressType is a textual convention with no object name.
		 */
		@Override
		public String getName() {
			throw new UnsupportedOperationException("Not a MIB Object");
		}
	}
}
