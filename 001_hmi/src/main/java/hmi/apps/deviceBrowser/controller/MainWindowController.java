/*
 * Runs the main window. initialize loads the four modal dialogs; setStage, called next with the
 * application's Properties, pushes the saved options and commands into the dialogs, builds the one
 * NetworkConfig, StartUtilities and AppletLauncherManager and hands the same instances to the scan
 * and selection panes, then loads the last device list. The menu handlers act on these shared
 * objects. The window's close request and the exit menu item both lead to stopAndSave, which
 * copies the dialogs' state back into the settings, writes them and ends the JVM. The static
 * helpers read and write the settings file and show the licence without a main window, as the
 * application's start needs.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.apps.deviceBrowser.AppletLauncherManager;
import hmi.apps.deviceBrowser.WindowListener;
import hmi.apps.deviceBrowser.model.NetworkConfig;
import hmi.apps.deviceBrowser.utils.AlertUtils;
import hmi.apps.deviceBrowser.utils.HelpUtils;
import hmi.apps.deviceBrowser.utils.LocalizationUtils;
import hmi.apps.deviceBrowser.utils.MultiResourceBundle;
import hmi.apps.deviceBrowser.utils.StartUtilities;
import hmi.apps.deviceBrowser.utils.Utils;
import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Optional;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * FXML Controller class of the main window: it holds the device list (grid or table), the
 * discovery scan and the offline tab, creates the dialogs and wires the panes together.
 */
public class MainWindowController implements Initializable, WindowListener
{
    private static final Logger LOGGER = Logger.getLogger(MainWindowController.class.getName());
    private static final String VIEW_PATH = "/hmi/apps/deviceBrowser/view/";

    /** Settings keys of the file DEVICE_BROWSER_GLOBAL_PROPERTY_FILE_NAME. */
    public static final String SETTING_LICENSE_ACCEPTED = "license.accepted";
    /**
     * Each of these keys is read in setStage and written back in stopAndSave.
     */
    private static final String SETTING_DEVICE_LIST = "deviceList.file";
    private static final String SETTING_MINIMIZE = "window.minimize";
    private static final String SETTING_PREFERED_ADDRESS = "address.prefered";
    private static final String SETTING_DISCOVERY_TAB = "discoveryTab.visible";
    private static final String SETTING_CAPTURE_INTERFACE = "captureInterface";
    private static final String SETTING_SSH = "command.ssh";
    private static final String SETTING_TELNET = "command.telnet";
    private static final String SETTING_PING = "command.ping";
    private static final String SETTING_SYSTEM_BROWSER = "browser.system";
    private static final String SETTING_BROWSER = "command.browser";

    /**
     * Filled by FXMLLoader as the controller of the included pane, following JavaFX's rule that
     * the field is named after the include's fx:id plus "Controller".
     */
    @FXML
    private ScanPaneController scanPaneController;
    @FXML
    private SelectionPaneController selectionPaneController;
    @FXML
    private TabPane tabPane;
    @FXML
    private Tab discoveryTab;
    @FXML
    private MenuItem deleteMenuItem;
    @FXML
    private MenuItem sampleMenuItem;
    @FXML
    private ImageView deleteImage;

    /**
     * Package-private, so the other controllers of this package can reach the configuration and
     * password dialogs.
     */
    ConfigurationPaneController configurationPaneController;
    Stage configurationStage;
    ChangePasswordPaneController changePasswordPaneController;
    Stage changePasswordStage;
    private OptionsWindowController optionsWindowController;
    private Stage optionsStage;
    private ExternalApplicationPaneController externalApplicationPaneController;
    private Stage externalApplicationStage;

    private Stage mainStage;
    private Properties settings;
    private NetworkConfig networkConfig;
    private StartUtilities startUtilities;
    private AppletLauncherManager appletLauncherManager;
    private String deviceListFile;

