/*
 * Tests the applet launcher against a local device web server. Three tests run AppletLauncherMain
 * as a child JVM in a temporary folder and read its output lines. One test loads the applet in
 * this JVM and refuses the certificate and signature dialogs by clicking Cancel. Each test starts
 * its own server, and stopDevice stops it afterwards. acceptForGood writes the files that a
 * launcher working in that folder reads as already accepted, so the child shows neither dialog;
 * AppletLauncherManagerTest reuses it.
 */
package hmi.appletLauncher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hmi.appletLauncher.exceptions.UnauthorizedAppletException;
import hmi.appletLauncher.utils.KnownProperties;
import hmi.appletLauncher.utils.Utils;
import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.network.http.utils.KnownHosts;
import hmi.stubs.DeviceWebServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The applet launcher against the device web stand-in: started as the device browser starts it (a
 * child JVM whose output lines it reads), and its certificate and signature checks (need a display).
 */
@Timeout(120)
public class AppletLauncherTest {

  /**
   * A fresh folder for each test. It is the child JVM's working folder and also holds the accepted
   * certificates, the accepted signatures and the cache.
   */
  @TempDir
  Path dir;

  private DeviceWebServer device;

  @AfterEach
  void stopDevice() {
    // Each test assigns device with the server it started, and it is stopped here after every
    // test.
    device.stop();
  }

  @Test
  void appletOfAcceptedSignerOpensInItsWindowAndExitsOnRequest() throws Exception {
    device = DeviceWebServer.start("applet", 0, 0);
    int port = device.https.getAddress().getPort();
    // With the certificate and signature already accepted, the launcher runs without asking, and
    // no one has to answer a dialog.
    acceptForGood(device, dir);
    Process launcher = launch(new ProcessBuilder(), "127.0.0.1:" + port);
    // The lines before Finished carry the device info that the launcher reports.
    List<String> lines = linesUntil(launcher, "Finished");
    assertTrue(lines.containsAll(List.of("ImageFileName:rsp.png", "ProductName:Rail Switch Power", "Address:https://127.0.0.1:" + port)),
        lines.toString());
    // Exactly one entry in the cache folder shows that the applet's file was stored there once.
    assertEquals(1, dir.resolve("cache").toFile().list().length);
    // EXIT on the launcher's standard input asks it to quit, and exit code 0 shows that it ended
    // normally.
    launcher.getOutputStream().write("EXIT\n".getBytes(StandardCharsets.UTF_8));
    launcher.getOutputStream().flush();
    assertEquals(0, launcher.waitFor());
  }

  @Test
  void pageWithoutAppletOrDeviceInfoIsReportedAsError() throws Exception {
    device = DeviceWebServer.start("none", 0, 0);
    // The none page has neither an applet nor device info, so the launcher ends with an Error line
    // and exit code 1.
    Process launcher = launch(new ProcessBuilder(), "http://127.0.0.1:" + device.http.getAddress().getPort());
    List<String> lines = linesUntil(launcher, "Error:");
    assertEquals("Error:The device's interface cannot be started in Device Browser.", lines.get(lines.size() - 1));
    assertEquals(1, launcher.waitFor());
  }

