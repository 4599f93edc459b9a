/*
 * Backs a dialog that holds command paths for GUI, SSH, telnet and ping actions, each in its own
 * text field. The owner fills the fields through setters and reads them back through getters, and
 * the user can fill any of them with a path picked in a file chooser. A checkbox disables the GUI
 * command field while it is selected, and initialization selects it. The SSH, telnet and ping rows
 * are hidden at start, but their fields still hold and return values. One file chooser instance is
 * shared by all four browse handlers and by every instance of this controller.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.apps.deviceBrowser.utils.AlertUtils;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser;

/**
 * FXML Controller class
 */
public class ExternalApplicationPaneController implements Initializable
{

    @FXML
    private TextField guiTextField;
    /**
     * Selected means the GUI command field is disabled; the listener set up in initialize keeps
     * the two in step.
     */
    @FXML
    private CheckBox guiCheckBox;
    /**
     * This field and the controls after it are package-visible, so code in the same package can
     * reach them directly.
     */
    @FXML
    TextField sshTextField;
    @FXML
    TextField telnetTextField;
    @FXML
    TextField pingTextField;
    @FXML
    Label sshLabel;
    @FXML
    Label telnetLabel;
    @FXML
    Label pingLabel;
    @FXML
    Button okButton;
    @FXML
    Button cancelButton;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // The listener is added before setSelected(true) so that the change from the unselected
        // start state fires it and the GUI field starts disabled; in the other order the field
        // would stay enabled under a checked box.
        guiCheckBox.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                guiTextField.setDisable(newValue);
        });
        guiCheckBox.setSelected(true);
        
        // the ssh, ping and telnet elements are hidden
        sshTextField.setVisible(false);
        sshLabel.setVisible(false);
        pingTextField.setVisible(false);
        pingLabel.setVisible(false);
        telnetTextField.setVisible(false);
        telnetLabel.setVisible(false);
    }
    
    /**
     * Goes through the selected property, so the listener also updates the GUI field's disabled
     * state.
     */
    protected void setGuiCheckBox(boolean value)
    {
        guiCheckBox.selectedProperty().setValue(value);
    }
    
    protected Boolean getGuiCheckBoxValue()
    {
        return guiCheckBox.selectedProperty().getValue();
    }
    
    public void setGuiCmd(String guiCmd)
    {
        guiTextField.setText(guiCmd);
    }

    public String getGuiCmd()
    {
        return guiTextField.getText();
    }

    public void setTelnetCmd(String telnetCmd)
    {
        telnetTextField.setText(telnetCmd);
    }

    public void setSSHCmd(String sshCmd)
    {
        sshTextField.setText(sshCmd);
    }
    
    public void setPingCmd(String pingCmd)
    {
        pingTextField.setText(pingCmd);
    }
    
    /**
     * These getters return the field text even while the field is hidden.
     */
    public String getSSHCmd()
    {
        return sshTextField.getText();
    }
    
    public String getTelnetCmd()
    {
        return telnetTextField.getText();
    }
    
    public String getPingCmd()
    {
        return pingTextField.getText();
    }
    
    /**
     * Created on first use and then shared by all four browse handlers across every instance of
     * this class.
     */
    private static FileChooser FILE_CHOOSER;
    private static FileChooser getFileChooser()
    {
        if(FILE_CHOOSER == null)
        FILE_CHOOSER = new FileChooser();
        return FILE_CHOOSER;
    }
    
    @FXML void openSSHFileSelectWindow(ActionEvent event)
    {
        try
        {
            // A null owner means the dialog is not tied to any window; a cancelled dialog returns
            // null and leaves the field unchanged.
            File f = getFileChooser().showOpenDialog(null);
            if(f != null)
                sshTextField.setText(f.getPath());
        }
        catch (Exception ex)
        {
            // Any exception while showing the chooser is caught here and shown as an error alert
            // instead of leaving the FXML handler.
            AlertUtils.showAlert(Alert.AlertType.ERROR, "Error", "TODO");
        }
    }
    
    @FXML void openTelnetFileSelectWindow(ActionEvent event)
    {
        try
        {
            File f = getFileChooser().showOpenDialog(null);
            if(f != null)
                telnetTextField.setText(f.getPath());
        }
        catch (Exception ex)
        {
            AlertUtils.showAlert(Alert.AlertType.ERROR, "Error", "TODO");
        }
    }
    
    @FXML void openPingFileSelectWindow(ActionEvent event)
    {
        try
        {
            File f = getFileChooser().showOpenDialog(null);
            if(f != null)
                pingTextField.setText(f.getPath());
        }
        catch (Exception ex)
        {
            AlertUtils.showAlert(Alert.AlertType.ERROR, "Error", "TODO");
        }
    }
    
    @FXML void openBrowserFileSelectWindow(ActionEvent event)
    {
        try
        {
            // The chosen path is written into the GUI command field even while the checkbox keeps
            // that field disabled.
            File f = getFileChooser().showOpenDialog(null);
            if(f != null)
                guiTextField.setText(f.getPath());
        }
        catch (Exception ex)
        {
            AlertUtils.showAlert(Alert.AlertType.ERROR, "Error", "TODO");
        }
    }
    
}
