package hmi.network.sql_lite.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hmi.stubs.MopsDevice;
import hmi.stubs.SnmpDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The demos run as programs (they end with System.exit) against the device stand-ins of this JVM. */
class SqlDemoTest {

    private static Process run(Class<?> demo, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), demo.getName()));
        command.addAll(List.of(args));
        // Merging stderr into stdout leaves one stream to read and puts errors among the words the
        // assertions show.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // a demo that hangs is stopped after a minute, which ends its output
        CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(p::destroy);
        return p;
    }

    /**
     * The words of the output until each expected word has come, or the output ends. Words, not lines:
     * MultiDemo prints the rows of its two connections from two threads, so they may share a line.
     */
    private static List<String> readUntil(Process p, String... expected) throws Exception {
        List<String> words = new ArrayList<>();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // The check comes before each read, so reading stops as soon as all expected words have
        // arrived, without waiting for the output to end.
        for (String line; !words.containsAll(List.of(expected)) && (line = out.readLine()) != null;) {
            // Trimming keeps a leading space from producing an empty first word.
            words.addAll(List.of(line.trim().split("\\s+")));
        }
        return words;
    }

    @Test
    void demoPrintsTheSysNameOfTheMopsDevice() throws Exception {
        Process demo = run(Demo.class, "127.0.0.1", Integer.toString(MopsDevice.start("sysName=mops-one")), "admin", "private");
        // This returns only when the demo ends, by exiting or after the 60 s stop.
        String out = new String(demo.getInputStream().readAllBytes());
        assertTrue(demo.waitFor(30, TimeUnit.SECONDS));
        assertEquals(List.of("sysName", "mops-one"), List.of(out.trim().split("\\s+")), out);
    }

    @Test
    void multiDemoPrintsTheSysNameOfBothSnmpDevices() throws Exception {
        Process demo = run(MultiDemo.class, "127.0.0.1:" + SnmpDevice.start("sysName=snmp-one"), "127.0.0.1:" + SnmpDevice.start("sysName=snmp-two"),
                "public", "001_hmi/src/test/resources/mibs");
        try {
            List<String> words = readUntil(demo, "snmp-one", "snmp-two");
            assertTrue(words.containsAll(List.of("snmp-one", "snmp-two")), words.toString());
        } finally {
            // it waits for further answers until it is stopped
            demo.destroy();
        }
    }
}
