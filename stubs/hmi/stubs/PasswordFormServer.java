package hmi.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the web server of a switch with older firmware, which takes a new password through
 * the form POST /base/hmChangePassword_snmp.html (username, oldPassword, newPassword). The change
 * is kept when user and old password match (200), else refused (401). It listens on every address
 * of its host, port 80 by default: start it in a namespace of stubs/discovery-netns.sh.
 * Usage: PasswordFormServer user password [port]
 */
public class PasswordFormServer {

  public static void main(String[] args) throws IOException {
    String user = args[0];
    String[] password = {args[1]};
    HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 2 ? Integer.parseInt(args[2]) : 80), 0);
    server.createContext("/base/hmChangePassword_snmp.html", exchange -> {
      Map<String, String> form = new HashMap<>();
      try (InputStream in = exchange.getRequestBody()) {
        for (String field : new String(in.readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
          String[] pair = field.split("=", 2);
          form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
      }
      int status = 401;
      synchronized (password) {
        if ("POST".equals(exchange.getRequestMethod()) && user.equals(form.get("username")) && password[0].equals(form.get("oldPassword"))) {
          password[0] = form.get("newPassword");
          status = 200;
          System.out.println("password of " + user + " changed to " + password[0]);
        } else {
          System.out.println("password change refused");
        }
      }
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
    });
    server.start();
    System.out.println("listening on port " + server.getAddress().getPort());
  }
}
