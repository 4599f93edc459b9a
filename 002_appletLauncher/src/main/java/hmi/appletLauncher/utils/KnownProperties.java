package hmi.appletLauncher.utils;

import hmi.network.http.utils.KnownHosts;

/**
 * Values that the user has accepted for good, such as the fingerprints of applet signatures, kept
 * in the XML file of {@link KnownHosts}.
 */
public class KnownProperties extends KnownHosts
{
    public enum PropertyKey
    {
        KNOWN, UNKNOWN
    };

    public KnownProperties(String path)
    {
        super(path);
    }

    public PropertyKey isKnown(String key)
    {
        // Only the presence of the key counts: any stored value gives KNOWN, and the value is not
        // compared.
        return props.getProperty(key) == null ? PropertyKey.UNKNOWN : PropertyKey.KNOWN;
    }

    /**
     * Only memory changes until save() is called.
     */
    public void addProperty(String key, String value)
    {
        props.put(key, value);
    }
}
