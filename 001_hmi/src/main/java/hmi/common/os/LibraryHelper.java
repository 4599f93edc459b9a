package hmi.common.os;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helps loading Java native interfaces. For loading libraries it decorates the native system property library name with a Java
 * os_arch-string. That is, testLib.dll could look like testLib_windows_amd64.dll. In this way calling a library loading method like
 * System.loadLibrary(String lib) from within a program you would write
 *
 * <pre>
 * LibraryHelper.loadLibrary(&quot;testLib&quot;);
 * </pre>
 *
 * This will first try to load a file named testLib_windows_amd64.dll for which a jar file could look like:
 *
 * <pre>
 * Program.jar
 *   app/Program.class
 *   app/Main.class
 *   libtestLib_linux_amd64.so
 *   libtestLib_linux_x86.so
 *   testLib_windows_x86.dll
 *   testLib_windows_amd64.dll
 * </pre>
 *
 * <p>
 * If the library name cannot be resolved, the native system property library name is used instead.
 * <p>
 * Additionally resources could look like:
 *
 * <pre>
 * model_linux_amd64.conf
 * model_windows_x86.conf
 * etc.
 * </pre>
 *
 * , that is, a resource name will be used with an os_arch-string.<br>
 * Use LibraryHelper.getOsLibraryExtension() to get the String
 */
public final class LibraryHelper {

    private static final Logger LOGGER = Logger.getLogger(LibraryHelper.class.getName());

    private LibraryHelper() {
        // no instances
    }

    /**
     * Used for extracting suitable library names (e.g. *.so, *.dll, *.jnilib). Use the returned string as extension of your native
     * library: myLib_windows_amd64.dll myLib_linux_ppc.so
     * <p>
     * The string is built from the first token of the lowercase os name and the lowercase os arch. All blanks, points and hyphens
     * are substituted by an underscore. On ARM Linux "hf" or "el" is appended depending on the floating point ABI.
     * <p>
     * resulting strings:
     *
     * <pre>
     * _OS_ARCH
     * _windows_x86
     * _linux_amd64
     * _linux_armhf
     * </pre>
     *
     * @return library extension string
     */
    public static String getOsLibraryExtension() {
        // A missing os.name or os.arch property makes this fail with NullPointerException.
        String os = System.getProperty("os.name").toLowerCase();
        String arch = System.getProperty("os.arch").toLowerCase();

        StringTokenizer st = new StringTokenizer(os, " ");
        // Keeps only the first word, e.g. "windows 10" becomes "windows" and "mac os x" becomes
        // "mac". An empty os.name makes nextToken throw.
        os = st.nextToken();

        String retVal = "_" + os;
        retVal += "_" + arch;
        // Example: os "linux" with arch "x86-64" gives "_linux_x86_64".
        retVal = retVal.replace(' ', '_');
        retVal = retVal.replace('.', '_');
        retVal = retVal.replace('-', '_');

        // The float ABI probe runs only when the arch is exactly "arm". It needs bash and readelf,
        // and any failure leaves "_linux_arm" unchanged.
        if (retVal.equals("_linux_arm")) {
            try {
                Process p = Runtime.getRuntime().exec(new String[]{"bash", "-c", "fparch=`readelf -A /proc/self/exe | grep" + " "
                        + "Tag_ABI_VFP_args`;if [ \"$fparch\" != \"\" ];then echo \"hf\";else echo \"el\";fi"});
                InputStream bis = p.getInputStream();
                StringBuilder sb = new StringBuilder();
                int ch;
                // Reads until the stream ends. Whitespace is dropped so the trailing newline from
                // echo stays out of the suffix, e.g. "_linux_arm" plus "hf" gives "_linux_armhf".
                while ((ch = bis.read()) > 0) {
                    if (!Character.isWhitespace((char) ch)) {
                        sb.append((char) ch);
                    }
                }
                retVal += sb.toString();
            } catch (Exception ex) {
                // suppress -> no extension
            }
        }

        return retVal;
    }

