package hmi.network.mib;

import hmi.network.base.asn1.Oid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One MIB module: its attributes keyed by name, and for each imported name the module it comes
 * from. Names are unique within a definition and root nodes are never stored.
 */
public class MibDefinition {

	/**
	 * Modules left out of getImportModuleNameList, so they are never reported as dependencies.
	 */
	private static Set<String> IGNORABLE_MIBS = new HashSet<>();
	static {
		IGNORABLE_MIBS.add("SNMPv2-CONF");
	}

	private String name;

	/**
	 * Imported name to source module name, after the renames done in addImport.
	 */
	private final Map<String, String> importObjects = new HashMap<>();

	private final Map<String, Attribute> nameToAttribute = new HashMap<>();

	private Mib owner;

	private static final HashSet<String> DEFINED_IMPORTS;

	MibDefinition(String name) {
		this.name = name;
	}

	void setName(String name) {
		this.name = name;
	}

	/**
	 * Checks all entries of the mibs. If one entry contains an rowstatus-object, then all indexobjects are checked, if they are settable (and are index of the current treetable). The method returns the
	 * name of the objects in a string.
	 *
	 * @return List of faulty objects
	 */
	String checkRowStatusEntries() {
		// Needs the owner to be set, so call it after performAssignment. Each hit adds one
		// "fullName: indexName" line, and an empty string means no writeable index object was
		// found.
		StringBuilder sb = new StringBuilder();
		for (Attribute attribute : nameToAttribute.values()) {
			if (attribute instanceof ObjectType) {
				ObjectType ot = (ObjectType)attribute;
				if (ot.containsRowStatus()) {
					List<String> indexList = ot.getIndexList();
					if (indexList != null) {
						for (String indexName : indexList) {
							// Index names are looked up in this definition's namespace, even when
							// the index object is imported.
							ObjectType indexElement = owner.getObjectType(name, indexName);
							if (indexElement.isParent(ot)) {
								if (indexElement.isWriteable()) {
									sb.append(ot.getFullyQualifiedName()).append(": ").append(indexElement.getName()).append("\n");
								}
							}
						}
					}
				}
			}
		}
		return sb.toString();
	}

	public Mib getOwner() {
		return owner;
	}

	public void setOwner(Mib owner) {
		this.owner = owner;
	}

	/**
	 * Get the MIB definitionname. A MIB-name can refer to more than one MIB-definition.
	 *
	 * @return MIBdefinition-name belonging to a MIB name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns an enumeration of all attributes object contained in the mib-definition.
	 * 
	 * @return Enumeration with attributes
	 */
	public Iterator<Attribute> getAttributeEnumeration() {
		return nameToAttribute.values().iterator();
	}

	/**
	 * Returns a collection of all attributes defined in MIB.
	 *
	 * @return Enumeration with attributes
	 */
	public Collection<Attribute> getAttributes() {
		// Live view of the map, so later additions and renames show up in it.
		return nameToAttribute.values();
	}

	/**
	 * Resolves all MIBAttributes. Setting every calculated index-reference from the MIBAttributes.
	 * 
	 * @param mib defintion to resolve
	 * @throws MibException if MIB can not be resolved
	 */
	void performAssignment(Mib mib) throws MibException {
		// The owner is set first because names not defined here are resolved through the given
		// Mib.
		setOwner(mib);
		// Every attribute with a parent name is linked both ways: it becomes an entry of the
		// parent and gets a parent reference. A single missing parent fails the whole resolution.
		for (Attribute attribute : nameToAttribute.values()) {
			if (attribute instanceof MibAttribute) {
				MibAttribute mibAttribute = (MibAttribute)attribute;
				String parentName = mibAttribute.getParentName();
				if (parentName != null) {
					MibAttribute parentAttribute = getMibAttribute(mib, parentName);
					if (parentAttribute == null) {
						throw new MibException("Attribute not found: " + parentName);
					}
					parentAttribute.addEntry(mibAttribute);
					mibAttribute.setParent(parentAttribute);
				} else {
					// Traps have no parent name. They are added under their enterprise node, but
					// get no parent back-reference.
					if (mibAttribute instanceof TrapType) {
						parentName = ((TrapType)mibAttribute).getEnterprise();
						MibAttribute parent = getMibAttribute(mib, parentName);
						if (parent == null) {
							throw new MibException("Attribute not found: " + parentName);
						}
						parent.addEntry(mibAttribute);
					}
				}

			}
		}
	}


