package hmi.network.http.cors;

import hmi.network.http.HttpMessage;

import java.util.Arrays;
import java.util.List;

/**
 * Helper class with useful methods for processing CORS messages.
 * 
 */
public final class CORSUtils
{

	/**
	 * Forbidden default constructor of this utility class.
	 */
	private CORSUtils()
	{
	}

	/**
	 * Checks whether the received message is a CORS simple request.
	 * 
	 * @param message
	 *        the message to be checked
	 * @return {@code true} if the message is a CORS simple request, {@code false} otherwise
	 */
	static boolean isCORSSimpleRequest(HttpMessage message)
	{
		// Any request with Origin that is not OPTIONS counts as simple. An OPTIONS request without
		// Origin is neither simple nor preflight.
		return (!isCORSPreflightRequest(message))
				&& message.existsParameter("Origin");
	}

	/**
	 * Checks whether the received message is a CORS preflight request.
	 * 
	 * @param message
	 *        the message to be checked
	 * @return {@code true} if the message is a CORS preflight request, {@code false} otherwise
	 */
	public static boolean isCORSPreflightRequest(HttpMessage message)
	{
		// A preflight needs both the OPTIONS method and an Origin parameter.
		return HttpMessage.Method.OPTIONS.equals(message.getMethod())
				&& message.existsParameter("Origin");
	}

	/**
	 * Builds a CORS HTTP response header value.
	 * 
	 * @param valueList
	 *        the response header value list to be built
	 * @return the built value
	 */
	static String buildHeaderValue(List<String> valueList)
	{
		StringBuilder sb = new StringBuilder();
		String sep = "";
		for (String value : valueList)
		{
			sb.append(sep).append(value);
			// The separator goes only between items, so ["GET","POST"] gives "GET,POST" and an
			// empty list gives "".
			sep = ",";
		}
		return sb.toString();
	}

	/**
	 * Splits a request header value.
	 * 
	 * @param headerValue
	 *        the request header value to be split
	 * @return a list of split items
	 */
	static List<String> splitHeaderValue(String headerValue)
	{
		// "a,b" gives ["a","b"] with no trimming. The returned list is fixed-size.
		return Arrays.asList(headerValue.split(","));
	}
}
