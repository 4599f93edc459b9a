package hmi.apps.deviceBrowser;

import hmi.apps.deviceBrowser.components.LoadPanel;
import hmi.apps.deviceBrowser.model.DeviceInfo;
import hmi.apps.deviceBrowser.model.NetworkConfig;
import hmi.apps.deviceBrowser.utils.AlertUtils;
import hmi.apps.deviceBrowser.utils.LocalizationUtils;
import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.common.utils.BrowserUtilities;
import hmi.common.utils.exelauncher.StdInOutExeLauncher;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.control.Alert;

/**
 * Opens the GUI of devices through the applet launcher: a child JVM per address, on this program's
 * class path, whose output lines (ImageFileName:, ProductName:, Address:, Finished, Error:,
 * Info:BROWSER) tell how the opening goes. The launcher takes "Show" and "EXIT" on its input.
 */
public class AppletLauncherManager {
    private static final String IMAGE_FILE_NAME = "ImageFileName:";
    private static final String PRODUCT_NAME = "ProductName:";
    private static final String ADDRESS = "Address:";
    private static final String FINISHED = "Finished";
    private static final String ERROR = "Error:";
    private static final String INFO_BROWSER = "Info:BROWSER";

    private final NetworkConfig networkConfig;
    private final Map<String, StdInOutExeLauncher> launchers = new HashMap<>();
    private String browserCmd;

    public AppletLauncherManager(NetworkConfig networkConfig) {
        this.networkConfig = networkConfig;
    }

    /**
     * The browser of the external application settings for devices that the launcher hands to the
     * browser; null: the system's browser.
     */
    public void setBrowserCmd(String browserCmd) {
        this.browserCmd = browserCmd;
    }

