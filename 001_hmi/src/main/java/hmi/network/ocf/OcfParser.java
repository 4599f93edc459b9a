/*
 * Turns an OCF XML document into an OCFConfig. readHeader fills the product id, version numbers,
 * user name and security level from the Header element. parseData then loads each MIB named by a
 * MIB element and turns its Scalar and Table children into MibTables, which parse adds to the
 * config. Attribute text goes through getValue, which returns null for comment-only content and
 * sends EncryptedData to decrypt, and then through the converter chosen by the attribute's convert
 * name. ocfConfig, tableList and the encryption fields are instance state that builds up across
 * calls, and Mode decides whether entries start from sample values.
 */
package hmi.network.ocf;

import hmi.dom.base.ParseException;
import hmi.dom.base.ValidateException;
import hmi.dom.base.XmlDocHelper;
import hmi.network.base.asn1.NoSuchObject;
import hmi.network.mib.Converter;
import hmi.network.mib.Mib;
import hmi.network.mib.MibDefinition;
import hmi.network.mib.MibException;
import hmi.network.mib.MibUtils;
import hmi.network.mib.NotConvertableException;
import hmi.network.mib.ObjectName;
import hmi.network.mib.Syntax;
import hmi.network.mib.table.CreateTableStmt;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse the OCF file.
 */
public class OcfParser {

    public static final String MODE = "mode";

    /**
     * FILL starts each new entry from sample values before the file's attributes are applied.
     * LEAVE_EMPTY leaves every column the file does not set as NoSuchObject.
     */
    public enum Mode {
        FILL, LEAVE_EMPTY
    }

    /**
     * Schema resource handed to docHelper whenever validation is on.
     */
    private static final String OCF_XSD = "/xsd/ocf.xsd";

    final XmlDocHelper docHelper;
    private static final Logger LOGGER = Logger.getLogger("OCF");
    /**
     * Header values and tables are written into this one object, and every parse call returns this
     * same instance.
     */
    private final OCFConfig ocfConfig = new OCFConfig();
    /**
     * Filled by parseChilds for every MIB element and never cleared, so a second parse on the same
     * instance still holds the first document's tables.
     */
    private final List<MibTable> tableList = new ArrayList<MibTable>();
    /**
     * Set together with encrypted, and only when the Header has an encryptionMagic variable;
     * readHeader compares it with EXPECTED_ENCRYPTION_MAGIC.
     */
    private String encryptionMagic;
    boolean encrypted = false;
    private final static String EXPECTED_ENCRYPTION_MAGIC = "HiOSMAGIC";
    private Mode mode = Mode.FILL;
    private final Mib mib;
    private Converter ifNameConverter;
    private Converter portlistConverter;
    /**
     * Passed to MibUtils.load so that each MIB named in the document is loaded into mib before its
     * tables are built.
     */
    private final MibUtils.DataResource dataResource;

    public OcfParser(Mib mib, MibUtils.DataResource dataResource, XmlDocHelper docHelper) {
        this.mib = mib;
        this.docHelper = docHelper;
        this.dataResource = dataResource;
    }

    /**
     * Affects only the InputStream overloads; parse(String) validates whatever this flag says.
     */
    private boolean validate = true;

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Always throws in this class. Being package-private and non-final, it can be overridden by a
     * subclass in the same package.
     */
    String decompressText(String compressedData) throws IOException {
        throw new UnsupportedOperationException("Not able to decompress the file, use OCFEncryptionDataParser instead.");
    }

    /**
     * A Scalar element becomes a table named by ObjectName(scalar, MIB). The table has one entry
     * when the element has Attribute children and stays empty when it has none.
     */
    private MibTable parseScalar(Node scalarNode, MibDefinition mibName) throws
            NotConvertableException {

        String scalarName = getNamedItemValue(scalarNode, "name");
        LOGGER.fine("parse Scalar: " + mibName.getName() + "::" + scalarName);
        MibTable table = null;
        Entry entry = parseEntry(scalarNode);
        if (entry.getNames().length == 0) {
            LOGGER.fine("Scalar table contains no attributes: " + scalarName);
            table = new CreateTableStmt(new ObjectName(scalarName,
                    mibName.getName()).toString()).buildTable(mib);
        } else {
            table = new CreateTableStmt(new ObjectName(scalarName, mibName.getName()).toString()).
                    buildTable(mib);
            MibTableEntry mibEntry = table.createTableEntry();
            // In FILL the entry gets sample values; otherwise every column is NoSuchObject, so
            // columns the file omits read as missing.
            if (mode == Mode.FILL) {
                mibEntry.initWithSampleValues();
            } else {
                mibEntry.initValues(NoSuchObject.INSTANCE);
            }
            // Runs after initialisation so that the file's values override the sample or
            // NoSuchObject defaults.
            entry.transferValues(mibEntry);
            table.addEntry(mibEntry);
        }
        return table;
    }

