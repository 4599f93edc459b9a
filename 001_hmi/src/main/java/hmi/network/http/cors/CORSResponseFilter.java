package hmi.network.http.cors;

import hmi.network.http.HttpMessage;

/**
 * Define a response filter with Cross-Origin Resource Sharing (CORS) for incoming requests. It will handle the
 * following scenarios:
 * <ul>
 * <li>CORS Preflight Requests: this kind of request uses the HTTP method <em>OPTIONS</em>. In this case this filter
 * returns the allowed list of headers and methods.</li>
 * 
 * <li>CORS Simple Requests: any other request method that is not OPTIONS, but handling the CORS policy
 * (Access-Control-* headers).</li>
 * </ul>
 * 
 */
public class CORSResponseFilter
{

	/**
	 * Defines the max age for the CORS preflight.
	 */
	private int maxAge = -1;

	/**
	 * Defines the CORS policy.
	 */
	private CORSResourceSharingPolicy policy;

	/**
	 * Creates an instance of this CORSResponseFilter.
	 */
	public CORSResponseFilter()
	{
	}

	/**
	 * Creates an instance of this CORSResponseFilter receiving at construction time the CORS policy for this filter.
	 * 
	 * @param policy
	 *        the policy needed to apply CORS headers
	 */
	public CORSResponseFilter(CORSResourceSharingPolicy policy)
	{
		this.policy = policy;
	}

	/**
	 * Applies the CORS headers to the response, depending on the kind of the request.
	 * 
	 * @param request
	 *        the incoming request
	 * @param containerResponse
	 *        the response to be filtered
	 */
	public void filter(HttpMessage request, HttpMessage containerResponse)
	{
		// A simple request is by definition not a preflight, so at most one branch runs. A request
		// without Origin gets no CORS headers.
		if (CORSUtils.isCORSSimpleRequest(request))
		{
			filterSimpleRequest(request, containerResponse);
		}
		else if (CORSUtils.isCORSPreflightRequest(request))
		{
			filterPreflightRequest(request, containerResponse);
		}
	}

	/**
	 * Applies the filter for Simple Requests.
	 * 
	 * @param request
	 *        the incoming request
	 * @param response
	 *        the response to be filtered
	 */
	private void filterSimpleRequest(HttpMessage request, HttpMessage response)
	{
		String originValue = request.getStringParameterValue("Origin");
		// The policy must be set before filtering, because the default constructor leaves it null.
		if (policy.matchesOrigins(originValue))
		{
			// Echoes the request's own origin, not "*", even when the policy holds the wildcard.
			response.setRequestProperty("Access-Control-Allow-Origin", originValue);
			if (policy.isSupportsCredentials())
			{
				response.setRequestProperty("Access-Control-Allow-Credentials", Boolean.TRUE.toString());
			}
			// Expose-Headers is sent only when at least one exposed header is configured.
			if (!policy.getExposedHeaders().isEmpty())
			{
				response
						.setRequestProperty("Access-Control-Expose-Headers",
								CORSUtils.buildHeaderValue(policy.getExposedHeaders()));
			}
		}
	}

	/**
	 * Applies the filter for Preflight Requests.
	 * 
	 * @param request
	 *        the incoming request
	 * @param response
	 *        the response to be filtered
	 */
	private void filterPreflightRequest(HttpMessage request, HttpMessage response)
	{
		String originValue = request.getStringParameterValue("Origin");
		if (policy.matchesOrigins(originValue))
		{
			String method = request.getStringParameterValue("Access-Control-Request-Method");
			// A preflight without Access-Control-Request-Method gets no CORS headers at all.
			if (method != null)
			{
				String headers = request.getStringParameterValue("Access-Control-Request-Headers");
				// Both checks must pass, and the header check passes when no headers are requested. The
				// method must match exactly, and one matching requested header is enough.
				if (policy.matchesMethods(method)
						&& (headers == null || headers.trim().isEmpty() || policy.matchesHeaders(headers)))
				{
					response.setRequestProperty("Access-Control-Allow-Origin", originValue);
					if (policy.isSupportsCredentials())
					{
						response
								.setRequestProperty("Access-Control-Allow-Credentials", Boolean.TRUE
										.toString());
					}
					// -1 means Max-Age is not sent. Any other value is sent as-is, e.g. 600 gives
					// "600".
					if (maxAge != -1)
					{
						response.setRequestProperty("Access-Control-Max-Age", Integer.toString(maxAge));
					}
					// The response lists every configured method and header, not only the ones
					// requested.
					response.setRequestProperty("Access-Control-Allow-Methods",
							CORSUtils.buildHeaderValue(policy.getMethods()));
					response.setRequestProperty("Access-Control-Allow-Headers",
							CORSUtils.buildHeaderValue(policy.getHeaders()));
				}
			}
		}
	}

	/**
	 * Gets the current CORS policy.
	 * 
	 * @return the current CORS policy
	 */
	public CORSResourceSharingPolicy getPolicy()
	{
		return policy;
	}

	/**
	 * Sets the CORS policy.
	 * 
	 * @param policy
	 *        the policy to be set
	 */
	public void setPolicy(CORSResourceSharingPolicy policy)
	{
		this.policy = policy;
	}

	/**
	 * Gets the cache for CORS preflight seconds.
	 * 
	 * @return the max age in seconds
	 */
	public int getMaxAge()
	{
		return maxAge;
	}

	/**
	 * Sets the cache for CORS preflight seconds.
	 * 
	 * @param maxAge
	 *        the max age in seconds to be set
	 */
	public void setMaxAge(int maxAge)
	{
		this.maxAge = maxAge;
	}
}
