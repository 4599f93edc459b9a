package hmi.network.mops;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.ParseException;
import hmi.dom.base.ValidateException;
import hmi.dom.base.XmlDocHelper;
import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.http.HttpMessage;
import hmi.network.http.tunnel.Authenticator;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Demo authenticator for MOPS protocol. It implements following:<br>
 * <ul>
 * <li>HttpBasic authentication for data requests</li>
 * <li>Mops-specific authentication (mops_login and mops_pwchange)</li>
 * <li>Session-handling (idle timeout)</li>
 * </ul>
 *
 * NOTE: The default implementation does not use the provided username or password for authentication!
 *
 */
@GwtIncompatible
public class MopsServerAuthenticator implements Authenticator {


  private static final Logger LOGGER = Logger.getLogger("MibTable.MOPS.authenticator.server");
  /**
   * 15 minutes in milliseconds: 1000 * 60 * 15 = 900000.
   */
  private static final int IDLE_TIMEOUT_MSEC = 1000 * 60 * 15;//Default-Timeout: 15 Minutes
  /**
   * This value is in seconds, not milliseconds. It is passed to the scheduler with
   * TimeUnit.SECONDS.
   */
  private static final int CLEANUP_TIMER = 60;//run timer every 60 secs

  private int SESSION_KEY = 1;
  /**
   * Static, so every authenticator instance draws session keys from one shared generator.
   */
  private static final SecureRandom SESSION_KEY_RANDOM = new SecureRandom();
  private ScheduledFuture<?> cleanupTimerThread;

  private final XmlDocHelper docHelper = new XmlJavaDocHelper();

  /**
   * This list is shared between request threads and the cleanup thread. It is read or changed only
   * while sessionListLock is held.
   */
  private final List<Session> sessionList = new ArrayList<>();
  private final ReentrantLock sessionListLock = new ReentrantLock();

  boolean FPC = false; //false: Password change not required for login. Set to true to enable change of password.

  //Result reported for a password change when FPC is enabled
  boolean passwordChangeSuccessful = true;

  private static final String TIME_FORMAT = "HH:mm:ss.SSS";

  private boolean isAccessAllowed(MopsAuthenticatorUtils.PasswordChangeRequest info) {
    return true;
  }

  protected boolean isFPC() {
    return FPC;

  }

  /**
   * Current implemented authentication-schemes. "Mops" is the MOPS-specific scheme, while basic is the default HTTP authentication method.
   */
  enum Scheme {
    Basic, Mops, None
  }

  /**
   * A login session. Sessions are matched only by sessionKey. lastAccess is the one mutable field,
   * and it is written while the list lock is held.
   */
  private static class Session {
    private final String sessionKey;
    private final Date issueTime;
    private Date lastAccess;
    private final String user;
    private final String vacmGroupName;
    private final String appName;

    private Session(String user, String vacmGroupName, String appName, String sessionKey) {
      this.user = user;
      this.vacmGroupName = vacmGroupName;
      this.appName = appName;
      this.sessionKey = sessionKey;
      issueTime = new Date();
      lastAccess = new Date();
    }

    private String getSessionKey() {
      return sessionKey;
    }

    private String getVacmGroupName() {
      return vacmGroupName;
    }
  }

  public MopsServerAuthenticator() {
    this(CLEANUP_TIMER);
  }

  public MopsServerAuthenticator(int cleanupTimer) {
    // Starts its own single-thread scheduler. The first run comes after cleanupTimer seconds, then
    // one run every cleanupTimer seconds. A value of zero or less makes scheduleAtFixedRate throw
    // IllegalArgumentException.
    cleanupTimerThread = Executors.newScheduledThreadPool(1).scheduleAtFixedRate(new Runnable() {

      @Override
      public void run() {
        LOGGER.fine("Run cleanup idle timer");
        lock("run cleanup timer");
        try {
          // Removal goes through the iterator so the loop does not hit
          // ConcurrentModificationException.
          ListIterator<Session> it = sessionList.listIterator();
          while (it.hasNext()) {
            Session session = it.next();
            // Expired means lastAccess plus the timeout lies before now. Because the check runs
            // only once per period, a session can stay idle for up to the timeout plus one period,
            // e.g. 15 + 1 minutes with the defaults.
            if (session.lastAccess.getTime() + getIdleTimeout() < new Date().getTime()) {
              it.remove();
            }
          }
        } finally {
          unlock("run cleanup timer");
        }
      }
    }, cleanupTimer, cleanupTimer, TimeUnit.SECONDS);
  }

