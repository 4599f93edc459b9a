package hmi.network.table.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.Counter;
import hmi.network.base.asn1.Counter64;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.NoSuchInstance;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.OidException;
import hmi.network.base.asn1.TimeTicks;
import hmi.network.mib.Mib;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Syntax;
import hmi.network.mib.constants.SNMPv2_TC;
import hmi.network.mib.table.CreateTableStmt;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.mib.table.MibTableEntryException;
import hmi.network.snmp.NonTrapPDU;
import hmi.network.snmp.SnmpException;
import hmi.network.snmp.VarBind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves one MIB table over SNMP: GET/SET by exact Oid, GETNEXT by successor, and RowStatus row
 * creation and removal. lowestOid and highestOid bound the column Oids this table answers for.
 */
@GwtIncompatible
public class ServerTable {

	/** the attributes of the source table, sorted by their sub identifiers */
	private ObjectType[] attributes;

	private static final Logger LOGGER = Logger.getLogger("MibTable.Snmp.Server");

	private transient Oid lowestOid = null;
	private transient Oid highestOid = null;

	private MibTable sourceTable;

	public ServerTable(Mib mib, MibTable sourceTable) {
		this.sourceTable = sourceTable;
		init(mib, sourceTable.getParentAttribute().getFullyQualifiedName(), sourceTable);
	}

	public ServerTable(Mib mib, String parentName) {
		init(mib, parentName, null);
	}

	/**
	 * Index names come from the parent's INDEX clause, or else from the entry it AUGMENTS. A
	 * parent that is not an ObjectType keeps an empty index list, so all its children are
	 * candidates.
	 */
	private void init(Mib mib, String parentName, MibTable sourceTable) {
		List<String> indexNameList = new ArrayList<>();

		// Collection of enumerable OBJECTs
		final List<MibAttribute> attributeList = new ArrayList<>();

		final MibAttribute parent = mib.getMibAttribute(parentName);
		if (parent instanceof ObjectType) {
			// get Index list and augmentation list from mib node
			final ObjectType ot = (ObjectType) parent;
			indexNameList = ot.getIndexList();
			if (indexNameList == null) { // get augmentation list
				final String augment = ot.getAugments();
				if (augment != null) {
					final MibAttribute attr = mib.getMibAttribute(augment);
					indexNameList = ((ObjectType) attr).getIndexList();
				}
			}
			// An ObjectType entry with neither INDEX nor AUGMENTS is rejected.
			if (indexNameList == null) {
				throw new IllegalArgumentException("Unknown parentName: " + parentName);
			}
		}
		// Only accessible leaf ObjectTypes outside the index become columns.
		for (MibAttribute a: parent.getChildList()) {
			boolean isIndexElement = indexNameList.contains(a.getName());
			// collect accessible leaf ObjectTypes that are not index elements
			if (!isIndexElement) {
				if (a instanceof ObjectType) {
					if (a.getChildList().isEmpty()) {
						if (!MibAttribute.Access.NOT_ACCESSIBLE.equals(a.getAccess())) {
							attributeList.add(a);
						}
					}
				}
			}
		}
		Collections.sort(attributeList, new MibAttribute.SubIdComparator());
		// With no such columns, the Oid bounds start from the parent's read-only index columns
		// before setAttributes widens them.
		if (attributeList.isEmpty()) {
			if (parent instanceof ObjectType) {
				final List<ObjectType.IndexElement> indexList = ((ObjectType) parent).getIndexElementList();
				this.sourceTable = (sourceTable == null
						? new CreateTableStmt(parentName).attributes(getAttributeNames(attributeList)).buildTable(
								mib)
						: sourceTable);
				setBaseOid(indexList, parent);
				setAttributes();
			} else {
				throw new RuntimeException("Parent: " + parent.getName() + " is not an ObjectType");
			}
		} else {
			this.sourceTable = (sourceTable == null
					? new CreateTableStmt(parentName).attributes(getAttributeNames(attributeList)).buildTable(
							mib)
					: sourceTable);
			setAttributes();
		}
	}

