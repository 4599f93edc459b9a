/*
 * Provides DOM creation, parsing, schema validation, serialization and XPath evaluation on top of
 * the JAXP factories. One namespace-aware DocumentBuilder, built in the instance initializer, is
 * reused by createDocument and both parseDocument methods. Compiled schemas are kept in a static
 * map keyed by resource name and shared by all instances. When a schema name is given,
 * parseDocument reads the stream fully, validates the bytes, then parses the same bytes.
 */
package hmi.dom.base;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implementation for platforms thats have the necessary mechanics: JSE/JEE.
 *
 * Not thread safe, see {@link SynchronizedXmlJavaDocHelper}.
 */
@GwtIncompatible
public class XmlJavaDocHelper implements XmlDocHelper {

    private final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

    {
        try {
            docFactory.setNamespaceAware(true);
            // no loading of external DTDs or schemas while parsing
            docFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            docFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            this.documentBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // A factory that rejects these settings makes every construction of this helper fail
            // with this unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /** cache mechanics. */
    private static final Map<String, Schema> CACHE = new HashMap<String, Schema>();
    /**
     * Declared after the initializer block but with no initializer of its own, so the builder
     * assigned in the block is kept; an initializer here would overwrite it.
     */
    private DocumentBuilder documentBuilder;

    @Override
    public Document createDocument() {
        return documentBuilder.newDocument();
    }

    @Override
    public Document parseDocument(String source) throws ParseException {
        try {
            return documentBuilder.parse(new InputSource(new StringReader(source)));
        } catch (SAXException ex) {
            throw new ParseException(ex);
        } catch (IOException ex) {
            // due to StringReader
            throw new RuntimeException(ex);
        }
    }

    @Override
    public Document parseDocument(InputStream source, String schemaName) throws ParseException, ValidateException,
            IOException {
        try {
            ByteArrayOutputStream data = null;
            // Without a schema name the stream goes straight to the parser and nothing is
            // buffered.
            if (schemaName != null) {
                data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8096];
                int read;
                while ((read = source.read(buffer)) != -1) {
                    data.write(buffer, 0, read);
                }
                try {
                    // The stream can be read only once, so it is first copied fully into memory.
                    // Validation reads one copy of the bytes, and the parser below reads a fresh
                    // one.
                    validateXML(new StreamSource(new ByteArrayInputStream(data.toByteArray())), loadSchema(schemaName));
                } catch (SAXException | IOException e) {
                    // The data argument is an empty string here because only bytes, not text, are
                    // at hand.
                    throw new ValidateException(e, "", schemaName);
                }
            }
            return documentBuilder.parse(data != null ? new ByteArrayInputStream(data.toByteArray()) : source);
        } catch (SAXException ex) {
            throw new ParseException(ex);
        }
    }

    @Override
    public void validate(String data, String schemaName) throws ValidateException {
        try {
            validateXML(new StreamSource(new StringReader(data)), loadSchema(schemaName));
        } catch (SAXException | IOException e) {
            throw new ValidateException(e, data, schemaName);
        }
    }

    // TODO TEST
    private static void validateXML(Source source, Schema schema) throws SAXException, IOException {
        // Each call gets its own Validator from the shared Schema.
        Validator validator = schema.newValidator();
        validator.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
        validator.validate(source);
    }

    private static Schema loadSchema(String schemaName) throws SAXException {
        Schema cached = CACHE.get(schemaName);
        // Each schema is compiled once per name and then reused. A failed load throws before put,
        // so it is not cached and the next call tries again. getResource resolves the name against
        // this class's package unless the name starts with '/'.
        if (cached == null) {
            cached = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(
                    XmlJavaDocHelper.class.getResource(schemaName));
            CACHE.put(schemaName, cached);
        }
        return cached;
    }

    @Override
    public String transformToString(Document doc) {
        try {
            // A new factory and transformer are made on every call, so nothing carries over
            // between calls.
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Together with INDENT this asks for two spaces per nesting level. The key is in the
            // Apache xslt namespace, so only processors that read it apply it.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);
            return writer.toString();

        } catch (TransformerConfigurationException ex) {
            throw new RuntimeException(ex);
        } catch (TransformerException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public Object evaluate(final NamespaceContext nsContext, String xpath, Object node, QName qname)
            throws XPathExpressionException {
        // XPath is not thread safe (but not stateful either ?) and not very
        // clever either
        XPathFactory fact = XPathFactory.newInstance();
        XPath xPath = fact.newXPath();
        xPath.setNamespaceContext(nsContext);
        // nsContext resolves the prefixes used in xpath, and qname selects the result type, for
        // example XPathConstants.NODESET for a NodeList.
        return xPath.compile(xpath).evaluate(node, qname);
    }
}
