package hmi.network.snmp;

/**
 * A v3 message that cannot be authenticated or decrypted.
 */
@SuppressWarnings("serial")
public class AuthenticationFailedException extends SnmpException {

	/**
	 * Extends SnmpException, so a caller catching that also catches this.
	 */
	public AuthenticationFailedException() {
		super();
	}

	public AuthenticationFailedException(String s) {
		super(s);
	}
}
