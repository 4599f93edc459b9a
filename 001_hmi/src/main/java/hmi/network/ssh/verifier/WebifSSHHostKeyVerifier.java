/*
 * Accepts an SSH server host key only when its hex fingerprint, built by the Trilead KnownHosts
 * helper from the key algorithm and key bytes, equals one of two fingerprints fixed at
 * construction; hostname and port play no part in the check.
 */
package hmi.network.ssh.verifier;

import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;

public class WebifSSHHostKeyVerifier implements ServerHostKeyVerifier {

  private final String dsaFingerPrint;
  private final String rsaFingerPrint;

  public WebifSSHHostKeyVerifier(String dsaFingerPrint, String rsaFingerPrint) {
    this.dsaFingerPrint = dsaFingerPrint;
    this.rsaFingerPrint = rsaFingerPrint;
  }

  @Override
  public boolean verifyServerHostKey(String hostname, int port, String serverHostKeyAlgorithm, byte[] serverHostKey)
      throws Exception {
    // The computed string is the receiver of equals, so a null stored fingerprint fails that
    // comparison instead of throwing; the key's algorithm is not matched against which field it
    // equals.
    return KnownHosts.createHexFingerprint(serverHostKeyAlgorithm, serverHostKey).equals(dsaFingerPrint) || KnownHosts.createHexFingerprint(serverHostKeyAlgorithm, serverHostKey).equals(
        rsaFingerPrint);
  }

}
