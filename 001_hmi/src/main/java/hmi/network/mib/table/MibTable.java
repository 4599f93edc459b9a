package hmi.network.mib.table;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.OidBuffer;
import hmi.network.mib.Mib;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Ranges;
import hmi.network.mib.Syntax;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The rows of a MIB table entry (or the single row of a scalar group) with the values of its
 * attributes. The attributes are the chosen columns plus the index attributes; a data provider
 * reads and writes the rows on a device.
 */
public class MibTable
{
	/**
	 * An attribute of the INDEX clause.
	 */
	public static class IndexAttribute
	{
		/**
		 * The name as written in the INDEX clause; getIndexAttribute looks it up among the row's
		 * attributes.
		 */
		private final String name;
		private final boolean implied;

		IndexAttribute(String name, boolean implied)
		{
			this.name = name;
			this.implied = implied;
		}

		public String getName()
		{
			return name;
		}

		public boolean isImplied()
		{
			return implied;
		}
	}

	/**
	 * Selects the row with the given index OID.
	 */
	public static class IndexCharacteristic
	{
		private final Oid index;

		public IndexCharacteristic(Oid index)
		{
			this.index = index;
		}
	}

	/**
	 * SNMP error-status values; the ordinal is the error-status.
	 */
	public enum SnmpErrorTag
	{
		/**
		 * Order matters: the ordinal is the SNMP error-status, so getById(10) returns WRONG_VALUE.
		 * Inserting or reordering constants changes the mapping.
		 */
		NO_ERROR("noError"), TOO_BIG("tooBig"), NO_SUCH_NAME("noSuchName"), BAD_VALUE("badValue"), READ_ONLY("readOnly"),
		GEN_ERROR("genError"), NO_ACCESS("noAccess"), WRONG_TYPE("wrongType"), WRONG_LENGTH("wrongLength"),
		WRONG_ENCODING("wrongEncoding"), WRONG_VALUE("wrongValue"), NO_CREATION("noCreation"),
		INCONSISTENT_VALUE("inconsistentValue"), RESOURCE_UNAVAILABLE("resourceUnavailable"),
		COMMIT_FAILED("commitFailed"), UNDO_FAILED("undoFailed"), AUTHORIZATION_ERROR("authorizationError"),
		NOT_WRITABLE("notWritable"), INCONSISTENT_NAME("inconsistentName");

		private final String name;

		SnmpErrorTag(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		public static SnmpErrorTag getById(int id)
		{
			// An id outside 0 to 18 throws ArrayIndexOutOfBoundsException.
			return values()[id];
		}
	}

	/**
	 * Checks or adapts every new value of any row of the table.
	 */
	interface ValueController
	{
		void preValue(MibTableEntry entry, String attributeName, ASN1Class newValue) throws IllegalArgumentException;
	}

	ValueController valueController;

	private final Mib mib;
	private final MibAttribute parentAttribute;
	private final ObjectType[] attributes;
	private final IndexAttribute[] indexAttributes;
	private final List<MibTableEntry> entryList = new ArrayList<>();
	private AbstractDataProvider dataProvider;

	/**
	 * A table with all leaf attributes of the entry or group.
	 */
	public MibTable(Mib mib, ObjectName name)
	{
		this(mib, name, (String[]) null);
	}

	/**
	 * A table with the given attributes and the index attributes; null takes all leaf attributes.
	 */
	public MibTable(Mib mib, ObjectName name, String... attributeNames)
	{
		this.mib = mib;
		parentAttribute = mib.getMibAttribute(name);
		if (parentAttribute == null)
		{
			throw new IllegalArgumentException("Unknown table: " + name);
		}
		indexAttributes = readIndexAttributes();
		// Null means all leaf objects, but an empty array gives only the index attributes. Missing
		// index attributes are appended after the chosen ones: chosen [a, b] with INDEX {x} gives
		// rows ordered [a, b, x].
		List<String> names = new ArrayList<>(Arrays.asList(attributeNames == null ? parentAttribute.getAllLeafObjects() : attributeNames));
		for (IndexAttribute ia : indexAttributes)
		{
			if (!names.contains(ia.getName()))
			{
				names.add(ia.getName());
			}
		}
		attributes = new ObjectType[names.size()];
		for (int i = 0; i < attributes.length; i++)
		{
			attributes[i] = parentAttribute.getChild(names.get(i));
			if (attributes[i] == null)
			{
				// An index attribute of an AUGMENTS entry belongs to the base entry, so it is
				// resolved through the MIB definition instead.
				attributes[i] = parentAttribute.getMIBDefintion().resolveObjectType(names.get(i));
			}
			if (attributes[i] == null)
			{
				throw new AttributeNotDefinedException(names.get(i));
			}
		}
	}

