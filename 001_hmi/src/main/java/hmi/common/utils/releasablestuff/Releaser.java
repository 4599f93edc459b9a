package hmi.common.utils.releasablestuff;

/** Holds {@link Releasable} instances so they can be released together. */
public interface Releaser extends Iterable<Releasable>
{
    /**
     * Adds a {@link Releasable} to this instance.
     * @param r the releasable
     */
    public void addReleasable(Releasable r);

    /**
     * Adds a last {@link Releasable} to this instance. After all other {@link Releasable}s were handled this {@link Releasable} will be processed.
     * (The order of handling the {@link Releasable}s other than the last {@link Releasable} is not important)
     * @param lastReleasable the last {@link Releasable} to be released
     */
    public void addLastReleasable(Releasable lastReleasable);

    /**
     * Remove a {@link Releasable} from this instance.
     * @param r the instance to be removed from this {@link Releaser}
     */
    public void removeReleasable(Releasable r);

    /** Removes all {@link Releasable} instances from this instance. */
    public void clear();

    /**
     * Each {@link Releaser} has a list of {@link Releasable} instances.
     * This list (in the sense of {code instanceof Releaser}) {@link Releaser} can have at most one parent, 
     * but is itself a possible parent for other {@link Releaser}s.
     * It is convenience to not lose/look for references the leaf objects or objects in the middle of an abstract tree.
     * 
     * @return this instance's parent, null if not part of a tree/three.
     * 
     * See also {@link #getParentIfExists(Class)}.
     */
    public Releaser getParentReleaser();

    /**
     * Each {@link Releaser} has a list of {@link Releasable} instances.
     * This list (in the sense of {code instanceof Releaser}) {@link Releaser} can have at most one parent, 
     * but is itself a possible parent for other {@link Releaser}s.
     * It is convenience to not lose/look for references the leaf objects or objects in the middle of an abstract tree.
     * @param parent this instance's parent, null if not part of a tree/three.
     */
    public void setParentReleaser(Releaser parent);

    /**
     * Gets the parent or the instance when it does not exists of the given class
     * @param owner an owner of the original instance
     * @return the parent, if parent exists, or this
     */
    public Releaser getParentIfExists(Class owner);

    /**
     * @return the class of the owner
     */
    public Class getOwner();
}
