/*
 * Translates SQL statements into MOPS XML requests wrapped in a NETCONF rpc envelope, and turns
 * the XML replies back into SQL results. For queries, each select adds a per-table entry to a
 * request map. transformToMopRequest turns that map into a get-config document.
 * transferToInternalData fills each entry of the same map with a result set built from the reply's
 * Entry elements. Inserts, updates and deletes become edit-config documents with Index and Set
 * elements, and evaluateDMLResponse checks the reply for an ok element or for attribute errors.
 * Every request takes its message-id from the shared static counter in writeHeader, and every
 * reply must echo that id. commit writes the collected commitTableList to a log file and then
 * empties it.
 */
package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.ValidateException;
import hmi.dom.base.XmlDocHelper;
import hmi.network.http.tunnel.HttpClientChannel;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mib.MibAttribute;
import hmi.network.mib.NameMapper;
import hmi.network.mib.ObjectName;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Syntax;
import hmi.network.mib.constants.SNMPv2_TC;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mops.MopsElementUtils;
import hmi.network.mops.MopsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

abstract class SQLMopsDataProvider extends SQLDataProviderAdapter
{
	static final Logger LOGGER = Logger.getLogger("SQL.MOPS");
	/**
	 * Shared by all instances: writeHeader takes the current value and then increments it, so
	 * successive requests get ids 0, 1, 2 and so on, and each reply is matched against the id of
	 * its own request.
	 */
	static int MESSAGE_ID = 0;
	/**
	 * The declared charset name starts right after this prefix and ends at the next double quote.
	 */
	static final String STRING_ENCODING = "encoding=\"";

	/**
	 * setQueryTimeout sets the read timeout on this channel; commit also uses its remote host to
	 * name the temporary log file when it is an HttpClientChannel.
	 */
	final ClientChannel connection;
	final ClientChannel restconfChannel;
	final Map<String, Object> propInfo;
	/**
	 * Read by MOPSConfigWriter in commit and emptied only by commit, and only when write-on-commit
	 * logging is enabled.
	 */
	final Map<NamedKey, RequestData> commitTableList = new HashMap<>();

	/**
	 * Maps names read from replies through getTo, and is handed to every MopsElementUtils that
	 * builds a request; setNameMapper replaces it for later requests.
	 */
	NameMapper nameMapper = new NameMapper();

	SQLMopsDataProvider(ClientChannel connection, ClientChannel restconfChannel, XmlDocHelper xmlHelper,
			Map<String, Object> propInfo)
	{
		super(xmlHelper);
		this.connection = connection;
		this.restconfChannel = restconfChannel;
		this.propInfo = propInfo;
	}

	@Override
	public void setQueryTimeout(int seconds)
	{
		// The channel takes milliseconds, so for example 30 seconds becomes a read timeout of
		// 30000.
		this.connection.setReadTimeout(seconds * 1000);
	}

	boolean isLogWriteOnCommitEnabled()
	{
		// The key must be present and its value's text must parse as true, ignoring case; any
		// other text, such as "yes", leaves logging off.
		return this.propInfo.containsKey("writeDataOnCommit")
				&& Boolean.parseBoolean(this.propInfo.get("writeDataOnCommit").toString());
	}

	static String convertXMLByte2String(byte[] xmlData)
	{
		// Decodes first as UTF-8 only to read the XML declaration, which the data must contain,
		// and then decodes the raw bytes again in the declared charset.
		final String xmlString = new String(xmlData, Charset.forName("UTF-8"));

		String header = xmlString.substring(xmlString.indexOf("<?xml"), xmlString.indexOf("?>"));
		int indexEncodingParameter = header.indexOf(STRING_ENCODING);
		if (indexEncodingParameter != -1)
		{
			int indexEncoding = indexEncodingParameter + STRING_ENCODING.length();
			// For a header containing encoding="ISO-8859-1", indexEncoding points just past the
			// opening quote and the substring ends at the next quote, which gives ISO-8859-1.
			String encoding = header.substring(indexEncoding, header.indexOf("\"", indexEncoding));
			return new String(xmlData, Charset.forName(encoding));
		}
		return xmlString;
	}

