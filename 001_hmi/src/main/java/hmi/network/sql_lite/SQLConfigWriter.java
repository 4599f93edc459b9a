/*
 * Serializes configuration data as an XML file. write creates a document, adds a root element
 * named OCFConfig.ROOT and appends the one element that a subclass builds in writeConfigData from
 * that same document. It then writes the text as UTF-8 bytes.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlJavaDocHelper;
import hmi.network.ocf.OCFConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes configuration data as a config file: a Config element holding what writeConfigData
 * builds. OcfParser reads it back.
 */
@GwtIncompatible
abstract class SQLConfigWriter {

    abstract Element writeConfigData(Document doc);

    Element createElementNS(Document doc, String tagName) {
        // A null namespace URI creates the element in no namespace.
        return doc.createElementNS(null, tagName);
    }

    Element createNamedElement(Document doc, String tagName, String name) {
        Element element = createElementNS(doc, tagName);
        element.setAttribute(OCFConfig.NAME, name);
        return element;
    }

    void write(FileOutputStream out) throws IOException {
        XmlJavaDocHelper docHelper = new XmlJavaDocHelper();
        Document doc = docHelper.createDocument();
        Element root = createElementNS(doc, OCFConfig.ROOT);
        doc.appendChild(root);
        root.appendChild(writeConfigData(doc));
        // The stream is neither flushed nor closed here, so the caller keeps that job.
        out.write(docHelper.transformToString(doc).getBytes(StandardCharsets.UTF_8));
    }
}
