/*
 * Lets several threads share one XmlJavaDocHelper. Each method takes the lock on this wrapper,
 * then passes the same call with the same arguments to the helper. So only one operation runs on
 * the helper at a time, and its reused DocumentBuilder gets no concurrent calls.
 */
package hmi.dom.base;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * {@link XmlDocHelper} delegating to an {@link XmlJavaDocHelper}, with every call synchronized.
 */
@GwtIncompatible
public class SynchronizedXmlJavaDocHelper implements XmlDocHelper {

    /**
     * Created here and never handed out, so every access to it goes through the synchronized
     * methods below.
     */
    private final XmlJavaDocHelper helper = new XmlJavaDocHelper();
    /**
     * The lock object is the wrapper itself, so code elsewhere that synchronizes on the wrapper
     * instance also holds off these calls.
     */
    private final Object mutex = this;

    @Override
    public Document createDocument() {
        synchronized (mutex) {
            return helper.createDocument();
        }
    }

    @Override
    public Object evaluate(NamespaceContext nsContext, String xpath, Object node, QName qname)
            throws XPathExpressionException {
        synchronized (mutex) {
            return helper.evaluate(nsContext, xpath, node, qname);
        }
    }

    @Override
    public Document parseDocument(String source) throws ParseException {
        synchronized (mutex) {
            return helper.parseDocument(source);
        }
    }

    @Override
    public Document parseDocument(InputStream source, String schemaName) throws ParseException, ValidateException,
            IOException {
        synchronized (mutex) {
            return helper.parseDocument(source, schemaName);
        }
    }

    @Override
    public String transformToString(Document doc) {
        synchronized (mutex) {
            return helper.transformToString(doc);
        }
    }

    @Override
    public void validate(String data, String schemaName) throws ValidateException {
        synchronized (mutex) {
            helper.validate(data, schemaName);
        }
    }
}
