package hmi.network.mib;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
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
        // An empty protocol list stops the parser from loading any external DTD.
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        // The schema is built once for all sources. Each source gets its own builder and
        // validator.
        Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(MibDefLoader.class.getResource(MIBXSD));
        List<MibDefinition> mibDefList = new ArrayList<>();
        for (InputSource source : sources) {
            Document doc;
            try {
                doc = factory.newDocumentBuilder().parse(source);
            } catch (ParserConfigurationException ex) {
                throw new IllegalStateException(ex);
            }
            // Malformed XML fails in parse before any schema check. The first failing source
            // aborts the whole call, and definitions read so far are dropped.
            schema.newValidator().validate(new DOMSource(doc));
            mibDefList.addAll(MibDefXMLParser.createMibDefList(nameMapper, doc.getDocumentElement()));
        }
        return mibDefList;
    }

    /**
     * SMI text path (MIBDefParser), one reader after the other on the calling thread.
     */
    static List<MibDefinition> parseSingleThreaded(NameMapper nameMapper, Reader... readers) throws MibException {
        List<MibDefinition> mibDefList = new ArrayList<>();
        for (Reader reader : readers) {
            mibDefList.addAll(parse(nameMapper, reader));
        }
        return mibDefList;
    }

    /**
     * Parses each reader in a task of its own; the definitions keep the order of the readers.
     */
    static List<MibDefinition> parseMultiThreaded(NameMapper nameMapper, Reader... readers) throws MibException {
        // The pool has one thread per processor; extra readers wait in its queue.
        ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        try {
            List<Future<List<MibDefinition>>> futures = new ArrayList<>();
            for (Reader reader : readers) {
                futures.add(executor.submit(() -> parse(nameMapper, reader)));
            }
            List<MibDefinition> mibDefList = new ArrayList<>();
            for (Future<List<MibDefinition>> future : futures) {
                // Futures are read in submission order, so the result keeps reader order. The
                // first failure in that order is the one thrown.
                mibDefList.addAll(future.get());
            }
            return mibDefList;
        } catch (ExecutionException ex) {
            // The cause is unwrapped so callers see the same MibException as on the
            // single-threaded path.
            throw ex.getCause() instanceof MibException ? (MibException) ex.getCause() : new MibException(ex.getCause());
        } catch (InterruptedException ex) {
            throw new MibException(ex);
        } finally {
            // Shutdown does not cancel tasks that are still running after a failure.
            executor.shutdown();
        }
    }

    /**
     * Errors name the source (a NamedFileReader's path) and carry the line of the token where
     * parsing stopped.
     */
    private static List<MibDefinition> parse(NameMapper nameMapper, Reader reader) throws MibException {
        MIBDefParser parser = new MIBDefParser(reader);
        try {
            List<MibDefinition> mibDefList = parser.modules();
            MibUtils.map(nameMapper, mibDefList);
            return mibDefList;
        } catch (ParseException | TokenMgrError | RuntimeException ex) {
            // In JavaCC, token is the last consumed token and token.next the one that failed. The
            // fallback covers a null next.
            Token at = parser.token.next != null ? parser.token.next : parser.token;
            throw new MibException(ex instanceof TokenMgrError ? MibException.Type.LEXICAL_ERROR : MibException.Type.PARSE_ERROR,
                    ex.getMessage(), ex, at.beginLine, reader instanceof HasName ? ((HasName) reader).getName() : null);
        }
    }
}
