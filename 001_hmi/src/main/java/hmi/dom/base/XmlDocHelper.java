package hmi.dom.base;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * DOM utils: document creation, parsing, schema validation, transformation to text and XPath evaluation.
 *
 * Implementations:
 * <ul>
 *  <li>{@link XmlJavaDocHelper}</li>
 *  <li>{@link SynchronizedXmlJavaDocHelper}</li>
 * </ul>
 */
public interface XmlDocHelper {

    /** @return new, empty {@link Document}. */
    Document createDocument();

    /** Parses text data to {@link Document}. */
    Document parseDocument(String source) throws ParseException;

    /** Parses text data to {@link Document}, do optional schema validation in one go. */
    Document parseDocument(InputStream source, String schemaName) throws IOException, ParseException, ValidateException;

    /** Transforms {@link Document} to String. */
    String transformToString(Document doc);

    /** Schema validation, on the fly cached. */
    void validate(String data, String schemaName) throws ValidateException;

    /** Evaluates an XPath expression on the given node. */
    Object evaluate(final NamespaceContext nsContext, String xpath, Object node, QName qname)
            throws XPathExpressionException;
}
