/*
 * Checked exception with an optional message; the no-argument form leaves the message unset.
 */
package hmi.common.utils.exceptionstuff.exceptions;

public class NotSupportedException extends Exception
{
  public NotSupportedException( final String message )
  {
    super( message );
  }


  public NotSupportedException()
  {
  }
}
