/*
 * Checked exception that carries only an HTTP status code, which drives its text, equality and
 * hash.
 */
package hmi.network.mib.table;

/**
 * Just a wrapper including the status code.
 *
 *
 */
public class RequestException extends Exception {

    private final int statusCode;

    public RequestException(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getHttpStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "RequestException, HTTP Status: " + statusCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RequestException) {
            RequestException compareObj = (RequestException) obj;
            // Two instances are equal when their status codes match, whatever their stack traces.
            return statusCode == compareObj.statusCode;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // For status 404 the hash is 5*67+404 = 739.
        hash = 67 * hash + this.statusCode;
        return hash;
    }
}
