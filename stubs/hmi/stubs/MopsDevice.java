package hmi.stubs;

import java.io.File;
import java.util.List;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.mib.Mib;
import hmi.network.mib.MibLoader;
import hmi.network.mib.ObjectName;
import hmi.network.mib.Syntax;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.mops.MopsServer;
import hmi.network.mops.MopsServerAuthenticator;

/**
 * Stand-in for the MOPS web server of a switch: the project's own MopsServer on a TCP port of this
 * machine (clients use 127.0.0.1), serving the system group of SNMPv2-MIB and the group table of
 * SNMP-VIEW-BASED-ACM-MIB (empty; rows are made through its RowStatus). It takes any user and password.
 * Usage: MopsDevice [-p port] [-s] [-c] [sysObject=value]...
 * "sysName=sw1" and the like set the objects of the system group, as text in their display format; the
 * others stay zero or empty. "-s" serves HTTPS: the key store /cert/mops_private.jks that MopsServer loads
 * is made with keytool at the first start, beside this class on the class path. Port 0 or none: an
 * ephemeral port, printed on start. "-c": the device asks for a new password at login, and answers each
 * password change (/mops_changePassword) as done.
 */
public class MopsDevice {

  public static int start(String... args) throws Exception {
    Mib mib = MibLoader.load("SNMPv2-MIB", "SNMP-VIEW-BASED-ACM-MIB");
    MibTable system = new MibTable(mib, new ObjectName("system", "SNMPv2-MIB"));
    MibTableEntry values = system.createTableEntry();
    values.initWithSampleValues();
    int port = 0;
    boolean secure = false;
    boolean askForPassword = false;
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-p")) {
        port = Integer.parseInt(args[++i]);
      } else if (args[i].equals("-s")) {
        secure = true;
      } else if (args[i].equals("-c")) {
        askForPassword = true;
      } else {
        int eq = args[i].indexOf('=');
        values.setValue(args[i].substring(0, eq), args[i].substring(eq + 1), Syntax.Format.displayHintAndEnumFormat);
      }
    }
    system.addEntry(values);
    MibTable groups = new MibTable(mib, new ObjectName("vacmSecurityToGroupEntry", "SNMP-VIEW-BASED-ACM-MIB"));
    MopsServer server = new MopsServer(List.of(system, groups), new XmlJavaDocHelper(), mib);
    if (askForPassword) {
      server.setServerAuthenticator(() -> new MopsServerAuthenticator() {
        @Override
        protected boolean isFPC() {
          return true;
        }
      });
    }
    if (secure) {
      makeKeyStore();
      server.setUsePKI(true);
      port = server.startSecure(port, new String[] {"TLSv1.2", "TLSv1.3"});
    } else if (port == 0) {
      port = server.start();
    } else {
      server.start(port);
    }
    return port;
  }

  /** Makes /cert/mops_private.jks (password: mops.keyStorePassword, by default KEYSTORE_PASSWORD, as MopsServer reads it) if it is missing. */
  static void makeKeyStore() throws Exception {
    File root = new File(MopsDevice.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    File keyStore = new File(root, "cert/mops_private.jks");
    if (keyStore.exists()) {
      return;
    }
    keyStore.getParentFile().mkdirs();
    String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
    String password = System.getProperty("mops.keyStorePassword", "KEYSTORE_PASSWORD");
    Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "mops", "-keyalg", "RSA", "-dname", "CN=localhost",
        "-validity", "365", "-storetype", "JKS", "-storepass", password, "-keypass", password,
        "-keystore", keyStore.getPath()).inheritIO().start();
    if (p.waitFor() != 0) {
      throw new IllegalStateException("keytool failed");
    }
  }

  public static void main(String[] args) throws Exception {
    System.out.println("MOPS device on port " + start(args));
  }
}
