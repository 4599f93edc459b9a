package hmi.network.http;

import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Query represents a query string of
 * an HTTP message URI.
 *
 * A query string has the form parameter1=value1&parameter2=value2
 *
 */
public class Query {

    private Query() {
        // empty, can only be created by the parse method
    };

    private final Properties properties = new Properties();

    /**
     * Parse a query string
     * @param query string to parse
     * @return new Query object
     * @throws ParseException in case of invalid syntax
     */
    public static Query parse(String query) throws ParseException {
        try {
            Query q = new Query();
            // A null query gives an empty Query.
            if (query != null) {
                // For example, "a=1&b=2" gives a→1 and b→2. Empty tokens from "&&" are skipped,
                // and a repeated key keeps its last value. "a=b=c" maps a to "b=c" because the
                // split happens at the first '='.
                StringTokenizer st = new StringTokenizer(query, "&"); // $NON-NLS-1$
                String parameterAndValue;
                while (st.hasMoreTokens()) {
                    parameterAndValue = st.nextToken();
                    int sep = parameterAndValue.indexOf("="); // $NON-NLS-1$
                    // A token without '=' makes indexOf return -1, so substring throws. That
                    // exception becomes a ParseException below.
                    q.properties.setProperty(parameterAndValue.substring(0, sep), parameterAndValue.substring(sep + 1));
                }
            }
            return q;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * Returns a property for the given attribute name that has an integer value
     *
     * @param parameter attribute name whose value is queried
     * @return Integer representing the value of the query for the given parameter as an integer or null
     * if the parameter has not been found
     */
    public Integer getIntegerValue(String parameter) {
        String v = getStringValue(parameter);
        // A non-numeric value throws NumberFormatException, which is not wrapped.
        return v == null ? null : Integer.valueOf(Integer.parseInt(v));
    }

    /**
     * @param parameter
     * @return string value for the given parameter
     */
    public String getStringValue(String parameter) {
        return properties.getProperty(parameter);
    }

    /**
     * Check if a specific key has been set
     * @param key key to verify
     * @return <code>true</code> if the specified key is in the Query
     */
    public boolean containsKey(String key) {
        // Keys are matched exactly, including case.
        return properties.containsKey(key);
    }

    /**
     * @return a set of all the
     * properties where each one represents
     * a key of the query
     */
    public Set<String> stringPropertyNames() {
        return properties.stringPropertyNames();
    }
}
