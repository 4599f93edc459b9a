package hmi.network.mib;

import hmi.network.base.asn1.Oid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Node of the OID tree: its sub id below the parent, its children, access, status and description.
 * Root nodes have no MibDefinition and no parent.
 */
public abstract class MibAttribute extends Attribute {

    /**
     * MAX-ACCESS / ACCESS values; the id is the SMI spelling used in MIB files and XML.
     */
    public enum Access {
        /**
         * These ids are compared with equals in setAccess, so they must match the MIB spelling
         * exactly, case included.
         */
        NOT_ACCESSIBLE("not-accessible"),
        ACCESSIBLE_FOR_NOTIFY("accessible-for-notify"),
        READ_ONLY("read-only"),
        READ_WRITE("read-write"),
        READ_CREATE("read-create"),
        WRITE_ONLY("write-only");

        private final String id;

        Access(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Orders attributes by their sub id.
     */
    public static class SubIdComparator implements Comparator<MibAttribute> {
        @Override
        public int compare(MibAttribute a1, MibAttribute a2) {
            // Integer.compare avoids the overflow that subtracting two sub ids near the int limits
            // could cause.
            return Integer.compare(a1.getSubId(), a2.getSubId());
        }
    }

    private int subId;
    private String parentName;
    private MibAttribute parent;
    private final List<MibAttribute> childList = new ArrayList<>();
    /**
     * Until setAccess is called a node is neither readable nor writeable.
     */
    private Access access = Access.NOT_ACCESSIBLE;
    private StatusType statusType = StatusType.UNSET;
    private String description;

    MibAttribute(MibDefinition mibDefinition, String name) {
        super(mibDefinition, name);
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public MibAttribute getParent() {
        return parent;
    }

    void setParent(MibAttribute parent) {
        this.parent = parent;
    }

    /**
     * Adding a child here does not set its parent. manage() and sibling lookup only see it once
     * setParent has been called too.
     */
    void addEntry(MibAttribute child) {
        childList.add(child);
    }

    public List<MibAttribute> getChildList() {
        return childList;
    }

    /**
     * This returns a new sorted array, so childList keeps its insertion order. Traps are included
     * in it.
     */
    public MibAttribute[] getSortedList() {
        MibAttribute[] sorted = childList.toArray(new MibAttribute[0]);
        Arrays.sort(sorted, new SubIdComparator());
        return sorted;
    }

    public ObjectType getChild(String name) {
        for (MibAttribute child : childList) {
            if (child.hasName(name)) {
                return (ObjectType) child;
            }
        }
        return null;
    }

    /**
     * The parent's OID plus the sub id; a node without parent has the sub id alone.
     */
    public Oid getObjectId() {
        // The OID is built recursively, one level per ancestor. For example, a parent with OID
        // 1.3.6 and sub id 1 gives 1.3.6.1.
        return parent == null ? new Oid(subId) : new Oid(parent.getObjectId(), subId);
    }

    /**
     * The nodes from this one down along the arcs of oid, as far as a child matches; oid starts
     * with this node's own arc, and this node is the first element.
     */
    public List<MibAttribute> getDeepestPath(Oid oid) {
        List<MibAttribute> path = new ArrayList<>();
        MibAttribute node = this;
        path.add(node);
        for (int i = 1; i < oid.getSize() && (node = node.getTreeChild(oid.getNodeAt(i))) != null; i++) {
            path.add(node);
        }
        return path;
    }

    /**
     * The child with the given sub id; traps hang below their enterprise but are not tree nodes.
     */
    private MibAttribute getTreeChild(long id) {
        for (MibAttribute child : childList) {
            // A trap's sub id is a specific trap number and may equal a real arc, so traps are
            // skipped here.
            if (child.getSubId() == id && !(child instanceof TrapType)) {
                return child;
            }
        }
        return null;
    }

    public MibAttribute getFollowingSibling() throws MibException {
        // Siblings follow sub id order. A root has none and always throws.
        MibAttribute sibling = getSibling(1);
        if (sibling == null) {
            throw new MibException(MibException.Type.NO_FOLLOWING_SLIBING, getName());
        }
        return sibling;
    }

    public MibAttribute getPrecedingSibling() throws MibException {
        MibAttribute sibling = getSibling(-1);
        if (sibling == null) {
            throw new MibException(MibException.Type.NO_PRECEDING_SLIBING, getName());
        }
        return sibling;
    }

    private MibAttribute getSibling(int step) {
        if (parent == null) {
            return null;
        }
        List<MibAttribute> siblings = Arrays.asList(parent.getSortedList());
        int pos = siblings.indexOf(this) + step;
        return pos >= 0 && pos < siblings.size() ? siblings.get(pos) : null;
    }

    /**
     * The trap of this enterprise node with the given specific trap number, or null.
     */
    public TrapType getTrapAttribute(int specId) {
        for (MibAttribute child : childList) {
            if (child instanceof TrapType && child.getSubId() == specId) {
                return (TrapType) child;
            }
        }
        return null;
    }

    /**
     * The trap below the enterprise node reached from this node by the arcs of relativeOid.
     */
    public TrapType getTrapAttribute(Oid relativeOid, int specId) {
        MibAttribute node = this;
        // Unlike getDeepestPath, the arcs start below this node. An empty relativeOid looks up
        // traps of this node itself.
        for (int i = 0; i < relativeOid.getSize() && node != null; i++) {
            node = node.getTreeChild(relativeOid.getNodeAt(i));
        }
        return node == null ? null : node.getTrapAttribute(specId);
    }

    public boolean isParent(MibAttribute parentAttribute) {
        // The parent is compared with equals, not by identity.
        return parent != null && parent.equals(parentAttribute);
    }

    /**
     * A row: an OBJECT-TYPE with an INDEX or AUGMENTS clause.
     */
    public boolean isEntry() {
        return this instanceof ObjectType
                && (!((ObjectType) this).getIndexList().isEmpty() || ((ObjectType) this).getAugments() != null);
    }

    public boolean manage(MibAttribute child) {
        return child.isParent(this);
    }

    public boolean isAccessibleChild(MibAttribute testAttribute) {
        // Accessible-for-notify does not count as readable.
        return manage(testAttribute) && testAttribute.isReadable();
    }

    public String[] getAccessibleLeafObjects() {
        List<String> names = new ArrayList<>();
        for (MibAttribute child : getSortedList()) {
            // A child counts only if its parent field points back to this node.
            if (isLeaf(child) && isAccessibleChild(child)) {
                names.add(child.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    public String[] getAllLeafObjects() {
        return getAllLeafObjectsSorted().toArray(new String[0]);
    }

    /**
     * The names of the OBJECT-TYPE children without children (columns or scalars), by sub id.
     */
    public List<String> getAllLeafObjectsSorted() {
        List<String> names = new ArrayList<>();
        for (MibAttribute child : getSortedList()) {
            if (isLeaf(child)) {
                names.add(child.getName());
            }
        }
        return names;
    }

    /**
     * The leaf objects with their namespaces; an index object of another MIB keeps its own.
     */
    public ObjectName[] getAllLeafObjectNames() {
        String[] names = getAllLeafObjects();
        ObjectName[] objectNames = new ObjectName[names.length];
        for (int i = 0; i < names.length; i++) {
            MibAttribute leaf = getChild(names[i]);
            if (leaf == null) {
                leaf = getMIBDefintion().resolveMibAttribute(names[i]);
            }
            objectNames[i] = leaf.getFullyQualifiedName2();
        }
        return objectNames;
    }

    private static boolean isLeaf(MibAttribute attribute) {
        // A table entry that has columns is not a leaf.
        return attribute instanceof ObjectType && attribute.getChildList().isEmpty();
    }

    public Access getAccess() {
        return access;
    }

    /**
     * Takes the SMI spelling, e.g. "read-write".
     */
    public void setAccess(String id) {
        for (Access a : Access.values()) {
            if (a.getId().equals(id)) {
                access = a;
                return;
            }
        }
        // An unknown or null id leaves the current access unchanged.
        throw new IllegalArgumentException("Unknown access: " + id);
    }

    public boolean isReadable() {
        return access == Access.READ_ONLY || access == Access.READ_WRITE || access == Access.READ_CREATE;
    }

    public boolean isWriteable() {
        return access == Access.READ_WRITE || access == Access.READ_CREATE || access == Access.WRITE_ONLY;
    }

    public StatusType getStatusType() {
        return statusType;
    }

    void setStatusType(StatusType statusType) {
        this.statusType = statusType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFormatedDescription() {
        return formatDescriptionText(description);
    }
}
