package hmi.appletLauncher.utils;

import hmi.common.utils.BrowserUtilities;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class DesktopHelper
{
    /**
     * Opens the URI in the desktop's browser, or through BrowserUtilities where the desktop cannot
     * browse.
     */
    public static void browse(URI uri) throws IOException, InterruptedException
    {
        // Both checks are needed: getDesktop throws where Desktop is unsupported, and browse
        // throws where BROWSE is unsupported.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            Desktop.getDesktop().browse(uri);
        else
            BrowserUtilities.displayURL(uri.toURL());
    }
}
