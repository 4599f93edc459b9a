/*
 * Lists the three VRRP operational authentication type codes, 1 to 3, as boxed Integer constants.
 */
package hmi.network.mib.constants;

public abstract class VRRP_MIB {
	private VRRP_MIB() {}

	public abstract static class VRRP_OPER_AUTH_TYPE {
		public static final Integer NO_AUTHENTICATION = 1;
		public static final Integer SIMPLE_TEXT_PASSWORD = 2;
		public static final Integer IP_AUTHENTICATION_HEADER = 3;
	}
}
