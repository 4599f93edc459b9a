package hmi.network.table.snmp;

import hmi.network.base.asn1.Oid;
import hmi.network.mib.Mib;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.SnmpException;
import hmi.network.snmp.VarBind;

import java.util.Iterator;
import java.util.List;

/**
 * An <tt>ErrorPduException</tt> carries the error PDU returned for an SNMP request.
 */
public class ErrorPduException extends SnmpException {

    private String extendedErrorMibVariableName;
    private String errorVariableName;
    private List<String> parameterList;
    private NonTrapPDU errorPdu;

    /**
     * Leaves errorVariableName and parameterList null; only the MIB-based constructor fills them.
     */
    public ErrorPduException(NonTrapPDU pdu) {
        errorPdu = pdu;
    }

    /**
     * Initialises a <tt>Error-PDU</tt> exception with the given <tt>NonTrapPDU</tt> and the name of the variable
     * providing extended error information.
     *
     * @param pdu                           the associated pdu
     * @param extendedErrorMibVariableName the name of the extended error variable
     */
    public ErrorPduException(NonTrapPDU pdu, String extendedErrorMibVariableName) {
        this(pdu);
        this.extendedErrorMibVariableName = extendedErrorMibVariableName;
    }

    /**
     * Names are resolved from the MIB at construction. The extended name is fully qualified. The
     * error variable uses its short name, taken from the varbind the error index points at, and is
     * null when the index points at none.
     */
    public ErrorPduException(Mib mib, NonTrapPDU pdu, Oid extendedErrorMibVariableOid,
                             List<String> parameterList) {
        errorPdu = pdu;
        extendedErrorMibVariableName = mib.getMibAttribute(extendedErrorMibVariableOid).getFullyQualifiedName();
        VarBind errorVarBind = errorPdu.getVarBindFromErrorIndex();
        errorVariableName = errorVarBind == null ? null : mib.getMibAttribute(errorVarBind.getName()).getName();
        this.parameterList = parameterList;
    }

    public List<String> getParameterList() {
        return parameterList;
    }

    /**
     * Returns the error status number as an integer.
     *
     * @return the error status
     */
    public int getErrorCode() {
        return errorPdu.getErrorStatus();
    }

    /**
     * Returns the error index of the contained <code>NonTrapPDU</code> as an integer.
     *
     * @return the error index
     */
    public int getErrorIndex() {
        return errorPdu.getErrorIndex();
    }

    /**
     * Returns the <tt>NonTrapPDU</tt> owning the failure of the request.
     *
     * @return the <tt>NonTrapPDU</tt>
     */
    public NonTrapPDU getErrorPdu() {
        return errorPdu;
    }

    /**
     * the variable name extending the error information
     *
     * @return the variable's name
     */
    public String getExtendedErrorMibVariableName() {
        return extendedErrorMibVariableName;
    }

    public String getErrorVariableName() {
        return errorVariableName;
    }

    /**
     * Return the whole <tt>Error-PDU</tt> text in case of an error. Set the extended name of the object identity
     * if the extendedErrorObjectIdentity variable name is defined.
     *
     * @return the error pdu in case of an error in a multi line format
     */
    @Override
    public String getMessage() {
        // A non-empty superclass message replaces all generated text. For example, index 1 with no
        // extended name gives "Error-Pdu: code: <status text> index: 1", then "variables:
        // Oid/Value" and one "oid/value" line per varbind. A null value leaves just "oid/".
        String ret = "Error-Pdu: ";
        if (super.getMessage() != null && super.getMessage().length() > 0) {
            return super.getMessage();
        }
        // Without a PDU, only the prefix and any extended name remain.
        if (errorPdu != null) {
            ret += "code";
            ret += ": ";
            ret += NonTrapPDU.getErrorStatusText(this.getErrorCode());
            ret += " ";
            ret += "index";
            ret += ": ";
            ret += this.getErrorIndex();
        }
        if (extendedErrorMibVariableName != null) {
            ret += ", Extended ErrorObjectIdentity: " + extendedErrorMibVariableName;
        }
        if (errorPdu != null) {
            ret += "\n";
            ret += "variables: " + "Oid/Value" + "\n";
            Iterator<VarBind> e = errorPdu.getVarBindList().iterator();
            while (e.hasNext()) {
                VarBind val = e.next();
                ret += val.getName() + "/";
                if (val.getValue() != null) {
                    ret += val.getValue().toString();
                }
                ret += "\n";
            }
        }
        return ret;
    }
}
