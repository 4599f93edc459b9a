/*
 * Reports the outcome of asynchronous work: a failure's Throwable, or success.
 */
package hmi.common.base;

public interface AsyncCallback {

    public void onFailure(Throwable t);

    public void onSuccess();

}