	private static boolean isRootNode(String attributeName) {
		return Mib.isRootNode(attributeName);
	}

	/**
	 * This method returns <code>true</code> if a Attribute-object with the given name is registered in the mib.
	 * @param attributeName name of the attribute
	 * @return <code>true</code> if the MIB defines the given node
	 */
	public boolean containsAttribute(String attributeName) {
		return getAttribute(attributeName) != null;
	}

	/**
	 * This method returns the Attribute for the given name. If no attribute with the given name can be found<code>null</code> is returned.
	 * @param attributeName name of the attribute
	 * @return Attribute
	 */
	public Attribute getAttribute(String attributeName) {
		return nameToAttribute.get(attributeName);
	}

	public TextualConvention getTextualConvention(String name) {
		// Looks here first, then in the module the name was imported from. A name bound to another
		// attribute kind throws ClassCastException.
		TextualConvention t = (TextualConvention)getAttribute(name);
		if (t==null) {
			String importedFrom = getNamespace(name);
			if (importedFrom!=null) {
				t = getOwner().getMIBDefinition(importedFrom).getTextualConvention(name);
			}
		}
		return t;
	}

	MibAttribute getMibAttribute(Oid oidPath) {
		// Linear scan in hash order. The first attribute whose OID equals the path is returned,
		// and null if there is none.
		for (Iterator iterator = nameToAttribute.keySet().iterator(); iterator.hasNext();) {
			Attribute attribute = nameToAttribute.get(iterator.next());
			if (attribute instanceof MibAttribute) {
				MibAttribute attr = (MibAttribute)attribute;
				if (attr.getObjectId().equals(oidPath)) {
					return attr;
				}
			}
		}
		return null;
	}


	/**
	 * Absorbs the given attribute name to lookup from root-node.
	 * @param attributeName name
	 * @return MibAttribute of the MIB definition if attribute contained otherwise null.
	 * 
	 * @throws ClassCastException if this attribute is not an MibAttribute
	 */
	public MibAttribute resolveMibAttribute(String attributeName)  {
		// Local names win. Otherwise the owner is asked, using the module the name was imported
		// from.
		MibAttribute attribute = getMibAttribute(attributeName);
		if (attribute == null) {
			String namespace = getNamespace(attributeName);
			if (namespace == null) {
				// A name that is not imported may be an index inherited through AUGMENTS. The
				// namespace of the first augmenting table that lists it is used, and it may still
				// be null.
				for (Iterator<MibAttribute> it = getAccessibleNodes().iterator(); it.hasNext();) {
					MibAttribute attr = it.next();
					if (attr instanceof ObjectType && ((ObjectType)attr).getAugmentedIndexList().contains(attributeName)) {
						namespace = getNamespace(((ObjectType)attr).getAugments());
						break;
					}
				}
			}
			attribute = getOwner().getMibAttribute(new ObjectName(attributeName, namespace));
		}

		return attribute;
	}


	/**
	 * Absorbs the given attribute name to lookup from root-node.
	 * @param attributeName name
	 * @return MibAttribute of the MIB definition if attribute contained otherwise null.
	 * 
	 * @throws ClassCastException if this attribute is not an MibAttribute
	 */
	public ObjectType resolveObjectType(String attributeName) throws ClassCastException {
		return (ObjectType)resolveMibAttribute(attributeName);
	}


	/**
	 * Like resolveMibAttribute without the augment search. It takes the Mib explicitly because it
	 * is used during performAssignment.
	 */
	private MibAttribute getMibAttribute(Mib mib, String attributeName) {
		MibAttribute attribute = getMibAttribute(attributeName);
		if (attribute == null) {
			attribute = mib.getMibAttribute(new ObjectName(attributeName, getNamespace(attributeName)));
		}
		return attribute;
	}