	/**
	 * Every select adds its table and attributes to requestMap; the whole map then becomes a
	 * single get-config request, and the caller later passes the same map to
	 * transferToInternalData to be filled.
	 */
	private NetconfRequest createQueryRequest(List<SelectStmt> selectList, Map<Key, RequestData> requestMap)
			throws SQLException
	{
		for (SelectStmt selectStmt : selectList)
		{
			createSingleQueryRequest(mib, selectStmt, requestMap);
		}
		return transformToMopRequest(requestMap);
	}

	@GwtIncompatible
	@Override
	public void commit() throws SQLException
	{
		// When logging is disabled, commit does nothing here and commitTableList keeps its
		// entries.
		if (isLogWriteOnCommitEnabled())
		{
			try
			{
				// An explicit file name takes priority; otherwise a temporary file named after the
				// remote host with a .cfg suffix is created, but only for an HttpClientChannel,
				// and in any other case no file is written.
				Object logFileName = propInfo.get("dataOnCommitFilename");
				File tempfile = null;
				if (logFileName != null)
				{
					tempfile = new File(logFileName.toString());
				}
				else
				{
					if (connection instanceof HttpClientChannel)
					{
						tempfile = File.createTempFile(
								((InetSocketAddress) ((HttpClientChannel) connection).getRemoteSocketAddress())
										.getHostString() + "-",
								".cfg");
					}
				}
				if (tempfile != null)
				{
					MOPSConfigWriter writer = new MOPSConfigWriter(mib, commitTableList);
					try (FileOutputStream fos = new FileOutputStream(tempfile))
					{
						writer.write(fos);
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, including file creation and I/O errors, is wrapped into one
				// SQLException.
				throw new SQLException("Error on write log file", e);
			}
			finally
			{
				// Emptied whether or not the write succeeded, so the next commit logs only entries
				// added after this one.
				commitTableList.clear();
			}
		}
	}

	NetconfRequest transformToMopRequest(Map<Key, RequestData> requestMap)
	{
		Document doc = xmlHelper.createDocument();
		MopsElementUtils elementUtils = new MopsElementUtils(nameMapper, doc);
		NetconfRequest netconfHeader = writeHeader(doc, false);
		Element mibElement = null;
		String currentMibNamespace = null;

		for (Map.Entry<Key, RequestData> entry : requestMap.entrySet())
		{
			RequestData requestData = entry.getValue();
			// Every key in the map must be a NamedKey, or this cast throws.
			NamedKey key = (NamedKey) entry.getKey();
			Set<ObjectName> attributeList = requestData.attributeList;
			if ((mibElement == null)
					|| ((currentMibNamespace != null) && (!currentMibNamespace.equals(key.getNamespace()))))
			{
				mibElement = elementUtils.createMib(key.getNamespace(), netconfHeader.getElement());
			}
			currentMibNamespace = key.getNamespace();
			Element tableRef = elementUtils.createNode(key.getName(), mibElement);
			for (ObjectName attributeName : attributeList)
			{
				elementUtils.createGet(attributeName, tableRef);
			}
		}
		// Returns the whole document rather than the MIBData element, together with the message id
		// reserved by writeHeader.
		return new NetconfRequest(doc, netconfHeader.messageId);
	}

	static String[] getChildContent(NodeList node)
	{
		ArrayList<String> contents = new ArrayList<>();
		for (int i = 0; i < node.getLength(); i++)
		{
			if (node.item(i) instanceof Element)
			{
				Element e = (Element) node.item(i);
				contents.add(e.getTextContent());
			}
		}
		return contents.toArray(new String[contents.size()]);
	}

	void transferToInternalData(String data, Map<Key, RequestData> requestMap, NetconfRequest request)
			throws SQLException
	{
		try
		{
			Document doc = xmlHelper.parseDocument(data);
			NodeList rpcReply = doc.getElementsByTagName("rpc-reply");
			// The reply must contain an rpc-reply element; its first occurrence supplies the id.
			String messageId = ((Element) rpcReply.item(0)).getAttribute("message-id");
			if (!messageId.equals(Integer.toString(request.messageId)))
			{
				throw new SQLException("NetConf MessageID does not match");
			}
			NodeList mibList = doc.getDocumentElement().getElementsByTagName("MIB");
			for (int mibIt = 0; mibIt < mibList.getLength(); mibIt++)
			{
				Element mibElement = (Element) mibList.item(mibIt);
				NodeList nodeList = mibElement.getChildNodes();
				for (int nodeIterator = 0; nodeIterator < nodeList.getLength(); nodeIterator++)
				{
					org.w3c.dom.Node nodeEl = nodeList.item(nodeIterator);
					if (nodeEl instanceof Element)
					{
						Element nodeElement = (Element) nodeEl;
						if (nodeElement.getTagName().equals("Node"))
						{
							// Both names pass through nameMapper before the lookup, so the key
							// matches only if the map was built with the mapped names.
							ObjectName name = new ObjectName(nameMapper.getTo(getNamedAttributeValue(nodeElement, "name")),
									nameMapper.getTo(getNamedAttributeValue(mibElement, "name")));
							RequestData requestData = requestMap.get(new NamedKey(name));
							if (requestData != null)
							{
								// For requested attributes a and b of table t, this builds "select
								// a,b from t", in the order of the attribute set.
								StringBuilder query = new StringBuilder("select ");
								boolean first = true;
								for (ObjectName attrName : requestData.attributeList)
								{
									if (!first)
									{
										query.append(",");
									}
									first = false;
									query.append(attrName.getName());
								}
								query.append(" from ");
								query.append(name.getName());
								// The statement is parsed only to obtain the base-table attribute
								// definitions used as column metadata; if the same table's Node
								// appears twice, the second result set replaces the first.
								SelectStmt select = this.processor.computeSingle2(query.toString(),
										SelectStmt.class);
								requestData.resultSet = new NavigableResultSetImpl(
										createMetaData(clearAlias(select.getAttributesForBaseTable())));
								// getElementsByTagName searches all descendants, not only direct
								// children.
								NodeList entryList = nodeElement.getElementsByTagName("Entry");
								for (int i = 0; i < entryList.getLength(); i++)
								{
									NavigableResultSetImpl.EntryImpl entry = requestData.resultSet.buildEntry();
									transferEntry((Element) entryList.item(i), entry);
									requestData.resultSet.add(entry);
								}
							}
						}
					}
				}
			}
			for (Map.Entry<Key, RequestData> entry : requestMap.entrySet())
			{
				if (entry.getValue().resultSet == null)
				{
					throw new SQLException("Table not found: " + entry.getKey());
				}
			}
		}
		catch (hmi.dom.base.ParseException ex)
		{
			throw new SQLException(ex);
		}
	}

	private static ResultMetaDataImpl createMetaData(List<Attribute> attributeList) throws SQLException
	{
		return new ResultMetaDataImpl(attributeList.toArray(new Attribute[attributeList.size()]));
	}

	private static List<Attribute> clearAlias(List<Attribute> attributeList) throws SQLException
	{
		for (Attribute attribute : attributeList)
		{
			attribute.setAlias("");
		}
		return attributeList;
	}

	private String getNamedAttributeValue(Element e, String attributeName)
	{
		Attr attr = e.getAttributeNode(attributeName);
		return attr == null ? null : attr.getValue();
	}

	private void transferEntry(Element entryElement, NavigableResultSetImpl.EntryImpl tableEntry) throws SQLException
	{
		NodeList nodeList = entryElement.getElementsByTagName("Attribute");
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Element attribute = (Element) nodeList.item(i);
			String attrName = nameMapper.getTo(getNamedAttributeValue(attribute, "name"));
			String attrValue = attribute.getTextContent();
			String error = nameMapper.getTo(getNamedAttributeValue(attribute, "error"));
			if ("noSuchName".equals(error))
			{
				tableEntry.setValue(attrName, null);
			}
			else if ("noSuchInstance".equals(error))
			{
				tableEntry.setValue(attrName, null);
			}
			else if (error != null)
			{
				LOGGER.log(Level.WARNING, "Unknown error in attribute: " + attrName + ", Error: " + error);
			}
			else
			{
				tableEntry.setValue(attrName, attrValue, Syntax.Format.asn1Format);
			}
		}
	}

	static class NetconfRequest
	{
		int messageId;
		org.w3c.dom.Node node;

		NetconfRequest(org.w3c.dom.Node node, int messageId)
		{
			this.node = node;
			this.messageId = messageId;
		}

		Document getDocument()
		{
			return (Document) this.node;
		}

		Element getElement()
		{
			return (Element) this.node;
		}
	}

	NetconfRequest writeHeader(Document doc, boolean set)
	{
		Element rpc = MopsUtils.addElement(doc, doc, "rpc");
		// Post-increment: this request gets the current value and the counter moves on to the next
		// one.
		int messageId = MESSAGE_ID++;
		rpc.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "urn:ietf:params:xml:ns:netconf:base:1.0");
		rpc.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		rpc.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", "urn:x-mops:1.0 ../mops.xsd");

		rpc.setAttribute("message-id", Integer.toString(messageId));
		Element mibOp = MopsUtils.addMopsElement(doc, rpc, "mibOperation");
		Element getConfig = MopsUtils.addMopsElement(doc, mibOp, set ? "edit-config" : "get-config");
		if (!set)
		{
			Element source = MopsUtils.addMopsElement(doc, getConfig, "source");
			MopsUtils.addMopsElement(doc, source, "running-config");
		}
		Element mibData = MopsUtils.addMopsElement(doc, getConfig, "MIBData");
		return new NetconfRequest(mibData, messageId);
	}

