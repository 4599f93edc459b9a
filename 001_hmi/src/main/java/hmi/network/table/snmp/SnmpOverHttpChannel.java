/*
 * Sends SNMPv3 requests tunnelled over HTTP through another ClientChannel. The first send, while
 * no context engine ID is known, performs discovery: an empty get request goes out and
 * RequestHandshakeCallback stores the engine ID, time and boots from the reply before sending the
 * caller's real message. Later sends reuse the stored values without another handshake. Every
 * message uses the configured user name and password with MD5 authentication and an empty privacy
 * setting, and replies are decoded the same way and handed to the caller as SnmpMessage objects.
 */
package hmi.network.table.snmp;

import hmi.network.base.asn1.OctetString;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.ClientChannelAdapter;
import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.Request;
import hmi.network.mib.table.RequestCallback;
import hmi.network.mib.table.Response;
import hmi.network.snmp.MessageV3;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.SnmpException;
import hmi.network.snmp.usm.USM;

import java.io.IOException;

public class SnmpOverHttpChannel extends ClientChannelAdapter
{

    private final ClientChannel channel;
    /**
     * Null until a handshake succeeds; it is the flag that decides whether send performs
     * discovery.
     */
    private OctetString contextEngineID;
    private OctetString msgAuthorativeEngineID;
    /**
     * Engine time and boots are stored once from the report and reused unchanged for every later
     * message.
     */
    private int engineTime;
    private int engineBoots;
    private OctetString username;
    private byte[] authenticationPassword;

    public SnmpOverHttpChannel(ClientChannel channel)
    {
        this.channel = channel;
    }

    @Override
    public void send(final MibMessage msg, RequestCallback callback)
    {
        try
        {
            if (contextEngineID == null)
            {
                // discovery: an empty get request to learn the engine parameters
                channel.sendRequest(
                        buildHttpTunnelMessage(
                        buildMessageV3(new NonTrapPDU(160))),
                        new RequestHandshakeCallback(msg, callback));
            }
            else
            {
                // Only messages of type SnmpMessage can be sent, because the cast takes the PDU
                // from it.
                channel.sendRequest(buildHttpTunnelMessage(
                        buildDataMessageV3((SnmpMessage) msg)),
                        new RequestDataCallback(callback));
            }
        }
        catch (SnmpException ex)
        {
            // Build failures are reported to the caller with a null request.
            callback.onError(null, ex);
        }
    }

    private HttpTunnelMessage buildHttpTunnelMessage(MessageV3 msg) throws SnmpException
    {
        // Path and media type come from SnmpOverHttpConstants; the body is the BER-coded message.
        HttpTunnelMessage request = new HttpTunnelMessage(SnmpOverHttpConstants.URI);
        request.setRequestProperty("Accept", SnmpOverHttpConstants.CONTENT_TYPE);
        request.setRequestProperty("Content-Type",
                SnmpOverHttpConstants.CONTENT_TYPE);
        request.setContent(msg.toCodedByteBuffer());
        return request;
    }

    private MessageV3 buildDataMessageV3(SnmpMessage snmpMsg) throws SnmpException
    {
        // Only the caller's PDU is used; version, user and engine fields are set here.
        final MessageV3 msg = buildMessageV3(snmpMsg.msg.getNonTrapPDU());
        msg.setContextEngineID(contextEngineID);

        USM usm = msg.getUSM();
        usm.setMsgAuthoritativeEngineID(msgAuthorativeEngineID);
        usm.setMsgAuthoritativeEngineTime(engineTime);
        usm.setMsgAuthoritativeEngineBoots(engineBoots);
        return msg;
    }

    private MessageV3 buildMessageV3(NonTrapPDU pdu)
    {
        MessageV3 v3Msg = new MessageV3(pdu);
        USM usm = v3Msg.getUSM();
        usm.setMsgUserName(getUsername());
        usm.setAuthentication(getAuthentication());
        // Privacy is set to an empty string while authentication uses the configured password.
        usm.setPrivacy("");
        usm.setAuthenticationPassword(getAuthenticationPassword());

        return v3Msg;
    }

    private MessageV3 parseMessageV3(byte[] data) throws SnmpException, IOException
    {
        // Replies are decoded with the same authentication and password used for sending.
        return new MessageV3(data, data.length, getAuthentication(), getAuthenticationPassword(), "", null);
    }

    private OctetString getUsername()
    {
        return username;
    }

    private String getAuthentication()
    {
        return "MD5";
    }

    private byte[] getAuthenticationPassword()
    {
        return authenticationPassword;
    }

    public void setUsername(String username)
    {
        // Converted to an OctetString here; it is read each time a message is built.
        this.username = OctetString.valueOf(username);
    }
    
    public void setAuthenticationPassword(byte[] password)
    {
        this.authenticationPassword = password;
    }

    private class RequestDataCallback implements RequestCallback
    {

        private final RequestCallback callback;

        public RequestDataCallback(RequestCallback callback)
        {
            this.callback = callback;
        }

        public void onResponseReceived(Request request, Response response)
        {
            try
            {
                // The HTTP reply body is decoded and passed on as a new Response; the caller
                // receives a null request.
                callback.onResponseReceived(null, new Response(
                        new SnmpMessage(
                        parseMessageV3(
                        ((HttpTunnelMessage) response.getMibMessage()).getContentData()), null)));
            }
            catch (IOException | SnmpException ex)
            {
                callback.onError(request, ex);
            }
        }

        public void onError(Request request, Exception exception)
        {
            callback.onError(request, exception);
        }
    }

    private class RequestHandshakeCallback implements RequestCallback
    {
        private final MibMessage msg;
        private final RequestCallback callback;

        public RequestHandshakeCallback(MibMessage msg, RequestCallback callback)
        {
            this.msg = msg;
            this.callback = callback;
        }

        public void onResponseReceived(Request request, Response response)
        {
            try
            {
                final MessageV3 reportMsg = parseMessageV3(
                        ((HttpTunnelMessage) response.getMibMessage()).getContentData());

                USM usm = reportMsg.getUSM();
                // Stored before sending, since buildDataMessageV3 reads these fields to fill the
                // real message.
                msgAuthorativeEngineID = usm.getMsgAuthoritativeEngineID();
                contextEngineID = reportMsg.getContextEngineID();
                engineTime = usm.getMsgAuthoritativeEngineTime();
                engineBoots = usm.getMsgAuthoritativeEngineBoots();

                // The real message goes out with RequestDataCallback, so its reply reaches the
                // original callback.
                channel.sendRequest(buildHttpTunnelMessage(
                        buildDataMessageV3((SnmpMessage) msg)),
                        new RequestDataCallback(callback));
            }
            catch (Exception ex)
            {
                // Any failure while parsing the report or sending is passed to the caller with a
                // null request.
                callback.onError(null, ex);
            }
        }

        public void onError(Request request, Exception exception)
        {
            callback.onError(null, exception);
        }
    }
}
