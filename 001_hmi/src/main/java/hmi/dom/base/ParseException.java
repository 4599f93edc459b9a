package hmi.dom.base;

/**
 * {@link Document} parse failure.
 */
public class ParseException extends Exception {

    /**
     * cause holds the parser failure, such as a SAXException.
     */
    public ParseException(Throwable cause) {
        super(cause);
    }
}
