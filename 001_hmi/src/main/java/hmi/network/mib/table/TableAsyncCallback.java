/*
 * Callback reporting whether an asynchronous table operation succeeded or failed.
 */
package hmi.network.mib.table;

public interface TableAsyncCallback
{
	public void onFailure(Exception ex);

	public void onSuccess();

}
