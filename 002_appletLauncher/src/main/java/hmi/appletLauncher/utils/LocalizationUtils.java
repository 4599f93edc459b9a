/*
 * Looks up the localized text for a key in the properties bundle of the default locale and passes
 * it through the company token replacement. An empty key, a missing bundle or a missing key gives
 * back the key itself.
 */
package hmi.appletLauncher.utils;

import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizationUtils
{
    public static String getString(String token)
    {
        if (token.isEmpty()) return token;

        try
        {
            ResourceBundle text = ResourceBundle.getBundle("localization.Resources",
                    Locale.getDefault(), ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            return AbstractCompanyDefaults.replaceTokens(text.getString(token));
        } catch (MissingResourceException mre)
        {
            System.err.println("Key: " + mre.getKey());
            return token;
        }
    }
}
