package hmi.stubs;

import java.util.List;

import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.mib.Mib;
import hmi.network.mib.MibLoader;
import hmi.network.mib.ObjectName;
import hmi.network.mib.Syntax;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.snmp.usm.USMUtilities;
import hmi.network.table.snmp.SnmpServer;

/**
 * Stand-in for the SNMP agent of a switch: the project's own agent (SnmpServer) on a UDP port of
 * this machine, serving the system group of SNMPv2-MIB, the interface table of IF-MIB and, for
 * SNMPv3, its engine ID and users (snmpEngine, usmUserEntry).
 * Usage: SnmpDevice [-p port] [-h httpPort] [-w password] [-u user[:MD5|SHA[:DES|AES128]]]... [-i ifDescr]... [sysObject=value]...
 * Each "-i" adds an interface (ifIndex 1, 2, ...); "sysName=sw1" and the like set the objects of
 * the system group, as text in their display format; the others stay zero or empty. Each "-u"
 * adds an SNMPv3 user with its authentication and privacy protocol (none if left out); the one
 * password of "-w" is every user's authentication and privacy password. "-h" serves SNMPv3 in HTTP
 * too, on that TCP port (with its login, which lets any user in). Port 0 or none: an ephemeral UDP
 * port, printed on start.
 */
public class SnmpDevice {

  public static int start(String... args) throws Exception {
    Mib mib = MibLoader.load("SNMPv2-MIB", "IF-MIB", "SNMP-FRAMEWORK-MIB", "SNMP-USER-BASED-SM-MIB");
    MibTable system = new MibTable(mib, new ObjectName("system", "SNMPv2-MIB"));
    MibTable interfaces = new MibTable(mib, new ObjectName("ifEntry", "IF-MIB"));
    MibTableEntry values = system.createTableEntry();
    values.initWithSampleValues();
    MibTable engine = new MibTable(mib, new ObjectName("snmpEngine", "SNMP-FRAMEWORK-MIB"));
    MibTableEntry engineID = engine.createTableEntry();
    engineID.setValue("snmpEngineID", OctetString.valueOf("hmi-stand-in"));
    engine.addEntry(engineID);
    MibTable users = new MibTable(mib, new ObjectName("usmUserEntry", "SNMP-USER-BASED-SM-MIB"));
    String password = "";
    int port = 0;
    int httpPort = -1;
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-p")) {
        port = Integer.parseInt(args[++i]);
      } else if (args[i].equals("-h")) {
        httpPort = Integer.parseInt(args[++i]);
      } else if (args[i].equals("-w")) {
        password = args[++i];
      } else if (args[i].equals("-u")) {
        String[] user = (args[++i] + "::").split(":", -1);
        MibTableEntry row = users.createTableEntry(engineID.getValue("snmpEngineID"), OctetString.valueOf(user[0]));
        row.setValue("usmUserSecurityName", OctetString.valueOf(user[0]));
        row.setValue("usmUserAuthProtocol", USMUtilities.convertAuthProtocol(user[1]));
        row.setValue("usmUserPrivProtocol", USMUtilities.convertPrivProtocol(user[2]));
        users.addEntry(row);
      } else if (args[i].equals("-i")) {
        MibTableEntry row = interfaces.createTableEntry(Integer32.valueOf(interfaces.getEntryList().size() + 1));
        row.setValue("ifDescr", OctetString.valueOf(args[++i]));
        interfaces.addEntry(row);
      } else {
        int eq = args[i].indexOf('=');
        values.setValue(args[i].substring(0, eq), args[i].substring(eq + 1), Syntax.Format.displayHintAndEnumFormat);
      }
    }
    system.addEntry(values);
    SnmpServer server = new SnmpServer(mib, List.of(system, interfaces, engine, users));
    if (httpPort >= 0) {
      server.startHTTP(httpPort, password);
    }
    return server.startUDP(port, password);
  }

  public static void main(String[] args) throws Exception {
    System.out.println("SNMP device on UDP port " + start(args));
  }
}
