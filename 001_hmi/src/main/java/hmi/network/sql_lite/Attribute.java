/*
 * Describes one column for the SQL layer: a ColumnName that is absent for alias-only attributes,
 * an optional namespace, an alias where the empty string means none, and schema details (Syntax,
 * writability, default value, java.sql.Types code) set through setters after creation. The static
 * factories and parse build instances, and hasName, getIdentifier, getColumnLabel and toString
 * prefer the alias over the column name whenever one is set.
 */
package hmi.network.sql_lite;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.mib.ObjectName;
import hmi.network.mib.Syntax;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Objects;

class Attribute {

    private final ColumnName name;
    private String namespace;
    private String alias = "";
    private Syntax syntax;
    private boolean writeable = false;
    private ASN1Class defaultValue = null;
    /**
     * Stays Types.OTHER until one of the setType overloads picks another code.
     */
    private Integer type = Types.OTHER;

    private Attribute(String columnName, String tableName) throws SQLException {
        name = new ColumnName(columnName, tableName);
    }

    /**
     * Builds an alias-only attribute with no column name; getName, getSimpleName, getTableName,
     * setTableName and isPartOfTable dereference that name and throw NullPointerException on such
     * an attribute.
     */
    Attribute(String alias) throws SQLException {
        name = null;
        setAlias(alias);
    }

    static Attribute createWithName(String name) throws SQLException {
        return new Attribute(name, null);
    }

    static Attribute createFromAlias(String alias) throws SQLException {
        return new Attribute(alias);
    }

    static Attribute createWithTableName(String name, String tableName) throws SQLException {
        return new Attribute(name, tableName);
    }

    /**
     * A null alias is rejected up front; a null name yields an alias-only attribute, labelled
     * "?column?" when the alias is empty.
     */
    static Attribute createWithAlias(String name, String tableName, String alias) throws SQLException {
        if (alias == null) {
            throw new IllegalArgumentException("alias is null");
        }
        if (name == null) {
            if (alias.isEmpty()) {
                alias = "?column?";
            }
            return new Attribute(alias);
        } else {
            Attribute attr = new Attribute(name, tableName);
            attr.setAlias(alias);
            return attr;
        }
    }

    static Attribute createWithNamespace(String name, String namespace, String tableName) throws SQLException {
        Attribute attribute = new Attribute(name, tableName);
        attribute.namespace = namespace;
        return attribute;
    }

    /**
     * Splits at the first '.' and the first lower-case " as ": "t.col as c" gives table "t", name
     * "col", alias "c", while "a.b.c" gives table "a" and name "b.c". Only the alias, or the name
     * when there is no alias, is trimmed.
     */
    static Attribute parse(String input) throws SQLException {
        String n = input;
        String tableName;
        String name;
        String alias = null;
        int del = n.indexOf('.');
        if (del != -1) {
            tableName = n.substring(0, del);
            n = n.substring(del + 1);
        } else {
            tableName = null;
        }
        del = n.indexOf(" as ");
        if (del != -1) {
            name = n.substring(0, del);
            // The offset moves past the four characters of " as ".
            n = n.substring(del + + " as ".length());
            alias = n.trim();

        } else {
            name = n.trim();
        }
        Attribute attribute = new Attribute(name, tableName);
        if (alias != null) {
            attribute.setAlias(alias);
        }
        return attribute;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Attribute) {
            Attribute compare = (Attribute) obj;
            boolean nameEqual = Objects.equals(name, compare.name);
            // When this attribute has a namespace the other's must equal it; when it has none, any
            // namespace on the other side is accepted.
            boolean namesapceEqual = isNamespaceSet() && namespace.equals(compare.namespace) || !isNamespaceSet();
            boolean aliasEqual = (isAliasSet() && getAlias().equals(compare.getAlias())) || (!isAliasSet() && !compare.isAliasSet());
            return nameEqual && namesapceEqual && aliasEqual;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from name and namespace only; the alias does not contribute.
        int hash = 5;
        hash = 79 * hash + Objects.hashCode(this.name);
        hash = 79 * hash + Objects.hashCode(this.namespace);
        return hash;
    }