	/**
	 * Returns the source MIB-name where imported object was defined.
	 *
	 * @param importedName name of tha object
	 * @return name of the MIB where name was defined
	 */
	public String getNamespace(String importedName) {
		return importObjects.get(importedName);
	}


	public MibAttribute getMibAttribute(String attributeName) {
		return (MibAttribute)getAttribute(attributeName);
	}

	void setImports(Map<String, String> imports) {
		imports.entrySet().forEach(entry -> addImport(entry.getKey(), entry.getValue()));
	}


	/**
	 * Adds an imported element to list of imports. Also resolve imports for MIB_namespace
	 *
	 * @param importedName imported name
	 * @param fromMIB namespace of the imported element
	 */
	void addImport(String importedName, String fromMIB) {
		// Imports from the SMIv1 modules are redirected to their SMIv2 successors. From
		// RFC1213-MIB, mib-2 goes to SNMPv2-SMI, ifIndex goes to IF-MIB and every other name goes
		// to SNMPv2-TC. Anything from RFC1155-SMI goes to SNMPv2-SMI.
		switch (fromMIB) {
			case "RFC1213-MIB":
				switch (importedName) {
					case "mib-2":
						fromMIB = "SNMPv2-SMI";
						break;
					case "ifIndex":
						fromMIB = "IF-MIB";
						break;
					default:
						fromMIB = "SNMPv2-TC";
				}
				break;
			case "RFC1155-SMI":
				fromMIB = "SNMPv2-SMI";
			default:
				break;
		}
		// Importing the same name again replaces the earlier source module.
		importObjects.put(importedName, fromMIB);
	}

	/**
	 * Only attributes with at least one accessible leaf object are kept.
	 */
	public List<MibAttribute> getAccessibleNodes() {
		List<MibAttribute> accessibleNodes = new ArrayList<>();
		for (Attribute attr : getAttributes()) {
			if (attr instanceof MibAttribute) {
				MibAttribute mibAttr = (MibAttribute)attr;
				if (mibAttr.getAccessibleLeafObjects().length > 0) {
					accessibleNodes.add(mibAttr);
				}
			}
		}
		return accessibleNodes;
	}

	List<String> getImportList() {
		// This is a copy, so changing the list does not change the imports.
		return new ArrayList<>(importObjects.keySet());
	}

	public Collection<String> getImportModuleNameList() {
		// copy, so removing the ignorable modules does not drop imports from this definition
		Collection<String> l = new ArrayList<>(importObjects.values());
		l.removeAll(IGNORABLE_MIBS);
		return l;
	}

	/**
	 * Returns true if one of given MibModulenames' imports at least one itemname of this module.
	 *
	 * @param mibDefinitionName name list of mib modules to check of usage
	 * @return true, if one mib module is imported
	 */
	public boolean usesMIBDefinition(String[] mibDefinitionName) {
		// An empty array gives false.
		for (String mibDefinitionName1 : mibDefinitionName) {
			if (usesMIBDefinition(mibDefinitionName1))
				return true;
		}
		return false;
	}

	/**
	 * Returns true if the MIB module name uses at least one itemname this module.
	 *
	 * @param mibModuleName name of a mib module
	 * @return true, if the mib module is imported
	 */
	public boolean usesMIBDefinition(String mibModuleName) {
		// Compares against module names after the addImport renames, so asking for "RFC1155-SMI"
		// returns false.
		return importObjects.containsValue(mibModuleName);
	}

