/*
 * Number types share a conversion to a one-node `Oid` made from their long value.
 */
package hmi.network.base.asn1;

public abstract class ASN1Number extends ASN1Class {
	public abstract long longValue();
	
	public abstract ASN1Number add(long increment);
	public abstract ASN1Number subtract(long decrement);

	@Override
	public Oid toOid(boolean withLengthField) {
		// The `withLengthField` flag is ignored; the result always has a single node.
		return new Oid(longValue());
	}
}
