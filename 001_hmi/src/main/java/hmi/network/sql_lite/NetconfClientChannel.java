/*
 * Runs a request and reply over a plain socket, framed in the NETCONF style. send writes the
 * message bytes and then the "]]>]]>" end marker. It then blocks on the caller's thread, reading
 * the reply one byte at a time until the marker or the end of the stream. The text read, without
 * the marker, goes to the callback as a DataMessage, and I/O errors go to onError. close lets the
 * adapter finish its own close before closing the socket on a deferred task.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.common.concurrent.Scheduler;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.mib.table.ClientChannelAdapter;
import hmi.network.mib.table.DataMessage;
import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.RequestCallback;
import hmi.network.mib.table.Response;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@GwtIncompatible
class NetconfClientChannel extends ClientChannelAdapter {

    private final Socket connection;

    NetconfClientChannel(Socket connection) {
        this.connection = connection;
    }

    @Override
    protected void send(MibMessage sendMessage, RequestCallback requestCallback) {
        // Only DataMessage is handled; any other MibMessage throws ClassCastException.
        DataMessage sendMsg = (DataMessage) sendMessage;
        try {
            write(sendMsg.getData());
            write(END_MSG.getBytes());
            StringBuilder sb = new StringBuilder();
            while (true) {
                int r = connection.getInputStream().read();
                // At the end of the stream, whatever has been read so far is passed on without a
                // marker.
                if (r == -1) {
                    break;
                }
                // Each byte becomes the char of the same value. Encoding back with ISO-8859-1
                // below restores the original bytes exactly.
                sb.append((char) r);
                if (sb.toString().endsWith(END_MSG)) {
                    // Strips the marker so that the callback sees only the reply body.
                    sb.delete(sb.toString().length() - END_MSG.length(), sb.toString().length());
                    break;
                }
            }
            requestCallback.onResponseReceived(null, new Response(new DataMessage(sb.toString().getBytes(StandardCharsets.ISO_8859_1))));
        } catch (IOException ex) {
            // Errors are reported to the callback instead of thrown, so send always returns
            // normally for I/O failures.
            requestCallback.onError(null, ex);
        }
    }

    private void write(byte[] completeMsg) throws IOException {
        if (connection == null) {
            throw new IllegalStateException("Socket not set");
        }
        connection.getOutputStream().write(completeMsg);
    }

    private static final String END_MSG = "]]>]]>";

    @Override
    public void close(AsyncCallback callback) {
        super.close(new AsyncCallback() {

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }

            @Override
            public void onSuccess(Object t) {
                // The socket is closed only after the adapter's close succeeds. If that close
                // fails, the socket stays open and the failure is passed on.
                Scheduler.get().scheduleDeferred(() -> {
                    try {
                        connection.close();
                        callback.onSuccess(null);
                    } catch (IOException ex) {
                        callback.onFailure(ex);
                    }
                });
            }
        });
    }

}