	/**
	 * The INDEX clause of the entry, or of the entry it AUGMENTS; none for a scalar group.
	 */
	private IndexAttribute[] readIndexAttributes()
	{
		List<IndexAttribute> l = new ArrayList<>();
		if (parentAttribute instanceof ObjectType)
		{
			ObjectType entry = (ObjectType) parentAttribute;
			if (entry.getAugments() != null)
			{
				// An augmenting entry has no INDEX of its own and uses the base entry's.
				entry = parentAttribute.getMIBDefintion().resolveObjectType(entry.getAugments());
			}
			if (entry.getIndexElementList() != null)
			{
				for (ObjectType.IndexElement e : entry.getIndexElementList())
				{
					l.add(new IndexAttribute(e.getName(), e.isImplied()));
				}
			}
		}
		// Empty when the parent is not an ObjectType, as for a scalar group.
		return l.toArray(new IndexAttribute[0]);
	}

	/**
	 * The bare name of the entry or group, e.g. "usmUserEntry".
	 */
	public String getName()
	{
		return parentAttribute.getName();
	}

	public Mib getMib()
	{
		return mib;
	}

	public MibAttribute getParentAttribute()
	{
		return parentAttribute;
	}

	/**
	 * The attributes in the order of the values of a row.
	 */
	public ObjectType[] getAttributes()
	{
		return attributes;
	}

	public ObjectType getAttribute(String attributeName) throws AttributeNotDefinedException
	{
		return attributes[getIndexForAttributeName(attributeName)];
	}

	public ObjectType getIndexAttribute(String attributeName) throws AttributeNotDefinedException
	{
		if (!isIndexAttribute(attributeName))
		{
			throw new AttributeNotDefinedException(attributeName);
		}
		return getAttribute(attributeName);
	}

	public IndexAttribute[] getIndexAttributesArray()
	{
		return indexAttributes;
	}

