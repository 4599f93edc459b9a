package hmi.network.sql_lite.accessControlSystem;

import static hmi.network.base.utils.BitSetUtils.toBitSet;
import static hmi.network.mib.accessControlSubsystem.SNMPAccessControl.AccessControlException.Error.NOT_IN_VIEW;
import static hmi.network.mib.accessControlSubsystem.SNMPAccessControl.AccessControlException.Error.NO_ACCESS_ENTRY;
import static hmi.network.mib.accessControlSubsystem.SNMPAccessControl.AccessControlException.Error.NO_GROUP_NAME;
import static hmi.network.mib.accessControlSubsystem.SNMPAccessControl.AccessControlException.Error.NO_SUCH_CONTEXT;
import static hmi.network.mib.accessControlSubsystem.SNMPAccessControl.AccessControlException.Error.NO_SUCH_VIEW;
import static hmi.network.mib.accessControlSubsystem.SNMPAccessControl.AccessControlException.Error.OTHER_ERROR;
import static hmi.network.mib.constants.SNMP_VIEW_BASED_ACM_MIB.VACM_VIEW_TREE_FAMILY_TYPE.INCLUDED;

import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.mib.accessControlSubsystem.SNMPAccessControl;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB.SnmpSecurityLevel;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB.SnmpSecurityModel;
import hmi.network.mib.constants.SNMP_VIEW_BASED_ACM_MIB.VACM_VIEW_TREE_FAMILY_TYPE;
import hmi.network.mib.constants.SNMPv2_TC.RowStatus;
import hmi.network.mib.table.AttributeNotDefinedException;
import hmi.network.sql_lite.NavigableResultSet;

import java.sql.SQLException;
import java.util.BitSet;
import java.util.List;

/**
 * Implements view-based access control over four tables loaded by setData. A request maps to a
 * context, then a group, then an access entry naming a view, and the view's subtree families
 * decide.
 */
public class ViewBasedAccessControl implements SNMPAccessControl {


    private NavigableResultSet vacmContextTable;
    private NavigableResultSet vacmSecurityToGroupTable;
    private NavigableResultSet vacmAccessTable;
    private NavigableResultSet vacmMIBViewTreeFamilyTable;

    /**
     * The order of these statements fixes the order in which setData takes the result sets.
     */
    public String getTables(){
        return "select * from SNMP_VIEW_BASED_ACM_MIB.vacmContextEntry;"+
                "select * from SNMP_VIEW_BASED_ACM_MIB.vacmSecurityToGroupEntry;"+
                "select * from SNMP_VIEW_BASED_ACM_MIB.vacmAccessEntry;"+
                "select * from SNMP_VIEW_BASED_ACM_MIB.vacmViewTreeFamilyEntry";
    }

    /**
     * Takes the first four result sets in getTables order and removes them from the caller's list.
     * Fewer than four throws IndexOutOfBoundsException.
     */
    public void setData(List<NavigableResultSet> result){
        vacmContextTable = result.remove(0);
        vacmSecurityToGroupTable = result.remove(0);
        vacmAccessTable = result.remove(0);
        vacmMIBViewTreeFamilyTable = result.remove(0);
    }

