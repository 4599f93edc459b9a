/*
 * Gathers localization keys by running regular expressions over source files and checks each is in
 * the bundle it is read from. Text keys come from LocalizationUtils calls in the Java sources and
 * from %key values in FXML; errorDialog keys are checked against their own bundle. Then every
 * text, after company token replacement, must keep no $.
 */
package hmi.apps.deviceBrowser.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every key that the device browser, the applet launcher and the views name is in its bundle, and
 * every text's company tokens can be replaced.
 */
class BundleKeysTest {

    /**
     * Walks each root, relative to the working directory, for files ending in suffix and adds
     * group 1 of each match; the sorted set counts duplicates once and lists keys in order.
     */
    private static Set<String> keys(Pattern pattern, String suffix, String... roots) throws IOException {
        Set<String> keys = new TreeSet<>();
        for (String root : roots) {
            try (Stream<Path> files = Files.walk(Paths.get(root))) {
                // The cast makes the stream's iterator an Iterable, so a for loop can read each
                // file and let IOException propagate, which a forEach lambda could not.
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(suffix))::iterator) {
                    Matcher m = pattern.matcher(Files.readString(file));
                    while (m.find()) {
                        keys.add(m.group(1));
                    }
                }
            }
        }
        return keys;
    }

    /**
     * Keeps the set's order, so missing keys are listed alphabetically.
     */
    private static List<String> missing(Set<String> keys, ResourceBundle bundle) {
        List<String> missing = new ArrayList<>();
        for (String key : keys) {
            if (!bundle.containsKey(key)) {
                missing.add(key);
            }
        }
        return missing;
    }

    @Test
    void everyNamedKeyIsInItsBundle() throws IOException {
        Locale.setDefault(Locale.ENGLISH);
        ResourceBundle texts = new MultiResourceBundle(ResourceBundle.getBundle("localization.OemResources"),
                ResourceBundle.getBundle("localization.Resources"));
        // Matches getString and getFormattedString calls whose first argument is a string literal.
        Set<String> textKeys = keys(Pattern.compile("LocalizationUtils\\.get(?:Formatted)?String\\(\"([^\"]+)\""), ".java",
                "001_hmi/src/main/java/hmi/apps", "002_appletLauncher/src/main/java");
        // In FXML a quoted value starting with % names a key, e.g. "%a.b" yields a.b.
        textKeys.addAll(keys(Pattern.compile("\"%([^\"]+)\""), ".fxml", "001_hmi/src/main/resources"));
        // Matched by no pattern above, so added directly.
        textKeys.add("scanPane.network.option.all");
        assertEquals(Collections.emptyList(), missing(textKeys, texts));

        Set<String> errorKeys = keys(Pattern.compile("getString\\(\"(errorDialog[^\"]+)\""), ".java", "001_hmi/src/main/java/hmi/apps");
        // Exactly four distinct errorDialog keys are expected; adding or removing one changes this
        // count.
        assertEquals(4, errorKeys.size());
        assertEquals(Collections.emptyList(), missing(errorKeys, ResourceBundle.getBundle("hmi.apps.deviceBrowser.utils.todoJH")));

        AbstractCompanyDefaults.initFromSystemProperty();
        for (String key : texts.keySet()) {
            // The key is the message of a failing check.
            assertTrue(!AbstractCompanyDefaults.replaceTokens(texts.getString(key)).contains("$"), key);
        }
        // One OEM text read through LocalizationUtils instead of the merged bundle.
        assertEquals("Devices answer the Discovery scan while their discovery protocol is enabled.",
                LocalizationUtils.getString("oem.scanPane.discoveryHint"));
    }
}
