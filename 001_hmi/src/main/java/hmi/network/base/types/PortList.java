/*
 * Keeps a set of 1-based port numbers in a BitSet, where bit i stands for port i+1. The set is
 * built empty or from a byte encoding, and is written back to bytes, both through BitSetUtils.
 * Single ports are added, removed and tested by number, and whole lists are merged with or, copied
 * with clone and compared by their set bits.
 */
package hmi.network.base.types;

import hmi.network.base.asn1.OctetString;
import hmi.network.base.utils.BitSetUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class PortList implements Cloneable {

    private BitSet portList;

    public PortList() {
        portList = new BitSet();
    }
    
    public PortList(OctetString value) {
        this();
        portList = BitSetUtils.toBitSet(value.getBytes());
    }
    
    public  PortList(byte[] value) {
        this();
        portList = BitSetUtils.toBitSet(value);
    }

    @Override
    public Object clone() {
        PortList newObj = new PortList();
        // The BitSet is cloned so the copy and the original can change independently afterwards.
        newObj.portList = (BitSet) portList.clone();
        return newObj;
    }

    public Integer[] toIntegerArray() {
        List v = new ArrayList();

        // Runs up to size(), the bit capacity, so every set bit is reached; ports come out
        // ascending, e.g. bits 0 and 2 give [1, 3].
        for (int i = 0; i < portList.size(); i++) {
            if (portList.get(i)) {
                v.add(Integer.valueOf(i + 1));
            }
        }

        return (Integer[]) v.toArray(new Integer[0]);

    }

    public String toString() {
        StringBuilder sb = new StringBuilder(portList.length());

        // Ports are joined with ", ", e.g. bits 0 and 3 give "1, 4"; an empty list gives "".
        for (int i = 0; i < portList.length(); i++) {
            if (portList.get(i)) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(i+1);
            }
        }
        return sb.toString();
    }

    public OctetString toOctetString() {
        return new OctetString(BitSetUtils.toByteArray(portList));
    }
    
    public byte[] toByteArray(){
        return toOctetString().getBytes();
    }
    

    public OctetString toOctetString(int length) {
        return new OctetString(BitSetUtils.toByteArray(portList,length));
    }

    
    /**
     * A port below 1 maps to a negative bit index, which BitSet rejects with
     * IndexOutOfBoundsException; the same holds in set, contains and remove.
     */
    final public void add(int port) {
        if (!contains(port)) {
            portList.set(port - 1);
        }
    }

    final public void set(int port, boolean value) {
        portList.set(port-1,value);
    }
    
    public void remove(int port) throws IndexOutOfBoundsException {
        if (!contains(port)) {
            return;
        }

        portList.clear(port-1);
    }

    public boolean contains(int port) {
        return portList.get(port -1);
    }
    
    public void or(PortList p) {
        portList.or(p.portList);
    }

    /**
     * Two port lists are equal if they contain the same ports.
     */
    public boolean equals(Object obj) {
        if (obj instanceof PortList) {
            PortList m = (PortList) obj;
            return portList.equals(m.portList);
        } else {
            return false;
        }
    }

    /**
     * Returns the hash code of the underlying port bit set.
     */
    public int hashCode() {
        return (portList == null ? 0 : portList.hashCode());
    }
}
