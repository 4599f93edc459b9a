package hmi.apps.deviceBrowser.controller;

import hmi.apps.deviceBrowser.components.LoadPanel;
import hmi.apps.deviceBrowser.model.Device;
import hmi.apps.deviceBrowser.utils.AlertUtils;
import hmi.apps.deviceBrowser.utils.LocalizationUtils;
import hmi.apps.deviceBrowser.utils.Utils;
import hmi.network.base.callback.AsyncCallback;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.PasswordField;

/**
 * FXML Controller class of the dialog that sets a new password on the selected devices.
 */
public class ChangePasswordPaneController implements Initializable
{

    @FXML
    private PasswordField currentPasswordField;
    @FXML
    private PasswordField newPasswordField;
    @FXML
    private PasswordField confirmPasswordField;

    private LoadPanel loadPanel;
    private List<Device> entries = new ArrayList<>();

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
    }

    void setLoadPanel(LoadPanel loadPanel)
    {
        this.loadPanel = loadPanel;
    }

    /**
     * Takes a copy: the list handed in is the live selection of the scan table.
     */
    void setEntries(ObservableList<Device> entries)
    {
        this.entries = new ArrayList<>(entries);
    }

    void focus()
    {
        currentPasswordField.requestFocus();
    }

    /**
     * Refuses a confirmation that differs from the new password and keeps the dialog open. Else
     * closes it and changes the password on each device in turn, off the JavaFX thread, and shows
     * one summary at the end.
     */
    @FXML
    private void ok(ActionEvent event)
    {
        final String currentPassword = currentPasswordField.getText();
        final String newPassword = newPasswordField.getText();
        // Only the new password and its confirmation are compared here. The current password is
        // left to the devices.
        if (!newPassword.equals(confirmPasswordField.getText()))
        {
            AlertUtils.showAlert(Alert.AlertType.ERROR, LocalizationUtils.getString("global.string.error"),
                    LocalizationUtils.getString("changePasswordPane.mismatch"));
            return;
        }
        // close() clears the fields, so their text has to be read before this.
        close();
        // Holds the list of this run, so a later setEntries does not change the devices being
        // processed.
        final List<Device> devices = entries;
        loadPanel.start();
        CompletableFuture.runAsync(() -> {
            final StringBuilder summary = new StringBuilder();
            // An array, because the callbacks cannot assign a captured local.
            final boolean[] failed = new boolean[1];
            for (final Device device : devices)
            {
                final String address = device.getIpAddress().get();
                // The summary is read after the loop. It holds only the results whose callbacks
                // have run by then.
                Utils.changePassword(device, currentPassword, newPassword, new AsyncCallback<Object>()
                {
                    @Override
                    public void onSuccess(Object result)
                    {
                        summary.append(address).append(": ").append(LocalizationUtils.getString("changePasswordPane.changed")).append('\n');
                    }

                    @Override
                    public void onFailure(Exception caught)
                    {
                        failed[0] = true;
                        summary.append(address).append(": ").append(LocalizationUtils.getString("changePasswordPane.failed"))
                                .append(" (").append(caught.getMessage()).append(")\n");
                    }
                });
            }
            // Balances the start above; LoadPanel accepts calls from this pool thread.
            loadPanel.stop();
            // The alert is an error if any device failed. An empty selection gives an empty
            // information summary.
            AlertUtils.showAlert(failed[0] ? Alert.AlertType.ERROR : Alert.AlertType.INFORMATION,
                    LocalizationUtils.getString("changePasswordPane.title"), summary.toString());
        });
    }

    @FXML
    private void cancel(ActionEvent event)
    {
        close();
    }

    /**
     * Hides the dialog and clears the passwords, so they are not shown again next time.
     */
    private void close()
    {
        currentPasswordField.clear();
        newPasswordField.clear();
        confirmPasswordField.clear();
        currentPasswordField.getScene().getWindow().hide();
    }
}
