/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package hmi.common.utils.exceptionstuff.exceptions;

public class OidException extends RuntimeException
{
  public OidException( final String message )
  {
    super( message );
  }
}
