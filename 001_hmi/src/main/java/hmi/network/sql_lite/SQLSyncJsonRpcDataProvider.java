package hmi.network.sql_lite;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.dom.base.XmlDocHelper;
import hmi.network.http.HttpMessage;
import hmi.network.http.tunnel.HttpClientChannel;
import hmi.network.http.tunnel.HttpTunnelMessage;
import hmi.network.mib.table.ClientChannel;
import hmi.network.mib.table.MibMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonString;
import javax.json.JsonValue;
import javax.json.JsonWriter;
import javax.json.stream.JsonParsingException;

/**
* The JsonRpcDataProvider evaluates JsonRpc SQL statements and
* executes it on the server.
*/
@GwtIncompatible
public class SQLSyncJsonRpcDataProvider extends SQLDataProviderAdapter {
    
    /**
     * The http connection for json-rpc rest api.
     */
    private final HttpClientChannel httpChannel;
    
    /**
     * A Map containing the informations of all types of the JsonSpecfication
     * Each jsonObject is a type with a full type specification.
     */
    private final SortedMap<String, JsonObject> types = new TreeMap<>();
    
    /**
     * A Map containing the informations of all methods of the JsonSpecfication
     * For each methodname, a list of methods with different parameters.
     * Each jsonObject is a json-rpc method with its input and output parameter.
     */
    private final Map<String, List<JsonObject>> methods = new HashMap<>();
    
    /**
     * A Map containing the informations of all groups of the JsonSpecfication
     * Each jsonObject is a group with the type leaf names.
     */
    private final SortedMap<String, JsonObject> groups = new TreeMap<>();

    /**
     * The id of the last sent json-rpc request.
     */
    private int id = 0;
   
    
    /**
     * private internal exception wrapper.
     */
    private static class InternalException extends RuntimeException {

        /**
         * Wraps a SQLException so it can leave a lambda body, which cannot throw checked
         * exceptions; executeCallSync turns it back into a SQLException.
         */
        private InternalException(SQLException cause) {
            super(cause);
        }
    }

    /**
     * Instantiation of a new SQLSyncJsonRpcDataProvider.
     *
     * @param httpChannel the http connection
     * @param xmlDocHelper helper for transforming xml document to string
     * @param propInfo generic properties (unused)
     */
    SQLSyncJsonRpcDataProvider(ClientChannel httpChannel, XmlDocHelper xmlDocHelper,
            Map<String, Object> propInfo) {
        super(xmlDocHelper);
        // The channel must be an HttpClientChannel; any other ClientChannel fails here with a
        // ClassCastException.
        this.httpChannel = (HttpClientChannel) httpChannel;
    }

    /**
    * Set the jsonSpecification.
    * 
    * The specification is a json object with the arrays 'types', 'groups'
    * and 'methods'. Their entries are stored by 'type-name', 'group-name'
    * and 'method-name'.
    * 
    * @param jsonData the jsonSpecification as String
    * @throws SQLException The exception of the JSON pasring
    */
    void setJsonSpec(String jsonData) throws SQLException {
        // The root must be an object holding the arrays 'types', 'groups' and 'methods', each made
        // of objects.
        try (JsonReader jsonReader = Json.createReader(new StringReader(jsonData))) {
            JsonObject root = (JsonObject) jsonReader.read();

            JsonArray jsonArrayTypes = (JsonArray) root.get("types");
            JsonArray jsonArrayGroups = (JsonArray) root.get("groups");
            JsonArray jsonArryMethods = (JsonArray) root.get("methods");

            // for each array entry of each type create a 
            // object for later work
            jsonArrayTypes.forEach((t) -> {
                JsonObject jo = (JsonObject) t;
                // A repeated type-name replaces the earlier entry, and the TreeMap keeps the names
                // sorted.
                types.put(jo.getString("type-name"), jo);
            });

            // for each array entry of each group create a 
            // object for later work
            jsonArrayGroups.forEach((t) -> {
                JsonObject jo = (JsonObject) t;
                // A repeated group-name replaces the earlier entry.
                groups.put(jo.getString("group-name"), jo);
            });
         
            // for each array entry of each methods create a 
            // object for later work
            jsonArryMethods.forEach(t -> {
                JsonObject jo = (JsonObject) t;
                // Methods sharing a name are kept as overloads, in the order they appear in the
                // specification.
                methods.computeIfAbsent(jo.getString("method-name"), k -> new ArrayList<>()).add(jo);
            });

        } catch (JsonParsingException e) {
            // Only syntax errors are converted here; entries stored by an earlier call stay in the
            // maps.
            throw new SQLException(e);
        }
    }