	NetconfRequest createRequest(List<DMLStmt> stmtList) throws SQLException
	{
		Document doc = xmlHelper.createDocument();
		NetconfRequest netconfHeader = writeHeader(doc, true);
		MopsElementUtils elementUtils = new MopsElementUtils(nameMapper, doc);
		for (DMLStmt dmlStmt : stmtList)
		{
			if (dmlStmt instanceof UpdateStmt)
			{
				String tableName = ((UpdateStmt) dmlStmt).getFullyQualifiedTableName();
				createUpdateRequest(resolveToIndexAttributes(tableName, ((UpdateStmt) dmlStmt).getWhere()),
						elementUtils, netconfHeader.getElement(), (UpdateStmt) dmlStmt);
			}
			else if (dmlStmt instanceof InsertIntoStmt)
			{
				createInsertIntoRequest((InsertIntoStmt) dmlStmt, elementUtils, netconfHeader.getElement());
			}
			else if (dmlStmt instanceof DeleteFromStmt)
			{
				String tableName = ((DeleteFromStmt) dmlStmt).getFullyQualifiedTableName();
				createDeleteRequest(((DeleteFromStmt) dmlStmt).getTableName(),
						resolveToIndexAttributes(tableName, ((DeleteFromStmt) dmlStmt).getWhere()), elementUtils,
						netconfHeader.getElement());
			}
		}
		return new NetconfRequest(doc, netconfHeader.messageId);
	}

