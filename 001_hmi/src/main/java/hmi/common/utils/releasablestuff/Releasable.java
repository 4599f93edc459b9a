package hmi.common.utils.releasablestuff;

/**
 * For objects that need to be released when the application exits.
 */
public interface Releasable
{
    /**
     * Removes all the connections ...
     * <strong>No further communication will be possible after invocation of this method.
     * Invoking this twice has no sensible meaning.</strong>
     * This method should not throw an exception.
     * Make sure to close only the sockets you opened and set all members to null.
     */
    public void release();
}