    /**
     * Starts the launcher for the address, or brings the window of its running launcher to the
     * front. The load panel shows until the launcher has opened the device or failed; its cancel
     * ends the launcher. On success the device is added to the device list, or its entry updated,
     * if addDevice is set.
     */
    public synchronized void startAppletLauncher(String address, LoadPanel loadPanel, WindowListener windowListener, boolean addDevice) {
        // Launchers are keyed by the requested address. A second request for that address starts
        // no second JVM; "Show" asks the running launcher to bring its window to the front.
        StdInOutExeLauncher running = launchers.get(address);
        if (running != null) {
            running.writeToStdin("Show\n");
            return;
        }
        // the launcher's applet gets an AWT app context of its own, and the same company defaults
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "--add-exports",
                "java.desktop/sun.awt=ALL-UNNAMED", "-cp", System.getProperty("java.class.path")));
        // The product defaults are passed on only when this program was started with them, so the
        // child resolves the same company defaults.
        if (System.getProperty(AbstractCompanyDefaults.PRODUCT_DEFAULTS) != null) {
            cmd.add("-D" + AbstractCompanyDefaults.PRODUCT_DEFAULTS + "=" + System.getProperty(AbstractCompanyDefaults.PRODUCT_DEFAULTS));
        }
        cmd.addAll(List.of(AbstractCompanyDefaults.getString(AbstractCompanyDefaults.DEVICE_BROWSER_APPLET_LAUNCHER_CLASS), "-address", address));
        StdInOutExeLauncher launcher = new StdInOutExeLauncher(cmd.toArray(new String[0]));
        Opening opening = new Opening(address, loadPanel, windowListener, addDevice);
        // The panel is started before the launcher. Every path after this, including a failed
        // start, reaches loaded(), which stops it exactly once.
        loadPanel.start();
        try {
            launcher.start();
        } catch (IOException ex) {
            // A start that fails goes the same way as an Error: line from the launcher. Nothing is
            // put into launchers, so the next request tries again.
            opening.line(ERROR + ex.getMessage());
            return;
        }
        launcher.setStdoutLinePrintWriter(opening::line);
        // Cancel destroys the process. The waiter thread then removes the entry and calls ended().
        loadPanel.setListener(launcher::destroy);
        launchers.put(address, launcher);
        // The entry is removed under the manager's lock, which startAppletLauncher and stopAll
        // also hold. Once a launcher has ended, the next request for its address starts a fresh
        // one.
        Thread waiter = new Thread(() -> {
            launcher.waitForCompletion();
            synchronized (this) {
                launchers.remove(address);
            }
            opening.ended();
        }, "AppletLauncher " + address);
        // A daemon thread, so waiting on a launcher never keeps this JVM running.
        waiter.setDaemon(true);
        waiter.start();
    }

    /**
     * Asks every running launcher to exit.
     */
    public synchronized void stopAll() {
        // This only sends EXIT; it does not wait for any launcher to end.
        for (StdInOutExeLauncher launcher : launchers.values()) {
            launcher.writeToStdin("EXIT\n");
        }
    }

    /**
     * One run of the launcher, told its output lines on the launcher's reader thread.
     */
    private class Opening {
        private final String address;
        private final LoadPanel loadPanel;
        private final WindowListener windowListener;
        private final boolean addDevice;
        private String imageFileName;
        private String productName;
        private String url;
        private boolean loading = true;
        private boolean opened;

        Opening(String address, LoadPanel loadPanel, WindowListener windowListener, boolean addDevice) {
            this.address = address;
            this.loadPanel = loadPanel;
            this.windowListener = windowListener;
            this.addDevice = addDevice;
        }

        void line(String line) {
            if (line.startsWith(IMAGE_FILE_NAME)) {
                imageFileName = line.substring(IMAGE_FILE_NAME.length());
            } else if (line.startsWith(PRODUCT_NAME)) {
                productName = line.substring(PRODUCT_NAME.length());
            } else if (line.startsWith(ADDRESS)) {
                url = line.substring(ADDRESS.length());
            } else if (line.equals(FINISHED)) {
                loaded();
                // opened() touches the device list and the window listener, so it runs on the
                // JavaFX thread.
                Platform.runLater(this::opened);
            } else if (line.startsWith(ERROR)) {
                loaded();
                AlertUtils.showAlert(Alert.AlertType.ERROR, LocalizationUtils.getString("global.string.error"), line.substring(ERROR.length()));
            } else if (line.equals(INFO_BROWSER)) {
                loaded();
                try {
                    BrowserUtilities.displayURL(new URL(url), browserCmd, true);
                } catch (IOException | InterruptedException ex) {
                    AlertUtils.showAlert(Alert.AlertType.ERROR, LocalizationUtils.getString("global.string.error"), ex.getMessage());
                }
            }
        }

        /**
         * The flag lets Finished, Error:, Info:BROWSER and the end of the process each call this.
         * The panel is still stopped only once, which balances the single start.
         */
        private synchronized void loaded() {
            if (loading) {
                loading = false;
                loadPanel.stop();
            }
        }

        private void opened() {
            opened = true;
            windowListener.appletWindowOpened(address);
            if (addDevice) {
                // a known device keeps its entry: its name and icon are updated
                networkConfig.addDevice(new DeviceInfo(url, 0, imageFileName, productName));
                // Calls are counted on the entry found by the launcher's reported address. That
                // entry is the one it kept if the device was already listed.
                DeviceInfo device = device();
                device.callsProperty().set(device.callsProperty().get() + 1);
                device.openProperty().set(true);
                networkConfig.sortDevices();
                networkConfig.notification();
            }
        }

        void ended() {
            // A launcher that exits without any output still hides the panel.
            loaded();
            Platform.runLater(() -> {
                DeviceInfo device = device();
                if (device != null) {
                    device.openProperty().set(false);
                }
                // Closing is reported only after opening was reported. Both this check and
                // opened() run on the JavaFX thread.
                if (opened) {
                    windowListener.appletWindowClosed(address);
                }
            });
        }

        /**
         * Matches the Address: line of the launcher, not the requested address. It returns null
         * when no entry matches or no address was reported.
         */
        private DeviceInfo device() {
            for (DeviceInfo device : networkConfig.getDeviceList()) {
                if (device.getAddress().equals(url)) {
                    return device;
                }
            }
            return null;
        }
    }
}