  private void lock(String info) {
    sessionListLock.lock();
  }

  private void unlock(String info) {
    sessionListLock.unlock();
  }

  /**
   * The time that a session can be unused. When a session is idle for more than the time returned by this method, it is automatically removed.
   */
  protected int getIdleTimeout() {
    // Milliseconds, because it is added to Date.getTime() in the cleanup check.
    return IDLE_TIMEOUT_MSEC;
  }

  @Override
  public List<String> getRequestURIs() {
    return Arrays.asList(new String[] {
        MopsUtils.MOPS_LOGIN_URI, MopsUtils.MOPS_PWCHANGE_URI, MopsUtils.MOPS_DATA_URI, MopsUtils.MOPS_LOGOUT_URI
    });
  }

  @Override
  public ProcessResponse process(HttpMessage message) throws IOException {
    // Only the URIs listed in getRequestURIs are handled. Any other URI is returned unprocessed.
    switch (message.getRequestURI()) {
      case MopsUtils.MOPS_PWCHANGE_URI:
        LOGGER.fine("process pwchange");
        return ProcessResponse.buildProcessed(processPWChange(message));
      case MopsUtils.MOPS_LOGIN_URI:
        LOGGER.fine("process login");
        return ProcessResponse.buildProcessed(processLogin(message));
      case MopsUtils.MOPS_DATA_URI:
        LOGGER.fine("process data");
        // For data and logout, an unprocessed response means the request is authenticated and
        // passes on to normal handling.
        return processData(message);
      case MopsUtils.MOPS_LOGOUT_URI:
        LOGGER.fine("process logout");
        return processLogout(message);
    }

    return ProcessResponse.buildUnprocessed();
  }

  private HttpMessage processPWChange(HttpMessage receivedMsg) throws IOException {
    try {

      MopsAuthenticatorUtils.PasswordChangeRequest info = MopsAuthenticatorUtils.parsePasswordChange(docHelper, new String(receivedMsg
              .getContentData()));
      HttpMessage responseMsg;
      if (isAccessAllowed(info)) {
        if (isFPC()) {
          if (passwordChangeSuccessful) {
            responseMsg = buildOkMessage(MopsAuthenticatorUtils.buildPasswordChangeOk(docHelper).getBytes());
          } else {
            responseMsg = buildOkMessage(MopsAuthenticatorUtils.buildPasswordChangeFailed(docHelper).getBytes());

          }

        } else {
          // With FPC off, a password change is answered with 404.
          responseMsg = buildNotFoundMessage();
        }
      } else {
        responseMsg = buildAuthRequiredMessage(MopsUtils.MOPS_SCHEME);
      }

      //Add a wait-time from 100 to 400 msec:
      try {
        // nextInt(4) yields 0 to 3, so the delay is 100, 200, 300 or 400 ms. An interrupt is
        // rethrown as IOException.
        Thread.sleep(100 + 100 * new Random().nextInt(4));

        return responseMsg;
      } catch (InterruptedException ex) {
        throw new IOException(ex);
      }

    } catch (ParseException | ValidateException ex) {
      // Content that fails to parse or validate is answered with 400, not 401.
      return buildBadRequestMessage();
    }
  }

  private HttpMessage processLogin(HttpMessage receivedMsg) throws IOException {
    try {
      MopsAuthenticatorUtils.LoginRequest info = MopsAuthenticatorUtils.parseLogin(docHelper, new String(receivedMsg.getContentData()));

      //check access:
      String vacmGroupName = checkMopsAccess(info);

      HttpMessage responseMsg;
      if (vacmGroupName != null) {
        if (isFPC()) {
          // With FPC on, a valid login creates no session. The client gets 401 with a
          // password-change request in the body.
          responseMsg = buildAuthRequiredMessage(MopsUtils.MOPS_SCHEME);//Temporary login only allowed for changing password!
          responseMsg.setContent(MopsAuthenticatorUtils.buildPasswordChangeRequest(docHelper).getBytes());
        } else {
          //create new session:
          Session session = new Session(info.getUsername(), vacmGroupName, info.getAppName(), newSessionKey());
          LOGGER.log(Level.FINE, "New session created");
          SESSION_KEY++;
          lock("processLogin");
          try {
            // The session only becomes usable for data requests once it is in the list.
            sessionList.add(session);
          } finally {
            unlock("processLogin");
          }

          responseMsg = buildOkMessage(MopsAuthenticatorUtils.buildLoginOk(docHelper, session.getSessionKey(), session.getVacmGroupName(),
                  "local").getBytes());
        }
      } else {
        responseMsg = buildAuthRequiredMessage(MopsUtils.MOPS_SCHEME);
      }

      //Add a wait-time from 100 to 400 msec:
      try {
        Thread.sleep(100 + 100 * new Random().nextInt(4));

        return responseMsg;
      } catch (InterruptedException ex) {
        throw new IOException(ex);
      }

    } catch (ParseException | ValidateException ex) {
      return buildBadRequestMessage();
    }
  }