    /**
    * Executes the SQL select as a remote procedure call to the server.
    *
    * @param selectList the select stmt for each current ResultSet.
    * @return current result sets in order of the stmt list.
    * @throws SQLException if the operation fails.
    */
    @Override
    public List<NavigableResultSet> executeQuerySync(List<SelectStmt> selectList) throws SQLException {
        // Exactly one select per call; an empty or longer list is rejected.
        if (selectList.size() != 1) {
            throw new SQLFeatureNotSupportedException();
        }

        SelectStmt viewSelect = selectList.get(0);
        // The execute statement of the view select is sent as the call, and its single raw result
        // set is projected onto the select's columns.
        return Arrays.asList(
            generateSingleTableResultSet(
                (NavigableResultSetImpl) executeCallSync(Arrays.asList(viewSelect.getExecuteStmt())).get(0), 
                viewSelect
            )
        );
    }

    /**
     * If the result set is a view, this method create a new result set for them.
     *
     * @param baseTable the json-rpc result set.
     * @param select statement of the select stmt for the view table.
     * @return a new result set containing the view of the raw response.
     * @throws SQLException if the operation fails.
     */
    private NavigableResultSetImpl generateSingleTableResultSet(NavigableResultSetImpl baseTable, 
            SelectStmt select) throws SQLException {
        List<Attribute> attributeList = select.getAttributeList();
        NavigableResultSetImpl resultSet = new NavigableResultSetImpl(
                new ResultMetaDataImpl(attributeList.toArray(new Attribute[attributeList.size()])));
        resultSet.setProcessor(processor);

        baseTable.getEntryList().stream().forEach(entry -> {
            try {
                // Columns are 1-based and follow the select's attribute order, so for attributes
                // [a, b] a goes to column 1 and b to column 2.
                int colIndex = 1;
                NavigableResultSetImpl.EntryImpl newEntry = resultSet.createAndAddEntry();
                for (Attribute attribute : attributeList) {
                    Object value = entry.getObject(attribute.getColumnName());
                    newEntry.setValue(colIndex++, value);
                }
            } catch (SQLException ex) {
                // Leaves the forEach lambda as an unchecked exception.
                throw new InternalException(ex);
            }
        });

        return resultSet;
    }

    /**
    * Executes the SQL value updates sent as remote procedure calls to the server.
    *
    * @param callStmtList the callStmt statement.
    * @return the results of the json-rpc call.
    * @throws SQLException if the operation fails.
    */
    @Override
    public List<NavigableResultSet> executeCallSync(List<CallStmt> callStmtList) throws SQLException {
        try {
            // One call statement maps to exactly one json-rpc request.
            if (callStmtList.size() != 1) {
                throw new SQLFeatureNotSupportedException();
            }
            CallStmt executeStmt = callStmtList.get(0);
            List<NavigableResultSet> returnList = new ArrayList<>();

            // send the json-rpc request and receive the json response
            MibMessage recv = sendAndReceive(this.httpChannel,
                    new HttpTunnelMessage(HttpMessage.buildPostMessage("/json_rpc", buildJsonRequest(executeStmt).getBytes())));

            try (JsonReader jsonReader = Json.createReader(new StringReader(new String(recv.getData())))) {
                JsonObject root = (JsonObject) jsonReader.read();

                // A json-rpc error response carries an error object instead of a result.
                JsonValue error = root.get("error");
                if (error instanceof JsonObject) {
                    throw new SQLException(((JsonObject) error).getString("message", error.toString()));
                }
                JsonValue jsonId = root.get("id");
                // Compares the JSON text of the id, so a numeric 3 matches "3", but a string id
                // "3" serializes with quotes and is rejected.
                if(!jsonId.toString().equals(Integer.toString(id))) {
                    throw new SQLException("ID from json-rpc response does not match");
                }
                JsonValue resultJsonValue = root.get("result");
                
                // A result that is neither a number nor an object, such as a string, an array or
                // null, yields an empty list.
                if(resultJsonValue instanceof JsonNumber) {
                    returnList.add(buildResultSetForJsonNumber(resultJsonValue));
                } else if (resultJsonValue instanceof JsonObject) {
                    returnList.add(buildResultSetForJsonObject(resultJsonValue));
                }
            }
            return returnList;
        } catch (InternalException | IOException | ClassCastException ex) {
            throw new SQLException(ex);
        }
    }

