package hmi.apps.deviceBrowser.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hmi.apps.deviceBrowser.components.LoadPanel;
import hmi.apps.deviceBrowser.model.Device;
import hmi.apps.deviceBrowser.utils.MultiResourceBundle;
import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.network.hidiscovery.v2.HiDiscoveryService;
import hmi.network.hidiscovery.v2.NetworkServiceDatagram;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * The device dialogs against the stand-ins: the test makes the namespaces of stubs/discovery-netns.sh,
 * starts a discovery stand-in on the device side, and runs main of this class on the scanning side,
 * which drives the dialogs and prints what it sees.
 */
class DialogsTest {

    private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();

    @Test
    void configurationDialogChangesTheDevicesAddress() throws Exception {
        String ns = "win" + ProcessHandle.current().pid();
        assertEquals(0, new ProcessBuilder("bash", "stubs/discovery-netns.sh", "up", ns).inheritIO().start().waitFor());
        List<Process> processes = new ArrayList<>();
        try {
            Process device = start(processes, ns + "-dev", "hmi.stubs.DiscoveryDevice", "00:80:63:00:00:01", "198.18.77.1", "24",
                    "198.18.77.254", "RSP", "P4-09.0.00", "switch-a");
            readLine(device, "listening on");
            Process driver = start(processes, ns + "-scan", DialogsTest.class.getName());
            assertEquals("invalid address refused: true", readLine(driver, "invalid"));
            assertEquals("scanned 198.18.77.23 255.255.0.0 198.18.77.1 switch-b", readLine(driver, "scanned"));
            assertEquals(0, driver.waitFor());
        } finally {
            processes.forEach(Process::destroy);
            new ProcessBuilder("bash", "stubs/discovery-netns.sh", "down", ns).inheritIO().start().waitFor();
        }
    }

    private static Process start(List<Process> processes, String ns, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ip", "netns", "exec", ns, JAVA, "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        processes.add(p);
        return p;
    }

    /** The first output line that starts with the prefix; the others are echoed. */
    private static String readLine(Process p, String prefix) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.startsWith(prefix)) {
                return line;
            }
            System.out.println(line);
        }
        throw new AssertionError("no line " + prefix);
    }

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

    private static FXMLLoader show(String view) throws Exception {
        FXMLLoader loader = new FXMLLoader(DialogsTest.class.getResource("/hmi/apps/deviceBrowser/view/" + view + ".fxml"), new MultiResourceBundle(
                ResourceBundle.getBundle("localization.OemResources"), ResourceBundle.getBundle("localization.Resources")));
        fx(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene(loader.load()));
            stage.show();
            return null;
        });
        return loader;
    }

    private static void type(Parent root, String id, String text) {
        ((TextInputControl) root.lookup("#" + id)).setText(text);
    }

    private static Device scan(HiDiscoveryService service) throws Exception {
        return Device.createDevice(service, 1, service.scan(Optional.empty()).get().iterator().next());
    }

    /** Runs on the scanning side of the namespaces. */
    public static void main(String[] args) throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        AbstractCompanyDefaults.initFromSystemProperty();
        Platform.startup(() -> { });
        HiDiscoveryService service = new NetworkServiceDatagram(NetworkInterface.getByName("disc0"), 2000);
        Device device = scan(service);

        FXMLLoader loader = show("ConfigurationPane");
        ConfigurationPaneController configuration = loader.getController();
        Parent root = loader.getRoot();
        CompletableFuture<?> finished = fx(() -> {
            configuration.setLoadPanel(new LoadPanel());
            configuration.setEntry(device);
            CompletableFuture<?> f = configuration.finish();
            type(root, "ipAddressTextField", "198.18.77.300");
            ((Button) root.lookup("#okButton")).fire();
            return f;
        });
        System.out.println("invalid address refused: " + fx(() -> root.getScene().getWindow().isShowing()));
        fx(() -> {
            type(root, "ipAddressTextField", "198.18.77.23");
            type(root, "netmaskTextField", "255.255.0.0");
            type(root, "gatewayTextField", "198.18.77.1");
            type(root, "nameTextField", "switch-b");
            ((Button) root.lookup("#okButton")).fire();
            return null;
        });
        finished.get(30, TimeUnit.SECONDS);
        System.out.println("configured " + device.getIpAddress().get() + " " + device.getSubnet().get());
        Device changed = scan(service);
        System.out.println("scanned " + changed.getIpAddress().get() + " " + changed.getSubnet().get() + " "
                + changed.getGatewayAddress().get() + " " + changed.getSysName().get());
        Platform.exit();
    }
}
