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
import hmi.network.table.snmp.SnmpServer;

/**
 * Stand-in for the SNMP agent of a switch: the project's own agent (SnmpServer) on a UDP port of
 * this machine, serving the system group of SNMPv2-MIB and the interface table of IF-MIB.
 * Usage: SnmpDevice [-p port] [-i ifDescr]... [sysObject=value]...
 * Each "-i" adds an interface (ifIndex 1, 2, ...); "sysName=sw1" and the like set the objects of
 * the system group, as text in their display format; the others stay zero or empty. Port 0 or
 * none: an ephemeral port, printed on start.
 */
public class SnmpDevice {

  public static int start(String... args) throws Exception {
    Mib mib = MibLoader.load("SNMPv2-MIB", "IF-MIB");
    MibTable system = new MibTable(mib, new ObjectName("system", "SNMPv2-MIB"));
    MibTable interfaces = new MibTable(mib, new ObjectName("ifEntry", "IF-MIB"));
    MibTableEntry values = system.createTableEntry();
    values.initWithSampleValues();
    int port = 0;
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-p")) {
        port = Integer.parseInt(args[++i]);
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
    return new SnmpServer(mib, List.of(system, interfaces)).startUDP(port, "");
  }

  public static void main(String[] args) throws Exception {
    System.out.println("SNMP device on UDP port " + start(args));
  }
}
