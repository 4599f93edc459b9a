package hmi.network.mib;

/**
 * A TEXTUAL-CONVENTION: a named syntax with an optional DISPLAY-HINT. It is no node of the OID tree.
 */
public class TextualConvention extends Attribute {

    private final Syntax syntax;
    private String displayHint;

    public TextualConvention(MibDefinition mibDefinition, String name, Syntax syntax) {
        super(mibDefinition, name);
        this.syntax = syntax;
        // The syntax resolves further textual conventions through this owner's MIB, so the owner
        // must be set before lookups.
        syntax.setOwner(this);
    }

    public Syntax getSyntax() {
        return syntax;
    }

    public String getDisplayHint() {
        return displayHint;
    }

    public void setDisplayHint(String displayHint) {
        this.displayHint = displayHint;
    }
}
