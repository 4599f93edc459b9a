package hmi.network.base.utils;

import java.util.BitSet;

/**
 * Converts between byte arrays and BitSets in SNMP BITS order: bit i is in byte i/8, with bit 0 the
 * most significant bit of byte 0 (port 1 of a PortList).
 */
public class BitSetUtils {

    public static BitSet toBitSet(byte[] bytes) {
        BitSet bs = new BitSet(bytes.length * 8);
        for (int i = 0; i < bytes.length * 8; i++) {
            // E.g. byte 0 = 0x40 sets bit 1, and byte 1 = 0x80 sets bit 8.
            if ((bytes[i / 8] & (0x80 >> (i % 8))) != 0) {
                bs.set(i);
            }
        }
        return bs;
    }

    /**
     * As many bytes as the highest set bit needs.
     */
    public static byte[] toByteArray(BitSet bs) {
        // length() is the highest set bit + 1: bits up to 9 give (10+7)/8 = 2 bytes; an empty set
        // gives none.
        return toByteArray(bs, (bs.length() + 7) / 8);
    }

    /**
     * Exactly len bytes: padded with zeros, or bits beyond len bytes cut off.
     */
    public static byte[] toByteArray(BitSet bs, int len) {
        byte[] bytes = new byte[len];
        // Stops at len*8, so higher bits are dropped instead of indexing past the array.
        for (int i = bs.nextSetBit(0); i >= 0 && i < len * 8; i = bs.nextSetBit(i + 1)) {
            bytes[i / 8] |= 0x80 >> (i % 8);
        }
        return bytes;
    }
}