    /**
     * With an alias set only the alias can match; otherwise either the bare column name or
     * ColumnName.getName may match, and an alias-only attribute with an empty alias matches
     * nothing.
     */
    boolean hasName(String columnLabel) throws SQLException {
        if (columnLabel == null || columnLabel.isEmpty()) {
            throw new SQLException("name is NULL or an empty string");
        }
        if (isAliasSet()) {
            return columnLabel.equals(getAlias());
        } else {
            return name != null && (columnLabel.equals(name.getColumnName()) || columnLabel.equals(name.getName()));
        }
    }

    boolean hasAlias(String name) throws SQLException {
        if (name == null || name.isEmpty()) {
            throw new SQLException("name is NULL or an empty string");
        }
        return isAliasSet() && name.equals(getAlias());
    }

    /**
     * Falls back to the name from ColumnName.getName, whereas getColumnLabel falls back to the
     * bare column name.
     */
    String getIdentifier() {
        return (isAliasSet()) ? getAlias() : getName();
    }

    String getColumnLabel() {
        return (isAliasSet()) ? getAlias() : getSimpleName();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (isAliasSet()) {
            sb.append(getAlias());
        } else if (name != null) {
            sb.append(name.toString());
        } else {
            // Reached only by an alias-only attribute whose alias is empty.
            sb.append("?column?");
        }

        return sb.toString();
    }

    boolean isPartOfTable(TableName tableName) {
        return tableName.getIdentifier().equals(name.getTableName());
    }

    void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    boolean isNamespaceSet() {
        return namespace != null;
    }

    String getTableName() {
        return name.getTableName();
    }

    void setTableName(String tableName) {
        name.setTableName(tableName);
    }

    String getNamespace() {
        return namespace;
    }

    /**
     * Pairs the column name with the namespace; an attribute without a name contributes
     * "?Unnamed?".
     */
    ObjectName getFullyQualifiedName() {
        return new ObjectName(getColumnName(), namespace);
    }

    String getColumnName() {
        return (name == null) ? "?Unnamed?" : name.getColumnName();
    }

    String getName() {
        return name.getName();
    }

    String getSimpleName() {
        return name.getColumnName();
    }

    boolean isTableNameSet() {
        return getTableName() != null;
    }

    public Syntax getSyntax() {
        return syntax;
    }

    public boolean isWritable() {
        return writeable;
    }

    ASN1Class getDefaultValue() {
        return defaultValue;
    }

    String getAlias() {
        return alias;
    }

    private boolean isAliasSet() {
        return !alias.isEmpty();
    }

    final void setAlias(String alias) throws SQLException {
        if (alias == null) {
            throw new SQLException("alias is NULL");
        }

        this.alias = alias;
    }

    void setSyntax(Syntax syntax) {
        this.syntax = syntax;
    }

    int getType() {
        return type;
    }

    void setType(Integer sqlType) {
        // A null code leaves the current type unchanged.
        if (sqlType != null) {
            type = sqlType;
        }
    }

    void setDefaultValue(ASN1Class defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Accepts "int", "text" and "json" in any letter case; any other string throws
     * SQLFeatureNotSupportedException carrying the input.
     */
    void setType(String type) throws SQLException {
        switch (type.toLowerCase()) {
            case "int":
                setType(Integer.valueOf(Types.INTEGER));
                break;
            case "text":
                setType(Integer.valueOf(Types.VARCHAR));
                break;
            case "json":
                setType(Integer.valueOf(Types.OTHER));
                break;
            default:
                throw new SQLFeatureNotSupportedException(type);
        }
    }

    void setWritable(boolean writable) {
        this.writeable = writable;
    }

}
