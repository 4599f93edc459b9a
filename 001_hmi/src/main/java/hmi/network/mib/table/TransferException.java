/*
 * Checked exception for transmission failures, classified by a Type whose name becomes the
 * message.
 */
package hmi.network.mib.table;

/**
 * Wrapper for the Exceptions which can occur due the transmission.
 *
 */
public class TransferException extends Exception {

    public enum Type {

        NOT_CONNECTED,
        SEND,
        RECEIVE,
        LOGIN,
        HTTP_ERROR,
        UNCOMPRESS
    };
    public Type type;
    public int httpStatusCode;

    /**
     * This constructor leaves type null and takes its message from the cause.
     */
    public TransferException(Throwable cause) {
        super(cause);
    }

    public TransferException(Type type) {
        super(type.name());
        this.type = type;
    }

    public TransferException(Type type, Throwable cause) {
        super(type.name());
        // initCause is needed because the message-only super constructor sets no cause.
        initCause(cause);
        this.type = type;
    }

    public static TransferException buildHTTPException(int httpStatusCode) {
        TransferException ex = new TransferException(Type.HTTP_ERROR);
        // Among these constructors, only this factory sets httpStatusCode; otherwise it stays 0.
        ex.httpStatusCode = httpStatusCode;
        return ex;
    }
}
