package hmi.appletLauncher;

import hmi.appletLauncher.wrappers.AppContextWrapper;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads an applet's classes from its downloaded jars. With an app context the applet runs in a
 * thread group of its own, which holds an AWT app context of its own (see {@link AppContextWrapper}).
 */
public class AppletClassLoader extends URLClassLoader
{
    /**
     * Null when the applet shares the launcher's app context.
     */
    private final ThreadGroup threadGroup;
    AppContextWrapper appContextWrapper;

    public AppletClassLoader(URL[] urls, ClassLoader parent, boolean useAppContext) throws InterruptedException
    {
        super(urls, parent);
        threadGroup = useAppContext ? new ThreadGroup("applet") : null;
        if (useAppContext)
        {
            // an app context belongs to the thread group of the thread that creates it
            Thread t = new Thread(threadGroup, () -> appContextWrapper = new AppContextWrapper());
            t.start();
            // join makes appContextWrapper set once the constructor returns; an interrupt while
            // waiting throws out of the constructor.
            t.join();
        }
    }

    public ThreadGroup getThreadGroup()
    {
        return threadGroup;
    }
}
