/*
 * Opens terminal sessions and reachability checks for device addresses. ssh and telnet first
 * confirm that the port accepts a TCP connection within PING_TIMEOUT_MSEC. They then either bring
 * forward the window already registered for that address or create and register a new one. Each
 * window's close listener removes it from its list again, so a later call for the same address
 * reuses a window only while that window is open. ping runs a PingWorker on its own single-thread
 * executor and reports the result in a JavaFX alert, while processes started by startApplication
 * are kept in execList so stopAll can destroy them.
 */
package hmi.apps.deviceBrowser.utils;

import hmi.apps.deviceBrowser.controller.DeviceActionController;
import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.common.os.OSHelper;
import hmi.common.utils.StringUtilities;
import hmi.network.ssh.apps.SSHApplication;
import hmi.network.telnet.apps.TelnetApplication;

import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.swing.WindowConstants;

public class StartUtilities {
   public static final boolean USE_INTERNAL = true;
   private static final String DEFAULT_CMD_PING = "ping";
   private static final String DEFAULT_CMD_TELNET = "telnet";
   private static final Logger LOGGER = Logger.getLogger(DeviceActionController.class.getPackage().getName());
   /**
    * Placeholder in a command template; startApplication replaces each argument equal to it with
    * the device address.
    */
   private static final String IPADDRESS_TOKEN = "$IPADDRESS";
   /**
    * Timeout in milliseconds for the port probes in ssh and telnet and for the reachability check
    * in PingWorker.
    */
   private static final int PING_TIMEOUT_MSEC = 3000;

   private String pingCmd = "";
   private String sshCmd = "";
   private String telnetCmd = "";

   /**
    * Pairs a started process with the argument list used to start it; stopAll uses only the
    * process.
    */
   private static class ExternalProcess {
      private final Process process;
      private final List<String> params;

      private ExternalProcess(final Process process, final List<String> params) {
         this.process = process;
         this.params = params;
      }

   }

   private final List<ExternalProcess> execList = new ArrayList<ExternalProcess>();
   /**
    * Open telnet windows. Entries are matched by address rather than identity, both when a window
    * is reused and when it is removed.
    */
   private final List<TelnetApplication> telnetApplications = new ArrayList<TelnetApplication>();
   private final List<SSHApplication> sshApplication = new ArrayList<SSHApplication>();

   /**
    * Destroys each process this instance has started; the entries stay in execList afterwards.
    */
   public void stopAll() {
      for (final ExternalProcess l : execList) {
         l.process.destroy();
      }
   }

   /**
    * Falls back to telnet only when ssh throws IOException; if telnet fails too, the ssh exception
    * is rethrown and the telnet one is dropped.
    */
   public void sshOrTelnet(final String ipAddress) throws IOException {
      try {
         ssh(ipAddress);
      } catch (final IOException ex) {
         try {
            telnet(ipAddress);
         } catch (final IOException ex2) {
            throw ex;
         }
      }
   }