    /**
     * Initializes the controller class: loads the dialogs into their own modal stages.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // Both image and sample menu item come from the company defaults, with the given
        // fallbacks; the sample item stays hidden unless the defaults turn it on.
        deleteImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_DELETE", "/icon/16x16/delete2.png")));
        sampleMenuItem.setVisible(AbstractCompanyDefaults.getBoolean("DEVICE_BROWSER_DISPLAY_SAMPLE_MENU_ITEM", false));
        optionsStage = new Stage();
        optionsWindowController = loadDialog("OptionsWindow", "options.title", optionsStage);
        optionsWindowController.setStage(optionsStage);
        externalApplicationStage = new Stage();
        externalApplicationPaneController = loadDialog("ExternalApplicationPane", "externalApplication.title", externalApplicationStage);
        // Applying reaches startUtilities, which is only created later in setStage; this is
        // harmless because the handler runs only when the user clicks OK.
        externalApplicationPaneController.okButton.setOnAction((e) -> {
            applyExternalApplications();
            externalApplicationStage.hide();
        });
        externalApplicationPaneController.cancelButton.setOnAction((e) -> externalApplicationStage.hide());
        configurationStage = new Stage();
        // The configuration and password dialogs get no buttons wired here, as their own
        // controllers hide their windows.
        configurationPaneController = loadDialog("ConfigurationPane", "configurationPane.title", configurationStage);
        changePasswordStage = new Stage();
        changePasswordPaneController = loadDialog("ChangePasswordPane", "changePasswordPane.title", changePasswordStage);
    }

    /**
     * Hands the main stage and the settings to the window: creates the device list, the external
     * commands and the applet launcher manager, wires the panes, and saves on close.
     */
    public void setStage(Stage mainStage, Properties settings)
    {
        this.mainStage = mainStage;
        this.settings = settings;
        Utils.initStageIcon(mainStage);
        mainStage.setTitle(AbstractCompanyDefaults.getString("DEVICE_BROWSER_MAIN_STAGE_TITLE"));
        mainStage.getScene().getStylesheets().add(AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_CSS_PATH"));

        // A missing key parses as false, so minimizing is off by default, while the discovery tab
        // defaults to visible through the "true" fallback.
        optionsWindowController.setMinimize(Boolean.parseBoolean(settings.getProperty(SETTING_MINIMIZE)));
        // The stored value must be the name of a PreferedAddress constant, which is what
        // stopAndSave writes; without one, IPv4 is used.
        optionsWindowController.setPreferedAddress(OptionsWindowController.PreferedAddress.valueOf(settings.getProperty(SETTING_PREFERED_ADDRESS, "IPv4")));
        optionsWindowController.setDiscoveryTabVisible(Boolean.parseBoolean(settings.getProperty(SETTING_DISCOVERY_TAB, "true")));
        // Re-evaluated each time the options dialog closes, so a change there shows or hides the
        // tab at once.
        optionsStage.setOnHidden((e) -> showDiscoveryTab(optionsWindowController.isDiscoveryTabVisible()));
        showDiscoveryTab(optionsWindowController.isDiscoveryTabVisible());

        externalApplicationPaneController.setSSHCmd(settings.getProperty(SETTING_SSH, ""));
        externalApplicationPaneController.setTelnetCmd(settings.getProperty(SETTING_TELNET, ""));
        externalApplicationPaneController.setPingCmd(settings.getProperty(SETTING_PING, ""));
        // With the system browser checked, applyExternalApplications passes null to the launcher
        // manager, and the custom command is then ignored.
        externalApplicationPaneController.setGuiCheckBox(Boolean.parseBoolean(settings.getProperty(SETTING_SYSTEM_BROWSER, "true")));
        externalApplicationPaneController.setGuiCmd(settings.getProperty(SETTING_BROWSER, ""));

        // These must exist before applyExternalApplications copies the dialog's commands into them
        // and before the panes receive them.
        startUtilities = new StartUtilities();
        networkConfig = new NetworkConfig();
        appletLauncherManager = new AppletLauncherManager(networkConfig);
        applyExternalApplications();

        scanPaneController.setMainStage(mainStage);
        scanPaneController.setMainWindowController(this);
        scanPaneController.setStartUtilities(startUtilities);
        scanPaneController.setAppletLauncherManager(appletLauncherManager);
        scanPaneController.addWindowListener(this);
        scanPaneController.setLastCaptureInterface(settings.getProperty(SETTING_CAPTURE_INTERFACE, ""));

        selectionPaneController.setNetworkConfig(networkConfig);
        selectionPaneController.setAppletLauncherManager(appletLauncherManager);
        selectionPaneController.setStartUtilities(startUtilities);
        selectionPaneController.addWindowListener(this);
        selectionPaneController.setMainStage(mainStage);
        selectionPaneController.addHasSelectionListener((observable, oldValue, newValue) -> deleteMenuItem.setDisable(!newValue));
        // A remembered list that no longer exists is skipped without an alert.
        String lastDeviceList = settings.getProperty(SETTING_DEVICE_LIST);
        if (lastDeviceList != null && new File(lastDeviceList).exists())
        {
            loadDeviceList(lastDeviceList);
        }
        // Runs whether or not a file was loaded, so the selection pane always shows the current
        // NetworkConfig.
        selectionPaneController.reload();

        // Consuming the request keeps the window open; exit decides, and if it goes ahead the
        // program ends through System.exit.
        mainStage.setOnCloseRequest((event) -> {
            event.consume();
            exit(null);
        });
    }

    OptionsWindowController.PreferedAddress getPreferedAddress()
    {
        return optionsWindowController.getPreferedAddress();
    }

    @Override
    public void appletWindowOpened(String address)
    {
        // The option is read on each opening; runLater queues the iconify on the JavaFX thread
        // whatever thread calls this.
        if (optionsWindowController.isMinimize())
        {
            Platform.runLater(() -> mainStage.setIconified(true));
        }
    }

    @Override
    public void appletWindowClosed(String address)
    {
    }

    //************* Menu actions below *************
    @FXML
    private void open(ActionEvent event)
    {
        // null when the chooser is cancelled, and then nothing changes.
        File file = getFileChooser().showOpenDialog(mainStage);
        if (file != null)
        {
            loadDeviceList(file.getPath());
        }
    }

    @FXML
    private void save(ActionEvent event)
    {
        // Asks for a file only when the list has none yet, for example after loading the sample or
        // importing a properties file into an empty session.
        saveDeviceList(deviceListFile == null);
    }

    @FXML
    private void saveAs(ActionEvent event)
    {
        saveDeviceList(true);
    }

    @FXML
    private void loadSample(ActionEvent event)
    {
        try
        {
            // Clearing deviceListFile makes a later Save ask for a file instead of overwriting the
            // previously opened list with the sample.
            networkConfig.init();
            deviceListFile = null;
            selectionPaneController.reload();
        }
        catch (Exception ex)
        {
            AlertUtils.showAlert(Alert.AlertType.ERROR, LocalizationUtils.getString("global.string.error"),
                    LocalizationUtils.getString("mainWindow.openFailed") + " " + ex.getMessage());
        }
    }

    @FXML
    private void delete(ActionEvent event)
    {
        if (selectionPaneController.hasSelectedDevices())
        {
            selectionPaneController.deleteSelectedDevices();
        }
    }

    @FXML
    private void showGrid(ActionEvent event)
    {
        selectionPaneController.showTableView(false);
    }

    @FXML
    private void showTable(ActionEvent event)
    {
        selectionPaneController.showTableView(true);
    }

    @FXML
    private void options(ActionEvent event)
    {
        // Blocks until the dialog closes; its onHidden handler then shows or hides the discovery
        // tab.
        optionsStage.showAndWait();
    }

    @FXML
    private void externalApplications(ActionEvent event)
    {
        // The three commands are refilled from startUtilities each time, so edits cancelled last
        // time are dropped; the browser check box and command keep the dialog's own state.
        externalApplicationPaneController.setSSHCmd(startUtilities.getSSHCmd());
        externalApplicationPaneController.setTelnetCmd(startUtilities.getTelnetCmd());
        externalApplicationPaneController.setPingCmd(startUtilities.getPingCmd());
        externalApplicationStage.showAndWait();
    }

    @FXML
    private void help(ActionEvent event)
    {
        // The help system is opened on the AWT event thread, not on the JavaFX thread.
        EventQueue.invokeLater(HelpUtils::openHelpSystem);
    }

    /**
     * Shows the licence again; declining it now ends the program as on the first run.
     */
    @FXML
    private void license(ActionEvent event)
    {
        if (!showLicenseAgreement(mainStage))
        {
            // Without the key the next start asks again; stopAndSave then writes the settings
            // without it and ends the program, even with unsaved list changes.
            settings.remove(SETTING_LICENSE_ACCEPTED);
            stopAndSave();
        }
    }

    @FXML
    private void about(ActionEvent event)
    {
        WebView webView = new WebView();
        webView.getEngine().load(getClass().getResource(AbstractCompanyDefaults.getString("DEVICE_BROWSER_ABOUT_FILE_PATH")).toExternalForm());
        Stage stage = createStage(webView, "about.title");
        // Owned by the main window but not modal, so the main window stays usable.
        stage.initOwner(mainStage);
        stage.show();
    }

    /**
     * Asks to save a modified device list (cancel keeps the program running), then stops the
     * started programs and saves the settings.
     */
    @FXML
    private void exit(ActionEvent event)
    {
        // An unmodified list exits without any question.
        if (networkConfig.isModified())
        {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, LocalizationUtils.getString("mainWindow.saveQuestion"),
                    ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
            alert.setHeaderText(null);
            alert.initOwner(mainStage);
            Optional<ButtonType> answer = alert.showAndWait();
            // Closing the dialog gives an empty answer and, like Cancel, keeps the program
            // running; Yes keeps it running if the save is cancelled or fails; No or a successful
            // save goes on to stopAndSave.
            if (!answer.isPresent() || answer.get() == ButtonType.CANCEL
                    || (answer.get() == ButtonType.YES && !saveDeviceList(deviceListFile == null)))
            {
                return;
            }
        }
        stopAndSave();
    }

    //************* Helpers below *************
    private void stopAndSave()
    {
        // Started programs are stopped first, then every running applet launcher is told to exit.
        startUtilities.stopAll();
        appletLauncherManager.stopAll();
        settings.setProperty(SETTING_MINIMIZE, Boolean.toString(optionsWindowController.isMinimize()));
        settings.setProperty(SETTING_PREFERED_ADDRESS, optionsWindowController.getPreferedAddress().name());
        settings.setProperty(SETTING_DISCOVERY_TAB, Boolean.toString(optionsWindowController.isDiscoveryTabVisible()));
        settings.setProperty(SETTING_CAPTURE_INTERFACE, scanPaneController.getSelectedCaptureDevice());
        settings.setProperty(SETTING_SSH, startUtilities.getSSHCmd());
        settings.setProperty(SETTING_TELNET, startUtilities.getTelnetCmd());
        settings.setProperty(SETTING_PING, startUtilities.getPingCmd());
        settings.setProperty(SETTING_SYSTEM_BROWSER, Boolean.toString(externalApplicationPaneController.getGuiCheckBoxValue()));
        settings.setProperty(SETTING_BROWSER, externalApplicationPaneController.getGuiCmd());
        // Without a current file, the previously remembered path stays in the settings.
        if (deviceListFile != null)
        {
            settings.setProperty(SETTING_DEVICE_LIST, deviceListFile);
        }
        storeSettings(settings);
        // the SSH and telnet windows and the ping workers would keep the program running
        System.exit(0);
    }

    private void applyExternalApplications()
    {
        startUtilities.setSSHCmd(externalApplicationPaneController.getSSHCmd());
        startUtilities.setTelnetCmd(externalApplicationPaneController.getTelnetCmd());
        startUtilities.setPingCmd(externalApplicationPaneController.getPingCmd());
        // null selects the system browser; otherwise the custom command is used.
        appletLauncherManager.setBrowserCmd(externalApplicationPaneController.getGuiCheckBoxValue() ? null : externalApplicationPaneController.getGuiCmd());
    }

    private void showDiscoveryTab(boolean visible)
    {
        if (!visible)
        {
            // Removing a tab that is not in the pane changes nothing.
            tabPane.getTabs().remove(discoveryTab);
        }
        else if (!tabPane.getTabs().contains(discoveryTab))
        {
            // Put back at index 1 so it returns as the second tab; this needs at least one other
            // tab in the pane.
            tabPane.getTabs().add(1, discoveryTab);
        }
    }

    /**
     * Reads a device list in the XML format, or imports one in the older properties format.
     */
    private void loadDeviceList(String path)
    {
        try
        {
            // Only an XML file becomes the current file; after a properties import deviceListFile
            // is unchanged, so Save writes to the list that was current before, or asks when there
            // was none.
            if (networkConfig.checkConfigType(path) == NetworkConfig.ConfigType.XML)
            {
                networkConfig.loadNetworkConfig(path);
                deviceListFile = path;
            }
            else
            {
                networkConfig.importPropertyConfig(path);
            }
            selectionPaneController.reload();
        }
        catch (IOException | RuntimeException ex)
        {
            // RuntimeException is caught as well, so a malformed file ends in this alert instead
            // of escaping the menu handler.
            LOGGER.log(Level.WARNING, "Loading the device list failed", ex);
            AlertUtils.showAlert(Alert.AlertType.ERROR, LocalizationUtils.getString("global.string.error"),
                    LocalizationUtils.getString("mainWindow.openFailed") + " " + path);
        }
    }

    /**
     * @return false when the user cancelled the file chooser or the file could not be written
     */
    private boolean saveDeviceList(boolean askForFile)
    {
        // Without askForFile the current file is used; callers pass true whenever that file is
        // null.
        String path = deviceListFile;
        if (askForFile)
        {
            File file = getFileChooser().showSaveDialog(mainStage);
            if (file == null)
            {
                return false;
            }
            path = file.getPath();
        }
        try
        {
            networkConfig.storeNetworkConfig(path);
            // Only a file that was written becomes current, so after a failed Save As the old path
            // stays.
            deviceListFile = path;
            return true;
        }
        catch (IOException | RuntimeException ex)
        {
            LOGGER.log(Level.WARNING, "Saving the device list failed", ex);
            AlertUtils.showAlert(Alert.AlertType.ERROR, LocalizationUtils.getString("global.string.error"),
                    LocalizationUtils.getString("mainWindow.saveFailed") + " " + path);
            return false;
        }
    }

    private FileChooser getFileChooser()
    {
        // The extension comes from the company defaults without a dot and becomes the filter
        // "*.ext", with an all-files filter after it.
        String extension = AbstractCompanyDefaults.getString("DEVICE_BROWSER_CONFIG_FILE_EXTENSION");
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter(LocalizationUtils.getString("mainWindow.deviceList"), "*." + extension),
                new FileChooser.ExtensionFilter("*", "*"));
        // The chooser opens in the current list's folder when that folder still exists, otherwise
        // in its own default.
        if (deviceListFile != null && new File(deviceListFile).getAbsoluteFile().getParentFile().isDirectory())
        {
            fileChooser.setInitialDirectory(new File(deviceListFile).getAbsoluteFile().getParentFile());
        }
        return fileChooser;
    }

