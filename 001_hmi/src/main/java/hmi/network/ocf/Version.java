/*
 * Holds a three-part release number (major, minor, bugfix), which can be parsed from a version
 * string or a properties stream, or set piece by piece during OCF header parsing. equals and
 * hashCode compare all three parts, and toString pads each part to at least two digits. Methods
 * marked GwtIncompatible use JDK classes and are left out of GWT client code.
 */
package hmi.network.ocf;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for OCF file version
 *
 */
public class Version {

    /**
     * Boxed and null until set; the no-argument constructor leaves all three null, and hashCode,
     * equals and toString unbox them.
     */
    private Integer majorNo;
    private Integer minorNo;
    private Integer bugfixNo;

    public Version() {
    }

    public Version(int swMajorRelNum, int swMinorRelNum, int swBugfixRelNum) {
        this.majorNo = swMajorRelNum;
        this.minorNo = swMinorRelNum;
        this.bugfixNo = swBugfixRelNum;
    }

    @GwtIncompatible
    public static Version parseHmSysVersion(String hmSysVersion) {
        // Takes two digits, then one digit, then two digits, each search going on from where the
        // last match ended. For "x10.2.05" this gives 10, 2 and 5. If a search fails, group()
        // throws IllegalStateException.
        Pattern pattern = Pattern.compile("\\d{2}");
        Matcher matcher = pattern.matcher(hmSysVersion);
        matcher.find();
        int majorNo = Integer.parseInt(matcher.group());
        matcher.usePattern(Pattern.compile("\\d"));
        matcher.find();
        int minorNo = Integer.parseInt(matcher.group());
        matcher.usePattern(Pattern.compile("\\d{2}"));
        matcher.find();
        int bugfixNo = Integer.parseInt(matcher.group());
        return new Version(majorNo, minorNo, bugfixNo);
    }

    @GwtIncompatible
    public static Version createFromStream(InputStream is) {
        // Reads MAJOR_RELEASE, MINOR_RELEASE and BUGFIXNO. A missing key makes parseInt throw
        // NullPointerException, and Properties.load leaves the stream open for the caller to
        // close.
        Version version = new Version();
        Properties props = new Properties();
        try {
            props.load(is);
            version.majorNo = parseInt(props.get("MAJOR_RELEASE"));
            version.minorNo = parseInt(props.get("MINOR_RELEASE"));
            version.bugfixNo = parseInt(props.get("BUGFIXNO"));
            return version;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public Integer getMajorNo() {
        return this.majorNo;
    }

    public Integer getMinorNo() {
        return this.minorNo;
    }

    public Integer getBugfixNo() {
        return this.bugfixNo;
    }

    private static int parseInt(Object get) {
        return Integer.parseInt(get.toString());
    }

    public void setMajorNo(int i) {
        this.majorNo = i;
    }

    public void setMinorNo(Integer i) {
        this.minorNo = i;
    }

    public void setBugfixNo(Integer i) {
        this.bugfixNo = i;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Folds the three parts in major, minor, bugfix order with multiplier 19, so 1.2.3 gives
        // ((5*19+1)*19+2)*19+3 = 35,698.
        hash = 19 * hash + this.majorNo;
        hash = 19 * hash + this.minorNo;
        hash = 19 * hash + this.bugfixNo;
        return hash;
    }

    @Override
    public boolean equals(Object anotherObject) {
        if (anotherObject instanceof Version) {
            Version anotherVersion = (Version) anotherObject;
            // Compares all three parts; an object that is not a Version is never equal.
            return this.majorNo.equals(anotherVersion.majorNo) && this.minorNo.equals(anotherVersion.minorNo) && this.bugfixNo.equals(anotherVersion.bugfixNo);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return getSoftwareReleaseNumber(majorNo) + "." + getSoftwareReleaseNumber(minorNo) + "." + getSoftwareReleaseNumber(bugfixNo);
    }

    /**
     * Helper method to get the software release number, i.e. major, minor, or
     * bugfix number.
     *
     * @param number One part of the release number, i.e. the major, minor, or
     * bugfix number.
     * @return the corresponding release number.
     */
    private String getSoftwareReleaseNumber(Integer number) {
        StringBuilder builder = new StringBuilder();
        // The remainder equals the number only for 0 to 9 (or negatives), so 5 becomes "05" and 12
        // stays "12".
        if (number % 10 != number) {
            builder.append(number);
        } else {
            builder.append("0");
            builder.append(number);
        }
        return builder.toString();
    }
}
