/*
 * Wraps a received MIB message as a response, hands out the message's data bytes, and compares
 * responses by the wrapped message.
 */
package hmi.network.mib.table;

import java.io.IOException;
import java.util.Objects;

public class Response {

    private final MibMessage received;

    public Response(MibMessage received) {
        this.received = received;
    }

    public byte[] getText() throws IOException {
        return received.getData();
    }

    public MibMessage getMibMessage() {
        return received;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Response) {
            Response compareObject = (Response) obj;
            return received.equals(compareObject.received);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash is 7*79 = 553 plus the message hash, or just 553 when the message is null.
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.received);
        return hash;
    }
}
