/*
 * Turns a MOPS XML request into an XML reply over a shared list of MibTables. performRequest
 * decodes the message as UTF-8, parses it and runs process while holding a lock on tableList. It
 * then wraps the serialized reply in a 200 HTTP tunnel message, or sends an empty 400 reply if
 * parsing or processing throws. process walks each MIB and node element, finds the table by
 * namespace and name through the NameMapper, and hands the node to getNode or editNode. Both
 * report a failing attribute by throwing MopsError, which process turns into an error Attribute;
 * an edit stops at its first error, while a get continues with the next node.
 */
package hmi.network.mops;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.ParseException;
import hmi.dom.base.XmlDocHelper;
import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.Integer32;
import hmi.network.http.HttpMessage;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mib.Mib;
import hmi.network.mib.NameMapper;
import hmi.network.mib.NotConvertableException;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Syntax;
import hmi.network.mib.constants.SNMPv2_TC;
import hmi.network.mib.table.CommandResponderModel;
import hmi.network.mib.table.MibMessage;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Server side of MOPS: answers the rpc (get-config or edit-config) posted to /mops_data from the rows of the
 * MibTables, with an rpc-reply of the same message-id. A get-config gets the rows (all, or the one of its Index)
 * with the requested attributes; an edit-config writes the Set values into the row of its Index, creates the row
 * when RowStatus is set to createAndGo or createAndWait and deletes it on destroy, and gets ok. Errors are
 * returned as Attribute@error (noSuchName, noSuchInstance or the SNMP error tag), with extendedErrorHandling for
 * the errors of a value controller. The names of the request pass through the NameMapper.
 */
@GwtIncompatible
public class MopsResponderModel implements CommandResponderModel
{
    private static final Logger LOGGER = Logger.getLogger(MopsConstants.LOGGER_NAME + ".server");

    private final List<MibTable> tableList;
    private final XmlDocHelper docHelper;
    /**
     * getTo maps request names to MIB names for lookups; getFrom maps MIB names back for the names
     * reported in errors.
     */
    private NameMapper nameMapper = new NameMapper();

    /**
     * An error of one attribute, answered instead of ok.
     */
    private static class MopsError extends Exception
    {
        final String attributeName;
        final String error;
        /**
         * Set only for an error raised by MibTableEntry.setValue; process then adds an
         * extendedErrorHandling element with its name and parameters.
         */
        final MibTableEntry.InvalidValueException extended;

        MopsError(String attributeName, String error, MibTableEntry.InvalidValueException extended)
        {
            this.attributeName = attributeName;
            this.error = error;
            this.extended = extended;
        }
    }

    /**
     * @param mib the server's MIB, not needed here: each table knows its attributes
     */
    public MopsResponderModel(List<MibTable> tableList, Mib mib, XmlDocHelper docHelper)
    {
        // The list itself is kept and used as the lock in performRequest, so other code that
        // touches these tables can synchronize on the same object.
        this.tableList = tableList;
        this.docHelper = docHelper;
    }

    public void setNameMapper(NameMapper nameMapper)
    {
        this.nameMapper = nameMapper;
    }

    @Override
    public MibMessage performRequest(MibMessage incomingData)
    {
        try
        {
            HttpTunnelMessage reply;
            try
            {
                // If getData throws IOException, the outer catch returns null, which sends no
                // reply at all.
                String request = new String(incomingData.getData(), StandardCharsets.UTF_8);
                LOGGER.log(Level.FINE, "Received: {0}", request);
                String data;
                // The tables are shared by the workers of all connections.
                synchronized (tableList)
                {
                    data = docHelper.transformToString(process(docHelper.parseDocument(request)));
                }
                LOGGER.log(Level.FINE, "Send: {0}", data);
                reply = new HttpTunnelMessage(HttpMessage.StatusCode.ST_SUCCESS_OK, data.getBytes(StandardCharsets.UTF_8));
                reply.setRequestProperty(HttpMessage.PARAM_CONTENT_TYPE, "application/xml");
            }
            catch (ParseException | RuntimeException ex)
            {
                // This covers a ParseException from parseDocument and any RuntimeException from
                // process, such as IndexOutOfBoundsException when a required element is absent;
                // the client gets an empty 400 Bad Request.
                LOGGER.log(Level.WARNING, "Cannot process MOPS request", ex);
                reply = new HttpTunnelMessage(HttpMessage.StatusCode.CT_BAD_REQUEST, new byte[0]);
            }
            return reply;
        }
        catch (IOException ex)
        {
            LOGGER.log(Level.WARNING, "Cannot read MOPS request", ex);
            return null;
        }
    }

