package hmi.network.table.snmp.messageProcessingModel;

import hmi.network.base.asn1.OctetString;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB;
import hmi.network.snmp.Message;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.VarBind;

import java.util.List;

/**
 * One implementation per SNMP version; it adapts request handling, error reporting and security
 * lookup to that version.
 */
public interface MessageProcessingModel
{
    /**
     * false means the message was already turned into its reply and must not be handled as a
     * normal request, as in v3 discovery.
     */
    boolean processIncomingMessage( Message incomingMessage );

    boolean supportsRequest( int type );

    /**
     * Called for a varbind with a null value; true ends the PDU with an error, false lets
     * processing continue.
     */
    boolean processVarBindNullValue( NonTrapPDU pdu, int errorIndex, VarBind val, List<VarBind> varBindList );

    /**
     * Checks if the variable was created, rebuilds the varBindList and set the error.
     *
     * @param processedVarBind Processed VarBind.
     * @param varBindList The processed varbindlist.
     * @return true, if the variable does not exist. Otherwise false.
     */
    boolean processVarBindValue( NonTrapPDU pdu, int errorIndex, VarBind processedVarBind, List<VarBind> varBindList );

    void processOutgoingMessage( Message responseMessage );

    /**
     * Throws UserSubSystemException when no table row matches.
     */
    OctetString getSecurityName( Message message ) throws UserSubSystemException;

    OctetString getSecurityName( OctetString name ) throws UserSubSystemException;

    SNMP_FRAMEWORK_MIB.SnmpSecurityLevel getSecurityLevel( Message message );

    SNMP_FRAMEWORK_MIB.SnmpSecurityModel getSecurityModel();

    public static class UserSubSystemException extends Exception
    {
        public UserSubSystemException( String message, Exception cause )
        {
            super( message, cause );
        }
    }
}
