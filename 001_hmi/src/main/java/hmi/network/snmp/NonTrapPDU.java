package hmi.network.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.asn1.BERBuffer;
import hmi.network.base.asn1.BERException;

import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("PMD.GodClass")
public class NonTrapPDU extends PDU
{
    private final static Logger LOGGER = Logger.getLogger(SNMPConstants.LOGGER_NAME);

    /**
     * The array index is the error status code. This list must stay in the same order as the
     * constants NO_ERROR through INCONSISTENT_NAME.
     */
    public final static String ERRORTEXT[] = { //
            "noError", //
            "tooBig", //
            "noSuchName", //
            "badValue", //
            "readOnly", //
            "genError", //
            "noAccess", //
            "wrongType", //
            "wrongLength", //
            "wrongEncoding", //
            "wrongValue", //
            "noCreation", //
            "inconsistentValue", //
            "resourceUnavailable", //
            "commitFailed", //
            "undoFailed", //
            "authorizationError", //
            "notWritable", //
            "inconsistentName" //
    };

    public final static int NO_ERROR = 0; // Indicates no errors occurred.
    public final static int TOO_BIG = 1; // The entire response message is larger than the local maximum size allowed for the sending entity.
    public final static int NO_SUCH_NAME = 2;
    /** A valid SET operation specified a variable binding containing an unacceptable value. */
    public final static int BAD_VALUE = 3;
    /** Unused in this version of the protocol; retained for compatibility with SNMPv1. */
    public final static int READ_ONLY = 4;
    /** No other error type adequately describes the situation. */
    public final static int GENERIC_ERROR = 5;

    public final static int NO_ACCESS = 6;
    public final static int WRONG_TYPE = 7;
    public final static int WRONG_LENGTH = 8;
    public final static int WRONG_ENCODING = 9;
    public final static int WRONG_VALUE = 10;
    public final static int NO_CREATION = 11;
    public final static int INCONSISTENT_VALUE = 12;
    public final static int RESOURCE_UNAVAILABLE = 13;
    public final static int COMMIT_FAILED = 14;
    public final static int UNDO_FAILED = 15;
    public final static int AUTHORIZATION_ERROR = 16;
    public final static int NOT_WRITABLE = 17;
    public final static int INCONSISTENT_NAME = 18;

    /**
     * These two fields also hold nonRepeaters and maxRepetitions. Setting either name overwrites
     * the other.
     */
    private int errorStatus = 0;
    private int errorIndex = 0;
    private int requestId;

    /**
     *
     * @param type
     *        Type of PDU
     * @throws IllegalArgumentException
     *         If type not supported
     */
    public NonTrapPDU(final int type) throws IllegalArgumentException
    {
        // The type is checked before the PDU constructor runs, so an unsupported type throws and
        // no object is built.
        super(checkType(type));
    }

    /**
     * This methods returns the first found variablebinding regarding to the errorindex set in the PDU or null if the variable cannot be found.
     *
     * @return VariableBinding
     */
    public VarBind getVarBindFromErrorIndex()
    {
        try
        {
            // The error index counts from 1, so index 1 maps to the first binding.
            return getVarBindList().get(getErrorIndex() - 1);
        }
        catch (final IndexOutOfBoundsException ooe)
        {
            return null;
        }
    }

    /**
     * Checks if the type is one of the supported PDU
     * @param type The PDU type
     * @return The PDU type
     * @throws IllegalArgumentException if not supported
     */
    private static int checkType(final int type) throws IllegalArgumentException
    {
        // Accepted PDU types
        if ((type != GETBULK_REQUEST)
                && (type != GETNEXT_REQUEST)
                && (type != GET_REQUEST)
                && (type != GET_RESPONSE)
                && (type != INFORM_PDU)
                && (type != REPORT_PDU)
                && (type != SET_REQUEST)
                && (type != TRAPv2_PDU))
        {
            throw new IllegalArgumentException("Type not defined <" + type + ">");
        }
        return type;
    }

