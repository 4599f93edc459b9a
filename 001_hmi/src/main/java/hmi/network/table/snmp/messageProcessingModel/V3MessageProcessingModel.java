/*
 * SNMPv3 variant built on the v2c request handling. It answers engine-ID discovery with an empty
 * REPORT, resolves security names through the USM user table and derives the security level from
 * the message flags. The engine table supplies the local engine ID, and only its first row is
 * read.
 */
package hmi.network.table.snmp.messageProcessingModel;

import hmi.network.base.asn1.OctetString;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB;
import hmi.network.mib.table.AttributeNotDefinedException;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.mib.table.MibTableEntryException;
import hmi.network.snmp.Message;
import hmi.network.snmp.MessageV3;

class V3MessageProcessingModel extends V2cMessageProcessingModel
{
    private final MibTable usmUserTable;
    private final MibTable snmpEngineTable;

    public V3MessageProcessingModel( MibTable snmpEngineTable, MibTable usmUserTable )
    {
        this.usmUserTable = usmUserTable;
        this.snmpEngineTable = snmpEngineTable;
    }

    public boolean processIncomingMessage( Message incomingMessage )
    {
        MessageV3 v3Msg = (MessageV3)incomingMessage;
        // An empty context engine ID marks a discovery request.
        if( v3Msg.getContextEngineID().equals( OctetString.valueOf( "" ) ) )
        {
            // Reads the local engine ID from the engine table's first row, so that table must hold
            // at least one entry.
            OctetString snmpEngineID = snmpEngineTable.getEntryAt( 0 ).getOctetStringValue( 
                "snmpEngineID" );
            /*
            Fill in Security parameter for discovery.
            This implementation currently returns always a REPORT.
            */
            v3Msg.getUSM().setMsgAuthoritativeEngineID( snmpEngineID );
            v3Msg.setContextEngineID( snmpEngineID );
            v3Msg.getUSM().setAuthentication( "" );
            v3Msg.getUSM().setPrivacy( "" );
            v3Msg.getUSM().setAuthenticationPassword( new byte[0] );
            v3Msg.getUSM().setPrivacyPassword( new byte[0] );
            // Authentication and privacy settings, passwords and message flags are all cleared, so
            // the REPORT carries none of the request's security settings.
            v3Msg.clearMsgFlags();

            // answer the discovery request with a REPORT without varbinds
            incomingMessage.getNonTrapPDU().setType( 168 );
            incomingMessage.getNonTrapPDU().clearVarBindList();
            // Returning false marks the message as already answered by the REPORT; every other
            // message returns true.
            return false;
        }
        return true;
    }

    @Override
    public OctetString getSecurityName( Message message ) throws UserSubSystemException
    {
        // The USM user name from the message is the lookup key.
        return getSecurityName( ((MessageV3)message).getUSM().getMsgUserName() );
    }

    @Override
    public OctetString getSecurityName( OctetString name ) throws UserSubSystemException
    {
        try
        {
            // Takes the first usmUserEntry row whose usmUserName matches; a missing row or
            // attribute becomes UserSubSystemException naming the user.
            MibTableEntry entry = usmUserTable.getFirstEntry(
                "usmUserName", name );
            return entry.getOctetStringValue( "usmUserSecurityName" );
        }
        catch( AttributeNotDefinedException | MibTableEntryException ex )
        {
            throw new UserSubSystemException( "No entry found for message username: "
                + name.toDisplayString(), ex );
        }
    }

    @Override
    public SNMP_FRAMEWORK_MIB.SnmpSecurityLevel getSecurityLevel( Message message )
    {
        MessageV3 v3Msg = (MessageV3)message;
        // The privacy flag is checked first, so a message with both flags set yields AUTH_PRIV,
        // and a message with neither flag yields NO_AUTH_NO_PRIV.
        if( v3Msg.isPrivacyFlagSet() )
        {
            return SNMP_FRAMEWORK_MIB.SnmpSecurityLevel.AUTH_PRIV;
        }
        else if( v3Msg.isAuthenticatedFlagSet() )
        {
            return SNMP_FRAMEWORK_MIB.SnmpSecurityLevel.AUTH_NO_PRIV;
        }
        return SNMP_FRAMEWORK_MIB.SnmpSecurityLevel.NO_AUTH_NO_PRIV;
    }

    @Override
    public SNMP_FRAMEWORK_MIB.SnmpSecurityModel getSecurityModel()
    {
        return SNMP_FRAMEWORK_MIB.SnmpSecurityModel.USM;
    }
}
