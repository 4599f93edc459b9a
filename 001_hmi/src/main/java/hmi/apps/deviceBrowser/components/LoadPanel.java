package hmi.apps.deviceBrowser.components;

import hmi.apps.deviceBrowser.utils.LocalizationUtils;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * A busy overlay with a cancel button, hidden by default. start and stop may be called from any
 * thread and may nest: the panel shows while more starts than stops are counted. Cancel hides it
 * and informs the listener.
 */
public class LoadPanel extends StackPane {

    private final AtomicInteger running = new AtomicInteger();
    private Runnable listener;

    public LoadPanel() {
        Button cancelButton = new Button(LocalizationUtils.getString("button.cancel"));
        cancelButton.setOnAction((e) -> {
            // Cancel clears the whole count, however many starts are still open.
            running.set(0);
            update();
            if (listener != null) {
                listener.run();
            }
        });
        VBox box = new VBox(10, new ProgressIndicator(), cancelButton);
        box.setAlignment(Pos.CENTER);
        getChildren().add(box);
        setStyle("-fx-background-color: rgba(255, 255, 255, 0.6);");
        setVisible(false);
    }

    public void start() {
        running.incrementAndGet();
        update();
    }

    public void stop() {
        // Clamped at zero: stops that arrive after a cancel must not drive the count below zero.
        // Otherwise a later start would not show the panel.
        running.updateAndGet((n) -> Math.max(0, n - 1));
        update();
    }

    public void setListener(Runnable listener) {
        this.listener = listener;
    }

    private void update() {
        // Visibility changes only on the JavaFX thread. A re-posted update reads the count when it
        // runs, so the latest count wins.
        if (Platform.isFxApplicationThread()) {
            setVisible(running.get() > 0);
        } else {
            Platform.runLater(this::update);
        }
    }
}
