package hmi.network.sql_lite;

import hmi.dom.base.XmlDocHelper;
import hmi.network.mib.table.ClientChannel;

import java.util.Map;

/**
 * Base of the providers that query a device over HTTP (Restconf).
 */
abstract class SQLHTTPDataProvider extends SQLDataProviderAdapter {

    final ClientChannel channel;

    /** Request settings such as "HTTP.accept" and "HTTP.content-type". */
    final Map<String, Object> propInfo;

    /**
     * The map is kept as given, so later changes by the caller are seen by the provider.
     */
    SQLHTTPDataProvider(ClientChannel channel, XmlDocHelper xmlHelper, Map<String, Object> propInfo) {
        super(xmlHelper);
        this.channel = channel;
        this.propInfo = propInfo;
    }
}
