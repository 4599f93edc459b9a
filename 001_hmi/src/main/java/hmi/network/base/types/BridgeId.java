package hmi.network.base.types;

import hmi.network.base.asn1.OctetString;

public abstract class BridgeId {
    
    /**
     * Parses Priority and MAC Address of the BridgeId
     */
    public static String parseBridgeId(OctetString os) {
        // Output is "<priority> / <mac>". decodeBridgeId relies on the spaces around the slash.
        StringBuilder bridgeId = new StringBuilder(parsePriorityFromBridgeId(os));
        bridgeId.append(" / ");
        bridgeId.append(parseMacAddrFromBridgeId(os));
        return bridgeId.toString();
    }
    
    /**
     * Returns the Priority of the BridgeId
     * @return Priority
     */
    public static String parsePriorityFromBridgeId(OctetString os) {
        StringBuilder bridgeId = new StringBuilder(32);
        short value[] = os.getShorts();
        // Octets 0 and 1 form the priority, most significant first; e.g. 128 and 0 give 32768.
        bridgeId.append(Integer.toString(value[0] * 256 + value[1]));        
        return bridgeId.toString();
    }
    
    /**
     * Returns the Mac address of the BridgeId
     * @return MacAddress
     */
    public static String parseMacAddrFromBridgeId(OctetString os) {
        StringBuilder bridgeId = new StringBuilder(32);
        short value[] = os.getShorts();
        
        // Octets 2 to 7 form the MAC. Fewer than eight octets throws
        // ArrayIndexOutOfBoundsException; extra octets are ignored.
        MacAddress addr = new MacAddress(new short[] {value[2], value[3],
                value[4], value[5], value[6], value[7]});
        bridgeId.append(addr.toString());
        return bridgeId.toString();
    }
    
    /**
     * Decodes a Bridge ID into its Octetstring presentation
     * @return OctetString Presentation of a Bridge ID
     */
    public static OctetString decodeBridgeId(String s) {
        OctetString os = new OctetString();
        os = os.concat(decodePriorityFromBridgeId(s));
        os = os.concat(decodeMacAddrFromBridgeId(s));
        return os;
    }
    
    /**
     * Decodes a Priority String into an OctetString
     * @return Priority as OctetString
     */
    public static OctetString decodePriorityFromBridgeId(String s) {
        // The cut ends one character before the slash, dropping the space that parseBridgeId
        // writes there. Without a slash the substring call throws.
        return OctetString.decode(s.substring(0,s.indexOf("/") - 1).trim(), 10);
    }
    
    /**
     * Decodes a Bridge ID into its Mac part as an OctetString
     * @return Mac part of Bridge ID as an OctetString
     */
    public static OctetString decodeMacAddrFromBridgeId(String s) {
        OctetString os = new OctetString();
        // Tokens must be separated by single spaces, since trim only strips the ends.
        String[] macDigits = s.substring(s.indexOf("/") + 1).trim().split(" ");
        
        for(String macDigit : macDigits) {
            os = os.concat(OctetString.decode(macDigit, 16));
        }
        
        return os;
    }

}
