package hmi.common.utils.releasablestuff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Default {@link Releaser} implementation that releases its children and finally the last {@link Releasable}.
 */
public class ReleaseSupport implements Releaser, Releasable
{
    //we need the owner, when the parent is asked for her/his/its...
    private Class owner;
    private Releaser parent;
    private Releasable lastReleasable;
    //note that we are not supporting nesting of children ...
    private List<Releasable> children = new ArrayList<Releasable>();

    /**
     * Create a new instance, the owner will be used in {@link #getParentIfExists(Class)}
     * @param owner the owner of this instance
     */
    public ReleaseSupport(ReleaserDelegator owner)
    {
        // Only the owner's class is kept; it is matched in getParentIfExists.
        this.owner = owner.getClass();
    }

    /** {@inheritDoc} */
    public void addReleasable(Releasable r)
    {
        // Adding the same instance twice lists it twice, so it is released twice.
        children.add(r);
        if (r instanceof Releaser)
        {
            ((Releaser) r).setParentReleaser(this);
        }
        if (r instanceof ReleaserDelegator)
        {
            ((ReleaserDelegator) r).notifyAddedToParent(this);
        }
    }

    /** {@inheritDoc} */
    public void addLastReleasable(Releasable lastReleasable)
    {
        // Only one last releasable is held; a second call replaces the first.
        this.lastReleasable = lastReleasable;
    }

    /**
     * removes a {@link Releasable} child
     * @param r the {@link Releasable}
     */
    public void removeReleasable(Releasable r)
    {
        // Removes only the first occurrence of r.
        children.remove(r);
        if (r == lastReleasable)
            lastReleasable = null;
        if (r instanceof Releaser)
        {
            ((Releaser) r).setParentReleaser(null);
        }
        if (r instanceof ReleaserDelegator)
        {
            ((ReleaserDelegator) r).notifyRemovedFromParent(this);
        }
    }

    public void clear()
    {
        children.clear();

    }

    public Iterator<Releasable> iterator()
    {
        // Read-only view: calling remove() on this iterator throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(children).iterator();
    }

    public void release()
    {
        try
        {
            if (children.size() > 0)
            {
                for (Releasable child : children)
                {
                    // Each child has its own try, so one failing child does not stop the others.
                    try
                    {
                        //recursive releaser support ... do we really need this ?
                        if (child == this)
                            continue;

                        //TODO should respect child releasable
                        //priority/order/whatever ... can't hurt
                        //recursive release ...
                        child.release();
                    }
                    catch (Throwable t)
                    {
                        // TODO log properly
                    }
                }
            }
            // Released after all children, as the Releaser contract requires.
            if (lastReleasable != null)
            {
                try
                {
                    lastReleasable.release();
                }
                catch (Throwable e)
                {
                    // TODO log properly
                }
            }
        }
        catch (Throwable t)
        {
            //TODO this is a serious situation ...
            //strongly consider an emergency shutdown or replay outputstream
            t.printStackTrace();
        }
        finally
        {
            // Empties the children list even after a failure; lastReleasable is not touched here.
            clear();
        }
    }

    /** {@inheritDoc} */
    public Releaser getParentReleaser()
    {
        return parent;
    }

    /** {@inheritDoc} */
    public void setParentReleaser(Releaser parent)
    {
        this.parent = parent;
    }

    /** {@inheritDoc} */
    public Releaser getParentIfExists(Class owner)
    {
        // Walks up until an instance whose owner class is a subtype of owner, or to the root; the
        // root returns itself even without a match.
        if ((parent != null) && !owner.isAssignableFrom(this.owner))
        {
            return parent.getParentIfExists(owner);
        }
        return this;
    }

    /**
     * @return the class of the owner
     */
    public Class getOwner()
    {
        return owner;

    }
}
