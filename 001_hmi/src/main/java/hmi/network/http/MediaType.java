package hmi.network.http;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A media type with its parameters, e.g. "text/html; q=0.8".
 */
public class MediaType {
    private final String type;
    private final List<Parameter> parameterList = new ArrayList<Parameter>();

    private MediaType(String type) {
        this.type = type;
    }

    /**
     * Parses "type/subtype" followed by ";"-separated attribute=value parameters.
     */
    public static MediaType parse(String mediaType) {
        StringTokenizer st = new StringTokenizer(mediaType, ";"); //$NON-NLS-1$
        // The first token is the type itself; an empty text makes nextToken throw
        // NoSuchElementException.
        MediaType mt = new MediaType(st.nextToken().trim());
        while (st.hasMoreTokens()) {
            mt.parameterList.add(Parameter.parse(st.nextToken()));
        }
        return mt;
    }

    /**
     * @return the value of the parameter, or null if the media type has none of that name
     */
    public String getParameterValue(String attribute) {
        for (Parameter p : parameterList) {
            // Names match case-sensitively, and with duplicates the first wins.
            if (p.getAttribute().equals(attribute)) {
                // Values are trimmed on read, so spaces around the value don't matter.
                return p.getValue().trim();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(type);
        for (Parameter p : parameterList) {
            // Rebuilt with "; " between parts, so separators come out uniform whatever the parsed
            // text used.
            sb.append("; ").append(p.getAttribute()).append("=").append(p.getValue().trim()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return sb.toString();
    }
}