	private void createUpdateRequest(AbstractStmt.Value[] indexValues, MopsElementUtils elementUtils, Element mibData,
			UpdateStmt updateStmt) throws SQLException
	{
		MibAttribute parentAttribute = this.mib.getMibAttribute(updateStmt.getFullyQualifiedTableName());
		Element mibElement = elementUtils.createMib(parentAttribute.getNamespace(), mibData);
		Element nodeElement = elementUtils.createNode(parentAttribute.getName(), mibElement);
		if ((indexValues != null) && (indexValues.length > 0))
		{
			Element indexElement = MopsUtils.addMopsElement(elementUtils.getDoc(), nodeElement, "Index");
			for (AbstractStmt.Value indexValue : indexValues)
			{
				Object value = SQLUtils.convert2ASN1(this.mib.resolveObjectType(parentAttribute.getNamespace(),
						indexValue.getName()), indexValue.getValue());
				elementUtils.createAttribute(indexValue.getName(), indexElement, value.toString());
			}
		}
		for (AbstractStmt.Value updateValue : updateStmt.getValues())
		{
			Object value = SQLUtils.convert2ASN1(this.mib.resolveObjectType(parentAttribute.getNamespace(),
					updateValue.getName()), updateValue.getValue());
			elementUtils.createSet(updateValue.getName(), nodeElement, value.toString());
		}
	}

