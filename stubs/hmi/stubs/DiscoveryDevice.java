package hmi.stubs;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.NoSuchInstance;
import hmi.network.base.asn1.NoSuchObject;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.types.MacAddress;
import hmi.network.hidiscovery.v2.constants.HiDiscoveryV2Constants;
import hmi.network.snmp.Message;
import hmi.network.snmp.MessageV2c;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.PDU;
import hmi.network.snmp.VarBind;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a switch that answers the discovery protocol: it joins the multicast group on every
 * interface that is up, answers a scan (SNMPv2c GET, community "@discover@") with its 16 values
 * after a short delay, and applies a blink or set request (SET whose first varbind is its uuid),
 * keeping the values set. Several may run at once. Start it only inside the device namespace that
 * stubs/discovery-netns.sh makes.
 * Usage: DiscoveryDevice MAC IP PREFIX GATEWAY PRODUCT VERSION NAME [UUID]  (UUID defaults to the MAC)
 */
public class DiscoveryDevice {

    static final String ENTERPRISE = "1.3.6.1.4.1.248.16.100.";
    static final String SYS_NAME = "1.3.6.1.2.1.1.5.0";
    static final int ANSWER_DELAY_MSEC = 300;

    private final Map<Oid, ASN1Class> values = Collections.synchronizedMap(new HashMap<>());
    private final ScheduledExecutorService answers = Executors.newSingleThreadScheduledExecutor();
    private final DatagramSocket answerSocket;

    public DiscoveryDevice(String... a) throws Exception {
        put("1.1", Integer32.valueOf(1));                        // discovery mode read-write
        put("1.2", new MacAddress(a[0]).toOctetString());
        put("1.3", Integer32.valueOf(3));                        // management interface
        put("1.4", OctetString.valueOf(a[5]));                   // software version
        put("1.5", OctetString.valueOf(a[4]));                   // product
        put("1.7", NoSuchInstance.INSTANCE);                     // no IPv6 link-local address
        put("1.10", Integer32.valueOf(1));                       // front panel command available
        put("2.1", OctetString.valueOf(a.length > 7 ? a[7] : a[0]));
        put("2.2", Integer32.valueOf(1));                        // protocol: none
        put("2.3", Integer32.valueOf(1));                        // IPv4
        put("2.4", new OctetString(InetAddress.getByName(a[1]).getAddress()));
        put("2.5", Gauge.valueOf(Long.parseLong(a[2])));
        put("2.6", Integer32.valueOf(1));
        put("2.7", new OctetString(InetAddress.getByName(a[3]).getAddress()));
        put("2.9", Integer32.valueOf(2));                        // not blinking
        values.put(new Oid(SYS_NAME), OctetString.valueOf(a[6]));
        answerSocket = new DatagramSocket();
    }

    private void put(String suffix, ASN1Class value) {
        values.put(new Oid(ENTERPRISE + suffix + ".0"), value);
    }

    public static void main(String... args) throws Exception {
        if (args.length < 7) {
            System.out.println("usage: DiscoveryDevice MAC IP PREFIX GATEWAY PRODUCT VERSION NAME [UUID]");
            return;
        }
        new DiscoveryDevice(args).run();
    }

    void run() throws Exception {
        try (MulticastSocket socket = new MulticastSocket(HiDiscoveryV2Constants.PORT)) {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback() && nif.supportsMulticast()) {
                    socket.joinGroup(new InetSocketAddress(HiDiscoveryV2Constants.MULTICAST_ADDRESS, 0), nif);
                    System.out.println("listening on " + nif.getName());
                }
            }
            while (true) {
                DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
                socket.receive(p);
                try {
                    handle(Message.parseCodedData(p.getData(), p.getLength()), p.getSocketAddress());
                } catch (Exception e) {
                    System.out.println("not a request from " + p.getSocketAddress() + ": " + e);
                }
            }
        }
    }

    private void handle(Message request, SocketAddress sender) throws Exception {
        if (!(request instanceof MessageV2c) || !HiDiscoveryV2Constants.COMMUNITY.equals(((MessageV2c) request).getCommunity())) {
            return;
        }
        NonTrapPDU pdu = request.getNonTrapPDU();
        List<VarBind> answer = new ArrayList<>();
        if (pdu.getType() == PDU.GET_REQUEST) {
            for (VarBind vb : pdu.getVarBindList()) {
                answer.add(new VarBind(vb.getName(), values.getOrDefault(vb.getName(), NoSuchObject.INSTANCE)));
            }
            System.out.println("scan from " + sender);
        } else if (pdu.getType() == PDU.SET_REQUEST) {
            List<VarBind> set = pdu.getVarBindList();
            Oid uuid = new Oid(ENTERPRISE + "2.1.0");
            if (set.isEmpty() || !set.get(0).getName().equals(uuid) || !set.get(0).getValue().equals(values.get(uuid))) {
                return;     // for another device
            }
            for (VarBind vb : set) {
                values.put(vb.getName(), vb.getValue());
                System.out.println("set " + vb.getName() + " = " + VarBind.getValueAsString(vb.getValue()));
            }
            answer = set;
        } else {
            return;
        }
        pdu.setType(PDU.GET_RESPONSE);
        pdu.setVarBindList(answer);
        byte[] data = request.toCodedByteBuffer();
        answers.schedule(() -> {
            answerSocket.send(new DatagramPacket(data, data.length, sender));
            return null;
        }, ANSWER_DELAY_MSEC, TimeUnit.MILLISECONDS);
    }
}
