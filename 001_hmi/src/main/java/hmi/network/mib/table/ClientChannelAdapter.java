/*
 * Implements the ClientChannel calls on top of one abstract send. sendRequest lets the session
 * handler prepare the message and then sends it, and executeAsync turns the callback into a
 * CompletableFuture. sendAndReceive blocks on that future for at most readTimeout. Login and close
 * go straight to the session handler.
 */
package hmi.network.mib.table;

import hmi.network.base.callback.AsyncCallback;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

/**
 * Base of the client channels: a subclass transmits a message in send; the session handler
 * prepares each request and performs login and logout.
 */
public abstract class ClientChannelAdapter implements ClientChannel
{
	protected static Logger LOGGER = Logger.getLogger("MibTable.ClientChannel");

	/**
	 * This default handler leaves requests unchanged and its login returns an empty map;
	 * setSessionHandler replaces it.
	 */
	protected ClientChannel.SessionHandler sessionHandler = new ClientChannel.SessionHandler()
	{
	};

	private int readTimeout;

	/**
	 * Transmits a prepared message; the response or the error goes to the callback.
	 */
	protected abstract void send(MibMessage sendMessage, RequestCallback requestCallback);

	public void setSessionHandler(ClientChannel.SessionHandler sessionHandler)
	{
		this.sessionHandler = sessionHandler;
	}

	/**
	 * Without sessions there is nothing to log in again.
	 */
	public void setAutoRelogin(boolean relogin, String... uris)
	{
	}

	@Override
	public void sendRequest(MibMessage sendMessage, RequestCallback requestCallback)
	{
		// preRequest must run before send so that the transmitted message already carries what the
		// session adds.
		sessionHandler.preRequest(sendMessage);
		send(sendMessage, requestCallback);
	}

	@Override
	public CompletableFuture<Response> executeAsync(MibMessage sendMessage)
	{
		CompletableFuture<Response> future = new CompletableFuture<>();
		sendRequest(sendMessage, new RequestCallback()
		{
			@Override
			public void onResponseReceived(Request req, Response resp)
			{
				future.complete(resp);
			}

			@Override
			public void onError(Request req, Exception exception)
			{
				future.completeExceptionally(exception);
			}
		});
		return future;
	}

	@Override
	public MibMessage sendAndReceive(MibMessage sendMessage) throws TransferException
	{
		CompletableFuture<Response> future = executeAsync(sendMessage);
		try
		{
			// A readTimeout of 0 or less waits without limit. With 5000 the wait ends after 5 s,
			// and the TimeoutException becomes a RECEIVE TransferException.
			return (readTimeout > 0 ? future.get(readTimeout, TimeUnit.MILLISECONDS) : future.get()).getMibMessage();
		}
		catch (ExecutionException ex)
		{
			// The cause is the exception passed to onError, so the TransferException carries the
			// channel's own error rather than the wrapper.
			throw new TransferException(TransferException.Type.RECEIVE, ex.getCause());
		}
		catch (InterruptedException | TimeoutException ex)
		{
			throw new TransferException(TransferException.Type.RECEIVE, ex);
		}
	}

	@Override
	public void setReadTimeout(int timeoutMillis)
	{
		readTimeout = timeoutMillis;
	}

	@Override
	public Map<String, String> login() throws LoginException
	{
		return sessionHandler.login();
	}

	@Override
	public void login(AsyncCallback<Map<String, String>> callback)
	{
		sessionHandler.login(callback);
	}

	/**
	 * Ends the session.
	 */
	@Override
	public void close() throws Exception
	{
		sessionHandler.close();
	}

	@Override
	public void close(AsyncCallback callback)
	{
		sessionHandler.close(callback);
	}
}
