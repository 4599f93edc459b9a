/*
 * Logger names for the SNMP table server and client; not instantiable.
 */
package hmi.network.table.snmp;

public class SnmpTableConstants
{
    public static final String SERVER_LOGGER_NAME = "MibTable.Snmp.Server";
    public static final String CLIENT_LOGGER_NAME = "MibTable.Snmp.Client";

    private SnmpTableConstants() { }
}
