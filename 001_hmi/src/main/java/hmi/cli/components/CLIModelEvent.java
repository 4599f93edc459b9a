/*
 * Carries a piece of CLI output text from a model to its listeners; when built with the int
 * constructor, getText returns null.
 */
package hmi.cli.components;

import java.util.EventObject;

public class CLIModelEvent extends EventObject {

    private String text;

    public CLIModelEvent(CLIModel source, int type) {
        super(source);
    }

    public CLIModelEvent(CLIModel source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
