/*
 * Maps bit positions of the MAU type bit list onto MauType records, each holding an OID, a speed
 * in Mbit/s, a duplex code, a port type and a display alias. The table is filled once in the
 * initializer of an anonymous LinkedHashMap subclass, so iteration follows insertion order, which
 * here is ascending position. Lookups run three ways: by position through a direct map get, by
 * MauType instance through a scan of the entries, and by OID through a scan of the values that
 * returns the first match. getPortType builds on the OID lookup.
 */
package hmi.network.base.constants;

import hmi.network.base.asn1.Oid;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * MAU types assignment for MAU-MIB.
 */
public final class MauTypeConstants {

    /**
     * MAU type description.
     */
    public static class MauType {
        /**
         * Codes stored in duplexMode; rows whose duplex is not fixed, such as AUI or 10Base5, pass
         * the literal -1 instead of this constant, which has the same value.
         */
        public static final int UNKNOWN = -1;
        public static final int HALF_DUPLEX = 0;
        public static final int FULL_DUPLEX = 1;

        /**
         * Port type.
         */
        public enum PortType {
            /**
             * UNKNOWN is stored for positions 0 and 42, and getPortType also returns it when an
             * OID has no row.
             */
            TX, FX, UNKNOWN
        }

        /**
         * All fields are final and MauType does not override equals, so two instances match only
         * if they are the same object, which is what getPosition relies on.
         */
        private final Oid ifMauType;
        private final int duplexMode;
        private final int speed;
        private final String alias;
        private final PortType portType;

        /**
         * Speed comes before duplexMode in the parameter list, unlike the field order; put(10,
         * ..., 10, HALF_DUPLEX, ...) stores speed 10 and duplex 0.
         */
        public MauType(Oid ifMauType, int speed, int duplexMode, PortType portType, String alias) {
            this.ifMauType = ifMauType;
            this.speed = speed;
            this.duplexMode = duplexMode;
            this.portType = portType;
            this.alias = alias;
        }

        @Override
        public String toString() {
            // Several rows share an alias, for example positions 11 and 13 are both "10 Mbit/s
            // FDX", so the text alone does not identify a row.
            return alias;
        }

        /**
         * Returns as always the speed which works together with the duplex mode. Vice versa both point to a row of this
         * MAU type.
         *
         * @return Speed in Mbit/s
         */
        public int getSpeed() {
            // Holds -1 for position 0 and 10000 for the 10 Gbit/s rows.
            return speed;
        }

        /**
         * Returns as always the duplex mode which works together with the speed.
         *
         * @return Half or full duplex
         */
        public int getDuplexMode() {
            return duplexMode;
        }

        public Oid getMauTypeOid() {
            // Compared against the caller's OID in getMauType(Oid).
            return ifMauType;
        }
    }

