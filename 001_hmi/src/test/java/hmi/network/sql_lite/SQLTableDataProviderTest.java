/*
 * Builds small MIB tables in memory from SNMPv2-MIB and SNMP-VIEW-BASED-ACM-MIB before each test
 * and serves them to SQL through an SQLTableDataProvider behind a MibConnection. tables() runs
 * again for every test, so rows inserted, updated or deleted in one test never reach another. The
 * query tests compare results flattened by rows(). The last test loads the VACM tables into
 * ViewBasedAccessControl through SQL and checks its decisions and error codes.
 */
package hmi.network.sql_lite;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.mib.Mib;
import hmi.network.mib.MibLoader;
import hmi.network.mib.MibXmlResource;
import hmi.network.mib.accessControlSubsystem.SNMPAccessControl.AccessControlException;
import hmi.network.mib.accessControlSubsystem.SNMPAccessControl.ViewType;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB.SnmpSecurityLevel;
import hmi.network.mib.constants.SNMP_FRAMEWORK_MIB.SnmpSecurityModel;
import hmi.network.mib.table.CreateTableStmt;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.sql_lite.accessControlSystem.ViewBasedAccessControl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * SQL through MibStatement over MIB tables in memory, built from the shipped MIB modules.
 */
class SQLTableDataProviderTest {

    /**
     * SQL names use the module with '_' in place of '-' and the entry name, unlike the "::" names
     * passed to table().
     */
    private static final String GROUPS = "SNMP_VIEW_BASED_ACM_MIB.vacmSecurityToGroupEntry";
    private static final String ACCESS = "SNMP_VIEW_BASED_ACM_MIB.vacmAccessEntry";

    private MibConnection connection;
    private MibStatement statement;

    @BeforeEach
    void tables() throws Exception {
        Mib mib = MibLoader.load("SNMPv2-MIB", "SNMP-VIEW-BASED-ACM-MIB");
        MibTable system = table(mib, "SNMPv2-MIB::system");
        // The system group gets a single row, which the JSON query pairs with each expanded
        // element.
        MibTableEntry sys = system.createTableEntry();
        sys.setValue("sysName", OctetString.valueOf("switch-1"));
        sys.setValue("sysDescr", OctetString.valueOf("{\"model\": \"RSP\", \"ports\": [1, 2]}"));
        sys.setValue("sysServices", Integer32.valueOf(72));
        system.addEntry(sys);

        MibTable context = table(mib, "SNMP-VIEW-BASED-ACM-MIB::vacmContextEntry");
        // Only the empty default context exists, so any other context name such as "ctx" gives
        // NO_SUCH_CONTEXT.
        context.addEntry(context.createTableEntry(OctetString.EMPTY));
        MibTable groups = table(mib, "SNMP-VIEW-BASED-ACM-MIB::vacmSecurityToGroupEntry");
        // Each triple holds security name, group and row status. "old" has status 2 (notInService)
        // instead of 1 (active), so the join drops it and the access check finds no group for it.
        for (String[] g : new String[][]{{"admin", "admins", "1"}, {"guest", "guests", "1"}, {"oper", "admins", "1"}, {"old", "admins", "2"}}) {
            // The index is security model 3 (USM), then security name. The expected lists below
            // show that rows come back in the order added.
            MibTableEntry e = groups.createTableEntry(Integer32.valueOf(3), OctetString.valueOf(g[0]));
            e.setValue("vacmGroupName", OctetString.valueOf(g[1]));
            e.setValue("vacmSecurityToGroupStatus", Integer32.valueOf(Integer.parseInt(g[2])));
            groups.addEntry(e);
        }
        MibTable access = table(mib, "SNMP-VIEW-BASED-ACM-MIB::vacmAccessEntry");
        for (String[] a : new String[][]{{"admins", "all"}, {"guests", "system"}}) {
            // The index is group, empty context prefix, security model 3 and security level 3
            // (authPriv). No row exists for other levels, so a noAuthNoPriv request finds no
            // access entry.
            MibTableEntry e = access.createTableEntry(OctetString.valueOf(a[0]), OctetString.EMPTY, Integer32.valueOf(3), Integer32.valueOf(3));
            e.setValue("vacmAccessReadViewName", OctetString.valueOf(a[1]));
            // An empty write view name makes every write check fail with NO_SUCH_VIEW.
            e.setValue("vacmAccessWriteViewName", OctetString.EMPTY);
            e.setValue("vacmAccessStatus", Integer32.valueOf(1));
            access.addEntry(e);
        }
        MibTable family = table(mib, "SNMP-VIEW-BASED-ACM-MIB::vacmViewTreeFamilyEntry");
        // view "all": 1.3.6.1 without 1.3.6.1.6; view "system": sysDescr..sysServices, any ifIndex-like last node (mask 0xfe)
        view(family, "all", "1.3.6.1", new byte[0], 1);
        view(family, "all", "1.3.6.1.6", new byte[0], 2);
        // 0xfe is 11111110: each 1 bit demands a match at that node, and the 0 bit frees the
        // eighth node. So 1.3.6.1.2.1.1.5.0 matches on 1.3.6.1.2.1.1, while 1.3.6.1.2.1.2.1
        // differs at the seventh node.
        view(family, "system", "1.3.6.1.2.1.1.9", new byte[]{(byte) 0xfe}, 1);
        connection = new MibConnection(new SQLTableDataProvider(new XmlJavaDocHelper(), system, context, groups, access, family),
                mib, new MibXmlResource(mib.getNameMapper()), new XmlJavaDocHelper());
        statement = connection.createStatement();
    }

