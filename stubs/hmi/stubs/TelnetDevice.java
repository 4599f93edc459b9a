package hmi.stubs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the telnet CLI of a switch: a telnet server on 127.0.0.1. It offers to echo and to
 * suppress go-ahead and takes the client's answers, asks for user and password, and then runs a
 * small CLI with the prompts "*(MSP)>" and, after "enable", "*(MSP)#" ("*": unsaved changes).
 * Commands: "show port all | sysinfo | mac-addr-table | mac-filter-table igmpsnooping |
 * running-config script" (long output is paged with "--More-- or (q)uit", except the script),
 * "serviceshell start" (a shell with the prompt "->" that "exit" leaves), "exit" and "logout", which
 * asks whether to save the changes (y/n) and closes the connection.
 * Usage: TelnetDevice user password [port]  (port 0 or none: an ephemeral port, printed on start)
 */
public class TelnetDevice implements Runnable {
  private static final int IAC = 255, WILL = 251, DO = 253, DONT = 254, ECHO = 1, SGA = 3;
  private static final int PAGE_LINES = 10;
  private static final int PORTS = 24;
  private static final long STARTED = System.currentTimeMillis();

  private final Socket socket;
  private final InputStream in;
  private final OutputStream out;
  private final String user;
  private final String password;
  private boolean echo = true;
  private boolean afterCR;

  private TelnetDevice(Socket socket, String user, String password) throws IOException {
    this.socket = socket;
    this.in = socket.getInputStream();
    this.out = socket.getOutputStream();
    this.user = user;
    this.password = password;
  }

  public static ServerSocket start(String user, String password, int port) throws IOException {
    ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    Thread acceptor = new Thread(() -> {
      while (true) {
        try {
          Thread session = new Thread(new TelnetDevice(server.accept(), user, password), "TelnetDevice session");
          session.setDaemon(true);
          session.start();
        } catch (IOException closed) {
          return;
        }
      }
    }, "TelnetDevice");
    acceptor.setDaemon(true);
    acceptor.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    ServerSocket server = start(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
    System.out.println("Telnet device on 127.0.0.1:" + server.getLocalPort());
    Thread.currentThread().join();
  }

  @Override
  public void run() {
    try (Socket s = socket) {
      out.write(new byte[] { (byte) IAC, (byte) WILL, ECHO, (byte) IAC, (byte) WILL, SGA });
      write("\r\nTelnet device stand-in\r\n\r\n");
      boolean loggedIn = false;
      while (!loggedIn) {
        String name = prompt("User:", true);
        loggedIn = password.equals(prompt("Password:", false)) && user.equals(name);
        if (!loggedIn) {
          write("Login incorrect\r\n\r\n");
        }
      }
      String prompt = "*(MSP)>";
      while (true) {
        String line = prompt(prompt, true).trim();
        if (line.equals("enable")) {
          prompt = "*(MSP)#";
        } else if (line.equals("exit")) {
          prompt = "*(MSP)>";
        } else if (line.equals("serviceshell start")) {
          while (!prompt("->", true).trim().equals("exit")) {
            write("Unknown command\r\n");
          }
        } else if (line.equals("logout")) {
          write("The configuration has unsaved changes.\r\nWould you like to save them now? (y/n) ");
          int answer = readChar();
          while (answer == '\r' || answer == '\n' || answer == ' ') {
            answer = readChar();
          }
          write((char) answer + "\r\n" + (answer == 'y' || answer == 'Y' ? "Configuration saved.\r\n" : ""));
          // Close our side, then wait for the client's end, so that what it still sends is read.
          socket.shutdownOutput();
          socket.setSoTimeout(5000);
          while (in.read() != -1) {
          }
          return;
        } else if (line.startsWith("show ")) {
          show(line.substring(5).trim());
        } else if (!line.isEmpty()) {
          write("Error: Invalid command '" + line + "'\r\n");
        }
      }
    } catch (IOException gone) {
      // the client closed the connection
    }
  }

  private void show(String what) throws IOException {
    List<String> lines = new ArrayList<>();
    if (what.equals("port all")) {
      lines.add("Port  Admin    Link  Speed");
      for (int port = 1; port <= PORTS; port++) {
        lines.add(String.format("1/%-3d enabled  %-5s %s", port, port % 2 == 1 ? "up" : "down", port % 2 == 1 ? "100 full" : "-"));
      }
    } else if (what.equals("sysinfo")) {
      lines.add("System name ........ MSP");
      lines.add("System uptime ...... " + (System.currentTimeMillis() - STARTED) / 1000 + " s");
      lines.add("Ports .............. " + PORTS);
    } else if (what.equals("mac-addr-table")) {
      lines.add("MAC address        Port  VLAN");
      for (int port = 1; port <= PORTS; port += 2) {
        lines.add(String.format("02:00:00:00:01:%02x  1/%-3d 1", port, port));
      }
    } else if (what.equals("mac-filter-table igmpsnooping")) {
      lines.add("MAC address        VLAN  Ports");
      lines.add("01:00:5e:00:00:fb  1     1/1 1/3");
    } else if (what.equals("running-config script")) {
      lines.add("system name MSP");
      for (int port = 1; port <= PORTS; port++) {
        lines.add("interface 1/" + port + (port % 2 == 1 ? " no shutdown" : " shutdown"));
      }
      write(String.join("\r\n", lines) + "\r\n");
      return;
    } else {
      write("Error: Invalid command 'show " + what + "'\r\n");
      return;
    }
    for (int i = 0; i < lines.size(); i++) {
      if (i > 0 && i % PAGE_LINES == 0) {
        write("--More-- or (q)uit");
        int key = readChar();
        write("\r                  \r");
        if (key == 'q') {
          return;
        }
      }
      write(lines.get(i) + "\r\n");
    }
  }

  private String prompt(String prompt, boolean visible) throws IOException {
    write(prompt);
    return readLine(visible);
  }

  /** Reads up to CR or LF, echoing what is typed when visible and the client lets us echo. */
  private String readLine(boolean visible) throws IOException {
    StringBuilder line = new StringBuilder();
    while (true) {
      int c = readChar();
      if (c == '\r' || c == '\n') {
        write("\r\n");
        return line.toString();
      } else if ((c == '\b' || c == 127) && line.length() > 0) {
        line.setLength(line.length() - 1);
        if (visible && echo) {
          write("\b \b");
        }
      } else if (c >= ' ' && c < 127) {
        line.append((char) c);
        if (visible && echo) {
          write(String.valueOf((char) c));
        }
      }
    }
  }

  /** The next character typed: telnet commands are taken out, and CR LF and CR NUL give one CR. */
  private int readChar() throws IOException {
    int c = readByte();
    if (afterCR && (c == '\n' || c == 0)) {
      c = readByte();
    }
    afterCR = c == '\r';
    return c;
  }

  private int readByte() throws IOException {
    while (true) {
      int b = in.read();
      if (b == -1) {
        throw new EOFException();
      }
      if (b != IAC) {
        return b;
      }
      int command = in.read();
      if (command == IAC) {
        return b;
      }
      // Only WILL, WONT, DO and DONT take an option byte here. Telnet treats a subnegotiation (IAC
      // SB ... IAC SE) as one command, but this stub does not skip it, so the bytes after SB come
      // back as typed characters.
      if (command >= WILL && command <= DONT) {
        int option = in.read();
        if (option == ECHO && (command == DO || command == DONT)) {
          echo = command == DO;
        }
      }
    }
  }

  private void write(String text) throws IOException {
    out.write(text.getBytes(StandardCharsets.US_ASCII));
    out.flush();
  }
}
