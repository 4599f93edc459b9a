package hmi.network.mib.displayHint;

/**
 * A DISPLAY-HINT does not follow the RFC 2579 grammar.
 */
public class ParseException extends Exception {

    /**
     * The parser puts the whole hint into the message for context.
     */
    public ParseException(String message) {
        super(message);
    }
}
