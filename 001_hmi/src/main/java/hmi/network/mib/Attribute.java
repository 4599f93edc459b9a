/*
 * Base for named MIB attributes whose identity is namespace::name, where the namespace is the
 * owning MibDefinition's name, or empty when there is none. equals and hashCode both use that
 * qualified string, so two attributes with the same name in different definitions are unequal. A
 * static helper normalizes description text.
 */
package hmi.network.mib;

public abstract class Attribute {

    public static final String NAMESPACE_SEPARATOR = "::";

    private final transient MibDefinition mibDefinition;

    public enum StatusType {
        UNSET("unset"),

        MANDATORY("mandatory"),

        OPTIONAL("optional"),

        CURRENT("current"),

        DEPRECATED("deprecated"),

        OBSOLETE("obsolete");

        private final String id;

        StatusType(final String id) {
            this.id = id;

        }

    }

    private String name;

    Attribute(MibDefinition mibDefintion, String name) {

        setName(name);
        this.mibDefinition = mibDefintion;

    }

    public String getFullyQualifiedName() {
        // For example, name ifIndex in definition IF-MIB gives IF-MIB::ifIndex; with no definition
        // it gives ::ifIndex.
        return getNamespace() + NAMESPACE_SEPARATOR + getName();
    }

    public ObjectName getFullyQualifiedName2() {

        return new ObjectName(getName(), getNamespace());

    }

    public String getNamespace() {

        return mibDefinition == null ? "" : mibDefinition.getName();

    }

    public String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return getFullyQualifiedName().hashCode();
    }

    public boolean hasName(final String name) {
        // Throws NullPointerException when this attribute's name is null.
        return this.name.equals(name);
    }

    @Override
    public boolean equals(Object other) {

        // Attributes of different subclasses can be equal, because only the qualified names are
        // compared.
        if (other == null || !(other instanceof Attribute))
            return false;

        return getFullyQualifiedName().equals(((Attribute) other).getFullyQualifiedName());

    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * @return the MibDefinition this attribute belongs to
     */
    public MibDefinition getMIBDefintion() {
        return mibDefinition;
    }

    /**
     * Text von white spaces/tabs nach \n sowie von umschliessenden Anfuehrungszeichen befreien.
     */
    static String formatDescriptionText(String description) {

        final StringBuffer ret = new StringBuffer();

        if (description != null) {
            final int len = description.length();
            for (int i = 0; i < len; i++) {

                char c = description.charAt(i);

                // After a newline, the spaces and tabs that follow are skipped. The loop then
                // steps back one so that its own i++ lands on the next kept character, and the
                // newline itself is still appended.
                if (c == '\n') {

                    i++;

                    while (i < len) {
                        char ch = description.charAt(i);
                        if (ch != ' ' && ch != '\t')
                            break;
                        i++;
                    }

                    i--;

                }

                ret.append(c);

            }
            // For example, a quoted text of a, newline, three spaces, b comes out as a, newline, b
            // without the quotes; null input returns null.
            removeQuote(ret);
        } else
            return null;

        return ret.toString();

    }

    private static void removeQuote(StringBuffer ret) {

        // The closing quote is removed only when an opening quote was removed too; a lone quote
        // leaves an empty buffer.
        if (ret.length() > 0 && ret.charAt(0) == '\"') {
            ret.replace(0, 1, "");

            int length = ret.length();
            if (length > 0 && ret.charAt(length - 1) == '\"')
                ret.replace(length - 1, length, "");

        }

    }

}