    /**
     * Build a result set for an jsonValue which has a jsonObject as result.
     *
     * @param resultJsonValue the value which has a json-object as a result.
     * @return the result set for the json-rpc call.
     * @throws SQLException if the operation fails.
     */
    private NavigableResultSetImpl buildResultSetForJsonObject(JsonValue resultJsonValue) throws SQLException {
        JsonObject resultJsonObject = (JsonObject) resultJsonValue;
        List<Attribute> attributeNameList = new ArrayList<>();
        // One column per key of the result object, in the object's iteration order.
        resultJsonObject.forEach( (t, u) -> {
            try {
                attributeNameList.add(new Attribute(t));
            } catch (SQLException ex) {
                throw new InternalException(ex);
            }
        });
        NavigableResultSetImpl rs = new NavigableResultSetImpl(attributeNameList);
        // An object result always becomes exactly one row.
        NavigableResultSetImpl.EntryImpl entry = rs.createAndAddEntry();
        resultJsonObject.forEach( (t, u) -> {
            try {
                switch(u.getValueType()) {
                    case STRING:
                        entry.setValue(t, ((JsonString)u).getString());
                        break;
                    case ARRAY:
                    case OBJECT:
                        // An array or object is kept as its JSON text.
                        entry.setValue(t, u.toString());
                        break;
                    case NUMBER:
                        // intValue drops any fraction, so 2.7 is stored as 2.
                        entry.setValue(t, ((JsonNumber)u).intValue());
                        break;
                    case TRUE:
                    case FALSE:
                        // The value type name is "TRUE" or "FALSE", and parseBoolean ignores case,
                        // so this yields true or false.
                        entry.setValue(t, Boolean.parseBoolean(u.getValueType().toString()));
                        break; 
                    // A JSON null leaves the column unset.
                    default:
                        break;    
                }
            } catch (SQLException ex) {
                throw new InternalException(ex);
            }
        });
        return rs;
    }
    
    /**
     * Build a result set for an jsonValue which has a jsonNumber as result.
     *
     * @param resultJsonValue the value which has a json-number as a result.
     * @return the result set for the json-rpc call.
     * @throws SQLException if the operation fails.
     */
    private NavigableResultSetImpl buildResultSetForJsonNumber(JsonValue resultJsonValue) throws SQLException {
        // A numeric result becomes one row with the single column "result".
        NavigableResultSetImpl rs = new NavigableResultSetImpl(Arrays.asList(new Attribute("result")));
        rs.createAndAddEntry().setValue("result", ((JsonNumber)resultJsonValue).intValue());
        return rs;
    }
    
    /**
     * Build the json-rpc call with the given parameters as request string.
     *
     * @param executeStmt the call statement.
     * @return the json-rpc call as String.
     * @throws SQLException if the operation fails.
     */
    private String buildJsonRequest(CallStmt executeStmt) throws SQLException{
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        JsonWriter jsonWriter = Json.createWriter(outStream);
    
        JsonObjectBuilder paramObjectBuilder = Json.createObjectBuilder();
        // Only Integer parameters are supported; any other value aborts before the id is
        // incremented, so a rejected request does not consume an id.
        executeStmt.getValues().stream().forEach((t) -> {
            if(t.value instanceof Integer) {
                paramObjectBuilder.add(t.name, (Integer)t.value);
            } else {
                throw new InternalException(new SQLFeatureNotSupportedException());
            }
        });
        
        JsonObjectBuilder objectBuilder = Json.createObjectBuilder()
            .add("jsonrpc", "2.0")
            .add("method", executeStmt.getMethodName())
            .add("params", paramObjectBuilder.build())
            .add("id", ++id);
        
        jsonWriter.write(objectBuilder.build());
 
        // Uses the platform default charset, as does getBytes when the message is built.
        return outStream.toString();
    }
    
    
    /**
    * Returns that the data provider execute the call synchron.
    *
    * @return true
    */
    @Override
    public boolean supportsSyncAccess() {
        return true;
    }
}
