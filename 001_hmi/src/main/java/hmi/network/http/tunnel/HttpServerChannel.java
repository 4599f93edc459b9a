package hmi.network.http.tunnel;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.http.HttpMessage;
import hmi.network.http.cors.CORSResourceSharingPolicy;
import hmi.network.http.cors.CORSResponseFilter;
import hmi.network.http.cors.CORSUtils;
import hmi.network.mib.table.CommandResponderModel;
import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.ServerChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.logging.Level;

/**
 * Connection between tunnel client and tunnel server.
 * 
 */
@GwtIncompatible
public class HttpServerChannel extends ServerChannel
{
    private final InputStream in;
    private final OutputStream out;
    /**
     * Keyed by the authenticator's URI list, so registering a second authenticator with an equal
     * list replaces the first.
     */
    private final Map<List<String>, Authenticator> preProcessorMap = new HashMap<>();
    /**
     * Null means no size limit.
     */
    private Integer maxMsgSize;
    /**
     * Empty disables this test filter, and the same holds for serviceUnavailableOnMsg.
     */
    private Optional<Integer> tooManyRequestErrorOnMsg = Optional.empty();
    private Optional<Integer> serviceUnavailableOnMsg = Optional.empty();
    private int msgCount = 0;

    public HttpServerChannel(CommandResponderModel responderModel, InputStream in, OutputStream out)
    {
        super(responderModel);
        this.in = in;
        this.out = out;
    }

    /** Adds a authentication preprocessor for a list of uris. */
    public void setPreProcessor(Authenticator preProcessor)
    {
        preProcessorMap.put(preProcessor.getRequestURIs(), preProcessor);
    }

    @Override
    protected void stop()
    {
        preProcessorMap.forEach(new BiConsumer<List<String>, Authenticator>()
        {
            @Override
            public void accept(List<String> key, Authenticator value)
            {
                value.stop();
            }
        });
    }

    /**
    * @return a development template for an answer with StatusCode.CT_METHOD_NOT_ALLOWED
    * sent if all uris of the program are requests by wrong HttpMessage.Method
    * the request is interrupted and ignored
    */
    protected final HttpMessage buildMethodNotAllowedMessage()
    {
        HttpMessage msg = HttpMessage.buildResponseMessage(HttpMessage.StatusCode.CT_METHOD_NOT_ALLOWED);
        // only POST and GET are accepted
        msg.setRequestProperty("Allow", "POST,GET");
        return msg;
    }

    private HttpMessage buildRequestEntityTooLargeMessage()
    {
        HttpMessage msg = HttpMessage.buildResponseMessage(HttpMessage.StatusCode.CT_REQUEST_ENTITY_TOO_LARGE);

        // only POST and GET are accepted
        msg.setRequestProperty("Allow", "POST,GET");
        return msg;
    }

    @Override
    public void send(MibMessage packet) throws IOException
    {
        if (packet instanceof HttpTunnelMessage)
        {
            send((HttpMessage) packet);
        }
        else
        {
            // Non-tunnel packets are sent as a 200 response carrying their data.
            send((HttpMessage) new HttpTunnelMessage(packet.getData()));
        }
    }

    /**
     * Send the data packet to the client.
     * 
     * @param packet contains data send back to the client
     * @throws IOException
     *             if an I/O error occurs
     */
    public void send(HttpMessage packet) throws IOException
    {
        LOGGER.log(Level.FINE, "Send HTTP message: {0}", packet);
        out.write(packet.getCompleteMsg());
        // Flushed after each message so the client gets the response without delay.
        out.flush();
    }

    /** Determines the CORS policy for the given request URI.
     * @param resourceURI the resource URI to determine the CORS policy for.
     * @return the appropriate CORS policy, or null if CORS requests are not allowed at given URI.
     */
    private CORSResourceSharingPolicy returnCORSPolicy(String resourceURI)
    {
        CORSResourceSharingPolicy policy = new CORSResourceSharingPolicy();

        for (List<String> uris : preProcessorMap.keySet())
        {
            for (String uri : uris)
            {
                // Prefix match. A matching URI gets a permissive policy for any origin.
                if (resourceURI.startsWith(uri))
                {
                    policy.setOrigins("*");
                    policy.setMethods("POST","GET");
                    policy.setHeaders("authorization", "Content-Type", "cache-control");

                    return policy;
                }
            }
        }

        // Null tells the CORS filter that cross-origin requests are not allowed here.
        return null;
    }


     /**
     * Wrap a message inside a container aware of responder for sending.
     * The implementation of this method is responsible of determining the kind of container used.
     * @param receivedPacket the packet that was received by a responder.
     * @param outgoingPacket the packet or message send by the responder.
     */
    @Override
    protected void prepareSendPacket(MibMessage receivedPacket, MibMessage outgoingPacket)
    {
        if (outgoingPacket instanceof HttpMessage)
        {
            // Assumes the received packet is also an HttpMessage whenever the outgoing one is.
            prepareSendPacket((HttpMessage) receivedPacket, (HttpMessage) outgoingPacket);
        }
    }

    /** Wraps a HTTPMessage inside a container aware of responder for sending. */
    private void prepareSendPacket(HttpMessage receivedPacket, HttpMessage sendMsg)
    {
        sendMsg.setRequestProperty("Server", "Demo WebServer for WebIf-Test");
        corsFilter(receivedPacket, sendMsg);
    }

