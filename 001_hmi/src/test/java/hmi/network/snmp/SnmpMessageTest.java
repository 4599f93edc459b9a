/*
 * Round-trips SNMP messages through their coded byte form and through a UDP request channel. Each
 * message test builds a PDU, packs it with toCodedByteBuffer and reads it back with
 * Message.parseCodedData, comparing version, community, PDU fields and the repacked bytes. The
 * channel test runs a responder thread on a loopback datagram socket that turns one request into a
 * response. It then sends a second request to the same silent peer to check the send count and the
 * timeout.
 */
package hmi.network.snmp;

import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.TimeTicks;
import org.junit.jupiter.api.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.jupiter.api.Assertions.*;

class SnmpMessageTest {

    /**
     * Instance OID used as the name of every varbind in these tests.
     */
    private static final Oid SYS_DESCR = new Oid("1.3.6.1.2.1.1.1.0");

    /**
     * The varbind carries a non-null Integer32, so the round trip can show what a GET request does
     * to values.
     */
    private static NonTrapPDU get(int requestId) {
        NonTrapPDU pdu = new NonTrapPDU(PDU.GET_REQUEST);
        pdu.setRequestId(requestId);
        pdu.addVarBind(new VarBind(SYS_DESCR, Integer32.valueOf(5)));
        return pdu;
    }

    @Test
    void v1AndV2cGetArePackedAndParsedBack() throws Exception {
        // Both versions go through one loop; MessageV2c sits in a MessageV1 array, so the v1
        // accessors work on both.
        for (MessageV1 sent : new MessageV1[]{new MessageV1(get(7), OctetString.valueOf("private")), new MessageV2c(get(8), OctetString.valueOf("public"))}) {
            byte[] data = sent.toCodedByteBuffer();
            // The version field is 0 for v1 and 1 for v2c.
            int version = sent instanceof MessageV2c ? 1 : 0;
            // getVersion reads the version from the raw bytes without a full parse.
            assertEquals(version, Message.getVersion(data, data.length));
            // The parser chooses the message class from the version, as the class comparison below
            // checks.
            MessageV1 parsed = (MessageV1) Message.parseCodedData(data, data.length);
            assertEquals(sent.getClass(), parsed.getClass());
            assertEquals(sent.getCommunity(), parsed.getCommunity());
            assertEquals(PDU.GET_REQUEST, parsed.getNonTrapPDU().getType());
            assertEquals(sent.getNonTrapPDU().getRequestId(), parsed.getNonTrapPDU().getRequestId());
            // a GET carries NULL values whatever the varbinds hold
            VarBind vb = parsed.getNonTrapPDU().getVarBindList().get(0);
            assertEquals(SYS_DESCR, vb.getName());
            assertEquals("NULL", VarBind.getASN1Name(vb.getValue()));
            // Repacking the parsed message must give the same bytes, so no field is lost or
            // reordered in the round trip.
            assertArrayEquals(data, parsed.toCodedByteBuffer());
        }
        MessageV1 original = new MessageV1(get(1));
        // The clone must not share its varbind list: a varbind added to the copy must not show in
        // the original.
        MessageV1 copy = (MessageV1) original.clone();
        copy.getNonTrapPDU().addVarBind(SYS_DESCR);
        assertEquals(1, original.getNonTrapPDU().getVarBindList().size());
        // Malformed bytes are reported as SnmpException.
        assertThrows(SnmpException.class, () -> Message.parseCodedData(new byte[]{0x30, 0x03, 0x02, 0x01, 0x03}, 5));
    }

    @Test
    void v1TrapIsParsedBack() throws Exception {
        TrapPDU trap = new TrapPDU();
        trap.setEnterprise(new Oid("1.3.6.1.4.1.248"));
        trap.setSenderAddress(InetAddress.getByName("192.0.2.9"));
        trap.setGeneric(TrapPDU.ENTERPRISE_SPECIFIC);
        trap.setSpecific(12);
        // 4000000000 is above Integer.MAX_VALUE, so this checks that TimeTicks keep the unsigned
        // 32-bit range through coding.
        trap.setTimeStamp(TimeTicks.valueOf(4000000000L));
        trap.addVarBind(new VarBind(SYS_DESCR, OctetString.valueOf("switch")));
        // The constructor takes the non-trap PDU kind, so it gets null and the trap goes straight
        // into the pdu field.
        MessageV1 sent = new MessageV1(null, OctetString.valueOf("public"));
        sent.pdu = trap;
        byte[] data = sent.toCodedByteBuffer();

        Message parsed = Message.parseCodedData(data, data.length);
        TrapPDU t = (TrapPDU) parsed.getPDU();
        assertEquals(trap.getEnterprise(), t.getEnterprise());
        assertEquals(trap.getSenderAddress(), t.getSenderAddress());
        // ENTERPRISE_SPECIFIC comes back as generic trap number 6.
        assertEquals(6, t.getGeneric());
        assertEquals(12, t.getSpecific());
        assertEquals(4000000000L, t.getTimeStamp().longValue());
        assertEquals("switch", t.getVarBindList().get(0).getOctetStringValue().toDisplayString());
        // getNonTrapPDU casts, so on a trap message it fails with ClassCastException.
        assertThrows(ClassCastException.class, parsed::getNonTrapPDU);
    }

    @Test
    void syncChannelReturnsTheReplyOrTimesOut() throws Exception {
        // Port 0 lets the system pick a free port on loopback.
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            InetSocketAddress peerAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), peer.getLocalPort());
            Thread responder = new Thread(() -> {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
                    peer.receive(p);
                    // The responder reuses the parsed request object, so the request id and
                    // community in the reply match the request.
                    MessageV2c request = (MessageV2c) Message.parseCodedData(p.getData(), p.getLength());
                    NonTrapPDU response = request.getNonTrapPDU();
                    response.setType(PDU.GET_RESPONSE);
                    // Copying List.of into an ArrayList gives the PDU a modifiable list.
                    response.setVarBindList(new java.util.ArrayList<>(java.util.List.of(new VarBind(SYS_DESCR, OctetString.valueOf("switch")))));
                    byte[] b = request.toCodedByteBuffer();
                    peer.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            responder.start();
            SyncChannel channel = new SyncChannel();
            // Timeout of 2000 ms and one send; the call blocks until a reply arrives or the time
            // runs out.
            Msg reply = channel.performRequest(new Msg(new MessageV2c(get(0)), peerAddress, 2000, 1));
            // join makes sure the responder has finished before the channel is used again.
            responder.join();
            assertEquals(Msg.Status.RECEIVED, reply.status);
            assertEquals(PDU.GET_RESPONSE, reply.getReceivedMsg().getNonTrapPDU().getType());
            assertEquals("switch", reply.getReceivedMsg().getNonTrapPDU().getVarBindList().get(0).getOctetStringValue().toDisplayString());

            // the peer stays silent: two sends, then the timeout, not the earlier reply of the same channel
            Msg silent = new Msg(new MessageV1(get(0)), peerAddress, 150, 2);
            // On timeout performRequest returns null, and the outcome is kept on the Msg that was
            // passed in.
            assertNull(channel.performRequest(silent));
            assertEquals(Msg.Status.TIMEOUT, silent.status);
            assertEquals(Msg.Reason.NORMAL, silent.getReason());
            // sendTimeList gets one entry per send, so the two tries can be counted.
            assertEquals(2, silent.sendTimeList.size());
            channel.close();
        }
    }
}
