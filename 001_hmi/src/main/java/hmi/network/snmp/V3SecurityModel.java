/*
 * Defines what an SNMPv3 security model supplies: parsing and building its security parameters in
 * BER, authenticating incoming and outgoing messages, and encrypting or decrypting data.
 */
package hmi.network.snmp;

import hmi.network.base.asn1.BERBuffer;
import hmi.network.base.asn1.BERException;

public interface V3SecurityModel {

	int parse(BERBuffer data) throws BERException;

	int build(BERBuffer data);

	void authenticateIncomingMsg(byte[] data, int pos, int len) throws AuthenticationFailedException;

	byte[] authenticateOutgoingMsg(byte[] data, int pos) throws SnmpException;

	byte[] decryptData(byte[] buffer) throws SnmpException;

	byte[] encryptData(BERBuffer data) throws SnmpException;

	boolean isPrivacyProtocolEnabled();

	boolean isAuthenticationProtocolEnabled();

	void resetAuthenticationParameter();


}
