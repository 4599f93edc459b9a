/*
 * Runs the MOPS login, data exchange, logout, password change and automatic re-login over the HTTP
 * tunnel between a client channel and a server channel on one loopback socket. start sets up the
 * device side on its own thread and then the client, so each test calls it before anything else;
 * stop tears both down after each test. Both sides record into the shared seen list, and the tests
 * compare its order.
 */
package hmi.network.mops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.http.HttpMessage;
import hmi.network.http.tunnel.Authenticator;
import hmi.network.http.tunnel.HttpClientChannel;
import hmi.network.http.tunnel.HttpServerChannel;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mib.table.CommandResponderModel;
import hmi.network.mib.table.LoginException;
import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.TransferException;
import hmi.network.sql_lite.MopsClientAuthenticator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * MOPS login over the HTTP tunnel: HttpClientChannel with MopsClientAuthenticator against the project's
 * HttpServerChannel with a MopsServerAuthenticator, on loopback.
 */
class MopsLoginTest {

  /** The URIs that reach the device's authenticator, and "responder" for each request that passes it. */
  private final List<String> seen = new CopyOnWriteArrayList<>();

  /**
   * Each test gets a new instance, so flags set on it do not leak between tests.
   */
  private final MopsServerAuthenticator authenticator = new MopsServerAuthenticator();

  private ServerSocket server;

  private HttpClientChannel channel;

  private MopsClientAuthenticator client;

  private void start(CommandResponderModel responder) throws IOException {
    // Port 0 takes a free port; the backlog of 1 fits the one connection this test opens.
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    // The device thread serves exactly one connection and ends when the client closes it.
    new Thread(() -> {
      try (Socket s = server.accept()) {
        // Requests that get past the pre-processor reach the responder, and each such call is
        // recorded as "responder".
        HttpServerChannel device = new HttpServerChannel(request -> {
          seen.add("responder");
          return responder.performRequest(request);
        }, s.getInputStream(), s.getOutputStream());
        // Wraps the real authenticator to record each request URI before it decides.
        device.setPreProcessor(new Authenticator() {
          @Override
          public ProcessResponse process(HttpMessage requestMsg) throws IOException {
            seen.add(requestMsg.getRequestURI());
            return authenticator.process(requestMsg);
          }

          @Override
          public List<String> getRequestURIs() {
            return authenticator.getRequestURIs();
          }

          @Override
          public void stop() {
          }
        });
        device.run();
      } catch (IOException ex) {
        // the client has gone
      }
    }).start();
    // The client connects to the listening socket; the device thread accepts it.
    channel = new HttpClientChannel();
    channel.setSocket(new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()));
    // Logs in as admin with password private; the session handler lets the channel use the
    // authenticator for its session.
    client = new MopsClientAuthenticator(channel, new AuthenticationScheme("admin", "private".getBytes()), "test");
    channel.setSessionHandler(client);
  }

  @AfterEach
  void stop() throws IOException {
    // Closing the client socket ends device.run on the other thread.
    channel.closeSocket();
    server.close();
    authenticator.stop();
  }

  /**
   * A busy reply is 503 with an empty body; otherwise the body is "reply to " followed by the
   * request data.
   */
  private static MibMessage reply(MibMessage request, boolean busy) {
    try {
      return busy ? new HttpTunnelMessage(HttpMessage.StatusCode.ST_SERV_ERR_SERVICE_UNAVAILABLE, new byte[0])
          : new HttpTunnelMessage(("reply to " + new String(request.getData())).getBytes());
    } catch (IOException ex) {
      throw new IllegalStateException(ex);
    }
  }

  private String send(String data) throws TransferException, IOException {
    // Posts the data to the MOPS data URI and returns the reply body as a string; HTTP errors come
    // back as TransferException.
    return new String(channel.sendAndReceive(new HttpTunnelMessage(MopsUtils.MOPS_DATA_URI, data.getBytes())).getData());
  }

  /**
   * Turns the asynchronous callback into a blocking call that waits at most 5 s, and rethrows the
   * cause of a failure so that assertThrows sees the LoginException itself.
   */
  private Object pwChange() throws Exception {
    CompletableFuture<Object> result = new CompletableFuture<>();
    client.pwChange("new secret", new AsyncCallback<Object>() {
      @Override
      public void onSuccess(Object r) {
        result.complete("changed");
      }

      @Override
      public void onFailure(Exception e) {
        result.completeExceptionally(e);
      }
    });
    try {
      return result.get(5, TimeUnit.SECONDS);
    } catch (ExecutionException ex) {
      throw (Exception) ex.getCause();
    }
  }

  @Test
  void clientLogsInSendsGetsTheReplyAndLogsOut() throws Exception {
    start(request -> reply(request, false));
    Map<String, String> session = client.login();
    assertEquals("Administrator", session.get("role"));
    assertEquals("local", session.get("authType"));
    assertNotNull(session.get("session-key"));

    // The data request reaches the responder only because login set up a session.
    assertEquals("reply to <get/>", send("<get/>"));

    client.close();
    // After logout the device refuses data with 401.
    assertEquals(401, assertThrows(TransferException.class, () -> send("<get/>")).httpStatusCode);
    // The second /mops_data reaches the authenticator but not the responder, since logout ended
    // the session.
    assertEquals(List.of("/mops_login", "/mops_data", "responder", "/mops_logout", "/mops_data"), seen);
  }

  @Test
  void passwordChangeThatTheDeviceAsksForAtLogin() throws Exception {
    // With FPC set, login fails with PW_CHANGE_REQUESTED until a password change succeeds.
    authenticator.FPC = true;
    start(request -> reply(request, false));
    assertEquals(LoginException.Type.PW_CHANGE_REQUESTED, assertThrows(LoginException.class, client::login).type);
    assertEquals("changed", pwChange());

    // If the device reports the change as failed, the callback fails with AUTHORIZATION_FAILED.
    authenticator.passwordChangeSuccessful = false;
    assertEquals(LoginException.Type.AUTHORIZATION_FAILED, assertThrows(LoginException.class, this::pwChange).type);
  }

  @Test
  void tunnelLogsInAgainOn401AndResendsOn503() throws Exception {
    AtomicInteger requests = new AtomicInteger();
    // a busy device answers its first data request with 503
    start(request -> reply(request, requests.incrementAndGet() == 1));
    channel.setAutoRelogin(true, MopsUtils.MOPS_DATA_URI);
    // without a session the device answers 401: the channel logs in and sends the request again
    assertEquals("reply to <get/>", send("<get/>"));
    // Traced: /mops_data is refused with 401, /mops_login opens a session, the second /mops_data
    // gets 503 from the responder, and the third gets the reply.
    assertEquals(List.of("/mops_data", "/mops_login", "/mops_data", "responder", "/mops_data", "responder"), seen);
  }
}