    private <T> T loadDialog(String view, String titleKey, Stage stage)
    {
        FXMLLoader loader = new FXMLLoader(getClass().getResource(VIEW_PATH + view + ".fxml"), getBundle());
        try
        {
            Parent root = loader.load();
            stage.setScene(new Scene(root));
        }
        catch (IOException ex)
        {
            // A dialog that cannot be loaded is rethrown unchecked, which makes initialize fail.
            throw new IllegalStateException(view, ex);
        }
        stage.setTitle(LocalizationUtils.getString(titleKey));
        // Application modal: while a dialog shows, every other window of the program is blocked.
        stage.initModality(Modality.APPLICATION_MODAL);
        Utils.initStageIcon(stage);
        return loader.getController();
    }

    private static Stage createStage(Parent root, String titleKey)
    {
        Stage stage = new Stage();
        stage.setScene(new Scene(root));
        stage.setTitle(LocalizationUtils.getString(titleKey));
        Utils.initStageIcon(stage);
        return stage;
    }

    /**
     * The texts of the views: the company's bundle first, then the base bundle.
     */
    public static ResourceBundle getBundle()
    {
        return new MultiResourceBundle(ResourceBundle.getBundle("localization.OemResources"), ResourceBundle.getBundle("localization.Resources"));
    }

