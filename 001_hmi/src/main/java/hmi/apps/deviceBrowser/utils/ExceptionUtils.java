package hmi.apps.deviceBrowser.utils;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExceptionUtils {

   /**
    * Throws MissingResourceException when the bundle or the key is missing.
    */
   public static String getString(final String token)  {
      return ResourceBundle.getBundle(ExceptionUtils.class.getPackage().getName() + ".todoJH").getString(token);
   }

   public static String getFormattedString(final String token, final Object[] parameters) throws MissingResourceException {
      final MessageFormat form = new MessageFormat(getString(token));
      return form.format(parameters);
   }

   /**
    * Shows the exception dialog.
    * 
    * @param component
    *            - the parent window.
    * @param ex
    *            - the exception.
    */
   public static void showExceptionDialog(final Component component, final Throwable ex) {
      // Loops while the user asks for the stack trace. Each request shows the trace and then the
      // error dialog again, until Cancel is pressed or the dialog is closed. This must run on the
      // event dispatch thread.
      assert EventQueue.isDispatchThread();
      while (displayException(component, ex)) {
         showStackTrace(component, ex);
      }
   }

   /**
    * Shows the exception dialog to the user with the localized text.
    * 
    * @param component
    *            - the parent window.
    * @param ex
    *            - the exception.
    */
   public static void showExceptionDialog(final Component component, final Throwable ex, final String errorText) {
      assert EventQueue.isDispatchThread();
      // Same loop, but errorText is shown instead of the exception message and without the generic
      // prefix. ex is used only for the trace.
      while (displayException(component, errorText)) {
         showStackTrace(component, ex);
      }
   }

   /**
    * An error dialog with detailed exception description.
    * 
    * @param component
    *            the parent component.
    * @param errorText
    *            the localized exception text with detailed exception description.
    * @return true if the user wants to see a yet more detailed description, false otherwise.
    */
   private static boolean displayException(final Component component, final String errorText) {
      final String[] options = { getString("errorDialog.button.showstacktrace.text"), getString("errorDialog.button.cancel.text") };
      // Option 0 is the stack trace button, so it maps to YES_OPTION. Cancel is the default, and
      // closing the window returns CLOSED_OPTION, which also counts as false.
      return JOptionPane.showOptionDialog(component, getFormattedLocalizedExceptionText(errorText), getString("errorDialog.title.text"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options,
            options[1]) == JOptionPane.YES_OPTION;
   }

   /**
    * An error dialog with detailed exception description.
    * 
    * @param component
    *            the parent component.
    * @param ex
    *            the exception to display.
    * @return true if the user wants to see a yet more detailed description, false otherwise.
    */
   private static boolean displayException(final Component component, final Throwable ex) {
      int choice = JOptionPane.NO_OPTION;
      String[] options;
      options = new String[] { getString("errorDialog.button.showstacktrace.text"), getString("errorDialog.button.cancel.text") };
      choice = showGenericException(component, ex.getLocalizedMessage(), options);
      return choice == JOptionPane.YES_OPTION;
   }

   private static void showStackTrace(final Component component, final Throwable throwable) {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final PrintStream ps = new PrintStream(baos);
      throwable.printStackTrace(ps);

      final JTextArea textArea = new JTextArea(10, 100);
      textArea.setText(baos.toString());
      JOptionPane.showMessageDialog(component, new JScrollPane(textArea), "Stacktrace", JOptionPane.INFORMATION_MESSAGE);
   }

   private static int showGenericException(final Component component, final String localizedExceptionText, final Object[] options) {
      return JOptionPane.showOptionDialog(component, getString("errorDialog.genericError.text") + getFormattedLocalizedExceptionText(localizedExceptionText), getString("errorDialog.title.text"),
            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[1]);
   }

   /**
    * Null becomes empty. Texts of 30 characters or more are cut to the first 30 plus " ...", so a
    * 45-character message shows 30 of them.
    */
   private static String getFormattedLocalizedExceptionText(final String localizedExceptionText) {
      if (localizedExceptionText == null) {
         return "";
      }
      return localizedExceptionText.length() < 30 ? localizedExceptionText : localizedExceptionText.substring(0, 30) + " ...";
   }
}
