/*
 * Declares a handler that receives an HTTP request message, exposes a list of request URIs and can
 * be stopped. process returns a ProcessResponse saying whether the request was handled.
 */
package hmi.network.http.tunnel;

import hmi.network.http.HttpMessage;

import java.io.IOException;
import java.util.List;

public interface Authenticator
{

  public ProcessResponse process(final HttpMessage requestMsg) throws IOException;

  public List<String> getRequestURIs();

  public void stop();

  public static class ProcessResponse
  {
    private final boolean processed;
    private final HttpMessage msg;

    /**
     * Private, so the two factories are the only way to build one: a processed result always holds
     * a non-null message, and an unprocessed one holds null.
     */
    private ProcessResponse(boolean processed, HttpMessage msg)
    {
      this.processed = processed;
      this.msg = msg;
    }

    public static ProcessResponse buildProcessed(HttpMessage msg)
    {
      if (msg == null)
      {
        throw new IllegalArgumentException("HttpMessage is NULL");
      }
      return new ProcessResponse(true, msg);
    }

    public static ProcessResponse buildUnprocessed()
    {
      return new ProcessResponse(false, null);
    }

    public boolean isProcessed()
    {
      return processed;
    }

    public HttpMessage getMsg()
    {
      return msg;
    }
  }
}