    /**
     * Maps the bit positions of ifMauTypeListBits (MAU-MIB) to MAU types.
     */
    public static final Map<Integer, MauType> mauTypeMapping = new LinkedHashMap<Integer, MauType>() {
        {
            // Position 0 is the catch-all row with OID "0.0" and -1 for both speed and duplex.
            put(0, new MauType(new Oid("0.0"), -1, -1, MauType.PortType.UNKNOWN, "other or unknown"));
            put(1, new MauType(new Oid("1.3.6.1.2.1.26.4.1"), 10, -1, MauType.PortType.FX, "AUI"));
            put(2, new MauType(new Oid("1.3.6.1.2.1.26.4.2"), 10, -1, MauType.PortType.FX, "10Base5"));
            put(3, new MauType(new Oid("1.3.6.1.2.1.26.4.3"), 10, -1, MauType.PortType.FX, "FOIRL"));
            put(4, new MauType(new Oid("1.3.6.1.2.1.26.4.4"), 10, -1, MauType.PortType.FX, "10Base_2"));
            put(5, new MauType(new Oid("1.3.6.1.2.1.26.4.5"), 10, -1, MauType.PortType.FX, "10BASE_T"));
            put(6, new MauType(new Oid("1.3.6.1.2.1.26.4.6"), 10, -1, MauType.PortType.FX, "10BASE_FP"));
            put(7, new MauType(new Oid("1.3.6.1.2.1.26.4.7"), 10, -1, MauType.PortType.FX, "10BASE_FB"));
            put(8, new MauType(new Oid("1.3.6.1.2.1.26.4.8"), 10, -1, MauType.PortType.FX, "10BASE_FL"));
            put(9, new MauType(new Oid("1.3.6.1.2.1.26.4.9"), 10, -1, MauType.PortType.FX, "10BROAD_36"));
            // Positions 10 to 13 repeat the same speed and duplex pairs and differ only in port
            // type, so speed plus duplex is not a unique key.
            put(10, new MauType(new Oid("1.3.6.1.2.1.26.4.10"), 10, MauType.HALF_DUPLEX, MauType.PortType.TX, "10 Mbit/s HDX"));
            put(11, new MauType(new Oid("1.3.6.1.2.1.26.4.11"), 10, MauType.FULL_DUPLEX, MauType.PortType.TX, "10 Mbit/s FDX"));
            put(12, new MauType(new Oid("1.3.6.1.2.1.26.4.12"), 10, MauType.HALF_DUPLEX, MauType.PortType.FX, "10 Mbit/s HDX"));
            put(13, new MauType(new Oid("1.3.6.1.2.1.26.4.13"), 10, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Mbit/s FDX"));
            put(14, new MauType(new Oid("1.3.6.1.2.1.26.4.14"), 100, -1, MauType.PortType.FX, "100BASE_T4"));
            put(15, new MauType(new Oid("1.3.6.1.2.1.26.4.15"), 100, MauType.HALF_DUPLEX, MauType.PortType.TX, "100 Mbit/s HDX"));
            put(16, new MauType(new Oid("1.3.6.1.2.1.26.4.16"), 100, MauType.FULL_DUPLEX, MauType.PortType.TX, "100 Mbit/s FDX"));
            put(17, new MauType(new Oid("1.3.6.1.2.1.26.4.17"), 100, MauType.HALF_DUPLEX, MauType.PortType.FX, "100 Mbit/s HDX"));
            put(18, new MauType(new Oid("1.3.6.1.2.1.26.4.18"), 100, MauType.FULL_DUPLEX, MauType.PortType.FX, "100 Mbit/s FDX"));
            put(19, new MauType(new Oid("1.3.6.1.2.1.26.4.19"), 100, MauType.HALF_DUPLEX, MauType.PortType.FX, "100BASE_T2HD"));
            put(20, new MauType(new Oid("1.3.6.1.2.1.26.4.20"), 100, MauType.FULL_DUPLEX, MauType.PortType.FX, "100BASE_T2FD"));
            put(21, new MauType(new Oid("1.3.6.1.2.1.26.4.21"), 1000, MauType.HALF_DUPLEX, MauType.PortType.FX, "1000 Mbit/s HDX"));
            put(22, new MauType(new Oid("1.3.6.1.2.1.26.4.22"), 1000, MauType.FULL_DUPLEX, MauType.PortType.FX, "1000 Mbit/s FDX"));
            put(23, new MauType(new Oid("1.3.6.1.2.1.26.4.23"), 1000, MauType.HALF_DUPLEX, MauType.PortType.FX, "1000 Mbit/s HDX"));
            put(24, new MauType(new Oid("1.3.6.1.2.1.26.4.24"), 1000, MauType.FULL_DUPLEX, MauType.PortType.FX, "1000 Mbit/s FDX"));
            put(25, new MauType(new Oid("1.3.6.1.2.1.26.4.25"), 1000, MauType.HALF_DUPLEX, MauType.PortType.TX, "1000 Mbit/s HDX"));
            put(26, new MauType(new Oid("1.3.6.1.2.1.26.4.26"), 1000, MauType.FULL_DUPLEX, MauType.PortType.TX, "1000 Mbit/s FDX"));
            put(27, new MauType(new Oid("1.3.6.1.2.1.26.4.27"), 1000, MauType.HALF_DUPLEX, MauType.PortType.FX, "1000 Mbit/s HDX"));
            put(28, new MauType(new Oid("1.3.6.1.2.1.26.4.28"), 1000, MauType.FULL_DUPLEX, MauType.PortType.FX, "1000 Mbit/s FDX"));
            put(29, new MauType(new Oid("1.3.6.1.2.1.26.4.29"), 1000, MauType.HALF_DUPLEX, MauType.PortType.TX, "1000 Mbit/s HDX"));
            put(30, new MauType(new Oid("1.3.6.1.2.1.26.4.30"), 1000, MauType.FULL_DUPLEX, MauType.PortType.TX, "1000 Mbit/s FDX"));
            put(31, new MauType(new Oid("1.3.6.1.2.1.26.4.31"), 10000, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Gbit/s"));
            put(32, new MauType(new Oid("1.3.6.1.2.1.26.4.32"), 10000, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Gbit/s"));
            put(33, new MauType(new Oid("1.3.6.1.2.1.26.4.33"), 10000, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Gbit/s"));
            put(34, new MauType(new Oid("1.3.6.1.2.1.26.4.34"), 10000, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Gbit/s"));
            put(35, new MauType(new Oid("1.3.6.1.2.1.26.4.35"), 10000, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Gbit/s"));
            put(36, new MauType(new Oid("1.3.6.1.2.1.26.4.36"), 10000, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Gbit/s"));
            put(37, new MauType(new Oid("1.3.6.1.2.1.26.4.37"), 10000, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Gbit/s"));
            put(38, new MauType(new Oid("1.3.6.1.2.1.26.4.38"), 10000, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Gbit/s"));
            put(39, new MauType(new Oid("1.3.6.1.2.1.26.4.39"), 10000, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Gbit/s"));
            put(40, new MauType(new Oid("1.3.6.1.2.1.26.4.40"), 10000, MauType.FULL_DUPLEX, MauType.PortType.FX, "10 Gbit/s"));
            // Position 41 has no row, so getMauType(41) returns null.
            put(42, new MauType(new Oid("1.3.6.1.2.1.26.4.42"), 10000, -1, MauType.PortType.UNKNOWN, "UTP copper"));

            // After 42 the positions jump to 103, 109 and 110; entries in between have no rows.
            put(103, new MauType(new Oid("1.3.6.1.2.1.26.4.103"), 2500, -1, MauType.PortType.TX, "2,5 Gbit/s"));
            put(109, new MauType(new Oid("1.3.6.1.2.1.26.4.109"), 2500, -1, MauType.PortType.TX, "2,5 Gbit/s"));
            put(110, new MauType(new Oid("1.3.6.1.2.1.26.4.110"), 2500, -1, MauType.PortType.FX, "2,5 Gbit/s"));
        }
    };

    /**
     * Return the MAU type for a defined position.
     *
     * @param ifMauTypeListBitsPosition The position (integer type) in the MAU type list.
     * @return A MAU type object
     */
    public static MauType getMauType(int ifMauTypeListBitsPosition) {
        // Returns null for any position without a row, such as 41 or 50.
        return mauTypeMapping.get(ifMauTypeListBitsPosition);
    }

    public static Integer getPosition(MauType mauType) {
        // Because matching is by identity, only an instance taken from this map finds its key; any
        // other instance, including one built with equal fields or null, leaves the Optional empty
        // and get() throws NoSuchElementException.
        return mauTypeMapping.entrySet().stream().filter(e -> Objects.equals(e.getValue(), mauType)).map(Map.Entry::getKey).findAny().get();
    }

    /**
     * Return the MAU type of MAU-MIB.
     *
     * @param ifMauType MAU type OID from MAU MIB
     * @return The MAU type, or null if the OID is unknown
     */
    public static MauType getMauType(Oid ifMauType) {
        // Scans in insertion order and returns the first row whose OID equals the argument; each
        // OID in the table appears once.
        for (MauType m : mauTypeMapping.values()) {
            if (m.getMauTypeOid().equals(ifMauType)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Return the port type defined through the MAU type OID.
     *
     * @param ifMauType MAU type OID from MAU MIB
     * @return The port type
     */
    public static MauType.PortType getPortType(Oid ifMauType) {
        // For an unknown OID, getMauType returns null and the port type is UNKNOWN.
        MauType mauType = getMauType(ifMauType);
        // Reads the private portType field directly, which the enclosing class may do because
        // MauType is nested in it.
        return mauType == null ? MauType.PortType.UNKNOWN : mauType.portType;
    }
}
