package hmi.network.mib;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.ASN1Number;
import hmi.network.base.asn1.Counter;
import hmi.network.base.asn1.Counter64;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.IpAddress;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.TimeTicks;
import hmi.network.mib.constants.SNMPv2_TC;
import hmi.network.mib.displayHint.DisplayHint;
import hmi.network.mib.displayHint.ParseException;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * The SYNTAX of an object type or textual convention: a type name, which may name a
 * TEXTUAL-CONVENTION, with optional enumeration (or BITS kibbles) and ranges or sizes. Where a
 * method takes a boolean, true means "resolve through the TEXTUAL-CONVENTION chain".
 */
public class Syntax {

    public static final ObjectName APPLTYPE_COUNTER = new ObjectName("Counter");
    public static final ObjectName APPLTYPE_COUNTER32 = new ObjectName("Counter32");
    public static final ObjectName APPLTYPE_COUNTER64 = new ObjectName("Counter64");
    public static final ObjectName APPLTYPE_GAUGE = new ObjectName("Gauge");
    public static final ObjectName APPLTYPE_GAUGE32 = new ObjectName("Gauge32");
    public static final ObjectName APPLTYPE_INTEGER32 = new ObjectName("Integer32");
    public static final ObjectName APPLTYPE_IPADDRESS = new ObjectName("IpAddress");
    public static final ObjectName APPLTYPE_NETWORKADDRESS = new ObjectName("NetworkAddress");
    public static final ObjectName APPLTYPE_OPAQUE = new ObjectName("Opaque");
    public static final ObjectName APPLTYPE_TIMETICKS = new ObjectName("TimeTicks");
    public static final ObjectName APPLTYPE_UNSIGNED32 = new ObjectName("Unsigned32");
    public static final ObjectName ASN1BASETYPE_INTEGER = new ObjectName("INTEGER");
    public static final ObjectName ASN1BASETYPE_OBJECTIDENTIFIER = new ObjectName("OBJECT IDENTIFIER");
    public static final ObjectName ASN1BASETYPE_OCTETSTRING = new ObjectName("OCTET STRING");
    public static final ObjectName PSEUDO_TYPE_BITS = new ObjectName("BITS");

    /**
     * Built-in types, which never name a textual convention, and the class that carries each.
     */
    private static final List<ObjectName> BASE_TYPES = Arrays.asList(APPLTYPE_COUNTER, APPLTYPE_COUNTER32,
            APPLTYPE_COUNTER64, APPLTYPE_GAUGE, APPLTYPE_GAUGE32, APPLTYPE_INTEGER32, APPLTYPE_IPADDRESS,
            APPLTYPE_NETWORKADDRESS, APPLTYPE_OPAQUE, APPLTYPE_TIMETICKS, APPLTYPE_UNSIGNED32, ASN1BASETYPE_INTEGER,
            ASN1BASETYPE_OBJECTIDENTIFIER, ASN1BASETYPE_OCTETSTRING, PSEUDO_TYPE_BITS);
    /**
     * This list is parallel to BASE_TYPES by index, so both must keep the same length and order.
     * Index 10, Unsigned32, maps to Gauge.
     */
    private static final List<Class<? extends ASN1Class>> BASE_CLASSES = Arrays.asList(Counter.class, Counter.class,
            Counter64.class, Gauge.class, Gauge.class, Integer32.class, IpAddress.class,
            IpAddress.class, OctetString.class, TimeTicks.class, Gauge.class, Integer32.class,
            Oid.class, OctetString.class, OctetString.class);

    /**
     * Text forms of a value: asn1Format is the device text (hex octets "0a ff", decimal numbers,
     * dotted OIDs and IP addresses); displayHintAndEnumFormat uses enumeration labels and the
     * DISPLAY-HINT; converter is asn1Format passed through a Converter.
     */
    public enum Format {
        converter, displayHintAndEnumFormat, asn1Format
    }

