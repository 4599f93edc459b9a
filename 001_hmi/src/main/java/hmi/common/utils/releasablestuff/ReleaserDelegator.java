package hmi.common.utils.releasablestuff;

/**
 * See {@link Releaser}.
 *
 */
public interface ReleaserDelegator
{
    /**
     * Invoked when the {@link Releaser} of this class is
     * added as a child to the parent
     * 
     * @param parent the parent of this class
     */
    public void notifyAddedToParent(Releaser parent);

    /**
     * Invoked when the {@link Releaser} of this class is removed from the parent
     * @param parent the parent of this class
     */
    public void notifyRemovedFromParent(Releaser parent);
}
