package hmi.network.mib.table;

import hmi.network.base.callback.AsyncCallback;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

/**
 * Client side of a MIB message exchange with a device. Its SessionHandler adds what the device's
 * authentication needs to each request and performs login, logout and password change.
 */
public interface ClientChannel
{
	/**
	 * The response or the error goes to the callback.
	 */
	void sendRequest(MibMessage sendMessage, RequestCallback requestCallback);

	/**
	 * The response, or completed exceptionally with the error of the request.
	 */
	CompletableFuture<Response> executeAsync(MibMessage sendMessage);

	MibMessage sendAndReceive(MibMessage sendMessage) throws TransferException;

	/**
	 * The callback is told when the session has ended.
	 */
	void close(AsyncCallback callback);

	void close() throws Exception;

	/**
	 * Longest wait for a response in milliseconds; 0 waits without limit.
	 */
	void setReadTimeout(int timeoutMillis);

	/**
	 * Returns the session values that the authentication listener also receives.
	 */
	Map<String, String> login() throws LoginException;

	void login(AsyncCallback<Map<String, String>> callback);

	/**
	 * Session of a channel. This base needs no login: it leaves requests unchanged and its login
	 * gives an empty session.
	 */
	abstract static class SessionHandler
	{
		/**
		 * Shared by every session handler for logging.
		 */
		protected static final Logger LOGGER = Logger.getLogger("MibTable.ClientChannel.Session");

		/**
		 * Told of each new session; may be null.
		 */
		protected AuthenticationListener authenticationListener;

		public interface AuthenticationListener
		{
			void afterLogin(Map<String, String> session);
		}

		/**
		 * A logout failed.
		 */
		public static class LogoutException extends Exception
		{
			public enum Type
			{
				SEND, RECEIVE
			}

			public final Type type;

			public LogoutException(Type type)
			{
				super(type.name());
				this.type = type;
			}

			public LogoutException(Type type, Throwable cause)
			{
				super(type.name(), cause);
				this.type = type;
			}
		}

		/**
		 * Prepares a message before it is sent, e.g. with the session's credentials.
		 */
		public void preRequest(MibMessage sendMessage)
		{
		}

		public Map<String, String> login() throws LoginException
		{
			// A new empty map on each call, so a caller may fill it.
			return new TreeMap<>();
		}

		/**
		 * Finishes on the calling thread before returning; only LoginException goes to onFailure,
		 * and any other exception propagates to the caller.
		 */
		public void login(AsyncCallback<Map<String, String>> callback)
		{
			try
			{
				callback.onSuccess(login());
			}
			catch (LoginException ex)
			{
				callback.onFailure(ex);
			}
		}

		public void setLoginTimeout(int loginTimeout)
		{
		}

		public void setLogoutTimeout(Integer logoutTimeout)
		{
		}

		public void close(AsyncCallback callback)
		{
			// Nothing to log out, so it succeeds at once with a null result.
			callback.onSuccess(null);
		}

		public void close() throws LogoutException
		{
		}

		public void pwChange(String newPassword, AsyncCallback callback)
		{
			// Always fails here; sessions that support password change override it.
			callback.onFailure(new UnsupportedOperationException("No password change in this session"));
		}
	}
}
