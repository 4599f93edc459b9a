package hmi.appletLauncher.exceptions;

import java.util.List;
import java.util.Map;

/**
 * Thrown when a device's page holds no applet; keeps the page's response headers, whose "Server"
 * header tells which kind of device answered.
 */
public class AppletInspectorException extends Exception
{
    private final Map<String, List<String>> headerFields;

    /**
     * The map is stored as given, without a copy or null check, so getHeaderFields returns that
     * same map.
     */
    public AppletInspectorException(String message, Map<String, List<String>> headerFields)
    {
        super(message);
        this.headerFields = headerFields;
    }

    public Map<String, List<String>> getHeaderFields()
    {
        return headerFields;
    }
}
