package hmi.network.mops;

/**
 * Mops protocol related errors are signaled through this exception
 */
public class MopsProtocolException extends Exception {

  /**
   * Checked, since it extends Exception, so callers must catch or declare it.
   */
  public MopsProtocolException(String detailMsg) {
    super(detailMsg);
  }

  public MopsProtocolException(String detailMsg, Throwable cause) {
    super(detailMsg, cause);
  }

}