    /**
     * Used to extract a resource name as String by providing the raw resource name.<br>
     * This method uses the operating system extension to extract the os-dependent resource name using the Library Extension. Use the
     * returned String to get the correspondent resource: getClass().getResource(resourceName)
     * <br>
     * Example:<br>
     * <br>
     *
     * <pre>
     * //linux_x86
     * model.conf -> model_linux_x86.conf
     * model.xyz.conf -> model_linux_x86.xyz.conf
     * myLib --> myLib_linux_x86
     * </pre>
     *
     * @param resourceName
     * @return resource name as String
     */
    public static String getOsResourceName(String resourceName) {
        return getOsResourceName(resourceName, getOsLibraryExtension());
    }

    /**
     * Used to extract a resource name as String by providing the raw resource name. Use the returned String to get the
     * corresponding resource: getClass().getResource(resourceName) e.g. model.conf -> model_linux_x86.conf <br>
     * This method uses a provided operating system extension name to extract the os-dependent resource name. Example:<br>
     * <br>
     *
     * <pre>
     * //_linux_amd64
     * model.conf -> model_linux_amd64.conf
     * model.xyz.conf -> model_linux_amd64.xyz.conf
     * myLib --> myLib_linux_amd64
     * </pre>
     *
     * Note: use getOsLibraryExtension to get the java os-name extension.
     *
     * @param resourceName
     * @param osLibExt
     * @return resource name as String
     */
    public static String getOsResourceName(String resourceName, String osLibExt) {
        // The extension goes after the first dot-separated part. Example: "model.xyz.conf" with
        // "_linux_x86" gives "model_linux_x86.xyz.conf".
        String[] resArray = resourceName.split("\\.");
        // No dot gives a plain append, "myLib" becomes "myLib_linux_x86". split drops trailing
        // empty parts, so "model." also counts as undotted and gives "model._linux_x86".
        if (resArray.length < 2) {
            return resourceName + osLibExt;
        }
        String osResourceName = resArray[0];
        osResourceName += osLibExt;
        for (int j = 1; j < resArray.length; j++) {
            osResourceName += "." + resArray[j];
        }
        return osResourceName;
    }

    /**
     * Imitates {@link System}.loadLibrary(String lib) by loading an OS specific native library at runtime.
     * <p>
     * E.g. if <code>lib=testLib</code>, for Windows on a x86 Platform it will load a file called <br>
     * <b>testLib_windows_x86.dll</b> <br>
     * using {@link #getOsResourceName(String)}.
     * <p>
     * At first, this method searches the java.library.path for the newly defined library file name using
     * java.lang.System.loadLibrary(). If it fails, the library is unpacked from the resources into a unique temp directory and
     * loaded from there. If the OS specific name cannot be loaded at all, the original name is tried the same way.
     * </p>
     *
     * @param lib
     * @throws IOException
     */
    public static void loadLibrary(String lib) throws IOException {
        // always try to map to an os specific name
        String osLibName = getOsResourceName(lib);

        // Catches Throwable so a missing or unloadable OS-specific library falls back to the plain
        // name. If the fallback also fails, that exception reaches the caller.
        try {
            loadLibraryImpl(osLibName);
        } catch (Throwable th) {
            // if not found, try original name
            // this also catches errors like UnsatisfiedLinkError or FileNotFoundException
            LOGGER.fine(th.toString());
            loadLibraryImpl(lib);
        }

    }

    private static void loadLibraryImpl(String lib) throws IOException {
        // try to handle native library
        try {
            // First searches java.library.path for the name.
            System.loadLibrary(lib);
            LOGGER.log(Level.FINE, "Successfully loaded library: {0}", lib);
        } catch (UnsatisfiedLinkError lex) {
            // libraryMapper turns the name into a platform file name, e.g.
            // "libtestLib_linux_amd64.so" on Linux or "testLib_windows_x86.dll" on Windows. Every
            // fallback unpacks into a fresh temp directory. Only UnsatisfiedLinkError leads here;
            // other errors from loadLibrary reach the caller.
            File libFile = unpackResource(getUniqueTmpDir(), lib, libraryMapper);
            System.load(libFile.getAbsolutePath());
            LOGGER.log(Level.FINE, "Successfully loaded: {0}", libFile.getAbsolutePath());
        }
    }

    private static File getUniqueTmpDir() {
        // A random UUID makes each call use its own directory, so copies from separate runs or
        // calls never share a file.
        return new File(System.getProperty("java.io.tmpdir") + File.separator + "LibraryHelper_" + UUID.randomUUID());
    }

