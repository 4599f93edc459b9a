package hmi.network.http;

/**
 * An exception for further abstraction
 *
 */
public class ParseException extends RuntimeException {
    /**
     * This is unchecked, so it can leave methods that declare only IOException.
     */
    ParseException(Throwable cause) {
        super(cause);
    }

    ParseException() {
        super();
    }
}
