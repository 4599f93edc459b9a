package hmi.network.http;

/**
 * Parameter represents an attribute - value pair of
 * an HTTP message query string or any other header field
 * that contains parameters.
 *
 */
@SuppressWarnings("javadoc")
class Parameter {
    String attribute;
    String value;

    private Parameter(String attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    /**
     * For example, "charset=utf-8" gives "charset" and "utf-8". Only the attribute is trimmed.
     * Without '=', substring throws.
     */
    static Parameter parse(String parameter) {
        int sep = parameter.indexOf("="); //$NON-NLS-1$
        String attribute = parameter.substring(0, sep).trim();

        int endIndex = parameter.indexOf(","); //$NON-NLS-1$
        // The value ends at the first comma. A comma at index 0 is ignored, and the value then
        // runs to the end.
        if (endIndex <= 0) {
            endIndex = parameter.length();
        }
        String value = parameter.substring(sep + 1, endIndex);

        return new Parameter(attribute, value);
    }

    /**
     * @return header field parameter, usually the attribute preceding the '=' assignment
     */
    String getAttribute() {
        return attribute;
    }

    /**
     * @return header field parameter value, usually the value following the '=' assignment
     */
    String getValue() {
        return value;
    }
}
