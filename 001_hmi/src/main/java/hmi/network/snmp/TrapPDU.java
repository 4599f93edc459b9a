/*
 * Represents an SNMPv1 trap PDU: enterprise OID, agent address, generic and specific trap codes
 * and time stamp, followed by the variable bindings the superclass handles. parseDataWithoutType
 * reads these fields in that fixed order and buildCodedBuffer writes them in the same order, so
 * the two must change together.
 */
package hmi.network.snmp;

import hmi.network.base.asn1.BERBuffer;
import hmi.network.base.asn1.BERException;
import hmi.network.base.asn1.IpAddress;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.TimeTicks;

import java.net.InetAddress;

public class TrapPDU extends PDU {

    /**
     * Generic trap codes as defined for SNMPv1; with ENTERPRISE_SPECIFIC the specific field
     * carries the actual trap code.
     */
    public static final int COLD_START = 0;
    public static final int WARM_START = 1;
    public static final int LINK_DOWN = 2;
    public static final int LINK_UP = 3;
    public static final int AUTHENTICATION_FAILURE = 4;
    public static final int EGPNEIGHBOR_LOSS = 5;
    public static final int ENTERPRISE_SPECIFIC = 6;

    private Oid enterprise;
    private InetAddress senderAddress;
    /**
     * -1 marks a generic code that was never set; it is encoded as is if left unset.
     */
    private int generic = -1;
    private int specific;
    private TimeTicks timeStamp;

    public TrapPDU() {
        super(TRAP);
    }

    public void setGeneric(int generic) {
        this.generic = generic;
    }

    public int getGeneric() {
        return this.generic;
    }

    public void setTimeStamp(TimeTicks timeStamp) {
        this.timeStamp = timeStamp;
    }

    public TimeTicks getTimeStamp() {
        return this.timeStamp;
    }

    public InetAddress getSenderAddress() {
        return this.senderAddress;
    }

    public void setSenderAddress(InetAddress senderAddress) {
        this.senderAddress = senderAddress;
    }

    public void setSpecific(int specific) {
        this.specific = specific;
    }

    public int getSpecific() {
        return this.specific;
    }

    public void setEnterprise(Oid enterprise) {
        this.enterprise = enterprise;
    }

    public Oid getEnterprise() {
        return this.enterprise;
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append("Enterprise:   ").append(this.enterprise).append("\n");
        res.append("TimeStamp:   ").append(this.timeStamp).append("\n");
        res.append("Generic-Id:   ").append(this.generic).append("\n");
        res.append("Specific-Id:   ").append(this.specific).append("\n");
        // senderAddress must be set before calling, as its host address is read without a null
        // check.
        res.append("Sender:\t\t\t").append(this.senderAddress.getHostAddress()).append("\n");
        res.append(super.toString());

        return res.toString();
    }

    @Override
    void parseDataWithoutType(BERBuffer b) throws SnmpException, BERException {
        // Each parse call on the iterator consumes the next element of the PDU contents, so the
        // calls must follow the encoded field order.
        BERBuffer.Iterator data = b.getIterator();
        setEnterprise(data.parseObjectID());
        this.senderAddress = data.parseIpAddress().asInetAddress();
        setGeneric(data.parseInt());
        setSpecific(data.parseInt());
        this.timeStamp = data.parseTimeTicks();
        // The last element is the sequence of variable bindings; the iterator is switched to its
        // contents before the bindings are read.
        data = data.parseSequence().getIterator();

        parseVarBindList(data);
    }

    @Override
    public BERBuffer buildCodedBuffer() throws SnmpException, BERException {
        BERBuffer sb = new BERBuffer();
        BERBuffer s = new BERBuffer();

        sb.buildObjectID(this.enterprise);
        // The InetAddress is converted through its textual host address to an IpAddress;
        // senderAddress must be set here as well.
        sb.buildIpAddress(IpAddress.tryParse(this.senderAddress.getHostAddress()));
        sb.buildInt(this.generic);
        sb.buildInt(this.specific);
        sb.buildTimeTicks(this.timeStamp);
        sb.buildSequence(getAsn1CodedStringFromVarBindList());
        // Fields are gathered in sb first so the outer element can be written with this PDU's type
        // tag and the total length of its contents.
        s.build(getType(), sb);

        return s;
    }

}
