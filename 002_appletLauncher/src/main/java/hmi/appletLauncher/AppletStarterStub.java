package hmi.appletLauncher;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * The applet's view of the page it was found on: the page's and the code base's addresses and the
 * parameters of the applet tag, to which the launcher adds its own.
 */
public class AppletStarterStub implements AppletStub
{
    private final URL documentBase;
    private final URL codeBase;
    /**
     * The comparator makes getParameter("CODEBASE") find "codebase"; names must not be null, since
     * the comparator cannot compare null.
     */
    private final Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public AppletStarterStub(URL documentBase, URL codeBase)
    {
        this.documentBase = documentBase;
        this.codeBase = codeBase;
    }

    /**
     * Replaces any earlier value of the same name; names are matched ignoring case, as in HTML.
     */
    public void addParameter(String name, String value)
    {
        parameters.put(name, value);
    }

    @Override
    public String getParameter(String name)
    {
        return parameters.get(name);
    }

    @Override
    public URL getDocumentBase()
    {
        return documentBase;
    }

    @Override
    public URL getCodeBase()
    {
        return codeBase;
    }

    @Override
    public boolean isActive()
    {
        // Always true: the launcher runs the applet for as long as it exists.
        return true;
    }

    /**
     * No browser holds the applet, so there is no context.
     */
    @Override
    public AppletContext getAppletContext()
    {
        return null;
    }

    /**
     * Resize requests are ignored; the applet does not size its window.
     */
    @Override
    public void appletResize(int width, int height)
    {
    }
}