	private void createInsertIntoRequest(InsertIntoStmt insertStatement, MopsElementUtils elementUtils, Element mibData)
			throws DOMException, SQLException
	{
		ObjectType parentAttribute = this.mib.getObjectType(insertStatement.getFullyQualifiedTableName());
		Element mibElement = elementUtils.createMib(parentAttribute.getNamespace(), mibData);
		for (HashMap<String, AbstractStmt.Value> values : insertStatement.getValueList())
		{
			Element nodeElement = elementUtils.createNode(parentAttribute.getName(), mibElement);
			Element indexElement = MopsUtils.addMopsElement(elementUtils.getDoc(), nodeElement, "Index");
			for (AbstractStmt.Value indexValue : values.values())
			{
				if (parentAttribute.isPartOfIndex(indexValue.getName()))
				{
					Object value = SQLUtils.convert2ASN1(this.mib.resolveObjectType(parentAttribute.getNamespace(),
							indexValue.getName()), indexValue.getValue());
					elementUtils.createAttribute(indexValue.getName(), indexElement, value.toString());
				}
			}
			for (AbstractStmt.Value setValue : values.values())
			{
				if (!parentAttribute.isPartOfIndex(setValue.getName()))
				{
					Object value = SQLUtils.convert2ASN1(this.mib.resolveObjectType(parentAttribute.getNamespace(),
							setValue.getName()), setValue.getValue());
					elementUtils.createSet(setValue.getName(), nodeElement, value.toString());
				}
			}
			Element set = MopsUtils.addMopsElement(elementUtils.getDoc(), parentAttribute.getRowStatusAttribute().getName(),
					nodeElement, "Set");
			set.setTextContent(insertStatement.getRowStatusValue().toString());
		}
	}

	NetconfRequest createInsertIntoRequest(InsertIntoStmt insertStatement) throws SQLException
	{
		Document doc = xmlHelper.createDocument();
		NetconfRequest netconfHeader = writeHeader(doc, true);
		MopsElementUtils elementUtils = new MopsElementUtils(nameMapper, doc);
		createInsertIntoRequest(insertStatement, elementUtils, netconfHeader.getElement());
		return new NetconfRequest(elementUtils.getDoc(), netconfHeader.messageId);
	}

	void validate(String data) throws SQLException
	{
		try
		{
			this.xmlHelper.validate(data, "/xsd/mops.xsd");
		}
		catch (ValidateException ex)
		{
			throw new SQLException("Validation exception", ex);
		}
	}

	boolean canExecuteInOneRequest(Properties properties)
	{
		return (Boolean) properties.getOrDefault("PROP_SINGLE_REQUEST", Boolean.valueOf(false));
	}

	AbstractStmt.Value[] buildIndexVariables(ObjectName tableName, NavigableResultSet.Entry entry) throws SQLException
	{
		MibAttribute mibAttribute = this.mib.getMibAttribute(tableName);
		List<AbstractStmt.Value> values = new ArrayList<>();
		if ((mibAttribute instanceof ObjectType))
		{
			ObjectType objectType = (ObjectType) mibAttribute;
			// The three-argument collect concatenates the two index lists into one ArrayList.
			for (String s : Stream.of(new List[] { objectType.getAugmentedIndexList(), objectType.getIndexList() })
					.collect(ArrayList<String>::new, List::addAll, List::addAll))
			{
				Object v = entry.getObject(s);
				values.add(new AbstractStmt.Value(s, v));
			}
		}
		return values.toArray(new AbstractStmt.Value[values.size()]);
	}

