/*
 * Represents an UPDATE statement built from its parse-tree node. Construction resolves the table
 * name, loads the MIB namespace of the table, then walks the node's children to collect set values
 * and write-active columns before checking the table attribute. Set values are converted against
 * the MIB column types and kept in the inherited value list. A where condition can be read from
 * the node or appended later from text. Equality and toString use the original statement text. The
 * copy constructor shares the node and the MIB but carries no data resource.
 */
package hmi.network.sql_lite;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.mib.Mib;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.MibException;
import hmi.network.mib.MibUtils;

import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * SQL statement for updating content in a managed device table.
 *
 */
public class UpdateStmt extends AbstractStmt
{

	private List<String> writeActiveList;
	private final SQLupdate updateNode;
	private final Mib mib;
	private final MibUtils.DataResource dataResource;
	private final String statement;

	/**
	 * loadRequiredMib runs before initAndCheck so the namespace's definitions are in the MIB when
	 * values are converted and the table attribute is looked up.
	 */
	UpdateStmt(Mib mib, MibUtils.DataResource dataResource, final SQLupdate updateNode, String statement) throws SQLException
	{
		super(SQLUtils.resolveTableName(mib, updateNode).toString());
		this.updateNode = updateNode;
		this.mib = mib;
		this.dataResource = dataResource;
		this.statement = statement;
		loadRequiredMib();
		initAndCheck();
	}

	/**
	 * Load required oid tree of the table's namespace.
	 *
	 * @throws SQLException
	 */
	private void loadRequiredMib() throws SQLException
	{
		// A MibException is reported as an SQLSyntaxErrorException with the INVALID_TABLE vendor
		// code, 3.
		try
		{
			MibUtils.load(mib, dataResource, getTableName().getNamespace());
		} catch (MibException ex)
		{
			throw new SQLSyntaxErrorException(ex.toString(),
					"", VendorCodeError.Error.INVALID_TABLE.getCode());
		}
	}

	/**
	 * Creates a copy of the given statement.
	 * @param stmtToClone 
	 */
	public UpdateStmt(UpdateStmt stmtToClone)
	{
		// Values are re-added one by one into the new statement's own value list. writeActiveList
		// is not copied, so the copy starts with no write-active clause.
		super(stmtToClone.getFullyQualifiedTableName());
		for (Value value : stmtToClone.getValues())
		{
			setValues(value);
		}
		mib = stmtToClone.mib;
		dataResource = null;
		// The parse node is shared, so a condition added through where on either statement shows
		// up in both.
		updateNode = stmtToClone.updateNode;
		statement = stmtToClone.statement;
	}

	private void initAndCheck() throws SQLException
	{
		// Child 0 is skipped. From index 1 on, set-value and write-active children are handled in
		// tree order, and all other child types are ignored.
		for (int i = 1; i < this.updateNode.jjtGetNumChildren(); i++)
		{
			if (updateNode.jjtGetChild(i) instanceof SQLsetValue)
			{
				set(evaluateSetValue(this.getTableName().getNamespace(), (SQLsetValue) updateNode.jjtGetChild(i)));
			}
			if (updateNode.jjtGetChild(i) instanceof SQLwrite_active)
			{
				writeActive(evaluateWriteActive((SQLwrite_active) updateNode.jjtGetChild(i)));
			}
		}

		MibAttribute parentAttribute = mib.getMibAttribute(getTableName());
		SQLUtils.checkTableAttribute(parentAttribute, getTableName().getFullyQualifiedName());
	}

	private Value evaluateSetValue(String namespace, SQLsetValue node) throws SQLException
	{
		SQLcolumn_name columnNameNode = (SQLcolumn_name) node.jjtGetChild(0);
		String columnName = SQLUtils.getIdentifierString(columnNameNode);
		SQLasn1Value asn1Value = (SQLasn1Value) node.jjtGetChild(1);
		return new Value(columnName, checkAndConvert2SQLType(mib, asn1Value, namespace, columnName));
	}

