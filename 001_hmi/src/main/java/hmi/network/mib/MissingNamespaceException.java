package hmi.network.mib;

/**
 * Exception that is thrown when a namespace is missing within a Mibname
 */
public class MissingNamespaceException extends RuntimeException
{
    /**
     * Unchecked, so callers need not declare it.
     */
    public MissingNamespaceException(final String detailMessage)
    {
        super(detailMessage);
    }
}
