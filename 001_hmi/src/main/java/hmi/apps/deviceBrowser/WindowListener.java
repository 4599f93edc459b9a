package hmi.apps.deviceBrowser;

/**
 * Informed when the GUI window of a device, opened through the applet launcher, opens or closes.
 */
public interface WindowListener {
    /**
     * The address is the one passed to startAppletLauncher.
     */
    void appletWindowOpened(String address);

    void appletWindowClosed(String address);
}
