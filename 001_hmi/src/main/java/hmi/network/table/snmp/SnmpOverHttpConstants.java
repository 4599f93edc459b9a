package hmi.network.table.snmp;

/**
 * Request path and media type for SNMP messages over HTTP.
 */
class SnmpOverHttpConstants
{
    static String URI = "/cgi-bin/snmp.cgi";
    static final String CONTENT_TYPE = "application/x-snmp";
}
