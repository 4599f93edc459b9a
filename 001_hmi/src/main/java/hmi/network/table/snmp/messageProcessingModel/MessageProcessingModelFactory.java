package hmi.network.table.snmp.messageProcessingModel;

import hmi.network.mib.table.MibTable;

/**
 * Factory for the message processing models of the SNMP versions.
 */
public class MessageProcessingModelFactory
{
    /**
     * Creates a MessageProcessingModel for SNMPv1.
     */
    public static MessageProcessingModel getV1Model( MibTable snmpCommunityTable )
    {
        // Each call returns a new model that keeps a reference to the given table, not a copy.
        return new V1MessageProcessingModel( snmpCommunityTable );
    }

    /**
     * Creates a MessageProcessingModel for SNMPv2c.
     */
    public static MessageProcessingModel getV2cModel( MibTable snmpCommunityTable )
    {
        return new V2cMessageProcessingModel( snmpCommunityTable );
    }

    /**
     * Creates a MessageProcessingModel for SNMPv3.
     */
    public static MessageProcessingModel getV3Model( MibTable snmpEngineTable, MibTable usmUserTable )
    {
        // The v3 model resolves security names from the USM user table instead of a community
        // table.
        return new V3MessageProcessingModel( snmpEngineTable, usmUserTable );
    }
}