    /**
    * @param type The PDU type
    * @throws IllegalArgumentException if not supported
    */
    public void setType(final int type) throws IllegalArgumentException
    {
        this.type = checkType(type);
    }

    /**
     * @param errorIndex The pdu error index
     */
    public void setErrorIndex(final int errorIndex)
    {
        this.errorIndex = errorIndex;
    }

    /**
     * @param errorStatus The pdu error status
     */
    public void setErrorStatus(final int errorStatus)
    {
        this.errorStatus = errorStatus;
    }

    /**
     * @return The pdu error status
     */
    public int getErrorStatus()
    {
        return this.errorStatus;
    }

    /**
     * @return The pdu error index
     */
    public int getErrorIndex()
    {
        return this.errorIndex;
    }

    public void setNonRepeaters(final int nonRepeaters)
    {
        this.errorStatus = nonRepeaters;
    }

    public void setMaxRepetitions(final int maxRepetitions)
    {
        this.errorIndex = maxRepetitions;
    }

    public int getNonRepeaters()
    {
        return this.errorStatus;
    }

    public int getMaxRepetitions()
    {
        return this.errorIndex;
    }

    public void setRequestId(final int requestId)
    {
        this.requestId = requestId;
    }

    public int getRequestId()
    {
        return this.requestId;
    }

    @Override
    public BERBuffer buildCodedBuffer() throws SnmpException, BERException
    {

        BERBuffer pduBuffer = new BERBuffer();
        BERBuffer sb = new BERBuffer();

        //copy Values into a Message which has to be send
        sb.buildInt(getRequestId());
        sb.buildInt(getErrorStatus());
        sb.buildInt(getErrorIndex());
        sb.buildSequence(getAsn1CodedStringFromVarBindList());

        pduBuffer.build(getType(), sb);
        return pduBuffer;
    }

    @Override
    void parseDataWithoutType(final BERBuffer b) throws BERException, SnmpException
    {
        BERBuffer.Iterator data = b.getIterator();

        this.setRequestId(data.parseInt());
        this.setErrorStatus(data.parseInt());
        this.setErrorIndex(data.parseInt());

        // The guard avoids building the string when FINEST is off.
        if (LOGGER.isLoggable(Level.FINEST))
        {
            LOGGER.finest("RequestId: " + this.requestId + ", Errorstatus: " + this.errorStatus + ", Errorindex: " + this.errorIndex);
        }

        final BERBuffer asn1Object = data.parseSequence();
        this.parseVarBindList(asn1Object.getIterator());
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Write super class content.
        sb.append(super.toString());

        // Write own class content.
        sb.append("RequestId: ").append(this.requestId)//
                .append(System.getProperty("line.separator", null));

        // GetBulkRequest reuses the error fields for non-repeaters and max-repetitions.
        if (getType() == GETBULK_REQUEST)
        {
            sb.append("NonRepeaters: ").append(getNonRepeaters())//
                    .append(System.getProperty("line.separator", null));
            sb.append("MaxRepetitions: ").append(getMaxRepetitions())//
                    .append(System.getProperty("line.separator", null));
        }
        else
        {
            sb.append("Error: ").append(getErrorStatusText())//
                    .append(System.getProperty("line.separator", null));
            sb.append("Index: ").append(this.errorIndex)//
                    .append(System.getProperty("line.separator", null));
        }

        return sb.toString();
    }

    public String getErrorStatusText()
    {
        return getErrorStatusText(this.errorStatus);
    }

    /**
     * For example, code 2 gives "noSuchName (2)". Codes outside 0 to 18, including negative ones,
     * give only the number, such as "(19)".
     */
    public static String getErrorStatusText(final int pduErrorCode)
    {
        try
        {
            return ERRORTEXT[pduErrorCode] + " (" + pduErrorCode + ")";
        }
        catch (final ArrayIndexOutOfBoundsException e)
        {
            return "(" + pduErrorCode + ")";
        }
    }

    @Override
    @GwtIncompatible
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