   public void ssh(final String ipAddress) throws IOException {
      try {
         // The TLS socket only tests that port 22 accepts a connection within the timeout. It is
         // closed right after connect and no data is exchanged, so no TLS handshake begins.
         final SSLContext sslContext = SSLContext.getInstance("TLS");
         sslContext.init(null, null, null);
         try (Socket s = sslContext.getSocketFactory().createSocket()) {
            s.connect(new InetSocketAddress(ipAddress, 22), PING_TIMEOUT_MSEC);
         }
      } catch (final KeyManagementException | NoSuchAlgorithmException ex) {
         // Wrapping keeps every failure an IOException, which sshOrTelnet relies on to try telnet.
         throw new IOException(ex);
      }
      // If a window for this address is still registered, it is shown again instead of opening a
      // second session.
      for (final SSHApplication t : this.sshApplication) {
         if (t.getAddress().equals(ipAddress)) {
            t.setVisible(true);
            return;
         }
      }
      final SSHApplication ssha = new SSHApplication(ipAddress, null, null, "./known_hosts");
      setFrameIcon(ssha);
      ssha.setTitle("SSH " + ipAddress + " - " + AbstractCompanyDefaults.getString("$DEVICE_BROWSER"));
      ssha.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosed(final WindowEvent e) {
            final SSHApplication w = (SSHApplication) e.getSource();
            // Removes the first registered window with the same address and stops; while only one
            // window per address is registered, that is the closing window itself.
            for (final Iterator<SSHApplication> it = StartUtilities.this.sshApplication.iterator(); it.hasNext();) {
               final SSHApplication t = it.next();
               if (t.getAddress().equals(w.getAddress())) {
                  it.remove();
                  break;
               }
            }
         }
      });
      // Closing then disposes the frame, which is what fires windowClosed; a window that only hid
      // would stay in the list.
      ssha.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      this.sshApplication.add(ssha);
   }

   public void telnet(final String ipAddress) throws IOException {
      // Plain TCP probe of port 23; an unreachable or closed port throws before any window is
      // created.
      try (Socket s = new Socket()) {
         s.connect(new InetSocketAddress(ipAddress, 23), PING_TIMEOUT_MSEC);
      }
      for (final TelnetApplication t : this.telnetApplications) {
         if (t.getAddress().equals(ipAddress)) {
            t.setVisible(true);
            return;
         }
      }

      // The close operation is passed to the constructor so that closing fires windowClosed and
      // the listener below can unregister the window.
      final TelnetApplication telnet = new TelnetApplication(ipAddress, WindowConstants.DISPOSE_ON_CLOSE);
      telnet.setTitle("telnet " + ipAddress + " - " + AbstractCompanyDefaults.getString("$DEVICE_BROWSER"));
      setFrameIcon(telnet);
      telnet.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosed(final WindowEvent e) {
            final TelnetApplication w = (TelnetApplication) e.getSource();
            for (final Iterator<TelnetApplication> it = StartUtilities.this.telnetApplications.iterator(); it.hasNext();) {
               final TelnetApplication t = it.next();
               if (t.getAddress().equals(w.getAddress())) {
                  it.remove();
                  break;
               }
            }
         }
      });
      this.telnetApplications.add(telnet);
   }

   private static void setFrameIcon(final Window window) {
      // Appends each size to the brand icon name, so size 32 gives name + "32" + extension (".gif"
      // by default). Sizes without a resource are skipped, and a read error aborts with
      // RuntimeException.
      final int[] availSizes = new int[] { 16, 32, 48, 64 };
      final List<Image> imageList = new ArrayList<Image>();

      for (final int i : availSizes) {
         final InputStream is = StartUtilities.class.getResourceAsStream(AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_NAME") + i + AbstractCompanyDefaults.getString(
               "DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_EXT", ".gif"));
         if (is != null) {
            try {
               imageList.add(ImageIO.read(is));
            } catch (final IOException e) {
               throw new RuntimeException(e);
            }
         }
      }
      window.setIconImages(imageList);
   }

   /**
    * call runs on the executor thread, while JavaFX invokes succeeded and failed on the FX
    * application thread, where the alerts are built.
    */
   protected static class PingWorker extends Task<Boolean> {
      private final String ipAddress;
      private final javafx.stage.Window owner;

      protected PingWorker(final javafx.stage.Window owner, final String ipAddress) {
         this.ipAddress = ipAddress;
         assert Platform.isFxApplicationThread();
         this.owner = owner;
      }

      @Override
      protected Boolean call() throws Exception {
         // Waits up to 3000 ms; a name that cannot be resolved makes this throw, which leads to
         // failed.
         return InetAddress.getByName(this.ipAddress).isReachable(PING_TIMEOUT_MSEC);
      }

      @Override
      protected void failed() {
         super.failed();
         AlertUtils.showAlert(Alert.AlertType.ERROR, getText("pingResult.error.title"), getText("pingResult.checkFailed") + ": " + this.ipAddress);
      }

      @Override
      protected void succeeded() {
         super.succeeded();
         String msg;
         try {
            // get does not block here, because succeeded runs only after the task has finished. A
            // reachable address gives an information alert, an unreachable one a warning.
            final boolean reachable = get();
            msg = getText(reachable ? "pingResult.reachable" : "pingResult.notReachable");
            final Alert.AlertType at = reachable ? Alert.AlertType.INFORMATION : Alert.AlertType.WARNING;
            AlertUtils.showAlert(at, getText("reachable.title") + " " + this.ipAddress + " - " + AbstractCompanyDefaults.getString("$DEVICE_BROWSER"), msg);
         } catch (InterruptedException | ExecutionException e) {

         }
      }
   };

   private static String getText(final String token) {
      return LocalizationUtils.getString(token);
   }

   public void ping(final String ipAddress, final javafx.stage.Window owner) throws IOException {
      // Each call gets a fresh single-thread pool; shutdown lets the submitted worker finish and
      // then lets the thread end, so nothing needs closing later.
      final ExecutorService pingExecutor = Executors.newFixedThreadPool(1);
      pingExecutor.submit(new PingWorker(owner, ipAddress));
      pingExecutor.shutdown();
      assert Platform.isFxApplicationThread();

   }

   /**
    * Uses the default command when path is null or empty and appends $IPADDRESS when the template
    * lacks it, so "ping" becomes "ping $IPADDRESS". Only whole arguments equal to the token are
    * replaced, so a token inside a longer argument such as "host=$IPADDRESS" stays as text.
    */
   private void startApplication(final String ipAddress, String path, final String defaultCmd) throws IOException {
      if ((path == null) || path.isEmpty()) {
         path = defaultCmd;
      }
      if (path == null) {
         return;
      }
      if (!path.contains(IPADDRESS_TOKEN)) {
         path += " " + IPADDRESS_TOKEN;
      }
      final List<String> params = buildExecString(path);
      for (int i = 0; i < params.size(); i++) {
         if (params.get(i).equals(IPADDRESS_TOKEN)) {
            params.set(i, ipAddress);
         }
      }

      LOGGER.log(Level.FINE, "Starting: {0}", path);
      final ProcessBuilder pb = new ProcessBuilder(params);
      // The process is kept so that stopAll can destroy it.
      this.execList.add(new ExternalProcess(pb.start(), params));
   }

   /**
    * Puts a launcher before the split command so it runs in its own window: cmd.exe /c start "" on
    * Windows, where the empty quoted argument is start's window title so a quoted program path is
    * not read as the title, and xterm -e elsewhere. An empty split result throws
    * IllegalArgumentException.
    */
   private static List<String> buildExecString(final String path) {
      final String execStr = getQuotedExeStringFromCmdLine(path.trim());

      final String[] pathElements = StringUtilities.splitBlanksKeepQuoted(execStr);
      if (pathElements.length == 0) {
         throw new IllegalArgumentException("Can't build command from path: <" + path + ">");
      }
      final List<String> execList = new ArrayList<String>();

      if (OSHelper.isWindows()) {
         execList.add("cmd.exe");
         execList.add("/c");
         execList.add("start");
         execList.add("\"\"");
      } else {
         execList.add("xterm");
         execList.add("-e");
      }
      execList.addAll(Arrays.asList(pathElements));
      return execList;
   }

   /**
    * Finds the first ".exe", ignoring case, and treats everything up to and including it as the
    * executable; a line without ".exe" passes through. If getQuotedStringIfHasBlanks returns the
    * executable unchanged, the line is returned as it is. Otherwise the returned form replaces
    * that part and the rest of the line follows unchanged.
    */
   private static String getQuotedExeStringFromCmdLine(final String cmdLine) {
      final String lowerCaseExeString = cmdLine.toLowerCase();
      final int exeIndex = lowerCaseExeString.indexOf(".exe");
      if (exeIndex == -1) {
         return cmdLine;
      }

      final String executable = cmdLine.substring(0, exeIndex + ".exe".length()).trim();
      final String quotedExe = StringUtilities.getQuotedStringIfHasBlanks(executable);
      if (quotedExe.equals(executable)) {
         return cmdLine;
      }

      // The caller trims the line and the executable ends at ".exe", so its length equals the
      // index just past ".exe".
      final String parameter = cmdLine.substring(executable.length());
      return quotedExe + parameter;

   }

   public void setPingCmd(final String pingCmd) {
      this.pingCmd = pingCmd;
   }

   public void setTelnetCmd(final String telnetCmd) {
      this.telnetCmd = telnetCmd;
   }

   public void setSSHCmd(final String sshCmd) {
      this.sshCmd = sshCmd;
   }

   public String getTelnetCmd() {
      return this.telnetCmd;
   }

   public String getSSHCmd() {
      return this.sshCmd;
   }

   public String getPingCmd() {
      return this.pingCmd;
   }
}
