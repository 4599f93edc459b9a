package hmi.network.mib.accessControlSubsystem;

import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB.SnmpSecurityLevel;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB.SnmpSecurityModel;

/**
 * Access control subsystem of an SNMP engine (RFC 3411): decides whether a managed object may be
 * accessed.
 */
public interface SNMPAccessControl {

    /**
     * The view type picks which view of the matching access entry is checked: read, write or
     * notify.
     */
    enum ViewType {
        READ_VIEW, WRITE_VIEW, NOTIFY_VIEW
    }

    /**
     * Access is denied; the error tells why.
     */
    class AccessControlException extends Exception {

        public enum Error {
            NO_ACCESS_ENTRY, NO_SUCH_VIEW, NOT_IN_VIEW, NO_SUCH_CONTEXT, NO_GROUP_NAME, OTHER_ERROR
        }

        /**
         * The message is the constant's name, e.g. "NOT_IN_VIEW", so getMessage() identifies the
         * error.
         */
        public AccessControlException(Error error) {
            super(error.name());
        }

        public AccessControlException(Error error, Throwable cause) {
            super(error.name(), cause);
        }
    }

    /**
     * Returns if access is allowed, else throws AccessControlException.
     */
    void isAccessAllowed(SnmpSecurityModel securityModel, OctetString securityName, SnmpSecurityLevel securityLevel,
            ViewType viewType, OctetString contextName, Oid variableName) throws AccessControlException;
}
