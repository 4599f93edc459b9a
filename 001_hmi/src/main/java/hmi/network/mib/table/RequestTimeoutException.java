package hmi.network.mib.table;

/**
 * Timeout needs to defined as a real exception, because the caller requires a
 * valid response package and there is no value for this indication.
 *
 */
public class RequestTimeoutException extends Exception {

    /**
     * No detail message is set; use the String constructor to describe the timeout.
     */
    public RequestTimeoutException() {
        super();
    }

    public RequestTimeoutException(String detailMsg) {
        super(detailMsg);
    }
}
