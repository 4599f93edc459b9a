/*
 * Runs the device browser end to end in a child JVM and checks only what that JVM printed.
 * runTheDeviceBrowser creates the namespaces with the script, starts the device-side processes and
 * waits until each reports it is listening. It then starts this class's main in the scan namespace
 * and collects every output line into out. Each test method only searches out, so all of them
 * depend on the @BeforeAll having finished. In the child, main drives the JavaFX window from a
 * plain thread through fx and window, polling until the windows, rows and dialogs it needs appear.
 */
package hmi.apps.deviceBrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hmi.apps.deviceBrowser.components.LoadPanel;
import hmi.apps.deviceBrowser.model.Device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device browser as a user runs it, against stand-ins in namespaces of this run
 * (stubs/discovery-netns.sh): two discovery stand-ins, one of newer firmware, whose MOPS server is on the
 * device side, and one of older firmware, whose password form is on the scanning side's loopback; and
 * the device browser, started by main of this class, on the scanning side. That
 * main agrees to the licence, scans, sets the devices' password and configures one through the
 * window's menus and dialogs, and prints what it sees.
 */
class DeviceBrowserTest {

    /**
     * Namespace prefix made unique by this JVM's process id, so runs on one host do not share
     * namespaces; start uses it with the -dev and -scan suffixes.
     */
    private static final String NET = "db" + ProcessHandle.current().pid();
    /**
     * Every process start launched, kept so down can destroy them all.
     */
    private static final List<Process> processes = new ArrayList<>();
    /**
     * Output lines of the browser process, filled once by runTheDeviceBrowser and read by every
     * test.
     */
    private static final List<String> out = new ArrayList<>();

    /**
     * Working directory of every started process; the licence test reads deviceBrowser.properties
     * from it.
     */
    @TempDir
    static Path workDir;

