/*
 * Holds the SNMPv2-TM UDP transport domain identifier as a dotted string.
 */
package hmi.network.mib.constants;

/** Publish SNMPv2-TM constants. **/
public class SNMPv2_TM {

    private SNMPv2_TM() {
    }

    public static final String OID_SNMPUDPDOMAIN = "1.3.6.1.6.1.1";
}
