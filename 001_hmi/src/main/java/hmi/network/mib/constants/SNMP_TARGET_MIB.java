/*
 * Exposes the SnmpTagList and SnmpTagValue textual conventions as ObjectName constants tied to
 * SNMP-TARGET-MIB, with instantiation blocked.
 */
package hmi.network.mib.constants;

import hmi.network.mib.ObjectName;

public class SNMP_TARGET_MIB {
	private static final String MIBNAME = "SNMP-TARGET-MIB";
	
	private SNMP_TARGET_MIB() {}
	
	public static final ObjectName SNMPTAGLIST = new ObjectName("SnmpTagList", MIBNAME);
	public static final ObjectName SNMPTAGVALUE = new ObjectName("SnmpTagValue", MIBNAME);
}
