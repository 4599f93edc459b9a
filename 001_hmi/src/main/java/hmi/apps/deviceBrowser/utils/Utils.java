/*
 * Loads the stage icons in several sizes and changes a device's admin password. changePassword
 * chooses a protocol by matching the device's software version against regular expressions read
 * from AbstractCompanyDefaults. It then either hands the change to MopsClientAuthenticator or
 * posts a form over a raw HttpClientChannel. Both paths connect through createChannel and report
 * the exceptions they catch through the given AsyncCallback instead of throwing them.
 */
package hmi.apps.deviceBrowser.utils;

import hmi.apps.deviceBrowser.model.Device;
import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.http.HttpMessage;
import hmi.network.http.trustmanager.TrustAllManager;
import hmi.network.http.tunnel.HttpClientChannel;
import hmi.network.sql_lite.MopsClientAuthenticator;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;
import javafx.stage.Stage;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The private constructor keeps this class from being instantiated or subclassed elsewhere, so
 * only its static members are used.
 */
public abstract class Utils {
//----------------------------------------------------------------------------
//                             private constructor
//----------------------------------------------------------------------------

  private Utils() {
  }

//----------------------------------------------------------------------------
//                             public methods
//----------------------------------------------------------------------------
  /**
   * Initializes the Stage icon.
   *
   * @param stage
   * @throws ClassCastException
   */
  public static void initStageIcon(Stage stage) throws ClassCastException {
    List<Image> imageList = new ArrayList<>();
    int[] availSizes = new int[]{16, 32, 48, 64};

    // Each size yields a name of the form <icon name><size><ext>, with ext defaulting to ".gif",
    // e.g. size 32 gives <icon name>32.gif; a size whose image cannot be loaded throws
    // IllegalArgumentException and is skipped.
    for (int i : availSizes) {
      try {
        imageList.add(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_NAME")
            + i
            + AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_EXT", ".gif")));
      } catch (IllegalArgumentException e) {
        // just ignore, i.e. skip this size because image is not available
      }
    }

    // Added in one call after the loop, so the stage gets only the sizes that loaded; an empty
    // list leaves its icons unchanged.
    stage.getIcons().addAll(imageList);
  }

//----------------------------------------------------------------------------
//                           private static methods
//----------------------------------------------------------------------------
  private static boolean isHiOSorHiSecOSDevice(Device device) {
    // String.matches requires the whole version string to match the configured pattern, not just
    // part of it.
    return device.getSoftwareVersion().getValue().matches(AbstractCompanyDefaults.
            getString("DEVICE_BROWSER_PV_E3_REG_EXP"));
  }

  private static boolean isHiSecOS_v33_Device(Device device) {
    return device.getSoftwareVersion().getValue().matches(AbstractCompanyDefaults.
            getString("DEVICE_BROWSER_E3_V33_REG_EXP"));
  }

  private static boolean isPlatform4Device(Device device) {
    return device.getSoftwareVersion().getValue().matches(AbstractCompanyDefaults.
            getString("DEVICE_BROWSER_PIV_REG_EXP"));
  }

  private static HttpClientChannel createChannel(Device device) throws
          NoSuchAlgorithmException, KeyManagementException, IOException {
    HttpClientChannel channel = new HttpClientChannel();
    // Install the all-trusting trust manager
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, new TrustManager[]{new TrustAllManager()}, null);
    // Create a seperate ssl channel, fall back to plain HTTP if it fails
    Socket s = sslContext.getSocketFactory().createSocket();
    // A TLS connection to port 443 is tried first with a 5000 ms connect timeout; any IOException
    // there switches to a plain socket on port 80 with the same timeout, and a failure on port 80
    // propagates to the caller.
    try {
      s.connect(new InetSocketAddress(device.getIpAddress().get(), 443), 5 * 1000);
    } catch (IOException ex) {
      s = new Socket();
      s.connect(new InetSocketAddress(device.getIpAddress().get(), 80), 5 * 1000);
    }
    // The returned channel already holds a connected socket, so callers can write and receive
    // immediately.
    channel.setSocket(s);
    return channel;
  }

