/*
 * Writes the tables of an OCFConfig into a DOM "MibData" element. writeConfigData collects the MIB
 * definitions behind the tables and calls writeMIB once per definition, in name order. writeMIB
 * emits one Table or Scalar element for each table of that MIB, in table-name order. Only
 * attributes whose names are in allAttributes are written. A value that cannot be written is
 * marked with an "exception" attribute instead of text.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.NoSuchInstance;
import hmi.network.mib.Converter;
import hmi.network.mib.MibDefinition;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Syntax;
import hmi.network.mib.table.AttributeNotDefinedException;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;
import hmi.network.ocf.OCFConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@GwtIncompatible
class MIBConfigWriter extends SQLConfigWriter {

    private final OCFConfig ocfConfig;
    private final Set<String> allAttributes;

    MIBConfigWriter(OCFConfig ocfConfig, Set<String> allAttributes) {
        this.ocfConfig = ocfConfig;
        this.allAttributes = allAttributes;
    }

    @Override
    Element writeConfigData(Document doc) {
        Element configData = createElementNS(doc, "MibData");
        // The set keeps a definition shared by several tables from being written twice, as far as
        // MibDefinition equality tells them apart.
        Set<MibDefinition> mibSet = new HashSet<MibDefinition>();
        ocfConfig.getTables().forEach(t -> {
            mibSet.add(t.getParentAttribute().getMIBDefintion());
        });
        // HashSet order is unspecified, so sorting by name keeps the output order stable between
        // runs.
        mibSet.stream().sorted((t, t1) -> t.getName().compareTo(t1.getName())).forEach(mibReference -> {
            writeMIB(doc, mibReference, configData, allAttributes);
        });
        return configData;
    }

    private void writeMIB(Document doc, MibDefinition refStructMib, Element configData, Set<String> allAttributes) {
        Element mibElement = createNamedElement(doc, "MIB", refStructMib.getName());
        configData.appendChild(mibElement);
        // Tables are matched to the MIB by definition name, not identity, and the full table list
        // is scanned again for each MIB.
        ocfConfig.getTables().stream().filter(t -> {
            return t.getParentAttribute().getMIBDefintion().getName().equals(refStructMib.getName());
        }).sorted((t, t1) -> t.getName().compareTo(t1.getName())).forEach(table -> {
            // A parent attribute whose name ends in "Entry" is a row definition in the SNMP naming
            // convention, so it is written as a Table. Anything else is written as a Scalar.
            Element nodeElement = table.getParentAttribute().getFullyQualifiedName2().getName().endsWith("Entry")
                    ? writeTable(doc, table, allAttributes)
                    : writeScalar(doc, table, allAttributes);
            mibElement.appendChild(nodeElement);
        });
    }

    private Element writeScalar(Document doc, MibTable clientTable, Set<String> allAttributes) {
        Element scalar = createNamedElement(doc, "Scalar", clientTable.getParentAttribute().getName());
        // A scalar group keeps its values in the first entry. When that entry is null, every
        // listed attribute is written with exception noSuchObject.
        MibTableEntry entry = clientTable.getEntryAt(0);
        List<ObjectType> attrList = Arrays.asList(clientTable.getAttributes());
        // Attributes are written in the order getAttributes returns them, minus those not named in
        // allAttributes.
        attrList.stream().filter(t -> {
            return allAttributes.contains(t.getName());
        }).forEach(varName -> {
            Element attribute = createNamedElement(doc, "Attribute", varName.getName());
            if (entry == null) {
                attribute.setAttribute("exception", "noSuchObject");
            }
            else {
                try {
                    ASN1Class value = entry.getValue(varName.getName());
                    // A missing value and the NoSuchInstance marker are both written as
                    // noSuchObject. An attribute the entry does not define is written as noChild.
                    if (value == null) {
                        attribute.setAttribute("exception", "noSuchObject");
                    }
                    else if (NoSuchInstance.INSTANCE.equals(value)) {
                        attribute.setAttribute("exception", "noSuchObject");
                    }
                    else {
                        Syntax syntax = varName.getSyntax();
                        // The value is rendered as text through the attribute's own Syntax in
                        // converter format, with no extra converter.
                        String stringValue = syntax.convertAsn1Object2String(value, Syntax.Format.converter, Converter.NONE_CONVERTER);
                        attribute.setTextContent(stringValue);
                    }
                } catch (AttributeNotDefinedException e) {
                    attribute.setAttribute("exception", "noChild");
                }

            }
            scalar.appendChild(attribute);
        });
        return scalar;
    }

    /**
     * Writes one Entry element per row. Its attributes follow the row definition's sorted leaf
     * names, filtered by allAttributes. In rows, a null value becomes noSuchInstance, while the
     * NoSuchInstance marker becomes noSuchObject.
     */
    private Element writeTable(Document doc, MibTable clientTable, Set<String> allAttributes) {
        Element table = createNamedElement(doc, "Table", clientTable.getName());
        ObjectType entryAttribute = (ObjectType) clientTable.getParentAttribute();
        clientTable.getEntryList().stream().forEach(tableEntry -> {
            Element entry = createElementNS(doc, "Entry");
            entryAttribute.getAllLeafObjectsSorted().stream().filter(varName -> allAttributes.contains(varName)).forEach(varName -> {
                Element attribute = createNamedElement(doc, "Attribute", varName);
                ASN1Class value = tableEntry.getValue(varName);
                if (value == null) {
                    attribute.setAttribute("exception", "noSuchInstance");
                }
                else if (NoSuchInstance.INSTANCE.equals(value)) {
                    attribute.setAttribute("exception", "noSuchObject");
                }
                else {
                    // The syntax is looked up by name through the row's MIB definition for every
                    // value written.
                    Syntax syntax = entryAttribute.getMIBDefintion().resolveObjectType(varName).getSyntax();
                    attribute.appendChild(doc.createTextNode(syntax.convertAsn1Object2String(value, Syntax.Format.converter, Converter.NONE_CONVERTER)));
                }
                entry.appendChild(attribute);
            });
            table.appendChild(entry);
        });
        return table;
    }

}