    /**
     * Checks is granting access to a particular managed object is allowed.
     *
     * @param securityModel      the security model which to check (what version of @see SnmpVersion would like to use)*
     * @param vacmGroupNameString          the group name used to check for access
     * @param securityLevel the @see {@link SnmpSecurityLevel} to check for
     * @param viewType      The @see {@link ViewType} type of access to check for
     * @param contextName   the context name used to check for access
     * @param variableName  the full name of that managed object
     * @throws AccessControlException thrown in case of access is not allowed
     */
    public void isAccessAllowedFromVacmGroupName(SnmpSecurityModel securityModel, String vacmGroupNameString, SnmpSecurityLevel securityLevel, ViewType viewType, OctetString contextName, Oid variableName) throws AccessControlException{
        // Values are spliced into condition strings inside double quotes with no escaping, so any
        // value holding a quote is refused up front.
        try {
            if (!isQuotable(vacmGroupNameString) || !isQuotable(contextName)) {
                throw new AccessControlException(NO_ACCESS_ENTRY);
            }
            // The context name is compared by equality against the prefix column, so an entry
            // applies only when its prefix is the whole context name.
            String c = "vacmGroupName = " + quote(vacmGroupNameString ) + " and vacmAccessContextPrefix = " + quote(contextName) +
                    " and vacmAccessSecurityModel = " + securityModel.getValue() +
                    " and vacmAccessSecurityLevel = " + securityLevel.getValue() +
                    " and vacmAccessStatus = " + RowStatus.ACTIVE.getValue();

            List<NavigableResultSet.Entry> list = vacmAccessTable.getEntryList(c);
            if (list.isEmpty()){
                throw new AccessControlException(NO_ACCESS_ENTRY);
            }
            String viewName = null;
            // Only the first matching access entry is consulted.
            NavigableResultSet.Entry vacmAccessEntry = list.get(0);
            try {
                if (viewType.equals(ViewType.READ_VIEW)){
                    viewName = vacmAccessEntry.getString("vacmAccessReadViewName");
                } else if (viewType.equals(ViewType.WRITE_VIEW)){
                    viewName = vacmAccessEntry.getString("vacmAccessWriteViewName");
                } else if (viewType.equals(ViewType.NOTIFY_VIEW)){
                    viewName = vacmAccessEntry.getString("vacmAccessNotifyViewName");
                }
            } catch (SQLException e) {
                throw new AccessControlException(NO_SUCH_VIEW);
            }
            // A view type other than the three handled also leaves the name null.
            if (viewName == null) {
                throw new AccessControlException(NO_SUCH_VIEW);
            }
            if (viewName.length() == 0 || !isQuotable(viewName)) {
                throw new AccessControlException(NO_SUCH_VIEW);
            }
            list = vacmMIBViewTreeFamilyTable.getEntryList("vacmViewTreeFamilyViewName = " + quote(viewName));

            Boolean access = null;
            Integer length = null;
            for (NavigableResultSet.Entry vacmViewTreeFamilyEntry : list) {
                Oid subTree = new Oid(vacmViewTreeFamilyEntry.getString("vacmViewTreeFamilySubtree"));
                VACM_VIEW_TREE_FAMILY_TYPE type = VACM_VIEW_TREE_FAMILY_TYPE.fromValue(vacmViewTreeFamilyEntry.getObject("vacmViewTreeFamilyType", Integer.class));
                RowStatus status = RowStatus.fromValue(vacmViewTreeFamilyEntry.getObject("vacmViewTreeFamilyStatus", Integer.class));
                byte[] maskBytes = vacmViewTreeFamilyEntry.getBytes("vacmViewTreeFamilyMask");
                BitSet mask = toBitSet(maskBytes);
                // Nodes past the end of a non-empty mask must match exactly.
                if (!mask.isEmpty() && maskBytes.length * 8 < subTree.getSize()) {
                    mask.set(maskBytes.length * 8, subTree.getSize());
                }

                if (status.equals(RowStatus.ACTIVE) && this.matches(variableName, subTree, mask)) {
                    if (access == null) {
                        access = type.equals(INCLUDED);
                        length = subTree.getSize();
                    } else if (subTree.getSize() > length) {
                        access = type.equals(INCLUDED);
                        length = subTree.getSize();
                    }
                }
            }
            // No active family matched, so the variable lies outside every subtree of the view.
            if (access == null) {
                throw new AccessControlException(list.isEmpty() ? NO_SUCH_VIEW : NOT_IN_VIEW);
            }
            if (!access) {
                throw new AccessControlException(NOT_IN_VIEW);
            }
        } catch (AccessControlException | AttributeNotDefinedException | SQLException e) {
            // Access errors pass through with their own code, while table read failures are
            // wrapped as OTHER_ERROR.
            if (e instanceof AccessControlException){
                throw  (AccessControlException)e;
            } else {
                throw new AccessControlException(OTHER_ERROR, e);
            }
        }
    }

