package hmi.cli.components;

import java.awt.event.KeyEvent;

/**
 * Connects a CLI view to a connection. Keys go out through send, and output comes back to
 * registered listeners.
 */
public interface CLIModel {

    /**
     * Send an event
     */
    public void send(KeyEvent event) throws Exception;

    /**
     * Connect to the cli
     */
    public void connect();

    /**
     * Adds a CLIModelListener
     */
    public void addCLIModelListener(CLIModelListener listener);

    /**
     * Removes a CLIModelListener
     */
    public void removeCLIModelListener(CLIModelListener listener);
}
