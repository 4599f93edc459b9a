package hmi.network.http.tunnel;

/**
 * Constants of the client tunnel classes.
 */
public abstract class HttpClientTunnelConstants
{
    /**
     * Logger name of the http tunnel client.
     */
    public static final String LOGGER_NAME = "network.http-tunnel.client";

    /** Prevents instantiation of constants class. */
    private HttpClientTunnelConstants()
    {
        // prevent instantiation
    }
}
