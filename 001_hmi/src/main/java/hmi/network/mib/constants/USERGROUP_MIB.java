/*
 * Holds integer codes for port security modes and actions.
 */
package hmi.network.mib.constants;

/** 
 * Mib definitions for the userGroup module.
 */
public class USERGROUP_MIB {
	/**
	 * hidden constructor.
	 */
	private USERGROUP_MIB() {}

	public abstract static class HM_USER_GROUP_PORT_SECURITY_MODE {
	public static final Integer MAC_ADDRESS_BASED = 1;
	public static final Integer IP_ADDRESS_BASE = 2;
	}
	
	/**
	 * These are plain int constants, unlike the boxed Integer modes above, so they can serve as
	 * switch case labels.
	 */
	public abstract static class HM_PORT_SEC_ACTION {
	public static final int NONE = 1;
	public static final int TRAP_ONLY = 2;
	public static final int PORT_DISABLE = 3;
	}
}
