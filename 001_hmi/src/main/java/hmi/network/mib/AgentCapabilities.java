/*
 * Models an agent-capabilities entry of a MIB definition: a product release plus a list of
 * modules, each holding group names and an ordered list of variations. Status is restricted to
 * current or obsolete, and the nested Module and Variation objects are filled in through their
 * setters.
 */
package hmi.network.mib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AgentCapabilities extends MibAttribute {

    private String productRelease;
    private List<Module> moduleList;

    public AgentCapabilities(MibDefinition mibDefintion, String name) {
        super(mibDefintion, name);
    }

    @Override
    void setStatusType(StatusType status) {

        // Any status other than CURRENT or OBSOLETE is rejected with IllegalArgumentException
        // before it reaches the parent setter.
        if (status == StatusType.CURRENT || status == StatusType.OBSOLETE) {
            super.setStatusType(status);
        } else {
            throw new IllegalArgumentException("only allowed current or obsolete");
        }

    }

    public String toString() {

        final StringBuilder sb = new StringBuilder();

        // Only the name is rendered; the release and the modules are left out.
        sb.append("Name <").append(getName());

        return sb.toString();

    }

    public String getProductRelease() {
        return productRelease;
    }

    public void setProductRelease(String productRelease) {
        this.productRelease = productRelease;
    }

    public List<Module> getModuleList() {
        // Returns the stored list itself, or null until setModuleList is called.
        return moduleList;
    }

    public void setModuleList(List<Module> moduleList) {
        this.moduleList = moduleList;
    }

    /**
     * Schnittmenge der von einem Agent unterstützten Module (MIBs)
     */
    public static class Module {

        private String name;

        private List<String> groupList;

        private final List<Variation> variationList = new ArrayList<Variation>();

        public String getSupportModuleName() {
            return name;
        }

        public void setName(String name) {
            // The first character must be upper case; an empty name throws
            // StringIndexOutOfBoundsException and a null name throws NullPointerException.
            if (!Character.isUpperCase(name.charAt(0))) {
                throw new IllegalArgumentException("ModuleIdentifier must start with an Uppercase letter");
            }

            this.name = name;
        }

        public Variation getVariationAt(int idx) {
            // Variations keep insertion order, and an index outside 0..size-1 throws
            // IndexOutOfBoundsException.
            return variationList.get(idx);
        }

        public void addVariation(Variation variation) {
            variationList.add(variation);
        }

        public List<String> getGroupList() {
            return groupList;
        }

        public void setGroupList(List<String> groupList) {
            this.groupList = groupList;
        }

    }

    public static class Variation {

        private String name;
        private List<String> cellNameList;
        private Object defValue;
        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        private String description = "";

        void setDescription(String description) {

            // The text is normalized by formatDescriptionText before it is stored, while
            // getDescription returns an empty string until this is called.
            this.description = formatDescriptionText(description);

        }

        void setCreationList(List<String> cellNameList) {

            this.cellNameList = cellNameList;

        }

        public List<String> getCellNameList() {
            // Returns a read-only view over the stored list; it throws NullPointerException if
            // setCreationList was never called.
            return Collections.unmodifiableList(cellNameList);
        }

        void setDefValue(Object defValue) {
            this.defValue = defValue;
        }

        public Object getDefValue() {
            return defValue;
        }

        public String getDescription() {
            return description;
        }

    }

}
