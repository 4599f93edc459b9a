package hmi.apps.deviceBrowser.utils;

import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * LocalizationUtils
 */
public class LocalizationUtils {

   /**
    * Retrieves a string from the default resource bundle
    * 
    * @param token
    *            The token
    * @return Returns the string mapped to the given token or the given token if the token is not found in the resource bundle.
    */
   public static String getString(final String token) throws MissingResourceException {
      // An empty token is returned without a lookup. A null token throws NullPointerException.
      String ret = token;
      if (!ret.isEmpty()) {

         try {
            // Only properties files are read. The OEM bundle is passed first and the base bundle
            // second.
            final ResourceBundle oemBundle = ResourceBundle.getBundle("localization.OemResources", Locale.getDefault(), ResourceBundle.Control
                  .getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            final ResourceBundle baseBundle = ResourceBundle.getBundle("localization.Resources", Locale.getDefault(), ResourceBundle.Control
                  .getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            final ResourceBundle multiBundle = new MultiResourceBundle(oemBundle, baseBundle);
            ret = AbstractCompanyDefaults.replaceTokens(multiBundle.getString(token));
         } catch (final MissingResourceException mre) {
            System.err.println("Key: " + mre.getKey());
         }
      }

      return ret;
   }

   public static String getFormattedString(final String token, final Object... params) {
      // When the token is not found, the token itself becomes the MessageFormat pattern.
      final String text = getString(token);
      final MessageFormat form = new MessageFormat(text);
      return form.format(params);
   }
}
