/*
 * Checks NetconfClientChannel against a one-shot server on loopback and against a socket that was
 * never connected. The server reads the request up to the end-of-message marker and writes a
 * single framed reply, which the client must return without the marker. With no connection, the
 * asynchronous call fails with an IOException cause and the synchronous one throws
 * TransferException.
 */
package hmi.network.sql_lite;

import hmi.network.mib.table.DataMessage;
import hmi.network.mib.table.TransferException;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutionException;

import static org.junit.jupiter.api.Assertions.*;

class NetconfClientChannelTest {

    @Test
    void requestGetsTheReplyOrTheError() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread device = new Thread(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder request = new StringBuilder();
                    // Reads one char at a time until the request ends with the end-of-message
                    // marker, so the client's request must carry it.
                    while (!request.toString().endsWith("]]>]]>")) {
                        request.append((char) in.read());
                    }
                    s.getOutputStream().write("<rpc-reply><ok/></rpc-reply>]]>]]>".getBytes());
                } catch (IOException ex) {
                    // the test fails on the missing reply
                }
            });
            device.start();
            NetconfClientChannel channel = new NetconfClientChannel(new Socket(server.getInetAddress(), server.getLocalPort()));
            // The marker is removed from the reply before it is returned.
            assertEquals("<rpc-reply><ok/></rpc-reply>", new String(channel.sendAndReceive(new DataMessage("<rpc/>".getBytes())).getData()));
            device.join();
        }

        // A socket that was never connected is enough to reach both failure paths; no server is
        // needed.
        NetconfClientChannel unconnected = new NetconfClientChannel(new Socket());
        ExecutionException ex = assertThrows(ExecutionException.class, () -> unconnected.executeAsync(new DataMessage(new byte[0])).get());
        assertInstanceOf(IOException.class, ex.getCause());
        assertThrows(TransferException.class, () -> unconnected.sendAndReceive(new DataMessage(new byte[0])));
    }
}
