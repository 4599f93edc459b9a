/*
 * Contract for objects exposing a name paired with an ASN.1 value.
 */
package hmi.network.base.asn1;

public interface HasASN1ValueAndName {
	public String getName();
	public ASN1Class getValue();
}
