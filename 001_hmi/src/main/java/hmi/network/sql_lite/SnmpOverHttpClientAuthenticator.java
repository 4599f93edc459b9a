/*
 * Logs in over an HTTP tunnel channel by posting the URL-encoded user name and password from the
 * authentication scheme to a fixed login page. It then reads one HTTP response from the channel's
 * input stream and parses its content into connection info. The result is a sorted map holding the
 * access flag and the user name. The asynchronous variant runs the blocking login on the calling
 * thread and only defers the callback. Each failing step becomes a LoginException whose type names
 * the stage, and an empty response also closes the socket.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.common.concurrent.Scheduler;
import hmi.dom.base.ValidateException;
import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.utils.AuthenticationScheme;
import hmi.network.http.HttpMessage;
import hmi.network.http.tunnel.ConnectionInfo;
import hmi.network.http.tunnel.HttpClientChannel;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.LoginException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;

@GwtIncompatible
public
class SnmpOverHttpClientAuthenticator extends ClientChannel.SessionHandler
{
	private final HttpClientChannel channel;
	private final AuthenticationScheme authenticationScheme;
	/**
	 * Header value and request path sent with every login POST.
	 */
	private static final String USER_AGENT_VALUE = "WebInterface";
	private static final String LOGIN_URL = "/base/hmlogin_snmp.html";

	/**
	 * The channel must be an HttpClientChannel; any other ClientChannel makes the cast throw
	 * ClassCastException at construction.
	 */
	public SnmpOverHttpClientAuthenticator(ClientChannel channel, AuthenticationScheme authenticationScheme)
	{
		this.authenticationScheme = authenticationScheme;
		this.channel = (HttpClientChannel) channel;
	}

	/**
	 * Runs the whole blocking login exchange on the caller's thread, then hands the success or
	 * failure to the callback through a deferred Scheduler task instead of calling it inline.
	 */
	@Override
	public void login(AsyncCallback<Map<String, String>> callback)
	{
		try
		{
			Map<String, String> result = login();
			Scheduler.get().scheduleDeferred(() -> callback.onSuccess(result));
		} catch (LoginException loginEx)
		{
			Scheduler.get().scheduleDeferred(() -> callback.onFailure(loginEx));
		}
	}

	@Override
	public Map<String, String> login() throws LoginException
	{
		HttpMessage sndMsg;

		try
		{
			sndMsg = buildLoginMessage(authenticationScheme.getUserName(), authenticationScheme.getPassword());
		} catch (UnsupportedEncodingException ex)
		{
			throw new LoginException(LoginException.Type.UNSUPPORTED_ENCODING);
		}

		byte[] completeMsg = sndMsg.getCompleteMsg();
		// the message body carries the credentials, so it is not logged
		LOGGER.log(Level.FINEST, "Send login message ({0} bytes)", completeMsg.length);

		// An IOException while writing is reported as a SEND failure.
		try
		{
			channel.write(completeMsg);
		} catch (IOException ex)
		{
			throw new LoginException(LoginException.Type.SEND);
		}
		LOGGER.log(Level.FINEST, "ok, successfully send login message");

		HttpMessage receivedMsg;
		try
		{
			// note that the http message maybe should be buffered instead of payload only!
			receivedMsg = new HttpMessage(channel.getInputStream());
		} catch (IOException ex)
		{
			throw new LoginException(LoginException.Type.RECEIVE);
		}
		// Only this failure path closes the socket; the other receive and parse failures leave it
		// open.
		if (receivedMsg.getContent() == null)
		{
			// close connection, if server send an empty
			// content for login
			closeFromLoginProcedure();
			throw new LoginException(LoginException.Type.RECEIVE);
		}
		LOGGER.log(Level.FINEST, "Received HTTP content for login:\n {0}", new String(receivedMsg.getContent()));

		ConnectionInfo info;

		try
		{
			// Each parse failure maps to its own type: an IOException to RECEIVE, a validation
			// error to LOGIN_RESPONSE_VALIDATE_ERROR, and a parse error to RESPONSE_PARSE_ERROR.
			info = ConnectionInfo.parseHttpContent(new XmlJavaDocHelper(), new String(receivedMsg.getContentData()));
		} catch (IOException ex)
		{
			throw new LoginException(LoginException.Type.RECEIVE);
		} catch (ValidateException ex)
		{
			throw new LoginException(LoginException.Type.LOGIN_RESPONSE_VALIDATE_ERROR);
		} catch (hmi.dom.base.ParseException ex)
		{
			throw new LoginException(LoginException.Type.RESPONSE_PARSE_ERROR);
		}

		// Because the TreeMap sorts its keys, "access" comes before "username", and access holds
		// "true" or "false".
		SortedMap<String, String> map = new TreeMap<>();
		map.put("access", Boolean.toString(info.isAccessAllowed()));
		map.put("username", info.getUsername());
		return map;

	}

	/**
	 * The Host header is taken from the channel's remote address, which must be an
	 * InetSocketAddress for the cast to succeed.
	 */
	private HttpMessage buildLoginMessage(String userName, byte[] password)
			throws UnsupportedEncodingException
	{

		// Both fields are URL-encoded as UTF-8; for example, user "a b" with password "x&y" gives
		// username=a+b&password=x%26y. The password bytes are first decoded with the platform
		// default charset.
		String credentials = "username=" + URLEncoder.encode(userName, "UTF-8")
				+ "&password=" + URLEncoder.encode(new String(password), "UTF-8");

		HttpMessage msg = HttpMessage.buildRequestMessage(HttpMessage.Method.POST, LOGIN_URL);
		msg.setRequestProperty("accept", "text/html");
		msg.setRequestProperty("content-type", "application/x-www-form-urlencoded");
		msg.setRequestProperty("user-agent", USER_AGENT_VALUE);
		msg.setRequestProperty("host", ((InetSocketAddress)channel.getRemoteSocketAddress()).getHostString());
		msg.setRequestProperty("connection", "Keep-Alive");
		msg.setRequestProperty("cache-control", "no-cache");
		msg.setContent(credentials.getBytes());

		return msg;
	}

	/**
	 * Swallows an IOException from closing, so the caller still receives the LoginException that
	 * triggered the close.
	 */
	private void closeFromLoginProcedure()
	{
		try
		{
			channel.closeSocket();
		} catch (IOException e)
		{
			// there should be no real failure
		}
	}
}
