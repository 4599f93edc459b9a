/*
 * Scrollable terminal view that shows a CLI model's output and routes keystrokes to it through an
 * embedded CommandPanelBean. Model output arrives through contentChanged and is queued onto the
 * Swing event thread.
 */
package hmi.cli.components;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class CLIPanel extends JScrollPane implements CLIModelListener {

    public CLIPanel() {
        initComponents();
    }

    /** Set the Model to connect this panel with */
    public void setModel(CLIModel model) {
        // The text area gets the model and the listener is registered before connect, so output
        // produced while connecting is already delivered.
        jTextArea1.setModel(model);
        model.addCLIModelListener(this);
        model.connect();
    }

    /** Append text to the Window */
    public void append(final String txt) {
        // Model callbacks may arrive off the event thread, so text changes are deferred to it.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                jTextArea1.append(txt);
            }
        });
    }

    /**
     * Remove the current line from the text-area
     */
    public void removeCurrentLine() {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                jTextArea1.removeCurrentLine();
            }
        });
    }

    @Override
    public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // Returning false skips the scroll pane's own key bindings, so keys such as the arrows are
        // not consumed for scrolling.
        return false;
    }

    private void initComponents() {
        jTextArea1 = new CommandPanelBean();
        setViewportView(jTextArea1);
    }

    @Override
    public void contentChanged(CLIModelEvent event) {
        append(event.getText());
    }

    private CommandPanelBean jTextArea1;
}
