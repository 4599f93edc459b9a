package hmi.network.snmp;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.ASN1Null;
import hmi.network.base.asn1.Counter;
import hmi.network.base.asn1.Counter64;
import hmi.network.base.asn1.EndOfMibView;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.IpAddress;
import hmi.network.base.asn1.NoSuchInstance;
import hmi.network.base.asn1.NoSuchObject;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.TimeTicks;

import java.io.Serializable;
import java.util.Comparator;

/**
 * The class <code>VarBind</code> encapsulates an SNMP variable binding (OID +
 * Value).
 */
public class VarBind implements Cloneable, Serializable {
    /**
     * Neither field is ever null, because both setters reject null.
     */
    private Oid name;
    private ASN1Class value;

    /**
     * Creates a new <code>VarBind</code> object.
     * 
     * @param name
     *            The OID
     */
    public VarBind(Oid name) {
        setName(name);
        // The value defaults to the ASN.1 NULL singleton, as used in request varbinds.
        setValue(ASN1Null.INSTANCE);
    }

    /**
     * Creates a new <code>VarBind</code> object.
     * 
     * @param name
     *            The OID.
     * @param value
     *            The value for the OID.
     */
    public VarBind(Oid name, ASN1Class value) {
        setName(name);
        setValue(value);
    }

    /**
     * Orders variable bindings by ascending OID. Equal names yield -1, so the result is never 0.
     */
    public static final Comparator OID_COMPARATOR = new Comparator<VarBind>() {
        public int compare(VarBind o1, VarBind o2) {
            Oid oid1 = o1.getName();
            Oid oid2 = o2.getName();
            return oid1.compareTo(oid2) <= 0 ? -1 : 1;
        }
    };

    /**
     * Was the request for an illegal oid ?
     * 
     * @return <code>true</code>, if the OID does not exist.
     */
    public boolean isExceptionValue() {
        // These three values stand in place of a real value for a single varbind.
        return (isNoSuchInstance() || isNoSuchObject() || isEndOfMibView());
    }

    /**
     * Is the end of the MIB reached ?
     * 
     * @return <code>true</code>, if the there is no SNMP object with an
     *         alphanumerically greater OID.
     */
    public boolean isEndOfMibView() {
        // Identity comparison relies on the singleton INSTANCE. A separately created equal object
        // would not match.
        return EndOfMibView.INSTANCE == value;
    }

    /**
     * Was the request for an illegal oid ?
     * 
     * @return <code>true</code>, if there are no more instances of the same
     *         object.
     */
    public boolean isNoSuchInstance() {
        return NoSuchInstance.INSTANCE == value;
    }

    /**
     * Was the request for an illegal oid ?
     * 
     * @return <code>true</code>, if there is no SNMP object with this OID..
     */
    public boolean isNoSuchObject() {
        return NoSuchObject.INSTANCE == value;
    }

    /**
     * Rejecting null keeps getValueAsString and toString free of null checks.
     */
    public final void setValue(ASN1Class value) throws NullPointerException {
        if (value == null) {
            throw new NullPointerException();
        }
        this.value = value;
    }

    /**
     * Gets the value of this <code>VarBind</code> as a general object.
     * 
     * @return The value used in this <code>VarBind</code>.
     */
    public ASN1Class getValue() {
        return value;
    }

    /**
     * Gets the value of this <code>VarBind</code> as an OID.
     * 
     * @return The OID.
     */
    public Oid getOidValue() {
        // The typed getters cast without checking. A value of another type, including the
        // exception values, throws ClassCastException.
        return (Oid) getValue();
    }

    /**
     * Gets the value of this <code>VarBind</code> as an IP address.
     * 
     * @return The IP address value.
     */
    public IpAddress getIpAddressValue() {
        return (IpAddress) getValue();
    }

    /**
     * Gets the value of this <code>VarBind</code> as an octet string.
     * 
     * @return The octet string.
     */
    public OctetString getOctetStringValue() {
        return (OctetString) getValue();
    }

    /**
     * Gets the value of this <code>VarBind</code> as an integer.
     * 
     * @return The integer value used in this <code>VarBind</code>.
     */
    public Integer32 getIntegerValue() {
        return (Integer32) getValue();
    }

    /**
     * Gets the value of this <code>VarBind</code> as an TimeTicks value.
     * 
     * @return The TimeTicks value used in this <code>VarBind</code>.
     */
    public TimeTicks getTimeTicksValue() {
        return (TimeTicks) getValue();
    }

    /**
     * Gets the value of this <code>VarBind</code> as a Gauge value.
     * 
     * @return The Gauge value used in this <code>VarBind</code>.
     */
    public Gauge getGaugeValue() {
        return (Gauge) value;
    }

    /**
     * Gets the value of this <code>VarBind</code> as a Counter value.
     * 
     * @return The Counter value used in this <code>VarBind</code>.
     */
    public Counter getCounterValue() {
        return (Counter) value;
    }

    /**
     * Gets the OID of this <code>VarBind</code>.
     * 
     * @return The OID used in this <code>VarBind</code>.
     */
    public Oid getName() {
        return name;
    }

    public final void setName(Oid name) throws NullPointerException {
        if (name == null) {
            throw new NullPointerException();
        }
        this.name = name;
    }

    /**
     * Only the name is cloned; the copy shares the same value object.
     */
    public Object clone() {
        VarBind nObj = new VarBind((Oid) name.clone());
        nObj.value = this.value;
        return nObj;
    }

    /**
     * Gets the value of this <code>VarBind</code> as a string.
     * 
     * @return The value as a string.
     */
    public String getValueAsString() {
        return getValueAsString(value);
    }

    /**
     * Gets the value that can only be base ASN.1 data type as a string.
     * 
     * @param value
     *            The value to be converted to a string.
     * 
     * @return The value
     */
    public static String getValueAsString(ASN1Class value) {
        return value.toString();
    }

    /**
     * Gets the real ASN.1 name (e.g. Counter as opposed to Counter32) of the
     * give instance.
     * 
     * @param value
     *            The value
     * 
     * @return The ASN.1 name
     */
    public static String getASN1Name(ASN1Class value) {
        // Any type not listed below maps to "unknown".
        if (value instanceof ASN1Null) {
            return "NULL";
        } else if (value instanceof Integer32) {
            return "INTEGER";
        } else if (value instanceof OctetString) {
            return "OCTET STRING";
        } else if (value instanceof Oid) {
            return "OBJECT IDENTIFIER";
        } else if (value instanceof TimeTicks) {
            return "TimeTicks";
        } else if (value instanceof Counter) {
            return "Counter";
        } else if (value instanceof IpAddress) {
            return "IpAddress";
        } else if (value instanceof Gauge) {
            return "Gauge";
        } else if (value instanceof Counter64) {
            return "Counter64";
        } else if (value instanceof EndOfMibView) {
            return "EndOfMibView";
        } else if (value instanceof NoSuchInstance) {
            return "NoSuchInstance";
        } else if (value instanceof NoSuchObject) {
            return "NoSuchObject";
        }
        return "unknown";
    }

    public String toString() {
        StringBuilder s = new StringBuilder("Oid: ").append(name);
        s.append(", Value: ").append(getValueAsString());
        // The value's class is appended so that values with equal text can be told apart.
        s.append(", ").append(value.getClass());
        return s.toString();
    }
}
