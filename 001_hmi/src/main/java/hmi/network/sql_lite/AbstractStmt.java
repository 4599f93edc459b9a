/*
 * Base for DML statements on one table: it keeps the target ObjectName and a list of
 * column-name-to-Value maps, and the methods here read and write only the first map in that list.
 * checkAndConvert2SQLType turns a parsed literal node into a Java value whose type follows the
 * column's syntax as resolved from the Mib, raising SQL exceptions carrying VendorCodeError codes
 * when the literal does not fit.
 */
package hmi.network.sql_lite;

import hmi.network.mib.Mib;
import hmi.network.mib.MissingNamespaceException;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Syntax;

import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class AbstractStmt implements DMLStmt {

    /**
     * Named column value; the constructor passes the value to SQLUtils.checkSQLType before storing
     * it, so a rejected type never produces an instance.
     */
    public static class Value {

        private final String name;
        private final Object value;

        public Value(String name, Object value) throws SQLException {
            this.name = name;
            SQLUtils.checkSQLType(value);
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Value) {
                Value compare = (Value) obj;
                return name.equals(compare.name) && value.equals(compare.value);
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 11 * hash + Objects.hashCode(this.name);
            hash = 11 * hash + Objects.hashCode(this.value);
            return hash;
        }
    }

    private List<HashMap<String, Value>> valueList = new ArrayList<HashMap<String, Value>>();
    private final ObjectName tableName;

    AbstractStmt(String tableName) {
        this.tableName = new ObjectName(tableName);
    }

    final void setValueList(List<HashMap<String, Value>> ext) {
        valueList = ext;
    }

    final List<HashMap<String, Value>> getValueList() {
        return valueList;
    }

    /**
     * Values go into the map at index 0 of the list, which is the map just appended only when the
     * list was empty; the LinkedHashMap keeps the order given, and a repeated name keeps only the
     * last Value.
     */
    final void setValues(Value... values) {
        valueList.add(new LinkedHashMap<String, Value>());
        HashMap<String, Value> valueMap = getFirstValueMap();
        for (Value value : values) {
            valueMap.put(value.getName(), value);
        }
    }

    /**
     * The two-argument remove drops the entry only when the name maps to an equal Value, meaning
     * same name and same value.
     */
    boolean removeValue(Value value) {
        return getFirstValueMap().remove(value.getName(), value);
    }

    /**
     * Throws IndexOutOfBoundsException while the list is empty, which also applies to setValues'
     * fill step, removeValue and getValues.
     */
    private HashMap<String, Value> getFirstValueMap() {
        return valueList.get(0);
    }

    public Value[] getValues() {
        return getFirstValueMap().values().toArray(new Value[getFirstValueMap().values().size()]);
    }

    String getFullyQualifiedTableName() {
        return tableName.getFullyQualifiedName();
    }

    public ObjectName getTableName() {
        return tableName;
    }

    final Object checkAndConvert2SQLType(Mib mib, SQLasn1Value asn1Node, String namespace, String columnName) throws SQLException {

        // The literal node's first child carries the typed literal; true and false nodes become
        // the strings "true" and "false" so every branch below starts from text.
        SimpleNode asn1Value = (SimpleNode) asn1Node.jjtGetChild(0);
        String value;
        if (asn1Value instanceof SQLfalse_para) {
            value = Boolean.FALSE.toString();
        } else if (asn1Value instanceof SQLtrue_para) {
            value = Boolean.TRUE.toString();
        } else {
            value = asn1Value.jjtGetValue().toString();
        }
        
        try {
            ObjectType ot = mib.resolveObjectType(namespace, columnName);

            Object sqlValue;
            Syntax syntax = ot.getSyntax();
            // Truth-value columns accept any literal; parseBoolean yields true only for "true" in
            // any letter case and false for everything else.
            if (syntax.isTruthValue()) {
                sqlValue = Boolean.parseBoolean(value);
            } else if ((syntax.isEncodedAsInteger() || syntax.isEncodedAsGauge()) && asn1Value instanceof SQLinteger) {
                sqlValue = Integer.parseInt(value);
            } else if (syntax.isEncodedAsIpAddress() && (asn1Value instanceof SQLCharString)) {
                sqlValue = value;
            } else if (syntax.isEncodedAsObjectIdentifier() && (asn1Value instanceof SQLCharString)) {
                sqlValue = value;
            } else if (syntax.isEncodedAsOctetString()) {
                if (asn1Value instanceof SQLbytea) {
                    // Skips a three-character prefix and reads hex digit pairs: a remainder of
                    // "0aff" gives bytes 0x0A and 0xFF, and with an odd digit count the last digit
                    // is dropped.
                    String data = value.substring(3);
                    byte[] ret = new byte[data.length() / 2];
                    for (int i = 0; i < ret.length; i++) {
                        ret[i] = (byte) Integer.parseInt(data.substring(i * 2, (i * 2) + 2), 16);
                    }
                    sqlValue = ret;
                } else if (asn1Value instanceof SQLCharString) {
                    sqlValue = value;
                } else if(asn1Value instanceof SQLwildcard){
                    sqlValue = value;
                }
                else {
                    throw new SQLDataException("", "", VendorCodeError.Error.WRONG_DATA_TYPE.getCode());
                }
            } else {
                // Every syntax and literal combination not matched above fails with
                // WRONG_DATA_TYPE.
                throw new SQLDataException("", "", VendorCodeError.Error.WRONG_DATA_TYPE.getCode());
            }

            return sqlValue;
        } catch (MissingNamespaceException ex) {
            // A namespace the Mib cannot resolve is reported as a syntax error with
            // COLUMN_CANNOT_BE_RESOLVED.
            throw new SQLSyntaxErrorException("", "", VendorCodeError.Error.COLUMN_CANNOT_BE_RESOLVED.getCode());
        }
    }

}