    private Document process(Document request)
    {
        Element rpc = request.getDocumentElement();
        // The operation is the first child element of the first mib-operation element; if either
        // is absent, get(0) throws and the request is answered with 400.
        Element operation = getChildElements(getChildElements(rpc, MopsConstants.EL_MIB_OPERATION).get(0), null).get(0);
        // Any operation other than edit-config is answered as a get.
        boolean edit = MopsConstants.EL_EDITCONFIG.equals(operation.getLocalName());

        Document doc = docHelper.createDocument();
        Element rpcReply = MopsUtils.addElement(doc, doc, MopsConstants.EL_RPCREPLY);
        rpcReply.setAttribute(MopsConstants.ATTR_MESSAGEID, rpc.getAttribute(MopsConstants.ATTR_MESSAGEID));
        Element mibResponse = MopsUtils.addMopsElement(doc, rpcReply, MopsConstants.EL_MIB_RESPONSE);
        Element replyData = MopsUtils.addMopsElement(doc, mibResponse, MopsConstants.EL_MIB_DATA);

        for (Element mibElement : getChildElements(getChildElements(operation, MopsConstants.EL_MIB_DATA).get(0), MopsConstants.EL_MIB))
        {
            // The reply mirrors the request structure: one MIB element per requested MIB and one
            // node element per node, each carrying the request's names.
            Element replyMib = MopsUtils.addMopsElement(doc, mibElement.getAttribute(MopsConstants.ATTR_NAME), replyData, MopsConstants.EL_MIB);
            for (Element node : getChildElements(mibElement, MopsConstants.EL_NODE))
            {
                Element replyNode = MopsUtils.addMopsElement(doc, node.getAttribute(MopsConstants.ATTR_NAME), replyMib, MopsConstants.EL_NODE);
                // The table is null when no table matches; getNode and editNode turn that into a
                // noSuchName error.
                MibTable table = getTable(mibElement.getAttribute(MopsConstants.ATTR_NAME), node.getAttribute(MopsConstants.ATTR_NAME));
                try
                {
                    if (edit)
                    {
                        editNode(table, node);
                    }
                    else
                    {
                        getNode(table, node, replyNode);
                    }
                }
                catch (MopsError error)
                {
                    Element attribute = MopsUtils.addMopsElement(doc, error.attributeName, replyNode, MopsConstants.EL_ATTRIBUTE);
                    attribute.setAttribute(MopsConstants.ATTR_ERROR, error.error);
                    if (error.extended != null)
                    {
                        Element extended = MopsUtils.addMopsElement(doc, error.extended.extendErrorName, replyNode,
                                MopsConstants.EL_EXTENDED_ERROR_HANDLING, MopsConstants.ATTR_PATH);
                        for (String parameter : error.extended.parameter)
                        {
                            MopsUtils.addMopsTextElement(doc, extended, parameter, MopsConstants.EL_PARAMETER);
                        }
                    }
                    if (edit)
                    {
                        // The edit reply keeps only this error and returns at once, so later nodes
                        // are not written, while nodes already processed keep their changes.
                        return doc;
                    }
                }
            }
        }
        if (edit)
        {
            // Only an edit without any error reaches this point; its reply drops mib-response and
            // becomes a bare ok.
            rpcReply.removeChild(mibResponse);
            MopsUtils.addElement(doc, rpcReply, MopsConstants.EL_OK);
        }
        return doc;
    }

    /**
     * One Entry per row (the row of the Index, else all), with an Attribute for each Get.
     */
    private void getNode(MibTable table, Element node, Element replyNode) throws MopsError
    {
        List<Element> getList = getChildElements(node, MopsConstants.EL_GET);
        if (table == null)
        {
            // An unknown table yields one error Attribute named after the first Get, or after the
            // node itself when there is no Get.
            throw new MopsError(getFirstName(node, getList), MopsConstants.ATTR_ERROR_NO_SUCH_NAME, null);
        }
        List<Element> index = getChildElements(node, MopsConstants.EL_INDEX);
        List<MibTableEntry> rows = table.getEntryList();
        if (!index.isEmpty())
        {
            // An Index that matches no row gives a node without Entry and without error, but a bad
            // Index attribute makes createIndexEntry throw MopsError.
            MibTableEntry row = findEntry(table, createIndexEntry(table, index.get(0)));
            rows = row == null ? Collections.<MibTableEntry> emptyList() : Collections.singletonList(row);
        }
        Document doc = replyNode.getOwnerDocument();
        for (MibTableEntry row : rows)
        {
            Element entry = MopsUtils.addMopsElement(doc, replyNode, MopsConstants.EL_ENTRY);
            for (Element get : getList)
            {
                Element attribute = MopsUtils.addMopsElement(doc, get.getAttribute(MopsConstants.ATTR_NAME), entry, MopsConstants.EL_ATTRIBUTE);
                // The Attribute element keeps the request name; only the lookups use the mapped
                // name.
                String name = nameMapper.getTo(get.getAttribute(MopsConstants.ATTR_NAME));
                if (!hasAttribute(table, name))
                {
                    attribute.setAttribute(MopsConstants.ATTR_ERROR, MopsConstants.ATTR_ERROR_NO_SUCH_NAME);
                    continue;
                }
                ASN1Class value = row.getValue(name);
                // null means the value was never set, and an exception class such as the
                // NoSuchInstance filled in by createTableEntry means it has none; both are
                // answered with noSuchInstance.
                if (value == null || value.isExceptionClass())
                {
                    attribute.setAttribute(MopsConstants.ATTR_ERROR, MopsConstants.ATTR_ERROR_NO_SUCH_INSTANCE);
                }
                else
                {
                    attribute.setTextContent(table.getAttribute(name).getSyntax().convertAsn1Object2String(value, Syntax.Format.asn1Format, null));
                }
            }
        }
    }