    /**
     * Ordered name/value pairs from one Scalar or Entry element. A value is null when the
     * attribute carries a noChild or noSuchObject exception or holds only comments.
     */
    private static class Entry {

        List<AttributeValue> list = new ArrayList<AttributeValue>();

        public String[] getNames() {
            List<String> l = new ArrayList<String>();
            for (AttributeValue av : list) {
                l.add(av.name);
            }
            return l.toArray(new String[list.size()]);
        }

        private void transferValues(MibTableEntry mibEntry) throws NotConvertableException {
            for (AttributeValue av : list) {
                // Null values are skipped, so that column keeps whatever the entry was initialised
                // with.
                if (av.value != null) {
                    mibEntry.setValue(av.name, av.value, Syntax.Format.asn1Format);
                }
            }
        }

        private void add(AttributeValue attributeValue) {
            list.add(attributeValue);
        }

        private static class AttributeValue {

            String name;
            String value;

            private AttributeValue(String name, String value) {
                this.name = name;
                this.value = value;
            }
        }
    }

    /**
     * Returns true only when there is at least one child and every child is a comment. An empty
     * element returns false, so getValue yields "" for it rather than null.
     */
    private boolean containsOnlyCommentNodes(Node node) {
        NodeList nl = node.getChildNodes();
        boolean commentNodes = false;
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() != Node.COMMENT_NODE) {
                return false;
            }
            commentNodes = true;
        }
        return commentNodes;
    }

    /**
     * Reads only the direct children of the first Header element and ignores unknown names. A
     * version variable whose text is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private void parseHeaderIntern(Document document) {
        Node header = document.getElementsByTagName("Header").item(0);
        if (header != null) {
            for (int i = 0; i < header.getChildNodes().getLength(); i++) {
                Node section = header.getChildNodes().item(i);
                switch (section.getNodeName()) {
                    case "Variable":
                        String name = getNamedItemValue(section, "name");
                        switch (name) {
                            case "productId":
                                ocfConfig.setProductId(getValue(section));
                                break;
                            case "swMinorRelNum":
                                ocfConfig.getVersion().setMinorNo(Integer.parseInt(getValue(section)));
                                break;
                            case "swMajorRelNum":
                                ocfConfig.getVersion().setMajorNo(Integer.parseInt(getValue(section)));
                                break;
                            case "swBugfixRelNum":
                                ocfConfig.getVersion().setBugfixNo(Integer.parseInt(getValue(section)));
                                break;
                            case "encryptionMagic":
                                try {
                                    encryptionMagic = getValue(section);
                                    // The flag is raised only after the value has been read, and
                                    // readHeader checks it right after this method returns.
                                    encrypted = true;
                                } catch (Exception ex) {
                                    throw new DecryptionException(DecryptionException.Type.WRONG_PASSWORD, ex);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case "Access":
                        for (int j = 0; j < section.getChildNodes().getLength(); j++) {
                            Node accessVar = section.getChildNodes().item(j);
                            switch (accessVar.getNodeName()) {
                                case "Username":
                                    ocfConfig.setUsername(getValue(accessVar));
                                    break;
                                case "SecurityLevel":
                                    ocfConfig.setSecurityLevel(getValue(accessVar));
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A later Checksum child overwrites an earlier one. readFooter is the only caller, because
     * parse never reads the footer.
     */
    private void parseFooter(Document document) {
        Node footer = document.getElementsByTagName("Footer").item(0);
        if (footer != null) {
            for (int i = 0; i < footer.getChildNodes().getLength(); i++) {
                Node child = footer.getChildNodes().item(i);
                if (child.getNodeName().equals("Checksum")) {
                    ocfConfig.checksum = getNamedItemValue(child, "value");
                }
            }
        }
    }

    /**
     * MIB elements are handled in document order. Each one's MIB is loaded first, so its Scalar
     * and Table children resolve against that definition. A load failure becomes a
     * RuntimeException that names the MIB.
     */
    void parseData(Document document) throws NotConvertableException, ParseException,
            ValidateException {
        NodeList mibList = document.getElementsByTagName("MIB");
        MibDefinition mibDef = null;
        for (int i = 0; i < mibList.getLength(); i++) {
            Node mibNode = mibList.item(i);
            String mibName = getNamedItemValue(mibNode, "name");
            try {
                MibUtils.load(mib, dataResource, mibName);
                mibDef = mib.getMIBDefinition(mibName);
            } catch (MibException ex) {
                throw new RuntimeException("Cannot load required MIB: " + mibName);
            }
            NodeList childList = mibNode.getChildNodes();
            parseChilds(childList, tableList, mibDef);
        }
    }

    /**
     * getNamedItem returns null for a missing attribute, so calling this on an element without it
     * throws NullPointerException.
     */
    static String getNamedItemValue(Node node, String name) {
        return node.getAttributes().getNamedItem(name).getNodeValue();
    }

    /**
     * Only Scalar and Table children produce tables; any other node, such as a whitespace text
     * node, is skipped.
     */
    private void parseChilds(NodeList childList, List<MibTable> clientTables, MibDefinition mibName)
            throws NotConvertableException {
        for (int i = 0; i < childList.getLength(); i++) {
            MibTable ct = null;
            switch (childList.item(i).getNodeName()) {
                case "Scalar": {
                    ct = parseScalar(childList.item(i), mibName);
                    break;
                }
                case "Table": {
                    ct = parseTable(childList.item(i), mibName);
                    break;
                }
                default:
                    break;
            }
            if (ct != null) {
                clientTables.add(ct);
            }
        }
    }

    /**
     * Builds one table entry for each Entry child, in document order; other children are ignored.
     */
    private MibTable parseTable(Node tableNode, MibDefinition mibName) throws NotConvertableException {
        String tableName = getNamedItemValue(tableNode, "name");
        MibTable clientTable = new CreateTableStmt(new ObjectName(tableName, mibName.getName()).toString()).
                buildTable(mib);
        NodeList childs = tableNode.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node child = childs.item(i);
            if (child.getNodeName().equals("Entry")) {
                MibTableEntry mibEntry = clientTable.createTableEntry();
                // Every column starts as NoSuchObject. In FILL, sample values then overwrite those
                // columns, and the file's values are applied last.
                mibEntry.initValues(NoSuchObject.INSTANCE);
                if (mode == Mode.FILL) {
                    mibEntry.initWithSampleValues();
                }
                Entry entry = parseEntry(child);
                entry.transferValues(mibEntry);
                clientTable.addEntry(mibEntry);
            }
        }
        return clientTable;
    }

    private Entry parseEntry(Node entryNode) throws NotConvertableException {
        NodeList attributeNodes = entryNode.getChildNodes();
        Entry entry = new Entry();
        for (int i = 0; i < attributeNodes.getLength(); i++) {
            Node attributeNode = attributeNodes.item(i);
            if (attributeNode.getNodeName().equals("Attribute")) {
                String name = getNamedItemValue(attributeNode, "name");
                // The exception attribute takes priority, so such attributes keep a null value and
                // never reach the converter or decrypt.
                String mibValue = !isNoChildException(attributeNode)
                        && !isNoSuchObjectException(attributeNode) ? getValue(attributeNode) : null;
                // Without a convert attribute this is NONE_CONVERTER; an unknown converter name
                // throws IllegalArgumentException.
                Converter converter = getConverter(attributeNode);
                if (converter != null && mibValue != null) {
                    // A null value is not passed to the converter.
                    mibValue = converter.toAsn1String(mibValue);
                }
                entry.add(new Entry.AttributeValue(name, mibValue));
            }
        }
        return entry;
    }

    /**
     * Validates the text against the schema before parsing.
     */
    public OCFConfig parse(String data) throws IOException, NotConvertableException, ParseException,
            ValidateException {
        docHelper.validate(data, OCF_XSD);
        return parse(docHelper.parseDocument(data));
    }

    public OCFConfig parse(InputStream data) throws IOException, NotConvertableException, ParseException,
            ValidateException {
        // When validate is false a null schema is passed, so the stream is parsed without
        // validation.
        return parse(docHelper.parseDocument(data, validate ? OCF_XSD : null));
    }

    /**
     * Reads only the header, so ocfConfig gets header fields but no tables.
     */
    public OCFConfig parseHeader(InputStream data) throws IOException, NotConvertableException, ParseException,
            ValidateException {
        Document doc = docHelper.parseDocument(data, validate ? OCF_XSD : null);
        readHeader(doc);
        return ocfConfig;
    }

    private OCFConfig parse(Document doc) throws IOException, NotConvertableException, ParseException,
            ValidateException {
        // The header comes first, so a wrong encryption magic fails before any MIB is loaded.
        readHeader(doc);
        parseData(doc);
        ocfConfig.addAll(tableList);
        return ocfConfig;
    }

    void readHeader(Document doc) {
        parseHeaderIntern(doc);
        // encryptionMagic is set whenever encrypted is true, because parseHeaderIntern assigns
        // both together.
        if (encrypted && !encryptionMagic.equals(EXPECTED_ENCRYPTION_MAGIC)) {
            throw new RuntimeException("invalid password");
        }
    }

    void readFooter(Document doc) {
        parseFooter(doc);
    }

    /**
     * Checks the convert name against the interface-name converter, then portlist, then ASCII,
     * scrambled and IPv6. The first two are null until setIfNameConverter runs, and their names
     * then fall through to the exception.
     */
    private Converter getConverter(Node attributeNode) {
        Node convertNode = attributeNode.getAttributes().getNamedItem("convert");
        Converter converter = Converter.NONE_CONVERTER;
        if (convertNode != null) {
            String converterName = convertNode.getNodeValue();
            if (ifNameConverter != null && converterName.equals(ifNameConverter.getName())) {
                converter = ifNameConverter;
            } else if (portlistConverter != null && converterName.equals(portlistConverter.getName())) {
                converter = portlistConverter;
            } else if (converterName.equals(Converter.ASCIIConverter.getName())) {
                converter = Converter.ASCIIConverter;
            } else if (converterName.equals(Converter.SCRAMBLED_CONVERTER.getName())) {
                converter = Converter.SCRAMBLED_CONVERTER;
            } else if (converterName.equals(Converter.IPV6_CONVERTER.getName())) {
                converter = Converter.IPV6_CONVERTER;
            } else {
                throw new IllegalArgumentException("No converter defined for: " + converterName);
            }
        }
        return converter;
    }

    /**
     * Also builds the portlist converter on top of the given one. For example, "1,2,10" turns into
     * "01 02 0a" when the interface-name converter maps those tokens to 1, 2 and 10.
     */
    public void setIfNameConverter(Converter ifnameConverter) {
        this.ifNameConverter = ifnameConverter;
        this.portlistConverter = new Converter() {
            @Override
            public String toDisplayString(String asn1String) {
                throw new UnsupportedOperationException("Not supported yet.");
            }

            @Override
            public String toAsn1String(String displayString) {
                StringBuilder result = new StringBuilder();
                StringTokenizer st = new StringTokenizer(displayString, ",");
                while (st.hasMoreTokens()) {
                    // Reads the outer field on every call, and the result must be a decimal
                    // integer string or toHex throws NumberFormatException.
                    String port = OcfParser.this.ifNameConverter.toAsn1String(st.nextToken());
                    // Puts a space only between items, so the first port has no leading separator.
                    if (!result.toString().isEmpty()) {
                        result.append(" ");
                    }
                    result.append(toHex(port));
                }
                return result.toString();
            }

            @Override
            public String getName() {
                return "portlist";
            }

            private String toHex(String port) {
                // Pads a single hex digit with a zero, so 5 gives "05" and 10 gives "0a". Values
                // above 255 give three or more digits.
                String s = Integer.toHexString(Integer.parseInt(port));
                return (s.length() == 1) ? "0" + s : s;
            }
        };
    }

    private boolean isNoSuchObjectException(Node attributeNode) {
        Node exceptionNode = attributeNode.getAttributes().getNamedItem("exception");
        return (exceptionNode == null) ? false : exceptionNode.getNodeValue().equals("noSuchObject");
    }

    private boolean isNoChildException(Node attributeNode) {
        Node exceptionNode = attributeNode.getAttributes().getNamedItem("exception");
        return (exceptionNode == null) ? false : exceptionNode.getNodeValue().equals("noChild");
    }

    /**
     * When the first EncryptedData child exists, the text of its CipherData/CipherValue goes to
     * decrypt. Otherwise the element's full text content is used, or null if it holds only
     * comments.
     */
    private String getValue(Node attributeNode) {
        Node encryptedDataNode = getChild(attributeNode, "EncryptedData");
        if (encryptedDataNode == null) {
            return containsOnlyCommentNodes(attributeNode) ? null : attributeNode.getTextContent();
        } else {
            Node cipherDataNode = getChild(encryptedDataNode, "CipherData");
            Node cipherValueNode = getChild(cipherDataNode, "CipherValue");
            return decrypt(cipherValueNode.getTextContent());
        }
    }

    /**
     * Searches direct children only, not grandchildren, and returns the first match by node name
     * or null.
     */
    private Node getChild(Node node, String searchNodeName) {
        if (node.hasChildNodes()) {
            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                Node n = node.getChildNodes().item(i);
                if (n.getNodeName().equals(searchNodeName)) {
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * Always throws in this class; it is package-private and can be overridden like
     * decompressText.
     */
    String decrypt(String textContent) {
        throw new UnsupportedOperationException("Not able to decrypt the file, use OCFEncryptionDataParser instead.");
    }
}
