/*
 * Wraps an HTTP request or response as a MibMessage so the tunnel channels can move it as mib
 * data. The constructors either build a request (POST unless another method is given), build a
 * response with a status and body, parse a message from a stream, or wrap an existing HttpMessage.
 * getData hands back the body.
 */
package hmi.network.http.tunnel;

import hmi.network.http.HttpMessage;
import hmi.network.mib.table.MibMessage;

import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP- Tunnel implementation based on HTTP(S) request and response.
 * 
 */
public class HttpTunnelMessage extends HttpMessage implements MibMessage
{

    public HttpTunnelMessage(String uri)
    {
        super(Method.POST,uri);
    }
    
    public HttpTunnelMessage(Method method, String uri)
    {
        super(method,uri);
    }

    public HttpTunnelMessage(InputStream is) throws IOException
    {
        super(is);
    }
    
    /**
     * Builds a 200 OK response around raw bytes; HttpServerChannel.send uses this for outgoing
     * packets that are not tunnel messages.
     */
    public HttpTunnelMessage(byte[] content)
    {
        super(StatusCode.ST_SUCCESS_OK);
        setContent(content);
    }

    public HttpTunnelMessage(StatusCode statusCode, byte[] content) throws IOException
    {
        super(statusCode);
        setContent(content);
    }

    /**
     * Both channels use this to hand a received HttpMessage on as a MibMessage.
     */
    public HttpTunnelMessage(HttpMessage msg) throws IOException
    {
        super(msg);
    }

    public HttpTunnelMessage(String uri, byte[] content)
    {
        super(Method.POST, uri);
        setContent(content);
    }

    @Override
    public byte[] getData() throws IOException
    {
        // The mib data is exactly the HTTP body from getContentData, so headers and status are not
        // part of it.
        return getContentData();
    }
    

}
