package hmi.network.base.constants;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Port assignments for common protocols.
 */
public final class PortConstants {

    public static final int ECHO_PORT = 7;
    public static final int DISCARD_PORT = 9;
    public static final int FTPDATA_PORT = 20;
    public static final int FTP_PORT = 21;
    public static final int SSH_PORT = 22;
    public static final int TELNET_PORT = 23;
    public static final int DOMAIN_PORT = 53;
    public static final int BOOTP_SOURCE_PORT = 67;
    public static final int BOOTP_DEST_PORT = 68;
    public static final int TFTP_PORT = 69;
    public static final int HTTP_PORT = 80;
    public static final int KERBEROS_PORT = 88;
    public static final int SFTP_PORT = 115;
    public static final int NTP_PORT = 123;
    public static final int SNMP_PORT = 161;
    public static final int SNMP_TRAP_PORT = 162;
    public static final int BGP_PORT = 179;
    public static final int LDAP_PORT = 389;
    public static final int HTTPS_PORT = 443;

    private PortConstants() {
    }

    /**
     * Alias assignment for port numbers.
     */
    public static final Map<Integer, String[]> aliasAssignments = new LinkedHashMap<Integer, String[]>() {
        {
            // All aliases are stored in lower case, because getPort lowercases its input before
            // matching. Each alias must stay unique across ports, otherwise the first port in
            // insertion order wins.
            put(ECHO_PORT, new String[]{"echo"});
            put(DISCARD_PORT, new String[]{"discard", "sink", "null"});
            put(FTPDATA_PORT, new String[]{"ftp-data"});
            put(FTP_PORT, new String[]{"ftp"});
            put(SSH_PORT, new String[]{"ssh"});
            put(TELNET_PORT, new String[]{"telnet"});
            put(DOMAIN_PORT, new String[]{"domain", "nameserver"});
            put(BOOTP_SOURCE_PORT, new String[]{"bootps"});
            put(BOOTP_DEST_PORT, new String[]{"bootpc"});
            put(TFTP_PORT, new String[]{"tftp"});
            put(HTTP_PORT, new String[]{"http", "www"});
            put(KERBEROS_PORT, new String[]{"kerberos", "krb5"});
            put(SFTP_PORT, new String[]{"sftp"});
            put(NTP_PORT, new String[]{"ntp"});
            put(SNMP_PORT, new String[]{"snmp"});
            put(SNMP_TRAP_PORT, new String[]{"snmptrap", "snmp-trap"});
            put(BGP_PORT, new String[]{"bgp"});
            put(LDAP_PORT, new String[]{"ldap"});
            put(HTTPS_PORT, new String[]{"https"});
        }
    };

    /**
     * Returns a list of names (aliases) assigned to the given port service.
     *
     * @param port The port service numbers (e.g. 21).
     * @return A string list with name for the port service.
     */
    public static List<String> getAliasList(int port) {
        String[] aliases = aliasAssignments.get(port);
        if (aliases != null) {
            // The list is fixed-size and backed by the stored array, so set() on it changes this
            // table for every caller.
            return Arrays.asList(aliases);
        }
        // A port with no entry yields null, not an empty list.
        return null;
    }

    /**
     * Returns the port number for an alias name.
     *
     * @param aliasName The name for the port service (e.g. ftp).
     * @return The port number (e.g. 21).
     */
    public static Integer getPort(String aliasName) {
        if (aliasName != null) {
            for (Map.Entry<Integer, String[]> entry : aliasAssignments.entrySet()) {
                List<String> aliasList = Arrays.asList(entry.getValue());
                // Matching ignores case: "FTP" and "ftp" both return 21. An unknown alias or a
                // null name returns null.
                if (aliasList.contains(aliasName.toLowerCase())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
