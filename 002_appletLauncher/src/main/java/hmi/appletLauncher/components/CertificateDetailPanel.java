/*
 * Builds a read-only text summary for each certificate of a chain and shows each summary in its
 * own scrollable tab, and each call to setCerts rebuilds all the tabs from the chain it is given.
 */
package hmi.appletLauncher.components;

import java.awt.BorderLayout;
import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Shows a certificate chain, one tab per certificate, each named after the first part of its
 * subject.
 */
public class CertificateDetailPanel extends JPanel
{
    private final JTabbedPane tabbedPane = new JTabbedPane();

    public CertificateDetailPanel()
    {
        super(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Replaces the tabs with the given chain; the serial number is shown in hex or in decimal.
     */
    public void setCerts(Certificate[] certs, boolean serialHex)
    {
        // Without this, a second call would add the new chain's tabs after the old ones.
        tabbedPane.removeAll();
        // Dates use the default locale and time zone, with a medium-length date and time.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        for (Certificate c : certs)
        {
            // Each element must be an X509Certificate, or this cast throws ClassCastException, and
            // an empty array leaves no tabs.
            X509Certificate cert = (X509Certificate) c;
            BigInteger serial = cert.getSerialNumber();
            StringBuilder buf = new StringBuilder();
            buf.append("Subject: ").append(cert.getSubjectX500Principal().getName()).append('\n');
            buf.append("Issuer: ").append(cert.getIssuerX500Principal().getName()).append('\n');
            // Hex is uppercase with no prefix or leading zeros, so a serial of 255 shows as FF, or
            // as 255 in decimal.
            buf.append("Serial number: ").append(serialHex ? serial.toString(16).toUpperCase() : serial.toString()).append('\n');
            buf.append("Valid: from ").append(df.format(cert.getNotBefore()))
                    .append(" until ").append(df.format(cert.getNotAfter())).append('\n');
            buf.append("Signature algorithm: ").append(cert.getSigAlgName());
            JTextArea area = new JTextArea(buf.toString());
            area.setEditable(false);
            tabbedPane.addTab(cert.getSubjectX500Principal().getName().split(",")[0], new JScrollPane(area));
        }
    }
}