  /**
   * @param device
   * @param currentPassword
   * @param newPassword
   * @param asyncCallback
   */
  public static void changePassword(Device device, String currentPassword, String newPassword,
                                    AsyncCallback asyncCallback) {

    // The PIV and v33 patterns are tested before the PV_E3 pattern, so a version matching both
    // goes to the form-post path.
    if (isPlatform4Device(device) || isHiSecOS_v33_Device(device)) { // PIV, Platform 4.0 and HiSecOS 33.0 in
                                                                     // one place
      changePasswordPIVAndHiSeCOSv33(device, currentPassword, newPassword, asyncCallback);
    } else if (isHiOSorHiSecOSDevice(device)) {
      changePasswordHiOSAndHiSecOS(device, currentPassword, newPassword, asyncCallback);
    } else {
      // A version matching none of the three patterns fails through the callback without opening a
      // connection.
      asyncCallback.onFailure(new RuntimeException("Unknown product"));
    }
  }

  private static void changePasswordHiOSAndHiSecOS(Device device, String currentPassword, String newPassword,
                                                   AsyncCallback asyncCallback) {
    try {
      // Authenticates as the configured admin name, "admin" if unset, with the current password's
      // bytes in the platform default charset; the outcome of the change itself is left to
      // pwChange and the callback.
      MopsClientAuthenticator clientAuthenticator = new MopsClientAuthenticator(createChannel(device),
              new AuthenticationScheme(AbstractCompanyDefaults.getString("GLOBAL_DEFAULT_ADMIN_NAME", "admin"),
                      currentPassword.getBytes()), AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_TITLE"));

      clientAuthenticator.pwChange(newPassword, asyncCallback);
    } catch (NoSuchAlgorithmException | KeyManagementException | IOException ex) {
      asyncCallback.onFailure(ex);
    }
  }

  private static void changePasswordPIVAndHiSeCOSv33(Device device, String currentPassword, String newPassword,
                                                     AsyncCallback asyncCallback) {
    try {
      // Build the form-encoded request body
      String credentials = "username="
              + Utils.urlReplaceReservedCharacters(AbstractCompanyDefaults.getString("GLOBAL_DEFAULT_ADMIN_NAME"))
              + "&oldPassword="
              + Utils.urlReplaceReservedCharacters(currentPassword)
              + "&newPassword="
              + Utils.urlReplaceReservedCharacters(newPassword);
      //create HttpMessage
      HttpMessage msg = HttpMessage.buildRequestMessage(HttpMessage.Method.POST,
              "/base/hmChangePassword_snmp.html");
      msg.setRequestProperty("accept", "text/html");
      msg.setRequestProperty("content-type", "application/x-www-form-urlencoded");
      msg.setRequestProperty("user-agent", AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_TITLE"));
      msg.setRequestProperty("host", device.getIpAddress().getValue());
      msg.setRequestProperty("connection", "Keep-Alive");
      msg.setRequestProperty("cache-control", "no-cache");
      // Every value was percent-encoded first, so the body is plain ASCII whatever the platform
      // charset.
      msg.setContent(credentials.getBytes());
      byte[] completeMsg = msg.getCompleteMsg();
      // The request is built fully before connecting, so a failed createChannel lands in the outer
      // catch with nothing sent.
      HttpClientChannel channel = createChannel(device);

      try {
        // Write the message to the channel
        channel.write(completeMsg);
      } catch (IOException ex) {
        asyncCallback.onFailure(ex);
        // Returning here keeps the callback from being invoked a second time by the receive path.
        return;
      }

      // Listen on the channel and receive the incoming messages
      //  (one response is sent by the server for this request message)
      HttpMessage receivedMsg = channel.receive();
      if (receivedMsg == null) {
        asyncCallback.onFailure(new IOException("No response received"));
        return;
      }
      // Only ST_SUCCESS_OK counts as success and passes a null result; any other status fails with
      // a RuntimeException carrying the status code's text.
      switch (receivedMsg.getStatusCode()) {
        case ST_SUCCESS_OK:
          asyncCallback.onSuccess(null);
          break;
        default:
          asyncCallback.onFailure(new RuntimeException(receivedMsg.getStatusCode().toString()));
          break;
      }
    } catch (NoSuchAlgorithmException | KeyManagementException | IOException ex) {
      // Also catches a connection failure from createChannel and an IOException thrown by receive.
      asyncCallback.onFailure(ex);
    }
  }

  private static String urlReplaceReservedCharacters(String source) {

    StringBuilder sb = new StringBuilder();

    //percent-encode every byte of the string
    for (int i = 0; i < source.getBytes().length; i++) {
      // Every byte is encoded, even letters, as two lowercase hex digits; "a b" gives %61%20%62.
      sb.append("%").append(String.format("%02x", source.getBytes()[i] & 0xff));
    }

    // Each '%' starts a three-character group, so "%20" can only match an encoded space;
    // "%61%20%62" becomes "%61+%62".
    return sb.toString().replace("%20", "+"); //exchange %20 with + for blanks
  }
}
