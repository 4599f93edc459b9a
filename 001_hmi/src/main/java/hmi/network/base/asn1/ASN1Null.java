/*
 * Singleton for the ASN.1 NULL value, which carries no data, so every instance compares equal and
 * none can become an `Oid`.
 */
package hmi.network.base.asn1;

public class ASN1Null extends ASN1Class {
	public static final ASN1Null INSTANCE = new ASN1Null();
	
	
	private ASN1Null() {
	}
	
	@Override
	public String toString() {
		return "Null";
	}
	
	@Override
	public Oid toOid(boolean withLengthField) {
		throw new UnsupportedOperationException("Not supported");
	}
	@Override
	public int compareTo(Object o) {
		// Returns 0 for any argument, so `ASN1Null` sorts as equal to everything.
		return 0;
	}
}
