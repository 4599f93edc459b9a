/*
 * Wraps a MIB message as a request whose equality is the equality of that message.
 */
package hmi.network.mib.table;

import java.util.Objects;

public class Request {

    public final MibMessage msg;

    public Request(MibMessage msg) {
        this.msg = msg;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Request) {
            Request compareObject = (Request) obj;
            return msg.equals(compareObject.msg);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash follows the wrapped message, matching equals; a null message hashes to 0,
        // giving 7*67 = 469.
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this.msg);
        return hash;
    }
}