  @Test
  void newerDeviceOfTheCompanyIsHandedToTheBrowser() throws Exception {
    device = DeviceWebServer.start("browser", 0, 0);
    String address = "http://127.0.0.1:" + device.http.getAddress().getPort();
    Path log = dir.resolve("browser.log");
    ProcessBuilder pb = new ProcessBuilder();
    // Putting stubs/browser first on PATH makes the launcher start that folder's browser program,
    // and BROWSER_LOG tells that program where to log the address it was given.
    pb.environment().put("PATH", Path.of("stubs", "browser").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
    pb.environment().put("BROWSER_LOG", log.toString());
    List<String> lines = linesUntil(launch(pb, address), "Finished");
    assertTrue(lines.containsAll(List.of("ImageFileName:rsp.png", "ProductName:RSP stand-in", "Address:" + address)), lines.toString());
    // The browser runs on its own, so its log can appear after Finished. This waits up to 5 s (50
    // × 100 ms).
    for (int i = 0; i < 50 && !Files.exists(log); i++) {
      Thread.sleep(100);
    }
    assertEquals(List.of(address), Files.readAllLines(log));
  }

  @Test
  void refusedCertificateOrSignatureStopsTheApplet() throws Exception {
    // This test calls AppletManager in this JVM rather than in a child, so the company defaults
    // are loaded here.
    AbstractCompanyDefaults.initFromSystemProperty();
    device = DeviceWebServer.start("applet", 0, 0);
    // The default SSL socket factory is global to the JVM, so it is saved here and restored in
    // finally for the code that runs afterwards.
    SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
    SSLContext ssl = SSLContext.getInstance("TLS");
    // DeviceX509TrustManager asks the user about the device's certificate, and that dialog is the
    // one clicked below.
    ssl.init(null, new TrustManager[] {new DeviceX509TrustManager()}, null);
    HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    try {
      CompletableFuture<Object> https = open(new URL("https://127.0.0.1:" + device.https.getAddress().getPort()));
      clickInDialog("Accept the device's certificate?", "Cancel");
      // Cancel makes the connection fail: the ConnectException carries the CertificateException
      // from the refused check.
      Throwable refused = assertThrows(ExecutionException.class, https::get).getCause();
      assertInstanceOf(ConnectException.class, refused);
      assertInstanceOf(CertificateException.class, refused.getCause());
    } finally {
      HttpsURLConnection.setDefaultSSLSocketFactory(before);
    }

    // Plain http has no certificate, so only the signature dialog appears, and refusing it ends in
    // UnauthorizedAppletException.
    CompletableFuture<Object> http = open(new URL("http://127.0.0.1:" + device.http.getAddress().getPort()));
    clickInDialog("Accept the applet's signature?", "Cancel");
    assertInstanceOf(UnauthorizedAppletException.class, assertThrows(ExecutionException.class, http::get).getCause());
  }

  /** Writes the device's certificate and signature into the files of a launcher run in dir, as accepted for good before. */
  public static void acceptForGood(DeviceWebServer device, Path dir) throws Exception {
    String fingerprint = Utils.getFingerprint("SHA-256", device.certificate);
    KnownHosts hosts = new KnownHosts(dir.resolve("ssl_known_hosts").toString());
    hosts.addCertToKnownHosts("127.0.0.1", device.https.getAddress().getPort(), fingerprint);
    hosts.save();
    KnownProperties signatures = new KnownProperties(dir.resolve("known_applet_signatures").toString());
    signatures.addProperty(fingerprint, "Example Company");
    signatures.save();
  }

  private Process launch(ProcessBuilder pb, String address) throws Exception {
    // The child runs with this JVM's java binary and class path. Its working folder is dir, so
    // relative files land there. stderr is merged into stdout so that linesUntil reads both.
    return pb.command(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
        AppletLauncherMain.class.getName(), "-address", address).directory(dir.toFile()).redirectErrorStream(true).start();
  }

  /** The launcher's output lines up to the first that starts with the text. */
  private static List<String> linesUntil(Process launcher, String start) throws Exception {
    BufferedReader in = new BufferedReader(new InputStreamReader(launcher.getInputStream(), StandardCharsets.UTF_8));
    List<String> lines = new ArrayList<>();
    // Reading stops at the end of the stream. If the child exits without printing the line, the
    // test fails and shows every line seen.
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      lines.add(line);
      if (line.startsWith(start)) {
        return lines;
      }
    }
    throw new AssertionError("no " + start + " in " + lines);
  }

  /** Loads the device's applet as the launcher does, without an app context, on another thread. */
  private CompletableFuture<Object> open(URL address) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return new AppletManager(address, false).createApplet(dir.toFile(), 5000, null, null);
      } catch (Exception e) {
        // CompletionException carries the checked exception out of the lambda. get then throws an
        // ExecutionException with it as the cause, which the test unwraps.
        throw new CompletionException(e);
      }
    });
  }

  /** Waits up to 15 s for the dialog of the title, then clicks its button. */
  private static void clickInDialog(String title, String text) throws Exception {
    // Polls every 100 ms, because the dialog opens on another thread at a time the test cannot
    // predict.
    for (int i = 0; i < 150; i++) {
      for (Window w : Window.getWindows()) {
        // Only showing dialogs count, so a closed window with the same title is passed over.
        if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
          JButton button = find(w, text);
          // The click runs on the event dispatch thread, where Swing components are meant to be
          // used, and invokeAndWait returns only after it has run.
          EventQueue.invokeAndWait(button::doClick);
          return;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog " + title);
  }

  private static JButton find(Component c, String text) {
    // Depth-first search of the component tree. It returns the first button with the text, or null
    // when no button has it.
    if (c instanceof JButton && text.equals(((JButton) c).getText())) {
      return (JButton) c;
    }
    for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
      JButton found = find(child, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
