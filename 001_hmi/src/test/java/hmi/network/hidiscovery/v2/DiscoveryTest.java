/*
 * Runs HiDiscovery v2 scans and an address change against two stub devices, each its own JVM in a
 * network namespace that discovery-netns.sh builds; the scanning side is a child JVM of this class
 * in a second namespace, and its main prints one line per device that answers. up must run before
 * any test: it builds the namespaces, starts both devices and waits until each reports it is
 * listening, and down stops them and removes the namespaces. The tests only compare the child's
 * printed lines, so the format in main and the expected strings must change together.
 */
package hmi.network.hidiscovery.v2;

import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.types.MacAddress;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Scan and set against two device stand-ins, in network namespaces of this run
 * (stubs/discovery-netns.sh, as root). The requests go out from a child JVM in the scan namespace:
 * the main of this class.
 */
class DiscoveryTest {

    /**
     * The process id in the name keeps namespaces of runs at the same time apart; the script gets
     * it as its argument, and the -dev and -scan namespace names are derived from it.
     */
    private static final String NET = "dt" + ProcessHandle.current().pid();
    private static final List<Process> devices = new ArrayList<>();

    /**
     * Runs the given main class in a new JVM with this JVM's java binary and class path, inside
     * the namespace, through ip netns exec; stderr is merged into stdout so that one reader sees
     * all output.
     */
    private static Process start(String namespace, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ip", "netns", "exec", namespace,
                Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    @BeforeAll
    static void up() throws Exception {
        // The script must exit with 0, or the devices have no network to run in.
        assertEquals(0, new ProcessBuilder("bash", "stubs/discovery-netns.sh", "up", NET).inheritIO().start().waitFor());
        // Arguments per device are MAC, IP address, prefix length, gateway, description, software
        // version and system name; scanListsTheDevicesWithTheirValues expects these values back.
        devices.add(start(NET + "-dev", "hmi.stubs.DiscoveryDevice", "00:80:63:00:00:01", "198.18.77.11", "24", "198.18.77.1", "RSP", "09.0.00", "one"));
        devices.add(start(NET + "-dev", "hmi.stubs.DiscoveryDevice", "00:80:63:00:00:02", "198.18.77.12", "24", "198.18.77.1", "MACH", "08.1.02", "two"));
        for (Process p : devices) {
            // readLine blocks until a device prints its first line, so the tests start only after
            // both devices listen on disc0.
            assertEquals("listening on disc0", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
        }
    }

    @AfterAll
    static void down() throws Exception {
        // Devices are stopped before the namespaces are removed, and each is waited for first.
        devices.forEach(Process::destroy);
        for (Process p : devices) {
            p.waitFor();
        }
        new ProcessBuilder("bash", "stubs/discovery-netns.sh", "down", NET).inheritIO().start().waitFor();
    }

    /**
     * Runs main in the scan namespace and returns its output lines without those that match the
     * regex for logger lines: three word characters, a day, a comma and a year at the start, or a
     * leading "INFO: ". A non-zero exit fails the test and prints the output.
     */
    private static List<String> inScanNamespace(String... args) throws Exception {
        Process p = start(NET + "-scan", DiscoveryTest.class.getName(), args);
        List<String> out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines()
                .filter(l -> !l.matches("^(\\w{3} \\d+, \\d{4} |INFO: ).*")).collect(Collectors.toList());
        assertEquals(0, p.waitFor(), String.join("\n", out));
        return out;
    }

    @Test
    void scanListsTheDevicesWithTheirValues() throws Exception {
        List<String> out = inScanNamespace();
        assertTrue(out.contains("00 80 63 00 00 01 198.18.77.11/24 gw 198.18.77.1 RSP 09.0.00 one"), out.toString());
        assertTrue(out.contains("00 80 63 00 00 02 198.18.77.12/24 gw 198.18.77.1 MACH 08.1.02 two"), out.toString());
        assertTrue(out.contains("devices: 2"), out.toString());
    }

    @Test
    void setChangesTheAddressOfOneDevice() throws Exception {
        List<String> out = inScanNamespace("00:80:63:00:00:02", "198.18.77.99", "16");
        assertTrue(out.contains("set: true"), out.toString());
        assertTrue(out.contains("00 80 63 00 00 02 198.18.77.99/16 gw 198.18.77.1 MACH 08.1.02 two"), out.toString());
        assertTrue(out.contains("00 80 63 00 00 01 198.18.77.11/24 gw 198.18.77.1 RSP 09.0.00 one"), out.toString());
    }

    @Test
    void captureDeviceTextIsReadBack() throws Exception {
        // The 8 is the prefix length that shows after the slash in the text form.
        CaptureDevice lo = new CaptureDevice(NetworkInterface.getByName("lo"), InetAddress.getLoopbackAddress(), (short) 8);
        assertEquals("lo 127.0.0.1/8", lo.toString());
        assertEquals(lo.toString(), CaptureDevice.parseString(lo.toString()).toString());
        // An interface name that does not exist makes parsing throw.
        assertThrows(Exception.class, () -> CaptureDevice.parseString("nosuch0 192.0.2.1/24"));
    }

    /**
     * In the scan namespace: scans and prints each device as it answers; with MAC, IP and prefix,
     * first sets the address of that device.
     */
    public static void main(String... args) throws Exception {
        // The service is bound to the namespace's disc0 interface.
        HiDiscoveryService service = new NetworkServiceDatagram(NetworkInterface.getByName("disc0"), 1000);
        if (args.length > 0) {
            // A first scan without a callback finds the device whose MAC matches the first
            // argument; get() throws if none answers.
            HiDiscoveryDevice d = service.scan(Optional.empty()).get().stream()
                    .filter(x -> new MacAddress(args[0]).equals(x.getMacAddress())).findFirst().get();
            d.setIpAddress(new OctetString(InetAddress.getByName(args[1]).getAddress()));
            d.setIpAddressPrefixLength(Gauge.valueOf(Long.parseLong(args[2])));
            // set returns a future whose result is printed as "set: true" or "set: false".
            System.out.println("set: " + service.set(d).get());
        }
        // The second scan prints each device in the callback as it answers; the size of the
        // finished list gives the device count.
        int found = service.scan(Optional.of(d -> System.out.println(d.getMacAddress() + " " + address(d.getIpAddress())
                + "/" + d.getIpAddressPrefixLength() + " gw " + address(d.getGwIpAddress()) + " " + d.getDescription().toDisplayString()
                + " " + d.getSoftwareVersion().toDisplayString() + " " + d.getSysName().toDisplayString()))).get().size();
        System.out.println("devices: " + found);
        // Ends the child JVM even while other threads still run, so inScanNamespace's waitFor
        // returns.
        System.exit(0);
    }

    /**
     * Joins the bytes in decimal with dots; & 0xff turns signed bytes into 0 to 255, so (byte)
     * 198, which is -58, prints as 198.
     */
    private static String address(OctetString o) {
        byte[] b = o.getBytes();
        return IntStream.range(0, b.length).mapToObj(i -> String.valueOf(b[i] & 0xff)).collect(Collectors.joining("."));
    }
}
