/*
 * Collects SNMP-USER-BASED-SM-MIB object identifiers as dotted strings: six USM statistics
 * counters plus the authentication and privacy protocol identities.
 */
package hmi.network.mib.constants;

/** Publish SNMP-USER-BASED-SM-MIB constants. **/
public abstract class SNMP_USER_BASED_SM_MIB {
	private SNMP_USER_BASED_SM_MIB() {}

	/**
	 * The trailing .0 names the scalar instance of each counter rather than the object type.
	 */
	public static final String OID_UNSUPPORTED_SEC_LEVELS = "1.3.6.1.6.3.15.1.1.1.0";
	public static final String OID_NOT_IN_TIME_WINDOWS = "1.3.6.1.6.3.15.1.1.2.0";
	public static final String OID_UNKNOWN_USER_NAMES = "1.3.6.1.6.3.15.1.1.3.0";
	public static final String OID_UNKNOWN_ENGINE_IDS = "1.3.6.1.6.3.15.1.1.4.0";
	public static final String OID_WRONG_DIGESTS = "1.3.6.1.6.3.15.1.1.5.0";
	public static final String OID_DECRYPTION_ERRORS = "1.3.6.1.6.3.15.1.1.6.0";

	// USM MIB - usmAuthProtocols
	public static final String OID_USM_NO_AUTH_PROTOCOL = "1.3.6.1.6.3.10.1.1.1";
	/**
	 * Protocol identities carry no .0 suffix, since they are identifiers compared as values, not
	 * instances to read.
	 */
	public static final String OID_USM_HMACMD5_AUTHPROTOCOL = "1.3.6.1.6.3.10.1.1.2";
	public static final String OID_USM_HMACSHA_AUTHPROTOCOL = "1.3.6.1.6.3.10.1.1.3";

	// USM MIB - usmPrivProtocols
	public static final String OID_USM_NO_PRIVPROTOCOL = "1.3.6.1.6.3.10.1.2.1";
	public static final String OID_DES_PRIVPROTOCOL = "1.3.6.1.6.3.10.1.2.2";
}