    private static File unpackResource(File dir, String resourceName, ResourceNameMapper mapper) throws IOException {
        return unpackResource(dir, resourceName, mapper, false);
    }

    private static File unpackResource(File dir, String resourceName, ResourceNameMapper mapper, boolean overwrite)
            throws IOException {
        String resFileName = resourceName;
        if (mapper != null) {
            resFileName = mapper.map(resourceName);
            LOGGER.log(Level.FINE, "{0} mapped to {1}", new Object[]{resourceName, resFileName});
        }
        LOGGER.log(Level.FINER, "Searching for resource: {0}", resFileName);
        // search for resource in class path and package path
        String[] searchPath = new String[]{"/resources_" + getOsLibraryExtension() + "/", "/resources/", "/",};
        String source = null;
        InputStream is = null;
        for (String path : searchPath) {
            source = path + resFileName;
            is = LibraryHelper.class.getResourceAsStream(source);
            if (is != null) {
                break;
            }
        }
        if (is == null) {
            throw new FileNotFoundException("Resource not found: " + source);
        }

        // source still holds the path that was found, so this URL refers to the same resource as
        // the stream.
        URL resFileUrl = LibraryHelper.class.getResource(source);
        LOGGER.log(Level.FINE, "Found {0} in {1}", new Object[]{resFileName, resFileUrl});

        // make sure target exists and is folder
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                String msg = "Not a directory: " + dir.getAbsolutePath();
                LOGGER.severe(msg);
                throw new IOException(msg);
            }
        } else {
            // create target folder
            if (!dir.mkdir()) {
                String msg = "Could not create directory: " + dir.getAbsolutePath();
                LOGGER.severe(msg);
                throw new IOException(msg);
            }
        }

        File resFile = new File(dir, resFileName);
        // An existing file is deleted only when overwrite is set. Otherwise it is reused as it is.
        boolean delete = resFile.exists() && overwrite;

        // file names equal?
        if (resFileUrl.sameFile(resFile.toURL())) {
            if (overwrite) {
                delete = false;
            }
            LOGGER.warning("source and target are same file -> will be ignored");
        }

        if (delete) {
            LOGGER.log(Level.FINE, "Deleting existing resource: {0}", resFile.getAbsolutePath());
            resFile.delete();
        }
        if (!resFile.exists()) {
            // write resource if it does not exist yet
            FileOutputStream out = new FileOutputStream(resFile);
            try {
                byte[] data = new byte[1024];
                int read;
                while ((read = is.read(data, 0, data.length)) != -1) {
                    out.write(data, 0, read);
                }
            } finally {
                out.close();
                is.close();
            }
            LOGGER.log(Level.FINE, "Successfully unpacked: {0}", resFile.getAbsolutePath());
        } else {
            LOGGER.log(Level.FINE, "Resource already exists: {0}", resFile.getAbsolutePath());
        }
        return resFile;
    }

    /**
     *
     * @param dir directory where the resource will be stored
     * @param resourceName resource name (not necessarily with operating system extension)
     * @param overwrite enable overwriting existing resources
     * @return the resulting resource as file instance
     */
    public static File unpackResource(File dir, String resourceName, boolean overwrite) throws IOException {
        // Uses no name mapper, so resourceName must already be the exact file name.
        return unpackResource(dir, resourceName, null, overwrite);
    }

    /**
     * Calls unpackResource(dir, resourceName, true)
     *
     * @param resourceName
     * @return the resulting resource as file instance
     */
    public static File unpackResource(File dir, String resourceName) throws IOException {
        return unpackResource(dir, resourceName, null, true);
    }

    /**
     * Calls unpackResource(File dir, String resourceName, boolean overwrite) using a unique temp directory
     *
     * @param resourceName
     * @return the resulting resource as file instance
     */
    public static File unpackResource(String resourceName) throws IOException {
        // A fresh unique temp directory for each call, so there is nothing to overwrite.
        return unpackResource(getUniqueTmpDir(), resourceName, null, true);
    }

    /**
     * Prepares all native libraries to be used from the current working directory.<br>
     * This is done by finding the resource and writing it to your current working directory, so that it can be loaded from there.
     * This also allows debugging an application from any code editor without the need of setting a java.library.path.
     * <p>
     * Each name is first tried with the operating system extension, then as given. For the further naming convention see
     * {@link #getOsResourceName(String, String)}.
     * <p>
     * usage:<br>
     *
     * <pre>
     *  public static void main( String[] args )
     *  {
     *      // unpacks library_windows_x86.dll on windows x86 if existing, otherwise library.dll
     *      LibraryHelper.prepareLibraries( new String[]{ &quot;library&quot; } );
     *  }
     *  </pre>
     *
     * @param libs names of the libraries to use
     */
    public static void prepareLibraries(String[] libs) {
        // Names pass through libraryMapper, e.g. "library" becomes "library.dll" on Windows or
        // "liblibrary.so" on Linux.
        mapAndPrepareResources(libs, libraryMapper);
    }

    /**
     * Prepares resources to be used from the current working directory.<br>
     * This is done by finding the resource and writing it to your current working directory, so that a file reference can be
     * obtained. This also allows debugging an application from any code editor without any dependencies of file access.
     * <p>
     * Each name is first tried with the operating system extension, then as given. For the further naming convention see
     * {@link #getOsResourceName(String, String)}.
     * <p>
     * usage:<br>
     *
     * <pre>
     *  public static void main( String[] args )
     *  {
     *      // unpacks model_windows_x86.conf on windows x86 if existing, otherwise model.conf
     *      LibraryHelper.prepareResources( new String[]{ &quot;model.conf&quot; } );
     *  }
     *  </pre>
     *
     * @param resources names of the resources to use
     */
    public static void prepareResources(String[] resources) {
        mapAndPrepareResources(resources, null);
    }

    /**
     * See {@link #prepareLibraries(String[])} and {@link #prepareResources(String[])}
     *
     * @param resources name list of resources to prepare
     * @param mapper optional name mapper, e.g. LibraryHelper.libraryMapper for mapping libraries
     */
    private static void mapAndPrepareResources(String[] resources, ResourceNameMapper mapper) {
        for (String resource : resources) {
            System.out.println();
            try {
                try {
                    // The OS-specific name is unpacked into the working directory without
                    // overwrite, so an existing file there is kept.
                    unpackResource(new File(System.getProperty("user.dir")), getOsResourceName(resource), mapper);
                } catch (FileNotFoundException ex) {
                    String owprop = System.getProperty("LibraryHelper.prepareLibraries.overwrite");
                    boolean overwrite = false;
                    if (owprop != null) {
                        // Overwrite happens only when the property is "true" in any letter case.
                        // Any other value or no property means false.
                        overwrite = owprop.equalsIgnoreCase("true");
                    }
                    unpackResource(new File(System.getProperty("user.dir")), resource, mapper, overwrite);
                    if (!overwrite) {
                        LOGGER.info("Providing a resource without operating system extension can cause errors if the \n"
                                + "    application is startet from a shared medium (memory sticks, net drives ...) under different systems and \n"
                                + "    the resource is needed from either system.\n"
                                + "    You may specify -DLibraryHelper.prepareLibraries.overwrite=true on the command line to avoid this problem");
                    }
                }
            } catch (Exception ex) {
                // Failures are logged for each resource and the loop goes on with the next name.
                LOGGER.log(Level.SEVERE, "Could not prepare {0}\n{1}", new Object[]{resource, ex});
            }
        }
        System.out.println();
    }

    public static void main(String args[]) {
        if (args.length == 0) {
            // Drops the leading underscore, e.g. "linux_amd64".
            System.out.println(getOsLibraryExtension().substring(1));
        } else if (args.length == 1) {
            // Prints the platform file name for one library, e.g. "libtestLib_linux_amd64.so".
            // More than one argument prints nothing.
            System.out.println(System.mapLibraryName(getOsResourceName(args[0])));
        }
    }

    private interface ResourceNameMapper {

        public String map(String resourceName);
    }
    private static final ResourceNameMapper libraryMapper = new ResourceNameMapper() {

        @Override
        public String map(String resourceName) {
            return System.mapLibraryName(resourceName);
        }
    };
}
