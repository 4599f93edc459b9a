/*
 * Carries the cause of a failed schema validation, together with the schema name and the XML text
 * that was checked.
 */
package hmi.dom.base;

/**
 * Schema validation failure.
 */
public class ValidateException extends Exception {

    private final String schemaName;
    private final String xmlData;

    public ValidateException(Throwable cause, String xmlData, String schemaName) {
        super(cause);
        this.schemaName = schemaName;
        this.xmlData = xmlData;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getXmlData() {
        return xmlData;
    }
}