	AbstractStmt.Value[] resolveToIndexAttributes(String tableName, SQLsearch_condition rpnExpression) throws SQLException
	{
		List<AbstractStmt.Value> values = new ArrayList<>();
		MibAttribute attr = this.mib.getMibAttribute(tableName);
		if ((attr instanceof ObjectType))
		{
			ObjectType parentAttribute = (ObjectType) attr;
			// A missing where clause, or one that does not refer to the index columns, cannot
			// select one row.
			if (rpnExpression == null || !parentAttribute.containsIndexAttributes(SQLUtils.getVariables(rpnExpression)))
			{
				return new AbstractStmt.Value[0];
			}
			// Only "index = value" conditions joined by and, one for each index column, name a single row.
			List<SQLboolean_primary> conditions = SQLUtils.getList(rpnExpression, SQLboolean_primary.class);
			if (conditions.size() != parentAttribute.getIndexList().size() || !SQLUtils.getList(rpnExpression, SQLor.class).isEmpty())
			{
				return new AbstractStmt.Value[0];
			}
			for (SQLboolean_primary condition : conditions)
			{
				List<SQLRelational> relational = SQLUtils.getList(condition, SQLRelational.class);
				List<SQLcolumn_name> columns = SQLUtils.getList(condition, SQLcolumn_name.class);
				List<SQLasn1Value> literals = SQLUtils.getList(condition, SQLasn1Value.class);
				if (relational.size() != 1 || !"=".equals(relational.get(0).jjtGetValue()) || columns.size() != 1 || literals.size() != 1)
				{
					return new AbstractStmt.Value[0];
				}
				values.add(new AbstractStmt.Value(SQLUtils.getIdentifierString(columns.get(0)), Expression.evaluateAsn1Value(literals.get(0))));
			}
		}
		return values.toArray(new AbstractStmt.Value[0]);
	}

	NetconfRequest createUpdateRequest(UpdateStmt updateStmt, AbstractStmt.Value[] indexValues) throws SQLException
	{
		Document doc = xmlHelper.createDocument();
		NetconfRequest netconfHeader = writeHeader(doc, true);
		MopsElementUtils elementUtils = new MopsElementUtils(nameMapper, doc);
		createUpdateRequest(indexValues, elementUtils, netconfHeader.getElement(), updateStmt);
		return new NetconfRequest(doc, netconfHeader.messageId);
	}

	UpdateStmt createUpdateStatement(UpdateStmt updateStmt) throws SQLException
	{
		StringBuilder sb = new StringBuilder(
				"update  " + SQLUtils.convertToSQLIdentifier((updateStmt.getFullyQualifiedTableName())) + " set ");
		for (int i = 0; i < updateStmt.getValues().length; i++)
		{
			AbstractStmt.Value value = updateStmt.getValues()[i];
			if (i > 0)
			{
				sb.append(", ");
			}
			sb.append(value.getName()).append(" = ").append(SQLUtils.convert2SQLStringValue(value.getValue()));
		}
		return this.processor.computeSingle(sb.toString(), UpdateStmt.class);
	}

	int evaluateDMLResponse(Integer updateCount, String received, NetconfRequest request) throws SQLException
	{
		try
		{
			Document doc = xmlHelper.parseDocument(received);
			NodeList rpcReply = doc.getElementsByTagName("rpc-reply");
			NodeList okNodes = doc.getDocumentElement().getElementsByTagName("ok");
			// The count must be exactly one; zero or two ok elements fall through to the error
			// scan.
			if (okNodes.getLength() == 1)
			{
				String messageId = ((Element) rpcReply.item(0)).getAttribute("message-id");
				if (messageId.equals(Integer.toString(request.messageId)))
				{
					return updateCount;
				}
				throw new SQLException("NetConf MessageID does not match");
			}
			String messageId = ((Element) rpcReply.item(0)).getAttribute("message-id");
			if (!messageId.equals(Integer.toString(request.messageId)))
			{
				throw new SQLException("NetConf MessageID does not match");
			}
			NodeList attributeNodes = doc.getDocumentElement().getElementsByTagName("Attribute");
			for (int i = 0; i < attributeNodes.getLength(); i++)
			{
				Element attribute = (Element) attributeNodes.item(i);
				Attr errorAttr = attribute.getAttributeNode("error");
				if (errorAttr != null)
				{
					Attr errorAttrName = attribute.getAttributeNode("name");
					if (errorAttrName != null)
					{
						attributeNodes = doc.getDocumentElement().getElementsByTagName("extendedErrorHandling");
						for (i = 0; i < attributeNodes.getLength(); i++)
						{
							attribute = (Element) attributeNodes.item(i);
							Attr pathAttr = attribute.getAttributeNode("path");
							if (pathAttr != null)
							{
								// The first extendedErrorHandling element with a path supplies the
								// path and detail texts, paired with the attribute name and error
								// that were found.
								throw SQLExtendedErrorException.create(this.mib, errorAttrName.getValue(),
										pathAttr.getValue(), errorAttr.getValue(),
										getChildContent(attribute.getChildNodes()));
							}
						}
						throw new SQLException(errorAttr.getValue());
					}
				}
			}
			return updateCount;
		}
		catch (hmi.dom.base.ParseException ex)
		{
			// Parse failures of the reply are reported as an SQLException without a message.
			throw new SQLException();
		}
	}

