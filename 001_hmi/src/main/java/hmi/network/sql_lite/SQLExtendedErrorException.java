package hmi.network.sql_lite;

import hmi.network.mib.Mib;
import hmi.network.mib.MibAttribute;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * An error the device explains through an extended error object of its MIB, with the variable that
 * failed and the parameters of the error. Its vendor code is EXTENDED_ERROR.
 */
public class SQLExtendedErrorException extends SQLException {

    private SQLExtendedErrorException(String reason) {
        // The SQLState is null, so callers tell this error apart by its vendor code.
        super(reason, null, VendorCodeError.Error.EXTENDED_ERROR.getCode());
    }

    /**
     * @param mib           the MIB that defines the extended error object
     * @param variableName  the variable that failed
     * @param extendedError the name of the extended error object
     * @param errorTag      the name of the error
     * @param parameters    the parameters of the error
     * @return the exception, with the description of the extended error object when the MIB knows it
     */
    static SQLException create(Mib mib, String variableName, String extendedError, String errorTag, String... parameters) {
        MibAttribute attribute = null;
        try {
            // A null or empty name skips the MIB lookup. A lookup that throws is treated the same
            // as an unknown name.
            attribute = extendedError == null || extendedError.isEmpty() ? null : mib.getMibAttribute(extendedError);
        } catch (RuntimeException e) {
            // not in the MIB: the name stands for itself
        }
        // Without an attribute or a description, the name itself is the text. If the name is null,
        // the text is "null".
        String text = attribute != null && attribute.getDescription() != null ? attribute.getDescription() : extendedError;
        // With errorTag "E1", variable "ifAdmin", text "bad value" and parameters {"3", "x"}, this
        // gives "E1: ifAdmin: bad value [3, x]". With no parameters, nothing follows the text.
        return new SQLExtendedErrorException(errorTag + ": " + variableName + ": " + text
                + (parameters == null || parameters.length == 0 ? "" : " " + Arrays.toString(parameters)));
    }
}