    /**
     * Wraps the value in double quotes without escaping, so callers check isQuotable first.
     */
    private static String quote(Object s) {
        return "\""+s+"\"";
    }

    private static boolean isQuotable(Object s) {
        return String.valueOf(s).indexOf('"') < 0;
    }

    /**
     * Checks is granting access to a particular managed object is allowed.
     * @param securityModel      the security model which to check (what version of @see SnmpVersion would like to use)*
     * @param securityName   the security name used to check for access
     * @param securityLevel the @see {@link SnmpSecurityLevel} to check for
     * @param viewType      The @see {@link ViewType} type of access to check for
     * @param contextName   the context name used to check for access
     * @param variableName  the full name of that managed object
     * @throws AccessControlException thrown in case of access is not allowed
     */
    @Override
    synchronized public void isAccessAllowed(SnmpSecurityModel securityModel, OctetString securityName, SnmpSecurityLevel securityLevel,
                                             ViewType viewType, OctetString contextName, Oid variableName) throws AccessControlException {
        // The instance lock serializes lookups made through this method.
        try {
            String vacmGroupName = null;
            if (!isQuotable(contextName)) {
                throw new AccessControlException(NO_SUCH_CONTEXT);
            }
            // The context must exist before the group and view lookups run.
            NavigableResultSet.Entry context = vacmContextTable.getFirstEntry("vacmContextName = " + quote(contextName));
            if (context == null) {
                throw new AccessControlException(NO_SUCH_CONTEXT);
            }

            String securityNameString = securityName.toDisplayString();
            if (!isQuotable(securityNameString)) {
                throw new AccessControlException(NO_GROUP_NAME);
            }
            String c = "vacmSecurityModel = " + securityModel.getValue() + " and vacmSecurityName =  " + quote(securityNameString);
            List<NavigableResultSet.Entry>  list = vacmSecurityToGroupTable.getEntryList(c);
            if (list.isEmpty()){
                throw new AccessControlException(NO_GROUP_NAME);
            }
            // Only the first row for this model and name is checked, and an inactive row counts as
            // no group.
            if (!RowStatus.fromValue(list.get(0).getObject("vacmSecurityToGroupStatus", Integer.class)).equals(RowStatus.ACTIVE)){
                throw new AccessControlException(NO_GROUP_NAME);
            }
            vacmGroupName = list.get(0).getString("vacmGroupName");
            if (!isQuotable(vacmGroupName)) {
                throw new AccessControlException(NO_GROUP_NAME);
            }

            isAccessAllowedFromVacmGroupName(securityModel, vacmGroupName, securityLevel, viewType, contextName, variableName);
        } catch (AccessControlException | AttributeNotDefinedException | SQLException e) {
            if (e instanceof AccessControlException){
                throw  (AccessControlException)e;
            } else {
                throw new AccessControlException(OTHER_ERROR, e);
            }
        }
    }


    /**
     * Node i must equal the subtree's node where bit i of the mask is set or the mask is empty; a
     * clear bit is a wildcard (RFC 3415). A variable shorter than the subtree, or either OID being
     * empty, never matches. For example, subtree 1.3.6 with only bits 0 and 1 set (mask 0xc0)
     * matches 1.3.9.4.
     */
    private boolean matches(Oid variableName, Oid subTree, BitSet mask) {
        int len = subTree.getSize();
        if (variableName.getSize() < 1 || len < 1) {
            return false;
        } else if (variableName.getSize() < len) {
            return false;
        } else {
            for (int i = 0; i < len; ++i) {
                if(variableName.getNodeAt(i) != subTree.getNodeAt(i) && (mask.get(i)
                || mask.isEmpty())) {
                    return false;
                }
            }
            return true;
        }
    }
}
