package hmi.cli.components;

import javax.swing.event.EventListenerList;

/**
 * Holds listener registration and notification. Subclasses supply send and connect.
 */
public abstract class AbstractCLIModel implements CLIModel {

    protected EventListenerList listenerList = new EventListenerList();

    public void addCLIModelListener(CLIModelListener listener) {
        listenerList.add(CLIModelListener.class, listener);
    }

    public void removeCLIModelListener(CLIModelListener listener) {
        listenerList.remove(CLIModelListener.class, listener);
    }

    protected void fireAppendText(String text) {
        fireContentChanged(new CLIModelEvent(this, text));
    }

    /**
     * getListenerList holds class/listener pairs, so the loop steps by 2 and reads the listener at
     * i + 1. The last listener added is notified first, on the thread that fires the event.
     */
    protected void fireContentChanged(CLIModelEvent event) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CLIModelListener.class) {
                ((CLIModelListener) listeners[i + 1]).contentChanged(event);
            }
        }
    }
}
