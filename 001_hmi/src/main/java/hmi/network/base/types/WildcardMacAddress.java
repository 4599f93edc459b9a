package hmi.network.base.types;

import hmi.network.base.asn1.OctetString;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Class which represents a masked/wildcard mac-address.
 *
 */
public class WildcardMacAddress {

    // Mask nibble values for a significant digit and for a wildcard digit.
    private final static int DO_CARE = 0b1111;
    private final static int DONT_CARE = 0x0;
    private static final String WILDCARDL_CHAR = "?";
    private static final String REGEX_HIRSCHMANN_WILDCARD = "^([0-9A-Fa-f\\?]{2}[:]){5}([0-9A-Fa-f\\?]{2})";
    private static final String REGEX_HYPHEN_WILDCARD = "^([0-9A-Fa-f\\?]{2}[-]){5}([0-9A-Fa-f\\?]{2})";
    private static final String REGEX_BLANK_WILDCARD = "^([0-9A-Fa-f\\?]{2}[\\s]){5}([0-9A-Fa-f\\?]{2})";
    private static final String REGEX_CISCO_WILDCARD = "^([0-9A-Fa-f\\?]{4}[\\.]){2}([0-9A-Fa-f\\?]{4})";
    private static final String REGEX_HIRSCHMANN = "^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})";
    private static final String REGEX_HYPHEN = "^([0-9A-Fa-f]{2}[-]){5}([0-9A-Fa-f]{2})";
    private static final String REGEX_BLANK = "^([0-9A-Fa-f]{2}[\\s]){5}([0-9A-Fa-f]{2})";
    private static final String REGEX_CISCO = "^([0-9A-Fa-f]{4}[\\.]){2}([0-9A-Fa-f]{4})";
    private MacAddress macAddress;
    private MacAddress mask;

    private void checkAddress(String address) {
        String uppercaseAddress = address.toUpperCase();
        if (!(Pattern.matches(REGEX_HIRSCHMANN, uppercaseAddress) ||
            Pattern.matches(REGEX_HYPHEN, uppercaseAddress) ||
            Pattern.matches(REGEX_BLANK, uppercaseAddress) ||
            Pattern.matches(REGEX_CISCO, uppercaseAddress))) {
            throw new IllegalArgumentException("Not a valid mac address format");
        }
    }
    
    private void checkWildcardMacAddress(String address) {
        if (!(Pattern.matches(REGEX_HIRSCHMANN_WILDCARD, address) ||
            Pattern.matches(REGEX_HYPHEN_WILDCARD, address) ||
            Pattern.matches(REGEX_BLANK_WILDCARD, address) ||
            Pattern.matches(REGEX_CISCO_WILDCARD, address))) {
            throw new IllegalArgumentException("Not a valid mac address format");
        }
    }
    
    /**
     * Create a WildcardMacAddress from a String.
     *
     * @param address Mac address in one of the following formats: 00:11:22:33:44:55, 00-11-22-33-44-55,
     * 00 11 22 33 44 55 or 0011.2233.4455, where '?' marks a wildcard digit.
     *
     * <p>
     * Alternatively a mask can be given in the same format (without wildcards), separated by a '/'.
     * </p>
     * <p>
     * <code>
     * String macAndMask = "00-01-02-03-04-05/FF-FF-FF-FF-00-00";
     * </code>
     * </p>
     *
     */
    public WildcardMacAddress(String address) {

        // The "address/mask" form takes no wildcards. Both halves must pass the plain format
        // check, and whitespace around the '/' is trimmed.
        int sep = address.indexOf("/");
        if (sep >= 0) {
            String a = address.substring(0, sep).trim();
            String m = address.substring(sep + 1, address.length()).trim();
            checkAddress(a);
            checkAddress(m);
            macAddress = new MacAddress(a);
            mask = new MacAddress(m);
        } else {
            checkWildcardMacAddress(address);
            // The separators are stripped so that only hex digits and '?' are left to build the
            // address and the mask from.
            String cleanedAddress = address.replaceAll("[\\.\\s-:]", "");
            
            // Each wildcard digit becomes 0 in the stored address. For example,
            // "00:11:22:33:??:??" gives the address 001122330000.
            this.macAddress = new MacAddress(cleanedAddress.replaceAll("\\?", "0"));
            
            // Without any '?', every digit is significant, so MacAddress.BROADCAST is used as the
            // mask.
            if (!cleanedAddress.contains(WILDCARDL_CHAR)) {
                this.mask = MacAddress.BROADCAST;
            } else {
                // Each hex digit becomes "f" (DO_CARE) and each '?' becomes "0" (DONT_CARE). For
                // example, "00112233????" gives the mask ffffffff0000.
                String m = cleanedAddress.replaceAll("[0-9A-Fa-f]", Integer.toString(DO_CARE, 16)).replaceAll("\\?",
                    Integer.toString(DONT_CARE, 16));
                this.mask = new MacAddress(m);
            }

        }
    }

    /**
     * Create a WildcardMacAddress from a byte array with a length of 12 bytes.
     *
     * @param addressAndFilter first six bytes represent the mac-address.
     *
     * The last 6 bytes represent the filter/mask.
     */
    public WildcardMacAddress(byte[] addressAndFilter) {
        // The array needs at least 12 bytes, or arraycopy throws. Bytes after the twelfth are
        // ignored.
        byte addr[] = new byte[6];
        System.arraycopy(addressAndFilter, 0, addr, 0, 6);
        macAddress = new MacAddress(addr);

        byte mask[] = new byte[6];
        System.arraycopy(addressAndFilter, 6, mask, 0, 6);
        this.mask = new MacAddress(mask);
    }

