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

import jsinterop.annotations.JsIgnore;
import jsinterop.annotations.JsType;

/**
 * Class which represents the MIB(s) currently loaded.
 * 
 * Rootnodes are preceding in the MIB tree but they are not specified inside the MIB files. Therefore, they
 * are not represented as objects of a given MIB file but nevertheless form the MIB tree. Root nodes are
 * created in {@link #init()}.
 * 
 * In order to reach each node in the MIB tree which is defined inside MIB files, root nodes have to be taken
 * into account.
 */

@JsType(namespace = "sql")
public class Mib {

	public static final String ROOT_NODE_JOINT_ISO_CCITT_NAME = "joint-iso-ccitt";

	public static final String ROOT_NODE_ISO_NAME = "iso";

	public static final String ROOT_NODE_CCITT_NAME = "ccitt";

	/**
	 * If one specifies a name in a MIB file one might think this name is unique and every MibObject can be
	 * found by this name across every MibDefinition (MIB file). Unfortunately this is not the case. In deed it
	 * is fairly easy to find situations where names are not unique. Then the MIB system is no longer able to
	 * find the corresponding object by its name alone.
	 */
	private Set<String> ambiguousNames;

	/**
	 * Root nodes of the MIB tree.
	 */
	private ObjectIdentifier ccittAttrib;

	private ObjectIdentifier isoAttrib;
	private ObjectIdentifier joint_iso_ccittAttrib;
	/**
	 * Mapping: MibStructure -> MibDefinition
	 */
	private Map<String, MibDefinition> mibStructureToEntry = new HashMap<>();

	/**
	 * Cache for attribute mapping
	 */
	private Map<String, Attribute> nameToAttribute = new HashMap<>();

	private final List<MibChangedListener> mibChangedListeners = new ArrayList<>();

	public NameMapper nameMapper;

	public void setNameMapper(NameMapper nameMapper) {
		this.nameMapper = nameMapper;
	}

	public NameMapper getNameMapper() {
		return nameMapper;
	}

	/**
	 * Create an empty Mib structure, suitable for the usage of ASN1-Parsers. Each Mib-file can be added by
	 * addMIBDefinition().
	 */
	public Mib() {
		ambiguousNames = new HashSet<String>();
		nameMapper = new NameMapper();
		init();
	}

	public String checkRowStatusEntries() {
		StringBuilder sb = new StringBuilder();
		for (MibDefinition mibDef : mibStructureToEntry.values()) {
			// Results are concatenated in HashMap order, with no separator added between
			// definitions.
			sb.append(mibDef.checkRowStatusEntries());
		}
		return sb.toString();
	}

	public List<MibAttribute> getAccessibleNodes() {
		List<MibAttribute> accessibleNodes = new ArrayList<>();
		for (MibDefinition t : this.getMibDefinitionList()) {
			accessibleNodes.addAll(t.getAccessibleNodes());
		}
		return accessibleNodes;
	}

	public boolean isAmbiguousName(String name) {
		return ambiguousNames.contains(name);
	}

	/**
	 * Initialize the transparent root nodes of every Mib.
	 */
	public final void init() {
		// The sub ids 0, 1 and 2 must match the cases in getRootNode(int). Each call creates new
		// root objects, so references to earlier roots held elsewhere keep pointing at the old
		// ones.
		this.ccittAttrib = new ObjectIdentifier(null, ROOT_NODE_CCITT_NAME);
		this.ccittAttrib.setSubId(0);
		this.isoAttrib = new ObjectIdentifier(null, ROOT_NODE_ISO_NAME);
		this.isoAttrib.setSubId(1);
		this.joint_iso_ccittAttrib = new ObjectIdentifier(null, ROOT_NODE_JOINT_ISO_CCITT_NAME);
		this.joint_iso_ccittAttrib.setSubId(2);
	}

