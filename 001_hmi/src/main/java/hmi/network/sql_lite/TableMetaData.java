/*
 * Wraps the MIB attribute found for a table name and answers questions about its columns, row
 * status, index keys and column SQL types. Names containing a dot are converted before the lookup.
 * Methods that need table-specific data first check whether the attribute is an ObjectType.
 */
package hmi.network.sql_lite;

import hmi.network.mib.Mib;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.ObjectType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Wrapper-Class for a table: It provides some meta data of the underlying table.
 *
 *
 */
public class TableMetaData
{

	private final MibAttribute table;

	/**
	 * Names with a dot go through SQLUtils.convert2ObjectName; all other names are looked up
	 * exactly as given.
	 */
	TableMetaData(Mib mib, String tableName)
	{
		if (tableName.contains("."))
		{
			tableName = SQLUtils.convert2ObjectName(tableName);
		}
		table = mib.getMibAttribute(tableName);
	}

	/**
	 * Accepts only an unqualified column name; a name that parses with a table part throws
	 * IllegalArgumentException before the leaf objects are searched.
	 */
	public boolean hasColumn(String columnName)
	{
		if (ColumnName.parse(columnName).isTableNameSet())
		{
			throw new IllegalArgumentException("Invalid column name");
		}
		return Arrays.asList(table.getAllLeafObjects()).contains(columnName);
	}

	private ObjectType getTable()
	{
		return (ObjectType) table;
	}

	/**
	 * An attribute that is not an ObjectType reports false instead of being cast.
	 */
	boolean containsRowStatus()
	{
		return table instanceof ObjectType ? getTable().containsRowStatus() : false;
	}

	String getFullyQualifiedName()
	{
		return table.getFullyQualifiedName();
	}

	String getSimpleName()
	{
		return table.getName();
	}

	/**
	 * When getAugments is not null, the table augments another and uses the augmented index list;
	 * otherwise it uses its own index list. An attribute that is not an ObjectType yields an empty
	 * list.
	 */
	public List<String> getKeys()
	{
		if (table instanceof ObjectType)
		{
			String augmented = getTable().getAugments();
			return augmented == null ? getTable().getIndexList() : getTable().getAugmentedIndexList();
		} else
		{
			return Collections.EMPTY_LIST;
		}
	}

	public int getColumnType(String columnName)
	{
		return SQLUtils.getSQLType(table.getChild(columnName).getSyntax());
	}

	public String getAugment()
	{
		return getTable().getAugments();
	}
}
