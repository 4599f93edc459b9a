/*
 * Serves the responder model over a non-blocking DatagramChannel with its own Selector, switching
 * the one registered key between read and write interest. A readable event receives one datagram,
 * passes it to performRequest and, when a reply comes back, attaches it with the sender's address
 * and switches to write interest; a writable event sends the attached reply and switches back to
 * read. While a reply is pending, new datagrams wait in the socket. The loop in run ends only
 * through an IOException.
 */
package hmi.network.table.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.ServerChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Serverchannel to process requests of the given {@link SnmpNativeResponderModel} over the
 * specified DatagramChannel.
 * <br>
 * Known Limitations:
 * We are only able to receive datagram packets up to 512 bytes because of the
 * fixed size of the receive buffer.
 */
@GwtIncompatible
public class SnmpNativeSelectorServerChannel extends ServerChannel {

    private final DatagramChannel channel;
    private final Selector selector;
    private final SelectionKey key;

    public SnmpNativeSelectorServerChannel(SnmpNativeResponderModel responderModel, DatagramChannel channel) throws IOException {
        super(responderModel);
        this.channel = channel;
        // Each instance opens its own selector, and only this channel's key is registered with it.
        this.selector = Selector.open();
        // Registration with a selector requires non-blocking mode, so this must precede register.
        channel.configureBlocking(false);
        this.key = channel.register(this.selector, SelectionKey.OP_READ);
    }

    @Override
    public void run() {

        try {
            while (true) {
                selector.select();
                Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();

                while (selectedKeys.hasNext()) {

                    SelectionKey sKey = selectedKeys.next();
                    // Removing the key from the selected set stops it being handled again after
                    // the next select.
                    selectedKeys.remove();
                    if (sKey.isValid()) {

                        if (sKey.isReadable()) {

                            DatagramChannel c = (DatagramChannel) key.channel();

                            ByteBuffer dst = ByteBuffer.allocate(512);

                            SocketAddress address = c.receive(dst);

                            MibMessage receivedPacket = new MibMessage() {

                                public byte[] getData() {
                                    // Copies only the bytes received; receive leaves the buffer
                                    // position at the datagram's length.
                                    return Arrays.copyOf(dst.array(), dst.position());
                                }
                            };

                            MibMessage sendPacket = responderModel.performRequest(receivedPacket);

                            if (sendPacket != null) {

                                // Only one reply is held at a time, carried as the key attachment
                                // until the writable event sends it.
                                this.key.interestOps(SelectionKey.OP_WRITE);

                                ((SnmpMessage) sendPacket).address = (InetSocketAddress) address;
                                this.key.attach(sendPacket);
                            }

                        } else if (sKey.isWritable()) {
                            MibMessage sendPacket = (MibMessage) key.attachment();

                            send(sKey, sendPacket);

                            // Returning to read interest lets the next request be received.
                            key.interestOps(SelectionKey.OP_READ);
                        }
                    }

                }
            }

        } catch (IOException se) {
            // Any IOException, including a failed send, leaves run and ends request handling on
            // this channel.
            LOGGER.log(Level.FINE, "Catched IOException, close connection", se);
        }
    }

    private void send(SelectionKey key, MibMessage packet) throws IOException {
        DatagramChannel c = (DatagramChannel) key.channel();

        ByteBuffer src = ByteBuffer.wrap(packet.getData());

        // A non-blocking datagram send writes either the whole buffer or nothing, so a short count
        // means the reply was not sent and raises an IOException.
        int length = c.send(src, ((SnmpMessage) packet).address);

        if (length != src.array().length) {
            throw new IOException("packet not successfully sended");
        }

    }

    @Override
    public void destroy() throws IOException {
        channel.close();
    }

    @Override
    public void send(MibMessage packet) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected MibMessage receive() throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
