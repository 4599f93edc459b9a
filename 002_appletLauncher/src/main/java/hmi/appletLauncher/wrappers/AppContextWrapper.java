package hmi.appletLauncher.wrappers;

/**
 * Creates an AWT app context, with an event queue of its own, for the thread group of the thread
 * that creates this wrapper. The JDK keeps app contexts internal: they are reached by reflection,
 * which needs --add-exports java.desktop/sun.awt=ALL-UNNAMED; without it nothing is created and the
 * thread group shares the launcher's context.
 */
public class AppContextWrapper
{
    public AppContextWrapper()
    {
        try
        {
            // The method is static, hence invoke(null).
            Class.forName("sun.awt.SunToolkit").getMethod("createNewAppContext").invoke(null);
        }
        catch (ReflectiveOperationException | RuntimeException ex)
        {
            // Failure is only logged, so the launcher goes on and the applet shares the launcher's
            // context.
            System.out.println("No app context of its own for the applet: " + ex);
        }
    }
}
