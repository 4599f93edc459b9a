package hmi.network.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hmi.network.ssh.apps.SSHApplication;
import hmi.network.ssh.verifier.DefaultSSHHostKeyVerifier;
import hmi.stubs.SSHDevice;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SSH terminal and SyncSSH against the SSH device stand-in (the GUI tests need a display). */
class SSHTest {

  @TempDir
  Path dir;

  private SshServer device;

  private Path knownHosts;

  @BeforeEach
  void startDevice() throws IOException {
    // Port 0 lets the system choose a free port; the tests read it back with device.getPort().
    device = SSHDevice.start("admin", "secret", 0);
    knownHosts = dir.resolve("known_hosts");
  }

  @AfterEach
  void stopDevice() throws IOException {
    device.stop(true);
  }

  @Test
  void terminalAsksForTheNewHostKeyLogsInAndShowsTheOutput() throws Exception {
    SSHApplication app = new SSHApplication("127.0.0.1:" + device.getPort(), "admin", "secret", knownHosts.toString());
    try {
      // known_hosts does not exist yet, so the unknown host key brings up a question dialog.
      JOptionPane question = find(JOptionPane.class, p -> p.isShowing());
      assertEquals(JOptionPane.QUESTION_MESSAGE, question.getMessageType());
      // Accepting permanently writes the key to known_hosts, which the last assertion checks.
      click(question, "Accept permanently");
      JTextArea terminal = find(JTextArea.class, t -> t.getText().contains("> "));
      for (char c : "echo hello ssh\n".toCharArray()) {
        for (KeyListener l : terminal.getKeyListeners()) {
          // Only keyPressed with the key character is sent; the "\n" submits the line.
          l.keyPressed(new KeyEvent(terminal, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        }
      }
      // The terminal shows the command, its output and then a new prompt.
      find(JTextArea.class, t -> t.getText().contains("echo hello ssh\nhello ssh\n> "));
      assertTrue(Files.readString(knownHosts).startsWith("127.0.0.1 ssh-rsa "));
    } finally {
      app.dispose();
    }
  }

  @Test
  void syncSSHRunsCommandsAndReturnsTheirOutput() throws Exception {
    // Writing the device's own key first lets the verifier accept it without a dialog.
    Files.writeString(knownHosts, "127.0.0.1 " + PublicKeyEntry.toString(hostKey()) + "\n");
    SyncSSH ssh = new SyncSSH();
    ssh.connect("127.0.0.1", device.getPort(), "admin", "secret", new DefaultSSHHostKeyVerifier(knownHosts.toString()));
    try {
      // The welcome text comes first, so the first call waits for a token of its own.
      assertTrue(ssh.execute("whoami", "whoami\r\nadmin\r\n> ").startsWith("Welcome admin\r\n> "));
      for (int i = 0; i < 20; i++) {
        // Each answer must end at its own prompt, or the output of one call would spill into the
        // next.
        assertEquals("echo line " + i + "\r\nline " + i + "\r\n> ", ssh.execute("echo line " + i, "> "));
      }
    } finally {
      ssh.destroy();
    }
  }

  @Test
  void wrongPasswordIsRefused() throws Exception {
    Files.writeString(knownHosts, "127.0.0.1 " + PublicKeyEntry.toString(hostKey()) + "\n");
    IOException e = assertThrows(IOException.class, () -> new SyncSSH().connect("127.0.0.1", device.getPort(),
        "admin", "wrong", new DefaultSSHHostKeyVerifier(knownHosts.toString())));
    assertEquals("Authentication failed", e.getMessage());
  }

  @Test
  void changedHostKeyIsShownAsWarningAndCancelRefusesIt() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    // The entry holds a fresh key, so it differs from the device's key.
    String entry = "127.0.0.1 " + PublicKeyEntry.toString(generator.generateKeyPair().getPublic()) + "\n";
    Files.writeString(knownHosts, entry);
    // connect blocks until the warning is answered, so it runs off the test thread.
    CompletableFuture<Void> login = CompletableFuture.runAsync(() -> {
      try {
        new SyncSSH().connect("127.0.0.1", device.getPort(), "admin", "secret",
            new DefaultSSHHostKeyVerifier(knownHosts.toString()));
      } catch (IOException e) {
        // The wrap makes get() throw ExecutionException around RuntimeException around the
        // IOException, hence getCause().getCause() below.
        throw new RuntimeException(e);
      }
    });
    JOptionPane warning = find(JOptionPane.class, p -> p.isShowing());
    assertEquals(JOptionPane.WARNING_MESSAGE, warning.getMessageType());
    click(warning, "Cancel");
    ExecutionException e = assertThrows(ExecutionException.class, login::get);
    assertTrue(e.getCause().getCause() instanceof IOException);
    // A refused key leaves known_hosts as it was.
    assertEquals(entry, Files.readString(knownHosts));
  }

  private PublicKey hostKey() throws Exception {
    return device.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
  }

  /** Waits up to 15 s for a component of the open windows that fulfils the condition. */
  private static <T extends Component> T find(Class<T> type, Predicate<T> condition) throws InterruptedException {
    // 150 tries of 100 ms give the 15 s.
    for (int i = 0; i < 150; i++) {
      for (Window w : Window.getWindows()) {
        T found = search(w, type, condition);
        if (found != null) {
          return found;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName() + " as expected");
  }

  private static <T extends Component> T search(Component c, Class<T> type, Predicate<T> condition) {
    // The search is depth-first, testing the component before its children.
    if (type.isInstance(c) && condition.test(type.cast(c))) {
      return type.cast(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T found = search(child, type, condition);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void click(Container pane, String text) throws Exception {
    JButton button = search(pane, JButton.class, b -> text.equals(b.getText()));
    // If no button has this text, button is null and the method reference throws
    // NullPointerException. invokeAndWait runs the click on the event thread and returns after it.
    EventQueue.invokeAndWait(button::doClick);
  }
}
