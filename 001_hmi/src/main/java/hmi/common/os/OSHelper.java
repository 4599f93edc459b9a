package hmi.common.os;

/**
 * Operating System properties helper methods
 */
public class OSHelper {

    /**
     * The families recognised by getOsFamily(String). Any other os.name throws instead of mapping
     * to a default.
     */
    public static enum OsFamily {

        Linux, MacOs, Windows, Solaris, HPUX
    };

    /**
     * Only these four architectures are recognised. Others such as "x86_64" or "aarch64" make
     * getOsArch throw.
     */
    public static enum OsArch {

        X86_32, X86_64, Sparc, PA_Risc
    };

    /**
     * Returns <code>true</code> if current OS is Windows based. This method uses the JVM os.name system property so it always
     * returns the OS which started the JVM, even when running in a VM.
     *
     * @return <code>true</code> if current OS is Windows based, <code>false</code> otherwise
     */
    public static boolean isWindows() {
        // Throws UnsupportedOperationException on an unknown OS instead of returning false. The
        // other is* methods below do the same.
        return getOsFamily().equals(OsFamily.Windows);
    }

    /**
     * Returns <code>true</code> if current OS is Mac OS based. This method uses the JVM os.name system property so it always returns
     * the OS which started the JVM, even when running in a VM.
     *
     * @return <code>true</code> if current OS is Mac OS based, <code>false</code> otherwise
     */
    public static boolean isMacOs() {
        return getOsFamily().equals(OsFamily.MacOs);
    }

    /**
     * Returns <code>true</code> if current OS is Linux based. This method uses the JVM os.name system property so it always returns
     * the OS which started the JVM, even when running in a VM.
     *
     * @return <code>true</code> if current OS is Linux based, <code>false</code> otherwise
     */
    public static boolean isLinux() {
        return getOsFamily().equals(OsFamily.Linux);
    }

    /**
     * Returns <code>true</code> if current OS architecture is 32-bit based. This method uses the JVM os.arch system property so it
     * always returns the OS which started the JVM, even when running in a VM.
     *
     * @return <code>true</code> if current OS architecture is 32-bit based, <code>false</code> otherwise
     */
    public static boolean isArch32() {
        // Throws on an unknown architecture, and gives false for Sparc and PA_Risc.
        return getOsArch().equals(OsArch.X86_32);
    }

    /**
     * Returns <code>true</code> if current OS architecture is 64-bit based. This method uses the JVM os.arch system property so it
     * always returns the OS which started the JVM, even when running in a VM.
     *
     * @return <code>true</code> if current OS architecture is 64-bit based, <code>false</code> otherwise
     */
    public static boolean isArch64() {
        return getOsArch().equals(OsArch.X86_64);
    }

    /**
     * Returns an enumeration value related to the OS architecture. This method uses the JVM os.arch system property. So it always
     * returns the OS arch which started the JVM, even when running in a VM.
     *
     * @return enumerated architecture
     * @throws UnsupportedOperationException if the OS architecture is not supported
     */
    public static OsArch getOsArch() throws UnsupportedOperationException {
        // A missing os.arch property makes this fail with NullPointerException.
        return getOsArch(System.getProperty("os.arch"));
    }

    /**
     * Returns an enumeration value related to the OS family. This method uses the JVM os.name system property. So it always returns
     * the OS family of the OS which started the JVM, even when running in a VM.
     *
     * @return enumerated OS family
     * @throws UnsupportedOperationException if the OS family is not supported
     */
    public static OsFamily getOsFamily() throws UnsupportedOperationException {
        return getOsFamily(System.getProperty("os.name"));
    }

    /**
     * Returns the OS specific executable suffix related to the current OS family being executed. I.e. '.exe' for MS-Windows OS
     * based systems, and an empty string otherwise. This method uses the JVM os.name system property. So it always returns the OS
     * family of the OS which started the JVM, even when running in a VM.
     *
     * @return the OS specific executable suffix
     * @throws UnsupportedOperationException if the OS family is not supported
     */
    public static String getExecutableSuffix() throws UnsupportedOperationException {
        // Can throw through getOsFamily, even though the family overload itself never throws.
        return getExecutableSuffix(getOsFamily());
    }

    /**
     * Returns <code>true</code> if provided OS name string indicates a Linux based OS, i.e. it contains "linux" (ignoring case).
     *
     * @return <code>true</code> if provided OS name is Linux based, <code>false</code> otherwise
     * @throws UnsupportedOperationException if the OS name is not known
     */
    public static boolean isLinux(String osName) {
        return getOsFamily(osName).equals(OsFamily.Linux);
    }

