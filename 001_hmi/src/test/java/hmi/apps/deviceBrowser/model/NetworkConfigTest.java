/*
 * Checks NetworkConfig's device list through an XML file stored and loaded back, a properties
 * import, and a sample list fetched over HTTP. Adding devices notifies listeners and marks the
 * config modified; store, load and init leave it unmodified, import leaves it modified.
 */
package hmi.apps.deviceBrowser.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import hmi.apps.deviceBrowser.model.NetworkConfig.ConfigType;
import hmi.stubs.FileWebServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetworkConfigTest {

    @Test
    void deviceListIsStoredLoadedBackAndImported(@TempDir Path dir) throws Exception {
        NetworkConfig config = new NetworkConfig();
        // An array cell lets the lambda count; each addDevice fires the listener once, giving 2.
        int[] changes = {0};
        config.addListener(() -> changes[0]++);
        config.addDevice(new DeviceInfo("https://192.0.2.1", 1, "rsp.png", "Rail switch"));
        config.addDevice(new DeviceInfo("http://192.0.2.2:8080", 5, "hios.png", "Backbone switch"));
        assertEquals(2, changes[0]);
        assertTrue(config.isModified());

        String xml = dir.resolve("devices.xml").toString();
        config.storeNetworkConfig(xml);
        assertFalse(config.isModified());
        // The file just stored is told as XML; the properties file below is told as PROPERTY.
        assertEquals(ConfigType.XML, config.checkConfigType(xml));

        NetworkConfig loaded = new NetworkConfig();
        loaded.loadNetworkConfig(xml);
        List<DeviceInfo> devices = loaded.getDeviceList();
        // sorted by calls, most called first
        assertEquals("http://192.0.2.2:8080", devices.get(0).getAddress());
        // The device with 1 call follows the one with 5 and comes back equal to what was added.
        assertEquals(new DeviceInfo("https://192.0.2.1", 1, "rsp.png", "Rail switch"), devices.get(1));
        assertFalse(loaded.isModified());

        Path properties = dir.resolve("devices.properties");
        Files.write(properties, List.of("device.1.address=https://192.0.2.3", "device.1.calls=2",
                "device.1.icon=ees.png", "device.1.productName=Embedded switch", "device.3.address=https://192.0.2.4"));
        assertEquals(ConfigType.PROPERTY, loaded.checkConfigType(properties.toString()));
        loaded.importPropertyConfig(properties.toString());
        // Import replaces the list loaded before; only device.1 remains, and device.3, given an
        // address only, is absent.
        assertEquals(List.of(new DeviceInfo("https://192.0.2.3", 2, "ees.png", "Embedded switch")), loaded.getDeviceList());
        assertTrue(loaded.isModified());
    }

    @Test
    void sampleListIsReadFromTheConfiguredURL() throws Exception {
        HttpServer server = FileWebServer.start(Paths.get("stubs/web"), 0);
        try {
            // Port 0 lets the server pick a free port, read back into the URL; the property is
            // cleared in finally.
            System.setProperty("deviceBrowser.sampleListURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/HRDS.hvw");
            NetworkConfig config = new NetworkConfig();
            config.init();
            // The served HRDS.hvw lists two devices, the first a Rail switch.
            assertEquals(2, config.getDeviceList().size());
            assertEquals("Rail switch", config.getDeviceList().get(0).productNameProperty().get());
            assertFalse(config.isModified());
        } finally {
            System.clearProperty("deviceBrowser.sampleListURL");
            server.stop(0);
        }
    }
}
