/*
 * Collects the names of files matching a regex from each class path entry. Directories are walked
 * recursively, building '/'-separated names relative to the entry root, and plain files are opened
 * as zip archives whose non-directory entries are tested. All helpers append to one list, in class
 * path order, and duplicates are kept.
 */
package hmi.network.mib;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds resources on a class path by the pattern of their names.
 */
@GwtIncompatible
public class Resources {

    private Resources() {
    }

    /**
     * The names, relative to their class path entry and with '/' separators, of all files in the
     * directories and jars of classPath that match the pattern.
     */
    public static Collection<String> getResources(Pattern pattern, String classPath) {
        List<String> resources = new ArrayList<>();
        // Paths that are neither directory nor file, such as missing ones, are skipped.
        for (String element : classPath.split(File.pathSeparator)) {
            File file = new File(element);
            if (file.isDirectory()) {
                addFromDirectory(resources, pattern, file, "");
            } else if (file.isFile()) {
                addFromJar(resources, pattern, file);
            }
        }
        return resources;
    }

    private static void addFromDirectory(List<String> resources, Pattern pattern, File dir, String prefix) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable directory, which is then skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                addFromDirectory(resources, pattern, file, name + "/");
            } else if (pattern.matcher(name).matches()) {
                resources.add(name);
            }
        }
    }

    private static void addFromJar(List<String> resources, Pattern pattern, File jar) {
        // Any plain file is read as a zip; an IOException becomes an UncheckedIOException naming
        // the jar path.
        try (ZipFile zip = new ZipFile(jar)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = e.nextElement();
                if (!entry.isDirectory() && pattern.matcher(entry.getName()).matches()) {
                    resources.add(entry.getName());
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(jar.getPath(), ex);
        }
    }
}
