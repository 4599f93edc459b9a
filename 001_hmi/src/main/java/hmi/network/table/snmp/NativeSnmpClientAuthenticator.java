package hmi.network.table.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.MibMessage;

/**
 * A {@code SessionHandler} that sets the address of the {@code CommandRequesterChannel} on each outgoing
 * {@code SnmpMessage}.
 */
@GwtIncompatible
public class NativeSnmpClientAuthenticator extends ClientChannel.SessionHandler {

    private final CommandRequesterChannel channel;

    /**
     * Works only with a CommandRequesterChannel; any other channel fails the cast here.
     */
    public NativeSnmpClientAuthenticator(ClientChannel channel) {
        this.channel = (CommandRequesterChannel) channel;
    }

    /**
     * Stamps every outgoing message, which must be an SnmpMessage, with the channel's address.
     */
    @Override
    public void preRequest(MibMessage sendMessage) {
        ((SnmpMessage) sendMessage).setAddress(channel.getAddress());
    }
}