    /**
     * Shows the licence agreement and waits.
     *
     * @return true if the user agreed; declining or closing the window is false
     */
    public static boolean showLicenseAgreement(Window owner)
    {
        FXMLLoader loader = new FXMLLoader(MainWindowController.class.getResource(VIEW_PATH + "LicenseAgreementPane.fxml"), getBundle());
        Parent root;
        try
        {
            root = loader.load();
        }
        catch (IOException ex)
        {
            throw new IllegalStateException(ex);
        }
        LicenseAgreementPaneController controller = loader.getController();
        Stage stage = createStage(root, "license.title");
        // With no owner, as on the first run before the main window exists, the licence is a plain
        // window; with one it blocks only that window.
        if (owner != null)
        {
            stage.initOwner(owner);
            stage.initModality(Modality.WINDOW_MODAL);
        }
        // Stays false unless agree is pressed, so both disagreeing and closing the window return
        // false once showAndWait returns.
        boolean[] agreed = new boolean[1];
        controller.addAgreeAction((e) -> {
            agreed[0] = true;
            stage.close();
        });
        controller.addDisAgreeAction((e) -> stage.close());
        stage.showAndWait();
        return agreed[0];
    }

    private static File getSettingsFile()
    {
        // A relative name resolves against the working folder.
        return new File(AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_PROPERTY_FILE_NAME"));
    }

    /**
     * @return the settings of the working folder's settings file; none if it does not exist yet
     */
    public static Properties loadSettings()
    {
        Properties settings = new Properties();
        // A read error is only logged, and the returned Properties may then hold part of the
        // entries.
        if (getSettingsFile().exists())
        {
            try (InputStream in = new FileInputStream(getSettingsFile()))
            {
                settings.load(in);
            }
            catch (IOException ex)
            {
                LOGGER.log(Level.WARNING, "Reading the settings failed", ex);
            }
        }
        return settings;
    }

    public static void storeSettings(Properties settings)
    {
        // Overwrites the whole file; a failure to write is only logged, so the caller goes on
        // either way.
        try (OutputStream out = new FileOutputStream(getSettingsFile()))
        {
            // The company's global title is written as the comment line at the top of the file.
            settings.store(out, AbstractCompanyDefaults.getString("DEVICE_BROWSER_GLOBAL_TITLE"));
        }
        catch (IOException ex)
        {
            LOGGER.log(Level.WARNING, "Writing the settings failed", ex);
        }
    }
}
