package hmi.apps.deviceBrowser;

import javafx.application.Application;

/**
 * Start of the device browser. A plain class, not the Application itself, so that JavaFX runs
 * from the class path.
 */
public class DeviceBrowser {

    public static void main(String[] args) {
        // launch creates DeviceBrowserApplication and calls start on the JavaFX thread.
        Application.launch(DeviceBrowserApplication.class, args);
    }
}