    /**
     * Create a WildcardMacAddress from two byte arrays.
     *
     * @param macAddress the mac-address.
     * @param mask the mask.
     */
    public WildcardMacAddress(byte[] macAddress, byte[] mask) {
        this(new MacAddress(macAddress), new MacAddress(mask));
    }

    /**
     * Create a WildcardMacAddress from two OctetStrings.
     *
     * @param macAddress the mac-address.
     * @param mask the mask.
     */
    public WildcardMacAddress(OctetString macAddress, OctetString mask) {
        this(macAddress.getBytes(), mask.getBytes());
    }

    /**
     * Create a WildcardMacAddress from two MacAddress.
     *
     * @param macAddress the mac-address.
     * @param mask the mask.
     */
    public WildcardMacAddress(MacAddress macAddress, MacAddress mask) {
        this.macAddress = macAddress;
        this.mask = mask;
    }

    /**
     * Returns the formatted mac-address. If the mask is not the null address, every position where the formatted
     * mask shows a '0' is replaced by '?'.
     *
     * @return the mac-address in string format.
     */
    @Override
    public String toString() {
        if (mask.isNullAddress()) {
            return macAddress.toFormattedString();
        } else {
            return display();
        }
    }

    private String display() {

        // List of all positions wildcards appear in the address.
        List<Integer> wildCards = new ArrayList<>();

        // Positions are character indexes in the formatted strings, so the formatted mask and the
        // formatted address must share one layout.
        int i = -1;
        while ((i = mask.toFormattedString().indexOf(Integer.toString(DONT_CARE, 16), i + 1)) != -1) {
            wildCards.add(i);
        }

        StringBuilder mac = new StringBuilder();

        for (int pos = 0; pos < macAddress.toFormattedString().length(); pos++) {

            if (wildCards.contains(pos)) {
                mac.append(WILDCARDL_CHAR);
            } else {
                mac.append(macAddress.toFormattedString().charAt(pos));
            }
        }

        return mac.toString();
    }

    /**
     * Returns the mac-address.
     *
     * @return the mac-address.
     */
    public MacAddress getMacAddress() {
        return macAddress;
    }

    /**
     * Returns the mask.
     *
     * @return the mask.
     */
    public MacAddress getMask() {
        return mask;
    }

    /**
     * Maps the signed byte range onto 0..255. For example, (byte) 0xF0 = -16 becomes 240.
     */
    private int toUnsigned(byte b) {
        int i = b;
        if (b < 0) {
            i += 256;
        }
        return i;
    }

    /**
     * Returns a compact representation of address.
     *
     * If every nibble of the mask is either 0x0 or 0xF, the address is displayed with '?' for every nibble masked
     * with 0x0, e.g. 00:11:22:33:??:??.
     *
     * Otherwise the default representation of address and mask is displayed, separated by '/'.
     *
     * @return a compact representation of address.
     */
    public String getCompactAddress() {
        byte[] m = mask.toOctetString().getBytes();
        byte[] a = macAddress.toOctetString().getBytes();

        StringBuilder sb = new StringBuilder();

        boolean displayableWithWildcard = true;

        // The loop runs over the mask's length and indexes the address with the same i, so the
        // address needs at least as many bytes as the mask.
        for (int i = 0; i < m.length; i++) {
            if (i > 0) {
                sb.append(":");
            }
            int maskByte = toUnsigned(m[i]);
            int addressByte = toUnsigned(a[i]);

            for (int j = 0; j <= 1; j++) {

                // The high nibble comes first so that digits are written in reading order.
                int maskNibble = j == 0 ? (maskByte & 0xf0) >> 4 : (maskByte & 0xf);
                int addressNibble = j == 0 ? (addressByte & 0xf0) >> 4 : (addressByte & 0xf);

                // A mask nibble of 0 prints '?' and F prints the address digit. For example, mask
                // FF:FF:FF:FF:F0:00 over 00:11:22:33:44:55 gives 00:11:22:33:4?:??.
                if (maskNibble == 0) {
                    sb.append("?");
                } else if (maskNibble == 0xf) {
                    sb.append(Integer.toHexString(addressNibble).toUpperCase());
                } else {
                    // A partial nibble such as 0x8 cannot be shown as a wildcard. The whole result
                    // then falls back to the "address/mask" form.
                    displayableWithWildcard = false;
                }
            }
        }

        if (displayableWithWildcard) {
            return sb.toString();
        } else {
            return macAddress.toFormattedString() + "/" + mask.toFormattedString();
        }
    }

    /**
     * Returns an OctetString representing the mac-address and the mask.
     *
     * The first 6 bytes represent the mac-address.
     *
     * The last 6 bytes represent the mask.
     *
     * @return the mac-address followed by the mask.
     */
    public OctetString toOctetString() {
        // The layout is the address followed by the mask, the same one the 12-byte constructor
        // reads.
        OctetString address = macAddress.toOctetString();
        return address.concat(mask.toOctetString());
    }
}
