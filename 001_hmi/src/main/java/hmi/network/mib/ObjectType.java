/*
 * Models one MIB object type: its syntax, units, default value, INDEX elements and the name of a
 * row it AUGMENTS, on top of the parent/child tree kept by MibAttribute. Index names come either
 * from this type's own index list or, when AUGMENTS is set, from the augmented type, which is
 * looked up by name through the MIB definition. Those names feed the child-access checks, the
 * leaf-name lists and the index tests. getDefaultValue turns the raw parsed DEFVAL (string,
 * number, byte string, name, label list or OID) into the ASN.1 class that the syntax's encoding
 * calls for, and fails when no branch matches.
 */
package hmi.network.mib;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.IpAddress;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.TimeTicks;
import hmi.network.base.utils.BitSetUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ObjectType extends MibAttribute {

    /**
     * One entry of an INDEX clause: the referenced object's name and whether it was marked
     * IMPLIED.
     */
    public static class IndexElement {

        String name;

        public IndexElement(String name, boolean implied) {
            this.name = name;
            this.implied = implied;
        }

        boolean implied = false;

        public String getName() {
            return name;
        }

        public boolean isImplied() {
            return implied;
        }

    }

    /**
     * The Syntax is created in the constructor and replaced only through setSyntax, which rejects
     * null, so it is set after construction.
     */
    private String units;
    private String augments;
    private Syntax varValue;
    /**
     * Raw DEFVAL as parsed; setDefValue limits it to OctetString, Long, String, ObjectName, List
     * or Oid.
     */
    private Object defValue;

    /**
     * Null until setIndexList is called; the getters treat null as an empty index.
     */
    private List<IndexElement> indexList;

    // Interprets the OctetString default value as a big-endian unsigned number.
    private long parseDefValueToLong() {
        // Each byte shifts the total left by eight and adds the byte as unsigned, so {0x01, 0x02}
        // gives 258. With more than eight bytes the high bytes are shifted out and only the last
        // eight remain.
        long value = 0;
        byte[] bytes = ((OctetString) defValue).getBytes();
        for (int i = 0; i < bytes.length; i++) {
            value <<= 8;
            value += (bytes[i] & 0xff);
        }
        return value;
    }

    @Override
    public boolean isAccessibleChild(MibAttribute testAttribute) {
        // Index columns of this row, or of the row it augments, count as accessible even when the
        // inherited check rejects them.
        return (super.isAccessibleChild(testAttribute) || getIndexList().contains(testAttribute.getName()) || getAugmentedIndexList().contains(testAttribute.getName()));
    }

    public boolean isAugmented(String name) {
        return (getAugments() != null && getAugments().equals(name));
    }

    public boolean isPartOfIndex(String name) {
        // An augmenting row takes its index only from the augmented type, and its own index list
        // is ignored here.
        if (getAugments() != null) {
            return getAugmentedIndexList().contains(name);
        } else {
            return getIndexList().contains(name);
        }
    }

    public ObjectType(MibDefinition mibDefinition, String name) {
        super(mibDefinition, name);
        // Starts with an empty Syntax, which also points the syntax's owner back to this object.
        setSyntax(new Syntax());
    }

    public boolean containsRowStatus() {
        boolean containsRowStatus = false;
        // A child is counted only if it is an ObjectType with a non-null syntax whose isRowStatus
        // holds; any number of matches gives true.
        List<MibAttribute> childList = getChildList();
        if (childList != null) {
            for (MibAttribute mibAttribute : childList) {
                if (mibAttribute instanceof ObjectType) {
                    ObjectType otype = (ObjectType) mibAttribute;
                    Syntax syntax = otype.getSyntax();                    
                    if (syntax != null && syntax.isRowStatus()) {
                        containsRowStatus = true;
                    }
                }
            }
        }
        return containsRowStatus;
    }

    public ObjectType getRowStatusAttribute() {
        // Returns the first child in list order with a RowStatus syntax, or null. Every child is
        // cast to ObjectType.
        for (MibAttribute attribute : getChildList()) {
            ObjectType ot = (ObjectType) attribute;
            if (ot.getSyntax().isRowStatus()) {
                return ot;
            }
        }
        return null;
    }

    public boolean containsIndexAttributes(Collection<String> attrList) {
        // True when the collection holds every own index name. An empty index always gives true,
        // and augmented index names are not checked.
        return attrList.containsAll(getIndexList());
    }

    @Override
    public boolean manage(MibAttribute child) {
        // Index names of an augmented row are found through the owner of the child's MIB
        // definition, not through this object's definition.
        List iList = (getAugments() == null) ? getIndexList() : child.getMIBDefintion().getOwner().getObjectType(getAugments()).getIndexList();
        if ((iList != null) && iList.contains(child.getName())) {
            return true;

        } else {
            return super.manage(child);
        }

    }

    public TextualConvention getTextualConvention() {
        // Looks the convention up by the syntax's name in this object's MIB definition.
        return getMIBDefintion().getTextualConvention(getSyntax().getName());
    }

    public final void setSyntax(Syntax syntax) {
        if (syntax == null) {
            throw new IllegalArgumentException(getName() + ": Syntax-Argument is null");
        }
        this.varValue = syntax;
        // Gives the syntax a back-reference to this object, so a Syntax should belong to only one
        // ObjectType.
        varValue.setOwner(this);
    }

    public Syntax getSyntax() {
        return varValue;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getUnits() {
        return units;
    }

    public ASN1Class getDefaultValue() {
        ASN1Class matchingClass = null;
        if (defValue == null) {
            return null;
        }
        Syntax s = getSyntax();

        // The branch is picked by the syntax's encoding and then by the Java type of the stored
        // DEFVAL. A combination that no branch handles leaves matchingClass null and ends in the
        // exception at the end.
        if (s.isASN1Type(true, Syntax.PSEUDO_TYPE_BITS)) {
            if (defValue instanceof List) {
                MibEnum me = s.getKibbles(true);
                // For BITS the DEFVAL is a list of labels. Each label is mapped to its enum
                // number, which sets that bit, so labels numbered 0 and 3 set bits 0 and 3 before
                // the BitSet is packed into an OctetString.
                List<String> kibbleList = (List<String>) defValue;
                BitSet bs = new BitSet();
                for (String kibble : kibbleList) {
                    try {
                        int bit = me.getEnumInt(kibble).getValue();
                        bs.set(bit);
                    } catch (MibException ex) {
                        // An unknown label is wrapped as an unchecked exception.
                        throw new RuntimeException(ex);
                    }
                }
                matchingClass = new OctetString(BitSetUtils.toByteArray(bs));
            }
        } else if (s.isEncodedAsOctetString()) {
            if (defValue instanceof String) {
                matchingClass = OctetString.valueOf((String) defValue);
            } else if (defValue instanceof OctetString) {
                matchingClass = (ASN1Class) defValue;
            }
        } else if (s.isEncodedAsGauge()) {
            if (defValue instanceof Long) {
                matchingClass = Gauge.valueOf(((Long) defValue).longValue());
            } else if (defValue instanceof OctetString) {
                // A byte-string DEFVAL is read as a big-endian unsigned number.
                matchingClass = Gauge.valueOf(parseDefValueToLong());
            }

        } else if (s.isEncodedAsTimeTicks()) {
            if (defValue instanceof Long) {
                matchingClass = TimeTicks.valueOf(((Long) defValue));
            } else if (defValue instanceof OctetString) {
                matchingClass = TimeTicks.valueOf(parseDefValueToLong());
            }
        } else if (s.isEncodedAsIpAddress()) {
            try {
                if (defValue instanceof OctetString) {
                    // A failed address conversion is swallowed here, so matchingClass stays null
                    // and the final check throws with this object's name.
                    matchingClass = IpAddress.getByAddress(((OctetString) defValue).getBytes());
                } else if (defValue instanceof Long) {
                    // A numeric address must fit in 32 bits before its bytes become the IPv4
                    // address.
                    matchingClass = IpAddress.getByAddress(Integer32.toByteArray(Integer32.checkedCast((Long) defValue)));
                } else if (defValue instanceof String) {
                    matchingClass = IpAddress.tryParse((String) defValue);
                }
            } catch (UnknownHostException ex) {
            }
        } else if (s.isEncodedAsInteger()) {
            if (defValue instanceof Long) {
                // Narrowed with intValue, so only the low 32 bits of the Long are kept.
                matchingClass = Integer32.valueOf(((Number) defValue).intValue());
            } else if (defValue instanceof String && s.isEnum(true)) {
                MibEnum me = s.getEnum();
                try {
                    matchingClass = me.getEnumInt(defValue.toString());
                } catch (MibException ex) {
                    throw new RuntimeException(getName(), ex);
                }

            } else if (defValue instanceof OctetString) {
                matchingClass = Integer32.valueOf(parseDefValueToLong());
            }
        } else if (s.isEncodedAsObjectIdentifier()) {
            if (defValue instanceof Oid) {
                matchingClass = (ASN1Class) defValue;
            } else if (defValue instanceof ObjectName) {
                // A named default is resolved to that attribute's object identifier through the
                // MIB owner.
                matchingClass = getMIBDefintion().getOwner().getMibAttribute((ObjectName) defValue).getObjectId();
            } else if (defValue instanceof String) {
                // The name zeroDotZero is mapped straight to OID 0.0; any other name is resolved
                // in this MIB definition.
                if (defValue.toString().equals("zeroDotZero")) {
                    matchingClass = new Oid("0.0");
                } else {
                    matchingClass = getMIBDefintion().resolveMibAttribute(defValue.toString()).getObjectId();
                }
            }
        }
        if (matchingClass == null) {
            throw new RuntimeException(getName());
        }
        return matchingClass;
    }

    @Override
    public String[] getAccessibleLeafObjects() {
        // Collects, in sorted order, childless ObjectType children that are not own index columns.
        // If none qualify, it falls back to the inherited list.
        MibAttribute[] sortedList = getSortedList();
        List<String> names = new ArrayList<String>();
        for (MibAttribute attr : sortedList) {
            if (attr.getChildList().isEmpty() && attr instanceof ObjectType && !isIndexElement(attr)) {
                names.add(attr.getName());
            }
        }

        return names.isEmpty() ? super.getAccessibleLeafObjects() : names.toArray(new String[0]);
    }

    private boolean isIndexElement(MibAttribute attribute) {
        // Matches only this type's own INDEX clause, not an augmented type's.
        if (indexList != null) {
            for (IndexElement ie : indexList) {
                if (ie.getName().equals(attribute.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setDefValue(Object defValue) throws IllegalArgumentException {
        // A null argument fails every instanceof test, and the message's getClass call then throws
        // NullPointerException.
        if (!(defValue instanceof OctetString) && !(defValue instanceof Long) && !(defValue instanceof String) && !(defValue instanceof ObjectName) && !(defValue instanceof List) && !(defValue instanceof Oid)) {
            throw new IllegalArgumentException("Type is invalid: " + defValue.getClass().getName());
        }
        this.defValue = defValue;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setAugments(String augments) {
        this.augments = augments;
    }

    public String getAugments() {
        return this.augments;
    }

    void setIndexList(List<IndexElement> indexList) {
        // Keeps the caller's list itself, so later changes to that list show through here.
        this.indexList = indexList;
    }

    void setIndexList(IndexElement[] indices) {
        // The array form copies the elements into a new list.
        indexList = new ArrayList<IndexElement>();
        indexList.addAll(Arrays.asList(indices));
    }

    public List<String> getIndexList() {
        // Builds a new list of names on each call; it is empty when no index list is set.
        ArrayList<String> v = new ArrayList<String>();
        if (indexList != null) {
            for (Iterator it = indexList.iterator(); it.hasNext();) {
                v.add(((IndexElement) it.next()).name);
            }
        }
        return v;
    }

    public List<String> getAugmentedIndexList() {
        List<String> v = new ArrayList<String>();
        if (getAugments() == null) {
            // Collections.EMPTY_LIST cannot be modified, so callers must not add to the result
            // when there is no AUGMENTS.
            v = Collections.EMPTY_LIST;
        } else {
            ObjectType augmentedObjectType = getMIBDefintion().resolveObjectType(getAugments());
            Collections.addAll(v, augmentedObjectType.getIndexList().toArray(new String[0]));
        }
        return v;
    }

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public List<IndexElement> getIndexElementList() {
        return indexList;
    }

    public String convertValueToEnumString(Integer32 value) throws NotConvertableException {
        return getSyntax().convertValueToEnumString(value);
    }

    @Override
    public String[] getAllLeafObjects() {
        // Adds to the inherited leaves any index names of the augmented row, then any own index
        // names, skipping names already present.
        List<String> leafNameList = new ArrayList<String>(Arrays.asList(super.getAllLeafObjects()));
        if (getAugments() != null) {
            ObjectType augmentedObject = getMIBDefintion().resolveObjectType(getAugments());
            List<String> augIndexList = augmentedObject.getIndexList();
            for (String index : augIndexList) {
                if (!leafNameList.contains(index)) {
                    leafNameList.add(index);
                }
            }
        }
        for (String index : getIndexList()) {
            if (!leafNameList.contains(index)) {
                leafNameList.add(index);
            }
        }
        return leafNameList.toArray(new String[0]);
    }

    @Override
    public List<String> getAllLeafObjectsSorted() {
        // Index names come first, augmented ones before own ones, followed by the inherited sorted
        // leaves. Each name appears once.
        List<String> leafNameList = new ArrayList<String>();
        if (getAugments() != null) {
            leafNameList.addAll(getMIBDefintion().resolveObjectType(getAugments()).getIndexList());
        }
        getIndexList().stream().filter((t) -> !(leafNameList.contains(t))).forEach((t) -> {
            leafNameList.add(t);
        });
        super.getAllLeafObjectsSorted().stream().filter((t) -> !(leafNameList.contains(t))).forEach((t) -> {
            leafNameList.add(t);
        });
        return leafNameList;
    }

    @Override
    public String toString() {
        if (getSyntax() != null) {
            return super.toString() + ": " + getSyntax().toString() + getAccess() + "\n";
        } else {
            return super.toString();
        }
    }

}