    private String name;
    private MibEnum enumeration;
    private MibEnum kibbles;
    private Ranges size;
    private Attribute owner;

    public Syntax() {
    }

    public Syntax(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    void setOwner(Attribute owner) {
        this.owner = owner;
    }

    /**
     * The textual convention this syntax names, looked up from the MIB of its owner; null for a
     * built-in type.
     */
    private TextualConvention getTextualConvention() {
        // A built-in name is never looked up as a textual convention. Without an owner or its MIB,
        // every name counts as built-in.
        if (name == null || BASE_TYPES.contains(new ObjectName(name)) || owner == null || owner.getMIBDefintion() == null) {
            return null;
        }
        return owner.getMIBDefintion().getTextualConvention(name);
    }

    private Syntax getTCSyntax() {
        TextualConvention tc = getTextualConvention();
        return tc == null ? null : tc.getSyntax();
    }

    public boolean isASN1Type(boolean resolveTC, ObjectName type) {
        // Only the name is compared here; namespaces are ignored.
        if (type.getName().equals(name)) {
            return true;
        }
        Syntax tcSyntax = resolveTC ? getTCSyntax() : null;
        return tcSyntax != null && tcSyntax.isASN1Type(true, type);
    }

    /**
     * True if this syntax names the given type; a namespace must be the one of the textual
     * convention found.
     */
    public boolean hasName(ObjectName typeName) {
        if (!typeName.getName().equals(name)) {
            return false;
        }
        TextualConvention tc = getTextualConvention();
        // A namespace is checked only when typeName carries one and a textual convention was
        // found. Built-in names match by name alone.
        return tc == null || !typeName.isNamespaceSet() || typeName.getNamespace().equals(tc.getNamespace());
    }

    public boolean isRowStatus() {
        return hasName(SNMPv2_TC.ROW_STATUS);
    }

    public boolean isTruthValue() {
        return hasName(SNMPv2_TC.TRUTH_VALUE);
    }

    /**
     * The class of the values of this syntax, found through the textual conventions; null for a
     * type that is no value type.
     */
    public Class<? extends ASN1Class> getAsn1Class() {
        // The end of the chain decides the class. For example, a convention based on Unsigned32
        // gives Gauge.
        Syntax tcSyntax = getTCSyntax();
        if (tcSyntax != null) {
            return tcSyntax.getAsn1Class();
        }
        int i = name == null ? -1 : BASE_TYPES.indexOf(new ObjectName(name));
        return i < 0 ? null : BASE_CLASSES.get(i);
    }

    /**
     * Throws ClassCastException if the value is not of this syntax's class.
     */
    public void checkClass(ASN1Class value) {
        Class<? extends ASN1Class> clazz = getAsn1Class();
        if (clazz == null || !clazz.isInstance(value)) {
            // A syntax without a value class rejects every value.
            throw new ClassCastException(value.getClass().getName() + " is no " + name);
        }
    }

    public boolean isEncodedAsInteger() {
        return Integer32.class.equals(getAsn1Class());
    }

    public boolean isEncodedAsOctetString() {
        return OctetString.class.equals(getAsn1Class());
    }

    public boolean isEncodedAsObjectIdentifier() {
        return Oid.class.equals(getAsn1Class());
    }

    public boolean isEncodedAsIpAddress() {
        // This goes by name along the chain, so NetworkAddress gives false here but true for
        // isEncodedAsNetworkAddress.
        return isASN1Type(true, APPLTYPE_IPADDRESS);
    }

    public boolean isEncodedAsNetworkAddress() {
        return IpAddress.class.equals(getAsn1Class());
    }

    public boolean isEncodedAsGauge() {
        return Gauge.class.equals(getAsn1Class());
    }

    public boolean isEncodedAsCounter() {
        return Counter.class.equals(getAsn1Class());
    }

    public boolean isEncodedAsCounter64() {
        return Counter64.class.equals(getAsn1Class());
    }

    public boolean isEncodedAsTimeTicks() {
        return TimeTicks.class.equals(getAsn1Class());
    }

    public boolean isEncodedAsNumber() {
        Class<? extends ASN1Class> clazz = getAsn1Class();
        // Subclasses of ASN1Number count as numbers too.
        return clazz != null && ASN1Number.class.isAssignableFrom(clazz);
    }

    /**
     * The own enumeration, else the one of the textual convention.
     */
    public MibEnum getEnum() {
        // An own enumeration replaces the convention's one; the two are never merged.
        Syntax tcSyntax = enumeration == null ? getTCSyntax() : null;
        return tcSyntax == null ? enumeration : tcSyntax.getEnum();
    }

    public void setEnum(MibEnum enumeration) {
        this.enumeration = enumeration;
    }

    public boolean isEnum(boolean resolveTC) {
        return resolveTC ? getEnum() != null : enumeration != null;
    }

    public MibEnum getKibbles() {
        return getKibbles(true);
    }

    public MibEnum getKibbles(boolean resolveTC) {
        // Without resolveTC only the own kibbles are returned.
        Syntax tcSyntax = kibbles == null && resolveTC ? getTCSyntax() : null;
        return tcSyntax == null ? kibbles : tcSyntax.getKibbles(true);
    }

    public void setKibbles(MibEnum kibbles) {
        this.kibbles = kibbles;
    }

    /**
     * The own ranges (value ranges or SIZE), or null.
     */
    public Ranges getSize() {
        return size;
    }

    /**
     * With resolveTC the ranges of the textual convention apply when there are no own ones, and
     * the result is never null.
     */
    public Ranges getSize(boolean resolveTC) {
        if (!resolveTC || size != null) {
            // Without resolveTC the result may be null.
            return size;
        }
        Syntax tcSyntax = getTCSyntax();
        // The end of the chain gives an empty Ranges, so callers test for emptiness rather than
        // null.
        return tcSyntax == null ? new Ranges() : tcSyntax.getSize(true);
    }

    public void setSize(Ranges size) {
        this.size = size;
    }

    /**
     * The DISPLAY-HINT of the nearest textual convention in the chain that has one.
     */
    private String getDisplayHint() {
        TextualConvention tc = getTextualConvention();
        if (tc == null) {
            return null;
        }
        // The nearest hint wins; the convention's own syntax continues the search along the chain.
        return tc.getDisplayHint() != null ? tc.getDisplayHint() : tc.getSyntax().getDisplayHint();
    }

    /**
     * True if text in the displayHintAndEnumFormat can be turned back into a value through the
     * DISPLAY-HINT.
     */
    public boolean supportsDisplayHintInputFormat() {
        String hint = getDisplayHint();
        try {
            if (hint == null) {
                return false;
            } else if (isEncodedAsOctetString()) {
                return DisplayHint.parseOctetStringFormat(hint).canConvertToASN1Object();
            } else {
                return DisplayHint.parseNumberFormat(hint) != null;
            }
        } catch (ParseException ex) {
            return false;
        }
    }

    public String convertValueToEnumString(Integer32 value) throws NotConvertableException {
        MibEnum mibEnum = getEnum();
        if (mibEnum == null) {
            throw new NotConvertableException("No enumeration: " + name, value);
        }
        try {
            return mibEnum.getEnumString(value);
        } catch (MibException ex) {
            throw new NotConvertableException(ex.getMessage(), ex, value);
        }
    }

    /**
     * Parses text of the given format into a value of this syntax and checks it against the
     * ranges. The converter may be null.
     */
    public ASN1Class convertString2ASN1Object(String text, Format format, Converter converter)
            throws NotConvertableException {
        try {
            ASN1Class value;
            if (format == Format.displayHintAndEnumFormat) {
                value = parseDisplayString(text);
            } else {
                // The converter is used only in the converter format and when it is not null.
                // Otherwise the text is read as ASN.1 text.
                value = parseAsn1String(format == Format.converter && converter != null ? converter.toAsn1String(text) : text);
            }
            Ranges ranges = getSize(true);
            // Empty ranges mean no constraint, so the check is skipped.
            if (!ranges.getUnmodifiableRangeList().isEmpty()) {
                ranges.check(value);
            }
            return value;
        } catch (ValueOutOfRangeException | ParseException | UnknownHostException | RuntimeException ex) {
            throw new NotConvertableException(name + ": " + ex.getMessage(), ex, text);
        }
    }

    private ASN1Class parseAsn1String(String text) throws UnknownHostException {
        Class<? extends ASN1Class> clazz = getAsn1Class();
        // Only this path trims; enumeration labels are looked up with the text as given.
        String value = text.trim();
        if (Integer32.class.equals(clazz)) {
            return Integer32.decode(value);
        } else if (Gauge.class.equals(clazz)) {
            return Gauge.parseGauge(value);
        } else if (Counter.class.equals(clazz)) {
            return Counter.parseCounter(value);
        } else if (TimeTicks.class.equals(clazz)) {
            return TimeTicks.parseTimeTicks(value);
        } else if (Counter64.class.equals(clazz)) {
            return Counter64.valueOf(value);
        } else if (Oid.class.equals(clazz)) {
            return new Oid(value);
        } else if (IpAddress.class.equals(clazz)) {
            return IpAddress.parse(value);
        } else if (OctetString.class.equals(clazz)) {
            return OctetString.create(value);
        }
        // A type without a value class ends here and reaches the caller as
        // NotConvertableException.
        throw new IllegalArgumentException("No value type");
    }

    private ASN1Class parseDisplayString(String text) throws ParseException, UnknownHostException {
        // Labels are tried first, so text that is no label, such as "2", is still read as a
        // number.
        if (isEncodedAsInteger() && getEnum() != null) {
            try {
                return getEnum().getEnumInt(text);
            } catch (MibException ex) {
                // not a label: read as number
            }
        }
        String hint = getDisplayHint();
        if (hint != null && isEncodedAsOctetString()) {
            try {
                return DisplayHint.parseOctetStringFormat(hint).convert2ASN1Object(text);
            } catch (NotConvertableException ex) {
                // The exception is wrapped so it passes through the RuntimeException catch of
                // convertString2ASN1Object.
                throw new IllegalArgumentException(ex.getMessage(), ex);
            }
        } else if (hint != null && isEncodedAsNumber()) {
            try {
                return DisplayHint.parseNumberFormat(hint).convert2ASN1Object(getAsn1Class(), text);
            } catch (NotConvertableException ex) {
                throw new IllegalArgumentException(ex.getMessage(), ex);
            }
        }
        return parseAsn1String(text);
    }

    /**
     * Writes a value as text of the given format; the converter may be null.
     */
    public String convertAsn1Object2String(ASN1Class value, Format format, Converter converter) {
        if (format == Format.converter) {
            // A null converter gives the same text as asn1Format.
            return converter == null ? value.toString() : converter.toDisplayString(value.toString());
        } else if (format == Format.asn1Format) {
            return value.toString();
        }
        // Labels apply only to Integer32 values. A value without a label falls through to the
        // hint, then to plain text.
        if (value instanceof Integer32 && getEnum() != null) {
            try {
                return getEnum().getEnumString((Integer32) value);
            } catch (MibException ex) {
                // no label for this value: written as number
            }
        }
        String hint = getDisplayHint();
        try {
            if (hint != null && value instanceof OctetString) {
                return DisplayHint.parseOctetStringFormat(hint).convert2String((OctetString) value);
            } else if (hint != null && value instanceof ASN1Number) {
                return DisplayHint.parseNumberFormat(hint).convert2String(value);
            }
        } catch (ParseException ex) {
            // an unreadable hint: written as ASN.1 text
        }
        return value.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
