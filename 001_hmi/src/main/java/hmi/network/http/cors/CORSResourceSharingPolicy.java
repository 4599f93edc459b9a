package hmi.network.http.cors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The resource sharing policy of CORS.
 * <p>
 * This object is a JavaBean (with getters and setters) but also with helper methods.
 * 
 */
public class CORSResourceSharingPolicy {

	/**
	 * Indicates that CORS can apply to any element.
	 */
	public static final String WILDCARD_ASTERISK = "*";

	/**
	 * The list of allowed origins. This list can be set to "*" to indicate that any origin is permitted.
	 */
	private final List<String> origins = new ArrayList<String>();

	/**
	 * The standard HTTP methods available for resource access.
	 */
	private final List<String> methods = new ArrayList<String>();

	/**
	 * The list of allowed headers.
	 */
	private final List<String> headers = new ArrayList<String>();

	/**
	 * The exposed headers in the CORS response.
	 */
	private final List<String> exposedHeaders = new ArrayList<String>();

	/**
	 * Indicates whether credentials are supported.
	 */
	private boolean supportsCredentials = false;

	/**
	 * Creates an instance of this CORSResourceSharingPolicy.
	 */
	public CORSResourceSharingPolicy() {
	}

	/**
	 * Gets the list of allowed origins.
	 * 
	 * @return the list of allowed origins
	 */
	public List<String> getOrigins() {
		// Returns the live list, not a copy, so changes made through it change the policy.
		return this.origins;
	}

	/**
	 * Adds the given origins to the list of allowed origins.
	 * 
	 * @param origins
	 *            the origins to be added
	 */
	public void setOrigins(String... origins) {
		// Appends rather than replaces, so a second call keeps the earlier origins. Duplicates are
		// kept.
		this.origins.addAll(Arrays.asList(origins));
	}

	/**
	 * Gets the list of HTTP methods.
	 * 
	 * @return the list of HTTP methods.
	 */
	public List<String> getMethods() {
		return this.methods;
	}

	/**
	 * Adds the given HTTP methods to the list of allowed methods.
	 * 
	 * @param methods
	 *            the methods to be added.
	 */
	public void setMethods(String... methods) {
		this.methods.addAll(Arrays.asList(methods));
	}

	/**
	 * Gets the list of HTTP headers.
	 * 
	 * @return the list of HTTP headers.
	 */
	public List<String> getHeaders() {
		return this.headers;
	}

	/**
	 * Adds the given HTTP headers to the list of allowed headers.
	 * 
	 * @param headers
	 *            the headers to be added.
	 */
	public void setHeaders(String... headers) {
		this.headers.addAll(Arrays.asList(headers));
	}

	/**
	 * Gets the list of exposed HTTP headers.
	 * 
	 * @return the list of exposed HTTP headers.
	 */
	public List<String> getExposedHeaders() {
		return this.exposedHeaders;
	}

	/**
	 * Adds the given HTTP headers to the list of headers exposed in the response.
	 * 
	 * @param exposedHeaders
	 *            the headers to be exposed in the response.
	 */
	public void setExposedHeaders(String... exposedHeaders) {
		this.exposedHeaders.addAll(Arrays.asList(exposedHeaders));
	}

	/**
	 * Indicates whether credentials are supported.
	 * 
	 * @return {@code true} if credentials are supported, {@code false} otherwise.
	 */
	public boolean isSupportsCredentials() {
		return supportsCredentials;
	}

	/**
	 * Sets the supported credentials, enabled or disabled.
	 * 
	 * @param supportsCredentials
	 *            {@code true} if credentials support must be enabled, {@code false} otherwise.
	 */
	public void setSupportsCredentials(boolean supportsCredentials) {
		this.supportsCredentials = supportsCredentials;
	}

	/**
	 * Checks whether the policy has an allowed origin.
	 * 
	 * @param origin
	 *            the origin to be checked by the policy.
	 * @return {@code true} if the origin is allowed, {@code false} otherwise.
	 */
	public boolean matchesOrigins(String origin) {
		// A "*" entry admits every origin, even a null one. Any other origin must match an entry
		// exactly, including case.
		return origins.contains(WILDCARD_ASTERISK) || origins.contains(origin);
	}

	/**
	 * Checks whether the policy allows an accepted HTTP method.
	 * 
	 * @param method
	 *            an HTTP method to be checked.
	 * @return {@code true} if the HTTP method is allowed, {@code false} otherwise.
	 */
	public boolean matchesMethods(String method) {
		// Exact, case-sensitive match, unlike matchesHeaders. For example, "get" does not match
		// "GET".
		return methods.contains(method);
	}

	/**
	 * Checks whether the requested headers are allowed by the policy.
	 * 
	 * @param requestHeaders
	 *            the HTTP headers from the request.
	 * @return {@code true} if <b>any</b> of the requested headers is allowed (case-insensitive), {@code false}
	 *         otherwise.
	 */
	public boolean matchesHeaders(String requestHeaders) {
		// Items are split on commas only and are not trimmed. "A, B" yields "A" and " B", and " B"
		// does not match a policy entry "B".
		List<String> requestHeadersList = CORSUtils.splitHeaderValue(requestHeaders);
		for (String requestHeader : requestHeadersList) {
			for (String header : headers) {
				if (header.equalsIgnoreCase(requestHeader)) {
					// The first requested header found in the policy is enough. For example,
					// "X-A,X-Z" matches a policy holding only "X-A".
					return true;
				}
			}
		}
		return false;
	}
}
