/*
 * Sets a discovered device's network values through that device's discovery service. setEntry
 * fills the fields and finish hands out a future; ok validates the three addresses, builds a
 * HiDiscoveryDevice request, hides the dialog and sends it. When the service answers, the model is
 * updated or an error shown on the JavaFX thread, and the future is completed; cancel completes it
 * at once. A caller therefore calls finish before showing the dialog to learn when that run is
 * over.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.apps.deviceBrowser.components.LoadPanel;
import hmi.apps.deviceBrowser.model.Device;
import hmi.apps.deviceBrowser.utils.AlertUtils;
import hmi.apps.deviceBrowser.utils.LocalizationUtils;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.utils.InetAddressUtils;
import hmi.network.hidiscovery.v2.HiDiscoveryDevice;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

/**
 * FXML Controller class of the dialog that sets a discovered device's IP address, netmask,
 * gateway, address protocol and name through the discovery service that found it.
 */
public class ConfigurationPaneController implements Initializable
{

    @FXML
    private Label macLabel;
    @FXML
    private TextField ipAddressTextField;
    @FXML
    private TextField netmaskTextField;
    @FXML
    private TextField gatewayTextField;
    @FXML
    private TextField nameTextField;
    @FXML
    private ToggleGroup protocolGroup;
    @FXML
    private RadioButton noneButton;
    @FXML
    private RadioButton bootpButton;
    @FXML
    private RadioButton dhcpButton;

    private Device entry;
    private LoadPanel loadPanel;
    /**
     * Starts with a future, so cancel or ok before any finish call still has one to complete.
     */
    private CompletableFuture<Void> finished = new CompletableFuture<>();

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // Each radio button carries its protocol constant as user data, which ok reads back from
        // the selected toggle and casts to Integer32.
        noneButton.setUserData(HiDiscoveryDevice.PROTOCOL_NONE);
        bootpButton.setUserData(HiDiscoveryDevice.PROTOCOL_BOOTP);
        dhcpButton.setUserData(HiDiscoveryDevice.PROTOCOL_DHCP);
    }

    /**
     * Fills the dialog with the device's current values. The device does not report its protocol,
     * so the dialog starts with none.
     */
    void setEntry(Device entry)
    {
        this.entry = entry;
        macLabel.setText(entry.getMacAddress().get());
        ipAddressTextField.setText(entry.getIpAddress().get());
        netmaskTextField.setText(entry.getSubnet().get());
        gatewayTextField.setText(entry.getGatewayAddress().get());
        nameTextField.setText(entry.getSysName().get());
        // ok reads the selected toggle's user data, so a toggle is selected here for every entry.
        protocolGroup.selectToggle(noneButton);
    }

    void setLoadPanel(LoadPanel loadPanel)
    {
        this.loadPanel = loadPanel;
    }

    /**
     * @return a new future, completed when this dialog ends, whether the device was changed or not
     */
    CompletableFuture<?> finish()
    {
        // A fresh future for each run, so one completed by an earlier run cannot signal this one
        // as finished.
        finished = new CompletableFuture<>();
        return finished;
    }

    @FXML
    private void ok(ActionEvent event)
    {
        final InetAddress ipAddress;
        final InetAddress netmask;
        final InetAddress gateway;
        // All three fields are parsed before anything is sent; one invalid value shows an alert,
        // returns and leaves the dialog open.
        try
        {
            ipAddress = parseIPv4(ipAddressTextField.getText());
            netmask = parseIPv4(netmaskTextField.getText());
            gateway = parseIPv4(gatewayTextField.getText());
        }
        catch (UnknownHostException ex)
        {
            AlertUtils.showAlert(Alert.AlertType.ERROR, LocalizationUtils.getString("global.string.error"),
                    LocalizationUtils.getString("configurationPane.invalidAddress") + " " + ex.getMessage());
            return;
        }
        final int prefix = Long.bitCount(InetAddressUtils.getLong(netmask));
        final String name = nameTextField.getText();
        // Copied to a local, so the answer updates the device that was sent even if setEntry
        // changes the field meanwhile.
        final Device device = entry;

        // The UUID identifies the device to the service; the netmask travels as the prefix length
        // and both addresses are marked IPv4.
        HiDiscoveryDevice hd = new HiDiscoveryDevice();
        hd.setUuid(device.getUuid());
        hd.setIpAddressType(HiDiscoveryDevice.IPADDR_TYPE_IPV4);
        hd.setIpAddress(new OctetString(ipAddress.getAddress()));
        hd.setIpAddressPrefixLength(Gauge.valueOf(prefix));
        hd.setGwIpAddressType(HiDiscoveryDevice.IPADDR_TYPE_IPV4);
        hd.setGwIpAddress(new OctetString(gateway.getAddress()));
        hd.setNetworkConfigurationProtocol((Integer32) protocolGroup.getSelectedToggle().getUserData());
        hd.setSysName(OctetString.valueOf(name));

        close();
        loadPanel.start();
        // Captured so that a finish call made before the answer arrives does not receive this
        // run's completion.
        final CompletableFuture<Void> done = finished;
        // whenComplete runs on whichever thread completes the request, so runLater moves the panel
        // and model updates to the JavaFX thread.
        device.getService().set(hd).whenComplete((success, error) -> Platform.runLater(() -> {
            loadPanel.stop();
            // Both an exception and a false result lead to the error alert, and the device keeps
            // its old values.
            if (error == null && success)
            {
                device.setIpAddress(ipAddress.getHostAddress());
                // The subnet is rebuilt from the prefix length that was sent, not copied from the
                // text field.
                device.setSubnet(InetAddressUtils.getNetmaskFromSuffix(prefix).getHostAddress());
                device.setGatewayAddress(gateway.getHostAddress());
                device.setSysName(name);
            }
            else
            {
                AlertUtils.showAlert(Alert.AlertType.ERROR, LocalizationUtils.getString("global.string.error"),
                        LocalizationUtils.getString("configurationPane.setFailed") + " " + device.getMacAddress().get());
            }
            // Completed in both branches, so a waiting caller always continues once the answer has
            // been handled.
            done.complete(null);
        }));
    }

    @FXML
    private void cancel(ActionEvent event)
    {
        close();
        finished.complete(null);
    }

    private void close()
    {
        ipAddressTextField.getScene().getWindow().hide();
    }

    /**
     * Only a dotted IPv4 literal, each octet 0 to 255, is taken, so no name is looked up.
     */
    private static InetAddress parseIPv4(String text) throws UnknownHostException
    {
        String address = text.trim();
        String octet = "([01]?\\d?\\d|2[0-4]\\d|25[0-5])";
        if (!address.matches(octet + "(\\." + octet + "){3}"))
        {
            // The exception's message is the rejected text, which ok appends to the invalid
            // address alert.
            throw new UnknownHostException(address);
        }
        // Given a dotted literal, getByName only parses it and does no name lookup.
        return InetAddress.getByName(address);
    }
}
