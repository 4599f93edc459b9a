package hmi.apps.deviceBrowser.components;

import javafx.animation.FadeTransition;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * A button with a small icon in the corner of its graphic, which fades in while the mouse is over
 * the button. Clicking the small icon does not fire the button.
 */
public class MiniIconAnimationButton extends Button {

    private final ImageView miniIcon;

    public MiniIconAnimationButton(String text, Node graphic, ImageView miniIcon) {
        super(text);
        this.miniIcon = miniIcon;
        StackPane pane = new StackPane(graphic, miniIcon);
        StackPane.setAlignment(miniIcon, Pos.TOP_RIGHT);
        setGraphic(pane);
        setContentDisplay(ContentDisplay.TOP);

        // Starts hidden, matching a button the mouse is not over.
        miniIcon.setOpacity(0);
        FadeTransition fade = new FadeTransition(Duration.millis(300), miniIcon);
        hoverProperty().addListener((o, oldValue, hover) -> {
            fade.stop();
            // The fade starts from the current opacity, so a reversal midway does not jump. For
            // example, leaving at 0.4 fades from 0.4 to 0 over 300 ms.
            fade.setFromValue(miniIcon.getOpacity());
            fade.setToValue(hover ? 1 : 0);
            fade.play();
        });
        // the button arms on press and fires on release: neither reaches it from the small icon
        miniIcon.addEventHandler(MouseEvent.MOUSE_PRESSED, MouseEvent::consume);
        miniIcon.addEventHandler(MouseEvent.MOUSE_RELEASED, MouseEvent::consume);
    }

    public ImageView getImageView() {
        return miniIcon;
    }
}
