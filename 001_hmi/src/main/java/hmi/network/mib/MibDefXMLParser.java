/*
 * Builds MibDefinition objects from a DOM tree of MIB XML. createMibDefList walks every Definition
 * element, creates one MibDefinition for each, and hands it to a series of private evaluate
 * methods. Each of those methods collects one kind of descendant element (imports, object types,
 * traps, textual conventions, object identifiers, object identities, module identities) into
 * entries on that definition. Shared helpers turn nested Syntax, Range, Enumeration, Index,
 * DefValue and Versions elements into value objects. Once all definitions exist, the list is
 * passed to MibUtils.map with the caller's NameMapper and then returned.
 */
package hmi.network.mib;

import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Internal class for instantiating mib defs from an xml document
 */
public class MibDefXMLParser {
	private static final String ATTR_DESCRIPTION = "description";
	private static final String ATTR_ORGANIZATION = "organization";
	private static final String ATTR_LAST_UPDATED = "lastUpdated";
	private static final String ATTR_CONTACT_INFO = "contactInfo";
	/**
	 * Attribute names are case-sensitive in XML, so Parent and OID must be written with these
	 * capitals in the input, while the other attributes are lower or camel case.
	 */
	private static final String ATTR_PARENT = "Parent";
	private static final String ATTR_OID = "OID";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_INDEX = "index";
	private static final String ATTR_ENTERPRISE = "enterprise";


	/**
	 * Name of the root element in the xml document
	 */
	public static final String EL_MIB = "MIB";

	/**
	 * Creates a list of mibDefinitions from the root element.
	 * The function assumes that all object definitions 
	 * in a mibdef subtree find their parent mib tree node.
	 * @param nameMapper
	 * @param doc a valid Mib - doc
	 * @return list of MibDefinitions
	 * @throws MibException passed through
	 */
	public static List<MibDefinition> createMibDefList(NameMapper nameMapper,
			Element doc) throws MibException {
		// getElementsByTagName matches descendants at any depth in document order, not only direct
		// children of the root.
		NodeList nodeList = doc.getElementsByTagName("Definition");
		int length = nodeList.getLength();
		List<MibDefinition> mibDefList = new ArrayList<MibDefinition>();
		for (int i = 0; i < length; i++) {
			Element definitionNode = (Element) nodeList.item(i);
			Attr defName = definitionNode.getAttributeNode(ATTR_NAME);
			MibDefinition def = new MibDefinition(defName.getValue());
			mibDefList.add(def);

			// The evaluate calls fill the definition kind by kind, so its entries are added
			// grouped in this order rather than in document order.
			evaluateImports(def, definitionNode);
			evaluateObjectTypes(def, definitionNode);
			evaluateTrapAttributes(def, definitionNode);
			evaluateTC(def, definitionNode);
			evaluateObjectIdentifier(def, definitionNode);
			evaluateObjectIdentity(def, definitionNode);
			evaluateModuleIdentity(def, definitionNode);

		}
		// Runs only after every definition in the document is built, so the mapping step sees the
		// entries of all definitions together; per the method comment, each object definition is
		// expected to find its parent node there.
		MibUtils.map(nameMapper, mibDefList);
		return mibDefList;
	}