	/**
	 * get the class defining a default value as of the {@code syntax}.
	 * 
	 * @param syntax
	 *            the syntax of the attribute
	 * @return the class defining a default value for this syntax
	 * @throws OidException
	 *             in case of an error with the string representation of the default value
	 */
	static ASN1Class getDefaultValue(Syntax syntax) throws OidException, IllegalArgumentException {
		// The first matching encoding wins. An unlisted syntax yields null, and addEntry then
		// leaves the value unset. IpAddress defaults to four zero bytes, object identifiers to
		// 0.0.
		ASN1Class defValue = null;

		if (syntax.isEncodedAsObjectIdentifier()) {
			defValue = new Oid("0.0");
		} else if (syntax.isEncodedAsGauge()) {
			defValue = Gauge.valueOf(0);
		} else if (syntax.isEncodedAsCounter()) {
			defValue = Counter.valueOf(0L);
		} else if (syntax.isEncodedAsCounter64()) {
			defValue = Counter64.valueOf(0);
		} else if (syntax.isEncodedAsInteger()) {
			defValue = Integer32.valueOf(0);
		} else if (syntax.isEncodedAsIpAddress()) {
			defValue = new OctetString(new byte[] { 0, 0, 0, 0 });
		} else if (syntax.isEncodedAsOctetString()) {
			defValue = OctetString.EMPTY;
		} else if (syntax.isEncodedAsTimeTicks()) {
			defValue = TimeTicks.valueOf(0L);
		}
		return defValue;
	}

	/**
	 * intialise the base Oid from the not writeable index elements of the parent
	 * 
	 * @param indexList
	 *            the index elements
	 * @param parent
	 *            the attribute referencing the index elements
	 */
	private void setBaseOid(List<ObjectType.IndexElement> indexList, MibAttribute parent) {
		// Writable index elements and those whose parent is another entry are skipped. Any failure
		// is rethrown as a RuntimeException naming the parent.
		try {
			for (ObjectType.IndexElement e: indexList) {
				MibAttribute attribute = sourceTable.getMib().resolveObjectType(parent.getNamespace(), e.getName());
				if (attribute.isWriteable() || !attribute.getParent().equals(parent)) {
					continue;
				}
				if (lowestOid == null) {
					lowestOid = attribute.getObjectId();
				} else if (attribute.getObjectId().compareTo(lowestOid) < 0) {
					lowestOid = attribute.getObjectId();
				}
				if (highestOid == null) {
					highestOid = attribute.getObjectId();
				} else if (highestOid.compareTo(attribute.getObjectId()) < 0) {
					highestOid = attribute.getObjectId();
				}

			}
		} catch (Exception ex) {
			throw new RuntimeException("Base Oid of: " + parent.getName() + " cannot be defined", ex);
		}
	}

	/**
	 * initialise the attributes of a table stored in this ServerTable
	 */
	private void setAttributes() throws IllegalArgumentException {
		// The bounds span all non-index columns and keep any bounds already set by setBaseOid.
		for (ObjectType attr: sourceTable.getAttributes()) {
			if (!sourceTable.isIndexAttribute(attr.getName())) {
				if (lowestOid == null) {
					lowestOid = attr.getObjectId();
				} else if (attr.getObjectId().compareTo(lowestOid) < 0) {
					lowestOid = attr.getObjectId();
				}
				if (highestOid == null) {
					highestOid = attr.getObjectId();
				} else if (highestOid.compareTo(attr.getObjectId()) < 0) {
					highestOid = attr.getObjectId();
				}
			}
		}

		// lowest and highest Oid must be equal up to the last subidentifier
		if (lowestOid != null) {
			// Both bounds must agree in all but the last sub-identifier. For example,
			// 1.3.6.1.2.1.2.2.1.2 and 1.3.6.1.2.1.2.2.1.10 share 1.3.6.1.2.1.2.2.1. Columns from
			// two entries throw.
			int length = lowestOid.getSize();
			if (!(lowestOid.getOidFromStart(length - 1)).equals(highestOid.getOidFromStart(length - 1))) {
				throw new RuntimeException("DefaultMibTable.initialize: Can only manage Attributes of one subtree");
			}
		}

		final List<ObjectType> l = new ArrayList<>();
		// The array is built once, includes index attributes, and is sorted by sub-identifier;
		// findSuccessorForOid walks it in that order.
		if (attributes == null) {
			l.addAll(Arrays.asList(sourceTable.getAttributes()));
			Collections.sort(l, new MibAttribute.SubIdComparator());
			attributes = l.toArray(new ObjectType[l.size()]);
		}
	}

