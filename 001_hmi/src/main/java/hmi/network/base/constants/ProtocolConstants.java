package hmi.network.base.constants;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Protocol assignments for common protocols.
 */
public final class ProtocolConstants {

    public static final int ICMP_PROTOCOL = 1;
    public static final int IGMP_PROTOCOL = 2;
    public static final int IPV4_PROTOCOL = 4;
    public static final int TCP_PROTOCOL = 6;
    public static final int UDP_PROTOCOL = 17;
    public static final int IPV6_PROTOCOL = 41;
    public static final int ESP_PROTOCOL = 50;
    public static final int AH_PROTOCOL = 51;
    public static final int ICMPV6_PROTOCOL = 58;
    public static final int IPIP_PROTOCOL = 94;

    private ProtocolConstants() {
    }

    /**
     * Alias assignment for protocol numbers.
     */
    public static final Map<Integer, String[]> aliasAssignments = new LinkedHashMap<Integer, String[]>() {
        {
            // Aliases are lower case to match getProtocol's lowercased input. ICMPv6 is found only
            // as "ipv6-icmp", not "icmpv6".
            put(ICMP_PROTOCOL, new String[]{"icmp"});
            put(IGMP_PROTOCOL, new String[]{"igmp"});
            put(IPV4_PROTOCOL, new String[]{"ipv4"});
            put(TCP_PROTOCOL, new String[]{"tcp"});
            put(UDP_PROTOCOL, new String[]{"udp"});
            put(IPV6_PROTOCOL, new String[]{"ipv6"});
            put(ESP_PROTOCOL, new String[]{"esp"});
            put(AH_PROTOCOL, new String[]{"ah"});
            put(ICMPV6_PROTOCOL, new String[]{"ipv6-icmp"});
            put(IPIP_PROTOCOL, new String[]{"ipip"});
        }
    };

    /**
     * Returns a list of names (aliases) assigned to the given protocol service.
     *
     * @param protocol The protocol number (e.g. 17).
     * @return A string list with name for the protocol number.
     */
    public static List<String> getAliasList(int protocol) {
        String[] aliases = aliasAssignments.get(protocol);
        if (aliases != null) {
            // Fixed-size list backed by the stored array. A protocol with no entry yields null.
            return Arrays.asList(aliases);
        }
        return null;
    }

    /**
     * Returns the protocol number for an alias name.
     *
     * @param aliasName The name for the protocol name (e.g. UDP).
     * @return The protocol number (e.g. 17).
     */
    public static Integer getProtocol(String aliasName) {
        if (aliasName != null) {
            for (Map.Entry<Integer, String[]> entry : aliasAssignments.entrySet()) {
                List<String> aliasList = Arrays.asList(entry.getValue());
                // Matching ignores case, e.g. "UDP" returns 17. A null or unknown name returns
                // null.
                if (aliasList.contains(aliasName.toLowerCase())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
