/*
 * Serves the responder model over a blocking DatagramSocket: receive waits for one datagram of up
 * to 8192 bytes and records its sender, prepareSendPacket copies that sender onto the reply, and
 * send addresses the reply there. Because the sender lives in one shared field, prepareSendPacket
 * must follow the receive of the same exchange.
 */
package hmi.network.table.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.ServerChannel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;

@GwtIncompatible
public class SnmpNativeServerChannel extends ServerChannel {

    private static final int DATAGRAM_LENGTH = 8192;
    protected DatagramSocket socket;
    /**
     * Sender of the most recent datagram, overwritten by each receive.
     */
    private SocketAddress address;

    public SnmpNativeServerChannel(SnmpNativeResponderModel responderModel, DatagramSocket datagramSocket) {
        super(responderModel);
        this.socket = datagramSocket;
    }

    @Override
    public void send(final MibMessage packet) throws IOException {
        LOGGER.fine("Send datagram packet");
        socket.send(new DatagramPacket(packet.getData(), packet.getData().length, ((SnmpMessage) packet).address));
    }

    @Override
    protected MibMessage receive() throws IOException {
        final DatagramPacket responseBuffer = new DatagramPacket(new byte[DATAGRAM_LENGTH], DATAGRAM_LENGTH);

        socket.receive(responseBuffer);

        LOGGER.fine("Received datagram packet");

        address = responseBuffer.getSocketAddress();

        return new MibMessage() {

            public byte[] getData() throws IOException {
                // Copies only the received length; bytes beyond 8192 are discarded by the socket.
                return Arrays.copyOf(responseBuffer.getData(), responseBuffer.getLength());
            }
        };
    }

    @Override
    public void destroy() throws IOException {
        socket.close();
    }

    @Override
    protected void prepareSendPacket(MibMessage receivedPacket, final MibMessage sentPacket) {
        SnmpMessage send = (SnmpMessage) sentPacket;
        // Replies always go to whoever sent the last received datagram.
        send.address = (InetSocketAddress) address;
    }
}
