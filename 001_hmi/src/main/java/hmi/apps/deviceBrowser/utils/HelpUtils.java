/*
 * Opens the help system with fixed arguments: index MainHelp.hs, an empty help topic, the 16-pixel
 * brand icon (icon name, then "16", then the extension, default ".gif"), the brand title, the
 * default locale's language and permanent mode.
 */
package hmi.apps.deviceBrowser.utils;

import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.common.utils.helpsystem.HelpSystem;

import java.util.Locale;

public class HelpUtils {

   public static void openHelpSystem() {
      HelpSystem.main(new String[] { "-indexFile", "MainHelp.hs", "-help", "", "-icon", AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_NAME") + 16
            + AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_APPLICATION_ICON_EXT", ".gif"), "-title", AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_TITLE"), "-lang",
            Locale.getDefault().getLanguage(), "-permanentMode", "true" });
   }
}
