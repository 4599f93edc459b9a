/*
 * Checked exception for a value that could not be converted, optionally carrying the offending
 * input. Only the constructors that take an input set it; with the others, getInput returns null.
 */
package hmi.network.mib;

public class NotConvertableException
        extends Exception
{
    private Object input;

    public NotConvertableException()
    {
        super();
    }

    public Object getInput()
    {
        return input;
    }

    public NotConvertableException(String detailMessage)
    {
        super(detailMessage);
    }

    public NotConvertableException(String detailMessage, Object input)
    {
        super(detailMessage);
        this.input = input;
    }

    public NotConvertableException(String detailMessage, Throwable cause)
    {
        super(detailMessage, cause);
    }

    public NotConvertableException(String detailMessage, Throwable cause, Object input)
    {
        super(detailMessage, cause);
        this.input = input;
    }

}
