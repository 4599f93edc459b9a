/*
 * Writes the definitions held by a Mib as XML. main loads MIB text files through MibLoader, then
 * writes one XML file per module plus a combined mibs.xml. serialize writes selected modules
 * together with the modules they import, directly or indirectly. Every path builds a DOM with
 * writetoDoc, which emits one Definition element per module in name order, and sends it through a
 * Transformer set to indented UTF-8. run also validates the result against the mib.xsd resource.
 */
package hmi.network.mib;

import hmi.dom.base.XmlDocHelper;
import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MibSerializer {

  public static final String MIBS_XML_FILENAME = "mibs.xml";

  private static final XmlDocHelper XML_HELPER = new XmlJavaDocHelper();

  private static final String MIBXSD = "/mib.xsd";

  private static final String ARG_OUTPUT_DIR = "-outputDir";

  private static final String ARG_MIB_DIR = "-mibDir";

  private static final String ARG_BL = "-bl";

  private static final String ARG_REVERSE = "-reverse";

  /**
   * -mibDir and -outputDir each take the next argument, -bl takes a name for BLNameMapper.create,
   * and -reverse takes none. Any failure, including an option with no value, reaches the catch
   * below, which prints usage and exits with status 1.
   */
  public static void main(String... args) throws Exception {

    boolean reverse = false;
    String mibDir = null;
    String outputDir = null;
    NameMapper nameMapper = new NameMapper();
    try {
      // Starting at -1 and pre-incrementing visits indices 0 to length-1; ++i in the body consumes
      // an option's value so the loop skips it next round.
      for (int i = -1; ++i < args.length;) {
        if (args[i].equals(ARG_REVERSE)) {
          reverse = true;
          continue;
        }

        if (args[i].equals(ARG_MIB_DIR)) {
          mibDir = args[++i];
        }

        if (args[i].equals(ARG_OUTPUT_DIR)) {
          outputDir = args[++i];
        }

        if (args[i].equals(ARG_BL)) {
          nameMapper = BLNameMapper.create(args[++i]);
        }

      }

      System.out.println("Arguments: " + Arrays.deepToString(args));

      Mib mib = new Mib();
      if (reverse) {
        // With -reverse, the chosen mapper (default or BL) is wrapped so that names map in the
        // opposite direction.
        mib.setNameMapper(new NameMapper.ReverseNameMapper(nameMapper));
      } else {
        mib.setNameMapper(nameMapper);
      }
      MibLoader loader = new MibLoader(mib);
      loader.setSingleThreaded(true);
      loader.setIgnoreMultipleMibDefintions(true);

      loader.loadMibs(mibDir);
      // Each loaded module gets its own mibName.xml without its imports. The XML is built in
      // memory and copied to the already opened file only after run returns, so a failed
      // validation leaves that file empty.
      for (String mibName : mib.getMibList()) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
          try (FileOutputStream xmlOut = new FileOutputStream(outputDir + "/" + mibName + ".xml")) {
            StreamResult result = new StreamResult(out);
            MibSerializer ms = new MibSerializer();
            List<String> l = new ArrayList<String>();
            l.add(mibName);
            ms.run(mib, result, l, false);
            out.writeTo(xmlOut);
          }
        }
      }
      // mibs.xml holds every module under one container root and is written without schema
      // validation.
      try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
        try (FileOutputStream xmlOut = new FileOutputStream(outputDir + "/" + MIBS_XML_FILENAME)) {
          StreamResult result = new StreamResult(out);
          writeSingleFile(result, mib);
          out.writeTo(xmlOut);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      System.err.println("Unknown or wrong arguments: ");
      System.err.println("Arguments: " + Arrays.deepToString(args));
      System.err.println("Program-Options: \n" + ARG_BL
              + " <brandlabeling company> e.g. acme, ... \n" + ARG_MIB_DIR + " <Mib directories (semi-colon separated) of the MIBs>\n"
              + ARG_REVERSE + " enable reverse mapping\n" + ARG_OUTPUT_DIR + " <Output Path>\n");
      System.exit(1);
    }
  }

  /**
   * MIB-CONTAINER is the document root, with one MIB element per module, each holding a single
   * Definition without imported modules. The output properties are set inside the loop, so with no
   * modules the transformer's defaults apply.
   */
  public static void writeSingleFile(Result result, Mib mib) throws IllegalArgumentException,
          TransformerFactoryConfigurationError, IOException, TransformerConfigurationException,
          TransformerException {
    Document doc = XML_HELPER.createDocument();
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = transformerFactory.newTransformer();
    MibSerializer ms = new MibSerializer();
    Element mibContainerElement = ms.appendElement(doc, doc, "MIB-CONTAINER");
    for (String mibName : mib.getMibList()) {
      ms.writetoDoc(doc, mibContainerElement, mib, Arrays.asList(mibName), false);
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    }

    DOMSource source = new DOMSource(doc);
    transformer.transform(source, result);
  }

  /**
   * If mibDefintionNameList is empty, all mibs are written to the result, else only the mibs of
   * mibDefintionNameList together with the mibs they depend on.
   */
  static void serialize(Mib mib, Result result, List<String> mibDefintionNameList) throws Exception {
    MibSerializer ms = new MibSerializer();
    // The set drops duplicate names. An empty request is widened to every loaded module, and run
    // is told to add their imports.
    HashSet<String> uniqueMibNames = new HashSet<String>(mibDefintionNameList);
    if (uniqueMibNames.isEmpty()) {
      for (String mibDefintionName : mib.getMibList()) {
        uniqueMibNames.add(mibDefintionName);
      }
    }
    ms.run(mib, result, uniqueMibNames, true);
  }

  /**
   * Adds each module that mibName imports and recurses into it, building the full chain of
   * imports. Every imported name must resolve to a loaded definition, because the result of
   * getMIBDefinition is dereferenced.
   */
  private static void addDependendMibs(Mib mib, Collection<String> mibDefintionNameList, String mibName) {
    MibDefinition mibDef = mib.getMIBDefinition(mibName);
    for (String importedMib : mibDef.getImportModuleNameList()) {
      mibDefintionNameList.add(importedMib);
      addDependendMibs(mib, mibDefintionNameList, importedMib);
    }
  }

  /**
   * The DOM is written to result before validation, so output that fails the mib.xsd check has
   * already been written when the exception is thrown.
   */
  private void run(Mib mib, Result result, Collection<String> mibDefinitionNameList,
          boolean includeDependedMibs) throws Exception {
    Document doc = XML_HELPER.createDocument();
    writetoDoc(doc, doc, mib, mibDefinitionNameList, includeDependedMibs);
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = transformerFactory.newTransformer();

    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");

    DOMSource source = new DOMSource(doc);
    transformer.transform(source, result);
    XML_HELPER.validate(XML_HELPER.transformToString(doc), MIBXSD);

  }

  /**
   * With includeDependedMibs the name set grows to every module reached through imports, and the
   * HashSet removes repeats. For example, A importing B and C, with B importing C, yields {A, B,
   * C}.
   */
  private void writetoDoc(Document doc, Node parentNode, Mib mib,
          Collection<String> mibDefintionNameList, boolean includeDependedMibs) {
    Set<String> allMibDefintionNameList = new HashSet<String>();
    if (includeDependedMibs) {
      for (String mibDefintionName : mibDefintionNameList) {
        allMibDefintionNameList.add(mibDefintionName);
        allMibDefintionNameList.addAll(mib.getMIBDefinition(mibDefintionName)
                .getImportModuleNameList());
        addDependendMibs(mib, allMibDefintionNameList, mibDefintionName);
      }
    } else {
      allMibDefintionNameList.addAll(mibDefintionNameList);
    }

    String[] sortedMibDefinationNames = allMibDefintionNameList.toArray(new String[] {});
    // mibs are written sorted by name
    Arrays.sort(sortedMibDefinationNames);
    Element mibEl = appendElement(doc, parentNode, "MIB");

    for (String mibName : sortedMibDefinationNames) {
      // These per-module sets hold fully qualified names already written: tc for textual
      // conventions, shared by the ObjectType path and the standalone path so each appears once,
      // and mc for identities and identifiers.
      final HashSet<String> tc = new HashSet<>();
      final HashSet<String> mc = new HashSet<>();
      Element defEl = appendElement(doc, mibEl, "Definition", "name", mibName);

      // Import
      mib.getMIBDefinition(mibName).getImportList()
              .forEach(importedName -> appendElement(doc, defEl, "Import", "name", importedName, "from", mib
                      .getMIBDefinition(mibName).getNamespace(importedName)));
      // The type checks run in order and the first match wins, so an attribute matching an earlier
      // branch never reaches the MibAttribute branch. Attributes matching none of them are
      // skipped.
      for (Attribute attribute : mib.getMIBDefinition(mibName).getAttributes()) {
        if (attribute instanceof ObjectType) {
          ObjectType ot = (ObjectType) attribute;
          MibDefinition mibDef = mib.getMIBDefinition(mibName);

          // ObjectTypes are filtered by this definition's containsAttribute, while the other kinds
          // below compare their namespace with mibName.
          if (mibDef.containsAttribute(attribute.getName())) {
            // OID holds only the last sub-identifier and Parent names the parent node. Children
            // follow in the order DefValue, Description, Syntax, Index.
            Element otEl = appendElement(doc, defEl, "ObjectType", "name", attribute.getName(),
                    "OID", Integer.toString(ot.getSubId()), "Parent", ot.getParentName(), "access", ot
                            .getAccess().getId(), "status", ot.getStatusType().toString());
            if (ot.getAugments() != null) {
              otEl.setAttribute("augments", ot.getAugments());
            }
            defEl.appendChild(otEl);
            writeDefValue(doc, otEl, ot.getDefValue());
            writeComment(doc, otEl, ot.getFormatedDescription());
            writeSyntax(doc, otEl, ot.getSyntax());
            writeIndexList(doc, otEl, ot.getIndexElementList());
            TextualConvention textualConvention = ot.getTextualConvention();
            // A convention the object uses is written beside it only when it is declared in this
            // module.
            if (textualConvention != null && textualConvention.getNamespace().equals(mibName)) {
              if (tc.add(textualConvention.getFullyQualifiedName())) {
                writeTextualConvention(doc, defEl, textualConvention);
              }
            }
          }
        } else if (attribute instanceof ModuleIdentity) {
          ModuleIdentity ot = (ModuleIdentity) attribute;
          if (attribute.getNamespace().equals(mibName)) {
            if (mc.add(attribute.getFullyQualifiedName())) {
              Element moduleIdentity = appendElement(doc, defEl, "ModuleIdentity", "name",
                      attribute.getName(), "OID", Integer.toString(ot.getSubId()), "Parent",
                      ot.getParentName(), "description", ot.getDescription(), "lastUpdated",
                      ot.getLastUpdated(), "organization", ot.getOrganization(), "contactInfo",
                      ot.getContactInfo());

              Element e = appendElement(doc, moduleIdentity, "Versions");

              ot.getVersionList().forEach(
                      d -> appendElement(doc, e, "Version", "description", d.description,
                              "revision", d.revision));
            }
          }
        } else if (attribute instanceof ObjectIdentity) {
          ObjectIdentity ot = (ObjectIdentity) attribute;
          if (attribute.getNamespace().equals(mibName)) {
            if (mc.add(attribute.getFullyQualifiedName())) {
              appendElement(doc, defEl, "ObjectIdentity", "name", attribute.getName(), "OID",
                      Integer.toString(ot.getSubId()), "Parent", ot.getParentName(), "description",
                      ot.getFormatedDescription());
            }
          }
        } else if (attribute instanceof TrapType) {
          // a trap has no parent: it is written as MibDefXMLParser reads it back
          TrapType trap = (TrapType) attribute;
          // Every TrapType attribute is written, with no namespace or duplicate check; its
          // sub-identifier goes into index.
          appendElement(doc, defEl, "TrapType", "name", trap.getName(), "enterprise", trap.getEnterprise(),
                  "index", Integer.toString(trap.getSubId()));
        } else if (attribute instanceof MibAttribute) {
          MibAttribute ot = (MibAttribute) attribute;
          if (attribute.getNamespace().equals(mibName)) {
            if (mc.add(attribute.getFullyQualifiedName())) {
              // Any other MibAttribute becomes an ObjectIdentifier with only a name, a
              // sub-identifier and a parent.
              appendElement(doc, defEl, "ObjectIdentifier", "name", attribute.getName(), "OID",
                      Integer.toString(ot.getSubId()), "Parent", ot.getParentName());

            }
          }
        } else if (attribute instanceof TextualConvention) {
          TextualConvention textualConvention = (TextualConvention) attribute;
          if (textualConvention.getNamespace().equals(mibName)) {
            if (tc.add(textualConvention.getFullyQualifiedName())) {
              writeTextualConvention(doc, defEl, textualConvention);
            }
          }
        }
      }
    }
  }

  private void writeTextualConvention(Document doc, Element parent,
          TextualConvention textualConvention) {
    Element e = appendElement(doc, parent, "TextualConvention", "name", textualConvention.getName());
    writeSyntax(doc, e, textualConvention.getSyntax());
    if (textualConvention.getDisplayHint() != null) {
      appendElement(doc, e, "DisplayHint", "value", textualConvention.getDisplayHint());
    }
  }

  private void writeComment(Document doc, Element parent, String description) {
    if (description != null) {
      appendElement(doc, parent, "Description", "text", description);
    }
  }

  /**
   * The runtime type of the default chooses the XML attribute: octet strings are written as hex,
   * and Long, String, ObjectName and Oid are written through toString. A List gives one Value
   * child per element, each cast to String. Any other type leaves an empty DefValue.
   */
  private void writeDefValue(Document doc, Element parent, Object defValue) {
    if (defValue != null) {
      Element defEl = appendElement(doc, parent, "DefValue");
      if (defValue instanceof Long) {
        defEl.setAttribute("long", defValue.toString());
      } else if (defValue instanceof OctetString) {
        defEl.setAttribute("octetstring", ((OctetString) defValue).toHexString());
      } else if (defValue instanceof String) {
        defEl.setAttribute("string", defValue.toString());
      } else if (defValue instanceof ObjectName) {
        defEl.setAttribute("objectName", defValue.toString());
      } else if (defValue instanceof Oid) {
        defEl.setAttribute("oid", defValue.toString());
      } else if (defValue instanceof List) {
        for (String el : (List<String>) defValue) {
          appendElement(doc, defEl, "Value", "name", el);
        }
      }
    }
  }

  /**
   * A null list writes no Index element and an empty list writes an empty one; implied="true" is
   * set only on implied entries.
   */
  private void writeIndexList(Document doc, Element parent, List<ObjectType.IndexElement> indexList) {
    if (indexList != null) {
      Element e = appendElement(doc, parent, "Index");
      for (ObjectType.IndexElement ia : indexList) {
        if (ia.isImplied()) {
          appendElement(doc, e, "Value", "name", ia.name, "implied", "true");
        } else {
          appendElement(doc, e, "Value", "name", ia.name);
        }
      }
    }
  }

  /**
   * syntax must be non-null. Only one kind of child is written, checked in this order: enumeration
   * entries, kibble entries, then size ranges. An enum syntax whose getEnum() is null gets no
   * children. A range 1..10 becomes value="1" upperValue="10", while a single value 5 has no
   * upperValue.
   */
  private void writeSyntax(Document doc, Element parent, Syntax syntax) {
    Element sEl = appendElement(doc, parent, "Syntax", "name", syntax.getName());
    if (syntax.isEnum(false)) {
      if (syntax.getEnum() != null) {
        List<MibEnum.Entry> mibEnumList = syntax.getEnum().getEnumList();
        mibEnumList.forEach(mev -> appendElement(doc, sEl, "Enumeration", "name", mev
                .getStringValue(), "value", mev.getIntValue()));
      }
    } else if (syntax.getKibbles(false) != null) {
      List<MibEnum.Entry> mibEnumList = syntax.getKibbles().getEnumList();
      mibEnumList.forEach(mev -> appendElement(doc, sEl, "Enumeration", "name", mev
              .getStringValue(), "value", mev.getIntValue()));
    } else if (syntax.getSize() != null) {
      Ranges ranges = syntax.getSize();
      List<Ranges.Range> list = ranges.getUnmodifiableRangeList();
      for (Ranges.Range range : list) {
        Element e = doc.createElement("Range");
        sEl.appendChild(e);
        e.setAttribute("value", Long.toString(range.getValue()));
        if (range.getUpperValue() != null) {
          e.setAttribute("upperValue", Long.toString(range.getUpperValue()));
        }
      }
    }
  }

  /**
   * para holds name/value pairs read two at a time, so its length must be even. Values go through
   * toString and null becomes an empty string, so ("name", "x", "from", null) sets name="x" and
   * from="".
   */
  private Element appendElement(Document doc, Node parent, String elName, Object... para) {
    Element e = doc.createElement(elName);
    parent.appendChild(e);
    for (int i = 0; i < para.length; i += 2) {
      e.setAttribute(para[i].toString(), para[i + 1] == null ? "" : para[i + 1].toString());
    }
    return e;
  }

}
