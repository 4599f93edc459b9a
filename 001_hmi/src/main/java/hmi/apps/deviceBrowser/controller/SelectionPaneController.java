/*
 * Hosts the grid and table device views in one stack with a shared load panel on top. It passes
 * the network config, launcher, start utilities, stage and window listener on to the grid, table
 * and device action controllers. FXML injects the nested controllers and initialize links them
 * back to this one; the setters must run after that, because they use those controllers. Config
 * changes arrive through the NetworkConfigListener callback and reload both views on the JavaFX
 * thread. Only the table view has a selection, so delete and selection queries go to the table
 * controller.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.apps.deviceBrowser.AppletLauncherManager;
import hmi.apps.deviceBrowser.NetworkConfigListener;
import hmi.apps.deviceBrowser.WindowListener;
import hmi.apps.deviceBrowser.components.LoadPanel;
import hmi.apps.deviceBrowser.model.NetworkConfig;
import hmi.apps.deviceBrowser.utils.StartUtilities;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * This panel shows the known remote devices in a grid or a table view and
 * allows the user to open, ping or connect to them.
 */
public class SelectionPaneController implements Initializable, NetworkConfigListener {
    @FXML
    private StackPane root;
    
    /**
     * One load panel shared by all child controllers; initialize adds it to root last, so the
     * StackPane draws it above both views.
     */
    private final LoadPanel loadPane = new LoadPanel();
    
    /**
     * Filled by FXML's include convention, where the included element's id plus "Controller" names
     * the field.
     */
    @FXML
    private SelectionPaneCenterGridController selectionPaneCenterGridController;
    @FXML
    private SelectionPaneCenterTableController selectionPaneCenterTableController;

    @FXML
    DeviceActionController deviceActionController;
    @FXML
    private ScrollPane selectionPaneCenterGrid;
    @FXML
    private VBox selectionPaneCenterTable;

    private AppletLauncherManager appletLauncherManager;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        root.getChildren().add(loadPane);
        
        // The grid is the view shown at start; showTableView switches between the two.
        selectionPaneCenterTable.setVisible(false);
        
        deviceActionController.setLoadPanel(getLoadPanel());
        
        selectionPaneCenterGridController.setParent(this);
        selectionPaneCenterTableController.setParent(this);
    }

    /**
     * Reload all history elements.
     */
    void reload() {
        // Both views are rebuilt even though only one is visible, so switching views shows current
        // data without another reload.
        selectionPaneCenterGridController.reload();
        selectionPaneCenterTableController.reload();
    }

    /**
     * Toggle view between grid and table view.
     * @param show true to show the table view, false to show the grid view
     */
    void showTableView(boolean show) {
        selectionPaneCenterGrid.setVisible(!show);
        selectionPaneCenterTable.setVisible(show); 
    }

    @Override
    public void configChanged() {
        // runLater moves the rebuild onto the JavaFX application thread, where scene nodes may be
        // changed, whichever thread the config notified from.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    protected LoadPanel getLoadPanel() {
        return loadPane;
    }

    protected void addWindowListener(WindowListener windowListener) {
        selectionPaneCenterGridController.addWindowListener(windowListener);
        selectionPaneCenterTableController.addWindowListener(windowListener);
        deviceActionController.addWindowListener(windowListener);
    }

    void setNetworkConfig(NetworkConfig networkConfig) {
        // Registers this controller so that later config changes reload both views; no first
        // reload happens here.
        networkConfig.addListener(this);
        deviceActionController.setNetworkConfig(networkConfig);
        selectionPaneCenterTableController.setNetworkConfig(networkConfig);
        selectionPaneCenterGridController.setNetworkConfig(networkConfig);
    }

    void setAppletLauncherManager(AppletLauncherManager appletLauncherManager) {
        deviceActionController.setAppletLauncherManager(appletLauncherManager);
        selectionPaneCenterTableController.setAppletLauncherManager(appletLauncherManager);
        selectionPaneCenterGridController.setAppletLauncherManager(appletLauncherManager);
    }

    void setStartUtilities(StartUtilities startUtilities) {
        selectionPaneCenterGridController.setStartUtilities(startUtilities);
        selectionPaneCenterTableController.setStartUtilities(startUtilities);
        deviceActionController.setStartUtilities(startUtilities);
    }

    /**
     * Acts on the table's selection, whichever view is visible.
     */
    void deleteSelectedDevices() {
        selectionPaneCenterTableController.deleteSelectedDevices();
    }

    void addHasSelectionListener(ChangeListener<Boolean> hasSelectionListener) {
        selectionPaneCenterTableController.addHasSelectionListener(hasSelectionListener);
    }

    boolean hasSelectedDevices() {
        // The grid has no selection, so while the grid view is shown this always reports false.
        if (selectionPaneCenterTable.isVisible()) {
            return selectionPaneCenterTableController.hasSelectedDevices();
        } else {
            return false;
        }
    }

    void setMainStage(Stage mainStage) {
        selectionPaneCenterGridController.setMainStage(mainStage);
        selectionPaneCenterTableController.setMainStage(mainStage);
        deviceActionController.setMainStage(mainStage);
    }
}
