package hmi.network.mib;

/**
 * An SMIv1 TRAP-TYPE; its sub id is the specific trap number below its enterprise node.
 */
public class TrapType extends MibAttribute {

    private String enterprise;

    /**
     * MibAttribute's tree lookups skip traps, so a specific trap number may equal a sibling's arc.
     */
    public TrapType(MibDefinition mibDefinition, String name) {
        super(mibDefinition, name);
    }

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }
}
