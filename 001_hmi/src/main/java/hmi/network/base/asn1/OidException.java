package hmi.network.base.asn1;

/** Klasse fuer die Oid Exceptions */
public class OidException extends RuntimeException {
	/**
	 * Unchecked, so the throws clauses on Oid and OidBuffer are not enforced by the compiler.
	 */
	public OidException(final String message) {
		super(message);
	}
}
