/*
 * Receives either the response to a request or its failure.
 */
package hmi.network.mib.table;

public interface RequestCallback {
    public void onResponseReceived(Request req, Response resp);
    public void onError(Request req, Exception exception);

}