    private static MibTable table(Mib mib, String name) {
        return new CreateTableStmt(name).buildTable(mib);
    }

    /**
     * Adds an active (status 1) family entry indexed by view name and subtree. An empty mask
     * demands that every node of the subtree match; type 1 includes and type 2 excludes.
     */
    private static void view(MibTable family, String name, String subtree, byte[] mask, int type) {
        MibTableEntry e = family.createTableEntry(OctetString.valueOf(name), new Oid(subtree));
        e.setValue("vacmViewTreeFamilyMask", new OctetString(mask));
        e.setValue("vacmViewTreeFamilyType", Integer32.valueOf(type));
        e.setValue("vacmViewTreeFamilyStatus", Integer32.valueOf(1));
        family.addEntry(e);
    }

    /** The rows of the result, each its values joined by ":". */
    private List<String> rows(String sql) throws SQLException {
        NavigableResultSet rs = statement.executeQuery(sql);
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            // Columns are 1-based. A null value is appended as the text "null".
            for (int col = 1; col <= rs.getMetaData().getColumnCount(); col++) {
                row.append(col > 1 ? ":" : "").append(rs.getObject(col, Object.class));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    void selectsFilterSortJoinUniteAndReadJson() throws Exception {
        // A descending string sort puts oper before old before admin; guest belongs to guests.
        assertEquals(List.of("oper", "old", "admin"),
                rows("select vacmSecurityName from " + GROUPS + " where vacmGroupName = 'admins' order by vacmSecurityName desc"));
        // Each active member is joined to its group's read view. The status filter removes old.
        assertEquals(List.of("admin:all", "guest:system", "oper:all"), rows("select g.vacmSecurityName, a.vacmAccessReadViewName from " + GROUPS
                + " g inner join " + ACCESS + " a on a.vacmGroupName = g.vacmGroupName where g.vacmSecurityToGroupStatus = 1"));
        // The system row comes first, then the group rows in the order added.
        assertEquals(List.of("switch-1", "admin", "guest", "oper", "old"),
                rows("select sysName from SNMPv2_MIB.system union select vacmSecurityName from " + GROUPS));
        assertEquals(List.of("RSP"), rows("select sysDescr::json->>'model' from SNMPv2_MIB.system where sysServices > 70"));
        // -> keeps JSON, printed compactly as [1,2]. In the next query, the outer
        // json_array_elements yields two objects, the inner one expands each "l" array, and
        // ->'a'->>'b' gives x and y, each beside the single sysName.
        assertEquals(List.of("[1,2]"), rows("select sysDescr::json->'ports' as ports from SNMPv2_MIB.system"));
        // a path of two fields over the arrays of each element is followed field by field
        assertEquals(List.of("switch-1:x", "switch-1:y"), rows("select sysName, json_array_elements(json_array_elements('[{\"l\": [{\"a\": {\"b\": \"x\"}}]}, "
                + "{\"l\": [{\"a\": {\"b\": \"y\"}}]}]'::json)->'l')->'a'->>'b' as p from SNMPv2_MIB.system"));
        // A table that the provider lacks fails with SQLException instead of returning no rows.
        assertThrows(SQLException.class, () -> statement.executeQuery("select sysName from SNMPv2_MIB.nothing"));
    }

    /** A sub-select without rows compares as null; a derived table is filtered by its own columns. */
    @Test
    void subSelectsAndDerivedTables() throws Exception {
        // With no zzz row, the where clause holds for no row, so the result is empty rather than
        // an error.
        assertEquals(List.of(), rows("select vacmSecurityName from " + GROUPS
                + " where vacmGroupName = (select vacmGroupName from " + GROUPS + " where vacmSecurityName = 'zzz')"));
        // The outer where sees only the columns of d.
        assertEquals(List.of("admin", "oper", "old"), rows("select vacmSecurityName from (select vacmSecurityName, vacmGroupName from "
                + GROUPS + ") d where vacmGroupName = 'admins'"));
    }

    @Test
    void insertUpdateWithParametersDeleteAndView() throws Exception {
        // execute returns the changed-row count; vacmSecurityToGroupStatus is left unset.
        assertEquals(1, statement.execute("insert into " + GROUPS + " (vacmSecurityModel, vacmSecurityName, vacmGroupName) values (3, 'new', 'guests')"));
        // the index is built in the table's index order, whatever the order of the columns
        assertEquals(1, statement.execute("insert into " + GROUPS + " (vacmSecurityName, vacmSecurityModel, vacmGroupName) values ('late', 3, 'guests')"));
        // The 1-based map keys fill the three placeholders with staff, admins and 1. Only admin
        // and oper match, because old has status 2, so the count is 2.
        assertEquals(2, statement.execute(List.of(SQLUtils.buildUpdateStatement(connection,
                "update " + GROUPS + " set vacmGroupName = ? where vacmGroupName = ? and vacmSecurityToGroupStatus = ?",
                Map.of(1, "staff", 2, "admins", 3, 1)))));
        assertEquals(1, statement.execute("delete from " + GROUPS + " where vacmSecurityName = 'guest'"));
        // Creating a view changes no rows, so execute returns null. The view is created after the
        // update, so it sees admin and oper in staff.
        assertNull(statement.execute("create view staff as select vacmSecurityName from " + GROUPS + " where vacmGroupName = 'staff'"));
        assertEquals(List.of("admin", "oper"), rows("select * from staff"));
        // After the update, admin and oper are in staff, guest is gone, and both inserted rows
        // follow in insertion order.
        assertEquals(List.of("admin:staff", "oper:staff", "old:admins", "new:guests", "late:guests"),
                rows("select vacmSecurityName, vacmGroupName from " + GROUPS));
    }

    @Test
    void viewBasedAccessControlDecidesOverTheVacmTables() throws Exception {
        ViewBasedAccessControl vacm = new ViewBasedAccessControl();
        // Executing the list from getTables yields result sets, which are cast unchecked and
        // copied into an ArrayList for setData.
        vacm.setData(new ArrayList<>((List<NavigableResultSet>) statement.execute(vacm.getTables())));
        // admins read everything under 1.3.6.1 except the excluded, longer subtree 1.3.6.1.6
        vacm.isAccessAllowed(SnmpSecurityModel.USM, OctetString.valueOf("admin"), SnmpSecurityLevel.AUTH_PRIV, ViewType.READ_VIEW, OctetString.EMPTY, new Oid("1.3.6.1.2.1.1.5.0"));
        assertDenied(AccessControlException.Error.NOT_IN_VIEW, vacm, "admin", ViewType.READ_VIEW, "1.3.6.1.6.3.1");
        // the mask 0xfe lets the eighth node of 1.3.6.1.2.1.1.9 vary
        vacm.isAccessAllowed(SnmpSecurityModel.USM, OctetString.valueOf("guest"), SnmpSecurityLevel.AUTH_PRIV, ViewType.READ_VIEW, OctetString.EMPTY, new Oid("1.3.6.1.2.1.1.5.0"));
        assertDenied(AccessControlException.Error.NOT_IN_VIEW, vacm, "guest", ViewType.READ_VIEW, "1.3.6.1.2.1.2.1");
        assertDenied(AccessControlException.Error.NO_SUCH_VIEW, vacm, "admin", ViewType.WRITE_VIEW, "1.3.6.1.2.1.1.5.0");
        // old's mapping row is notInService, and nobody has no row; both give NO_GROUP_NAME.
        assertDenied(AccessControlException.Error.NO_GROUP_NAME, vacm, "old", ViewType.READ_VIEW, "1.3.6.1.2.1.1.5.0");
        assertDenied(AccessControlException.Error.NO_GROUP_NAME, vacm, "nobody", ViewType.READ_VIEW, "1.3.6.1.2.1.1.5.0");
        AccessControlException e = assertThrows(AccessControlException.class, () -> vacm.isAccessAllowed(SnmpSecurityModel.USM,
                OctetString.valueOf("admin"), SnmpSecurityLevel.AUTH_PRIV, ViewType.READ_VIEW, OctetString.valueOf("ctx"), new Oid("1.3.6.1")));
        assertEquals(AccessControlException.Error.NO_SUCH_CONTEXT.name(), e.getMessage());
        // Only authPriv access rows exist, so noAuthNoPriv finds no access entry.
        e = assertThrows(AccessControlException.class, () -> vacm.isAccessAllowed(SnmpSecurityModel.USM,
                OctetString.valueOf("admin"), SnmpSecurityLevel.NO_AUTH_NO_PRIV, ViewType.READ_VIEW, OctetString.EMPTY, new Oid("1.3.6.1")));
        assertEquals(AccessControlException.Error.NO_ACCESS_ENTRY.name(), e.getMessage());
    }

    /**
     * Expects a USM, authPriv request in the default context to be refused, with the error's enum
     * name as the exception message.
     */
    private static void assertDenied(AccessControlException.Error error, ViewBasedAccessControl vacm, String user, ViewType viewType, String oid) {
        AccessControlException e = assertThrows(AccessControlException.class, () -> vacm.isAccessAllowed(SnmpSecurityModel.USM,
                OctetString.valueOf(user), SnmpSecurityLevel.AUTH_PRIV, viewType, OctetString.EMPTY, new Oid(oid)));
        assertEquals(error.name(), e.getMessage());
    }
}
