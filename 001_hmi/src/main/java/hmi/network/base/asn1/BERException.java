package hmi.network.base.asn1;

/**
 * 
 * Exception to be thrown for errors during BER en/decoding.
 * 
 */

public class BERException extends Exception {

  /**
   * Only a message is kept. No cause is attached.
   */
  public BERException(String message) {
    super(message);
  }

}
