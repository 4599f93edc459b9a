package hmi.network.mib.table;

/**
 * Base class for table management exception.
 */
public class MibTableException extends Exception
{
	/**
	 * Checked exception; construct it from a message or wrap a cause.
	 */
	public MibTableException(String message) {
        super(message);
    }

    public MibTableException(Throwable cause) {
        super(cause);
    }

}
