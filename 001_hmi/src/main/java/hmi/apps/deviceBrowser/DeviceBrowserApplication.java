/*
 * Starts the device browser in a fixed order: the company defaults are installed first, then the
 * settings file is read, the licence gate runs, and only then is the main window's FXML loaded
 * with the combined text bundle. The loaded controller receives the stage and the same Properties
 * object, so later changes it makes go into the settings read here.
 */
package hmi.apps.deviceBrowser;

import hmi.apps.deviceBrowser.controller.MainWindowController;
import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * The device browser: installs the company defaults, loads the settings, asks for the licence
 * agreement on the first run (declining ends the program) and opens the main window.
 */
public class DeviceBrowserApplication extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        // Must come first, because the settings file's name is read from the company defaults.
        AbstractCompanyDefaults.initFromSystemProperty();
        Properties settings = MainWindowController.loadSettings();
        // A missing key parses as false, so a first run with no settings file shows the licence.
        if (!Boolean.parseBoolean(settings.getProperty(MainWindowController.SETTING_LICENSE_ACCEPTED))) {
            if (!MainWindowController.showLicenseAgreement(null)) {
                Platform.exit();
                return;
            }
            // Stored at once, so the acceptance is kept even if the program ends before the main
            // window saves the settings.
            settings.setProperty(MainWindowController.SETTING_LICENSE_ACCEPTED, "true");
            MainWindowController.storeSettings(settings);
        }
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/hmi/apps/deviceBrowser/view/MainWindow.fxml"), MainWindowController.getBundle());
        Parent root = loader.load();
        // The scene has to be set before setStage, which adds the company style sheet to the
        // stage's scene.
        stage.setScene(new Scene(root));
        ((MainWindowController) loader.getController()).setStage(stage, settings);
        stage.show();
    }
}
