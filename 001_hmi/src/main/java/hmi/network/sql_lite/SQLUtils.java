/*
 * Converts values between SNMP ASN.1 types and plain JDBC types in both directions, renders values
 * and name/value pairs as SQL literal text, and walks parser syntax trees to pull out identifiers,
 * wildcards, aliases and table names. Query helpers take a MibConnection, parse statements through
 * its SQL processor and read table metadata by calling analyze on fresh statements. They use this
 * to list keys, build WHERE conditions, pick the tables whose keys are all present in a result
 * row, and load query results into MibTable objects. getSQLType is the central mapping from a
 * Syntax to a java.sql.Types code, and the column type names and value conversions consult it. All
 * state is passed in as arguments; the class itself holds only constants.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.ASN1Null;
import hmi.network.base.asn1.Counter;
import hmi.network.base.asn1.Counter64;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.IpAddress;
import hmi.network.base.asn1.NoSuchInstance;
import hmi.network.base.asn1.NoSuchObject;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.RPNEvaluator;
import hmi.network.base.asn1.TimeTicks;
import hmi.network.base.callback.AsyncCallback;
import hmi.network.base.callback.SyncCallback;
import hmi.network.base.types.PortList;
import hmi.network.mib.Converter;
import hmi.network.mib.Mib;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.MibDefinition;
import hmi.network.mib.MibEnumeration;
import hmi.network.mib.MibException;
import hmi.network.mib.MibUtils;
import hmi.network.mib.NotConvertableException;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Syntax;
import hmi.network.mib.constants.SNMPv2_TC;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class SQLUtils {

    /**
     * Marker letter used after a backslash for hex escapes: unescape splits on it, string literals
     * write a double quote as backslash-x22, and byte literals start with it after
     * SQL_BYTE_PREFIX.
     */
    public static final String HEX_PREFIX = "x";

    /**
     * returns key names from the selectStmt SQL statement, as table format
     * name.key
     *
     * @param connection
     * @param selectStmt
     * @return key names from the selectStmt SQL statement, as table format
     * name.key
     * @throws SQLException
     */
    public static List<String> getKeys(MibConnection connection, String selectStmt) throws SQLException {
        List<String> keyList = new ArrayList<>();
        // The text must parse as a single SELECT; its tables in MIB format are the ones whose keys
        // get listed.
        SelectStmt select = connection.getSQLProcessor().computeSingle2(selectStmt, SelectStmt.class);
        List<TableName> tableList = select.getTables(SelectStmt.Format.MIB);
        // Each table is analyzed on a new statement and its keys are appended as simpleName.key,
        // keeping table order and then key order. For example, a table t with keys a and b yields
        // "t.a" and "t.b"; forEachOrdered keeps that order.
        tableList.stream().map((tn) -> connection.createStatement().analyze(tn.getFullyQualifiedName()))
                .forEachOrdered((TableMetaData tableMetaData) -> {
                    for (String key : tableMetaData.getKeys()) {
                        keyList.add(tableMetaData.getSimpleName() + "." + key);
                    }
                });
        return keyList;
    }

    /**
     * The Java literal "E\\" is the two characters E and backslash, so together with HEX_PREFIX a
     * byte array renders as E\x followed by hex digits.
     */
    private static final String SQL_BYTE_PREFIX = "E\\";

    private SQLUtils() {
    }

    /**
     * Maps a decoded ASN.1 value to the plain Java type a JDBC caller expects. OIDs and IP
     * addresses become strings, Counter, Gauge and TimeTicks become Long, Counter64 becomes
     * BigDecimal, and the SNMP no-such and null markers become SQL null. Branch order matters: the
     * VARCHAR test for OctetString must come before the plain OctetString branch, otherwise
     * display-hinted strings would come back as raw bytes.
     */
    public static Object convert2StandardSQLType(Object value, Syntax syntax) {
        Object sqlTypeObject = null;

        if (value instanceof Oid) {
            sqlTypeObject = ((Oid) value).toString();
        } else if (value instanceof IpAddress) {
            sqlTypeObject = ((IpAddress) value).getHostAddress();
        } else if (value instanceof Counter) {
            sqlTypeObject = ((Counter) value).longValue();
        } else if (value instanceof Gauge) {
            sqlTypeObject = ((Gauge) value).longValue();
        } else if (value instanceof TimeTicks) {
            sqlTypeObject = ((TimeTicks) value).longValue();
        } else if (value instanceof Integer32) {
            // When getSQLType reports BOOLEAN for the syntax, only the value 1 maps to true and 2
            // or any other integer gives false; otherwise the int value itself is returned.
            sqlTypeObject = getSQLType(syntax) == Types.BOOLEAN
                    ? value.equals(Integer32.valueOf(1))
                    : ((Integer32) value).getValue();
        } else if (value instanceof Counter64) {
            sqlTypeObject = new BigDecimal(((Counter64) value).getValue());
        } else if (value instanceof NoSuchObject || value instanceof NoSuchInstance || value instanceof ASN1Null) {
            sqlTypeObject = null;
        } else if (value instanceof String) {
            sqlTypeObject = value.toString();
        } else if (getSQLType(syntax) == Types.VARCHAR && value instanceof OctetString) {
            // Display-hinted octet strings are rendered as text through the syntax with no extra
            // converter, matching the VARCHAR column type getSQLType gives them.
            sqlTypeObject = syntax.convertAsn1Object2String((OctetString) value, Syntax.Format.displayHintAndEnumFormat, Converter.NoneConverter);
        } else if (value instanceof OctetString) {
            sqlTypeObject = ((OctetString) value).getBytes();
        } else {
            throw new UnsupportedOperationException("Not supported yet, type: " + value.getClass().getName());
        }

        // The result is checked against the types checkSQLType accepts. This method declares no
        // checked exceptions, so a rejection is rethrown wrapped in a RuntimeException.
        try {
            checkSQLType(sqlTypeObject);
            return sqlTypeObject;
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds an ASN.1 value from a JDBC value by parsing its toString form, with the branch chosen
     * by the syntax rather than by the value's Java type. The OID and truth-value tests come
     * before the integer test, so a TruthValue column is read as a boolean and not decoded as a
     * number.
     */
    public static ASN1Class convert2Asn1Object(Object jdbcValue, Syntax syntax)
            throws UnknownHostException, IllegalArgumentException, NotConvertableException {
        if (syntax.isEncodedAsObjectIdentifier()) {
            return new Oid(jdbcValue.toString());
        } else if (syntax.isTruthValue()) {
            // Boolean.parseBoolean accepts only "true", ignoring case, which gives Integer32 1;
            // every other text, including "1", gives 2.
            return Boolean.parseBoolean(jdbcValue.toString()) ? Integer32.valueOf(1) : Integer32.valueOf(2);
        } else if (syntax.isEncodedAsIpAddress()) {
            return IpAddress.parse(jdbcValue.toString());
        } else if (syntax.isEncodedAsCounter()) {
            return Counter.parseCounter(jdbcValue.toString());
        } else if (syntax.isEncodedAsGauge()) {
            return Gauge.parseGauge(jdbcValue.toString());
        } else if (syntax.isEncodedAsTimeTicks()) {
            return TimeTicks.parseTimeTicks(jdbcValue.toString());
        } else if (syntax.isEncodedAsInteger()) {
            return Integer32.decode(jdbcValue.toString());
        } else if (syntax.isEncodedAsCounter64()) {
            return Counter64.valueOf(jdbcValue.toString());
        } else if (syntax.isEncodedAsOctetString()) {
            // With a display hint the value is parsed from its text; without one it must already
            // be a byte[], and any other type fails the cast with ClassCastException.
            return syntax.supportsDisplayHintInputFormat()
                    ? syntax.convertString2ASN1Object(jdbcValue.toString(), Syntax.Format.displayHintAndEnumFormat,
                    Converter.NoneConverter) : new OctetString((byte[]) jdbcValue);

        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Unescapes stuff like "\\x58" into "X".
     *
     * @param escapedString
     * @return
     */
    static String unescape(String escapedString) {
        StringTokenizer st = new StringTokenizer(escapedString, "\\" + HEX_PREFIX);
        // The first token is copied unchanged; every later token must start with two hex digits,
        // which become one char, followed by the rest of the token. For example, "ab\x41c" gives
        // the tokens "ab" and "41c" and so "abAc". An empty input has no first token, so nextToken
        // throws NoSuchElementException.
        StringBuilder unescaped = new StringBuilder(st.nextToken());

        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken();
            // parseInt throws NumberFormatException when the two characters are not hex digits,
            // and substring throws when a token is shorter than two characters.
            int hex = Integer.parseInt(nextToken.substring(0, 2), 16);

            unescaped.append(Character.toString((char) hex));
            unescaped.append(nextToken.substring(2));
        }

        return unescaped.toString();
    }

    /**
     * Parses a SQL update statement that contains prepared statement placeholders and substitutes the
     * placeholders with the actual parameters.
     *
     * @param connection
     * @param updateStatement
     * @param parameterMap
     * @return the parsed statement with substituted placeholders
     * @throws SQLException
     * @throws ParseException
     */
    public static DMLStmt buildUpdateStatement(MibConnection connection, final String updateStatement, final Map<Integer, Object> parameterMap) throws SQLException, ParseException {
        // The text is parsed once and the same tree is reused. The wildcard nodes are numbered and
        // filled in place, and only then is the statement list built from that tree, so the filled
        // values are carried into the returned statement. Only the first statement is returned,
        // cast to DMLStmt.
        SQLStart start = connection.getSQLProcessor().parse(updateStatement);
        Map<Integer, SQLwildcard> wildCardMap = new HashMap<>();

        // Numbering starts at 1, so parameterMap keys follow the 1-based convention of JDBC
        // parameter indexes.
        buildWildcardMap(start, wildCardMap, 1);
        fillWildcardMap(parameterMap, wildCardMap);
        return (DMLStmt) connection.getSQLProcessor().getStmtList(start, updateStatement).get(0);
    }

    /**
     * Fills the value fields of sqlwildcard objects in map with actual parameter data.
     *
     * @param parameterMap
     * @param wildCardMap
     */
    public static void fillWildcardMap(final Map<Integer, Object> parameterMap, Map<Integer, SQLwildcard> wildCardMap) {
        // Each parameter is written into the wildcard node with the same index. A key with no
        // matching wildcard makes get return null, and the call fails with NullPointerException;
        // wildcards with no parameter keep whatever value they already had.
        for (Map.Entry<Integer, Object> entry : parameterMap.entrySet()) {
            wildCardMap.get(entry.getKey()).jjtSetValue(entry.getValue());
        }
    }

    /**
     * Populates map with map.put(index, wildCard);
     *
     * @param parent - source node
     * @param map - result map
     * @param index
     * @return next free index
     */
    public static int buildWildcardMap(Node parent, Map<Integer, SQLwildcard> map, int index) {
        // Children are walked left to right, recursing into nodes that are not wildcards, and the
        // running index is passed from one call to the next so that indexes only increase.
        // Starting at 1, the first wildcard stored gets 1 and the call returns 2.
        int nextIndex = index;

        for (int i = 0; i < parent.jjtGetNumChildren(); i++) {
            Node node = parent.jjtGetChild(i);

            if (node instanceof SQLwildcard) {
                map.put(nextIndex, (SQLwildcard) node);
                nextIndex++;
                return nextIndex;
            } else {
                nextIndex = buildWildcardMap(node, map, nextIndex);
            }
        }

        return nextIndex;
    }

    /**
     * Passes MibTable objects for the queried tables to the callback. All objects in the table are returned (column
     * indices and attributes).
     *
     * @param connection
     * @param cb
     * @param tableNames - names of the queried tables
     */
    public static void queryToMibTables(final MibConnection connection,
            final AsyncCallback<List<MibTable>> cb, final ObjectName... tableNames) {
        // Builds one multi-statement string: tables a and b give "select * from a;select * from
        // b". Only the name part of each ObjectName is used, without its namespace, and a
        // separator goes before every statement but the first.
        String selectStmts = "";
        final List<MibTable> mibTables = new ArrayList<>();

        for (ObjectName tableName : tableNames) {
            if (!selectStmts.isEmpty()) {
                selectStmts += ";";
            }

            selectStmts += "select * from " + tableName.getName();
        }

        // The query runs asynchronously; the tables are built only in onOk, and a failed query is
        // handed straight to cb.
        connection.createStatement().executeQuery(selectStmts, new MibStatement.SelectCB() {

            @Override
            public void onOk(List<NavigableResultSet> results) {
                // MibTable objects are created in the same order as tableNames so that
                // updateTables can pair the i-th table with the i-th result set.
                for (ObjectName tableName : tableNames) {
                    MibTable mt = new MibTable(connection.getMib(), tableName);
                    mibTables.add(mt);
                }

                // A conversion failure while the tables are filled is reported through
                // cb.onFailure instead of onSuccess, so the caller gets the error and not partly
                // filled tables.
                try {
                    updateTables(mibTables, results);
                    cb.onSuccess(mibTables);
                } catch (SQLException e) {
                    cb.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                cb.onFailure(ex);
            }

        });
    }

    /**
     * Returns MibTable objects for the queried tables. All objects in the table are returned (column indices and
     * attributes).
     *
     * @param connection
     * @param tableNames - names of the queried tables
     * @return
     * @throws Exception
     */
    @GwtIncompatible
    public static List<MibTable> queryToMibTables(final MibConnection connection,
            final ObjectName... tableNames) throws Exception {
        // The asynchronous query is issued with a SyncCallback, run() is invoked on that callback,
        // and the result stored in it is returned. @GwtIncompatible keeps this variant out of GWT
        // client compilation.
        SyncCallback<List<MibTable>> cb = new SyncCallback<>();

        queryToMibTables(connection, cb, tableNames);
        cb.run();
        return cb.getResult();
    }

    /**
     * Fills table i from result set i, so both lists must be in the same order. Each result row
     * becomes a new MibTableEntry with one value per table attribute, read from the column of the
     * same name. A null result from convert2ASN1 leaves that attribute unset, while any exception
     * aborts the whole fill as an SQLException.
     */
    private static void updateTables(List<MibTable> mibTables, List<NavigableResultSet> results) throws SQLException {
        for (int i = 0; i < mibTables.size(); i++) {
            MibTable mt = mibTables.get(i);
            NavigableResultSet resultSet = results.get(i);

            for (NavigableResultSet.Entry resultEntry : resultSet.getEntryList()) {
                MibTableEntry mtEntry = mt.createTableEntry();

                for (ObjectType attr : mt.getAttributes()) {
                    try {
                        ASN1Class asn1Value = convert2ASN1(attr, resultEntry.getObject(attr.getName()));

                        if (asn1Value != null) {
                            mtEntry.setValue(attr.getName(), asn1Value);
                        }
                    } catch (Exception ex) {
                        throw new SQLException(ex);
                    }
                }

                mt.addEntry(mtEntry);
            }
        }
    }

    public static boolean containsRowStatus(MibConnection connection, String tableName) {
        return connection.createStatement().analyze(tableName).containsRowStatus();
    }

    /**
     * Builds the WHERE condition that selects the row of entry in tableName. Each key of the
     * table, as resolved against the select's metadata, becomes colName = literal, and the parts
     * are joined by " and "; keys a = 1 and b = "x" give a = 1 and b = "x". With no keys the
     * result is the empty string. Values are read by each key's column identifier, so aliased
     * columns are found in the row.
     */
    public static String getWhereExpression(MibConnection connection, SelectStmt select, String tableName,
            NavigableResultSet.Entry entry) throws SQLException {
        List<SelectStmt.Key> l = connection.createStatement()
                .getKeys(connection.createStatement().getMetaData(select), select, tableName);
        StringBuilder expBuilder = new StringBuilder();
        boolean first = true;

        for (SelectStmt.Key s : l) {
            if (first) {
                first = false;
            } else {
                expBuilder.append(" and ");
            }

            expBuilder.append(s.colName).append(" = ")
                    .append(convertToSQLparseableValue(entry.getObject(s.colIdentifier, Object.class)));
        }

        return expBuilder.toString().trim();
    }

    /**
     *
     * @param connection
     * @param select
     * @param tableName
     * @param value - paired name value of a mib attribute
     * @return found pair or null if value is not the part of tableName regarding select
     * @throws SQLException
     */
    public static Pair partOfTable(MibConnection connection, SelectStmt select, String tableName, Pair value)
            throws SQLException {
        // Maps a selected name (alias or column) to the real column of tableName and keeps the
        // value with it; null means the name does not belong to that table in this select.
        String colName = resolveColumnName(connection, select, tableName, value.getName());

        return colName != null ? new Pair(colName, value.getValue()) : null;
    }

    static String resolveColumnName(MibConnection connection, SelectStmt select, String tableName,
            String aliasOrColumnName) throws SQLException {
        TableMetaData tableMetaData = connection.createStatement().analyze(tableName);
        String colName = null;

        // For SELECT * the name is accepted only when the table actually has a column of that
        // name.
        if (select.isStarRequest()) {
            if (tableMetaData.hasColumn(aliasOrColumnName)) {
                colName = aliasOrColumnName;
            }
        } else {
            // get the name of the column to be used
            for (Column col : select.getColumns()) {
                if (colName != null) {
                    break;
                }

                if (col.hasName(aliasOrColumnName)) {
                    for (Column.Variable attribute : col.getVariableList()) {
                        if (tableMetaData.hasColumn(attribute.getName()) &&
                                tableMetaData.getSimpleName().equals(attribute.getTableName())) {
                            colName = attribute.getName();
                            break;
                        }
                    }
                }
            }
        }

        return colName;
    }

    /**
     * For all tables of the select statement, the values of all keys of the table are looked up in the entry. If
     * no key value of the table is null, the table is taken over to the list returned.
     *
     * @param connection
     * @param select
     * @param entry
     * @param bestMatch - only the tables with the largest number of matching keys are returned
     * @return
     * @throws SQLException
     */
    public static List<String> match(MibConnection connection, SelectStmt select, NavigableResultSet.Entry entry, boolean bestMatch) throws SQLException {
        // Tables are grouped by their number of keys, and the groups are visited from most keys to
        // fewest. A table qualifies only when every one of its keys has a non-null value in entry.
        // Example: A has 2 keys, B and C have 1 each. If entry lacks one of A's keys, A is
        // skipped, and B and C are then checked in the next group.
        Map<Integer, List<TableMetaData>> map = getKeyMap(select, connection);
        Integer[] keyMap = map.keySet().toArray(new Integer[0]);
        Arrays.sort(keyMap);
        List<String> tables = new ArrayList<>();

        // With bestMatch the loop ends after the first group that adds any table, so every
        // qualifying table of that key count is returned together; without it all groups are
        // scanned.
        for (int i = keyMap.length - 1; i >= 0 && (!bestMatch || tables.isEmpty()); i--) {
            for (TableMetaData tableMetaData : map.get(keyMap[i])) {
                boolean hasNullValue = false;

                for (int j = 0; j < tableMetaData.getKeys().size() && !hasNullValue; j++) {
                    String keyName = tableMetaData.getKeys().get(j);

                    // In a non-star select the row holds columns under the names the select gives
                    // them, so each key is looked up through the select. A key the select does not
                    // list cannot be checked and raises SQLException.
                    if (!select.isStarRequest()) {
                        // take name of column according to select statement
                        String s = select.getColumnName(keyName);

                        if (s == null) {
                            throw new SQLException(
                                    "Select columns does not contain key \"" + keyName + "\" from table \"" + tableMetaData.getSimpleName() + "\"");
                        }

                        keyName = s;
                    }

                    // One null key value disqualifies the table and ends its key loop early.
                    if (entry.getObject(keyName, Object.class) == null) {
                        hasNullValue = true;
                    }
                }

                if (!hasNullValue) {
                    // Names are returned in SQL identifier form, so "A-B::t" is added as "A_B.t".
                    tables.add(convertToSQLIdentifier(tableMetaData.getFullyQualifiedName()));
                }
            }
        }

        return tables;
    }

    public static List<String> bestMatch(MibConnection connection, SelectStmt select, NavigableResultSet.Entry entry) throws SQLException {
        return match(connection, select, entry, true);
    }

    public static List<String> allMatch(MibConnection connection, SelectStmt select, NavigableResultSet.Entry entry) throws SQLException {
        return match(connection, select, entry, false);
    }

    /**
     * Groups the select's tables by key count, with each list in the order the select returns its
     * tables; counts that no table has get no map entry.
     */
    private static Map<Integer, List<TableMetaData>> getKeyMap(SelectStmt select, MibConnection connection)
            throws SQLException {
        Map<Integer, List<TableMetaData>> map = new HashMap<>();
        List<TableName> tableList = select.getTables(SelectStmt.Format.MIB, 7);

        tableList.stream().map((tn) -> connection.createStatement().analyze(
                tn.getFullyQualifiedName())).forEachOrdered((TableMetaData tableMetaData) -> {
                    int keys = tableMetaData.getKeys().size();
                    List<TableMetaData> l = map.get(keys);

                    if (l == null) {
                        map.put(keys, new ArrayList<>(Arrays.asList(new TableMetaData[] { tableMetaData })));
                    } else {
                        l.add(tableMetaData);
                    }
                });
        return map;
    }

    /**
     * Returns the fully qualified name of the first table in the select that has the column, or
     * null when none does.
     */
    public static String getTable(MibConnection connection, SelectStmt selectStatement, String columnName)
            throws SQLException {
        for (TableName tableName : selectStatement.getTables(SelectStmt.Format.MIB)) {
            TableMetaData metaData = connection.createStatement().analyze(tableName.getFullyQualifiedName());

            if (metaData.hasColumn(columnName)) {
                return tableName.getFullyQualifiedName();
            }

        }

        return null;
    }

    /**
     * Renders a value as literal text. Strings are double-quoted; a string that contains a double
     * quote becomes an E"..." literal with each quote written as \x22, so say "hi" becomes E"say
     * \x22hi\x22". byte[] and BitSet values become byte literals, and anything else uses toString,
     * so numbers and booleans appear bare.
     */
    public static String convertToSQLparseableValue(Object value) {
        if (value instanceof String) {
            return ((String) value).contains("\"") ? "E\"" + ((String) value).replace("\"", "\\" + HEX_PREFIX + "22") + "\"" : "\"" + value + "\"";
        } else if (value instanceof byte[]) {
            return convert2SQLByteArray((byte[]) value);
        } else if (value instanceof BitSet) {
            return convert2SQLByteArray(toByteArray((BitSet) value));
        }

        return value.toString();
    }

    /**
     * Example: the bytes 0x0A and 0xFF become E\x0aff, and an empty array becomes E\x0.
     */
    public static String convert2SQLByteArray(final byte[] byteValue) {
        return SQL_BYTE_PREFIX + HEX_PREFIX + toUnsignedByteArrayString(byteValue);
    }

    /**
     * Represent syntax as appropriate sql type
     *
     * @param syntax
     * @return
     */
    public static int getSQLType(final Syntax syntax) {
        // The chain is ordered and the first matching test wins. IP addresses, OIDs and
        // display-hinted octet strings are VARCHAR; Counter64 is NUMERIC; TruthValue is BOOLEAN
        // and is tested before the integer case; network addresses are CHAR; Counter, Gauge and
        // TimeTicks are BIGINT. Integers, or a syntax named "Integer", are INTEGER, and octet
        // strings without a display hint are VARBINARY. Anything else, and a null syntax, is
        // OTHER.
        return syntax == null
                ? Types.OTHER
                : syntax.isEncodedAsIpAddress() || syntax.isEncodedAsObjectIdentifier()
                || (syntax.isEncodedAsOctetString() && syntax.supportsDisplayHintInputFormat())
                        ? Types.VARCHAR
                        : syntax.isEncodedAsCounter64()
                                ? Types.NUMERIC
                                : syntax.isTruthValue()
                                        ? Types.BOOLEAN
                                        : syntax.isEncodedAsNetworkAddress()
                                                ? Types.CHAR
                                                : syntax.isEncodedAsCounter()
                                                        || syntax.isEncodedAsGauge()
                                                        || syntax.isEncodedAsTimeTicks()
                                                                ? Types.BIGINT
                                                                : syntax.isEncodedAsInteger() || syntax.getName().equals("Integer")
                                                            ? Types.INTEGER
                                                                        : (syntax.isEncodedAsOctetString() && !syntax.supportsDisplayHintInputFormat())
                                                ? Types.VARBINARY
                                                                                : Types.OTHER;
    }

    static final String TEXT_TYPE = "text";

    static final String INT_TYPE = "int";

    static final String JSON_TYPE = "json";

    /**
     * Maps the syntax to a SQL column type name
     *
     * @param syntax
     * @return
     */
    public static String getColumnTypeName(final Syntax syntax) {
        // BIGINT is named LONG here. A type code with no case, such as OTHER, gives a text that
        // includes the syntax name.
        switch (getSQLType(syntax)) {
            case Types.BIGINT:
                return "LONG";
            case Types.NUMERIC:
                return "NUMERIC";
            case Types.INTEGER:
                return "INTEGER";
            case Types.CHAR:
                return "CHAR";
            case Types.VARCHAR:
                return "VARCHAR";
            case Types.VARBINARY:
                return "VARBINARY";
            case Types.BOOLEAN:
                return "BOOLEAN";
            default:
                return "undefined for column no: " + syntax.getName();
        }
    }

    /**
     * Build string representation of Variables, that can be used as assignment for an update statement. Assignments are
     * separated by comma, as
     * sample: a = "b",c = "d" ....
     * 
     * @param l
     * @return string representation of variables
     */
    public static String toUpdateString(List<Pair> l) {
        // The comma goes before every pair except the first, detected by the builder still being
        // empty. Pairs a="b" and c=1 give a = "b",c = 1, and an empty list gives "".
        StringBuilder ret = new StringBuilder();

        for (Pair v : l) {
            if (!ret.toString().isEmpty()) {
                ret.append(",");
            }

            ret.append(v.getName()).append(" = ").append(convertToSQLparseableValue(v.getValue()));
        }

        return ret.toString();
    }

    /**
     * Build string representation of Variables, that can be used for an insert statement. Names and values are
     * separated by comma, as
     * sample: (a,c) values ("b","d")
     * 
     * @param l
     * @return string representation of variables
     */
    public static String toInsertString(List<Pair> l) {
        // Names and values are written in two passes over the same list, so the i-th name lines up
        // with the i-th value; an empty list gives "() values ()".
        StringBuilder ret = new StringBuilder("(");

        for (int i = 0; i < l.size(); i++) {
            if (i > 0) {
                ret.append(",");
            }

            ret.append(l.get(i).getName());
        }

        ret.append(") values (");

        for (int i = 0; i < l.size(); i++) {
            if (i > 0) {
                ret.append(",");
            }

            ret.append(convertToSQLparseableValue(l.get(i).getValue()));
        }

        ret.append(")");
        return ret.toString();
    }

    /**
     * Example: "A-B::t" becomes "A_B.t". convert2ObjectName applies the reverse replacements, so
     * names that already contain "_" or "." do not survive a round trip unchanged.
     */
    public static String convertToSQLIdentifier(String id) {
        return id.replace("-", "_").replace("::", ".");
    }

    static String convert2ObjectName(String id) {
        return id.replace("_", "-").replace(".", "::");
    }

    /**
     * "a.t" yields "t"; without a dot, the name part is taken from an ObjectName built from the
     * text.
     */
    static String getTableNameWithoutNamespace(String tableName) {
        return tableName.contains(".")
                ? tableName.substring(tableName.indexOf('.') + 1)
                : new ObjectName(tableName).getName();
    }

    /**
     * Accepts exactly String, Integer, Long, BigDecimal, Boolean, byte[] and null.
     * convert2StandardSQLType, convert2SQLType and convert2SQLStringValue check their values here,
     * and convert2ASN1 checks its input here.
     */
    static void checkSQLType(Object value) throws SQLException {
        if (!(value instanceof String
                || value instanceof Integer
                || value instanceof BigDecimal
                || value instanceof Long
                || value instanceof byte[]
                || value == null
                || value instanceof Boolean)) {
            throw new SQLFeatureNotSupportedException("unsupported type: " + value.getClass());
        }
    }

    private static String toUnsignedByteArrayString(byte[] ba) {
        String s = "";

        for (byte b : ba) {
            // Masking with 0xff avoids sign extension, so byte -1 gives "ff" and not "ffffffff".
            // Single digits get a leading 0, so 10 gives "0a", which keeps two characters per
            // byte.
            String bs = Integer.toHexString(b & 0xff);
            s += bs.length() == 1 ? "0" : "";
            s += bs;
        }

        // An empty array still yields one digit, which gives the literal E\x0.
        if (s.isEmpty()) {
            s += "0";
        }

        return s;
    }

    private static byte[] toByteArray(BitSet bits) {
        // Bits are packed most significant first within each byte: bit i goes to byte i/8 at
        // position 7 - i%8. Example: bits {0, 9} have length 10, so 2 bytes are used; bit 0 sets
        // 0x80 in byte 0 and bit 9 sets 0x40 in byte 1. An empty BitSet gives an empty array.
        int byteLength = bits.length() == 0 ? 0 : bits.length() / 8 + 1;
        byte[] bytes = new byte[byteLength];

        for (int i = 0; i < bits.length(); i++) {
            if (bits.get(i)) {
                int bytePos = i / 8;
                int bitPos = 7 - i % 8;
                int value = bytes[bytePos] | (1 << bitPos);

                bytes[bytePos] = (byte) value;
            }
        }

        return bytes;
    }

    /**
     * Drops what the capability map marks as removed. Each select is first pruned in place by
     * modifySelect, then left out entirely when its FROM table is removed; selects without a FROM
     * table are kept. The input selects are modified even when they are not returned.
     */
    public static List<SelectStmt> removeDependencies(MibConnection connection,
            List<SelectStmt> selectStmts, Map<String, ObjectName[]> capabilityMap, RPNEvaluator evaluator)
            throws SQLException {
        List<SelectStmt> returnList = new ArrayList<>();

        for (SelectStmt select : selectStmts) {
            modifySelect(select, capabilityMap, evaluator);

            TableName fromName = select.getFrom();

            if (fromName != null) {
                if (!isRemoved(capabilityMap, select.getFrom().getObjectName(), evaluator)) {
                    returnList.add(select);
                }
            } else {
                returnList.add(select);
            }
        }

        return returnList;
    }

    private static void modifySelect(SelectStmt select, Map<String, ObjectName[]> capabilityMap, RPNEvaluator evaluator)
            throws SQLException {
        // For each removed table, the joins and unions naming it are dropped; column removal is
        // delegated to the select with the same map and evaluator.
        for (TableName tableName : select.getTables(SelectStmt.Format.MIB)) {
            if (isRemoved(capabilityMap, tableName.getObjectName(), evaluator)) {
                for (TableName lf : select.getJoins()) {
                    if (lf.equals(tableName)) {
                        select.removeJoin(lf);
                    }
                }

                for (SQLunionTable u : select.getUnionList()) {
                    TableName unionTableName = select.getName(u);

                    if (unionTableName.equals(tableName)) {
                        select.removeUnion(u);
                    }
                }
            }
        }

        select.removeColumns(capabilityMap, evaluator);
    }

    /**
     * Each map key is an expression for the evaluator, and its value lists the tables it governs.
     * The first entry found that lists the table decides, and the table counts as removed when
     * that expression is false. A table listed in no entry is never removed.
     */
    static boolean isRemoved(Map<String, ObjectName[]> capabilityMap, ObjectName tableName, RPNEvaluator evaluator) {
        for (Map.Entry<String, ObjectName[]> entry : capabilityMap.entrySet()) {
            if (Arrays.asList(entry.getValue()).contains(tableName)) {
                return !evaluator.isTrue(entry.getKey());
            }
        }

        return false;
    }

    public static String convertToSQLparseableValue(PortList portList, int length) {
        // Renders the port list as an octet string of the given length and then as a byte literal.
        return convert2SQLByteArray(portList.toOctetString(length).getBytes());
    }

    /**
     * Compares paired result sets row by row and returns true at the first column whose values
     * differ between the two rows; byte arrays are compared by content and other values by equals.
     * Columns on blackList, columns not writable per the first set's metadata, and columns null in
     * either row are ignored. An IllegalArgumentException or SQLException during the comparison
     * makes the result false.
     */
    public static boolean isDifferent(List<NavigableResultSet> firstResultSets, List<NavigableResultSet> secondResultSets, List<String> blackList) {
        try {
            int j = 0;

            for (NavigableResultSet resultSet1 : firstResultSets) {
                int i = 0;
                NavigableResultSet resultSet2 = secondResultSets.get(j);

                if (resultSet1.getEntryList().size() != resultSet2.getEntryList().size()) {
                    return false;
                }

                for (NavigableResultSet.Entry e : resultSet1.getEntryList()) {
                    NavigableResultSet.Entry e2 = resultSet2.getEntryList().get(i);

                    if (e == null || e2 == null) {
                        return false;
                    }

                    for (String s : e.keySet()) {
                        if (!blackList.contains(s) && resultSet1.getMetaData().isWritable(s)
                                && e.getObject(s) != null && e2.getObject(s) != null) {
                            if (e.getObject(s) instanceof byte[]) {
                                if (!Arrays.equals(e.getObject(s, byte[].class), e2.getObject(s, byte[].class))) {
                                    return true;
                                }
                            } else if (!e.getObject(s).equals(e2.getObject(s))) {
                                return true;
                            }
                        }
                    }

                    i++;

                }

                j++;
            }
        } catch (IllegalArgumentException | SQLException ex) {
            return false;
        }

        return false;
    }

    static String asValueAndName(MibEnumeration mibEnum) {
        // An enumeration named up with value 1 gives "up = 1".
        return mibEnum.getName() + " = " + mibEnum.getValue();
    }

    static boolean isAll(SQLunionTable unionNode) {
        // True only when the union node's value is exactly the lower-case text "all".
        return "all".equals(unionNode.jjtGetValue());
    }

    /**
     * The display-hinted octet string test comes before the TruthValue test, and both come before
     * the class tests, so the syntax decides those two cases and the value's class decides the
     * rest. For TruthValue, 1 becomes true and any other number false. Values matching no branch
     * raise SQLException carrying the class name.
     */
    static Object convert2SQLType(ASN1Class value, Syntax syntax) throws SQLException {
        Object sqlValue;

        if (value instanceof NoSuchObject || value instanceof NoSuchInstance) {
            sqlValue = null;
        } else if (syntax.isEncodedAsOctetString() && syntax.supportsDisplayHintInputFormat()) {
            sqlValue = syntax.convertAsn1Object2String((OctetString) value, Syntax.Format.displayHintAndEnumFormat,
                    Converter.NoneConverter);
        } else if (syntax.isTruthValue()) {
            sqlValue = ((Integer32) value).getValue() == 1;
        } else if (value instanceof Integer32) {
            sqlValue = ((Integer32) value).getValue();
        } else if (value instanceof Counter) {
            sqlValue = ((Counter) value).longValue();
        } else if (value instanceof Gauge) {
            sqlValue = ((Gauge) value).longValue();
        } else if (value instanceof TimeTicks) {
            sqlValue = ((TimeTicks) value).longValue();
        } else if (value instanceof Oid) {
            sqlValue = ((Oid) value).toString();
        } else if (value instanceof OctetString) {
            sqlValue = ((OctetString) value).getBytes();
        } else if (value instanceof Counter64) {
            sqlValue = new BigDecimal(((Counter64) value).getValue());
        } else if (value instanceof IpAddress) {
            sqlValue = ((IpAddress) value).getHostAddress();
        } else {
            throw new SQLException(value.getClass().getName());
        }

        checkSQLType(sqlValue);
        return sqlValue;
    }

    /**
     * A query expression counts as local when it has exactly one child node.
     */
    static boolean isLocalQuery(SQLquery_expression queryExpressionNode) {
        return queryExpressionNode.jjtGetNumChildren() == 1;
    }

    /**
     * Collects the text of every regular identifier under the first child of the condition without
     * entering nested SELECT nodes. The set drops duplicates, and a null condition gives an empty
     * set.
     */
    static Collection<String> getVariables(SQLsearch_condition searchConditionNode) {
        Set<String> vars = new HashSet<>();
        List<SQLregular_identifier> l;
        SimpleNode booleanPrimary;

        if (searchConditionNode != null) {
            booleanPrimary = (SimpleNode) searchConditionNode.jjtGetChild(0);
            l = new ArrayList<>();
            getAllChilds(booleanPrimary, SQLregular_identifier.class, l, SQLselect.class);

            for (SQLregular_identifier regularIdentifierNode : l) {
                vars.add(regularIdentifierNode.jjtGetValue().toString());
            }
        }

        return vars;
    }

    /**
     * Unlike getVariables, this collects the column name nodes themselves, keeps duplicates and
     * passes no stop node, so nested selects are searched as well.
     */
    static Collection<SQLcolumn_name> getVariables2(SQLsearch_condition searchConditionNode) {
        SimpleNode booleanPrimary;
        List<SQLcolumn_name> vars = new ArrayList<>();

        if (searchConditionNode != null) {
            booleanPrimary = (SimpleNode) searchConditionNode.jjtGetChild(0);

            getAllChilds(booleanPrimary, SQLcolumn_name.class, vars, null);
        }

        return vars;
    }

    static boolean isAssignableFrom(Class baseClass, Class<?> cls) {
        if (cls.equals(baseClass)) {
            return true;
        } else {
            Class currentSuperClass = cls.getSuperclass();

            while (currentSuperClass != null) {
                if (currentSuperClass.equals(cls)) {
                    return true;
                }

                currentSuperClass = currentSuperClass.getSuperclass();
            }

            return false;
        }
    }

    /**
     * Collects matching descendants of node with no stop node, in the order getAllChilds finds
     * them.
     */
    static <T> List<T> getList(SimpleNode node, Class<T> type) {
        List<T> l = new ArrayList<>();

        getAllChilds(node, type, l, null);
        return l;
    }

    /**
     * Get all descendants of the node --node-- with class/type --type--. If a node of the type --stopNode-- is
     * found during fetching, its children are not followed.
     *
     * @param node
     * @param type
     * @param l
     * @param stopNode - which stops further collection
     */
    static <T> void getAllChilds(SimpleNode node, Class<T> type, List<T> l, Class stopNode) {
        if ((node != null && stopNode == null) || !isAssignableFrom(node.getClass(), stopNode)) {
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                Node childNode = node.jjtGetChild(i);

                // Each child is tested and added before its own subtree is walked, so the list
                // comes out in pre-order.
                if (isAssignableFrom(childNode.getClass(), type)) {
                    l.add((T) childNode);
                }

                if (node instanceof SimpleNode) {
                    getAllChilds((SimpleNode) childNode, type, l, stopNode);
                }
            }
        }
    }

    /**
     * A derived column with a second child holds an AS clause, and that clause's identifier text
     * becomes the column alias; a column with one child gets no alias here.
     */
    static void initAlias(SQLderived_column derivedColumn, Column column) throws SQLException {
        if (derivedColumn.jjtGetNumChildren() > 1) {
            column.setAlias(evaluateAsClause((SQLas_clause) derivedColumn.jjtGetChild(1)).toString());
        }
    }

    /**
     * Resolves the alias through column name, actual identifier and regular identifier in turn.
     * Any other node kind at one of those steps, such as a delimited identifier, raises
     * SQLFeatureNotSupportedException.
     */
    static Object evaluateAsClause(SQLas_clause asClauseNode) throws SQLException {
        return evaluateColumnName((SQLcolumn_name) asClauseNode.jjtGetChild(0));
    }

    private static Object evaluateColumnName(SQLcolumn_name columnNameNode) throws SQLException {
        Node childNode = columnNameNode.jjtGetChild(0);

        if (childNode instanceof SQLactual_identifier) {
            Object returnValue = evaluateActualIdentifier(((SQLactual_identifier) childNode));
            return returnValue;
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private static Object evaluateActualIdentifier(SQLactual_identifier actualIdentifierNode) throws SQLException {
        Node childNode = actualIdentifierNode.jjtGetChild(0);

        if (childNode instanceof SQLregular_identifier) {
            Object returnValue = evaluateRegularIdentifier(((SQLregular_identifier) childNode));
            return returnValue;
        } else {
            throw new SQLFeatureNotSupportedException(childNode.getClass().getName());
        }
    }

    private static Object evaluateRegularIdentifier(SQLregular_identifier regularIdentfierNode) throws SQLException {
        return regularIdentfierNode.jjtGetValue().toString();
    }

    /**
     * Turns the table name text into an ObjectName by mapping "." to "::" and "_" to "-". If that
     * gives no namespace, the MIB definitions are searched in order, and the first one that
     * defines an attribute of that name supplies the namespace. When none does, the raw text is
     * used as given. Null means the node has no table name child.
     */
    static ObjectName resolveTableName(Mib mib, SimpleNode node) throws SQLException {
        String tableName;
        SQLtable_name tableNameNode = getDirectChild(node, SQLtable_name.class);
        ObjectName objectName = null;

        if (tableNameNode != null) {
            tableName = getIdentifierString(tableNameNode);

            objectName = new ObjectName(tableName.replace(".", "::").replace("_", "-"));

            if (!objectName.isNamespaceSet()) {
                MibAttribute attribute = null;

                for (MibDefinition mibDef : mib.getMibDefinitionList()) {
                    attribute = mibDef.getMibAttribute(objectName.getName());

                    if (attribute != null) {
                        objectName = new ObjectName(objectName.getName(), attribute.getNamespace());
                        break;
                    }
                }

                if (attribute == null) {
                    objectName = new ObjectName(tableName);
                }

                return objectName;
            }

        }

        return objectName;
    }

    static String getTableName(SimpleNode node) throws SQLException {
        SQLtable_name tableNameNode = getDirectChild(node, SQLtable_name.class);

        return tableNameNode != null ? getIdentifierString(tableNameNode) : null;
    }

    /**
     * Compares exact class names, so a subclass of type does not match; the first matching child
     * is returned, or null when there is none.
     */
    static <T> T getDirectChild(SimpleNode node, Class<T> type) {
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            Node child = node.jjtGetChild(i);

            if (child.getClass().getName().equals(type.getName())) {
                return (T) child;
            }
        }

        return null;
    }

    /**
     * A regular identifier is preferred over a delimited one when both are present.
     */
    static String getIdentifierString(Node node) {
        SQLactual_identifier actualIdentifer = getDirectChild((SimpleNode) node,
                SQLactual_identifier.class);
        SQLregular_identifier regularIdentifier = getDirectChild(actualIdentifer,
                SQLregular_identifier.class);
        SQLdelimited_identifier delimitedIdentifier = getDirectChild(actualIdentifer,
                SQLdelimited_identifier.class);

        return stringValue(regularIdentifier != null ? regularIdentifier : delimitedIdentifier);
    }

    static String stringValue(SimpleNode node) {
        return node.jjtGetValue().toString();
    }

    /**
     * Turns a failed attribute lookup into a syntax error carrying the TABLE_NOT_FOUND vendor
     * code.
     */
    static void checkTableAttribute(MibAttribute m, String tableName) throws SQLSyntaxErrorException {
        if (m == null) {
            throw new SQLSyntaxErrorException("Table not found: " + tableName, "",
                    VendorCodeError.Error.TABLE_NOT_FOUND.getCode());
        }
    }

    /**
     * Unlike convertToSQLparseableValue, strings are quoted without escaping embedded double
     * quotes. A null value passes checkSQLType but matches no branch, so it ends in the plain
     * SQLException.
     */
    static String convert2SQLStringValue(Object sqlValue) throws SQLException {
        checkSQLType(sqlValue);

        if (sqlValue instanceof String) {
            return "\"" + sqlValue + "\"";
        } else if (sqlValue instanceof Integer || sqlValue instanceof Long || sqlValue instanceof BigDecimal ||
                sqlValue instanceof Boolean) {
            return sqlValue.toString();
        } else if (sqlValue instanceof byte[]) {
            return convert2SQLByteArray((byte[]) sqlValue);
        } else {
            throw new SQLException();
        }
    }

    /**
     * The column is looked up among the children of the table's parent attribute first; if it is
     * not there, the index attributes are searched.
     */
    static ASN1Class convert2ASN1(String attributeName, Object sqlValue, MibTable table) throws SQLException {
        ObjectType attr;

        attr = table.getParentAttribute().getChild(attributeName);

        if (attr == null) {
            attr = table.getIndexAttribute(attributeName);
        }

        return convert2ASN1(attr, sqlValue);
    }

    /**
     * SQL null becomes ASN1Null.INSTANCE. The syntax, not the value's class, picks the branch, and
     * a syntax that no branch covers returns null, which updateTables treats as leave-unset.
     */
    static ASN1Class convert2ASN1(ObjectType attr, Object sqlValue) throws SQLException {
        Syntax syntax = attr.getSyntax();
        ASN1Class asn1Class = null;

        checkSQLType(sqlValue);

        if (sqlValue == null) {
            asn1Class = ASN1Null.INSTANCE;
        } else if (syntax.isEncodedAsCounter()) {
            asn1Class = Counter.parseCounter(sqlValue.toString());
        } else if (syntax.isEncodedAsGauge()) {
            asn1Class = Gauge.parseGauge(sqlValue.toString());
        } else if (syntax.isEncodedAsIpAddress()) {
            try {
                asn1Class = IpAddress.parse(sqlValue.toString());
            } catch (UnknownHostException ex) {
                throw new SQLFeatureNotSupportedException("Value cannot be converted");
            }
        } else if (syntax.isEncodedAsObjectIdentifier()) {
            asn1Class = new Oid(sqlValue.toString());
        } else if (syntax.isEncodedAsTimeTicks()) {
            asn1Class = TimeTicks.parseTimeTicks(sqlValue.toString());
        } else if (syntax.isTruthValue()) {
            asn1Class = Integer32
                    .valueOf((Boolean.parseBoolean(sqlValue.toString()) ? SNMPv2_TC.TruthValue.TRUE : SNMPv2_TC.TruthValue.FALSE).intValue());
        } else if (syntax.isEncodedAsInteger()) {
            asn1Class = Integer32.decode(sqlValue.toString());
        } else if (syntax.isEncodedAsOctetString()) {
            // Strings and byte arrays both become an OctetString first. With a display hint, that
            // octet string is read back as UTF-8 text and parsed through the hint, so the parsed
            // form is what gets returned.
            if (sqlValue instanceof String) {
                asn1Class = OctetString.valueOf(sqlValue.toString());
            } else if (sqlValue instanceof byte[]) {
                asn1Class = new OctetString((byte[]) sqlValue);
            } else {
                throw new SQLFeatureNotSupportedException();
            }

            if (syntax.supportsDisplayHintInputFormat()) {
                try {
                    asn1Class = syntax.convertString2ASN1Object(((OctetString) asn1Class).toUTF8String(),
                            Syntax.Format.displayHintAndEnumFormat, Converter.NoneConverter);
                } catch (NotConvertableException ex) {
                    throw new SQLFeatureNotSupportedException("Value cannot be converted");
                }
            }
        } else if (syntax.isEncodedAsCounter64()) {
            // This branch expects the BigDecimal that convert2SQLType produces for Counter64; any
            // other type fails the cast.
            asn1Class = Counter64.valueOf(((BigDecimal) sqlValue).toBigInteger());
        }

        return asn1Class;
    }

    /**
     * Collects the namespaces of the tables a statement refers to (FROM and JOIN tables of a
     * select, or the single table of the other statement kinds) and loads those MIBs into mib.
     * Select tables without a namespace are skipped. A MibException is reported as a syntax error
     * with the INVALID_TABLE vendor code.
     */
    void loadRequiredMib(final Mib mib, final MibUtils.DataResource mibStreamResource, final Statement statement) throws SQLException {
        List<String> requiredMibs = new ArrayList<>();

        if (statement instanceof SelectStmt) {
            SelectStmt selectStmt = (SelectStmt) statement;

            if (selectStmt.getFrom() != null && selectStmt.getFrom().getObjectName().getNamespace() != null) {
                requiredMibs.add(selectStmt.getFrom().getObjectName().getNamespace());
            }

            for (TableName j : selectStmt.getJoins()) {
                if (j.getObjectName().getNamespace() != null) {
                    requiredMibs.add(j.getObjectName().getNamespace());
                }
            }
        } else if (statement instanceof AbstractStmt) {
            requiredMibs.add(((AbstractStmt) statement).getTableName().getNamespace());
        } else if (statement instanceof DeleteFromStmt) {
            requiredMibs.add(((DeleteFromStmt) statement).getTableName().getNamespace());
        }

        try {
            MibUtils.load(mib, mibStreamResource, requiredMibs.toArray(new String[0]));
        } catch (MibException ex) {
            throw new SQLSyntaxErrorException(ex.toString(), "", VendorCodeError.Error.INVALID_TABLE.getCode());
        }
    }

}