    /**
     * Writes the Set values into the row of the Index; RowStatus createAndGo or createAndWait creates the row,
     * destroy removes it. All values are converted before the first is written.
     */
    private void editNode(MibTable table, Element node) throws MopsError
    {
        List<Element> setList = getChildElements(node, MopsConstants.EL_SET);
        if (table == null)
        {
            throw new MopsError(getFirstName(node, setList), MopsConstants.ATTR_ERROR_NO_SUCH_NAME, null);
        }
        List<Element> index = getChildElements(node, MopsConstants.EL_INDEX);
        Element indexElement = index.isEmpty() ? null : index.get(0);
        // newEntry is both the key for findEntry and, on create, the new row itself, so the new
        // row's index values come from the Index element.
        MibTableEntry newEntry = createIndexEntry(table, indexElement);
        MibTableEntry row = findEntry(table, newEntry);

        Map<String, ASN1Class> values = new LinkedHashMap<>();
        for (Element set : setList)
        {
            String name = nameMapper.getTo(set.getAttribute(MopsConstants.ATTR_NAME));
            // Converting every value first means an unknown, index, read-only or unparsable Set
            // fails before anything is written. A repeated name keeps its last value but stays in
            // its first position, because a LinkedHashMap does not reorder a key that is put
            // again.
            values.put(name, convert(table, name, set));
        }
        ObjectType rowStatus = table.getRowStatusAttribute();
        // RowStatus is taken out of the values so that it is handled separately; the later put
        // re-adds it at the end, which makes it the last value written.
        Integer32 status = rowStatus == null ? null : (Integer32) values.remove(rowStatus.getName());
        String statusName = rowStatus == null ? null : nameMapper.getFrom(rowStatus.getName());
        boolean create = status != null && (status.getValue() == SNMPv2_TC.RowStatus.CREATE_AND_GO.getValue()
                || status.getValue() == SNMPv2_TC.RowStatus.CREATE_AND_WAIT.getValue());
        // A Set on a missing row is allowed only when it creates the row; an incomplete Index also
        // ends here, because findEntry then returns null.
        if (row == null && !create)
        {
            throw new MopsError(getFirstName(node, setList), MopsConstants.ATTR_ERROR_NO_SUCH_INSTANCE, null);
        }
        if (row != null && create)
        {
            throw new MopsError(statusName, MibTable.SnmpErrorTag.INCONSISTENT_VALUE.getName(), null);
        }
        // destroy cannot be a create, so the check above guarantees that row exists here; all
        // other Set values of the node are ignored.
        if (status != null && status.getValue() == SNMPv2_TC.RowStatus.DESTROY.getValue())
        {
            table.removeEntry(row);
            return;
        }
        if (create)
        {
            row = newEntry;
            // The new row gets its default values first, and the Set values are then written over
            // them.
            row.initWithDefaultValues();
            // The row stores the resulting state: createAndGo becomes active and createAndWait
            // becomes notInService.
            status = Integer32.valueOf(status.getValue() == SNMPv2_TC.RowStatus.CREATE_AND_GO.getValue()
                    ? SNMPv2_TC.RowStatus.ACTIVE.getValue() : SNMPv2_TC.RowStatus.NOT_IN_SERVICE.getValue());
        }
        if (status != null)
        {
            values.put(rowStatus.getName(), status);
        }
        for (Map.Entry<String, ASN1Class> value : values.entrySet())
        {
            try
            {
                // A rejection from setValue stops the loop; values already written to an existing
                // row stay in it, and a new row is never added.
                row.setValue(value.getKey(), value.getValue());
            }
            catch (MibTableEntry.InvalidValueException ex)
            {
                throw new MopsError(nameMapper.getFrom(value.getKey()), ex.errorTag.getName(), ex);
            }
        }
        if (create)
        {
            // The row is added only after all its values are set, so a failed create leaves the
            // table unchanged.
            table.addEntry(row);
        }
    }

