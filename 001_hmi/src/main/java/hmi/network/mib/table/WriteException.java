/*
 * Checked exception describing a failed write by error code and error index, with an optional
 * extended error object identity and parameter strings.
 */
package hmi.network.mib.table;

public class WriteException extends Exception
{
    private final int errorCode;
    private final int errorIndex;
    private final String extendErrorObjectIdentity;
    private final String[] parameterArrray;

    /**
     * In this form the extended identity and the parameters are null, so callers of their getters
     * must allow for null.
     */
    public WriteException(int errorCode, int errorIndex)
    {
        this.errorCode=errorCode;
        this.errorIndex=errorIndex;
        extendErrorObjectIdentity=null;
        parameterArrray=null;
    }
    public WriteException(int errorCode,int errorIndex,String extendErrorObjectIdentity,String[] parameter)
    {
        this.errorCode=errorCode;
        this.errorIndex=errorIndex;
        this.extendErrorObjectIdentity=extendErrorObjectIdentity;
        // The array reference is stored as given and returned unchanged by getParameters.
        this.parameterArrray=parameter;
    }
    public String[] getParameters()
    {
        return parameterArrray;
    }

    public String getExtendErrorObjectIdentity()
    {
        return extendErrorObjectIdentity;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
    public int getErrorIndex()
    {
        return errorIndex;
    }

    @Override
    public String getMessage()
    {
        // The code comes first, then the index, and the extended identity is appended only when it
        // is non-null; parameters never appear in the message. For code 5 and index 2 the text
        // ends with 5 Index : 2.
        StringBuilder messageString = new StringBuilder("Error-Pdu: ");
        messageString.append("Error-ode: ");
        messageString.append(getErrorCode());
        messageString.append(" Index : ");
        messageString.append(getErrorIndex());
        if (extendErrorObjectIdentity != null)
        {
            messageString.append(", Extended ErrorObjectIdentity: ");
            messageString.append(extendErrorObjectIdentity);
        }
        return messageString.toString();
    }

}
