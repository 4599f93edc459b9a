/*
 * Represents a parsed DELETE against a MIB table. The constructor first loads the MIB module named
 * by the table's namespace. It then checks that the table resolves to an ObjectType with a
 * RowStatus column. Failures are thrown as SQLSyntaxErrorException carrying the INVALID_TABLE
 * vendor code. The table name is resolved from the parse tree again on every call, and the WHERE
 * clause is exposed as its raw search-condition node.
 */
package hmi.network.sql_lite;

import hmi.network.mib.Mib;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.MibException;
import hmi.network.mib.MibUtils;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;

import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.Objects;

public class DeleteFromStmt implements DMLStmt {

    private final SQLdelete deleteNode;
    private final Mib mib;
    private final MibUtils.DataResource dataResource;
    private final String statement;

    DeleteFromStmt(Mib mib, MibUtils.DataResource dataResource, SQLdelete deleteNode, String statement) throws SQLException {
        this.deleteNode = deleteNode;
        this.mib = mib;
        this.dataResource = dataResource;
        this.statement = statement;
        loadRequiredMib();
        initAndcheck();
    }

    private void loadRequiredMib() throws SQLException {
        try {
            String tableNamespace = getTableName().getNamespace();
            // An unqualified table name has no namespace, so no module can be chosen and it is
            // rejected as an invalid table.
            if (tableNamespace == null) {
                throw new SQLSyntaxErrorException("", "", VendorCodeError.Error.INVALID_TABLE.getCode());
            }
            MibUtils.load(mib, dataResource, tableNamespace);
        } catch (MibException ex) {
            // MIB loading errors are rethrown as SQL syntax errors, with the MIB exception text as
            // the message.
            throw new SQLSyntaxErrorException(ex.toString(), "", VendorCodeError.Error.INVALID_TABLE.getCode());
        }
    }

    private void initAndcheck() throws SQLException {
        MibAttribute parentAttribute = mib.getMibAttribute(getTableName());
        SQLUtils.checkTableAttribute(parentAttribute, getTableName().getFullyQualifiedName());
        // The attribute must be an ObjectType, because only that type can answer containsRowStatus
        // below.
        if (!(parentAttribute instanceof ObjectType)) {
            throw new SQLSyntaxErrorException("", "", VendorCodeError.Error.INVALID_TABLE.getCode());
        }
        ObjectType tableAttribute = (ObjectType) parentAttribute;
        if (!tableAttribute.containsRowStatus()) {
            throw new SQLSyntaxErrorException("DeleteStatement only implemented for tables with RowStatus.", "", VendorCodeError.Error.INVALID_TABLE.getCode());
        }
    }

    String getFullyQualifiedTableName() throws SQLException {
        return getTableName().getFullyQualifiedName();
    }

    ObjectName getTableName() throws SQLException {
        // Nothing is cached; each getter repeats this resolution against the MIB.
        return SQLUtils.resolveTableName(mib, deleteNode);
    }

    public SQLsearch_condition getWhere() {
        return SQLUtils.getDirectChild(deleteNode, SQLsearch_condition.class);
    }

    @Override
    public String toString() {
        return statement;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.statement);
        return hash;
    }
}