	/**
	 * Returns an empty array unless the node has exactly one child that is a column-name list.
	 * Passing that empty array to writeActive makes isWriteActiveAll true.
	 */
	private String[] evaluateWriteActive(SQLwrite_active node)
	{
		String[] writeActiveColumns = new String[0];
		if (node.jjtGetNumChildren() == 1 && node.jjtGetChild(0) instanceof SQLcolumn_name_list)
		{
			SQLcolumn_name_list astColumnList = (SQLcolumn_name_list) node.jjtGetChild(0);
			int columnCount = astColumnList.jjtGetNumChildren();
			writeActiveColumns = new String[columnCount];
			for (int i = 0; i < astColumnList.jjtGetNumChildren(); i++)
			{
				SQLcolumn_name attribute = (SQLcolumn_name) astColumnList.jjtGetChild(i);
				writeActiveColumns[i] = SQLUtils.getIdentifierString(attribute);
			}
		}
		return writeActiveColumns;
	}

	@Override
	public boolean equals(Object anotherObject)
	{
		if (anotherObject instanceof UpdateStmt)
		{
			UpdateStmt anotherUpdate = (UpdateStmt) anotherObject;
			return this.toString().equals(anotherUpdate.toString());
		} else
		{
			return false;
		}
	}

	/**
	 * The hash uses only the statement text, which matches equals, since equals compares toString
	 * and toString returns that text.
	 */
	@Override
	public int hashCode()
	{
		int hash = 3;
		hash = 37 * hash + Objects.hashCode(this.statement);
		return hash;
	}

	/**
	 * Add values to be set in the value-list.
	 *
	 * @param value values, that should be written to the table
	 * @return
	 */
	public UpdateStmt set(Value... value)
	{
		super.setValues(value);
		return this;
	}

	/**
	 * Finds the direct search-condition child of the node, which is where the where method appends
	 * its parsed condition.
	 */
	public final SQLsearch_condition getWhere()
	{
		return SQLUtils.getDirectChild(updateNode, SQLsearch_condition.class);
	}

	/**
	 * Parses the expression with the connection's SQL processor and appends the condition as the
	 * last child of the node. Any failure, including a parse error, is wrapped in an SQLException.
	 */
	public void where(MibConnection connection, String expression) throws SQLException
	{
		try
		{
			SQLsearch_condition condition = connection.getSQLProcessor().parseSearchCondition(expression);
			updateNode.jjtAddChild(condition, updateNode.jjtGetNumChildren());
		} catch (Exception ex)
		{
			throw new SQLException(ex);
		}
	}

	/**
	 * @param columnNames Set the writeActive-Attributes to the column-names.
	 * @return
	 */
	public UpdateStmt writeActive(String... columnNames)
	{
		// Arrays.asList returns a fixed-size list backed by the columnNames array.
		writeActiveList = Arrays.asList(columnNames);
		return this;
	}

	/**
	 * There are three states: null means there is no write-active clause, an empty list means all
	 * columns, and a non-empty list names the columns. For example, writeActive() called with no
	 * arguments makes this true.
	 */
	boolean isWriteActiveAll()
	{
		return writeActiveList != null && writeActiveList.isEmpty();
	}

	/**
	 * A null list comes back as an empty list, so this method cannot tell "no clause" from "all
	 * columns"; isWriteActiveAll makes that distinction.
	 */
	List<String> getActveList()
	{
		return writeActiveList == null ? Collections.EMPTY_LIST : writeActiveList;
	}

	public boolean isValueUpdated(String colName)
	{
		for (Value nameValue : getValues())
		{
			if (nameValue.getName().equals(colName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A value matches only when the name and ASN1Class.equals both agree.
	 */
	public boolean isValueUpdated(String colName, ASN1Class value)
	{
		for (Value nameValue : getValues())
		{
			if (nameValue.getName().equals(colName) && nameValue.getValue().equals(value))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first value with that name and returns the inherited removal's result. It
	 * returns inside the loop, so the list is not iterated after the removal. Returns false when
	 * no value has that name.
	 */
	public boolean removeValue(String colName)
	{
		for (Value nameValue : getValues())
		{
			if (nameValue.getName().equals(colName))
			{
				return removeValue(nameValue);
			}
		}
		return false;
	}

	/**
	 * Always returns the original text; set, removeValue and where leave it unchanged.
	 */
	@Override
	public String toString()
	{
		return statement;
	}
}
