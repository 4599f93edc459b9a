package hmi.appletLauncher;

import hmi.appletLauncher.utils.Utils;
import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.awt.EventQueue;
import java.util.Arrays;

/**
 * Starts the applet launcher: installs the company defaults, then opens the device of the
 * arguments (see AppletLauncher's usage) on the Swing thread.
 */
public class AppletLauncherMain
{
    public static void main(String[] args)
    {
        AbstractCompanyDefaults.initFromSystemProperty();
        Utils.setLookAndFeel();
        // an app context of its own for the applet needs java.desktop's sun.awt
        // (--add-exports java.desktop/sun.awt=ALL-UNNAMED): without it the applet runs in the launcher's
        if (args.length > 0 && !Arrays.asList(args).contains("-XuseAppContext")
                && !EventQueue.class.getModule().isExported("sun.awt", AppletLauncherMain.class.getModule()))
        {
            // Appended only when the caller gave no -XuseAppContext and there are arguments: ["h"]
            // becomes ["h", "-XuseAppContext", "false"].
            args = Arrays.copyOf(args, args.length + 2);
            args[args.length - 2] = "-XuseAppContext";
            args[args.length - 1] = "false";
        }
        AppletLauncher launcher = new AppletLauncher(args);
        // The launcher builds Swing windows, so it runs on the event thread.
        EventQueue.invokeLater(launcher::run);
    }
}
