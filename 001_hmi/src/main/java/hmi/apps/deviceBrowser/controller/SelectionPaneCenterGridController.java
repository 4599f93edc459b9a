/*
 * Builds a grid of device buttons from the NetworkConfig device list, three per row, and gives
 * each button open, ping, CLI and delete actions. SelectionPaneController injects the network
 * config, launcher, start utilities, stage, window listener and itself as parent through
 * package-private setters. These must be set before reload runs or a button is used, because
 * reload reads networkConfig and the handlers read the other fields. reload throws away and
 * rebuilds every button each time. The small delete icon on a button removes that device from the
 * config and removes that one button from the grid directly.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.apps.deviceBrowser.AppletLauncherManager;
import hmi.apps.deviceBrowser.WindowListener;
import hmi.apps.deviceBrowser.components.MiniIconAnimationButton;
import hmi.apps.deviceBrowser.model.DeviceInfo;
import hmi.apps.deviceBrowser.model.NetworkConfig;
import hmi.apps.deviceBrowser.utils.AlertUtils;
import hmi.apps.deviceBrowser.utils.StartUtilities;
import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

public class SelectionPaneCenterGridController implements Initializable{

    /**
     * Filled by FXML injection; holds the device buttons, which reload places by column and row
     * constraints.
     */
    @FXML
    private GridPane mainPane;

    /**
     * Owning controller; used here only to fetch the shared load panel that is passed to the
     * applet launcher.
     */
    private SelectionPaneController parent;
    private WindowListener windowListener;
    private NetworkConfig networkConfig;
    private AppletLauncherManager appletLauncherManager;
    private StartUtilities startUtilities;
    private Stage mainStage;


    /**
     * Nothing is set up here; the grid is filled only when reload runs after the setters.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {


    }

    void setParent(SelectionPaneController parent) {
        this.parent = parent;
    }

    /**
     * Clears the grid, then adds one button per device in list order, filling columns 0 to 2
     * before moving to the next row. With 7 devices, indexes 0-2 go to row 0, 3-5 go to row 1, and
     * index 6 goes to row 2, column 0, where reaching the list size ends both loops. An empty list
     * skips the loop and leaves the grid empty.
     */
    final void reload() {

        mainPane.getChildren().clear();

        int row = 0;
        int index = 0;

        List<DeviceInfo> historyList = networkConfig.getDeviceList();

        // The labeled break further down stops the inner loop partway through a row; without it,
        // get(index) would run past the end whenever the device count is not a multiple of three.
        outer:
        while (index < historyList.size()) {
            // three device buttons per grid row
            for (int col = 0 ; col < 3 ; col++) {
                final DeviceInfo dev = historyList.get(index);

                Node node;

                String imageFileName = dev.imageFileNameProperty().get();
                InputStream imageStream = getClass().getResourceAsStream(
                        AbstractCompanyDefaults.getString("DEVICE_BROWSER_DEVICE_ICON_PATH") + imageFileName);
                // A missing icon is logged and replaced by an empty Label, so the button still
                // receives a graphic node.
                if (imageStream == null) {
                    System.err.println("Image cannot be found: " + imageFileName);
                }
                node = (imageStream == null) ? new Label() : new ImageView(new Image(imageStream));

                // The button text shows the product name on one line and the address on the next.
                String name = dev.productNameProperty().get() + "\n" + dev.getAddress();

                final MiniIconAnimationButton b = new MiniIconAnimationButton(name,
                        node,
                        new ImageView(new Image(getClass().getResourceAsStream(
                                AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_DELETE", "/icon/16x16/delete2.png")))));
                // The device is stored on the button so the action handler and the context menu
                // items can recover it from the event source.
                b.setUserData(dev);

                // Clicking the delete icon removes the device from the config and this button from
                // its grid; the remaining buttons keep their column and row until the next reload.
                b.getImageView().setOnMouseClicked((e) -> {
                    networkConfig.removeDevice(dev);
                    GridPane p = (GridPane) b.getParent();
                    p.getChildren().remove(b);
                });

                b.setOnAction((e) -> {

                    // The device is read back from the clicked button's user data rather than from
                    // the loop variable.
                    DeviceInfo dev1 = (DeviceInfo)((Button) e.getSource()).getUserData();

                    String address = dev1.getAddress();

                    // Opens the device by its address, using the parent's load panel and the
                    // window listener set through addWindowListener.
                    appletLauncherManager.startAppletLauncher(address, parent.getLoadPanel(), windowListener, true);
                });
                b.setContextMenu(getContextMenu(b));

                // Both grow priorities let each button expand into spare grid space in both
                // directions.
                GridPane.setHgrow(b, Priority.ALWAYS);
                GridPane.setVgrow(b, Priority.ALWAYS);
                GridPane.setConstraints(b, col, row);
                mainPane.getChildren().add(b);

                // Index advances after each button; hitting the list size here ends the whole
                // layout, even in the middle of a row.
                if (++index == historyList.size()) {
                    break outer;
                }
            }
            // The row advances only after all three columns have been filled.
            ++row;
        }
    }

    protected void addWindowListener(WindowListener windowListener) {
        this.windowListener = windowListener;
    }

    /**
     * Builds a fresh three-item menu (GUI, Ping, CLI) for one button. Each item carries the button
     * as user data and finds the device through the button's own user data when clicked.
     */
    private ContextMenu getContextMenu(final MiniIconAnimationButton b) {
        final ContextMenu contextMenu = new ContextMenu();

        MenuItem item = new MenuItem("GUI");
        item.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(
                AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_OPEN_DEVICE", "/icon/16x16/preferences.png")))));

        item.setUserData(b);
        item.setOnAction((event) -> {
            MenuItem o = (MenuItem)event.getSource();
            DeviceInfo dev = (DeviceInfo)((MiniIconAnimationButton)o.getUserData()).getUserData();
            String address = dev.getAddress();
            appletLauncherManager.startAppletLauncher(address, parent.getLoadPanel(), windowListener, true);
        });
        contextMenu.getItems().add(item);

        item = new MenuItem("Ping");
        item.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(
                AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_PING_DEVICE", "/icon/16x16/megaphone.png")))));
        item.setUserData(b);
        item.setOnAction((event) -> {
            MenuItem o = (MenuItem)event.getSource();
            DeviceInfo i = (DeviceInfo)((MiniIconAnimationButton)o.getUserData()).getUserData();
            try {
                // Pings the host part of the device URL; an IOException shows a generic "Start
                // failed" information alert.
                startUtilities.ping(i.getURL().getHost(), mainStage);
            } catch (IOException ex) {
                AlertUtils.showAlert(AlertType.INFORMATION, "Information", "Start failed");;
            }
        });
        contextMenu.getItems().add(item);

        item = new MenuItem("CLI");
        item.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(
                AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_CLI_DEVICE", "/icon/16x16/console.png")))));

        item.setUserData(b);
        item.setOnAction((event) -> {
            MenuItem o = (MenuItem)event.getSource();
            DeviceInfo i = (DeviceInfo)((MiniIconAnimationButton)o.getUserData()).getUserData();

            final DeviceInfo device = i;
            // The SSH or Telnet start is queued on the AWT event thread rather than run on the
            // JavaFX thread that delivered the menu event.
            EventQueue.invokeLater(() -> {
                try {
                    startUtilities.sshOrTelnet(device.getURL().getHost());
                } catch (IOException ex) {
                    AlertUtils.showAlert(AlertType.INFORMATION, "Information", "Start failed");
                }
            });
        });
        contextMenu.getItems().add(item);

        return contextMenu;
    }

    /**
     * Package-private setters called by SelectionPaneController, which hands the same objects to
     * each child controller.
     */
    void setNetworkConfig(NetworkConfig networkConfig) {
        this.networkConfig = networkConfig;
    }

    void setAppletLauncherManager(AppletLauncherManager appletLauncherManager) {
        this.appletLauncherManager = appletLauncherManager;
    }

    void setStartUtilities(StartUtilities startUtilities) {
        this.startUtilities = startUtilities;
    }

    void setMainStage(Stage mainStage) {
        this.mainStage = mainStage;
    }
}
