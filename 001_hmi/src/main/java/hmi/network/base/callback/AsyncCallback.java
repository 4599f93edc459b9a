package hmi.network.base.callback;

/**
 * Receives the result of an asynchronous operation.
 */
public interface AsyncCallback<T> {

    /**
     * Called if the asynchronous operation was successful.
     */
    void onSuccess(T result);

    /**
     * Called if the asynchronous operation was not successful.
     */
    void onFailure(Exception caught);

}