	public void unloadAll() {
		// Listeners and the name mapper survive an unload, and no event is fired. Collections
		// obtained earlier from getMibDefinitionList() still show the old map.
		init();
		ambiguousNames = new HashSet<String>();
		nameToAttribute = new HashMap<String, Attribute>();
		mibStructureToEntry = new HashMap<String, MibDefinition>();
	}

	public boolean isLoaded(String mibName) {
		return mibStructureToEntry.get(mibName) != null;
	}

	boolean containsAttribute(String mibName, String attributeName) {
		boolean found = false;
		MibDefinition entry = getMIBDefinition(mibName);
		if (entry != null) {
			found = entry.containsAttribute(attributeName);
		}
		return found;
	}

	/**
	 * Return a given MIB Definition
	 * 
	 * @param mibName
	 *            Name of the MIB Definition
	 * @return MibDefinition or null
	 */
	public MibDefinition getMIBDefinition(String mibName) {
		return mibStructureToEntry.get(mibName);
	}

	/**
	 * Put the MibDefinition in the internal map.
	 * 
	 * @param entry
	 *            MibDefinition
	 */
	public void newMIBDefinition(MibDefinition entry) {
		// Unlike addMIBDefinition, this neither calls performAssignment nor fills the name cache.
		// Unqualified names of this definition resolve only after initializeAttributeCache() runs.
		mibStructureToEntry.put(entry.getName(), entry);
		entry.setOwner(this);
		this.fireMibDefinitionAdded(entry);
	}

	/**
	 * Each definition should be cached once. Calling this after addMIBDefinition has already
	 * cached a definition marks that definition's names ambiguous.
	 */
	void initializeAttributeCache() {
		for (MibDefinition def : mibStructureToEntry.values()) {
			initializeAttributeCache(def);
		}
	}

	/**
	 * Adds a MIB definition to this MIB structure.
	 * 
	 * @param entry
	 * @throws MibException
	 */
	void addMIBDefinition(MibDefinition entry) throws MibException {
		// performAssignment runs first, so a definition that throws is never registered, cached or
		// announced to listeners.
		entry.performAssignment(this);
		mibStructureToEntry.put(entry.getName(), entry);
		initializeAttributeCache(entry);
		fireMibDefinitionAdded(entry);
	}

	/**
	 * Adds all attributes with unique names to <code>nameToAttribute</code>; names found more than once are
	 * removed from the cache and marked as ambiguous.
	 * 
	 * @param entry
	 */
	private void initializeAttributeCache(MibDefinition entry) {
		Iterator it = entry.getAttributeEnumeration();
		while (it.hasNext()) {
			Attribute att = (Attribute) it.next();
			if (ambiguousNames.contains(att.getName()))
				continue; // already inside, no put possible
			// put returns the previous mapping, so a second definition of the same name is dropped
			// from the cache and the name is recorded as ambiguous. Any later occurrence is
			// skipped by the check above, so an ambiguous name never returns to the cache. A
			// definition passed here twice finds its own names already present and marks them all
			// ambiguous.
			Object soFar = nameToAttribute.put(att.getName(), att);
			if (soFar != null) {
				nameToAttribute.remove(att.getName());
				ambiguousNames.add(att.getName());
			}
		}
	}

	/**
	 * This method is used for ObjectNames- Mapping
	 * 
	 * @param attrName
	 *            ObjectName
	 * @return resulting Attribute
	 */
	@JsIgnore
	public MibAttribute getMibAttribute(ObjectName attrName) {
		// Throws ClassCastException if the resolved attribute is not a MibAttribute.
		return (MibAttribute) this.getAttribute(attrName);
	}

	public Attribute getAttribute(ObjectName attrName) {
		// Every ObjectName lookup goes through the replaceable resolver, including
		// getMibAttribute(String), getTextualConvention and getTrapAttribute(String, int).
		return attributeResolver.resolve(attrName);
	}

	public interface AttributeResolver {
		Attribute resolve(ObjectName name) throws MissingNamespaceException;
	}