    /**
     * Apply CORS filter on http message.
     * @param receivedMsg for the Origin of the request
     * @param responseContainer is the object found in the responseContext to enrich
     */
    private void corsFilter(HttpMessage receivedMsg, HttpMessage responseContainer)
    {
        new CORSResponseFilter(returnCORSPolicy(receivedMsg.getRequestURI())).filter(receivedMsg, responseContainer);
    }

    @Override
    protected MibMessage receive() throws IOException
    {
        // Messages answered here are consumed. Only messages for the responder leave the loop.
        while (true)
        {
            HttpMessage receivedMsg = new HttpMessage(in);
            // Counts every message, including preflights and rejected ones. The first message
            // counts as 1.
            msgCount++;

            LOGGER.log(Level.FINE, "Received HTTP message: {0}", receivedMsg);

            // An exact match, so only the Nth received message gets 429. With the value 5, only
            // message 5 is answered with 429.
            if (tooManyRequestErrorOnMsg.isPresent()
                    && tooManyRequestErrorOnMsg.get().intValue() == msgCount)
            {
                send(HttpMessage.buildResponseMessage(HttpMessage.StatusCode.CT_TOO_MANY_REQUESTS));
            }
            else if (serviceUnavailableOnMsg.isPresent()
                    && serviceUnavailableOnMsg.get().intValue() < msgCount)
            {
                send(HttpMessage.buildResponseMessage(HttpMessage.StatusCode.ST_SERV_ERR_SERVICE_UNAVAILABLE));
            }
            else if ((maxMsgSize != null)
                    && (receivedMsg.getCompleteMsg().length > maxMsgSize.intValue()))
            {
                send(buildRequestEntityTooLargeMessage());
            }
            else if (CORSUtils.isCORSPreflightRequest(receivedMsg))
            {
                HttpMessage responseContainer = HttpMessage.buildResponseMessage(HttpMessage.StatusCode.ST_SUCCESS_OK);
                corsFilter(receivedMsg, responseContainer);
                send(responseContainer);
            }
            else if ((receivedMsg.getMethod().equals(HttpMessage.Method.POST)) || (receivedMsg.getMethod().equals(HttpMessage.Method.GET)))
            {
                String uri = receivedMsg.getRequestURI();
                LOGGER.log(Level.FINER, "Received POST for {0}", uri);
                boolean processed = false;
                // Lists are matched exactly here but by prefix for CORS. With "/api" registered,
                // "/api/x" gets CORS headers but is not authenticated.
                for (List<String> pathList : preProcessorMap.keySet())
                {
                    if (pathList.contains(uri))
                    {
                        Authenticator.ProcessResponse p = preProcessorMap.get(pathList).process(receivedMsg);
                        processed = p.isProcessed();
                        // A handled message is answered here and not forwarded. The loop goes on,
                        // so another matching list could answer it too.
                        if (processed)
                        {
                            prepareSendPacket(receivedMsg, p.getMsg());
                            send(p.getMsg());
                        }
                        else
                        {
                            // An authenticator that declines stops the search, and the message
                            // goes to the responder.
                            break;
                        }
                    }
                }
                // Also true when no list contains the URI, so the message is forwarded.
                if (!processed)
                {
                    return new HttpTunnelMessage(receivedMsg);
                }
            }
            else
            {
                unsupportedMethod(receivedMsg);
            }
        }
    }

    /**
     * Refuse unsupported HTTP method.
     * 
     * @param receivedMsg
     *            the unsupported HTTP message.
     * @throws IOException
     *             if an I/O error occurs
     */
    protected void unsupportedMethod(HttpMessage receivedMsg) throws IOException
    {
        LOGGER.log(Level.WARNING, "unsupported method: {0}", receivedMsg.getMethod());
        send(buildMethodNotAllowedMessage());
    }

    /**
     * Release all IO resources of this channel.
     * 
     * @throws IOException
     *             if an I/O error occurs
     */
    @Override
    public void destroy() throws IOException
    {
        in.close();
        out.close();
    }

    /**
     * Filter to disallow messages being longer than given length. This filter is intended for stability testing.
     * @param maxMsgSize size limit in Bytes.
     */
    public void setMaxMsgSize(int maxMsgSize)
    {
        this.maxMsgSize = Integer.valueOf(maxMsgSize);
    }

    /**
     * Filter to send error after given message number. This filter is intended for stability testing and stops the client from sending further messages at
     * the given limit.
     * @param tooManyRequestErrorOnMsg message number answered with error 429.
     */
    public void setTooManyRequestErrorOnMsg(int tooManyRequestErrorOnMsg)
    {
        this.tooManyRequestErrorOnMsg = Optional.of(Integer.valueOf(tooManyRequestErrorOnMsg));
    }

    /**
     * Filter to send temporary server errors after given message. The client will retry all requests answered in that way several times before failing with
     * the server at all.
     * @param serviceUnavailableOnMsg message number after which requests are answered with error 503.
     */
    public void setServiceUnavailableOnMsg(int serviceUnavailableOnMsg)
    {
        this.serviceUnavailableOnMsg = Optional.of(Integer.valueOf(serviceUnavailableOnMsg));
    }
}
