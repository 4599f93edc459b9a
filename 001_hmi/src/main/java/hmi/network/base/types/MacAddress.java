package hmi.network.base.types;

import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Use to store a MacAddress (Ethernet, FDDI etc.)
 */
public class MacAddress implements Comparable {

    /** Holds value of property value. */
    private long value = 0;
    /**
     * Number of octets. The long keeps them in its low 48 bits, with the first octet highest.
     */
    private static final int LENGTH = 6;

    /** Creates a new instance of MacAddress */
    public MacAddress(long value) {
        // Only 48-bit values, 0 to 0xFFFFFFFFFFFF, are accepted.
        if (value > 0x0FFFFFFFFFFFFL || value < 0) {
            throw new IllegalArgumentException("not a valid MAAddress: 0x" + Long.toHexString(value));
        }
        this.value = value;
    }

    /**
     * Creates a MacAddress from an Oid
     * @param macAddress the Oid to convert from
     */
    public MacAddress(Oid macAddress) {
        // The Oid needs exactly six nodes, each at most 255. Node 0 becomes the first octet.
        if ((macAddress.getSize() != LENGTH) ||
                macAddress.getNodeAt(5) > 255 ||
                macAddress.getNodeAt(4) > 255 ||
                macAddress.getNodeAt(3) > 255 ||
                macAddress.getNodeAt(2) > 255 ||
                macAddress.getNodeAt(1) > 255 ||
                macAddress.getNodeAt(0) > 255) {
            throw new IllegalArgumentException("not convertable to a MAC value");
        }
        // getNodeAt returns a long, so the shifts by 32 and 40 are done in 64-bit arithmetic;
        // e.g. nodes 1.128.194.0.0.0 give 0x0180C2000000.
        value = macAddress.getNodeAt(5) + (macAddress.getNodeAt(4) << 8)
                + (macAddress.getNodeAt(3) << 16) + (macAddress.getNodeAt(2) << 24)
                + (macAddress.getNodeAt(1) << 32) + (macAddress.getNodeAt(0) << 40);
    }