	private AttributeResolver attributeResolver = new AttributeResolver() {
		@Override
		public Attribute resolve(ObjectName attrName) throws MissingNamespaceException {
			Attribute attribute = null;
			if (!attrName.isNamespaceSet()) {
				// Unqualified lookup uses only the cache, so an ambiguous name resolves to null
				// here. The root names are tried only when the cache has no entry, so a MIB
				// attribute named "iso" shadows the root node.
				attribute = nameToAttribute.get(attrName.getName());
				if (attribute == null) {
					attribute = getRootNode(attrName.getName());
				}
			} else {
				MibDefinition mibDefintion = getMIBDefinition(attrName.getNamespace());
				if (mibDefintion != null) {
					attribute = mibDefintion.getAttribute(attrName.getName());
					if (attribute == null) {
						// A name not defined in the given definition is looked up in the
						// definition it is imported from. That is a single step, not a search
						// through a chain of imports.
						String importNamespace = mibDefintion.getNamespace(attrName.getName());
						if (importNamespace == null) {
							return null;
						}
						return getMIBDefinition(importNamespace).getAttribute(attrName.getName());
					}
				}
			}
			return attribute;
		}
	};

	public void setAttributeResolver(AttributeResolver attributeResolver) {
		this.attributeResolver = attributeResolver;
	}

	@JsIgnore
	public MibAttribute getMibAttribute(String name) {
		return (MibAttribute) getAttribute(new ObjectName(name));
	}

	public MibAttribute getRootNode(int id) {
		switch (id) {
		case 0:
			return this.ccittAttrib;
		case 1:
			return this.isoAttrib;
		case 2:
			return this.joint_iso_ccittAttrib;
		default:
			return null;
		}
	}

	private MibAttribute getRootNode(String name) {
		switch (name) {
		case ROOT_NODE_ISO_NAME:
			return this.isoAttrib;
		case ROOT_NODE_CCITT_NAME:
			return this.ccittAttrib;
		case ROOT_NODE_JOINT_ISO_CCITT_NAME:
			return this.joint_iso_ccittAttrib;
		default:
			return null;
		}
	}

	MibAttribute getRootNode(Oid oid) {
		if (this.isoAttrib.getObjectId().equals(oid)) {
			return this.isoAttrib;
		} else if (this.ccittAttrib.getObjectId().equals(oid)) {
			return this.ccittAttrib;
		} else if (this.joint_iso_ccittAttrib.getObjectId().equals(oid)) {
			return this.joint_iso_ccittAttrib;
		}
		return null;
	}

	static boolean isRootNode(String name) {
		return name.equals(ROOT_NODE_CCITT_NAME) || name.equals(ROOT_NODE_ISO_NAME)
				|| name.equals(ROOT_NODE_JOINT_ISO_CCITT_NAME);
	}

	/**
	 * Just a helperfunction which finds the right trapAttribute.
	 * 
	 * @param trapOid
	 *            Object identifier
	 * @param specId
	 *            trap id
	 * @return TrapType
	 */
	@JsIgnore
	public TrapType getTrapAttribute(Oid trapOid, int specId) {
		if (trapOid.beginsWith(this.isoAttrib.getObjectId())) {
			// The root's own OID is stripped, so the root searches with an OID relative to itself.
			return isoAttrib.getTrapAttribute(trapOid.subOid(this.isoAttrib.getObjectId().getSize()),
					specId);
		} else if (trapOid.beginsWith(this.ccittAttrib.getObjectId())) {
			return ccittAttrib.getTrapAttribute(
					trapOid.subOid(this.ccittAttrib.getObjectId().getSize()), specId);
		} else if (trapOid.beginsWith(this.joint_iso_ccittAttrib.getObjectId())) {
			return joint_iso_ccittAttrib.getTrapAttribute(
					trapOid.subOid(this.joint_iso_ccittAttrib.getObjectId().getSize()), specId);
		}
		return null;
	}