	public boolean isIndexAttribute(String attributeName)
	{
		for (IndexAttribute ia : indexAttributes)
		{
			if (ia.getName().equals(attributeName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The position of the attribute's value in a row.
	 */
	public int getIndexForAttributeName(String attributeName) throws AttributeNotDefinedException
	{
		for (int i = 0; i < attributes.length; i++)
		{
			// The first match wins if a name was passed twice.
			if (attributes[i].getName().equals(attributeName))
			{
				return i;
			}
		}
		throw new AttributeNotDefinedException(attributeName);
	}

	public ObjectType getRowStatusAttribute()
	{
		// Returns the first RowStatus column, or null when the table has none.
		for (ObjectType attribute : attributes)
		{
			if (attribute.getSyntax().isRowStatus())
			{
				return attribute;
			}
		}
		return null;
	}

	public List<MibTableEntry> getEntryList()
	{
		return entryList;
	}

	public MibTableEntry getEntryAt(int pos)
	{
		return entryList.get(pos);
	}

	/**
	 * Throws MibTableEntryException if no row has this index.
	 */
	public MibTableEntry getFirstEntry(IndexCharacteristic characteristic) throws MibTableEntryException
	{
		// Compares whole index OIDs; the first match is returned even if rows share an index.
		for (MibTableEntry entry : entryList)
		{
			if (entry.getIndex().equals(characteristic.index))
			{
				return entry;
			}
		}
		throw new MibTableEntryException("No entry with index: " + characteristic.index);
	}

	/**
	 * The first row whose attribute has the value; throws MibTableEntryException if there is none.
	 */
	public MibTableEntry getFirstEntry(String attributeName, ASN1Class value) throws AttributeNotDefinedException, MibTableEntryException
	{
		// Called only to throw AttributeNotDefinedException for an unknown name even when the
		// table is empty.
		getIndexForAttributeName(attributeName);
		for (MibTableEntry entry : entryList)
		{
			// The value must not be null, because equals is called on it.
			if (value.equals(entry.getValue(attributeName)))
			{
				return entry;
			}
		}
		throw new MibTableEntryException("No entry with " + attributeName + " = " + value);
	}

	public void addEntry(MibTableEntry entry)
	{
		entryList.add(entry);
	}

	public void removeEntry(MibTableEntry entry)
	{
		// Removes only the first row equal to the entry.
		entryList.remove(entry);
	}

	public void removeEntry(Oid index)
	{
		// Removes every row with this index, not just the first.
		for (Iterator<MibTableEntry> it = entryList.iterator(); it.hasNext();)
		{
			if (it.next().getIndex().equals(index))
			{
				it.remove();
			}
		}
	}

	/**
	 * A row with the given index values, in the order of the INDEX clause; the other values are
	 * NoSuchInstance. The row is not added.
	 */
	public MibTableEntry createTableEntry(ASN1Class... instanceValue)
	{
		return MibTableEntry.createTableEntry(this, instanceValue);
	}

	/**
	 * A row whose index values are decoded from the index OID (the reverse of
	 * MibTableEntry.getIndex); the other values are null. The row is not added.
	 */
	public MibTableEntry createEntry(Oid index)
	{
		MibTableEntry entry = new MibTableEntry(this);
		OidBuffer buffer = new OidBuffer(index);
		// Values are cut from the OID in INDEX order, so each attribute's length must be decoded
		// before the next starts.
		for (IndexAttribute ia : indexAttributes)
		{
			Syntax syntax = getIndexAttribute(ia.getName()).getSyntax();
			Ranges size = syntax.getSize(true);
			ASN1Class value;
			if (syntax.isEncodedAsIpAddress())
			{
				value = buffer.cutIpAddress();
			}
			else if (syntax.isEncodedAsOctetString())
			{
				// A fixed-size string, e.g. SIZE(6), is cut by that size; otherwise the IMPLIED
				// flag decides the length.
				value = size.hasFixedSize() ? buffer.cutOctetString(size.getMax().intValue()) : buffer.cutOctetString(ia.isImplied());
			}
			else if (syntax.isEncodedAsObjectIdentifier())
			{
				value = buffer.cutObjectIdentifier(ia.isImplied());
			}
			else if (syntax.isEncodedAsInteger())
			{
				value = buffer.cutInteger();
			}
			else if (syntax.isEncodedAsGauge())
			{
				value = buffer.cutGauge();
			}
			else if (syntax.isEncodedAsCounter())
			{
				value = buffer.cutCounter();
			}
			else if (syntax.isEncodedAsTimeTicks())
			{
				value = buffer.cutTimeTicks();
			}
			else
			{
				// Syntaxes with no OID encoding cannot form an index.
				throw new IllegalArgumentException("No index syntax: " + ia.getName());
			}
			entry.setValue(ia.getName(), value);
		}
		return entry;
	}

	public void setDataProvider(AbstractDataProvider dataProvider)
	{
		this.dataProvider = dataProvider;
	}

	public AbstractDataProvider getDataProvider()
	{
		return dataProvider;
	}

	/**
	 * Reads the rows through the data provider.
	 */
	public void refresh(TableAsyncCallback callback)
	{
		// Requires a data provider set beforehand; otherwise this throws NullPointerException.
		dataProvider.refresh(callback);
	}

	/**
	 * Reads the rows through the data provider; the future gives this table.
	 */
	public CompletableFuture<MibTable> refresh()
	{
		// Bridges the callback to a future completed with this table on success.
		CompletableFuture<MibTable> future = new CompletableFuture<>();
		refresh(new TableAsyncCallback()
		{
			@Override
			public void onFailure(Exception ex)
			{
				future.completeExceptionally(ex);
			}

			@Override
			public void onSuccess()
			{
				future.complete(MibTable.this);
			}
		});
		return future;
	}
}
