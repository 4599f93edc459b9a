package hmi.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import jdk.security.jarsigner.JarSigner;

/**
 * Stand-in for a switch's web server, which the applet launcher opens: HTTP and HTTPS on 127.0.0.1.
 * At its start it makes a key with keytool (subject "CN=127.0.0.1, O=Example Company", in a temporary
 * folder that it deletes), serves HTTPS with it and signs the applet's jar with it. Kinds of device:
 * <ul>
 * <li>applet: "/" is a page with an applet, DeviceApplet in /applet/STARTrsp.jar;</li>
 * <li>browser: "/" has no applet and /device-info.xml names the company (newer firmware, whose GUI
 * the launcher hands to the browser);</li>
 * <li>none: "/" has no applet and there is no device-info document.</li>
 * </ul>
 * Other paths answer 404. Usage: DeviceWebServer [applet|browser|none] [httpPort [httpsPort]] (0 or
 * none: ephemeral ports; the URLs are printed).
 */
public class DeviceWebServer {

  private static final String APPLET_PAGE = "<html><head><title>127.0.0.1 - Rail Switch Power</title></head><body>\n"
      + "<applet code=\"hmi.stubs.DeviceApplet.class\" codebase=\"applet\" archive=\"STARTrsp.jar\" width=\"800\" height=\"500\">\n"
      + "<param name=\"device\" value=\"RSP stand-in\">\n</applet>\n</body></html>\n";
  private static final String PLAIN_PAGE = "<html><head><title>Rail Switch Power</title></head><body>"
      + "<script src=\"app.js\"></script></body></html>\n";
  private static final String DEVICE_INFO = "<device-info><company>Example Company</company><product-family-id>2</product-family-id>"
      + "<product-family-name>Rail Switch Power</product-family-name><device-name>RSP stand-in</device-name></device-info>\n";

  public final HttpServer http;
  public final HttpsServer https;
  /** The certificate of the HTTPS server and of the jar's signature. */
  public final X509Certificate certificate;

  private final String kind;
  private final byte[] jar;

  private DeviceWebServer(String kind, int httpPort, int httpsPort) throws Exception {
    this.kind = kind;
    Path dir = Files.createTempDirectory("device");
    try {
      Path keyStoreFile = dir.resolve("device.p12");
      char[] password = "device".toCharArray();
      Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
          "-alias", "device", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1, O=Example Company",
          "-ext", "SAN=ip:127.0.0.1", "-keystore", keyStoreFile.toString(), "-storetype", "PKCS12", "-storepass", "device")
          .inheritIO().start();
      if (keytool.waitFor() != 0) {
        throw new IOException("keytool failed");
      }
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (InputStream in = Files.newInputStream(keyStoreFile)) {
        keyStore.load(in, password);
      }
      certificate = (X509Certificate) keyStore.getCertificate("device");
      jar = signedJar((PrivateKey) keyStore.getKey("device", password), dir);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keyStore, password);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
      https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    } finally {
      try (var files = Files.list(dir)) {
        for (Path file : files.toList()) {
          Files.delete(file);
        }
      }
      Files.delete(dir);
    }
    for (HttpServer server : List.of(http, https)) {
      server.createContext("/", this::handle);
      server.start();
    }
  }

  public static DeviceWebServer start(String kind, int httpPort, int httpsPort) throws Exception {
    return new DeviceWebServer(kind, httpPort, httpsPort);
  }

  public void stop() {
    http.stop(0);
    https.stop(0);
  }

  /** The jar of DeviceApplet, signed with the key. */
  private byte[] signedJar(PrivateKey key, Path dir) throws Exception {
    Path unsigned = dir.resolve("unsigned.jar");
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(unsigned), manifest);
        InputStream in = DeviceApplet.class.getResourceAsStream("DeviceApplet.class")) {
      out.putNextEntry(new JarEntry("hmi/stubs/DeviceApplet.class"));
      in.transferTo(out);
    }
    ByteArrayOutputStream signed = new ByteArrayOutputStream();
    try (ZipFile zip = new ZipFile(unsigned.toFile())) {
      new JarSigner.Builder(key, CertificateFactory.getInstance("X.509").generateCertPath(List.of(certificate))).build()
          .sign(zip, signed);
    }
    return signed.toByteArray();
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    byte[] body = null;
    if (path.equals("/") || path.equals("/index.html")) {
      body = (kind.equals("applet") ? APPLET_PAGE : PLAIN_PAGE).getBytes(StandardCharsets.UTF_8);
    } else if (kind.equals("applet") && path.equals("/applet/STARTrsp.jar")) {
      body = jar;
    } else if (kind.equals("browser") && path.equals("/device-info.xml")) {
      body = DEVICE_INFO.getBytes(StandardCharsets.UTF_8);
    }
    if (body == null) {
      exchange.sendResponseHeaders(404, -1);
    } else {
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(body);
      }
    }
    exchange.close();
  }

  public static void main(String[] args) throws Exception {
    DeviceWebServer server = start(args.length > 0 ? args[0] : "applet", args.length > 1 ? Integer.parseInt(args[1]) : 0,
        args.length > 2 ? Integer.parseInt(args[2]) : 0);
    System.out.println("Device (" + server.kind + ") on http://127.0.0.1:" + server.http.getAddress().getPort() + "/ and https://127.0.0.1:"
        + server.https.getAddress().getPort() + "/");
  }
}
