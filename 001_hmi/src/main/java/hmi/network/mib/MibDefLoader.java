package hmi.network.mib;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds MibDefinitions from MIB sources: XML documents of the form that MibSerializer writes, or
 * MIB modules in SMI text. The returned lists are mutable.
 */
@GwtIncompatible
class MibDefLoader {

    private static final String MIBXSD = "/mib.xsd";

    private MibDefLoader() {
    }

    /**
     * Parses and validates each source against /mib.xsd, then reads its Definition elements.
     */
    static List<MibDefinition> parseXML(NameMapper nameMapper, InputSource... sources)
            throws SAXException, IOException, MibException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        List<MibDefinition> mibDefList = new ArrayList<>();
        for (InputSource source : sources) {
            Document doc;
            try {
                doc = factory.newDocumentBuilder().parse(source);
            } catch (ParserConfigurationException ex) {
                throw new IllegalStateException(ex);
            }
            SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(MibDefLoader.class.getResource(MIBXSD))
                    .newValidator().validate(new DOMSource(doc));
            mibDefList.addAll(MibDefXMLParser.createMibDefList(nameMapper, doc.getDocumentElement()));
        }
        return mibDefList;
    }

    /**
     * SMI text path, on the calling thread. The SMI grammar (issue M3) is not there yet, so SMI
     * text is refused; MIBs load from XML.
     */
    static List<MibDefinition> parseSingleThreaded(NameMapper nameMapper, Reader... readers) throws MibException {
        throw new MibException(MibException.Type.PARSE_ERROR, "No parser for MIB modules in SMI text; load them from XML");
    }

    static List<MibDefinition> parseMultiThreaded(NameMapper nameMapper, Reader... readers) throws MibException {
        return parseSingleThreaded(nameMapper, readers);
    }
}