  /**
   * 32 random bytes are 256 bits, which encode to 43 URL-safe Base64 characters without padding.
   * The key therefore contains no '+', '/' or '='.
   */
  private static String newSessionKey() {
    byte[] keyBytes = new byte[32];
    SESSION_KEY_RANDOM.nextBytes(keyBytes);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(keyBytes);
  }

  private ProcessResponse processData(HttpMessage receivedMsg) throws IOException {
    Scheme schema = getSchema(receivedMsg);

    switch (schema) {
      case Mops:
      {
        // A Mops request passes only if its key matches a live session. The match also refreshes
        // that session's idle time.
        return verify(getSessionKey(receivedMsg));
      }
      case Basic:
      {
        // Basic requests are checked again on every call, and no session is created for them.
        if (!checkBasicAuthentication(receivedMsg)) {
          return ProcessResponse.buildProcessed(buildAuthRequiredMessage(MopsUtils.BASIC_SCHEME));
        }
        return ProcessResponse.buildUnprocessed();
      }
    }

    //No known scheme: Basic authentication required:
    return ProcessResponse.buildProcessed(buildAuthRequiredMessage(MopsUtils.BASIC_SCHEME));
  }

  protected ProcessResponse processLogout(HttpMessage receivedMsg) throws IOException {

    String sessionKey = getSessionKey(receivedMsg);
    ProcessResponse resp = verify(sessionKey);
    // Unprocessed from verify means the key matched a session, so only a known session is removed
    // here.
    if (!resp.isProcessed()) {
      //valid session --> remove it from known sessions
      lock("processLogout");
      try {
        ListIterator<Session> it = sessionList.listIterator();
        while (it.hasNext()) {
          if (it.next().getSessionKey().equals(sessionKey)) {
            it.remove();
            return ProcessResponse.buildProcessed(buildOkMessage(null));
          }
        }
      } finally {
        unlock("processLogout");
      }
    }

    // An unknown or missing key gets 401 with the Mops scheme.
    return resp;
  }

  protected ProcessResponse verify(String sessionKey) throws IOException {
    // A non-null key here always comes from getSessionKey, which returns a key only after finding
    // it in sessionList.
    if (sessionKey != null) {
      LOGGER.fine("verification ok");
      return ProcessResponse.buildUnprocessed();  //verfication ok.
    } else {
      //return HTTP Auth required (but with MOPS-scheme):
      LOGGER.fine("verification failed");
      return ProcessResponse.buildProcessed(buildAuthRequiredMessage(MopsUtils.MOPS_SCHEME));
    }
  }

  /**
   * Return the session key for given msg.
   *
   * @param msg is the MOPS data message
   * @return the session key, or null if message doesn't contain a valid MOPS authentication.
   */
  protected String getSessionKey(HttpMessage msg) {
    String authorizationInfo = msg.getStringParameterValue("authorization");
    if (authorizationInfo != null) {
      // For "Mops abc", indexOf is 0, then 0 + 4 + 1 = 5, so the key is "abc".
      int startIndex = authorizationInfo.indexOf(MopsUtils.MOPS_SCHEME) + MopsUtils.MOPS_SCHEME.length() + 1;//+1 for space
      String sessionKey = authorizationInfo.substring(startIndex);
      LOGGER.finer("Received session-key");
      lock("getSessionKey");
      try {
        Iterator<Session> iterator = sessionList.iterator();
        Session session;
        while (iterator.hasNext()) {
          session = iterator.next();

          if (session.getSessionKey().equals(sessionKey))
          {
            // Each successful lookup restarts the idle timeout.
            session.lastAccess = new Date();
            return sessionKey;
          }
        }

      } finally {
        unlock("getSessionKey");
      }
    }

    //invalid session/sessonkey:
    return null;
  }

