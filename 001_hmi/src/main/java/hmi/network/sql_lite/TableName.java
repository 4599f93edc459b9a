/*
 * Holds a table's object name and optional alias, parsed from text such as "tbl as t". Identifiers
 * are matched against the alias or the name through two methods that treat aliases and dotted
 * names differently. Equality compares the rendered form, which is the name in SQL identifier form
 * plus " as alias" when an alias is set.
 */
package hmi.network.sql_lite;

import hmi.network.mib.ObjectName;

/**
 *
 * Representation of a table including an optional table-alias.
 *
 */
public class TableName
{

	private final ObjectName name;
	private String alias;

	/**
	 * Splits at the first lowercase " as " with single spaces, so "tbl as t" gives name "tbl" and
	 * alias "t". Without it the alias is the empty string, not null. Only the alias is trimmed
	 * when the text is split.
	 */
	TableName(String n)
	{
		int del = n.indexOf(" as ");
		if (del != -1)
		{
			name = new ObjectName(n.substring(0, del));
			n = n.substring(del + " as ".length());
			alias = n.trim();
		} else
		{
			name = new ObjectName(n.trim());
			alias = "";
		}
	}

	boolean isAliasSet()
	{
		return !alias.isEmpty();
	}

	/**
	 * When an alias is set, only the alias can match. Otherwise a dotted identifier is compared
	 * with the fully qualified name in SQL identifier form, and an undotted one is compared with
	 * the simple name after its namespace is stripped.
	 */
	boolean hasName2(String identifier)
	{
		boolean hasName = false;
		if (identifier != null)
		{
			if (isAliasSet())
			{
				return getAlias().equals(identifier);
			} else
			{
				if (identifier.contains("."))
				{
					hasName = identifier.equals(SQLUtils.convertToSQLIdentifier(name.getFullyQualifiedName()));
				} else
				{
					hasName = SQLUtils.getTableNameWithoutNamespace(identifier).equals(name.getName());
				}
			}
		}
		return hasName;
	}

	/**
	 * Tries the simple name first and then the alias, so a name match succeeds even when an alias
	 * is set. An empty alias matches only an empty identifier.
	 */
	boolean hasName(String identifier)
	{
		boolean hasName = false;
		if (identifier != null)
		{
			hasName = identifier.equals(name.getName());
			if (!hasName)
			{
				if (alias != null)
				{
					hasName = identifier.equals(alias);
				}
			}
		}
		return hasName;
	}

	/**
	 * Compares toString forms, so the same table with different aliases is not equal.
	 */
	@Override
	public boolean equals(Object compare)
	{
		if (compare instanceof TableName)
		{
			TableName compareName = (TableName) compare;
			return compareName.toString().equals(toString());
		} else
		{
			return false;
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(SQLUtils.convertToSQLIdentifier(name.toString()));
		if (!alias.isEmpty())
		{
			sb.append(" as ").append(alias);
		}
		return sb.toString();
	}

	/**
	 * @return the alias
	 */
	String getAlias()
	{
		return alias;
	}

	public String getFullyQualifiedName()
	{
		return name.getFullyQualifiedName();
	}

	public String getName()
	{
		return name.getName();
	}

	ObjectName getObjectName()
	{
		return name;
	}

	/**
	 * Uses the alias when one is set: "tbl as t" gives "t", while plain "tbl" gives "tbl".
	 */
	public String getIdentifier()
	{
		return alias.isEmpty() ? name.getName() : alias;
	}

	/**
	 * @param alias the alias to set
	 */
	public void setAlias(String alias)
	{
		this.alias = alias;
	}
}
