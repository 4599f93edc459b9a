package hmi.network.ssh.verifier;

import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Checks the host key against an OpenSSH known_hosts file. A new or changed key is shown to the
 * user, who may accept it once, accept it for good (it is then added to the file) or refuse it.
 */
public class DefaultSSHHostKeyVerifier implements ServerHostKeyVerifier {

  private final File knownHostsFile;

  public DefaultSSHHostKeyVerifier(String knownHostsPath) {
    knownHostsFile = new File(knownHostsPath);
  }

  /**
   * The file is read at each check, so keys accepted for good in another window count too. The
   * port is ignored.
   */
  @Override
  public boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm, byte[] serverHostKey)
      throws Exception {
    // With no file yet, the database is empty and every host counts as new.
    KnownHosts database = knownHostsFile.exists() ? new KnownHosts(knownHostsFile) : new KnownHosts();
    int result = database.verifyHostkey(hostname, serverHostKeyAlgorithm, serverHostKey);
    if (result == KnownHosts.HOSTKEY_IS_OK) {
      return true;
    }
    // A changed key is shown with a warning icon, a new one with a question icon.
    boolean changed = result == KnownHosts.HOSTKEY_HAS_CHANGED;
    // The message gets the host name, the key algorithm and the hex fingerprint of the key.
    String message = Utilities.getFormattedString(changed ? "message.hostKeyChanged" : "message.hostKeyNew",
        new Object[] {hostname, serverHostKeyAlgorithm, KnownHosts.createHexFingerprint(serverHostKeyAlgorithm, serverHostKey)});
    String[] options = {Utilities.getString("button.acceptOnce"), Utilities.getString("button.acceptPermanently"),
        Utilities.getString("button.cancel")};
    int choice = JOptionPane.showOptionDialog(null, message, Utilities.getString("title.hostKey"),
        JOptionPane.YES_NO_CANCEL_OPTION, changed ? JOptionPane.WARNING_MESSAGE : JOptionPane.QUESTION_MESSAGE, null,
        options, options[0]);
    // Index 1 is "accept permanently". Only that choice writes the key to the file, so "accept
    // once" asks again at the next connection.
    if (choice == 1) {
      KnownHosts.addHostkeyToFile(knownHostsFile, new String[] {hostname}, serverHostKeyAlgorithm, serverHostKey);
    }
    // Cancel (2) and closing the dialog (CLOSED_OPTION, -1) both refuse the key.
    return choice == 0 || choice == 1;
  }
}