  private Scheme getSchema(HttpMessage msg) {
    String authorizationInfo = msg.getStringParameterValue("authorization");
    if (authorizationInfo != null) {
      // The prefix check is case-sensitive. The header must begin exactly with "Basic" or "Mops".
      if (authorizationInfo.startsWith(MopsUtils.BASIC_SCHEME)) {
        return Scheme.Basic;
      } else if (authorizationInfo.startsWith(MopsUtils.MOPS_SCHEME)) {
        return Scheme.Mops;
      } else {
        return Scheme.None;
      }
    } else {
      return Scheme.None;
    }
  }

  private HttpMessage buildOkMessage(byte content[]) {
    HttpMessage msg = HttpMessage.buildResponseMessage(HttpMessage.StatusCode.ST_SUCCESS_OK);
    msg.setRequestProperty("Server", "Demo WebServer for WebIf-Test");
    msg.setContent(content);
    return msg;
  }

  private HttpMessage buildBadRequestMessage() {
    HttpMessage msg = HttpMessage.buildResponseMessage(HttpMessage.StatusCode.CT_BAD_REQUEST);
    msg.setRequestProperty("Server", "Demo WebServer for WebIf-Test");
    return msg;
  }

  private HttpMessage buildNotFoundMessage() {
    HttpMessage msg = HttpMessage.buildResponseMessage(HttpMessage.StatusCode.CT_NOT_FOUND);
    msg.setRequestProperty("Server", "Demo WebServer for WebIf-Test");
    return msg;
  }

  protected HttpMessage buildAuthRequiredMessage(String authScheme) {
    // Only the Basic and Mops schemes are accepted. Any other value throws
    // IllegalArgumentException.
    if (!authScheme.equals(MopsUtils.BASIC_SCHEME) && !authScheme.equals(MopsUtils.MOPS_SCHEME)) {
      throw new IllegalArgumentException();
    }

    HttpMessage msg = HttpMessage.buildResponseMessage(HttpMessage.StatusCode.CT_UNAUTHORIZED);
    // Produces e.g. "Mops realm=mops" or "Basic realm=mops".
    msg.setRequestProperty("WWW-Authenticate", authScheme + " realm=mops");
    return msg;
  }

  /**
   * Derived classes can override this method to validate username and password for a Mops-Login. Implementer should check here if the given
   * username/password is valid.
   *
   * @param loginRequest is the parsed login-request
   * @return !null if given username/password is authorized to login succesfully for mops-access. In case of login the VACM-(access../access) group
   * name is returned. Null if login is not successful.
   */
  protected String checkMopsAccess(MopsAuthenticatorUtils.LoginRequest loginRequest) {
    return "Administrator";//TODO: always authorized = administrator priv
  }

  /**
   * Derived classes can override this method to validate username and password for Basic-Authentication of data requests.<br>
   * Implementer should check here if the given username/password is valid.
   *
   * The default implementation returns always true!
   */
  protected boolean checkBasicAuthAccess(String user, String password) {
    return true;
  }

  private boolean checkBasicAuthentication(HttpMessage receivedMsg) throws IOException {
    try {
      String authorizationInfo = receivedMsg.getStringParameterValue("authorization");
      if (authorizationInfo == null) {
        return false;
      } else {
        // For "Basic dXNlcjpwdw==", the start index is 0 + 5 + 1 = 6. The decoded text is
        // "user:pw".
        int startIndex = authorizationInfo.indexOf(MopsUtils.BASIC_SCHEME) + MopsUtils.BASIC_SCHEME.length() + 1;//+1 for space
        byte[] authData = Base64.getDecoder().decode(authorizationInfo.substring(startIndex));
        String credentials = new String(authData);
        // Splits at the first colon, so the user name cannot contain a colon but the password can.
        String user = credentials.substring(0, credentials.indexOf(":"));
        String password = credentials.substring(credentials.indexOf(":") + 1);

        return checkBasicAuthAccess(user, password);
      }
    } catch (IllegalArgumentException  e) {
      // Invalid Base64 makes the decoder throw IllegalArgumentException. That is treated as failed
      // authentication.
      return false;
    }

  }

  @Override
  public void stop() {
    // Stops future runs and interrupts a run in progress. The authenticator keeps no other
    // reference to the scheduler.
    cleanupTimerThread.cancel(true);
  }
}
