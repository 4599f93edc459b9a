/*
 * Publishes the AES-CFB128 privacy protocol identity as a ready-built Oid rather than a string.
 */
package hmi.network.mib.constants;

import hmi.network.base.asn1.Oid;

public class SNMP_USM_AES_MIB {
	public static final Oid OID_USM_AES_CFB128_PROTOCOL = new Oid("1.3.6.1.6.3.10.1.2.4");
}
