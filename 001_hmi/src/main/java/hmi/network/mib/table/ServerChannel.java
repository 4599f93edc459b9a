package hmi.network.mib.table;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ServerChannel {
    public static final String LOGGER_NAME = "network.http-tunnel.server";
    protected static final Logger LOGGER = Logger.getLogger(LOGGER_NAME);

    protected final CommandResponderModel responderModel;

    public abstract void send(MibMessage msg) throws IOException;

    /**
     * Blocks until data received.
     *
     * @return Received data, null when the channel is closed.
     * @throws IOException
     */
    protected abstract MibMessage receive() throws IOException;

    public abstract void destroy() throws IOException;

    /**
     * Provides the infrastructure to transfer informations from the received stream
     * to the next used stream.
     *
     * @param receivedPacket
     * @param sentPacket
     */
    protected void prepareSendPacket(MibMessage receivedPacket,
            MibMessage sentPacket){
    }

    protected ServerChannel(CommandResponderModel responderModel) {
        this.responderModel = responderModel;
    }

    /**
     * Handles one request at a time until receive returns null. A null reply means nothing is sent
     * for that request.
     */
    public void run() {
        try {
            while (true) {
                MibMessage receivedPacket = receive();
                if (receivedPacket == null) {
                    break;
                }
                MibMessage sendPacket = responderModel.performRequest(receivedPacket);
                if (sendPacket != null) {
                    // Runs before send so the reply can take over data from the request.
                    prepareSendPacket(receivedPacket, sendPacket);
                    send(sendPacket);
                }
            }
        } catch (IOException se) {
            // Any IOException ends the loop: stop is called and the failure is logged only at
            // FINE. Other exceptions propagate out of run.
            stop();
            LOGGER.log(Level.FINE, "Catched IOException, close connection", se);
        }
    }

    /**
     * Empty by default; subclasses override it to release resources when the loop fails.
     */
    protected void stop()
    {

    }

}