	/**
	 * Add the given MibTableEntry to the source table. Attributes with a value of NULL get their default value.
	 * 
	 * @param newEntry
	 *            the MibTableEntry has to be an entry for this table.
	 * @throws IllegalArgumentException
	 *             if an entry with the same index is already defined
	 */
	public void addEntry(MibTableEntry newEntry) throws IllegalArgumentException {
		addEntry(newEntry, true);
	}

	/**
	 * Null values are filled from the attribute's DEFVAL, then from the syntax default; with
	 * useDefaultValue false they stay null. Defaults are written into newEntry even when it is
	 * then rejected as a duplicate.
	 */
	public void addEntry(MibTableEntry newEntry, boolean useDefaultValue) throws IllegalArgumentException {
		if (sourceTable.getAttributes() != null) {
			for (ObjectType objectType: sourceTable.getAttributes()) {
				// an optional attribute might have a value of NULL
				if (newEntry.getValue(objectType.getName()) == null) {
					if (useDefaultValue) {
						ASN1Class defValue = null;
						try {
							defValue = objectType.getDefaultValue();
						} catch (NullPointerException e) {
						}
						if (defValue == null) {
							LOGGER.log(Level.FINE, "no default value defined for: {0}", objectType.getFullyQualifiedName());
							defValue = getDefaultValue(objectType.getSyntax());
						}
						if (defValue != null) {
							newEntry.setValue(objectType.getName(), defValue);
						}
					}
				}
			}
		}
		// getFirstEntry throws MibTableEntryException when no entry has this index, and that path
		// adds the entry. Finding an entry means a duplicate.
		try {
			sourceTable.getFirstEntry(new MibTable.IndexCharacteristic(newEntry.getIndex()));
			throw new IllegalArgumentException("Entry with instance is already defined: " + sourceTable.getName());
		} catch (MibTableEntryException e) {
			sourceTable.addEntry(newEntry);
		}
	}

	/**
	 * Returns null for an empty table, as does getHighestInstance.
	 */
	Oid getSmallestInstance() {
		Oid smallestInstance = null;
		for (MibTableEntry entry: sourceTable.getEntryList()) {
			if (smallestInstance == null) {
				smallestInstance = entry.getIndex();
			} else if (entry.getIndex().compareTo(smallestInstance) < 0) {
				smallestInstance = entry.getIndex();
			}
		}
		return smallestInstance;
	}

	Oid getHighestInstance() {
		Oid highestInstance = null;
		for (MibTableEntry entry: sourceTable.getEntryList()) {
			if (highestInstance == null) {
				highestInstance = entry.getIndex();
			} else if (highestInstance.compareTo(entry.getIndex()) < 0) {
				highestInstance = entry.getIndex();
			}
		}
		return highestInstance;
	}

	Oid getSmallestBaseOid() {
		return lowestOid;
	}

	Oid getHighestBaseOid() {
		return highestOid;
	}

	/**
	 * return true in case an Oid begins with one of the attributes of this table
	 * 
	 * @param oid
	 *            an {@code Oid} to be checked
	 * @return return true in case the given {@code Oid} begins with one of the {@code ObjectType}s hold by this
	 *         table
	 */
	boolean checkOid(Oid oid) {
		// Index attributes count too, since the array holds every attribute.
		if (getAttributes() != null)
			for (ObjectType o: getAttributes()) {
				if (oid.beginsWith(o.getObjectId()))
					return true;
			}
		return false;
	}

	/**
	 * get or set the value of a single attribute
	 * 
	 * @param val
	 *            the requested or received VarBind
	 * @param write
	 *            {@code true} for a set operation
	 * @param pdu
	 *            the pdu
	 * 
	 */
	void requestExact(VarBind val, boolean write, NonTrapPDU pdu) throws SnmpException {
		final ASN1Class value = val.getValue();
		boolean success = false;
		// perform Row SET operations
		if (val.getName().beginsWith(sourceTable.getParentAttribute().getObjectId())) {
			// The null check guards the RowStatus comparisons, which call equals on the value.
			if (write && value != null && isRowModifier(val)) { // a row is created or destroyed
				processRowStatus(val, pdu);
			} else {
				// On an empty table the varbind is left as received rather than marked
				// NoSuchInstance.
				if (!sourceTable.getEntryList().isEmpty()) {
					attributeLoop: for (ObjectType attr: sourceTable.getAttributes()) {
						if (val.getName().beginsWith(attr.getObjectId())) {
							for (MibTableEntry entry: sourceTable.getEntryList()) {
								if (requestExact(entry, write, val, attr, pdu)) {
									success = true;
									break attributeLoop;
								}
							}
						}
					}
					if (!success) {
						val.setValue(NoSuchInstance.INSTANCE);
					}
				}
			}
		}
	}

