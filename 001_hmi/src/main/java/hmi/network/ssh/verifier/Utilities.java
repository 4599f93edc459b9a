package hmi.network.ssh.verifier;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages come from the bundle named after this package plus ".verifier", so the properties file
 * must sit in this package.
 */
public abstract class Utilities {
  /** the name of the resource bundle with the messages */
  static final String myBundle = Utilities.class.getPackage().getName() + ".verifier";

  /**
   * Helper method for retriving a message from the resource bundle.
   * 
   * @param token
   *          to identify the message.
   * @return the message according to the token
   */
  public static String getString(String token) {
    // Throws MissingResourceException when the bundle or the token is absent.
    return ResourceBundle.getBundle(myBundle).getString(token);
  }

  /**
   * Helper method for retriving a format message from the resource bundle.
   * 
   * @param token
   *          to identify the message.
   * @param parameters
   *          the parameters to be inserted into the message
   * @return the message according to the token
   */
  public static String getFormattedString(String token, Object[] parameters) {
    // The text follows MessageFormat rules: {0}-style placeholders, and single quotes escape.
    MessageFormat form = new MessageFormat(getString(token));
    return form.format(parameters);
  }
}