	/**
	 * Turns each ModuleIdentity element into a ModuleIdentity entry; name, OID, contactInfo,
	 * lastUpdated, description and organization are read without checks, and only a missing Parent
	 * is reported as MibException.
	 */
	private static void evaluateModuleIdentity(MibDefinition def, Element node) throws MibException {
		NodeList nodeList = node.getElementsByTagName("ModuleIdentity");
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Element element = (Element) nodeList.item(i);

			Attr name = element.getAttributeNode(ATTR_NAME);
			Attr oid = element.getAttributeNode(ATTR_OID);
			Attr parentName = element.getAttributeNode(ATTR_PARENT);
			Attr contactInfo = element.getAttributeNode(ATTR_CONTACT_INFO);
			Attr lastUpdated = element.getAttributeNode(ATTR_LAST_UPDATED);

			Attr description = element.getAttributeNode(ATTR_DESCRIPTION);
			Attr organization = element.getAttributeNode(ATTR_ORGANIZATION);

			if (parentName == null) {
				throw new MibException(
						"ParentName not set for: " + name.getValue());
			}

			ModuleIdentity ot = new ModuleIdentity(def, name.getValue());
			// The OID attribute carries a single sub-identifier parsed as a decimal int, so a
			// dotted value such as 1.3.6 makes parseInt throw NumberFormatException.
			ot.setSubId(Integer.parseInt(oid.getValue()));
			ot.setParentName(parentName.getValue());
			ot.setContactInfo(contactInfo.getValue());
			ot.setLastUpdated(lastUpdated.getValue());
			ot.setDescription(description.getValue());
			ot.setOrganization(organization.getValue());

			// Receives null when there is no Versions element and an empty list when Versions
			// holds no Version children.
			ot.setVersionList(evaluateVersion(element));
			def.addEntry(ot);
		}
	}

	/**
	 * Each TrapType needs name, enterprise and index; one check covers all three, so an incomplete
	 * trap fails with MibException before anything is added.
	 */
	private static void evaluateTrapAttributes(MibDefinition def, Element node) throws MibException {
		NodeList nodeList = node.getElementsByTagName("TrapType");
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Element element = (Element) nodeList.item(i);

			Attr name = element.getAttributeNode(ATTR_NAME);
			Attr oid = element.getAttributeNode(ATTR_ENTERPRISE);
			Attr index = element.getAttributeNode(ATTR_INDEX);

			if (name == null || oid == null || index == null) {
				throw new MibException("Incomplete Definition for Trap");
			}

			TrapType trapType = new TrapType(def, name.getValue());
			def.addEntry(trapType);
			// enterprise is stored as the raw string, and index becomes the trap's sub-identifier.
			trapType.setEnterprise(oid.getValue());
			trapType.setSubId(Integer.parseInt(index.getValue()));
		}
	}

	/**
	 * Reads ObjectIdentifier elements; name, OID and Parent are read without checks, so each must
	 * be present.
	 */
	private static void evaluateObjectIdentifier(MibDefinition def,
			Element node) {
		NodeList nodeList = node.getElementsByTagName("ObjectIdentifier");
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Element element = (Element) nodeList.item(i);

			Attr name = element.getAttributeNode(ATTR_NAME);
			Attr oid = element.getAttributeNode(ATTR_OID);
			Attr parentName = element.getAttributeNode(ATTR_PARENT);
			ObjectIdentifier oi = new ObjectIdentifier(def, name.getValue());
			oi.setSubId(Integer.parseInt(oid.getValue()));
			oi.setParentName(parentName.getValue());
			def.addEntry(oi);
		}
	}

	/**
	 * Builds the same ObjectIdentifier entry as evaluateObjectIdentifier, plus the description
	 * attribute, which must be present as well.
	 */
	private static void evaluateObjectIdentity(MibDefinition def, Element node) {
		NodeList nodeList = node.getElementsByTagName("ObjectIdentity");
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Element element = (Element) nodeList.item(i);

			Attr name = element.getAttributeNode(ATTR_NAME);
			Attr oid = element.getAttributeNode(ATTR_OID);
			Attr parentName = element.getAttributeNode(ATTR_PARENT);
			Attr description = element.getAttributeNode(ATTR_DESCRIPTION);
			ObjectIdentifier oi = new ObjectIdentifier(def, name.getValue());
			oi.setSubId(Integer.parseInt(oid.getValue()));
			oi.setParentName(parentName.getValue());
			def.addEntry(oi);
			oi.setDescription(description.getValue());
		}
	}

	/**
	 * Parses each ObjectType into description text, sub-identifier, default value, index list,
	 * parent, access, syntax and the optional augments reference.
	 */
	private static void evaluateObjectTypes(MibDefinition def, Element node) throws MibException {
		NodeList nodeList = node.getElementsByTagName("ObjectType");
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Element element = (Element) nodeList.item(i);
			Attr name = element.getAttributeNode(ATTR_NAME);
			Attr oid = element.getAttributeNode(ATTR_OID);
			Attr access = element.getAttributeNode("access");
			Attr parentName = element.getAttributeNode(ATTR_PARENT);
			// Description is a child element whose text attribute holds the text, unlike the other
			// kinds where description is an attribute; item(0) gives null when none exists, so it
			// is optional here.
			Element description = (Element) (element.getElementsByTagName(
					"Description").item(0));
			Attr augments = element.getAttributeNode("augments");
			// Syntax is parsed before the ObjectType is created and needs a Syntax descendant; see
			// evaluateSyntax.
			Syntax syntax = evaluateSyntax(element);
			ObjectType ot = new ObjectType(def, name.getValue());
			if (description != null) {
				ot.setDescription(description.getAttribute("text"));
			}
			ot.setSubId(Integer.parseInt(oid.getValue()));

			Object defValue = evaluateDefValue(element);
			if (defValue != null) {
				ot.setDefValue(defValue);
			}

			ObjectType.IndexElement[] indexArray = evaluateIndex(element);
			if (indexArray != null) {
				ot.setIndexList(indexArray);
			}

			// Parse errors in the default value or the index surface before this parent check.
			if (parentName == null) {
				throw new MibException(
						"ParentName not set for: " + name.getValue());
			}
			ot.setParentName(parentName.getValue());
			ot.setAccess(access.getValue());
			ot.setSyntax(syntax);
			if (augments != null) {
				ot.setAugments(augments.getValue());
			}
			def.addEntry(ot);
		}
	}

	/**
	 * Each TextualConvention needs a name and a Syntax descendant; DisplayHint is optional.
	 */
	private static void evaluateTC(MibDefinition def, Element node) {
		NodeList nodeList = node.getElementsByTagName("TextualConvention");
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Element element = (Element) nodeList.item(i);

			Attr name = element.getAttributeNode(ATTR_NAME);

			Syntax syntax = evaluateSyntax(element);

			TextualConvention tc = new TextualConvention(def, name.getValue(),
					syntax);
			evaluateDisplayHint(tc, element);
			def.addEntry(tc);
		}
	}

	/**
	 * Looks only at the first Versions descendant; each Version inside it needs both description
	 * and revision.
	 */
	private static List<ModuleIdentity.Version> evaluateVersion(Element node) {
		NodeList nodeList = node.getElementsByTagName("Versions");
		if (nodeList == null) {
			return null;
		}
		Element element = (Element) (nodeList.item(0));
		if (element == null) {
			return null;
		}

		nodeList = element.getElementsByTagName("Version");
		List<ModuleIdentity.Version> versions = new ArrayList<ModuleIdentity.Version>();
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			element = (Element) nodeList.item(i);
			Attr description = element.getAttributeNode(ATTR_DESCRIPTION);
			Attr revision = element.getAttributeNode("revision");
			versions.add(new ModuleIdentity.Version(description.getValue(), revision.getValue()));
		}
		// So an empty Versions element yields an empty list, while a missing one yields null.
		return versions.isEmpty() ? Collections.EMPTY_LIST : versions;
	}

	/**
	 * Uses the first Syntax descendant, whose name attribute is required; size ranges and
	 * enumerations are looked up under that Syntax element only.
	 */
	private static Syntax evaluateSyntax(Element node) {
		Element element = (Element) (node.getElementsByTagName("Syntax").item(0));
		Attr name = element.getAttributeNode(ATTR_NAME);
		Syntax syntax = new Syntax(name.getValue());
		Ranges ranges = evaluateRanges(element);
		if (ranges != null) {
			syntax.setSize(ranges);
		}
		MibEnum enumeration = evaluateEnum(element);
		if (enumeration != null) {
			// For the BITS pseudo-type the named values are stored through setKibbles; any other
			// type keeps them as a plain enum.
			if (syntax.isASN1Type(false, Syntax.PSEUDO_TYPE_BITS)){
				syntax.setKibbles(enumeration);
			} else {
				syntax.setEnum(enumeration);	
			}				
		}
		return syntax;
	}

	/**
	 * Optional; only the first DisplayHint descendant is used, and its value attribute must be
	 * present.
	 */
	private static void evaluateDisplayHint(TextualConvention tc, Element node) {
		Element element = (Element) (node.getElementsByTagName("DisplayHint")
				.item(0));
		if (element != null) {
			Attr value = element.getAttributeNode("value");
			tc.setDisplayHint(value.getValue());
		}
	}

	/**
	 * Returns null when there is no Index element or it has no Value children, so the caller sets
	 * an index list only when at least one entry exists.
	 */
	private static ObjectType.IndexElement[] evaluateIndex(Element node) {
		List<ObjectType.IndexElement> indexes = new ArrayList<ObjectType.IndexElement>();
		NodeList nodeList = node.getElementsByTagName("Index");
		if (nodeList == null) {
			return null;
		}
		Element element = (Element) (nodeList.item(0));
		if (element == null) {
			return null;
		}
		nodeList = element.getElementsByTagName("Value");
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			element = (Element) nodeList.item(i);
			Attr attrName = element.getAttributeNode(ATTR_NAME);
			Attr impliedAttrName = element.getAttributeNode("implied");
			// implied is true only for a case-insensitive "true"; an absent attribute or any other
			// text such as "yes" gives false.
			boolean implied = impliedAttrName == null ? false : impliedAttrName
					.getValue().equalsIgnoreCase("true");
			indexes.add(new ObjectType.IndexElement(attrName.getValue(), implied));
		}
		return indexes.isEmpty() ? null : indexes.toArray(new ObjectType.IndexElement[0]);
	}

	/**
	 * Returns null when no DefValue descendant exists. Otherwise the first of long, octetstring,
	 * string, objectName and oid that is present decides the type, in that order; for example,
	 * long="5" together with string="x" yields Long 5. With none of them, the names of its Value
	 * children come back as a List of String, possibly empty.
	 */
	private static Object evaluateDefValue(Element node) {
		List<String> values = new ArrayList<String>();
		NodeList nodeList = node.getElementsByTagName("DefValue");
		if (nodeList == null) {
			return null;
		}
		Element element = (Element) (nodeList.item(0));
		if (element == null) {
			return null;
		}
		Attr longValue = element.getAttributeNode("long");
		Attr octetStringValue = element.getAttributeNode("octetstring");
		Attr string = element.getAttributeNode("string");
		Attr objectName = element.getAttributeNode("objectName");
		Attr oid = element.getAttributeNode("oid");

		if (longValue != null) {
			// new Long(String) parses decimal text, so a value such as "0x10" throws
			// NumberFormatException.
			return new Long(longValue.getValue());
		}
		if (octetStringValue != null){
			return OctetString.create(octetStringValue.getValue());
		}
		if (string != null) {
			return string.getValue();
		}
		if (objectName != null) {
			return new ObjectName(objectName.getValue());
		}
		if (oid != null) {
			return new Oid(oid.getValue());
		}
		nodeList = element.getElementsByTagName("Value");
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			element = (Element) nodeList.item(i);
			Attr attrName = element.getAttributeNode(ATTR_NAME);
			values.add(attrName.getValue());
		}
		return values;
	}

	/**
	 * Each Enumeration element needs name and value, and value goes through Integer32.decode.
	 * Returns null when no Enumeration exists, so evaluateSyntax skips the enum step.
	 */
	private static MibEnum evaluateEnum(Element node) {
		NodeList nodeList = node.getElementsByTagName("Enumeration");
		MibEnum enumeration = new MibEnum();

		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Element element = (Element) nodeList.item(i);
			Attr name = element.getAttributeNode(ATTR_NAME);
			Attr value = element.getAttributeNode("value");
			enumeration.addEntry(new MibEnum.Entry(Integer32.decode(value.getValue()),
					name.getValue()));
		}
		return nodeList.getLength() == 0 ? null : enumeration;
	}

	/**
	 * A Range with only value is a single point, e.g. value="8" gives 8; with upperValue it spans
	 * both bounds, e.g. value="0" upperValue="255". Both are parsed as decimal long, and the
	 * result is null when no Range exists.
	 */
	private static Ranges evaluateRanges(Element node) {
		NodeList nodeList = node.getElementsByTagName("Range");
		Ranges ranges = new Ranges();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			Attr value = element.getAttributeNode("value");
			Attr upperValue = element.getAttributeNode("upperValue");
			if (upperValue == null) {
				ranges.add(new Ranges.Range(Long.parseLong(value.getValue())));
			} else {
				ranges.add(new Ranges.Range(Long.parseLong(value.getValue()),
						Long.parseLong(upperValue.getValue())));
			}
		}
		return nodeList.getLength() == 0 ? null : ranges;
	}

	/**
	 * Records each Import as a name and the module it comes from; both attributes are required.
	 */
	private static void evaluateImports(MibDefinition def, Element node) {
		NodeList nodeList = node.getElementsByTagName("Import");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			Attr name = element.getAttributeNode(ATTR_NAME);
			Attr from = element.getAttributeNode("from");

			def.addImport(name.getValue(), from.getValue());
		}
	}

}
