/*
 * Loads each listed FXML view with the two localization bundles merged and checks, by reflection,
 * that every @FXML field of its controller and of its nested controllers is set. The offline pane
 * is checked further against jar files it reads from a fixed folder, including which jar its open
 * button launches. The licence pane is checked to enable its agree button only after the page is
 * scrolled to its end. All FX work goes through fx onto a toolkit started once.
 */
package hmi.apps.deviceBrowser.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hmi.apps.deviceBrowser.utils.MultiResourceBundle;
import hmi.brandlabeling.base.AbstractCompanyDefaults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.SortType;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each view loads with its controller and the bundle, and sets every field its controller injects.
 */
class ViewsTest {

    /**
     * Loaded in this order; the test asserts each one was loaded.
     */
    private static final String[] VIEWS = {"ScanPane", "SelectionPane", "SelectionPaneCenterGrid", "SelectionPaneCenterTable",
        "DeviceAction", "OptionsWindow", "ExternalApplicationPane", "LicenseAgreementPane", "OfflinePane"};

    @BeforeAll
    static void startToolkit() {
        // Locale and company defaults are set before any bundle is looked up.
        Locale.setDefault(Locale.ENGLISH);
        AbstractCompanyDefaults.initFromSystemProperty();
        try {
            // A second startup in the same JVM throws IllegalStateException, which is ignored so
            // an already running toolkit is reused.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
    }

    private static <T> T fx(Callable<T> job) throws Exception {
        // Runs job on the FX thread and waits up to 30 seconds; a throw inside job comes back as
        // an ExecutionException.
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(job.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    private static FXMLLoader load(String view) throws Exception {
        // Each call builds a fresh bundle and loader, so loading a view twice gives two separate
        // roots and controllers.
        ResourceBundle bundle = new MultiResourceBundle(ResourceBundle.getBundle("localization.OemResources"),
                ResourceBundle.getBundle("localization.Resources"));
        FXMLLoader loader = new FXMLLoader(ViewsTest.class.getResource("/hmi/apps/deviceBrowser/view/" + view + ".fxml"), bundle);
        // Loading runs on the FX thread since some views hold a WebView, which must be created
        // there.
        fx(loader::load);
        return loader;
    }

    /**
     * Checks only the controller's own declared fields, not inherited ones; a null field fails
     * with ClassName.field as its message.
     */
    private static void assertInjected(Object controller) throws IllegalAccessException {
        for (Field field : controller.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(FXML.class)) {
                field.setAccessible(true);
                assertNotNull(field.get(controller), controller.getClass().getSimpleName() + "." + field.getName());
                // Fields named this way hold the controllers of included views and are checked the
                // same way.
                if (field.getName().endsWith("Controller")) {
                    assertInjected(field.get(controller));
                }
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void everyViewLoadsWithItsController() throws Exception {
        // The pane reads jars from this fixed folder; it is created only when missing and then
        // removed in finally.
        File offlineFolder = new File("c:/tmp");
        File offlineJar = new File(offlineFolder, "rsp-03013-04912.jar");
        File otherJar = new File(offlineFolder, "grs-07010-05012.jar");
        boolean madeFolder = !offlineFolder.exists() && offlineFolder.mkdirs();
        // createNewFile returns false for a jar already there, which fails the test instead of
        // mixing with an older file.
        assertTrue(offlineJar.createNewFile());
        List<String> loaded = new ArrayList<>();
        try {
            for (String view : VIEWS) {
                FXMLLoader loader = load(view);
                assertInjected(loader.getController());
                loaded.add(view);
                if (view.equals("OfflinePane")) {
                    // the rows come from the jars of the offline folder
                    TableView<?> table = (TableView<?>) ((Parent) loader.getRoot()).lookup("#tableView");
                    // The single jar gives one row: B is the product rsp, C the version 3.0.13, A
                    // the product's image path.
                    assertEquals(List.of(Map.of("A", "/hmi/products/apps/hiview/images/rsp.png", "B", "rsp", "C", "3.0.13")), table.getItems());
                    // with a jar of a product without image, sorted by product against the built
                    // order, open launches the jar of the selected row
                    assertTrue(otherJar.createNewFile());
                    // Loaded again so the pane reads both jars.
                    FXMLLoader twoJars = load(view);
                    Parent root = twoJars.getRoot();
                    TableView<Map<?, ?>> twoRows = (TableView<Map<?, ?>>) root.lookup("#tableView");
                    TableColumn<Map<?, ?>, ?> productCol = twoRows.getColumns().get(1);
                    // Sorts against the order the load produced: descending when grs came first,
                    // ascending otherwise, so the sort always puts the other row on top.
                    productCol.setSortType("grs".equals(twoRows.getItems().get(0).get("B")) ? SortType.DESCENDING : SortType.ASCENDING);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    PrintStream stdout = System.out;
                    // The open button's command line is printed to System.out, which is captured
                    // here and restored in finally even if the FX job throws.
                    System.setOut(new PrintStream(out, true));
                    try {
                        fx(() -> {
                            // The root gets a scene so CSS and layout can run before the button
                            // fires.
                            new Scene(root, 400, 300);
                            twoRows.getSortOrder().add(productCol);
                            twoRows.getSelectionModel().select(0);
                            root.applyCss();
                            root.layout();
                            ((Button) root.lookup("#openButton")).fire();
                            return null;
                        });
                    } finally {
                        System.setOut(stdout);
                    }
                    // Row 0 after the sort decides which jar the printed command must name.
                    String selected = (String) twoRows.getItems().get(0).get("B");
                    String jar = selected.equals("grs") ? otherJar.getName() : offlineJar.getName();
                    // Only the first printed line is compared; nothing printed compares as the
                    // empty string.
                    assertEquals("java -jar c:/tmp/" + jar + " -Xoffline", out.toString().lines().findFirst().orElse(""));
                }
            }
        } finally {
            // Runs even after a failure midway; File.delete leaves a directory in place while it
            // is not empty.
            offlineJar.delete();
            otherJar.delete();
            if (madeFolder) {
                offlineFolder.delete();
                offlineFolder.getParentFile().delete();
            }
        }
        // Confirms that every view in VIEWS was loaded, in order.
        assertEquals(List.of(VIEWS), loaded);
    }

    @Test
    void licenceCanBeAgreedToOnlyAtItsEnd() throws Exception {
        FXMLLoader loader = load("LicenseAgreementPane");
        Parent root = loader.getRoot();
        WebView webView = (WebView) root.lookup("#licenseWebView");
        Button agree = (Button) root.lookup("#agreeButton");
        fx(() -> {
            // Shown in a real stage so the WebView lays out; at 300 high the page is taller than
            // its view and can scroll.
            Stage stage = new Stage();
            stage.setScene(new Scene(root, 640, 300));
            stage.show();
            return null;
        });
        long end = System.currentTimeMillis() + 20000;
        // Up to 20 seconds for the page to become scrollable; 0 or less means not loaded yet or
        // nothing to scroll.
        while (fx(() -> (Integer) webView.getEngine().executeScript("document.body ? document.body.scrollHeight - window.innerHeight : 0")) <= 0) {
            assertTrue(System.currentTimeMillis() < end, "licence page not laid out");
            Thread.sleep(100);
        }
        fx(() -> {
            // An UP press at the top of the page must leave the button disabled.
            Event.fireEvent(webView, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.UP, false, false, false, false));
            return null;
        });
        assertTrue(agree.isDisabled());
        fx(() -> {
            // Scrolling to the bottom and then pressing DOWN must enable it; isDisabled is read
            // after fx has returned.
            webView.getEngine().executeScript("window.scrollTo(0, document.body.scrollHeight)");
            Event.fireEvent(webView, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.DOWN, false, false, false, false));
            return null;
        });
        assertFalse(agree.isDisabled());
        fx(() -> {
            ((Stage) root.getScene().getWindow()).close();
            return null;
        });
    }
}