	/**
	 * 
	 * @param enterprise
	 * @param specId
	 * @return TrapType
	 */
	public TrapType getTrapAttribute(String enterprise, int specId) {
		// The enterprise is resolved as an unqualified name, so an ambiguous enterprise name
		// yields null.
		MibAttribute parent = getMibAttribute(enterprise);
		return parent == null ? null : parent.getTrapAttribute(specId);
	}

	/**
	 * returns the internal entries of this MIB representation.
	 * 
	 * @return String (name of the entries included)
	 */
	@Override
	public String toString() {
		return mibStructureToEntry.toString();
	}

	public TextualConvention getTextualConvention(String namespace, String name) {
		return (TextualConvention) getAttribute(new ObjectName(name, namespace));
	}

	public List<String> getMibList() {
		// A copy, so callers may modify it without touching the loaded definitions.
		List<String> list = new ArrayList<String>();
		list.addAll(mibStructureToEntry.keySet());
		return list;
	}

	public Collection<MibDefinition> getMibDefinitionList() {
		// This is a live view of the map's values: later additions appear in it, while unloadAll()
		// replaces the map and leaves this view on the old one.
		return mibStructureToEntry.values();
	}

	public MibAttribute getMibAttribute(Oid oid) {
		return getMibAttribute(oid, false);
	}

	/**
	 * Tries to find an attribute with the given Object identifier
	 * 
	 * @param oid
	 *            Objectidentifier of the attribute
	 * @return the found attribute
	 */
	@JsIgnore
	public MibAttribute getMibAttribute(Oid oid, boolean exact) {
		if (exact) {
			if (oid.equals(this.isoAttrib.getObjectId())) {
				return isoAttrib;
			} else if (oid.equals(ccittAttrib.getObjectId())) {
				return ccittAttrib;
			} else if (oid.equals(joint_iso_ccittAttrib.getObjectId())) {
				return joint_iso_ccittAttrib;
			}
			// Definitions are searched in HashMap order. If several define the same OID, which one
			// is returned is unspecified.
			for (MibDefinition def : mibStructureToEntry.values()) {
				MibAttribute attr = def.getMibAttribute(oid);
				if (attr != null)
					return attr;
			}
			return null;
		} else {
			// start with the root node
			MibAttribute attribute = getRootNode(oid.subOid(0, 1));
			if (attribute == null)
				return null;
			List l = attribute.getDeepestPath(oid);
			return (MibAttribute) l.get(l.size() - 1);
		}

	}

	/**
	 * Returns an ObjectType. This method is used for String-Mapping
	 * 
	 * @param attributeName
	 *            String representation of an ObjectType
	 * @return the suitable ObjectType
	 * @throws ClassCastException
	 *             if attributeName ist not an ObjectType
	 * @see getObjectType(ObjectName)
	 */

	@JsIgnore
	public ObjectType getObjectType(String attributeName) throws ClassCastException {
		return (ObjectType) getMibAttribute(attributeName);
	}

	/**
	 * Returns an ObjectType. This method is used for ObjectName-Mapping
	 * 
	 * @param name
	 *            ObjectName to referencing top an ObjectType
	 * @return the suitable ObjectType
	 * @throws ClassCastException
	 *             if name ist not an ObjectType
	 * @see getObjectType(String)
	 */
	@JsIgnore
	public ObjectType getObjectType(ObjectName name) throws ClassCastException {
		return (ObjectType) getMibAttribute(name);
	}

	/**
	 * Returns the Object Type. This method is used for ObjectName-Mapping.
	 * 
	 * @param attrName
	 *            ObjectName
	 * @return an ObjectType
	 * @throws ClassCastException
	 *             if attrName ist not an ObjectType
	 */
	@JsIgnore
	public ObjectType resolveObjectType(ObjectName attrName) throws ClassCastException {
		Attribute attribute = null;
		// The namespace must name a loaded definition, since its result is used without a null
		// check.
		MibDefinition mibDefintion = getMIBDefinition(attrName.getNamespace());
		attribute = mibDefintion.getAttribute(attrName.getName());
		if (attribute == null) {
			attribute = mibDefintion.resolveObjectType(attrName.getName());
		}
		return (ObjectType) attribute;
	}

