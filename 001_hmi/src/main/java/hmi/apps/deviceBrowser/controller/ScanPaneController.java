/*
 * Drives the device scan view: it lists the host's usable IPv4 capture interfaces in a combo box,
 * runs a HiDiscovery scan on each interface of the chosen entry, and shows the devices that answer
 * in a sortable table. Scan results arrive on background futures and are moved onto the JavaFX
 * thread before they touch entryList, the observable list that backs the table and whose change
 * listener flags devices that share an address. Context-menu actions read the current selection
 * and hand it to the configuration and password panes, the applet launcher, or the ping and SSH
 * helpers. The setters for the main stage, main window controller, launcher, start utilities and
 * window listener must run before those actions are used, because the handlers call through these
 * fields.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.apps.deviceBrowser.AppletLauncherManager;
import hmi.apps.deviceBrowser.WindowListener;
import hmi.apps.deviceBrowser.components.LoadPanel;
import hmi.apps.deviceBrowser.model.CaptureNetwork;
import hmi.apps.deviceBrowser.model.Device;
import hmi.apps.deviceBrowser.utils.AlertUtils;
import hmi.apps.deviceBrowser.utils.LocalizationUtils;
import hmi.apps.deviceBrowser.utils.StartUtilities;
import hmi.brandlabeling.base.AbstractCompanyDefaults;
import hmi.network.base.types.MacAddress;
import hmi.network.hidiscovery.v2.CaptureDevice;
import hmi.network.hidiscovery.v2.HiDiscoveryDevice;
import hmi.network.hidiscovery.v2.HiDiscoveryService;
import hmi.network.hidiscovery.v2.NetworkServiceDatagram;

import java.awt.EventQueue;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.ChoiceBoxTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.StringConverter;

public class ScanPaneController implements Initializable {

    /**
     * All interface and scan diagnostics are logged on this named logger, mostly at FINE and
     * FINER.
     */
    private static final Logger LOGGER = Logger.getLogger("HiDiscoveryV2");
    private AppletLauncherManager appletLauncherManager;

    //root
    @FXML
    private StackPane root;

    /**
     * Added on top of the stack pane in initialize. Scan, configure, password and launcher flows
     * start and stop it, and the listener that scan sets on it cancels running scans.
     */
    private final LoadPanel loadPane = new LoadPanel();//used as overlay for stackpane

    /**
     * Used by ping and openSSH to start the external tools.
     */
    private StartUtilities startUtilities;

    /**
     * Timeout in milliseconds handed to every NetworkServiceDatagram that scan creates, so it
     * bounds how long each interface scan waits for answers.
     */
    private static final int SCAN_TIMEOUT_MSEC = 5000;

    //top
    @FXML
    private ComboBox<CaptureNetwork> networkInterfaceComboBox;

    @FXML
    private Button scanButton;

    @FXML
    private ImageView scanButtonImage;

    //center
    @FXML
    private TableView<Device> tableView;

    @FXML
    private TableColumn<Device, String> macCol;

    @FXML
    private TableColumn<Device, Boolean> blinkCol;

    @FXML
    private TableColumn<Device, Boolean> fpcCol;

    @FXML
    private TableColumn<Device, Boolean> modeCol;

    @FXML
    private TableColumn<Device, String> ipv6LinkLocalAddressCol;

    @FXML
    private TableColumn<Device, String> ipAddressCol;

    @FXML
    private TableColumn<Device, String> netmaskCol;

    @FXML
    private TableColumn<Device, String> gatewayCol;

    @FXML
    private TableColumn<Device, String> productCol;

    @FXML
    private TableColumn<Device, String> softwareVersionCol;

    @FXML
    private TableColumn<Device, Integer> intfTypeCol;
    
    @FXML
    private TableColumn<Device, String> sysNameCol;

    @FXML
    private MenuItem configureMenuItem;

    @FXML
    private ImageView configureImage;

    @FXML
    private MenuItem setPasswordMenuItem;

    @FXML
    private ImageView setPasswordImage;

    @FXML
    private MenuItem openGUIMenuItem;

    @FXML
    private ImageView openGUIImage;

    @FXML
    private MenuItem openAndAddMenuItem;
    
    @FXML
    private ImageView openAndAddGUIImage;
    
    @FXML
    private MenuItem pingMenuItem;

    @FXML
    private ImageView pingImage;

    @FXML
    private MenuItem openSSHMenuItem;

    @FXML
    private ImageView openSSHImage;

    @FXML
    private Label discoveryHint;

    /**
     * Passed unchanged to the applet launcher by open.
     */
    private WindowListener windowListener;

    /**
     * Passed along to the ping helper.
     */
    private Window mainStage;

    /**
     * Gives access to the configuration and password panes and stages, and to the
     * preferred-address option that getPreferedAddress reads.
     */
    private MainWindowController mainWindowController;

    void setMainStage(Stage mainStage) {
        this.mainStage = mainStage;
    }

    void setMainWindowController(MainWindowController mainWindowController) {
        this.mainWindowController = mainWindowController;
    }

    /**
     * Always the first combo-box entry. It collects a capture device for every usable interface
     * address, so scanning it covers all interfaces at once. It is also the fallback whenever a
     * stored or typed network name can't be matched.
     */
    private final CaptureNetwork allInterfacesNetwork = new CaptureNetwork();

    /**
     * Backs the table. Every change reruns the duplicate-address check registered in initialize,
     * and its size gives each new device its running number.
     */
    private final ObservableList<Device> entryList = FXCollections.observableArrayList();

    /**
     * Adds one row per error-free discovery answer and numbers rows from 1 in arrival order across
     * all interfaces of a scan. For example, if three rows exist, a second interface's first
     * device gets 4. Each row's blink checkbox is wired to send blink commands through the same
     * service that found the device. It must run on the JavaFX thread because entryList feeds the
     * table. After adding, column widths are recomputed and the current sort order is reapplied.
     */
    private void updateTableData(final HiDiscoveryService service, final Collection<HiDiscoveryDevice> hidevices) {
        for (HiDiscoveryDevice hidevice : hidevices) {
            if (!hidevice.checkError()) {
                try {
                    Device device = Device.createDevice(service, entryList.size() + 1, hidevice);
                    entryList.add(device);
                    // Each toggle of the row's blink checkbox sends the new state to the device
                    // through the service that discovered it.
                    device.blinkProperty().addListener((ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) -> {
                        service.blink(hidevice, newValue);
                    });
                } catch (UnknownHostException ex) {
                    // Answers whose addresses can't be turned into a Device are logged and
                    // skipped, and the rest of the batch is still added.
                    LOGGER.info("Creating table entry failed for " + hidevice.toString());
                }
            }
        }
        calculatePrefColumnSize();
        tableView.sort();
    }

    /**
     * Turns each address of an interface into a capture device. Only addresses that have a
     * broadcast address and a known prefix length qualify, which in Java means IPv4 addresses. The
     * combo box gets per-interface entries only once a second address exists: the first address
     * goes only into allInterfacesNetwork, the second adds entries for both, and each later one
     * adds its own entry. So a host with one usable address shows only the all-interfaces entry.
     */
    private void addCaptureDevice(NetworkInterface n) {
        // The map step only logs each address and passes it on unchanged.
        n.getInterfaceAddresses().stream().map((address) -> {
            LOGGER.log(Level.FINER, "InterfaceAddress, Broadcast {0}, Address {1}, PrefixLength {2}", new Object[]{address.getBroadcast(), address.getAddress(), address.getNetworkPrefixLength()});
            return address;
        }).forEach((address) -> {
            InetAddress broadcast = address.getBroadcast();
            if (broadcast != null && address.getNetworkPrefixLength() != -1) {
                CaptureDevice device = new CaptureDevice(n, address.getAddress(), address.getNetworkPrefixLength());
                if (allInterfacesNetwork.isEmpty()) {
                    allInterfacesNetwork.addCaptureDevice(device);
                } else if (allInterfacesNetwork.size() == 1) {
                    allInterfacesNetwork.addCaptureDevice(device);
                    for (CaptureDevice dev : allInterfacesNetwork.getCaptureDevices()) {
                        networkInterfaceComboBox.getItems().add(new CaptureNetwork(dev));
                    }
                } else {
                    allInterfacesNetwork.addCaptureDevice(device);
                    networkInterfaceComboBox.getItems().add(new CaptureNetwork(device));
                }
                LOGGER.log(Level.FINER, "displayNetworkInterface: {0}", device.toString());
            }
        });
    }

    /**
     * Runs once after FXML injection. It builds the interface list, sets up columns, cell
     * factories and comparators, removes optional columns, registers the duplicate check and loads
     * the icons.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void initialize(URL url, ResourceBundle rb) {
        // Added after the FXML children, so the overlay lies above the table.
        root.getChildren().add(loadPane);

        initNetworkSelection();
        // With no usable capture interface a scan has nothing to send on, so the button stays
        // disabled.
        if (CaptureNetwork.isEmpty(networkInterfaceComboBox.getItems())) {
            scanButton.setDisable(true);
        }

        // Shows localized names in the combo box. Text is turned back into a network through
        // parseCaptureNetwork, so unknown text selects the all-interfaces entry.
        networkInterfaceComboBox.converterProperty().setValue(new StringConverter<CaptureNetwork>() {

            @Override
            public String toString(CaptureNetwork network) {
                return network == null ? "" : LocalizationUtils.getString(network.toString());
            }

            @Override
            public CaptureNetwork fromString(String networkName) {
                return parseCaptureNetwork(networkName);
            }
        });

        // double click
        tableView.setOnMousePressed((MouseEvent event) -> {
            // A primary-button double click acts like the Configure menu item. onConfigure ignores
            // its event argument, so null is passed.
            if (event.isPrimaryButtonDown() && (event.getClickCount() == 2)) {
                onConfigure(null);
            }
        });
        // Multiple selection lets set password work on several devices, while onShowingContextMenu
        // limits the other actions to one row.
        tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        tableView.setItems(entryList);
        tableView.setPlaceholder(new Label("-"));

        macCol.setCellValueFactory(cellData -> cellData.getValue().getMacAddress());
        macCol.setMinWidth(110);

        ipv6LinkLocalAddressCol.setCellValueFactory(cellData -> cellData.getValue().getIPv6Address());
        ipv6LinkLocalAddressCol.setMinWidth(150);

        modeCol.setCellValueFactory(cellData -> cellData.getValue().discModeProperty());
        modeCol.setCellFactory(CheckBoxTableCell.forTableColumn(modeCol));
        modeCol.setMinWidth(50);

        fpcCol.setCellValueFactory(cellData -> cellData.getValue().fpcProperty());
        fpcCol.setCellFactory(CheckBoxTableCell.forTableColumn(fpcCol));
        fpcCol.setMinWidth(50);
        // Optional columns are removed from the table entirely unless the company defaults enable
        // them. Their value factories above then have no visible effect.
        if (!AbstractCompanyDefaults.getBoolean("DEVICE_BROWSER_FPC_SUPPORT", false)) {
            tableView.getColumns().remove(fpcCol);
        }
        if (!AbstractCompanyDefaults.getBoolean("DEVICE_BROWSER_IP_V6_SUPPORT", false)) {
            tableView.getColumns().remove(ipv6LinkLocalAddressCol);
        }

        blinkCol.setCellValueFactory(cellData -> cellData.getValue().blinkProperty());
        // Blink checkboxes are editable only while the row's device has discovery mode on. The
        // binding is made before super.updateItem, so the cell reflects the device it now shows.
        // Cells are reused across rows, and binding again replaces the earlier binding.
        blinkCol.setCellFactory(column -> {
            CheckBoxTableCell<Device, Boolean> cell = new CheckBoxTableCell<Device, Boolean>() {
                @Override
                public void updateItem(Boolean item, boolean empty) {
                    TableRow tableRow = getTableRow();
                    if (tableRow != null) {
                        Device d = (Device) tableRow.getItem();
                        if (d != null) {
                            editableProperty().bind(d.discModeProperty());
                        }
                    }
                    super.updateItem(item, empty);
                }
            };
            return cell;
        });
        blinkCol.setMinWidth(50);

        ipAddressCol.setCellFactory(ipCol -> {
            return new TableCell<Device, String>() {
                private final String duplicateStyle = "-fx-background-color: #ff0000;";

                @Override
                protected void updateItem(String s, boolean empty) {
                    super.updateItem(s, empty);
                    super.setText(s);
                    super.setGraphic(null);
                    TableRow myRow = getTableRow();
                    Device d = (Device) myRow.getItem();
                    if (d == null || "0.0.0.0".equals(d.getIpAddress().get())) {
                        setDuplicateStyle(false);
                    } else {
                        setDuplicateStyle(d.isDuplicate());
                    }
                }

                void setDuplicateStyle(boolean isDuplicate) {
                    if (isDuplicate) {
                        addDuplicateStyle();
                    } else {
                        removeDuplicateStyle();
                    }
                }

                void addDuplicateStyle() {
                    // The rule is appended or cut out as a substring. This keeps other inline
                    // styles on the cell, and repeated updates don't stack the same rule.
                    if (!getStyle().contains(duplicateStyle)) {
                        setStyle(getStyle() + duplicateStyle);
                    }
                }

                void removeDuplicateStyle() {
                    if (getStyle().contains(duplicateStyle)) {
                        setStyle(getStyle().replace(duplicateStyle, ""));
                    }
                }
            };
        });
        ipAddressCol.setCellValueFactory(cellData -> cellData.getValue().getIpAddress());
        ipAddressCol.setMinWidth(120);

        // Interface type codes 1, 2 and 3 are shown as loopback, router and mgmt in a choice box.
        // Any other code makes the converter throw UnsupportedOperationException. InterfaceType
        // uses the same codes.
        intfTypeCol.setCellValueFactory(cellData -> cellData.getValue().getIntfType().asObject());
        StringConverter sv = new StringConverter<Integer>() {
            @Override
            public String toString(Integer object) {
                switch (object) {
                    case 1:
                        return "loopback";
                    case 2:
                        return "router";
                    case 3:
                        return "mgmt";
                    default:
                        throw new UnsupportedOperationException("Not supported yet.");
                }
            }

            @Override
            public Integer fromString(String string) {
                switch (string) {
                    case "loopback":
                        return 1;
                    case "router":
                        return 2;
                    case "mgmt":
                        return 3;
                    default:
                        throw new UnsupportedOperationException("Not supported yet.");
                }
            }
        };
        intfTypeCol.setCellFactory(ChoiceBoxTableCell.forTableColumn(sv));
        intfTypeCol.setMinWidth(20);

        netmaskCol.setCellValueFactory(cellData -> cellData.getValue().getSubnet());
        netmaskCol.setMinWidth(120);

        gatewayCol.setCellValueFactory(cellData -> cellData.getValue().getGatewayAddress());
        gatewayCol.setMinWidth(120);

        productCol.setCellValueFactory(cellData -> cellData.getValue().getProductName());
        productCol.setStyle("-fx-alignment: CENTER-LEFT;");

        sysNameCol.setCellValueFactory(cellData -> cellData.getValue().getSysName());
        sysNameCol.setStyle("-fx-alignment: CENTER-LEFT;");
        
        softwareVersionCol.setCellValueFactory(cellData -> cellData.getValue().getSoftwareVersion());
        softwareVersionCol.setStyle("-fx-alignment: CENTER-LEFT;");

        macCol.setComparator(new MacAddressAsStringComparator());
        ipAddressCol.setComparator(new InetAddressAsStringComparator());
        ipv6LinkLocalAddressCol.setComparator(new InetAddressAsStringComparator());
        netmaskCol.setComparator(new InetAddressAsStringComparator());
        gatewayCol.setComparator(new InetAddressAsStringComparator());

        // IP address is the default sort column, and updateTableData and onConfigure reapply it
        // through tableView.sort().
        tableView.getSortOrder().add(ipAddressCol);

        discoveryHint.setText(LocalizationUtils.getString("oem.scanPane.discoveryHint"));
        //hide "set password" when not supported
        setPasswordMenuItem.setVisible(AbstractCompanyDefaults.getBoolean("DEVICE_BROWSER_FPC_SUPPORT", false));
        
        entryList.addListener((ListChangeListener.Change<? extends Device> change) -> {
            while (change.next()) {
                for (Device d:change.getList()) {
                    d.setDuplicate(false);
                }
                ObservableList<Device> candidates = FXCollections.observableArrayList(change.getList());
                ObservableList<Device> duplicates = FXCollections.observableArrayList();
                for (Device d:change.getList()) {
                    duplicates.clear();
                    for (Device tmp:candidates) {
                        if (!tmp.equals(d) && isDuplicate(d, tmp)) {
                            d.setDuplicate(true);
                            tmp.setDuplicate(true);
                            duplicates.add(tmp);
                        }
                    }
                    for (Device tmp:duplicates) {
                        candidates.remove(tmp);
                    }
                    candidates.remove(d);
                }
                tableView.refresh();
            }
        });
        
        //images
        configureImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_CONFIGURE", "/icon/16x16/form_blue.png")));
        setPasswordImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_SET_PASSWORD", "/icon/16x16/key_edit.png")));
        openGUIImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_OPEN_DEVICE", "/icon/16x16/preferences.png")));
        openAndAddGUIImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_OPEN_DEVICE", "/icon/16x16/preferences.png")));
        pingImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_PING_DEVICE", "/icon/16x16/megaphone.png")));
        openSSHImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE16_CLI_DEVICE", "/icon/16x16/console.png")));
        scanButtonImage.setImage(new Image(AbstractCompanyDefaults.getString("DEVICE_BROWSER_IMAGE32_SCAN_BUTTON", "/icon/32x32/refresh.png")));
    }
    
    /**
     * Two devices clash when their IPv4 strings are equal, or when a has an IPv6 address, meaning
     * anything other than the "-" placeholder, that equals b's. If a shows "-", only IPv4 can make
     * them clash.
     */
    private static boolean isDuplicate(Device a, Device b) {
        if (a.getIpAddress().get().equals(b.getIpAddress().get())) {
            return true;
        }
        if (!a.getIPv6Address().get().equals("-")) {
            return a.getIPv6Address().get().equals(b.getIPv6Address().get());
        } else {
            return false;
        }
    }

    void setAppletLauncherManager(AppletLauncherManager appletLauncherManager) {
        this.appletLauncherManager = appletLauncherManager;
    }

    /**
     * Puts the all-interfaces entry first and selects it, then offers each interface and
     * sub-interface that is not loopback, virtual or point-to-point. Unless the system property
     * filter.usable.interfaces is set to something other than true (case-insensitive), names
     * containing "loopback" or "virtual" are skipped as well. The name checked is the lowercased
     * display name, or the system name when the display name is null or empty.
     */
    private void initNetworkSelection() {
        networkInterfaceComboBox.getItems().add(allInterfacesNetwork);
        networkInterfaceComboBox.setValue(allInterfacesNetwork);

        try {
            Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
            while (ni.hasMoreElements()) {
                NetworkInterface n = ni.nextElement();
                LOGGER.log(Level.FINER, "Name: {0}, Loopback {1}, PointToPoint {2}, Virtual {3}, Up {4}", new Object[]{n.getDisplayName(), Boolean.toString(n.isLoopback()),
                    Boolean.toString(n.isPointToPoint()), Boolean.toString(n.isVirtual()), Boolean.toString(n.isUp())});
                if (!n.isLoopback() && !n.isVirtual() && !n.isPointToPoint()) {
                    if (Boolean.parseBoolean(System.getProperty("filter.usable.interfaces", "true"))) {
                        String name = n.getDisplayName() == null || n.getDisplayName().isEmpty() ? n.getName() : n.getDisplayName();
                        name = name.toLowerCase();
                        if (name.contains("loopback") || name.contains("virtual")) {
                            // Skips this interface together with all of its sub-interfaces.
                            continue;
                        }
                    }
                    addCaptureDevice(n);
                    Enumeration<NetworkInterface> subInterfaceEnum = n.getSubInterfaces();
                    while (subInterfaceEnum.hasMoreElements()) {
                        // Sub-interfaces pass the same filters, and continue here skips only that
                        // sub-interface.
                        n = subInterfaceEnum.nextElement();
                        LOGGER.log(Level.FINER, "SubInterface: Name: {0}, Loopback {1}, PointToPoint {2}, Virtual {3}, Up {4}", new Object[]{n.getDisplayName(),
                            Boolean.toString(n.isLoopback()), Boolean.toString(n.isPointToPoint()), Boolean.toString(n.isVirtual()), Boolean.toString(n.isUp())});
                        if (!n.isLoopback() && !n.isVirtual() && !n.isPointToPoint()) {
                            if (Boolean.parseBoolean(System.getProperty("filter.usable.interfaces","true"))) {
                                String name = n.getDisplayName() == null || n.getDisplayName().isEmpty() ? n.getName() : n.getDisplayName();
                                name = name.toLowerCase();
                                if (name.contains("loopback") || name.contains("virtual")) {
                                    continue;
                                }
                            }
                            addCaptureDevice(n);
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // A failure to enumerate interfaces is rethrown unchecked, so initialize fails and the
            // view is not built.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sizes the product, system-name and software-version columns to their widest text among the
     * current rows. With no rows, each preferred width becomes 0.
     */
    private void calculatePrefColumnSize() {
        double maxProductSize = 0;
        double maxSWSize = 0;
        double maxNameSize = 0;

        ObservableList<Device> tableData = tableView.getItems();

        for (Device device : tableData) {
            maxProductSize = calculateMaxSize(device.getProductName().get(), maxProductSize);
            maxSWSize = calculateMaxSize(device.getSoftwareVersion().get(), maxSWSize);
            maxNameSize = calculateMaxSize(device.getSysName().get(), maxNameSize);
        }
        productCol.prefWidthProperty().set(maxProductSize);
        sysNameCol.prefWidthProperty().set(maxNameSize);
        softwareVersionCol.prefWidthProperty().set(maxSWSize);

    }

    /**
     * Measures one string with a throwaway Text node. The snapshot call applies CSS and layout, so
     * the layout bounds are valid when the width is read. It adds 10 px of padding: text 84 px
     * wide against a running maximum of 90 returns 94.
     */
    private double calculateMaxSize(String value, double maxSize) {
        Text text = new Text(value);
        text.snapshot(null, null);
        return Math.max(maxSize, (text.getLayoutBounds().getWidth() + 10));
    }

    //************* Button and MenuItem Actions below ************* 
    @FXML
    private void scan(ActionEvent event) {
        // Clears the table, shows the overlay, and starts one scan per capture device of the
        // selected network, each bounded by SCAN_TIMEOUT_MSEC. Each future's result goes through
        // Platform.runLater, so rows are added on the JavaFX thread. Choosing the all-interfaces
        // entry therefore scans every interface in parallel, and the overlay stops once every scan
        // has reported.
        LOGGER.fine("scan");
        try {
            entryList.clear();
            loadPane.start();

            // Holds the pending scan futures, and its size counts the scans still outstanding.
            List<CompletableFuture<Collection<HiDiscoveryDevice>>> scanners = Collections.synchronizedList(new ArrayList<>());
            for (CaptureDevice device : networkInterfaceComboBox.getValue().getCaptureDevices()) {
                HiDiscoveryService service = new NetworkServiceDatagram(device.getNetworkInterface(), SCAN_TIMEOUT_MSEC);
                scanners.add(service.scan(Optional.empty()));
                scanners.get(scanners.size() - 1).thenAccept((t) -> {
                    Platform.runLater(() -> {
                        updateTableData(service, t);
                        // Each completion removes one entry, so the list is empty exactly when
                        // every scan has reported.
                        scanners.remove(0);//remove scanner from list
                        if (scanners.isEmpty()) {//no more scanners running
                            loadPane.stop();
                        }
                       tableView.refresh();
                    });
                });
                // The overlay's listener cancels every future still in the list. It is set again
                // on each pass of the loop, and every version reads the same shared list.
                loadPane.setListener(() -> scanners.forEach((scanner) -> {
                    scanner.cancel(true);
                }));
            }
        } catch (IOException ex) {
            // Creating a datagram service or starting its scan can fail with IOException. The
            // overlay is then stopped and a localized error alert is shown.
            loadPane.stop();
            AlertUtils.showAlert(Alert.AlertType.ERROR, LocalizationUtils.getString("global.string.error"), LocalizationUtils.getString("errorText.scan.failure"));
        }
    }

    @FXML
    private void onSelection(ActionEvent event) {
        // onSelection and openAndAdd both hand the selected device to open. Only openAndAdd passes
        // addDevice as true to the applet launcher.
        open(false);
    }
    
    @FXML
    private void openAndAdd(ActionEvent event) {
        open(true);
    }

    @FXML
    private void openSSH(ActionEvent event) throws IOException {
        // The selection is read on the JavaFX thread. The session is started later on the AWT
        // event thread, and a start failure is reported as an information alert.
        Device selectedDevice = tableView.getSelectionModel().getSelectedItem();
        EventQueue.invokeLater(() -> {
            try {
                startUtilities.sshOrTelnet(getPreferedAddress(selectedDevice).getAddress());
            } catch (IOException ex) {
                //TODO loc
                AlertUtils.showAlert(Alert.AlertType.INFORMATION, "Information", "Start failed");
            }
        });
    }

    @FXML
    private void onConfigure(ActionEvent event) {
        //only for selected device with mgmt address
        Device selectedDevice = tableView.getSelectionModel().getSelectedItem();
        // Configure needs a selected device with discovery mode on and interface type code 3
        // (MGMT). InterfaceType.fromValue throws IllegalArgumentException for a code outside 1 to
        // 3.
        if (selectedDevice != null && selectedDevice.discModeProperty().getValue() && InterfaceType.fromValue(selectedDevice.getIntfType().get()).equals(InterfaceType.MGMT)) {
            mainWindowController.configurationPaneController.setEntry(selectedDevice);
            mainWindowController.configurationPaneController.setLoadPanel(loadPane);
            // When the configuration pane finishes, the list is copied, cleared and refilled on
            // the JavaFX thread. Refilling fires the change listener again, so duplicate flags are
            // recomputed against any changed addresses. The refreshes and sort redraw the rows
            // with their updated values in IP order.
            mainWindowController.configurationPaneController.finish().thenRun(() -> {
                Platform.runLater(() -> {
                    ObservableList<Device> backed = FXCollections.observableArrayList(entryList);
                    entryList.clear();
                    tableView.refresh();
                    entryList.addAll(backed);
                    tableView.refresh();
                    tableView.sort();
                });
            });
            mainWindowController.configurationStage.show();
        }
    }

    @FXML
    private void onSetPassword(ActionEvent event) {
        // The overlay and the selected devices are handed over before the stage is shown. Focus is
        // requested through runLater, so it runs after the show has been processed.
        mainWindowController.changePasswordPaneController.setLoadPanel(loadPane);
        mainWindowController.changePasswordPaneController.setEntries(tableView.getSelectionModel().getSelectedItems());
        mainWindowController.changePasswordStage.show();
        Platform.runLater(mainWindowController.changePasswordPaneController::focus);
    }

    @FXML
    private void ping(ActionEvent event) throws IOException {
        Device selectedDevice = tableView.getSelectionModel().getSelectedItem();
        // Pings the preferred address of the single selected device and passes the main stage
        // along to the helper.
        startUtilities.ping(getPreferedAddress(selectedDevice).getAddress(), this.mainStage);
    }

    @FXML
    private void onShowingContextMenu(WindowEvent event) {
        // Rebinds each item's disabled state every time the menu opens, using the selection at
        // that moment. Configure follows the same rules as onConfigure: exactly one row, discovery
        // mode on and interface type MGMT. With nothing selected it is disabled outright.
        Device selectedDevice = tableView.getSelectionModel().getSelectedItem();
        ObservableList<Device> selectedItems = tableView.getSelectionModel().getSelectedItems();
        BooleanBinding listSizeBindings = Bindings.size(selectedItems).isNotEqualTo(1);

        //only for exactly one device
        if (selectedDevice == null) {
            configureMenuItem.disableProperty().bind(Bindings.createBooleanBinding(() -> true));
        } else {
            configureMenuItem.disableProperty().bind(listSizeBindings.or(
                    Bindings.not(selectedDevice.discModeProperty()).or(Bindings.not(selectedDevice.getIntfType().isEqualTo(InterfaceType.MGMT.type)))));
        }

        //only fpc devices are supported
        BooleanBinding allFpc = Bindings.createBooleanBinding(() -> {
            return selectedItems.stream().allMatch(Device::isFPC);
        }, selectedItems);
        BooleanBinding allHasIpAddress = Bindings.createBooleanBinding(() -> {
            return selectedItems.stream().allMatch((device) -> {
                return !device.getIpAddress().getValue().equals("0.0.0.0");
            });
        }, selectedItems);

        setPasswordMenuItem.disableProperty().bind(Bindings.not(allFpc).or(Bindings.not(allHasIpAddress)));

        //don't start twice
        openGUIMenuItem.disableProperty().bind(listSizeBindings);
        openAndAddMenuItem.disableProperty().bind(listSizeBindings);
        openSSHMenuItem.disableProperty().bind(listSizeBindings);
        pingMenuItem.disableProperty().bind(listSizeBindings);
    }

    String getSelectedCaptureDevice() {
        // Returns the selected network's text form, which setLastCaptureInterface can take back to
        // reselect the matching entry.
        return networkInterfaceComboBox.getValue().toString();
    }

    void setLastCaptureInterface(String lastCaptureInterface) {
        networkInterfaceComboBox.setValue(parseCaptureNetwork(lastCaptureInterface));
    }

    /**
     * Parses the name as a capture device and returns the combo-box entry whose text matches it.
     * Any exception during parsing or matching, or finding no match, yields allInterfacesNetwork,
     * so callers always get an entry from the list.
     */
    private CaptureNetwork parseCaptureNetwork(String networkName) {
        try {
            CaptureDevice device = CaptureDevice.parseString(networkName);
            for (CaptureNetwork network : networkInterfaceComboBox.getItems()) {
                if (network.toString().equals(device.toString())) {
                    return network;
                }
            }
        } catch (Exception e) {
            //thats ok
        }
        return allInterfacesNetwork;
    }

    void setStartUtilities(StartUtilities startUtilities) {
        this.startUtilities = startUtilities;
    }

    /**
     * Opens the selected device through the applet launcher at its preferred address. An IPv6
     * literal is put in brackets, as URL host syntax requires, so fe80::1 becomes [fe80::1].
     */
    private void open(boolean addDevice) {
        Device selectedDevice = tableView.getSelectionModel().getSelectedItem();

        PreferedAddress addr = getPreferedAddress(selectedDevice);
        String address = addr.getAddress();
        if (addr.getAddressType().equals(AddressType.IPv6)) {
            address = "[" + address + "]";
        }
        appletLauncherManager.startAppletLauncher(address, loadPane, windowListener, addDevice);
    }

    void addWindowListener(WindowListener windowListener) {
        this.windowListener = windowListener;
    }

    /**
     * IPv6 is chosen only when the device reports an IPv6 address (not "-") and the main window's
     * preference is IPv6. In every other case the IPv4 address is used, including when IPv6 is
     * preferred but the device has none.
     */
    private PreferedAddress getPreferedAddress(Device device) {
        if (!device.getIPv6Address().get().equals("-") && mainWindowController.getPreferedAddress().equals(OptionsWindowController.PreferedAddress.IPv6)) {
            return new PreferedAddress(AddressType.IPv6, device.getIPv6Address().get());
        } else if (mainWindowController.getPreferedAddress().equals(OptionsWindowController.PreferedAddress.IPv4)) {
            return new PreferedAddress(AddressType.IPv4, device.getIpAddress().get());
        } else {
            return new PreferedAddress(AddressType.IPv4, device.getIpAddress().get());
        }
    }

    /**
     * Pairs an address string with its family, so open knows when to bracket an IPv6 literal.
     */
    private static class PreferedAddress {

        private final AddressType addressType;
        private final String address;

        public PreferedAddress(AddressType addressType, String address) {
            this.addressType = addressType;
            this.address = address;
        }

        public AddressType getAddressType() {
            return addressType;
        }

        public String getAddress() {
            return address;
        }
    }

    private enum AddressType {

        IPv4, IPv6;
    }

    /**
     * Compares decimal strings by their int values. Non-numeric text throws NumberFormatException
     * from Integer.parseInt.
     */
    private static class NumberAsStringComparator implements Comparator<String> {

        public NumberAsStringComparator() {
        }

        @Override
        public int compare(String o1, String o2) {
            return Integer.parseInt(o1) - Integer.parseInt(o2);
        }

    }

    /**
     * Orders MAC address strings by the numeric value from MacAddress.toLong instead of by text.
     */
    private static class MacAddressAsStringComparator implements Comparator<String> {

        public MacAddressAsStringComparator() {
        }

        @Override
        public int compare(String o1, String o2) {
            long la = MacAddress.create(o1).toLong();
            long lb = MacAddress.create(o2).toLong();
            if (la > lb) {
                return 1;
            } else if (la < lb) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    private static class InetAddressAsStringComparator implements Comparator<String> {

        public InetAddressAsStringComparator() {
        }

        @Override
        public int compare(String o1, String o2) {
            try {
                return Comparator.comparing(InetAddress::getAddress,
                        Comparator.comparingInt((byte[] b) -> b.length)
                                .thenComparing(b -> new BigInteger(1, b)))
                        .compare(InetAddress.getByName(o1), InetAddress.getByName(o2));
            } catch (UnknownHostException ex) {
                return 0;
            }
        }
    }

    /**
     * Interface type codes as shown by the table's choice-box converter: 1 is loopback, 2 is
     * router and 3 is MGMT.
     */
    private enum InterfaceType {

        LOOPBACK(1),
        ROUTER(2),
        MGMT(3);

        private final int type;

        private InterfaceType(int type) {
            this.type = type;
        }

        /**
         * Looks up the constant for a code. An unknown code throws IllegalArgumentException, and a
         * null argument fails when it is unboxed for the comparison.
         */
        public static InterfaceType fromValue(Integer type) {
            for (InterfaceType e : InterfaceType.values()) {
                if (e.type == type) {
                    return e;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}
