/*
 * Splits a database URL into a colon-separated protocol chain before "://", optional username and
 * password before "@", a host with an optional port (bracketed when IPv6), and "&"-separated
 * key=value pairs after "?". The constructor does all of the parsing once, and the getters return
 * the results. getProperties copies the query pairs into a Properties object, and toString builds
 * a URL string again from the stored parts. The two compare methods order URLs by protocol text
 * and by the numeric value that InetAddressUtils gives each host. addProperty appends pairs, which
 * later calls to getProperties and toString include.
 */
package hmi.network.base.utils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Parses various database urls.
 *
 */
public class DatabaseURL {

    /**
     * Holds the protocol chain in order, e.g. "jdbc:mysql" gives the entries "jdbc" and "mysql".
     */
    private static class Protocol implements Iterable<String> {

        private final List<String> protocolList = new ArrayList<>();

        private Protocol(String protocols) {
            // StringTokenizer skips empty tokens, so "a::b" gives only "a" and "b".
            StringTokenizer st = new StringTokenizer(protocols, ":");
            while (st.hasMoreElements()) {
                protocolList.add(st.nextToken());
            }
        }

        @Override
        public Iterator<String> iterator() {
            // The iterator is read-only, and next has no bounds check of its own, so calling it
            // past the end throws from List.get.
            return new Iterator<String>() {
                int index = 0;

                @Override
                public boolean hasNext() {
                    return index < protocolList.size();
                }

                @Override
                public String next() {
                    String value = protocolList.get(index);
                    index++;
                    return value;
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException("remove");
                }
            };
        }
    }
    private final Protocol protocol;
    private final String host;
    /**
     * Set only when the host part contains a '['; toString uses it to put the brackets back around
     * the host.
     */
    private boolean ipv6 = false;
    private final Integer port;
    private final String username;
    private final String password;
    /**
     * Query pairs are kept as {key, value} arrays in parse order, with duplicate keys retained.
     */
    private final List<String[]> query = new ArrayList<>();

    private static final String QUERY_SEP = "&";

    public DatabaseURL(String url) {
        int addressIndex = url.indexOf("://");
        int propertyStartIndex = url.indexOf("?");
        // With neither "://" nor "?", the whole string is the protocol, and host, port and
        // credentials stay null.
        String protocolString = url;
        if (addressIndex != -1) {
            protocolString = url.substring(0, addressIndex);
        } else if (propertyStartIndex != -1) {
            protocolString = url.substring(0, propertyStartIndex);
        }

        protocol = new Protocol(protocolString);

        if (addressIndex == -1) {
            host = null;
            port = null;
            username = null;
            password = null;
        } else {
            String hostDefinition = url.substring(addressIndex + 3, propertyStartIndex == -1 ? url.length() : propertyStartIndex);

            int credentialsSep = hostDefinition.indexOf("@");
            String ip = hostDefinition;
            if (credentialsSep == -1) {
                username = null;
                password = null;
            } else {
                // The username ends at the first ':' and the password runs from there up to the
                // '@'. Without a ':' there is no password.
                String credentials = hostDefinition.substring(0, credentialsSep);
                int userPasswordSep = credentials.indexOf(":");
                username = userPasswordSep == -1 ? credentials : credentials.substring(0, userPasswordSep);
                password = userPasswordSep == -1 ? null : credentials.substring(userPasswordSep + 1);
                ip = hostDefinition.substring(credentialsSep + 1);
            }

            // A '[' means a bracketed IPv6 host, whose own colons must not be taken as the port
            // separator.
            if (hostDefinition.contains("[")) {
                // IPv6
                ipv6 = true;
                // For "[::1]:5432", "]:" sits at index 4, the host "[::1]" loses its brackets to
                // become "::1", and the text from index 6 gives port 5432; a port that is not a
                // number makes parseInt throw NumberFormatException.
                int portSep = ip.indexOf("]:");
                if (portSep == -1) {
                    host = ip.replace("[", "").replace("]", "");
                    port = null;
                } else {
                    host = ip.substring(0, portSep + 1).replace("[", "").replace("]", "");
                    port = Integer.parseInt(ip.substring(portSep + 2));
                }
            } else {
                // The first ':' splits host from port, e.g. "h:5432" gives host "h" and port 5432.
                int portSep = ip.indexOf(":");
                if (portSep == -1) {
                    host = ip;
                    port = null;
                } else {
                    host = ip.substring(0, portSep);
                    port = Integer.parseInt(ip.substring(portSep + 1));
                }
            }
        }

        if (propertyStartIndex != -1) {
            String propertyString = url.substring(propertyStartIndex + 1);
            StringTokenizer st = new StringTokenizer(propertyString, QUERY_SEP);
            while (st.hasMoreTokens()) {
                String nextToken = st.nextToken();
                // Each token is split at its first '=', so "a=b=c" gives key "a" and value "b=c";
                // a token without '=' makes substring throw StringIndexOutOfBoundsException.
                int sep = nextToken.indexOf("=");
                query.add(new String[]{nextToken.substring(0, sep), nextToken.substring(sep + 1)});
            }
        }
    }