	void createDeleteRequest(ObjectName tableName, AbstractStmt.Value[] indexValues, MopsElementUtils elementUtils, Element mibData)
			throws SQLException
	{
		ObjectType parentAttribute = this.mib.getObjectType(tableName);
		Element mibElement = elementUtils.createMib(parentAttribute.getNamespace(), mibData);
		Element nodeElement = elementUtils.createNode(parentAttribute.getName(), mibElement);
		if (indexValues.length > 0)
		{
			Element indexElement = MopsUtils.addMopsElement(elementUtils.getDoc(), nodeElement, "Index");
			for (AbstractStmt.Value value : indexValues)
			{
				Object v = SQLUtils.convert2ASN1(
						this.mib.resolveObjectType(parentAttribute.getNamespace(), value.getName()), value.getValue());
				elementUtils.createAttribute(value.getName(), indexElement, v.toString());
			}
		}
		Element set = MopsUtils.addMopsElement(elementUtils.getDoc(), parentAttribute.getRowStatusAttribute().getName(),
				nodeElement, "Set");
		set.setTextContent(SNMPv2_TC.RowStatus.DESTROY.getValue().toString());
	}

	NetconfRequest createDeleteRequest(ObjectName tableName, AbstractStmt.Value[] indexValues) throws SQLException
	{
		Document doc = xmlHelper.createDocument();
		MopsElementUtils elementUtils = new MopsElementUtils(nameMapper, doc);
		NetconfRequest netconfHeader = writeHeader(doc, true);
		createDeleteRequest(tableName, indexValues, elementUtils, netconfHeader.getElement());
		return new NetconfRequest(doc, netconfHeader.messageId);
	}

	static HttpTunnelMessage createMopMessage(String data)
	{
		HttpTunnelMessage msg = new HttpTunnelMessage("/mops_data", data.getBytes());
		msg.setRequestProperty("content-type", "application/xml");
		return msg;
	}

	SelectStmt generateSelectStmtFromWhere(String fullyQualifiedTableName, SQLsearch_condition where, boolean withRowStatus) throws SQLSyntaxErrorException {
		// Builds a select over the index columns, the row-status column when asked for and
		// present, and the augmented index columns when the table augments another, plus every
		// column named in the where clause. The set removes duplicates, so column order is
		// unspecified: index i, row status rs and where "v = 1" select i, rs and v in some order.
		Set<String> attributeList = new HashSet<>();
		MibAttribute attr = this.mib.getMibAttribute(fullyQualifiedTableName);
		if ((attr instanceof ObjectType))
		{
			ObjectType parent = (ObjectType)attr;
			attributeList.addAll(parent.getIndexList());
			if (withRowStatus && parent.containsRowStatus()) {
				attributeList.add(parent.getRowStatusAttribute().getName());
			}
			if (parent.getAugments() != null) {
				attributeList.addAll(parent.getAugmentedIndexList());
			}
		}
		for (String variable : SQLUtils.getVariables(where)) {
			attributeList.add(variable);
		}
		// Falls back to the first accessible leaf object so that the select always lists at least
		// one column.
		if (attributeList.isEmpty()) {
			attr = this.mib.getMibAttribute(fullyQualifiedTableName);
			attributeList.add(attr.getAccessibleLeafObjects()[0]);
		}
		StringBuilder query = new StringBuilder("select ");
		boolean first = true;
		for (String attrName : attributeList)
		{
			if (!first) {
				query.append(",");
			}
			first = false;
			query.append(attrName);
		}
		query.append(" from ");
		query.append(SQLUtils.convertToSQLIdentifier(fullyQualifiedTableName));
		return this.processor.computeSingle(query.toString(), SelectStmt.class);
	}

	public void setNameMapper(NameMapper nameMapper)
	{
		this.nameMapper = nameMapper;
	}
}
