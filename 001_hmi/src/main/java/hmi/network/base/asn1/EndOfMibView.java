/*
 * Singleton marking the SNMP end-of-MIB-view exception value. It carries no data, compares equal
 * to everything and cannot become an `Oid`.
 */
package hmi.network.base.asn1;

public class EndOfMibView extends ASN1Class {

	public static final EndOfMibView INSTANCE = new EndOfMibView();
	
	
	private EndOfMibView() {
	}
	
	@Override
	public String toString() {
		return "EndOfMibView";
	}
	
	@Override
	public boolean isExceptionClass() {
		// Marks this value as an exception rather than ordinary data.
		return true;
	}
	@Override
	public Oid toOid(boolean withLengthField) {
		throw new UnsupportedOperationException("Not supported");
	}
	@Override
	public int compareTo(Object o) {
		return 0;
	}
}
