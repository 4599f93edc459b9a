/*
 * Reads one member of a JSON value by key, or by index in an array, and converts it to a requested
 * form: Text, JsonObject, JsonObjectByPath or TextByPath. The form is given directly or taken from
 * the type node of a parsed cast. get only looks up a key on an object; getChild also descends
 * into arrays. Both pass the member through cast, which returns a missing (null) member unchanged
 * and throws SQLFeatureNotSupportedException for any value the form does not accept.
 */
package hmi.network.sql_lite;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

public class JsonField {

    private final String identifier;
    private final Field field;

    enum Field {

        JsonObject, Text, JsonObjectByPath, TextByPath;
    }

    JsonField(Field field, String identifier) {
        this.field = field;
        this.identifier = identifier;
    }

    JsonField(Node typeNode, String id) throws SQLException {
        // Each parse node class maps to one form; any other node type throws, naming its class.
        if (typeNode instanceof SQLasText) {
            field = Field.Text;
        } else if (typeNode instanceof SQLasJsonObject) {
            field = Field.JsonObject;
        } else if (typeNode instanceof SQLasJsonObjectByPath) {
            field = Field.JsonObjectByPath;
        } else if (typeNode instanceof SQLasTextByPath) {
            field = Field.TextByPath;
        } else {
            throw new SQLFeatureNotSupportedException(typeNode.getClass().getName());
        }
        this.identifier = id;
    }

    Object get(JsonValue jsonValue) throws SQLFeatureNotSupportedException {
        // A missing key gives null, which cast returns as is; a non-object argument fails with a
        // ClassCastException.
        return cast(((JsonObject) jsonValue).get(identifier));
    }

    Object getChild(Object result) throws SQLFeatureNotSupportedException {
        if (result instanceof JsonValue) {
            JsonValue value = (JsonValue) result;
            switch (value.getValueType()) {
                case OBJECT:
                    value = ((JsonObject) result).get(identifier);
                    break;
                case ARRAY:
                    // The identifier is read as a zero-based index, so "2" selects the third
                    // element. A non-numeric identifier throws NumberFormatException, and an index
                    // past the end throws IndexOutOfBoundsException.
                    value = ((JsonArray) result).get(Integer.parseInt(identifier));
                    break;
                default:
                    // Strings, numbers, booleans and JSON null cannot be descended into.
                    throw new SQLFeatureNotSupportedException("Value type not supported: " + value.getValueType());

            }
            result = cast(value);
        } else {
            // Anything that is not a JsonValue is rejected, including null.
            throw new SQLFeatureNotSupportedException(result == null ? "null" : result.getClass().getName());
        }
        return result;
    }

    private Object cast(JsonValue result) throws SQLFeatureNotSupportedException {
        Object castedValue = result;
        // A missing member (Java null) is returned unchanged whatever the form.
        if (result == null) {

        } else {
            switch (field) {
                case Text:
                    if (result instanceof JsonString) {
                        castedValue = ((JsonString) result).getString();
                    } else if (result instanceof JsonNumber) {
                        // bigIntegerValue drops any fraction, so 3.7 becomes "3".
                        castedValue = ((JsonNumber) result).bigIntegerValue().toString();
                    } else if (result == null) {

                    } else if (result instanceof JsonObject) {
                        // A nested object is returned as its JSON text. Arrays, booleans and JSON
                        // null fall through to the exception.
                        castedValue = result.toString();
                    } else {
                        throw new SQLFeatureNotSupportedException(result.getClass().getName());
                    }
                    break;
                case JsonObject:
                    // Besides objects, this form also keeps arrays and strings as JsonValue.
                    if (result instanceof JsonObject || result instanceof JsonArray || result instanceof JsonString) {
                        castedValue = result;
                    } else {
                        throw new SQLFeatureNotSupportedException(result == null ? "null" : result.getClass().getName());
                    }
                    break;
                case JsonObjectByPath:
                    if (result instanceof JsonObject) {
                        castedValue = result;
                    } else {
                        throw new SQLFeatureNotSupportedException(result == null ? "null" : result.getClass().getName());
                    }
                    break;
                case TextByPath:
                    // This form accepts only numbers; a JSON string here throws.
                    if (result instanceof JsonNumber) {
                        castedValue = ((JsonNumber) result).bigIntegerValue().toString();
                    } else {
                        throw new SQLFeatureNotSupportedException(result.getClass().getName());
                    }
                    break;
                default:
                    throw new SQLFeatureNotSupportedException(field.name());
            }
        }
        return castedValue;
    }

    @Override
    public String toString() {
        return identifier + " (" + field.toString() + ")";
    }
}