    /**
     * Launches mainClass in a fresh JVM inside the namespace by prefixing ip netns exec, with this
     * JVM's java binary and class path so the stubs and this class resolve.
     */
    private static Process start(String namespace, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ip", "netns", "exec", namespace,
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(args));
        // Stderr is merged into stdout, so a reader of the input stream also gets stack traces;
        // the browser's land in out.
        Process p = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
        processes.add(p);
        return p;
    }

    @BeforeAll
    static void runTheDeviceBrowser() throws Exception {
        Path script = Path.of("stubs", "discovery-netns.sh").toAbsolutePath();
        // The script must exit with 0 before anything is started in the namespaces; inheritIO puts
        // its output in the test log.
        assertEquals(0, new ProcessBuilder("bash", script.toString(), "up", NET).inheritIO().start().waitFor());
        // newer firmware: MOPS over HTTPS on the device side; older firmware: the web form, on the scanning side's loopback
        Process newer = start(NET + "-dev", "hmi.stubs.DiscoveryDevice", "00:80:63:00:00:01", "198.18.77.1", "24", "198.18.77.254",
                "RSP", "P5-09.0.00", "switch-a");
        Process older = start(NET + "-dev", "hmi.stubs.DiscoveryDevice", "00:80:63:00:00:02", "127.0.0.1", "8", "127.0.0.1",
                "MACH", "P4-08.1.02", "switch-b");
        Process mops = start(NET + "-dev", "hmi.stubs.MopsDevice", "-p", "443", "-s", "-c");
        Process form = start(NET + "-scan", "hmi.stubs.PasswordFormServer", "admin", "private");
        // readLine blocks until each discovery process prints its first line, so the browser never
        // scans before both are ready.
        for (Process p : List.of(newer, older)) {
            assertEquals("listening on disc0", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
        }
        // This process may print other lines first, so its stream is searched, and anyMatch
        // returns at the first line with the port banner.
        assertTrue(new BufferedReader(new InputStreamReader(mops.getInputStream())).lines().anyMatch(l -> l.startsWith("MOPS device on port 443")));
        assertEquals("listening on port 80", new BufferedReader(new InputStreamReader(form.getInputStream())).readLine());
        // The browser runs this class's main, in the scan namespace.
        Process browser = start(NET + "-scan", DeviceBrowserTest.class.getName());
        // Reads until the browser closes its output, so every line is in out before the exit code
        // is checked; on a nonzero code the message shows them all.
        new BufferedReader(new InputStreamReader(browser.getInputStream())).lines().forEach(out::add);
        assertEquals(0, browser.waitFor(), String.join("\n", out));
    }

    @AfterAll
    static void down() throws Exception {
        // Ends every process start launched, servers included, before the namespaces are taken
        // down.
        processes.forEach(Process::destroy);
        new ProcessBuilder("bash", "stubs/discovery-netns.sh", "down", NET).inheritIO().start().waitFor();
    }

    @Test
    void theLicenceIsAgreedToOnceAtItsEnd() throws Exception {
        // True before the comma would mean agree was enabled before the page was scrolled to its
        // end.
        assertTrue(out.contains("agree before the end: false, at the end: true"), out.toString());
        // The accepted licence must also be stored in the browser's working directory.
        assertTrue(Files.readString(workDir.resolve("deviceBrowser.properties")).contains("license.accepted=true"));
    }

    @Test
    void scanListsTheDevices() {
        // scan prints each row as address, mask, gateway and name; the older device shows the
        // loopback values it was started with.
        assertTrue(out.contains("scanned 127.0.0.1 255.0.0.0 127.0.0.1 switch-b"), out.toString());
        assertTrue(out.contains("scanned 198.18.77.1 255.255.255.0 198.18.77.254 switch-a"), out.toString());
    }

    @Test
    void setPasswordChangesItOnEachDevice() {
        // Printed after an OK with a confirmation one character longer; true means the dialog
        // stayed open.
        assertTrue(out.contains("mismatch refused: true"), out.toString());
        assertTrue(out.contains("127.0.0.1: password changed"), out.toString());
        assertTrue(out.contains("198.18.77.1: password changed"), out.toString());
        // The second summary's lines joined with ';' by runTheJobs, then whether a LoadPanel of
        // the scan pane is still visible.
        assertTrue(out.contains("after a refusal: 127.0.0.1: password not changed (401 Authorization Required);198.18.77.1: password changed; spinner shown: false"),
                out.toString());
    }

    @Test
    void configureChangesTheDevicesAddress() {
        // True means the configuration window stayed open after OK with an address whose last
        // octet exceeds 255.
        assertTrue(out.contains("invalid address refused: true"), out.toString());
        // refused by its form, with no name lookup whose failure would follow the address
        assertTrue(out.contains("invalid address alert: Not an IPv4 address: 198.18.77.300"), out.toString());
        // The rescan after configuring finds the first row's device at its new address and mask,
        // under its new name.
        assertTrue(out.contains("scanned 198.18.77.23 255.255.0.0 127.0.0.1 switch-c"), out.toString());
    }

    //************* The device browser's side, in the scan namespace *************

    private static <T> T fx(Callable<T> job) throws Exception {
        // Runs job on the JavaFX thread and blocks the caller for its result; anything job throws
        // comes back as an ExecutionException, so calling this from the FX thread would only end
        // at the timeout.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        // After 30 seconds get throws TimeoutException, so a stuck FX thread ends the run instead
        // of hanging it.
        return result.get(30, TimeUnit.SECONDS);
    }

    /** Waits for a shown window whose scene holds a node with the id. */
    private static Parent window(String id) throws Exception {
        // Polls every 100 ms for at most 300 tries, about 30 seconds, since windows appear
        // asynchronously; the first showing match wins.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            // Until DeviceBrowser.main has started the toolkit on its thread, runLater throws
            // IllegalStateException, which is ignored so the loop keeps waiting.
            try {
                Parent root = fx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().lookup(id) != null)
                        .map(w -> w.getScene().getRoot()).findFirst().orElse(null));
                if (root != null) {
                    return root;
                }
            } catch (IllegalStateException toolkitNotStartedYet) {
            }
        }
        throw new AssertionError("no window with " + id);
    }

    /**
     * Sets the text directly without key events, so only listeners on the text property see the
     * change; callers run it on the FX thread.
     */
    private static void type(Parent root, String id, String text) {
        ((TextInputControl) root.lookup(id)).setText(text);
    }

    /**
     * Fires the matching context menu item without showing the menu; an unknown id fires nothing
     * and raises no error.
     */
    private static void fire(TableView<?> table, String menuItemId) {
        table.getContextMenu().getItems().stream().filter(i -> menuItemId.equals(i.getId())).forEach(MenuItem::fire);
    }

    @SuppressWarnings("unchecked")
    private static TableView<Device> scan(Parent main) throws Exception {
        TableView<Device> table = fx(() -> {
            TabPane tabs = (TabPane) main.lookup("#tabPane");
            Parent scanPane = (Parent) tabs.getTabs().get(1).getContent();
            ((Button) scanPane.lookup("#scanButton")).fire();
            return (TableView<Device>) scanPane.lookup("#tableView");
        });
        // There is no overall timeout here; each fx call is bounded, the loop is not.
        while (fx(() -> table.getItems().size()) < 2) {
            Thread.sleep(100);
        }
        // The items are copied on the FX thread so the printing loop iterates a snapshot, not the
        // live list.
        for (Device d : fx(() -> new ArrayList<>(table.getItems()))) {
            System.out.println("scanned " + d.getIpAddress().get() + " " + d.getSubnet().get() + " " + d.getGatewayAddress().get() + " " + d.getSysName().get());
        }
        return table;
    }

    /** Sets the password of every device through the dialog, after a confirmation that differs; returns the summary. */
    private static String setPassword(TableView<Device> table, String current, String next) throws Exception {
        // All rows are selected, so the dialog applies to every device.
        fx(() -> {
            table.getSelectionModel().selectAll();
            fire(table, "setPasswordMenuItem");
            return null;
        });
        Parent password = window("#confirmPasswordField");
        fx(() -> {
            type(password, "#currentPasswordField", current);
            type(password, "#newPasswordField", next);
            // The confirmation has an extra "s", so OK must leave the dialog open; the next print
            // records whether it did.
            type(password, "#confirmPasswordField", next + "s");
            ((Button) password.lookup("#okButton")).fire();
            return null;
        });
        System.out.println("mismatch refused: " + fx(() -> password.getScene().getWindow().isShowing()));
        // The same dialog is submitted again, now with matching fields.
        fx(() -> {
            type(password, "#confirmPasswordField", next);
            ((Button) password.lookup("#okButton")).fire();
            return null;
        });
        // Polls up to about 30 seconds for the result alert, told apart from the password dialog
        // by its DialogPane root in a stage titled "Set password".
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            DialogPane summary = fx(() -> Window.getWindows().stream().filter(w -> "Set password".equals(((Stage) w).getTitle()))
                    .map(w -> w.getScene().getRoot()).filter(r -> r instanceof DialogPane).map(r -> (DialogPane) r).findFirst().orElse(null));
            if (summary != null) {
                // Hides the alert, so the next call's search finds only its own summary, then
                // returns its text, one line per device.
                return fx(() -> {
                    summary.getScene().getWindow().hide();
                    return summary.getContentText();
                });
            }
        }
        throw new AssertionError("no password summary");
    }

    /**
     * The English locale makes printed alert texts match the tests. The browser runs on its own
     * thread, leaving this one to drive it; System.exit ends the JVM whatever the browser's
     * threads still do, with 1 and a stack trace in the output on any failure.
     */
    public static void main(String[] args) {
        Locale.setDefault(Locale.ENGLISH);
        new Thread(() -> DeviceBrowser.main(args)).start();
        try {
            runTheJobs();
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Steps follow a user's order: licence, scan, two password changes, configure, rescan, close.
     * Each waits for the window the one before opens, so reordering them breaks the waits.
     */
    private static void runTheJobs() throws Exception {

        Parent licence = window("#agreeButton");
        WebView webView = (WebView) licence.lookup("#licenseWebView");
        Button agree = (Button) licence.lookup("#agreeButton");
        // Waits until the licence page is taller than its view; 0 or less means no body yet or
        // nothing to scroll.
        while (fx(() -> (Integer) webView.getEngine().executeScript("document.body ? document.body.scrollHeight - window.innerHeight : 0")) <= 0) {
            Thread.sleep(100);
        }
        // Read before any scroll; the tests expect false here.
        boolean before = fx(() -> !agree.isDisabled());
        fx(() -> {
            webView.getEngine().executeScript("window.scrollTo(0, document.body.scrollHeight)");
            // The page is scrolled by script and then a DOWN key press is fired on the web view;
            // the button is read only after both.
            Event.fireEvent(webView, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.DOWN, false, false, false, false));
            return null;
        });
        System.out.println("agree before the end: " + before + ", at the end: " + fx(() -> !agree.isDisabled()));
        fx(() -> {
            agree.fire();
            return null;
        });

        // The main window is found by its tab pane.
        Parent main = window("#tabPane");
        TableView<Device> table = scan(main);

        // Changes private to secret on both devices and prints the summary, one line per device.
        System.out.println(setPassword(table, "private", "secret"));
        // switch-b, first in the selection, now refuses the old password; switch-a after it still takes it
        String refused = setPassword(table, "private", "other");
        // The scan pane is fetched again on the FX thread for the LoadPanel check below.
        Parent scanPane = fx(() -> (Parent) ((TabPane) main.lookup("#tabPane")).getTabs().get(1).getContent());
        // The spinner counts as shown when any direct child of the scan pane is a visible
        // LoadPanel.
        System.out.println("after a refusal: " + refused.replace('\n', ';') + " spinner shown: "
                + fx(() -> scanPane.getChildrenUnmodifiable().stream().anyMatch(n -> n instanceof LoadPanel && n.isVisible())));

        fx(() -> {
            // clearSelection is needed because setPassword selected every row; configure then acts
            // on the first row only.
            table.getSelectionModel().clearSelection();
            table.getSelectionModel().select(0);
            fire(table, "configureMenuItem");
            return null;
        });
        Parent configuration = window("#ipAddressTextField");
        fx(() -> {
            // An octet above 255: OK must keep the window open and raise an alert naming the
            // address.
            type(configuration, "#ipAddressTextField", "198.18.77.300");
            ((Button) configuration.lookup("#okButton")).fire();
            return null;
        });
        System.out.println("invalid address refused: " + fx(() -> configuration.getScene().getWindow().isShowing()));
        // The alert is found among all windows by its text containing the address, not by title;
        // null is printed if none has it.
        System.out.println("invalid address alert: " + fx(() -> Window.getWindows().stream().map(w -> w.getScene().getRoot())
                .filter(r -> r instanceof DialogPane).map(r -> ((DialogPane) r).getContentText()).filter(t -> t.contains("198.18.77.300"))
                .findFirst().orElse(null)));
        fx(() -> {
            type(configuration, "#ipAddressTextField", "198.18.77.23");
            type(configuration, "#netmaskTextField", "255.255.0.0");
            type(configuration, "#nameTextField", "switch-c");
            ((Button) configuration.lookup("#okButton")).fire();
            return null;
        });
        // Waits, with no timeout, until a row shows the new address; the rescan after it reads
        // back what the device reports.
        while (fx(() -> table.getItems().stream().noneMatch(d -> d.getIpAddress().get().equals("198.18.77.23")))) {
            Thread.sleep(100);
        }
        scan(main);

        fx(() -> {
            Window stage = main.getScene().getWindow();
            // Closing through a close request runs the browser's close handling as a user's close
            // would; main then exits with 0.
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
    }
}
