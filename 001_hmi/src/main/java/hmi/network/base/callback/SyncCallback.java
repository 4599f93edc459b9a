package hmi.network.base.callback;

import com.google.gwt.core.shared.GwtIncompatible;

import java.util.concurrent.TimeoutException;

/**
 * A synchronize tool for try long tasks (e.g. network communication). It is a wrapper of a asynchronous call.
 * You can calls this callback anywhere.
 * <p/>
 * Call {@link SyncCallback#run()} or {@link SyncCallback#run(long)} to start the task, hand over the original call
 * (inclusive the {@link SyncCallback} instance) and wait until the result is called.
 */
@GwtIncompatible
public class SyncCallback<T> implements AsyncCallback<T> {
    /**
     * Default wait used by run(), in milliseconds: 60000 ms is one minute.
     */
    private static final Integer SYNC_DEFAULT_TIMEOUT = 60000;

    /**
     * States of the callback.
     */
    public enum State {
        /**
         * The initial state
         */
        READY,
        /**
         * Returns if the callback fails
         */
        FAILED,
        /**
         * Returns if the callback succeessed.
         */
        SUCCEEDED,
        /**
         * Callback is timeout.
         */
        TIMEOUT
    }

    /**
     * Any state other than READY ends the wait in run(). TIMEOUT is set only by run() itself.
     */
    private State state = State.READY;
    private Exception onFailure;
    private T result;

    private void releaseLock() {
        synchronized (this) {
            notifyAll();
        }
    }

    private boolean finished() {
        return state != State.READY;
    }

    public State getState() {
        return state;
    }

    public T getResult() {
        return result;
    }

    /**
     * Fail called, if the original callback fail.
     */
    @Override
    public void onFailure(Exception caught) {
        // The state is set before notifying. If the result arrives before run() takes the lock,
        // finished() is already true and run() does not wait at all.
        state = State.FAILED;
        onFailure = caught;
        releaseLock();
    }

    /**
     * On success called, if the original callback succeeded.
     */
    @Override
    public void onSuccess(T t) {
        result = t;
        state = State.SUCCEEDED;
        releaseLock();
    }

    /**
     * Wait until the result is finished with the {@link SyncCallback#SYNC_DEFAULT_TIMEOUT} timeout.
     */
    public void run() throws InterruptedException, Exception {
        run(SYNC_DEFAULT_TIMEOUT);
    }

    /**
     * Wait until the result is finished or timeout (in milliseconds).
     */
    public void run(long timout) throws InterruptedException, Exception {
        // Wait until finished or timeout
        long deadline = System.currentTimeMillis() + timout;
        synchronized (this) {
            // The loop re-checks the state after each wakeup, so a spurious wakeup does not end
            // the wait early.
            while (!finished()) {
                long remaining = deadline - System.currentTimeMillis();
                // A timeout of 0 or less sets no deadline. With 0 the thread waits until a
                // callback arrives.
                if (timout > 0 && remaining <= 0) {
                    break;
                }
                // The remaining time is recomputed on each pass, so repeated wakeups still end at
                // the original deadline.
                wait(timout > 0 ? remaining : timout);
            }
        }
        // Reacting on result
        switch (state) {
            case FAILED:
                throw onFailure;
            // Still READY here means the deadline passed without a callback.
            case READY:
                state = State.TIMEOUT;
                throw new TimeoutException("Timeout after " + timout + "ms");
            case SUCCEEDED:
                return;
        }
    }

}