	/**
	 * test if the value of a varbind will lead to a MibTableEntry modification
	 * 
	 * @param val
	 *            the requested varBind
	 * @return {@code true} if alters the content of the table
	 */
	private boolean isRowModifier(VarBind val) {
		// The Oid must resolve to an ObjectType, or the cast throws ClassCastException.
		return (((ObjectType) sourceTable.getMib().getMibAttribute(val.getName())).getSyntax().isRowStatus() && (isCreateAndGo(val.getValue())
				|| isCreateAndWait(val.getValue()) || isDestroy(val.getValue())));
	}

	/**
	 * Get or set the value of a single attribute of an entry
	 * 
	 * @param entry
	 *            the entry related to an instance
	 * @param write
	 *            {@code true} for a set operation
	 * @param val
	 *            the requested or received VarBind
	 * @param attr
	 *            the attribute
	 * @param pdu
	 *            the pdu receiving the error status
	 * @return {@code true} in case the entry has been found
	 */
	boolean requestExact(MibTableEntry entry, boolean write, VarBind val, MibAttribute attr, NonTrapPDU pdu) {
		if (attr == null) {
			throw new IllegalArgumentException("");
		}
		// The exact Oid is the column Oid plus the index: column 1.3.6.1.2.1.2.2.1.2 with index 5
		// gives 1.3.6.1.2.1.2.2.1.2.5.
		final Oid o = new Oid(new Oid[] { attr.getObjectId(), entry.getIndex() });
		if (!val.getName().equals(o)) {
			return false;
		}
		if (write) {
			try {
				entry.setValue(attr.getName(), val.getValue());
			} catch (MibTableEntry.InvalidValueException e) {
				pdu.setErrorStatus(e.errorTag.ordinal());
			}
		} else {
			// Write-only columns are not reported on read, which ends as NoSuchInstance.
			if (attr.getAccess() == MibAttribute.Access.WRITE_ONLY) {
				return false;
			}
			val.setValue(entry.getValue(attr.getName()));
		}
		return true;
	}

	/**
	 * This method is only called in case of a SET operation of a Row-Status varbind for this Table
	 * 
	 * @param val
	 *            the requested varbind of the set operation
	 * @param pdu
	 *            the associated pdu to overwrite the error status by calling {@code pdu.setErrorStatus}
	 */
	private void processRowStatus(VarBind val, NonTrapPDU pdu) {
		final ASN1Class value = val.getValue();
		final Oid entryIndex = getInstance(val.getName());
		// CreateAndGo and CreateAndWait both add an entry with default values. An existing index
		// makes addEntry throw IllegalArgumentException.
		if (isCreateAndGo(value)) {
			addEntry(sourceTable.createEntry(entryIndex));
		} else if (isCreateAndWait(value)) {
			addEntry(sourceTable.createEntry(entryIndex));
		} else if (isDestroy(value)) {
			final MibTableEntry entry = sourceTable.getFirstEntry(new MibTable.IndexCharacteristic(entryIndex));
			final ObjectType rowStatusAttribute = sourceTable.getRowStatusAttribute();
			// The RowStatus is set to destroy before removal. If the entry rejects it, the row
			// stays and the PDU gets error status 12.
			try {
				entry.setValue(rowStatusAttribute.getName(),
						Integer32.valueOf(SNMPv2_TC.RowStatus.DESTROY.getValue().intValue()));
				sourceTable.removeEntry(entryIndex);
			} catch (MibTableEntry.InvalidValueException e) {
				pdu.setErrorStatus(12);
			}
		}
	}

	private static boolean isCreateAndGo(ASN1Class value) {
		return value.equals(Integer32.valueOf(SNMPv2_TC.RowStatus.CREATE_AND_GO.getValue().intValue()));
	}

	private static boolean isDestroy(ASN1Class value) {
		return value.equals(Integer32.valueOf(SNMPv2_TC.RowStatus.DESTROY.getValue().intValue()));
	}

