/*
 * Checks that entries accepted for good survive a save and a fresh load from the same file, and
 * that a different fingerprint is not taken for the saved one.
 */
package hmi.appletLauncher.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hmi.network.http.utils.KnownHosts;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the launcher's dialogs store when the user accepts for good: an applet signature
 * (AppletManager, ./known_applet_signatures) and a device's TLS certificate
 * (DeviceX509TrustManager, ./ssl_known_hosts).
 */
class KnownPropertiesTest
{
    @TempDir
    Path dir;

    @Test
    void signatureAcceptedForGoodIsKnownAtNextStartAndAChangedOneIsNot() throws IOException
    {
        String path = dir.resolve("known_applet_signatures").toString();
        KnownProperties signatures = new KnownProperties(path);
        // A file that does not exist yet knows nothing, so isKnown gives UNKNOWN before any add.
        assertEquals(KnownProperties.PropertyKey.UNKNOWN, signatures.isKnown("0A:FF"));
        signatures.addProperty("0A:FF", "Signer, valid from 1 Jan 2024 until 1 Jan 2034");
        signatures.save();

        // A new instance on the same path reads what save wrote, just as the launcher does at its
        // next start.
        KnownProperties nextStart = new KnownProperties(path);
        assertEquals(KnownProperties.PropertyKey.KNOWN, nextStart.isKnown("0A:FF"));
        // Signatures are matched only by their fingerprint key, so 0B:FF, which was never added,
        // is UNKNOWN.
        assertEquals(KnownProperties.PropertyKey.UNKNOWN, nextStart.isKnown("0B:FF"));
    }

    @Test
    void certificateAcceptedForGoodIsKnownAtNextStartAndAChangedOneIsNot() throws IOException
    {
        String path = dir.resolve("ssl_known_hosts").toString();
        KnownHosts hosts = new KnownHosts(path);
        hosts.addCertToKnownHosts("127.0.0.1", 443, "0A:FF");
        hosts.save();

        KnownHosts nextStart = new KnownHosts(path);
        assertEquals(KnownHosts.HostKey.IS_OK, nextStart.isKnown("127.0.0.1", 443, "0A:FF"));
        // This host and port already have a saved fingerprint, so a different one counts as
        // HAS_CHANGED rather than as unknown.
        assertEquals(KnownHosts.HostKey.HAS_CHANGED, nextStart.isKnown("127.0.0.1", 443, "0B:FF"));
    }
}
