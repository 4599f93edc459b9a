/*
 * Checked exception that wraps another exception, which only classes in this package can read
 * back.
 */
package hmi.common.utils.exceptionstuff.exceptions;

public class ExitFromProgressDialogException extends Exception
{
	private Exception realException;

	public ExitFromProgressDialogException(Exception realException)
	{
		this.realException = realException;
	}

	Exception getRealException()
	{
		return realException;
	}
}
