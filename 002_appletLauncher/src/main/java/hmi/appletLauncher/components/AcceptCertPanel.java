package hmi.appletLauncher.components;

import hmi.appletLauncher.utils.LocalizationUtils;
import hmi.appletLauncher.utils.Utils;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * The message of the dialog that asks the user to accept a certificate: where it comes from, its
 * details and its fingerprint, with a warning in bold when it differs from the one accepted
 * before.
 */
public class AcceptCertPanel extends JPanel
{
    public AcceptCertPanel(String header, String certInfo, String fingerprint, boolean changed)
    {
        super(new BorderLayout(0, 10));
        // The warning is added to the header only when the certificate differs from the one
        // accepted before.
        if (changed)
            header = Utils.toHtmlString(header, "!" + LocalizationUtils.getString("CERT_CHANGED"));
        add(new JLabel(header), BorderLayout.NORTH);
        JTextArea infoArea = new JTextArea(certInfo);
        // Read-only and transparent, so the details look like label text on the dialog's
        // background but can still be selected and copied.
        infoArea.setEditable(false);
        infoArea.setOpaque(false);
        add(infoArea, BorderLayout.CENTER);
        add(new JLabel(LocalizationUtils.getString("CERT_FINGERPRINT") + " " + fingerprint), BorderLayout.SOUTH);
    }
}
