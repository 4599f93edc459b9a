/*
 * Shows the NetworkConfig device list in a multi-select table with icon, product name, address and
 * an open check-box column, and runs GUI, ping, CLI and delete actions on the current selection.
 * initialize binds the columns to DeviceInfo properties and installs the cell factories, context
 * menu, double-click handler and selection listener. It also sets each column's minimum width from
 * its header. SelectionPaneController then injects the config and services through package-private
 * setters. reload copies the config's device list into the table's own item list and resizes the
 * name column. Selection changes are reported through one optional Boolean listener, and openGUI
 * accepts at most one selected device.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.apps.deviceBrowser.AppletLauncherManager;
import hmi.apps.deviceBrowser.WindowListener;
import hmi.apps.deviceBrowser.model.DeviceInfo;
import hmi.apps.deviceBrowser.model.NetworkConfig;
import hmi.apps.deviceBrowser.utils.AlertUtils;
import hmi.apps.deviceBrowser.utils.LocalizationUtils;
import hmi.apps.deviceBrowser.utils.StartUtilities;
import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.network.base.utils.InetAddressUtils;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class SelectionPaneCenterTableController implements Initializable{

    @FXML
    private TableView<DeviceInfo> tableView;
    @FXML
    private TableColumn<DeviceInfo, String> imageColumn;

    @FXML
    private TableColumn<DeviceInfo, String> nameColumn;

    @FXML
    private TableColumn<DeviceInfo, String> addressColumn;

    @FXML
    private TableColumn<DeviceInfo, Boolean> openColumn;

    /**
     * The table's own items list, captured in initialize, so reload changes the displayed rows
     * directly.
     */
    private ObservableList<DeviceInfo> tableData;
    private SelectionPaneController parent;
    private WindowListener windowListener;
    private NetworkConfig networkConfig;
    private AppletLauncherManager appletLauncherManager;
    private StartUtilities startUtilities;
    private Stage mainStage;
    /**
     * Single slot for the has-selection callback; addHasSelectionListener replaces any earlier
     * one, and the value is null until then.
     */
    private ChangeListener<Boolean> hasSelectionListener;

    void setParent(SelectionPaneController parent) {
        this.parent = parent;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        tableData = tableView.getItems();

        tableView.setPlaceholder(new Label("-"));

        // PropertyValueFactory looks up each named property on DeviceInfo by reflection, so these
        // strings must match DeviceInfo's property or getter names.
        imageColumn.setCellValueFactory(new PropertyValueFactory<>("imageFileName"));
        nameColumn.setCellValueFactory(new PropertyValueFactory<>("productName"));
        addressColumn.setCellValueFactory(new PropertyValueFactory<>("address"));

        // Address sorting uses the resolved network address and the port instead of plain string
        // order.
        addressColumn.setComparator(new URLAsStringComparator());

        openColumn.setCellValueFactory(new PropertyValueFactory<>("open"));

        // Image cells turn the icon file name into an image loaded from the branded icon path. An
        // empty row, which has a null item, has its graphic cleared so a reused cell shows no
        // stale icon.
        imageColumn.setCellFactory((column) -> {
            TableCell<DeviceInfo, String> cell = new TableCell<DeviceInfo, String>() {

                @Override
                protected void updateItem(String t, boolean bln) {
                    if (t != null) {
                        ImageView imageview = new ImageView();
                        InputStream imageStream = getClass().getResourceAsStream(
                                AbstractCompanyDefaults.getString("DEVICE_BROWSER_DEVICE_ICON_PATH") + t);
                        // A missing resource is logged, and an empty ImageView is still set,
                        // leaving the cell blank.
                        if (imageStream == null) {
                            System.err.println("Image cannot be found: " + t);
                        } else {                        
                            imageview.setImage(new Image(imageStream));
                        }

                        setGraphic(imageview);
                        setAlignment(Pos.CENTER);
                    }
                    else {
                        setGraphic(null);
                    }
                }
            };

            return cell;
        });

        // Binds a check box to each device's open property.
        openColumn.setCellFactory(CheckBoxTableCell.forTableColumn(openColumn));

        ContextMenu contextMenu = getContextMenu();
        tableView.setContextMenu(contextMenu);

        // Multiple selection lets ping, CLI and delete act on several devices at once, while
        // openGUI refuses more than one.
        tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Runs on each change of the selected item and passes on only whether anything is
        // selected. The observable and old value are given as null, so the callback must read just
        // the new value.
        tableView.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldValue, newValue) -> {
                    if (hasSelectionListener != null) {
                        hasSelectionListener.changed(null, null, !tableView.getSelectionModel().getSelectedItems().isEmpty());
                    }
                });

        // A double press with the primary button opens the selected device, the same as the GUI
        // menu item.
        tableView.setOnMousePressed(event -> {
            if (event.isPrimaryButtonDown()) {
                if (event.getClickCount() == 2) {
                   openGUI();
                }
            }
        });

        // Each column's minimum width is its header text width plus 30 pixels. snapshot renders
        // the detached Text so that its layout bounds hold a measured width; a header measuring 50
        // pixels gives a column that cannot shrink below 80.
        for (Object tc : tableView.getColumns()) {
            TableColumn col = (TableColumn)tc;
            Text text = new Text(col.getText());
            text.snapshot(null, null);
            col.setMinWidth(text.getLayoutBounds().getWidth() + 30);
        }
    }

    /**
     * With two or more selected rows, only an information alert appears. With one row, that device
     * is opened through the launcher. With none, the loop does nothing.
     */
    private void openGUI() {
        ObservableList<DeviceInfo> selection = tableView.getSelectionModel().getSelectedItems();
        if (selection.size() > 1) {
            AlertUtils.showAlert(AlertType.INFORMATION, "Information", "Only one device can be selected.");
        } else {
            for (DeviceInfo d : selection) {
                appletLauncherManager.startAppletLauncher(d.getAddress(), parent.getLoadPanel(), windowListener, true);
            }
        }
    }

    /**
     * Replaces all rows with the config's current device list, then sizes the name column to fit
     * the new names.
     */
    void reload() {
        tableData.clear();
        tableData.setAll(networkConfig.getDeviceList());
        calculatePrefColumnSize();
    }

    /**
     * Sets the name column's preferred width to the widest product name plus 10 pixels, measured
     * the same way as the headers. An empty table gives 0, and the header-based minimum width from
     * initialize then applies.
     */
    private void calculatePrefColumnSize() {
        TableColumn col = nameColumn;
        Text text;
        double maxSize = 0;
        for (DeviceInfo device : tableData) {
            text = new Text(device.productNameProperty().get());
            text.snapshot(null, null);
            maxSize = Math.max(maxSize, text.getLayoutBounds().getWidth()+10);
        }
        col.setPrefWidth(maxSize);
    }

    protected void addWindowListener(WindowListener windowListener) {
        this.windowListener = windowListener;
    }

    void setNetworkConfig(NetworkConfig networkConfig) {
        this.networkConfig = networkConfig;
    }

    void setAppletLauncherManager(AppletLauncherManager appletLauncherManager) {
        this.appletLauncherManager = appletLauncherManager;
    }

    /**
     * Built once in initialize for the whole table; unlike the grid's per-button menus, every item
     * reads the table's selection when it is clicked.
     */
    private ContextMenu getContextMenu() {
        final ContextMenu contextMenu = new ContextMenu();

        MenuItem item = new MenuItem("GUI");
        item.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(
                AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_OPEN_DEVICE", "/icon/16x16/preferences.png")))));
        item.setOnAction((event) -> {
            openGUI();
        });
        contextMenu.getItems().add(item);

        item = new MenuItem("Ping");
        item.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(
                AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_PING_DEVICE", "/icon/16x16/megaphone.png")))));
        // All selected devices are pinged in turn inside one try block, so an IOException for one
        // device ends the loop after the "Start failed" alert and the later devices are skipped.
        item.setOnAction((event) -> {
            try {
                ObservableList<DeviceInfo> selection = tableView.getSelectionModel().getSelectedItems();
                for (DeviceInfo d : selection) {
                    startUtilities.ping(d.getURL().getHost(), mainStage);
                }
            } catch (IOException ex) {
                                AlertUtils.showAlert(AlertType.INFORMATION, "Information", "Start failed");
                            }
        });
        contextMenu.getItems().add(item);

        item = new MenuItem("CLI");
        item.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(
                AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_CLI_DEVICE", "/icon/16x16/console.png")))));
        // Each selected device gets its own task on the AWT event thread, each with its own try
        // block, so one failed start does not stop the others.
        item.setOnAction((event) -> {
            ObservableList<DeviceInfo> selection = tableView.getSelectionModel().getSelectedItems();
            for (DeviceInfo d : selection) {

                final DeviceInfo device = d;
                EventQueue.invokeLater(() -> {
                    try {
                      startUtilities.sshOrTelnet(device.getURL().getHost());
                    } catch (IOException ex) {
                        AlertUtils.showAlert(AlertType.INFORMATION, "Information", "Start failed");
                    }
                });
            }
        });
        contextMenu.getItems().add(item);

        SeparatorMenuItem item1 = new  SeparatorMenuItem();
        contextMenu.getItems().add(item1);

        item = new MenuItem(LocalizationUtils.getString("contextMenu.item.delete"));
        item.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(
                AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_DELETE", "/icon/16x16/delete2.png")))));
        // Removes every selected device from the config, then rebuilds the rows with reload.
        item.setOnAction((event) -> {
            ObservableList<DeviceInfo> selection = tableView.getSelectionModel().getSelectedItems();
            for (DeviceInfo d : selection) {
                networkConfig.removeDevice(d);
            }
            reload();
        });
        contextMenu.getItems().add(item);

        return contextMenu;
    }

    void setStartUtilities(StartUtilities startUtilities) {
        this.startUtilities = startUtilities;
    }

    /**
     * Removes the selected devices from the config without calling reload, so their rows stay
     * until something else reloads the table.
     */
    void deleteSelectedDevices() {
        ObservableList<DeviceInfo> selection = tableView.getSelectionModel().getSelectedItems();
        for (DeviceInfo d : selection) {
            networkConfig.removeDevice(d);
        }
    }

    void addHasSelectionListener(ChangeListener<Boolean> hasSelectionListener) {
        this.hasSelectionListener = hasSelectionListener;
    }

    /**
     * Reports whether any table row is selected, the same test the selection listener passes on.
     */
    boolean hasSelectedDevices() {
        return !tableView.getSelectionModel().getSelectedItems().isEmpty();
    }

    void setMainStage(Stage mainStage) {
        this.mainStage = mainStage;
    }

    static class URLAsStringComparator implements Comparator<String> {
        public URLAsStringComparator() {
        }

        @Override
        public int compare(String o1, String o2) {
            try {
                URL u1 = new URL(o1);
                URL u2 = new URL(o2);
                int c;
                if ((c = Long.compare(InetAddressUtils.getLong(InetAddress.getByName(u1.getHost())),
                        InetAddressUtils.getLong(InetAddress.getByName(u2.getHost()))))!= 0) {
                    return c;
                }
                return u1.getPort() - u2.getPort();

            } catch (MalformedURLException | UnknownHostException ex) {
                throw new RuntimeException(ex);
            }
        }        
    }
}
