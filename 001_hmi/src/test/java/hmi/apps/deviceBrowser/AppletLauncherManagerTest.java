/*
 * Tests AppletLauncherManager across two JVMs. The test starts a device web server, marks its
 * certificate and signature as accepted, and runs this class's main in a child JVM. main drives
 * the manager and prints one line per event, and the test reads those lines in order. main opens a
 * reachable device, then an address where nothing listens, then stops everything, and it ends with
 * System.exit once its lines are out.
 */
package hmi.apps.deviceBrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hmi.appletLauncher.AppletLauncherTest;
import hmi.apps.deviceBrowser.components.LoadPanel;
import hmi.apps.deviceBrowser.model.DeviceInfo;
import hmi.apps.deviceBrowser.model.NetworkConfig;
import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.stubs.DeviceWebServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening devices from the device browser: main of this class creates the manager as the main
 * window does, in a child JVM whose working folder holds the launcher's accepted certificates,
 * and prints what the main window sees (needs a display).
 */
@Timeout(120)
class AppletLauncherManagerTest {

    @TempDir
    Path dir;

    @Test
    void openedDeviceLandsInTheListAndUnreachableOneShowsTheLaunchersError() throws Exception {
        DeviceWebServer device = DeviceWebServer.start("applet", 0, 0);
        try {
            int port = device.https.getAddress().getPort();
            AppletLauncherTest.acceptForGood(device, dir);

            Process browser = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                    System.getProperty("java.class.path"), AppletLauncherManagerTest.class.getName(), "127.0.0.1:" + port, "127.0.0.1:1")
                    .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(browser.getInputStream()));
            assertEquals("opened 127.0.0.1:" + port, out.readLine());
            // The device line is printed after the opened event, so its fields are read while the
            // window is open.
            assertEquals("device https://127.0.0.1:" + port + " Rail Switch Power rsp.png calls 1 open true", out.readLine());
            assertEquals("alert Cannot connect to http://127.0.0.1:1", out.readLine());
            // When the closed event fires after stopAll, the device's open flag is already false.
            assertEquals("closed 127.0.0.1:" + port + " open false", out.readLine());
            assertEquals(0, browser.waitFor());
        } finally {
            device.stop();
        }
    }

    /** The main window's side: opens the device of the first address, then the second, then stops all. */
    public static void main(String[] args) throws Exception {
        AbstractCompanyDefaults.initFromSystemProperty();
        // Starts the JavaFX toolkit, which the manager's windows and fx need. The runnable passed
        // at startup does nothing.
        Platform.startup(() -> { });
        NetworkConfig config = new NetworkConfig();
        AppletLauncherManager manager = new AppletLauncherManager(config);
        // The queue hands events from whichever thread calls the listener over to main, which
        // waits up to 60 s on each poll.
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        WindowListener listener = new WindowListener() {
            @Override
            public void appletWindowOpened(String address) {
                events.add("opened " + address);
            }

            @Override
            public void appletWindowClosed(String address) {
                // Reads the open flag of the first device in the list at the moment the window
                // closes.
                events.add("closed " + address + " open " + config.getDeviceList().get(0).openProperty().get());
            }
        };
        LoadPanel loadPanel = new LoadPanel();

        manager.startAppletLauncher(args[0], loadPanel, listener, true);
        System.out.println(events.poll(60, TimeUnit.SECONDS));
        // The device list is JavaFX state, so it is read on the JavaFX thread through fx.
        DeviceInfo device = fx(() -> config.getDeviceList().get(0));
        System.out.println("device " + device.getAddress() + " " + device.productNameProperty().get() + " " + device.imageFileNameProperty().get()
                + " calls " + device.callsProperty().get() + " open " + device.openProperty().get());

        manager.startAppletLauncher(args[1], loadPanel, listener, true);
        // Polls for up to 60 s (600 × 100 ms) for a window whose root is a DialogPane, which is
        // the alert about the unreachable address, and prints its text.
        for (int i = 0; i < 600; i++) {
            String alert = fx(() -> Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> ((DialogPane) w.getScene().getRoot()).getContentText()).findFirst().orElse(null));
            if (alert != null) {
                System.out.println("alert " + alert);
                break;
            }
            Thread.sleep(100);
        }

        // stopAll closes the open device's window, and that produces the closed event printed
        // next.
        manager.stopAll();
        System.out.println(events.poll(60, TimeUnit.SECONDS));
        System.exit(0);
    }

    /**
     * Runs job on the JavaFX application thread and waits up to 30 s for its result. An exception
     * in job completes the future exceptionally, so get rethrows it wrapped in an
     * ExecutionException.
     */
    private static <T> T fx(Callable<T> job) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }
}
