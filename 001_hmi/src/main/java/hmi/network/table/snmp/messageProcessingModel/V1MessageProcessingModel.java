/*
 * Adapts the shared request handling to SNMPv1. It accepts a fixed set of PDU types, turns a
 * missing or no-such-instance variable into an error status on the whole PDU, and translates error
 * statuses through a fixed table before a response is sent. Security names come from looking up
 * the community string in the community table, a lookup the v2c model reuses. Security level and
 * security model are constants.
 */
package hmi.network.table.snmp.messageProcessingModel;

import hmi.network.base.asn1.OctetString;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB;
import hmi.network.mib.table.AttributeNotDefinedException;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.mib.table.MibTableEntryException;
import hmi.network.snmp.Message;
import hmi.network.snmp.MessageV1;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.VarBind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class V1MessageProcessingModel implements MessageProcessingModel
{
    /**
     * Maps each error status to the code sent in a v1 reply. Codes 0 to 5 pass through unchanged,
     * and the rest collapse onto 2, 3 or 5: for example 10 becomes 3, 17 becomes 2 and 13 becomes
     * 5. A status with no entry yields null from the lookup.
     */
    private static final Map<Integer, Integer> V2_TO_V1_ERRORCODE_MAPPING = new HashMap<>();

    static
    {
        V2_TO_V1_ERRORCODE_MAPPING.put( 0, 0 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 1, 1 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 2, 2 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 3, 3 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 4, 4 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 5, 5 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 10, 3 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 9, 3 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 7, 3 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 8, 3 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 12, 3 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 6, 2 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 17, 2 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 11, 2 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 18, 2 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 13, 5 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 14, 5 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 15, 5 );
        V2_TO_V1_ERRORCODE_MAPPING.put( 16, 2 );
    }

    private final MibTable snmpCommunityTable;

    public V1MessageProcessingModel( MibTable snmpCommunityTable )
    {
        this.snmpCommunityTable = snmpCommunityTable;
    }

    @Override
    public boolean processIncomingMessage( Message responseMsg )
    {
        // Nothing is checked for v1, so every incoming message continues to normal processing.
        return true;
    }

    @Override
    public boolean supportsRequest( int type )
    {
        // Only these three PDU type codes are served; every other type returns false.
        return type == 160
            || type == 163
            || type == 161;
    }

    @Override
    public boolean processVarBindNullValue( NonTrapPDU pdu, int errorIndex, VarBind val_, List<VarBind> varBindList )
    {
        // A missing value fails the whole request: error status 2 with this varbind's index, and
        // the PDU's varbinds replaced by the list passed in. Returning true reports that the
        // variable does not exist.
        pdu.setErrorStatus( 2 );
        pdu.setErrorIndex( errorIndex );
        pdu.clearVarBindList();
        pdu.setVarBindList( varBindList );
        return true;
    }

    @Override
    public boolean processVarBindValue( NonTrapPDU pdu, int errorIndex, VarBind processedVarBind, List<VarBind> varBindList )
    {
        // Takes the same error path as a null value, but only for a varbind flagged
        // no-such-instance; any other value returns false without touching the PDU.
        if( processedVarBind.isNoSuchInstance() )
        {
            pdu.setErrorStatus( 2 );
            pdu.setErrorIndex( errorIndex );
            pdu.clearVarBindList();
            pdu.setVarBindList( varBindList );
            return true;
        }
        else
        {
            return false;
        }
    }

    public void processOutgoingMessage( Message responseMessage )
    {
        // Rewrites the response's error status in place through the mapping, so status 6 is sent
        // as 2 and status 0 stays 0.
        NonTrapPDU pdu = responseMessage.getNonTrapPDU();
        pdu.setErrorStatus( V2_TO_V1_ERRORCODE_MAPPING.get( pdu.getErrorStatus() ) );
    }

    @Override
    public OctetString getSecurityName( Message message ) throws UserSubSystemException
    {
        // The community string of the message is the lookup key; the cast requires a MessageV1.
        return getSecurityName( ((MessageV1)message).getCommunity() );
    }

    @Override
    public OctetString getSecurityName( OctetString name ) throws UserSubSystemException
    {
        return getSecurityNameIntern( name, snmpCommunityTable );
    }

    /**
     * Finds the first community row whose snmpCommunityName equals the given community and returns
     * its snmpCommunitySecurityName. A missing row or attribute is wrapped in
     * UserSubSystemException naming the community.
     */
    static OctetString getSecurityNameIntern( OctetString community, MibTable snmpCommunityTable ) throws UserSubSystemException
    {
        try
        {
            MibTableEntry snmpCommunityEntry = snmpCommunityTable.getFirstEntry( 
                "snmpCommunityName", community );
            return snmpCommunityEntry.getOctetStringValue( "snmpCommunitySecurityName" );
        }
        catch( AttributeNotDefinedException | MibTableEntryException ex )
        {
            throw new UserSubSystemException( 
                "No entry in snmpCommunityTable found for community: " + community, ex );
        }
    }

    @Override
    public SNMP_FRAMEWORK_MIB.SnmpSecurityLevel getSecurityLevel( Message message )
    {
        // Constant, whatever the message contains.
        return SNMP_FRAMEWORK_MIB.SnmpSecurityLevel.NO_AUTH_NO_PRIV;
    }

    @Override
    public SNMP_FRAMEWORK_MIB.SnmpSecurityModel getSecurityModel()
    {
        return SNMP_FRAMEWORK_MIB.SnmpSecurityModel.SNMPv1;
    }
}