	/**
	 * This method adds an attribute object to internal storage. Root-nodes are not saved, because they are redundant.
	 *
	 * @param attribute to add to definition
	 */
	void addEntry(Attribute attribute) {
		// Root nodes are skipped silently. On a duplicate name the map already holds the new
		// attribute when the exception is thrown.
		if (!isRootNode(attribute.getName())) {
			if (nameToAttribute.put(attribute.getName(), attribute) != null) {
				throw new IllegalArgumentException("Attributename is doubled declared: " + attribute.getName());
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer("MIBName: ").append(name);
		ret.append("\n").append("NameToAttribute: ").append(nameToAttribute.toString());
		ret.append("\n").append("Imported: ").append(importObjects.toString());
		ret.append("\n");
		return ret.toString();
	}


	public ObjectType getObjectType(String name) {
		return (ObjectType)getMibAttribute(name);
	}


	static {
		DEFINED_IMPORTS = new HashSet<>();
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_NETWORKADDRESS.toString());
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_IPADDRESS.toString());
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_GAUGE.toString());
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_COUNTER.toString());
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_TIMETICKS.toString());
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_OPAQUE.toString());
		DEFINED_IMPORTS.add("iso");
		DEFINED_IMPORTS.add("ccitt");
		DEFINED_IMPORTS.add("joint-iso-ccitt");
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_COUNTER32.toString());
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_COUNTER64.toString());
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_GAUGE32.toString());
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_INTEGER32.toString());
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_TIMETICKS.toString());
		DEFINED_IMPORTS.add(Syntax.APPLTYPE_UNSIGNED32.toString());
		DEFINED_IMPORTS.add(Syntax.ASN1BASETYPE_INTEGER.toString());
		DEFINED_IMPORTS.add(Syntax.ASN1BASETYPE_OBJECTIDENTIFIER.toString());
		DEFINED_IMPORTS.add("OBJECT-IDENTITY");
		DEFINED_IMPORTS.add("MODULE-IDENTITY");
		DEFINED_IMPORTS.add("OBJECT-TYPE");
		DEFINED_IMPORTS.add("TRAP-TYPE");
		DEFINED_IMPORTS.add(Syntax.ASN1BASETYPE_OCTETSTRING.toString());
		DEFINED_IMPORTS.add(Syntax.PSEUDO_TYPE_BITS.toString());
		DEFINED_IMPORTS.add("TEXTUAL-CONVENTION");
		DEFINED_IMPORTS.add("MODULE-COMPLIANCE");
		DEFINED_IMPORTS.add("OBJECT-GROUP");
		DEFINED_IMPORTS.add("ObjectSyntax");
		DEFINED_IMPORTS.add("NOTIFICATION-TYPE");
		DEFINED_IMPORTS.add("NOTIFICATION-GROUP");
	}

	/**
	 * Renames everything through nameMapper: the module, attributes, parents, index and syntax
	 * names, and both sides of every import.
	 */
	void map(NameMapper nameMapper) {
		setName(nameMapper.getTo(getName()));
		getAttributes().forEach(attr-> {
			attr.setName(nameMapper.getTo(attr.getName()));
			if (attr instanceof MibAttribute) {
				MibAttribute mibAttr = (MibAttribute)attr;
				mibAttr.setParentName(nameMapper.getTo(mibAttr.getParentName()));
			}
		});
		getAttributes().forEach(attr-> {
			if (attr instanceof ObjectType) {
				ObjectType objectAttr = (ObjectType)attr;
				if (objectAttr.getIndexElementList()!=null) {
					objectAttr.getIndexElementList().forEach(i->i.name = nameMapper.getTo(i.getName()) );
				}
				objectAttr.getSyntax().setName(nameMapper.getTo(objectAttr.getSyntax().getName()));
			}
		});
		Map<String, String> newImportObjects = new HashMap<>();
		importObjects.entrySet().forEach(imports->newImportObjects.put(nameMapper.getTo(imports.getKey()), nameMapper.getTo(imports.getValue())));
		importObjects.clear();
		importObjects.putAll(newImportObjects);
		// Rebuilt last because the map keys still hold the old names. If two names map to the same
		// target, one entry silently replaces the other.
		Map<String, Attribute> newNameToAttributeMap = new HashMap<>();
		nameToAttribute.entrySet().forEach(entry->newNameToAttributeMap.put(entry.getValue().getName(), entry.getValue()));
		nameToAttribute.clear();
		nameToAttribute.putAll(newNameToAttributeMap);
	}

}
