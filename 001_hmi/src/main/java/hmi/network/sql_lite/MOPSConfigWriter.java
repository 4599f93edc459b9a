/*
 * Writes SQL query results into the same "MibData" DOM layout, from a map of request keys to
 * RequestData holding a result set and the requested attributes. writeConfigData groups the
 * entries by the namespace of each key's object name. It then calls writeMIB per namespace in
 * sorted order. writeMIB sorts the objects by name and sends names ending in "Entry" to writeTable
 * and the rest to writeScalar. Both read NavigableResultSet entries and render each value through
 * convertToOcfFormat, marking unreadable values with an "exception" attribute.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.asn1.NoSuchInstance;
import hmi.network.mib.Converter;
import hmi.network.mib.Mib;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Syntax;
import hmi.network.mib.table.AttributeNotDefinedException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

@GwtIncompatible
class MOPSConfigWriter extends SQLConfigWriter {

    /**
     * Pairs an object's name, without its namespace, with its request data, so that writeMIB can
     * sort the objects and pick the element kind.
     */
    private static class Data {

        String objectName;
        SQLDataProviderAdapter.RequestData requestData;

        private Data(String name, SQLDataProviderAdapter.RequestData value) {
            this.objectName = name;
            this.requestData = value;
        }

    }

    private final Map<SQLDataProviderAdapter.NamedKey, SQLDataProviderAdapter.RequestData> dataMap;
    private final Mib mib;

    MOPSConfigWriter(Mib mib, Map<SQLDataProviderAdapter.NamedKey, SQLDataProviderAdapter.RequestData> map) {
        this.dataMap = map;
        this.mib = mib;
    }

    @Override
    Element writeConfigData(Document doc) {
        Element configData = createElementNS(doc, "MibData");
        // Groups the request entries by namespace. For example, two keys in namespace A and one in
        // namespace B give a list of two Data for A and a list of one Data for B.
        Map<String, List<Data>> map = new HashMap<String, List<Data>>();
        dataMap.entrySet().forEach(entry -> {
            ObjectName name = entry.getKey().getObjectName();
            List<Data> d = map.get(name.getNamespace());
            if (d == null) {
                map.put(name.getNamespace(), d = new ArrayList<Data>());
            }
            d.add(new Data(name.getName(), entry.getValue()));
        });
        // The namespace order of a HashMap is unspecified, so the keys are sorted to give a stable
        // MIB order.
        map.keySet().stream().sorted().forEach(mibName -> {
            writeMIB(doc, mibName, configData, map.get(mibName));
        });
        return configData;
    }

    private void writeMIB(Document doc, String refStructMib, Element configData, List<Data> dataList) {
        Element mibElement = createNamedElement(doc, "MIB", refStructMib);
        configData.appendChild(mibElement);
        dataList.stream().sorted((t, t1) -> t.objectName.compareTo(t1.objectName))
                .map(data -> data.objectName.endsWith("Entry")
                ? writeTable(doc, data, refStructMib)
                : writeScalar(doc, data))
                .forEach(nodeElement -> mibElement.appendChild(nodeElement));
    }

    private Element writeTable(Document doc, Data data, String mibName) {
        Element table = createNamedElement(doc, "Table", new ObjectName(data.objectName).getName());
        data.requestData.resultSet.getEntryList().stream().forEach(tableEntry -> {
            Element entry = createElementNS(doc, "Entry");
            // Leaf names come from the MIB's definition of the row object. Only those requested,
            // compared as ObjectName in this namespace, become attributes, in sorted leaf order.
            mib.resolveObjectType(mibName, data.objectName).getAllLeafObjectsSorted().stream()
                    .filter(t -> data.requestData.attributeList.contains(new ObjectName(t, mibName)))
                    .forEach(varName -> {
                        Element attribute = createNamedElement(doc, "Attribute", varName);
                        try {
                            ObjectType ot = mib.getObjectType(mibName, varName);
                            // A null value and a failed read or conversion are both written as
                            // noChild.
                            Object value = tableEntry.getObject(varName);
                            if (value != null) {
                                attribute.appendChild(doc.createTextNode(convertToOcfFormat(ot, value)));
                            }
                            else {
                                attribute.setAttribute("exception", "noChild");
                            }
                        } catch (SQLException ex) {
                            attribute.setAttribute("exception", "noChild");
                        }
                        entry.appendChild(attribute);
                    });
            table.appendChild(entry);
        });
        return table;
    }

    private Element writeScalar(Document doc, Data data) {
        Element scalar = createNamedElement(doc, "Scalar", new ObjectName(data.objectName).getName());
        // A scalar group is read from the first row of the result. When that row is null, every
        // requested attribute gets exception noSuchObject.
        NavigableResultSet.Entry entry = data.requestData.resultSet.getEntryList().get(0);
        // Unlike tables, every requested attribute is written, in attributeList order, with no
        // filter against the MIB.
        data.requestData.attributeList.stream().forEach(varName -> {
            Element attribute = createNamedElement(doc, "Attribute", varName.getName());
            if (entry == null) {
                attribute.setAttribute("exception", "noSuchObject");
            }
            else {
                try {
                    Object value = entry.getObject(varName.getName());
                    // Null and the NoSuchInstance marker both map to noSuchObject, the same as for
                    // scalars in MIBConfigWriter.
                    if (value == null) {
                        attribute.setAttribute("exception", "noSuchObject");
                    }
                    else if (NoSuchInstance.INSTANCE.equals(value)) {
                        attribute.setAttribute("exception", "noSuchObject");
                    }
                    else {
                        attribute.setTextContent(convertToOcfFormat(mib.getObjectType(varName), value));
                    }
                } catch (AttributeNotDefinedException | SQLException e) {
                    attribute.setAttribute("exception", "noChild");
                }
            }
            scalar.appendChild(attribute);
        });
        return scalar;
    }

    /**
     * Converts in two steps: the SQL value is first turned into the ASN.1 object for the
     * attribute's type, then rendered as text by the attribute's syntax. An SQLException from
     * either step reaches the callers, which record it as noChild.
     */
    private static String convertToOcfFormat(ObjectType attr, Object sqlValue) throws SQLException {
        return attr.getSyntax().convertAsn1Object2String(SQLUtils.convert2ASN1(attr, sqlValue), Syntax.Format.converter, Converter.NONE_CONVERTER);
    }

}
