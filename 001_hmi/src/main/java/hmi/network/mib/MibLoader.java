/*
 * Loads MIB module text or XML into the one Mib given at construction, which every instance load
 * method fills. Sources are collected as Readers or InputSources from glob-matched directory
 * trees, class-path resources matched by a regex, URLs or strings. MibDefLoader parses them into
 * MibDefinition lists, and MibUtils.transfer merges those into the Mib. The two flags are read at
 * each load call, so set them before loading.
 */
package hmi.network.mib;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@GwtIncompatible
public class MibLoader {
    /**
     * Defaults to false, so parse uses MibDefLoader.parseMultiThreaded unless
     * setSingleThreaded(true) is called.
     */
    private boolean singleThreaded = false;
    /**
     * Passed unchanged to every MibUtils.transfer call; how repeated module definitions are
     * handled is decided there.
     */
    private boolean ignoreMultipleDefinitions = false;

    private final Mib mib;

    private static final Logger LOGGER = Logger.getLogger("MIB");

    public MibLoader(Mib mib) {
        this.mib = mib;
    }

    /**
     * Returns this so the setters can be chained before a load call.
     */
    public MibLoader setIgnoreMultipleMibDefintions(boolean ignoreMultipleDefinitions) {
        this.ignoreMultipleDefinitions = ignoreMultipleDefinitions;
        return this;
    }

    public void loadMibs(String mibDir) throws MibException, IOException {
        List<Reader> availMibReaders = build(mibDir);
        load(availMibReaders.toArray(new Reader[0]));
    }

    private List<Reader> build(String mibDirs) throws IOException {
        List<Reader> availMibReaders = new ArrayList<>();
        for (String mibDir : mibDirs.split(";")) {
            final int sep = mibDir.lastIndexOf("/");
            final String pattern = mibDir.substring(sep + 1);
            final Path startingDir = Paths.get(mibDir.substring(0, sep));
            final PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
            FileVisitor<Path> matcherVisitor = new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attribs) {
                    Path name = file.getFileName();
                    name = startingDir.relativize(file);
                    if (matcher.matches(name)) {
                        try {
                            availMibReaders.add(new NamedFileReader(file.toFile()));
                        } catch (FileNotFoundException ex) {
                            throw new RuntimeException(ex);
                        }
                    }

                    return FileVisitResult.CONTINUE;
                }

            };
            Files.walkFileTree(startingDir, matcherVisitor);
        }
        return availMibReaders;
    }

    /**
     * Selects files the same way as loadMibs, but wraps each one as an XML InputSource for the XML
     * parser.
     */
    public void loadXMLFromPath(String mibDir) throws MibException, IOException, SAXException {
        List<Reader> availMibReaders = build(mibDir);
        List<InputSource> l = new ArrayList<>();
        for (Reader r : availMibReaders) {
            l.add(new InputSource(r));
        }
        loadXML(l.toArray(new InputSource[0]));
    }

    /**
     * Each class-path hit is first looked up as a resource with a leading '/'. Only if that fails
     * is it opened as a plain file path, which throws FileNotFoundException when the file is
     * absent. Readers decode with the platform default charset.
     */
    public Mib load(Pattern filePattern) throws FileNotFoundException, MibException {
        // load all files that match regular expression pattern
        List<String> availMibs = new ArrayList<>();
        availMibs.addAll(Resources.getResources(filePattern, System.getProperty("java.class.path")));

        List<InputStreamReader> availMibReaders = new ArrayList<>();
        for (String availMib : availMibs) {
            InputStream is = MibLoader.class.getResourceAsStream("/" + availMib);
            availMibReaders.add(new InputStreamReader(is == null ? new FileInputStream(availMib) : is));
        }
        load(availMibReaders.toArray(new InputStreamReader[0]));
        return mib;
    }

    /**
     * A MalformedURLException is rethrown unchecked, so one bad entry fails the whole array.
     */
    public static URL[] getURLsFromFiles(File[] files) {
        URL[] urls = new URL[files.length];
        for (int i = 0; i < urls.length; i++) {
            try {
                urls[i] = files[i].toURL();
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            }
        }
        return urls;
    }

    /**
     * Loads a list of MIB Files via their location identifiers.
     * 
     * @param mibFiles IDs of Files to load
     * @throws MibException
     */
    public void load(URL... mibFiles) throws MibException {
        MibUtils.transfer(mib, parse(mibFiles), ignoreMultipleDefinitions);
    }

    /**
     * Loads a list of MIBs via MibXmlResource.
     *
     * @param mibNames
     * @throws MibException
     */
    public static Mib load(String... mibNames) throws MibException {
        // Builds a fresh Mib and resolves names through a MibXmlResource bound to that Mib's name
        // mapper; this loader's Mib and flags play no part.
        Mib mib = new Mib();
        MibUtils.load(mib, new MibXmlResource(mib.getNameMapper()), mibNames);
        return mib;
    }

    /**
     * For URL text starting with "jar", everything after the first '!' is read as a class-path
     * resource of this class, so the archive must already be on the class path. Other URLs are
     * opened directly. All text is decoded as ISO-8859-1.
     */
    private static Reader getReader(URL url) throws IOException {
        // check if this URL points to a jar or filesystem
        InputStream is;
        if (url.toString().startsWith("jar")) {
            String s = url.toString().substring(url.toString().indexOf("!") + 1);
            is = MibLoader.class.getResourceAsStream(s);
        } else {
            is = url.openStream();
        }
        return new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
    }

    public void loadXML(InputSource... is) throws SAXException, IOException, MibException {
        MibUtils.transfer(mib, MibDefLoader.parseXML(mib.nameMapper, is), ignoreMultipleDefinitions);
    }

    public void loadXML(InputStream... is) throws Exception {
        InputSource[] iSource = new InputSource[is.length];
        for (int i = 0; i < is.length; i++) {
            iSource[i] = new InputSource(is[i]);
        }
        loadXML(iSource);
    }

    public void loadXML(String data) throws Exception {
        loadXML(new InputSource(new StringReader(data)));
    }

    /**
     * Loads a list of MIB Files.
     * 
     * @param readers one reader for each file to load
     * @throws MibException
     */
    public void load(Reader... readers) throws MibException {
        MibUtils.transfer(mib, parse(readers), ignoreMultipleDefinitions);
    }

    /**
     * Parses a list of MIB Files given by their URLs.
     * 
     * @param urls location of each file to load
     * @return the parsed MIB definitions
     */
    private List<MibDefinition> parse(URL... urls) throws MibException {
        // prepare parsing task;
        Reader[] readers = new Reader[urls.length];
        for (int i = 0; i < readers.length; i++) {
            try {
                // The first URL that cannot be opened stops the loop and is reported as an
                // IO_ERROR naming that URL.
                readers[i] = getReader(urls[i]);
            } catch (IOException e) {
                throw new MibException(MibException.Type.IO_ERROR, "I/O Error in File <" + urls[i] + ">", e);
            }
        }
        return parse(readers);
    }

    public List<MibDefinition> parse(Reader... reader) throws MibException {
        return isSingleThreaded() ? MibDefLoader.parseSingleThreaded(mib.nameMapper, reader) : MibDefLoader
                .parseMultiThreaded(mib.nameMapper, reader);
    }

    private boolean isSingleThreaded() {
        return singleThreaded;
    }

    public MibLoader setSingleThreaded(boolean singleThreaded) {
        this.singleThreaded = singleThreaded;
        return this;
    }
}