    /**
     * The value of a Set, as ASN.1 text in the syntax of its attribute.
     */
    private static ASN1Class convert(MibTable table, String name, Element set) throws MopsError
    {
        String wireName = set.getAttribute(MopsConstants.ATTR_NAME);
        // Index attributes cannot be Set; their values come only from the Index element.
        if (!hasAttribute(table, name) || table.isIndexAttribute(name))
        {
            throw new MopsError(wireName, MopsConstants.ATTR_ERROR_NO_SUCH_NAME, null);
        }
        ObjectType attribute = table.getAttribute(name);
        if (!attribute.isWriteable())
        {
            throw new MopsError(wireName, MibTable.SnmpErrorTag.NOT_WRITABLE.getName(), null);
        }
        try
        {
            return attribute.getSyntax().convertString2ASN1Object(set.getTextContent(), Syntax.Format.asn1Format, null);
        }
        catch (NotConvertableException ex)
        {
            throw new MopsError(wireName, MibTable.SnmpErrorTag.WRONG_VALUE.getName(), null);
        }
    }

    /**
     * A new row holding the index values of the Index element (none for a scalar group); it is not added.
     */
    private MibTableEntry createIndexEntry(MibTable table, Element index) throws MopsError
    {
        // Starts from a row whose values are all NoSuchInstance; only the index attributes named
        // in the Index element are filled in.
        MibTableEntry entry = table.createTableEntry();
        for (Element attribute : index == null ? Collections.<Element> emptyList() : getChildElements(index, MopsConstants.EL_ATTRIBUTE))
        {
            String name = nameMapper.getTo(attribute.getAttribute(MopsConstants.ATTR_NAME));
            if (!table.isIndexAttribute(name))
            {
                throw new MopsError(attribute.getAttribute(MopsConstants.ATTR_NAME), MopsConstants.ATTR_ERROR_NO_SUCH_NAME, null);
            }
            try
            {
                entry.setValue(name, attribute.getTextContent(), Syntax.Format.asn1Format);
            }
            catch (NotConvertableException | IllegalArgumentException ex)
            {
                throw new MopsError(attribute.getAttribute(MopsConstants.ATTR_NAME), MibTable.SnmpErrorTag.WRONG_VALUE.getName(), null);
            }
        }
        return entry;
    }

    /**
     * The row with the index of the given new row, or null; an incomplete Index finds none.
     */
    private static MibTableEntry findEntry(MibTable table, MibTableEntry indexEntry)
    {
        try
        {
            // getFirstEntry's MibTableEntryException for a missing row is unchecked, so it is
            // caught here together with any failure of getIndex on an incomplete Index; both give
            // null.
            return table.getFirstEntry(new MibTable.IndexCharacteristic(indexEntry.getIndex()));
        }
        catch (RuntimeException ex)
        {
            return null;
        }
    }

    /**
     * The name of the first element of the list, else of the node: the attribute an error of the node is told on.
     */
    private static String getFirstName(Element node, List<Element> list)
    {
        return (list.isEmpty() ? node : list.get(0)).getAttribute(MopsConstants.ATTR_NAME);
    }

    private static boolean hasAttribute(MibTable table, String name)
    {
        for (ObjectType attribute : table.getAttributes())
        {
            if (attribute.getName().equals(name))
            {
                return true;
            }
        }
        return false;
    }

    private MibTable getTable(String mibName, String nodeName)
    {
        String namespace = nameMapper.getTo(mibName);
        String name = nameMapper.getTo(nodeName);
        for (MibTable table : tableList)
        {
            // A table matches only when both its bare name and its MIB namespace equal the mapped
            // names; the first match in list order wins.
            if (table.getName().equals(name) && table.getParentAttribute().getNamespace().equals(namespace))
            {
                return table;
            }
        }
        return null;
    }

    /**
     * The child elements with the given local name, or all child elements for null.
     */
    private static List<Element> getChildElements(Element parent, String localName)
    {
        List<Element> list = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // Matching by local name ignores the namespace prefix of the request's elements.
            if (child instanceof Element && (localName == null || localName.equals(child.getLocalName())))
            {
                list.add((Element) child);
            }
        }
        return list;
    }
}
