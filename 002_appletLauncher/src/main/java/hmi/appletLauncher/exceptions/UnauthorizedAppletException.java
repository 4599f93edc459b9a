package hmi.appletLauncher.exceptions;

/**
 * Thrown when an applet's signature is missing, not supported or not accepted by the user.
 */
public class UnauthorizedAppletException extends RuntimeException
{
    /**
     * It is unchecked, so callers need not declare it, and it carries no cause.
     */
    public UnauthorizedAppletException(String message)
    {
        super(message);
    }
}
