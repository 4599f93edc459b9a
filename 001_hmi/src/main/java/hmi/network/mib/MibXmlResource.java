/*
 * Server-side DataResource that reads a MIB from an XML classpath resource. It hands the parsed
 * document element, plus an optional NameMapper, to MibDefXMLParser. Directories are searched in
 * constructor order, and the first one holding NAME.xml is used.
 */
package hmi.network.mib;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlJavaDocHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

@GwtIncompatible // this class will only be available in server side
public class MibXmlResource
        implements MibUtils.DataResource
{
    private final String basePath[];
    private NameMapper nameMapper = null;

    /**
     * Copies the directory array, so later changes to the caller's array have no effect.
     */
    public MibXmlResource(String... basePath)
    {
        this.basePath = new String[basePath.length];
        System.arraycopy(basePath, 0, this.basePath, 0, basePath.length);
    }

    /**
     * The default base "mibs" is relative, so Class.getResource resolves it inside this class's
     * package directory.
     */
    public MibXmlResource()
    {
        this("mibs");
    }
    
    public MibXmlResource(NameMapper nameMapper)
    {
        this();
        this.nameMapper = nameMapper;
    }

    /**
     * If no directory has the file, this throws IllegalArgumentException. A read or parse failure
     * is wrapped in RuntimeException. Neither is a MibException.
     */
    private Document getDocument(String mibName)
    {
        StringBuilder sb = new StringBuilder(8192);
        for (String base : basePath)
        {
            String path = base + "/" + mibName + ".xml";
            // Checked before opening, so an absent file falls through to the next directory.
            if (MibXmlResource.class.getResource(path) == null)
            {
                continue;
            }
            try (InputStream in = MibXmlResource.class.getResourceAsStream(path);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
            {
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    // readLine strips line terminators, so one is appended after each line to keep
                    // text that spans lines separated.
                    sb.append(line).append('\n');
                }
                return new XmlJavaDocHelper().parseDocument(sb.toString());
            }
            catch (hmi.dom.base.ParseException | IOException ex)
            {
                throw new RuntimeException(ex);
            }
        }
        throw new IllegalArgumentException("Cannot find mib " + mibName + " in directories: "+Arrays.deepToString(basePath));
    }

    @Override
    public List<MibDefinition> createMibDefList(String mibName) throws MibException
    {
        return MibDefXMLParser.createMibDefList(nameMapper,getDocument(mibName).getDocumentElement());
    }
}
