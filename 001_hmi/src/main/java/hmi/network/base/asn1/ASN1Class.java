/*
 * Base type for the ASN.1 values. Each value can be compared, turned into an `Oid` and written as
 * an RPN string. `tryParse` turns a string back into the right subclass by trying each type's
 * recognizer in turn.
 */
package hmi.network.base.asn1;

public abstract class ASN1Class implements Comparable {
	
	/**
	 * Subclasses that stand for an exception value, such as `EndOfMibView`, override this to
	 * return true.
	 */
	public boolean isExceptionClass() {
		return false;
	}

	public abstract Oid toOid(boolean withLengthField);
	@Override
	public abstract int compareTo(Object o);

	/**
	 * Subclasses with a type suffix, such as `Counter` with `C32`, append it here so that
	 * `tryParse` can tell the types apart again.
	 */
	public String toRpnStringValue() {
		return toString();
	}
	
	public static ASN1Class tryParse(String parameter) {
		// The first test that accepts the string wins, so this order decides the type of a string
		// that more than one test would accept. For example, "42C32" passes the `Counter` test and
		// is stripped to "42". A string no test accepts gives null.
		if(Counter64.isCounter64(parameter)) {
			return Counter64.parseRPNString(parameter);
		}
		if(Counter.isCounter(parameter)) {
			return Counter.parseRPNString(parameter);
		}
		if(Gauge.isGauge(parameter)) {
			return Gauge.parseRPNString(parameter);
		}
		if(OctetString.isOctetString(parameter)) {
			return OctetString.parseRPNString(parameter);
		}
		if(Integer32.isInteger32(parameter)) {
			return Integer32.decode(parameter);
		}
		if(TimeTicks.isTimeTicks(parameter)) {
			return TimeTicks.parseRPNString(parameter);
		}
		if(IpAddress.isIpAddress(parameter)) {
			return IpAddress.parseRPNString(parameter);
		}
		if(Oid.isOid(parameter)) {
			return new Oid(parameter);
		}
		return null;
	}
}
