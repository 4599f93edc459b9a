/*
 * Shows a JavaFX alert without header text, always running on the FX application thread.
 */
package hmi.apps.deviceBrowser.utils;

import javafx.application.Platform;
import javafx.scene.control.Alert;

/**
 * Shows a message dialog; callable from any thread.
 */
public class AlertUtils {

   public static void showAlert(final Alert.AlertType type, final String title, final String text) {
      if (!Platform.isFxApplicationThread()) {
         // Requeues the same call on the FX thread; the caller returns before the dialog is shown.
         Platform.runLater(() -> showAlert(type, title, text));
         return;
      }
      final Alert alert = new Alert(type);
      alert.setTitle(title);
      alert.setHeaderText(null);
      alert.setContentText(text);
      alert.show();
   }
}
