/*
 * Backs an options window with two radio pairs, orgButton or minimizeButton for window behaviour
 * and IPv4 or IPv6 as the preferred address, plus a checkbox for the discovery tab's visibility.
 * The owner calls setStage first: it stores the stage used for closing and puts the radio buttons
 * into their toggle groups, which the group-based setters rely on. Values are written in with
 * setters and read back with getters. The IPv6 choice is shown only when the brand-labeling
 * default enables it.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * FXML Controller class
 */
public class OptionsWindowController implements Initializable
{

    @FXML
    private RadioButton orgButton;
    @FXML
    private RadioButton minimizeButton;
    @FXML
    private RadioButton ipv4Button;
    @FXML
    private RadioButton ipv6Button;
    @FXML
    private CheckBox discoveryTabCheckBox;
    @FXML
    private VBox ipv6Box;

    /**
     * Each group makes its pair of radio buttons mutually exclusive once setStage has assigned
     * them.
     */
    private final ToggleGroup windowBehaviourToggleGroup = new ToggleGroup();
    private final ToggleGroup addressToggleGroup = new ToggleGroup();
    private Stage stage;
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // Hidden by visibility only, so the box still takes layout space and the address getters
        // keep working.
        ipv6Box.setVisible(AbstractCompanyDefaults.getBoolean("DEVICE_BROWSER_IP_V6_SUPPORT", false));
    }
    
    public enum PreferedAddress
    {
        IPv4,
        IPv6
    }
    
    void setStage(Stage stage)
    {
        this.stage = stage;
        orgButton.setToggleGroup(windowBehaviourToggleGroup);
        minimizeButton.setToggleGroup(windowBehaviourToggleGroup);
        ipv4Button.setToggleGroup(addressToggleGroup);
        ipv6Button.setToggleGroup(addressToggleGroup);
    }
    
    /**
     * Selects through the group, which relies on setStage having already put both buttons into it.
     */
    void setMinimize(boolean minimize)
    {
        if (minimize)
        {
            windowBehaviourToggleGroup.selectToggle(minimizeButton);
        }
        else
        {
            windowBehaviourToggleGroup.selectToggle(orgButton);
        }
    }
    
    public boolean isMinimize()
    {
        // Reads the button, not the group; with neither button selected this returns false, the
        // same answer as for orgButton.
        return minimizeButton.isSelected();
    }
    
    public boolean isDiscoveryTabVisible()
    {
        return discoveryTabCheckBox.isSelected();
    }
    
    public void setPreferedAddress(PreferedAddress preferedAddress)
    {
        // Any value other than IPv4 selects IPv6; a null argument throws NullPointerException at
        // equals.
        if (preferedAddress.equals(PreferedAddress.IPv4))
        {
            addressToggleGroup.selectToggle(ipv4Button);
        }
        else  // IPv6
        {
            addressToggleGroup.selectToggle(ipv6Button);
        }
    }
    
    public PreferedAddress getPreferedAddress()
    {
        // With neither button selected this reports IPv6.
        return  ipv4Button.isSelected() ? PreferedAddress.IPv4 : PreferedAddress.IPv6;
    }
        
    public void setDiscoveryTabVisible(boolean visible)
    {
        discoveryTabCheckBox.setSelected(visible);
    }
        
    @FXML
    private void close(ActionEvent event)
    {
        // Only closes the window; the chosen values stay in the controls for the owner to read
        // through the getters.
        stage.close();
    }
    
}
