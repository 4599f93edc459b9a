/*
 * Backs a small panel that acts on one device address: a text field holds the address and three
 * image buttons open the device's web interface, ping it, or start an SSH or telnet session. The
 * collaborators it calls (load panel, window listener, applet launcher, start utilities and main
 * stage) are handed in through setters after FXML loading, and the handlers read those fields
 * directly. Ping and SSH reduce a full URL to its host name but fall back to the raw text when it
 * does not parse as a URL. Start failures in those two actions are reported through an information
 * alert.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.apps.deviceBrowser.AppletLauncherManager;
import hmi.apps.deviceBrowser.WindowListener;
import hmi.apps.deviceBrowser.components.LoadPanel;
import hmi.apps.deviceBrowser.model.NetworkConfig;
import hmi.apps.deviceBrowser.utils.AlertUtils;
import hmi.apps.deviceBrowser.utils.StartUtilities;
import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

/**
 * FXML Controller class
 */
public class DeviceActionController implements Initializable
{

    /** Url of the current selected device. */
    @FXML
    private TextField urlTextField;
    /** Open browser interface to the device from the urlTextField element. */
    @FXML
    private ImageView openDeviceImage;
    /** Start a ping request to the device from the urlTextField element. */
    @FXML
    private ImageView pingDeviceImage;
    /** Start a SSH or telnet session to the device from the urlTextField element. */
    @FXML
    private ImageView sshDeviceImage;
    
    /**
     * Handed to the applet launcher when the device GUI is opened; set through setLoadPanel.
     */
    private LoadPanel loadPanel;
    
    private NetworkConfig networkConfig;
    private WindowListener windowListener;
    private AppletLauncherManager appletLauncherManager;
    private StartUtilities startUtilities;
    /**
     * Owner stage passed to the ping utility; it is not used by the other two actions.
     */
    private Stage mainStage;
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // Each icon path is looked up in the brand-labeling defaults, with a bundled classpath
        // icon given as the second argument.
        openDeviceImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE32_OPEN_DEVICE", "/icon/32x32/preferences.png")));
        pingDeviceImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE32_PING_DEVICE", "/icon/32x32/megaphone.png")));
        sshDeviceImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE32_CLI_DEVICE", "/icon/32x32/console.png")));
    }
       
    @FXML
    private void GUIonDevice(ActionEvent event)
    {
        // An empty field does nothing; otherwise the text goes to the launcher exactly as typed,
        // with no host extraction.
        if (!urlTextField.getText().isEmpty())
        {
            String startAddress = urlTextField.getText();
            appletLauncherManager.startAppletLauncher(startAddress, loadPanel, windowListener, true);
        }
    }

    @FXML
    private void pingToDevice(ActionEvent event)
    {
        if (!urlTextField.getText().isEmpty())
        {
            try
            {
                String address = urlTextField.getText();
                try
                {
                    address = (new URL(address)).getHost();
                }
                catch (MalformedURLException ex)
                {
                    // not a url address so try the seted address
                }
                // Runs on the JavaFX thread and passes the main stage, unlike sshToDevice, which
                // hands its work to the AWT event queue.
                startUtilities.ping(address, mainStage);
            }
            catch (IOException ex)
            {
                // An IOException from starting the ping is shown to the user instead of being
                // propagated out of the FXML handler.
                AlertUtils.showAlert(Alert.AlertType.INFORMATION, "Information", "Start failed" + ex.getLocalizedMessage());
            }
        }
    }

    @FXML
    private void sshToDevice(ActionEvent event)
    {
        if (!urlTextField.getText().isEmpty())
        {
            // The session start is queued on the AWT event dispatch thread, so this handler
            // returns at once; the field text is read when the queued task runs, not at the click.
            EventQueue.invokeLater(() -> {
                try
                {
                    String address = urlTextField.getText();
                    try
                    {
                        address = (new URL(address)).getHost();
                    }
                    catch (MalformedURLException ex)
                    {
                        // not a url address so try the seted address
                    }
                    startUtilities.sshOrTelnet(address);
                }
                catch (IOException ex)
                {
                    AlertUtils.showAlert(Alert.AlertType.INFORMATION, "Information", "Start failed: " + ex.getLocalizedMessage());
                }
            });
        }
    }
    
    /**
     * Wiring setters; the handlers dereference these fields without null checks, so each one a
     * button needs must be set before that button is used.
     */
    void setLoadPanel(LoadPanel loadPanel)
    {
        this.loadPanel = loadPanel;
    }
    
    /**
     * Despite its add prefix, this stores a single listener and replaces any earlier one.
     */
    protected void addWindowListener(WindowListener windowListener)
    {
        this.windowListener = windowListener;
    }

    void setStartUtilities(StartUtilities startUtilities)
    {
        this.startUtilities = startUtilities;
    }
    
    void setNetworkConfig(NetworkConfig networkConfig)
    {
        this.networkConfig = networkConfig;
    }
    
    void setAppletLauncherManager(AppletLauncherManager appletLauncherManager)
    {
        this.appletLauncherManager=appletLauncherManager;
    }
    
    void setMainStage(Stage mainStage)
    {
        this.mainStage = mainStage;
    }

}