    /** The Ethernet Null-Address (00 00 00 00 00 00)
     */
    public final static MacAddress NULL_ADDRESS = new MacAddress(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});   // NULL
    /** The Ethernet Broadcast Address
     */
    public final static MacAddress BROADCAST = new MacAddress(new short[]{0xff, 0xff, 0xff, 0xff, 0xff, 0xff});
    // ***********************************************************************
    // Construction
    // ***********************************************************************
    public static MacAddress create(InputStream source) throws IOException {
        byte[] dAddr = new byte[LENGTH];
        // An existing DataInputStream is used as is. readFully throws EOFException if fewer than
        // six bytes remain.
        DataInputStream dis = (source instanceof DataInputStream) ? (DataInputStream) source : new DataInputStream(source);
        dis.readFully(dAddr);
        return new MacAddress(dAddr);
    }

    /**
     * Expects exactly six colon-separated hex tokens of one or two digits. Fewer tokens throw
     * NoSuchElementException. StringTokenizer skips empty tokens, so "a::b" counts as two.
     */
    public static MacAddress create(String source) throws IllegalArgumentException {
        StringTokenizer st = new StringTokenizer(source, ":");
        byte[] data = new byte[LENGTH];
        String v;

        for (int i = 0; i < LENGTH; i++) {
            v = st.nextToken();
            if (v.length() > 2) {
                throw new IllegalArgumentException();
            }
            if (v.startsWith("-")) {
                throw new IllegalArgumentException();
            }
            // Non-hex input throws NumberFormatException, which is an IllegalArgumentException.
            data[i] = (byte) Integer.parseInt(v, 16);
        }
        if (st.hasMoreElements()) {
            throw new IllegalArgumentException();
        }

        return new MacAddress(data);
    }

    /**
     * Accepts '-', '.', ' ' and ':' anywhere as separators, e.g. "0011.2233.4455", but twelve hex
     * digits must remain. This also parses the toString() and toFormattedString() output.
     */
    public MacAddress(String macAddress)  throws IllegalArgumentException{
        try {
          
            StringBuilder sb = new StringBuilder(macAddress);

            int i = 0;
            while (i < sb.length()) {
                char cchar = sb.charAt(i);
                if (cchar == '-' || cchar == '.' || cchar == ' ' || cchar == ':') {
                    // The index stays put after a deletion, so the next character is not skipped.
                    sb.deleteCharAt(i);
                } else {
                    i++;
                }
            }

            if (sb.length() != 12) {
                throw new IllegalArgumentException("not a valid MAC value, length:" + sb.length());
            }
            
            int i1 = 0;
            // Pairs are read left to right while k runs from 5 to 0, so the first pair is shifted
            // by 40 bits.
            for (int k = LENGTH - 1; i1 < 12; k--) {
                String s = sb.toString().substring(i1, i1 + 2);
                value += (Long.valueOf(s, 16).longValue() << k * 8);
                i1 += 2;
            }

        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a valid MAC value: " + e.toString());
        }
    }

    public MacAddress(OctetString source) throws IllegalArgumentException {
        this(source.getShorts());
    }

    public MacAddress(byte[] source) {
        this(new OctetString(source, LENGTH));
    }

    public MacAddress(short[] b) {
        this(b, 0);
    }

    public MacAddress(short[] source, int startPos) throws IllegalArgumentException {
        // Exactly six elements must follow startPos. Longer arrays are rejected, not truncated.
        if (source.length - startPos != LENGTH) {
            throw new IllegalArgumentException("invalid length: " + (source.length - startPos));
        }

        // Each element is expected in 0..255, and element startPos is the first octet.
        value = source[startPos + 5] + ((long) source[startPos + 4] << 8)
                + ((long) source[startPos + 3] << 16) + ((long) source[startPos + 2] << 24)
                + ((long) source[startPos + 1] << 32) + ((long) source[startPos + 0] << 40);
    }

    // ***********************************************************************
    // Composition
    // ***********************************************************************

    /** Checks if the Macaddress is a multicast address (Group bit set)
     *  @return true if it is, false otherwise
     */
    public boolean isMulticastAddress() {
        // Tests bit 40, the lowest bit of the first octet. This is true for broadcast and for 01
        // 80 C2 ... addresses.
        return ((value & 0x10000000000L) > 0);
    }

    /** Converts this MacAddress to a Oid
     * @return an Oid
     */
    public Oid toOid() {
        // The order is reversed so that node 0 is the first octet, matching the Oid constructor.
        return new Oid(new long[]{getValueAt(5), getValueAt(4), getValueAt(3), getValueAt(2), getValueAt(1), getValueAt(0)});
    }

    /** Checks if this is a NULL-Address
     * @return true if it is NULL-Address
    */
    public boolean isNullAddress() {
        return equals(MacAddress.NULL_ADDRESS);
    }

    public static boolean isNullAddress(MacAddress mac) {
        return MacAddress.NULL_ADDRESS.equals(mac);
    }
    
    /** Checks if  this is an IGMP (defined by the IEEE as LINK LOCAL IP Multicast) address
     *   defined as range 01 00 5E 00 00 00 - 01 00 5E 00 00 FF
     * @return true if it is from the range defined above
     */
    public boolean isReservedIGMPAddress() {
        // Both bounds are inclusive and compare the whole 48-bit value.
        return  (value >= 0x01005E000000L && value <= 0x01005E0000FFL);
    }
    /** Checks if this is a RESERVED BRIDGE BLOCK VALUE 01 80 C2 00 00 00 - 01 80 C2 00 00 0F
     * @return true if it is from the block defined above
     */
    public boolean isReservedBridgeAddress() {
        return  (value >= 0x0180C2000000L && value <= 0x0180C200000FL);
    }
    
    /** Checks if this is a RESERVED GARP Address  01 80 C2 00 00 20 - 01 80 C2 00 00 2F
     * @return true if it is from the block defined above
     */
    public boolean isReservedGARPAddress() {
        return  (value >= 0x0180C2000020L && value <= 0x0180C200002FL);
    }

    public OctetString toOctetString() {
        byte b[] = new byte[LENGTH];

        // Array index 0 receives the first, most significant octet.
        for (int j = 5, i = 0; j >= 0; j--, i++) {
            b[i] = (byte) getValueAt(j);
        }
        return new OctetString(b);
    }

    // ***********************************************************************
    // Access Methods
    // ***********************************************************************
    public long toLong() {
        return value;
    }

    private short getValueAt(int pos) {
        // pos 0 is the last octet and pos 5 the first; e.g. 0x0180C2000000 at pos 5 gives 0x01.
        long s = value >>> (pos * 8);
        s &= 0xFF;
        return (short) s;
    }

    // ***********************************************************************
    // Object interface implementation
    // ***********************************************************************
    /**  Conversion to String
     */
    public String toString() {

        StringBuilder sb = new StringBuilder();
        for (int i = 0, j = 5; i < LENGTH; i++, j--) {
            // Produces lowercase two-digit octets separated by spaces, e.g. "01 80 c2 00 00 0e".
            // create(String) does not accept this form.
            String st = Integer.toHexString(getValueAt(j));
            if (st.length() == 1) {
                sb.append("0");
            }
            sb.append(st);
            if (i < 5) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
    
    public String toFormattedString(){
    	 StringBuilder sb = new StringBuilder();
    	    for (int i = 0, j = 5; i < LENGTH; i++, j--) {
    	    	 // Produces uppercase octets separated by colons, e.g. "01:80:C2:00:00:0E". Both
    	    	 // create(String) and the String constructor accept it.
    	    	 String st = Integer.toHexString(getValueAt(j));
    	    	    if(st.length()==1)
    	            	sb.append("0");
    	    	    sb.append(st.toUpperCase());
    	        if( i < 5 )
    	           sb.append(":");	
    	    }
    	  return sb.toString();
    }

    /**  Comparison
     */
    public boolean equals(Object obj) {
        if (obj instanceof MacAddress) {
            MacAddress m = (MacAddress) obj;
            return value == m.value;
        } else {
            return false;
        }
    }

    /**  Impl comparable
     */
    public int compareTo(Object obj) {
        // Orders by numeric value, ascending. A non-MacAddress argument throws ClassCastException.
        long lb = toLong();
        long la = ((MacAddress) obj).toLong();

        if (la > lb) {
            return -1;
        } else if (la < lb) {
            return 1;
        } else {
            return 0;
        }
    }

    /**  Returns a hashcode value for this MacAddress.
     */
    public int hashCode() {
        // Uses only the low 32 bits, which still agrees with equals.
        return (int) value;
    }
}
