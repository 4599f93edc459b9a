/*
 * Exception for a failed device login, classified by Type; an HTTP_ERROR built by
 * buildHttpException also carries the HTTP status code.
 */
package hmi.network.mib.table;

/**
 * A login to a device failed.
 */
public class LoginException extends Exception {

    public enum Type {

        SEND,
        RECEIVE,
        SOCKET_CONFIGURE_ERROR,
        RESPONSE_PARSE_ERROR,
        LOGIN_RESPONSE_VALIDATE_ERROR,
        PW_CHANGE_REQUESTED,
        AUTHORIZATION_FAILED,
        UNSUPPORTED_ENCODING,
        HTTP_ERROR
    }
    public final Type type;
    /**
     * Set only by buildHttpException; otherwise it stays 0.
     */
    public int httpStatusCode;

    public LoginException(Type type) {
        super(type.name());
        this.type = type;
    }

    /**
     * For example, buildHttpException(401) gives type HTTP_ERROR, message "HTTP_ERROR" and
     * httpStatusCode 401.
     */
    public static LoginException buildHttpException(int httpStatusCode) {
        LoginException ex = new LoginException(Type.HTTP_ERROR);
        ex.httpStatusCode = httpStatusCode;
        return ex;
    }
}
