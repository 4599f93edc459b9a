/*
 * Implements the V3SecurityModel methods by throwing UnsupportedOperationException from each of
 * them. A subclass overrides only the calls it supports, and any call it does not override fails
 * at once instead of returning a default. USM is the subclass here and overrides all nine.
 */
package hmi.network.snmp.usm;

import hmi.network.base.asn1.BERBuffer;
import hmi.network.base.asn1.BERException;
import hmi.network.snmp.AuthenticationFailedException;
import hmi.network.snmp.SnmpException;
import hmi.network.snmp.V3SecurityModel;

/**
 * Not abstract, so it can be instantiated directly, but each of these nine methods then throws.
 */
public class USMAdapter implements V3SecurityModel {

	/**
	 * Parsing and building the security sequence both fail here, so no message can be read or
	 * written through a bare USMAdapter.
	 */
	@Override
	public int parse(BERBuffer buffer) throws BERException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public int build(BERBuffer buffer) {
		throw new UnsupportedOperationException("Not supported yet.");

	}

	@Override
	public void authenticateIncomingMsg(byte[] buffer, int bufferLength, int authenticationParameterStartPos) throws AuthenticationFailedException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public byte[] authenticateOutgoingMsg(byte[] msg, int authenticationParameterStartPos) throws SnmpException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public byte[] decryptData(byte[] encryptedData) throws SnmpException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public byte[] encryptData(BERBuffer buffer) throws SnmpException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isPrivacyProtocolEnabled() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean isAuthenticationProtocolEnabled() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void resetAuthenticationParameter() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
