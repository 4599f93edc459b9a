/*
 * Callback through which a CLI model pushes new output text.
 */
package hmi.cli.components;

import java.util.EventListener;

public interface CLIModelListener extends EventListener {

    public void contentChanged(CLIModelEvent event);

}