	public ObjectType getObjectType(String namespace, String attributeName) throws ClassCastException,
			IllegalArgumentException {
		return (ObjectType) getAttribute(namespace, attributeName);
	}

	/**
	 * Returns the attribute with the name attributeName in the MibDefinition namespace. An appropriate Variant
	 * - depending on the namespace - is returned.
	 * 
	 * @param namespace
	 *            String namespace (Definition in MibDefinition)
	 * @param attributeName
	 *            String
	 * @return an appropriate Attribute
	 * @throws ClassCastException
	 *             if needed - then an Attribute is returned
	 */
	@JsIgnore
	public Attribute getAttribute(String namespace, String attributeName) throws ClassCastException,
			IllegalArgumentException {
		// Both arguments are required. A null namespace would otherwise fall through to an
		// unqualified lookup elsewhere, but here it is rejected.
		if (namespace == null) {
			throw new IllegalArgumentException("namesapce == null, Attriubte name is: " + attributeName);
		}
		if (attributeName == null) {
			throw new IllegalArgumentException("attributeName == null, Namespace is: " + namespace);
		}
		MibDefinition def = getMIBDefinition(namespace);
		if (def == null)
			return null;
		Attribute attribute = def.getAttribute(attributeName);
		if (attribute == null) {
			String importNamespace = def.getNamespace(attributeName);
			if (importNamespace == null)
				return null;
			return getMIBDefinition(importNamespace).getAttribute(attributeName);
		}
		return attribute;
	}

	private boolean isRootName(String name) {
		return name.equals(ROOT_NODE_CCITT_NAME) || name.equals(ROOT_NODE_ISO_NAME)
				|| name.equals(ROOT_NODE_JOINT_ISO_CCITT_NAME);
	}

	/**
	 * @see hmi.network.mib.MibDefinition resolveObjectType()
	 * @param namespace
	 *            String namespace (Definition in MibDefinition)
	 * @param name
	 *            String name
	 * @return the resolved object type
	 */
	@SuppressWarnings("javadoc")
	public ObjectType resolveObjectType(String namespace, String name) {
		// The namespace must name a loaded definition.
		return getMIBDefinition(namespace).resolveObjectType(name);
	}

	public void addMibChangedListener(MibChangedListener listener) {
		mibChangedListeners.add(listener);
	}

	public void removeMibChangedListener(MibChangedListener listener) {
		mibChangedListeners.remove(listener);
	}

	private void fireMibDefinitionAdded(MibDefinition mibDefinition) {
		// The list is iterated directly, so a listener that adds or removes listeners inside
		// mibChanged causes a ConcurrentModificationException. Each listener receives its own
		// event object.
		for (MibChangedListener l : mibChangedListeners) {
			l.mibChanged(new MibEvent(this, mibDefinition));
		}
	}

	public interface MibChangedListener {
		void mibChanged(MibEvent event);
	}

	/**
	 * This is an inner, non-static class, so every event also holds a reference to the Mib that
	 * created it.
	 */
	public class MibEvent {
		public static final int MIB_DEFINITION_ADDED = 1;
		protected int type;
		protected Mib mib;
		protected MibDefinition mibDefinition;

		public MibEvent(Mib mib, MibDefinition mibDefinition) {
			this.mib = mib;
			this.mibDefinition = mibDefinition;
			this.type = MIB_DEFINITION_ADDED;
		}

		public int getType() {
			return this.type;
		}

		public Mib getMib() {
			return mib;
		}

		public MibDefinition getMibDefinition() {
			return mibDefinition;
		}
	}

}
