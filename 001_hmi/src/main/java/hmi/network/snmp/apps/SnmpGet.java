/*
 * Command-line SNMP get client: it parses options and a target host, builds a version 1, 2c or 3
 * message around one request PDU holding the listed OIDs, and sends it through a SyncChannel. The
 * reply, or "Timeout" when none arrives, is printed with the request's timer information. A
 * malformed argument ends in the usage text instead of an exception.
 */
package hmi.network.snmp.apps;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.OidException;
import hmi.network.snmp.Message;
import hmi.network.snmp.MessageV1;
import hmi.network.snmp.MessageV2c;
import hmi.network.snmp.MessageV3;
import hmi.network.snmp.Msg;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.SyncChannel;
import hmi.network.snmp.usm.USM;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.logging.LogManager;

@GwtIncompatible
public class SnmpGet {

    public static void main(String[] args) throws Exception {
        // Logging is configured from an in-memory properties text so all loggers and the console
        // handler print down to FINEST.
        String s = ".level=FINEST\n"
                + "java.util.logging.ConsoleHandler.level=FINEST\n"
                + "handlers= java.util.logging.ConsoleHandler";
        LogManager lm = LogManager.getLogManager();
        lm.readConfiguration(new ByteArrayInputStream(s.getBytes()));

        new SnmpGet(args);

    }

    public SnmpGet(String[] args) throws Exception {
        int timeout = 8;
        int retries = 3;
        int port = 161;
        int i = -1;
        Integer errCode = null;
        String community = "public";
        String version = "1";
        Message message = null;
        String userName = "";
        String auth = "";
        String privacy = "";

        // Tag 0xa0 is the SNMP GetRequest PDU type, so every run sends a get whatever the options.
        NonTrapPDU pdu = new NonTrapPDU(0xa0);
        InetAddress target;
        try {
            // Options are read until the first argument that is not an option; that argument
            // becomes the host. Each option consumes the next argument as its value; a trailing
            // option with no value, or no host, prints the usage.
            for (;;) {
                i++;
                if (args[i].equals("-t")) {
                    timeout = Integer.parseInt(args[++i]);
                } else if (args[i].equals("-s")) {
                    // A non-numeric value throws NumberFormatException, an
                    // IllegalArgumentException, and so leads to usage.
                    errCode = new Integer(args[++i]);
                } else if (args[i].equals("-r")) {
                    retries = Integer.parseInt(args[++i]);
                } else if (args[i].equals("-a")) {
                    auth = args[++i];
                } else if (args[i].equals("-x")) {
                    privacy = args[++i];
                } else if (args[i].equals("-p")) {
                    port = Integer.parseInt(args[++i]);
                } else if (args[i].equals("-v")) {
                    version = args[++i];
                } else if (args[i].equals("-c")) {
                    community = args[++i];
                } else if (args[i].equals("-u")) {
                    userName = args[++i];
                } else
                    break;
            }

            // The first non-option argument is resolved as the host; an unresolvable name ends in
            // usage through UnknownHostException.
            target = InetAddress.getByName(args[i]);
            // Any version string other than 1, 2c or 3 prints usage and stops.
            switch (version) {
                case "1":
                    message = new MessageV1(pdu);
                    ((MessageV1)message).setCommunity(OctetString.valueOf(community));
                    break;
                case "2c":
                    message = new MessageV2c(pdu);
                    ((MessageV2c)message).setCommunity(OctetString.valueOf(community));
                    break;
                case "3":
                    message = new MessageV3(pdu);
                    USM usm = ((MessageV3)message).getUSM();
                    usm.setMsgUserName(OctetString.valueOf(userName));
                    usm.setAuthentication(auth);
                    usm.setPrivacy(privacy);
                    // For version 3 the community string, "public" unless -c is given, serves as
                    // both the authentication and the privacy password.
                    usm.setAuthenticationPassword(community.getBytes());
                    usm.setPrivacyPassword(community.getBytes());
                    break;
                default:
                    usage();
                    return;
            }
            // Only with -s is an error status written into the request; otherwise the PDU keeps
            // its own default.
            if (errCode != null)
                pdu.setErrorStatus(errCode);

            // Every argument after the host is an OID to fetch; with none the request carries no
            // variable bindings.
            for (i++; i < args.length; i++)
                pdu.addVarBind(new Oid(args[i]));
        } catch (UnknownHostException | IllegalArgumentException
                | OidException | ArrayIndexOutOfBoundsException e) {
            usage();
            return;
        }

        SyncChannel channel = new SyncChannel();

        // The loop body runs exactly once.
        for (int j = 0; j < 1; j++) {
            // -t is given in seconds.
            Msg msg = new Msg(message, new InetSocketAddress(target, port), timeout * 1000, retries);
            // Null comes back when no reply arrived, which is printed as Timeout.
            Msg recMsg = channel.performRequest(msg);

            System.out.println(msg.getTimerInfo());

            System.out.println(recMsg == null ? "Timeout" : "Received: " + recMsg);
        }
    }

    public static void usage() {

        // The same text is printed whatever the actual argument count.
        System.out.println("snmpget: too few arguments: 0, expect at least 2.");
        System.out
                .println("usage: snmpget [-v 2c | 1 | 3][-d][-s errCode][-a SHA][-u userName][-t timeout] [-r retries] "
                                + "[-p port] [-c community] node object-id [object-id ...]");
    }

    /**
     * Prints the encoded message one byte per line as two lowercase hex digits, between separator
     * lines.
     */
    private static void dumpMessage(Message message) throws Exception {
        System.out.println("==============================");
        byte[] b = message.toCodedByteBuffer();
        for (int j = 0; j < b.length; j++) {
            int k;
            // convert the signed byte to its unsigned value
            if (b[j] < 0)
                k = (b[j] + 256);
            else
                k = b[j];
            String s = Integer.toHexString(k);
            // Integer.toHexString gives a single digit for values below 16, so a leading zero is
            // printed first.
            if (s.length() == 1)
                System.out.print("0");
            System.out.println(s);

        }
        System.out.println("==============================");

    }

}
