package hmi.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Stand-in for the SSH server of a switch: an SSH server (Apache MINA SSHD) on 127.0.0.1 with one
 * user and password and a small shell that echoes what is typed and runs "echo", "whoami" and
 * "exit". The RSA host key is made anew at each start. SHA-1 key exchange is switched on, because
 * the trilead client of the terminal knows no other.
 * Usage: SSHDevice user password [port]  (port 0 or none: an ephemeral port, printed on start)
 */
public class SSHDevice {

  public static SshServer start(String user, String password, int port) throws IOException {
    SshServer sshd = SshServer.setUpDefaultServer();
    sshd.setHost("127.0.0.1");
    sshd.setPort(port);
    SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
    keys.setAlgorithm("RSA");
    sshd.setKeyPairProvider(keys);
    sshd.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
        List.of(BuiltinDHFactories.dhg14, BuiltinDHFactories.dhg1, BuiltinDHFactories.dhgex), ServerBuilder.DH2KEX));
    sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
    sshd.setShellFactory(channel -> new Shell());
    sshd.start();
    return sshd;
  }

  public static void main(String[] args) throws Exception {
    SshServer sshd = start(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
    System.out.println("SSH device on 127.0.0.1:" + sshd.getPort());
    Thread.currentThread().join();
  }

  /** A line-based shell on a dumb terminal: it echoes the input and answers each line. */
  private static class Shell implements Command, Runnable {
    private InputStream in;
    private OutputStream out;
    private ExitCallback exit;
    private String user;

    @Override
    public void setInputStream(InputStream in) {
      this.in = in;
    }

    @Override
    public void setOutputStream(OutputStream out) {
      this.out = out;
    }

    @Override
    public void setErrorStream(OutputStream err) {
    }

    @Override
    public void setExitCallback(ExitCallback exit) {
      this.exit = exit;
    }

    @Override
    public void start(ChannelSession channel, Environment env) {
      user = channel.getSession().getUsername();
      new Thread(this, "SSHDevice-shell").start();
    }

    @Override
    public void destroy(ChannelSession channel) {
    }

    @Override
    public void run() {
      StringBuilder line = new StringBuilder();
      int previous = 0;
      try {
        write("Welcome " + user + "\r\n> ");
        for (int c; (c = in.read()) != -1; previous = c) {
          if (c == '\n' && previous == '\r') {
            continue;
          } else if (c == '\r' || c == '\n') {
            String reply = answer(line.toString().trim());
            if (reply == null) {
              write("\r\nbye\r\n");
              break;
            }
            write("\r\n" + reply + "> ");
            line.setLength(0);
          } else if ((c == '\b' || c == 0x7f) && line.length() > 0) {
            line.setLength(line.length() - 1);
            write("\b \b");
          } else if (c >= ' ') {
            line.append((char) c);
            write(String.valueOf((char) c));
          }
        }
      } catch (IOException e) {
        // the client went away
      }
      exit.onExit(0);
    }

    /** The output of one command line, or null for "exit". */
    private String answer(String cmd) {
      String[] words = cmd.split("\\s+", 2);
      switch (words[0]) {
        case "":
          return "";
        case "exit":
          return null;
        case "echo":
          return (words.length > 1 ? words[1] : "") + "\r\n";
        case "whoami":
          return user + "\r\n";
        default:
          return words[0] + ": command not found\r\n";
      }
    }

    private void write(String s) throws IOException {
      out.write(s.getBytes(StandardCharsets.UTF_8));
      out.flush();
    }
  }
}
