/*
 * Keeps a persistent map from host:port to a certificate fingerprint. The map is loaded from an
 * XML properties file when the object is constructed and is written back only by save(). isKnown
 * compares a presented fingerprint with the stored one, and addCertToKnownHosts records a
 * fingerprint only in memory, so a new entry is lost unless save() is called afterwards.
 */
package hmi.network.http.utils;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Read in certificates that the user has listed &quot;known&quot; to his
 * application
 */
@GwtIncompatible
public class KnownHosts
{
    private final String knownHostPath;

    public enum HostKey
    {
        IS_OK, IS_NEW, HAS_CHANGED
    };

    protected final Properties props = new Properties();

    public KnownHosts(String knownHostPath)
    {
        this.knownHostPath = knownHostPath;
        try
        {
            // A missing or unreadable file leaves props empty, so every host then reports IS_NEW.
            props.loadFromXML(new FileInputStream(knownHostPath));
        }
        catch (IOException e)
        {
            // Ignored since we don't care in case of the first time read-in
        }
    }

    public synchronized void save() throws IOException
    {
        try (FileOutputStream out = new FileOutputStream(knownHostPath))
        {
            props.storeToXML(out, "", "UTF-8");
        }
    }

    public HostKey isKnown(String hostname, int port, String certFingerprint)
    {
        // For example, host switch1 on port 443 gives the key switch1:443, and the same host on
        // another port is a separate entry.
        String val = props.getProperty(createKey(hostname, port));
        if (val == null)
        {
            return HostKey.IS_NEW;
        }
        if (val.equals(certFingerprint))
        {
            return HostKey.IS_OK;
        }
        else
        {
            return HostKey.HAS_CHANGED;
        }
    }

    private static String createKey(String hostname, int port)
    {
        return hostname + ":" + port;
    }

    public void addCertToKnownHosts(String hostname, int port, String certFingerprint)
    {
        props.put(createKey(hostname, port), certFingerprint);
    }
}