    /**
     * Returns <code>true</code> if provided OS name string indicates a Mac OS based OS, i.e. it contains "mac os" (ignoring case).
     *
     * @return <code>true</code> if provided OS name is Mac OS based, <code>false</code> otherwise
     * @throws UnsupportedOperationException if the OS name is not known
     */
    public static boolean isMacOs(String osName) {
        return getOsFamily(osName).equals(OsFamily.MacOs);
    }

    /**
     * Returns <code>true</code> if provided OS name string indicates a Windows based OS, i.e. it contains "windows" (ignoring
     * case).
     *
     * @return <code>true</code> if provided OS name is Windows based, <code>false</code> otherwise
     * @throws UnsupportedOperationException if the OS name is not known
     */
    public static boolean isWindows(String osName) {
        return getOsFamily(osName).equals(OsFamily.Windows);
    }

    /**
     * Returns <code>true</code> if provided OS architecture is 32-bit based.
     * <p>
     * <b>NOTE:</b> the architecture has to be <code>x86</code> or <code>i386</code>.
     *
     * @return <code>true</code> if provided OS architecture is 32-bit based, <code>false</code> otherwise
     * @throws UnsupportedOperationException if the OS architecture is not known
     */
    public static boolean isArch32(String osArch) {
        return getOsArch(osArch).equals(OsArch.X86_32);
    }

    /**
     * Returns <code>true</code> if provided OS architecture is 64-bit based.
     * <p>
     * <b>NOTE:</b> the architecture has to be <code>amd64</code>.
     *
     * @return <code>true</code> if provided OS architecture is 64-bit based, <code>false</code> otherwise
     * @throws UnsupportedOperationException if the OS architecture is not known
     */
    public static boolean isArch64(String osArch) {
        return getOsArch(osArch).equals(OsArch.X86_64);
    }

    /**
     * Returns an enumerated value related to the provided os.arch name. An UnsupportedOperationException is thrown in any other
     * case.
     *
     * @return enumerated architecture
     */
    public static OsArch getOsArch(String osArch) throws UnsupportedOperationException {
        // Exact, case-sensitive match except for PA-RISC, so "X86" or "i686" are not recognised.
        if (osArch.equals("x86") || osArch.equals("i386")) {
            return OsArch.X86_32;
        } else if (osArch.equals("amd64")) {
            return OsArch.X86_64;
        } else if (osArch.equals("sparc")) {
            return OsArch.Sparc;
        } else if (osArch.contains("pa-risc")) { // e.g. pa-risc2 or pa-risc2.0w
            return OsArch.PA_Risc;
        } else {
            throw new UnsupportedOperationException("Unknown OS architecture: " + osArch);
        }
    }

    /**
     * Returns an enumerated value related to the provided os.name family. An UnsupportedOperationException is thrown in any other
     * case.
     *
     * @param osName OS name as given by the os.name property
     * @return enumerated OS family
     * @throws UnsupportedOperationException if the OS name is not known
     */
    public static OsFamily getOsFamily(String osName) throws UnsupportedOperationException {
        // Checks run in this order and the first match wins. "mac os" needs the space, so "macos"
        // is not recognised.
        String osNameLower = osName.toLowerCase();
        if (osNameLower.contains("linux")) {
            return OsFamily.Linux;
        } else if (osNameLower.contains("mac os")) {
            return OsFamily.MacOs;
        } else if (osNameLower.contains("windows")) {
            return OsFamily.Windows;
        } else if (osNameLower.contains("sunos") || osNameLower.contains("solaris")) {
            return OsFamily.Solaris;
        } else if (osNameLower.contains("hp-ux")) {
            return OsFamily.HPUX;
        } else {
            throw new UnsupportedOperationException("Unknown OS name: " + osName);
        }
    }

    /**
     * Returns OS specific executable suffix related to the provided OsFamily (e.g. '.exe', '').
     *
     * @return executable suffix
     * @throws UnsupportedOperationException
     */
    public static String getExecutableSuffix(OsFamily osFamily) throws UnsupportedOperationException {
        // Only Windows gives ".exe". Every other family, and null, gives the empty string, so this
        // never throws.
        if (osFamily == OsFamily.Windows) {
            return ".exe";
        } else {
            return "";
        }
    }
}