	private static boolean isCreateAndWait(ASN1Class value) {
		return value.equals(Integer32.valueOf(SNMPv2_TC.RowStatus.CREATE_AND_WAIT.getValue().intValue()));
	}

	/**
	 * get the residual Oid from a given Oid
	 * 
	 * @param completeOid
	 *            the complete Oid, consisting of the attribute's Oid and the index Oid.
	 * @return the residual index Oid
	 */
	private Oid getInstance(Oid completeOid) {
		// Strips the column Oid prefix: column 1.3.6.1.4.1.9.1 with name 1.3.6.1.4.1.9.1.4.2
		// leaves 4.2.
		final Oid rowStatusOid = getMibAttribute(completeOid).getObjectId();
		Oid valOid = completeOid;
		return valOid.subOid(rowStatusOid.getSize(), valOid.getSize());
	}

	/**
	 * True when this table's lowest column Oid lies within the other table's bounds.
	 */
	public boolean isBetween(ServerTable encirclingTable) {
		return getSmallestBaseOid().isBetween(encirclingTable.getSmallestBaseOid(), encirclingTable.getHighestBaseOid());
	}

	private ObjectType[] getAttributes() {
		return attributes;
	}

	private MibAttribute getMibAttribute(Oid oid) {
		return sourceTable.getMib().getMibAttribute(oid);
	}

	/**
	 * a method to convert a {@code List<MibAttribute>} to an array of attribute names
	 *
	 * @param attributeNameList
	 *            a {@code List<MibAttribute>}
	 * @return an array containing the names of the attributes
	 */
	private static String[] getAttributeNames(List<MibAttribute> attributeNameList) {
		final List<String> attributeName = new ArrayList<>(attributeNameList.size());
		for (MibAttribute attr: attributeNameList) {
			attributeName.add(attr.getName());
		}
		return attributeName.toArray(new String[attributeName.size()]);
	}

	public static class Node {
		private final MibTableEntry entry;
		private final MibAttribute attribute;

		Node(MibTableEntry entry, MibAttribute attribute) {
			this.entry = entry;
			this.attribute = attribute;
		}

		public Oid getOid() {
			return new Oid(new Oid[] { attribute.getObjectId(), entry.getIndex() });
		}

		public ASN1Class getValue() {
			return entry.getValue(attribute.getName());
		}
	}

	/**
	 * GETNEXT lookup. Returns null for an empty table or when the request lies past the highest
	 * column plus the highest index. Columns are tried in sub-identifier order, and a column is
	 * searched only if the request lies before its last instance. Within it, the first readable
	 * entry past the request with a non-null value is returned.
	 */
	Node findSuccessorForOid(Oid requestedOID) {
		if (sourceTable.getEntryList().isEmpty()) {
			return null;
		}
		final Oid indexOfLastEntry = getHighestInstance();
		if (requestedOID.compareTo(new Oid(new Oid[] { getHighestBaseOid(), indexOfLastEntry })) > 0) {
			return null;
		}
		for (MibAttribute requestAttribute: attributes) {
			if (requestedOID.compareTo(new Oid(new Oid[] { requestAttribute.getObjectId(), indexOfLastEntry })) < 0) {
				for (MibTableEntry entry: sourceTable.getEntryList()) {
					final Oid o = new Oid(new Oid[] { requestAttribute.getObjectId(), entry.getIndex() });
					if (requestAttribute.isReadable() && requestedOID.compareTo(o) < 0) {
						final Node node = new Node(entry, requestAttribute);
						final ASN1Class v = node.getValue();
						if (v == null) {
							continue;
						}
						return node;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Set the name and value of the varbind to the successor of its Oid. If no successor is found, the varbind
	 * remains unmodified.
	 *
	 * @param val
	 *            the requested varbind
	 * @return false in case no successor is found
	 */
	public boolean requestNext(VarBind val) throws SnmpException {
		// Without a successor, the varbind keeps its name and value.
		final Node node = findSuccessorForOid(val.getName());
		if (node != null) {
			val.setName(node.getOid());
			val.setValue(node.getValue());
			return true;
		}
		return false;
	}

	/**
	 * Creates a ServerTable for the given table.
	 *
	 * @return the new ServerTable
	 */
	public static ServerTable morphInto(Mib mib, MibTable table) {
		return new ServerTable(mib, table);
	}

	public MibTable getSourceTable() {
		return sourceTable;
	}
}
