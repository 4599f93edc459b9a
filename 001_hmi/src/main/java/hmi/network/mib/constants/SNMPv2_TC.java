/*
 * Gathers SNMPv2-TC textual conventions: ObjectName constants keyed to the SNMPv2-TC module name,
 * the RowStatus enumeration, and integer code sets for TruthValue and StorageType.
 */
package hmi.network.mib.constants;

import hmi.network.mib.MibEnumeration;
import hmi.network.mib.ObjectName;

public abstract class SNMPv2_TC {
	private static final String MIBNAME = "SNMPv2-TC";
	
	private SNMPv2_TC() {}
	
	public static final ObjectName DISPLAY_STRING = new ObjectName("DisplayString", MIBNAME);
	public static final ObjectName AUTONOMOUS_TYPE = new ObjectName("AutonomousType", MIBNAME);
	public static final ObjectName ROW_STATUS = new ObjectName("RowStatus", MIBNAME);
	public static final ObjectName ROW_POINTER = new ObjectName("RowPointer", MIBNAME);
	public static final ObjectName STORAGE_TYPE = new ObjectName("StorageType", MIBNAME);
	public static final ObjectName MACADDRESS = new ObjectName("MacAddress", MIBNAME);
	
	/**
	 * RowStatus codes run 1 to 6 in declaration order, so fromValue(4) scans values() and returns
	 * CREATE_AND_GO on the first equals match.
	 */
	public static enum RowStatus implements MibEnumeration {
		ACTIVE(1),
		NOT_IN_SERVICE(2),
		NOT_READY(3),
		CREATE_AND_GO(4),
		CREATE_AND_WAIT(5),
		DESTROY(6);
		
		private final Integer value;
		
		private RowStatus(int value) {
			this.value = value;
		}
		
		/**
		 * @return the value from the numeric value.
		 */
		@Override
		public Integer getValue() {
			return value;
		}
		
		/**
		 * @param value the numeric value
		 * @return the value from the numeric value.
		 */
		public static RowStatus fromValue(Integer value) {
			// A null or unknown argument matches no member, because every stored value is
			// non-null, and the scan ends in IllegalArgumentException.
			for (RowStatus c : RowStatus.values()) {
				if (c.getValue().equals(value)) return c;
			}
			throw new IllegalArgumentException();
		}

		/**
		 * RowStatus names a textual convention, not a MIB object, so getName throws
		 * UnsupportedOperationException instead of returning a name.
		 */
		@Override
		public String getName() {
			throw new UnsupportedOperationException("Not a MIB Object");
		}
	}
	
	public static final ObjectName TEST_AND_INCR = new ObjectName("TestAndIncr", MIBNAME);
	public static final ObjectName TRUTH_VALUE = new ObjectName("TruthValue", MIBNAME);
	
	
	/**
	 * FALSE is 2 rather than 0, so a value must be compared against these codes, not tested as
	 * zero or non-zero.
	 */
	public static abstract class TruthValue {
		public static final Integer TRUE = 1;
		public static final Integer FALSE = 2;
	}
	
	public static abstract class StorageType {
		public static final Integer OTHER = 1;
		public static final Integer VOLATILE = 2;
		public static final Integer NON_VOLATILE = 3;
		public static final Integer PERMANENT = 4;
		public static final Integer READ_ONLY = 5;
	}
}
