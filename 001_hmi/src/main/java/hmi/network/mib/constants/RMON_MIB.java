/*
 * Holds RMON-MIB names: the EntryStatus textual convention as an ObjectName keyed to the module
 * name, plus its four integer states.
 */
package hmi.network.mib.constants;

import hmi.network.mib.ObjectName;

public abstract class RMON_MIB {
	private static final String MIBNAME = "RMON-MIB";
	
	public static final ObjectName ENTRY_STATUS = new ObjectName("EntryStatus", MIBNAME);
	
	/**
	 * RMON-MIB::EntryStatus TEXTUAL CONVENTION
	 */
	public static abstract class EntryStatus {
		public static final Integer VALID = 1;
		public static final Integer CREATE_REQUEST = 2;
		public static final Integer UNDER_CREATION = 3;
		public static final Integer INVALID = 4;
	}
}
