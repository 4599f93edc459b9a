package hmi.network.http;

/**
 * Some constants useful concerning the HTTP protocol, like default ports and protocols
 *
 */
public final class HttpConstants {

    private HttpConstants()
    {
        
    }
    
    /**
     * Http Protocol
     */
    public static final String HTTP_PROTOCOL = "http";

    /**
     * Https Protocol
     */
    public static final String HTTPS_PROTOCOL = "https";
    
    /**
     * HTTP default port
     */
    public static final int HTTP_PORT = 80;
    
    /**
     * HTTPS default port
     */
    public static final int HTTPS_PORT = 443;
    
    /**
     * Enum for the known protocols
     *
     */
    public enum Protocol {

        /**
         * Each constant pairs the scheme name with its default port: HTTP uses 80 and HTTPS uses
         * 443.
         */
        HTTP(HTTP_PROTOCOL, HTTP_PORT), HTTPS(HTTPS_PROTOCOL, HTTPS_PORT);

        private final String protocol;
        private final int standardPort;
        
        private Protocol(String protocol, int port)
        {
            this.protocol = protocol;
            this.standardPort = port;
        }

        /**
         * Return the identifier string for this protocol
         * @return protocol identifier string
         */
        public String getProtocol()
        {
            return protocol;
        }

        /**
         * Returns the default port for the protocol
         * @return default port for the protocol
         */
        public int getStandardPort()
        {
            return standardPort;
        }

        /**
         * Check whether the specified port is for the standard protocol port
         * @param port to check
         * @return <code>true</code> if the specified port is the standard port for this protocol
         */
        public boolean isStandardPort(int port)
        {
            // This is a plain int comparison, so zero or a negative port yields false rather than
            // an error.
            return standardPort == port;
        }
        
        /**
         * Check whether the specified String is the name of this protocol
         * @param protocol string to check
         * @return <code>true</code> if the specified protocol string is an alias for this protocol
         */
        public boolean isProtocol(String protocol)
        {
            // The match is case-sensitive, so "HTTP" does not match HTTP. A null argument yields
            // false.
            return this.protocol.equals(protocol);
        }
    }

}
