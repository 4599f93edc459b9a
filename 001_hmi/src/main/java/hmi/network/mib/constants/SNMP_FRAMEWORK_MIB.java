package hmi.network.mib.constants;

import hmi.network.base.asn1.Oid;
import hmi.network.mib.ObjectName;

public abstract class SNMP_FRAMEWORK_MIB {
	private static final String MIBNAME = "SNMP-FRAMEWORK-MIB";
	
	private SNMP_FRAMEWORK_MIB() {}
	
	public static final ObjectName SNMPADMINSTRING = new ObjectName("SnmpAdminString", MIBNAME);
	
	/**
	 * Values start at 1 and match the numeric security level used on the wire.
	 */
	public static enum SnmpSecurityLevel {
		NO_AUTH_NO_PRIV(1),
		AUTH_NO_PRIV(2),
		AUTH_PRIV(3);
		
		private final Integer value;

		/**
		 * @return the value from the numeric value.
		 */
		public Integer getValue() {
			return value;
		}
		
		/**
		 * @param value the numeric value
		 * @return the value from the numeric value.
		 */
		public static SnmpSecurityLevel fromValue(int value) {
			switch (value) {
			case 1: return NO_AUTH_NO_PRIV;
			case 2: return AUTH_NO_PRIV;
			case 3: return AUTH_PRIV;
			default: throw new IllegalArgumentException();
			}
		}
		
		private SnmpSecurityLevel(int value) {
			this.value = value;
		}
	}
	
	/**
	 * ANY is 0, so SNMPv1 is 1 here but 0 in SnmpMessageProcessingModel; the two numberings must
	 * not be mixed.
	 */
	public static enum SnmpSecurityModel {
		ANY(0),
		SNMPv1(1),
		SNMPv2c(2),
		/**
		 * User-based Security Model (USM).
		 */
		USM(3);
		
		private final Integer value;

		/**
		 * @return the snmp security model as a numeric value.
		 */
		public Integer getValue() {
			return value;
		}
		
		/**
		 * @return the snmp security model as an OID.
		 */
		public Oid toOid() {
			return new Oid(value.longValue());
		}
		
		private SnmpSecurityModel(int value) {
			this.value = value;
		}
	}
	
	/**
	 * Numbering starts at 0 with SNMPv1, unlike SnmpSecurityModel where SNMPv1 is 1.
	 */
	public static enum SnmpMessageProcessingModel {
		SNMPv1(0),
		SNMPv2c(1),
		SNMPv2u_SNMPv2Star(2),
		SNMPv3(3);
		
		private final Integer value;
		
		public Integer getValue() {
			return value;
		}
		
		/**
		 * Any number outside 0..3 throws IllegalArgumentException.
		 */
		public static SnmpMessageProcessingModel fromValue(int value) {
			switch (value) {
			case 0: return SNMPv1;
			case 1: return SNMPv2c;
			case 2: return SNMPv2u_SNMPv2Star;
			case 3: return SNMPv3;
			default: throw new IllegalArgumentException();
			}
		}
		
		private SnmpMessageProcessingModel(int value) {
			this.value = value;
		}
	}
}
