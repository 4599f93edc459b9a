/*
 * Builds an INSERT against a MIB table from its parse tree. The constructor resolves the table
 * name for AbstractStmt and loads the table's MIB module. It reads the column list and every
 * VALUES row into ordered maps of column to converted value, and picks createAndGo, or
 * createAndWait when an inactive node is present. It then checks that the table is an ObjectType
 * with RowStatus and that the columns cover its index attributes. Only then does it hand the rows
 * to setValueList. Equality and hashing use the statement text.
 */
package hmi.network.sql_lite;

import hmi.network.mib.Mib;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.MibException;
import hmi.network.mib.MibUtils;
import hmi.network.mib.ObjectType;
import hmi.network.mib.constants.SNMPv2_TC;

import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class InsertIntoStmt extends AbstractStmt {

    /**
     * This default is replaced in initAndCheck according to whether the statement has an inactive
     * node.
     */
    private SNMPv2_TC.RowStatus rowStatus = SNMPv2_TC.RowStatus.CREATE_AND_GO;
    private final Mib mib;
    private final MibUtils.DataResource dataResource;
    private final SQLinsert insertNode;
    private final String statement;

    InsertIntoStmt(Mib mib, MibUtils.DataResource dataResource, SQLinsert insertNode, String statement) throws SQLException {
        // The super call must come first, so it resolves the table from the parameters before any
        // field is assigned.
        super(SQLUtils.resolveTableName(mib, insertNode).toString());
        this.mib = mib;
        this.insertNode = insertNode;
        this.dataResource = dataResource;
        this.statement = statement;
        loadRequiredMib();
        initAndCheck();
    }

    private void loadRequiredMib() throws SQLException {
        try {
            MibUtils.load(mib, dataResource, getTableName().getNamespace());
        } catch (MibException ex) {
            throw new SQLSyntaxErrorException(ex.toString(), "", VendorCodeError.Error.INVALID_TABLE.getCode());
        }
    }

    private void initAndCheck() throws SQLException {
        try {
            // The module is loaded again here, but a failure at this point surfaces as a plain
            // SQLException without message or cause.
            MibUtils.load(mib, dataResource, getTableName().getNamespace());
        } catch (MibException ex) {
            throw new SQLException();
        }
        SQLinactive inactive = SQLUtils.getDirectChild(insertNode, SQLinactive.class);
        SQLinsert_column_list insertColumnList = SQLUtils.getDirectChild(insertNode, SQLinsert_column_list.class);

        SQLcolumn_name_list astColumnList = SQLUtils.getDirectChild(insertColumnList, SQLcolumn_name_list.class);
        List<SQLvalueList> astValueListList = SQLUtils.getList(insertNode, SQLvalueList.class);
        List<String> columnList = new ArrayList();
        List<HashMap<String, Value>> values = new ArrayList();
        for (SQLvalueList astValueList : astValueListList) {
            HashMap<String, Value> hm = new LinkedHashMap();
            values.add(hm);
            // Columns are paired with values by position: the i-th column name takes the i-th
            // value of each row.
            for (int i = 0; i < astColumnList.jjtGetNumChildren(); i++) {
                SQLcolumn_name attribute = (SQLcolumn_name) astColumnList.jjtGetChild(i);
                String columnName = SQLUtils.getIdentifierString(attribute);
                // Names are added once per row, so with two rows every column name appears twice
                // in columnList.
                columnList.add(columnName);
                // LinkedHashMap keeps the column order. A column named twice in one row keeps its
                // first position but holds the later value.
                hm.put(columnName, new Value(columnName, checkAndConvert2SQLType(mib, (SQLasn1Value) astValueList.jjtGetChild(i), getTableName().getNamespace(), columnName)));
            }
        }

        if (inactive == null) {
            active();
        } else {
            inactive();
        }

        MibAttribute parentAttribute = mib.getMibAttribute(getFullyQualifiedTableName());
        SQLUtils.checkTableAttribute(parentAttribute, getFullyQualifiedTableName());
        if (!(parentAttribute instanceof ObjectType)) {
            throw new SQLSyntaxErrorException("", "", VendorCodeError.Error.INVALID_TABLE.getCode());
        }
        ObjectType tableAttribute = (ObjectType) parentAttribute;
        if (!tableAttribute.containsRowStatus()) {
            throw new SQLSyntaxErrorException("", "", VendorCodeError.Error.INVALID_TABLE.getCode());
        }
        if (!tableAttribute.containsIndexAttributes(columnList)) {
            // The insert is refused with MISSING_INDEX_VARS when containsIndexAttributes reports
            // that the listed columns lack the table's index attributes.
            throw new SQLSyntaxErrorException("", "", VendorCodeError.Error.MISSING_INDEX_VARS.getCode());
        }
        // The rows are stored only after every check above has passed.
        setValueList(values);
    }

    void active() {
        rowStatus = SNMPv2_TC.RowStatus.CREATE_AND_GO;
    }

    void inactive() {
        rowStatus = SNMPv2_TC.RowStatus.CREATE_AND_WAIT;
    }

    Integer getRowStatusValue() {
        // Returns the numeric code of the chosen RowStatus.
        return rowStatus.getValue();
    }

    @Override
    public String toString() {
        return statement;
    }

    @Override
    public boolean equals(Object anotherObject) {
        if (anotherObject instanceof InsertIntoStmt) {
            InsertIntoStmt anotherInsert = (InsertIntoStmt) anotherObject;
            // Compares statement texts, since toString returns the statement, which keeps equals
            // consistent with hashCode.
            return this.toString().equals(anotherInsert.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + Objects.hashCode(this.statement);
        return hash;
    }
}
