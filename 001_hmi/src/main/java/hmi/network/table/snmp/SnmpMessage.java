/*
 * Wraps an SNMP Message and destination address as a MibMessage for the channel: getData encodes
 * the message, turning SnmpException into IOException, and toString prints the address before the
 * message.
 */
package hmi.network.table.snmp;

import hmi.network.mib.table.MibMessage;
import hmi.network.snmp.Message;
import hmi.network.snmp.SnmpException;

import java.io.IOException;
import java.net.InetSocketAddress;

public class SnmpMessage implements MibMessage {

    Message msg;
    InetSocketAddress address;

    /**
     * SnmpDataProvider creates these with a null address.
     */
    SnmpMessage(Message msg, InetSocketAddress address) {
        this.msg = msg;
        this.address = address;
    }

    @Override
    public byte[] getData() throws IOException {
        try {
            return msg.toCodedByteBuffer();
        } catch (SnmpException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public String toString() {
        return "Address: " + address + "\n"
                + msg.toString();
    }

    void setAddress(InetSocketAddress address) {
        this.address = address;
    }
}