    public Iterable<String> getProtocolIterator() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public boolean isUsernameSet() {
        return username != null;
    }

    public String getUsername() {
        return username;
    }

    public boolean isPasswordSet() {
        return password != null;
    }

    public String getPassword() {
        return password;
    }

    public Properties getProperties() {
        Properties p = new Properties();
        // When a key occurs more than once, the later pair overwrites the earlier one in the
        // Properties.
        query.stream().forEach((t) -> {
            p.setProperty(t[0], t[1]);
        });
        return p;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getProtocolString());
        // With credentials present, "://" is written together with them, and the endsWith check
        // below stops it from being written a second time.
        if (username != null) {
            sb.append("://").append(getCredentialString()).append("@");
        }
        if (host != null) {
            if (!sb.toString().endsWith("@")) {
                sb.append("://");
            }
            if (ipv6) {
                sb.append("[").append(host).append("]");
            } else {
                sb.append(host);
            }
        }
        if (port != null) {
            sb.append(":").append(port);
        }

        if (query != null) {
            sb.append("?");
            query.stream().forEach(t -> {
                sb.append(t[0]).append("=").append(t[1]).append(QUERY_SEP);
            });
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private String getProtocolString() {
        StringBuilder sb = new StringBuilder();
        // Joins the protocol tokens with ':', which gives back the protocol text without any empty
        // segments.
        getProtocolIterator().forEach(t -> {
            if (!sb.toString().isEmpty()) {
                sb.append(":");
            }
            sb.append(t);
        });
        return sb.toString();
    }

    private String getCredentialString() {
        return password == null ? username : username + ":" + password;
    }

    /**
     * Maps the sign of the difference of the two host values to -1, 0 or 1; when either host
     * cannot be resolved, an UnknownHostException makes the hosts count as equal.
     */
    public int compareToHost(DatabaseURL other) {
        try {
            long l1 = InetAddressUtils.getLong(InetAddressUtils.getFromHostAddress(host));
            long l2 = InetAddressUtils.getLong(InetAddressUtils.getFromHostAddress(other.host));
            long compare = l1 - l2;
            if (compare < 0) {
                return -1;
            } else if (compare <= 0) {
                return 0;
            } else {
                return 1;
            }
        } catch (UnknownHostException ex) {
            return 0;
        }
    }

    public int compareToProtocolAndHost(DatabaseURL other) {
        try {
            // Protocol strings are compared lexicographically first, and hosts are compared only
            // when the protocols are equal.
            int compareInt = getProtocolString().compareTo(other.getProtocolString());
            if (compareInt != 0) {
                return compareInt;
            }
            long l1 = InetAddressUtils.getLong(InetAddressUtils.getFromHostAddress(host));
            long l2 = InetAddressUtils.getLong(InetAddressUtils.getFromHostAddress(other.host));
            long compare = l1 - l2;
            if (compare < 0) {
                return -1;
            } else if (compare <= 0) {
                return 0;
            } else {
                return 1;
            }
        } catch (UnknownHostException ex) {
            return 0;
        }
    }

    /**
     * The added pair shows up in the results of later getProperties and toString calls.
     */
    public void addProperty(String key, String value) {
        query.add(new String[]{key, value});
    }
}
