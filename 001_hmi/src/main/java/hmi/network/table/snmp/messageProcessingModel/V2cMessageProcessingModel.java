/*
 * SNMPv2c variant with the same community-based security-name lookup as v1 and one more accepted
 * PDU type. A missing value becomes an in-band exception value in the varbind instead of an error
 * status on the PDU. Outgoing messages are left unchanged, and the security level is constant. It
 * is also the base class of the v3 model, which reuses this request handling.
 */
package hmi.network.table.snmp.messageProcessingModel;

import hmi.network.base.asn1.EndOfMibView;
import hmi.network.base.asn1.NoSuchObject;
import hmi.network.base.asn1.OctetString;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB;
import hmi.network.mib.table.MibTable;
import hmi.network.snmp.Message;
import hmi.network.snmp.MessageV2c;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.VarBind;

import java.util.List;

class V2cMessageProcessingModel implements MessageProcessingModel
{
    private MibTable snmpCommunityTable;

    /**
     * Called implicitly by the v3 subclass constructor; snmpCommunityTable then stays null, and v3
     * overrides both security-name lookups so the table is never read there.
     */
    V2cMessageProcessingModel()
    {
    }

    public V2cMessageProcessingModel( MibTable snmpCommunityTable )
    {
        this.snmpCommunityTable = snmpCommunityTable;
    }

    @Override
    public boolean processIncomingMessage( Message responseMsg )
    {
        return true;
    }

    @Override
    public boolean supportsRequest( int type )   //ToDo: also check version in base-class
    {
        return type == 160
            || type == 163
            || type == 161
            || type == 165;
    }

    @Override
    public boolean processVarBindNullValue( NonTrapPDU pdu, int errorIndex, VarBind val, List<VarBind> vars )
    {
        // Appends a copy of the varbind, leaving the request's own varbind as is. The copy carries
        // NoSuchObject for PDU type 160 and EndOfMibView for every other type. Returning false,
        // unlike v1, leaves the PDU without an error status.
        VarBind newVarBind = (VarBind)val.clone();
        newVarBind.setValue( 
            pdu.getType() == 160 
            ? NoSuchObject.INSTANCE 
            : EndOfMibView.INSTANCE );
        pdu.addVarBind( newVarBind );
        return false;
    }

    @Override
    public boolean processVarBindValue( NonTrapPDU pdu, int i, VarBind val, List<VarBind> vars )
    {
        // Every value is accepted here, including no-such-instance ones, which v1 turns into an
        // error.
        return false;
    }

    /**
     * No error-status translation, so v2c responses keep the status set during processing.
     */
    public void processOutgoingMessage( Message responseMessage )
    {
    }

    @Override
    public OctetString getSecurityName( Message message ) throws UserSubSystemException
    {
        return getSecurityName( ((MessageV2c)message).getCommunity() );
    }

    @Override
    public OctetString getSecurityName( OctetString name ) throws UserSubSystemException
    {
        return V1MessageProcessingModel.getSecurityNameIntern( name, snmpCommunityTable );
    }

    @Override
    public SNMP_FRAMEWORK_MIB.SnmpSecurityLevel getSecurityLevel( Message message )
    {
        return SNMP_FRAMEWORK_MIB.SnmpSecurityLevel.NO_AUTH_NO_PRIV;
    }

    @Override
    public SNMP_FRAMEWORK_MIB.SnmpSecurityModel getSecurityModel()
    {
        return SNMP_FRAMEWORK_MIB.SnmpSecurityModel.SNMPv2c;
    }
}
