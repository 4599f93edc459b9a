package hmi.network.snmp;

import com.google.gwt.core.shared.GwtIncompatible;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.ASN1Null;
import hmi.network.base.asn1.BERBuffer;
import hmi.network.base.asn1.BERException;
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

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * PDU represents an SNMP protocol data unit.
 *
 */
public abstract class PDU implements Cloneable
{
	private static final Logger LOGGER = Logger.getLogger(SNMPConstants.LOGGER_NAME);
	
	public abstract BERBuffer  buildCodedBuffer() throws SnmpException, BERException;
	abstract void parseDataWithoutType(final BERBuffer o) throws SnmpException, BERException;
	
	/**
	 * Get request identifying byte. Value 160.
	 */
	public final static int GET_REQUEST     = 0xA0;
   
	/**
	 * Get next value request. Value 161.
	 */
	public final static int GETNEXT_REQUEST = 0xA1;
	
	/**
	 * Get response. Value 162.
	 */
	public final static int GET_RESPONSE    = 0xA2;
  
	/**
	 * Set value request. Value 163.
	 */
	public final static int SET_REQUEST     = 0xA3;

	/**
	 * SMI V1 trap. Value 164.
	 */
	final static int TRAP            = 0xA4;
	
	/**
	 * Get bulk value request (SMI v2, v3). Value 165.
	 */
	public final static int GETBULK_REQUEST = 0xA5;

	/**
	 * SNMPv3 report PDU. Value 168.
	 */
	public final static int REPORT_PDU      = 0xA8;

	/**
	 * INFORM-PDU. Value 166.
	 */
	public final static int INFORM_PDU      = 0xA6;
	
	/**
	 * SNMPv2 Trap-PDU. Value 167.
	 */
	public final static int TRAPv2_PDU      = 0xA7;
	
	/**
	 * The type of the PDU which is used to differ the PDU in the parsing process.
	 */
   	int type;
   
	// the varBindList(s) included in PDU is/are collected here.
	private List<VarBind> varBindList = new ArrayList<>();

	/**
	 * Creates a PDU for the given PDU type tag.
	 * For example if the PDU is a GETREQUEST the type would be {@link #GET_REQUEST}.
	 * The valid types are defined in the class constants <br />
	 *
	 * @param type the type of the PDU
	 */
	PDU(final int type) {
		this.type = type;
	}

	/**
	 * Creates a clone of this PDU. The returned clone shares
	 * no internal state with the original PDU.
	 * @return a deep clone of this PDU instance.
	 */
	@GwtIncompatible
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			// Replace the copied list reference so the clone gets its own list of cloned bindings.
			// Otherwise bindings added to one PDU would also show up in the other.
			final PDU newObj = (PDU) super.clone();
			newObj.varBindList = new ArrayList<>();
			for (VarBind v : varBindList) {
				newObj.varBindList.add((VarBind)v.clone());
			}
			return newObj;
		}
		catch (CloneNotSupportedException e) { throw new RuntimeException(); }
	}

	/**
	 * returns a Readable String representing the PDU data. 
	 */
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("Type: ").append(this.getReadablePduTypeName()).append(System.getProperty("line.separator", null));
		for (final VarBind vb : varBindList) {
			sb.append(vb.toString()).append(System.getProperty("line.separator", null));
		}
		return sb.toString();
	}

	static PDU parseData(final BERBuffer.Iterator content) throws BERException, SnmpException {
		PDU pdu;
		BERBuffer asn1Object = content.getAsn1Object();
		
		// Read the outer tag first to choose the subclass. Only TRAP (0xA4) becomes a TrapPDU.
		// Every other tag, including unknown ones, becomes a NonTrapPDU that keeps the tag as its
		// type.
		int asn1Type = asn1Object.getIterator().getAsn1ObjectType();
		if (asn1Type == PDU.TRAP) {
			pdu = new TrapPDU();
		}else{
			pdu = new NonTrapPDU(asn1Type);
		}
		
		// Unwrap the content under the tag just read, so subclasses parse only the body without
		// the type byte.
		asn1Object = asn1Object.getIterator().parse(asn1Type);
		pdu.parseDataWithoutType(asn1Object);
		return pdu;
	}

	static NonTrapPDU parseNonTrapPDU(final BERBuffer.Iterator content) throws BERException, SnmpException {
		// If the content holds a TRAP, this cast throws ClassCastException.
		return (NonTrapPDU) parseData(content);
	}
	
	void parseVarBindList(final BERBuffer.Iterator varBindListIterator) throws SnmpException, BERException {
		int type;
		VarBind snmpVal = null;
		try{
			while (varBindListIterator.hasNext()) {
				final BERBuffer.Iterator varBindIterator = varBindListIterator.parseSequence().getIterator();
				final Oid varOid = varBindIterator.parseObjectID();
				
				type = varBindIterator.getAsn1ObjectType();
				
				// Tags 2 to 6 are universal types, 64 to 70 (0x40 to 0x46) are application types,
				// and 128 to 130 (0x80 to 0x82) are context-specific exception values.
				switch ( type ) {
	            case 2: // INTEGER
	               snmpVal = new VarBind(varOid, varBindIterator.parseInteger());
	               break;
	            case 4: // OCTET STRING
	               snmpVal = new VarBind(varOid, varBindIterator.parseOctetString());
	               break;
	            case 5: // NULL
	               snmpVal = new VarBind(varOid, varBindIterator.parseNull());
	               break;
	            case 6: // OBJECT IDENTIFIER
	               snmpVal = new VarBind(varOid, varBindIterator.parseObjectID());
	               break;
	            case 64: // IpAddress
	               snmpVal = new VarBind(varOid, varBindIterator.parseIpAddress());
	               break;
	            case 65: // Counter
	               snmpVal = new VarBind(varOid, varBindIterator.parseCounter());
	               break;
	            case 66: // Gauge
	               snmpVal = new VarBind(varOid, varBindIterator.parseGauge());
	               break;
	            case 67: // TimeTicks
	               snmpVal = new VarBind(varOid, varBindIterator.parseTimeTicks());
	               break;
	               // SNMPv2
	            case 68: // Opaque
	               snmpVal = new VarBind(varOid, varBindIterator.parseOpaque());
	               break;
	            case 70: // Counter64
	               snmpVal = new VarBind(varOid, varBindIterator.parseCounter64());
	               break;
	            case 128: // noSuchObject
	               snmpVal = new VarBind(varOid, NoSuchObject.INSTANCE);
	               break;
	            case 129: // noSuchInstance
	               snmpVal = new VarBind(varOid, NoSuchInstance.INSTANCE);
	               break;
	            case 130: // endOfMibView
	               snmpVal = new VarBind(varOid, EndOfMibView.INSTANCE);
	               break;
	            default:
	               // Bindings parsed before an unsupported tag stay in varBindList when this
	               // exception leaves.
	               throw new SnmpException("Type not supported: " + type + ", 0x" + Integer.toHexString(type));
				}
		
				LOGGER.finest(snmpVal.toString());
				// Parsed bindings are appended, so the list must be cleared first when reusing a
				// PDU for a new decode.
				varBindList.add(snmpVal);
			}
		}catch(final StringIndexOutOfBoundsException e){
			throw e;
		}
	}
	
	
	/**
	 * The <CODE>addVarBindData(...)</CODE> set a value of the <CODE>VarBind</CODE> to the varBindList
	 * present in this instance of <CODE>PDU</CODE>.
	 * @param oid the <CODE>VarBind</CODE> identifier in integer states as in the SMI_NAME file map.
	 * Note : Do not write "." in between two integer values.
	 * @param asnType the type of the value to represent the variable's identifier.
	 * @param longVal if the asnType refers to numeric type the value is stored in this variable.
	 * @param bStreamVal if the asnType refers to OctetString type, value is stored here.
	 * @param iStreamVal if the asnType refers to OBJECT_ID type, value is stored here.
	 */
	public void addVarBindData(final int[] oid, final int asnType, final long longVal, final byte[] bStreamVal, final int[] iStreamVal)
	{
		// Any failure, including an unsupported type, is rethrown as an IllegalArgumentException,
		// and nothing is added to the list.
		ASN1Class obj;
		try {
			obj = null;
			switch (asnType) {
	         case 2: // INTEGER
	            obj = Integer32.valueOf(longVal);
	            break;
	         case 4: // OCTET STRING
	         // Opaque shares the OCTET STRING branch, so it is later encoded as a plain OCTET
	         // STRING.
	         case 68: // Opaque
	            obj = new OctetString(bStreamVal);
	            break;
	         case 5: // NULL
	            // For NULL the value stays null, and the VarBind is built with a null value.
	            break;
	         case 6: // OBJECT IDENTIFIER
	            obj = new Oid(iStreamVal);
	            break;
	         case 64: // IpAddress
				obj = IpAddress.getByAddress(bStreamVal);
				break;
	         case 65: // Counter
	            obj = Counter.valueOf(longVal);
	            break;
	         case 66: // Gauge
	            obj = Gauge.valueOf(longVal);
	            break;
	         case 67: // TimeTicks
	            obj = TimeTicks.valueOf(longVal);
	            break;
	         case 128: // noSuchObject
	            obj = NoSuchObject.INSTANCE;
	            break;
	         case 129: // noSuchInstance
	            obj = NoSuchInstance.INSTANCE;
	            break;
	         case 130: // endOfMibView
	            obj = EndOfMibView.INSTANCE;
	            break;
	         // Counter64 (70) is not accepted here, although parseVarBindList and the encoder
	         // handle it.
	         default:
	            throw new SnmpException("Type not supported: " + asnType + ", 0x" + Integer.toHexString(asnType));
	      	}
			varBindList.add(new VarBind(new Oid(oid), obj));
		}
		catch (final Exception e) { throw new IllegalArgumentException(e); }
	}

	/**
	 * Gets the type of the PDU. It can easily be parsed to decide the following action.
	 *
	 * @return the PDU type
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * sets the varBindList of the PDU.
	 *
	 * @param v the VarBindList
	 */
	public void setVarBindList(final List<VarBind> v) {
		// The caller's list is stored as given, so later additions go into the caller's list.
		this.varBindList = v;
	}

	/**
	 * The <CODE>addVarBind(...)</CODE> adds a <CODE>VarBind</CODE> for the given OID to the varBindList
	 * present in this instance of <CODE>PDU</CODE>.
	 * @param a_oid is the OID of the <CODE>VarBind</CODE> to be added to the varBindList.
	 */
	public void addVarBind(final Oid a_oid) {
		this.addVarBind(new VarBind(a_oid));
	}

	/**
	 * Adds a variable binding to this PDU.
	 *
	 * @param snmpVal the variable binding to be appended to this PDU's VB
	 *        list.
	 */
	public void addVarBind(final VarBind snmpVal) {
		this.varBindList.add(snmpVal);
		LOGGER.finest(snmpVal.toString());
	}
	
	/**
	 * Clear the varBindList. Internally used to clean before decoding a new incoming PDU.
	 */
	public void clearVarBindList(){
		this.varBindList.clear();
	}

	/**
	 * Gets the varbindlist elements.
	 *
	 * @return an list of <CODE>VarBind</CODE> values
	 */
	public List<VarBind> getVarBindList() {
		// Returns a copy, so changes to the returned list do not affect this PDU.
		return new ArrayList<>(this.varBindList);
	}

	public BERBuffer getAsn1CodedStringFromVarBindList() throws BERException, SnmpException {
		final BERBuffer b = new BERBuffer();
		final BERBuffer a_varbind = new BERBuffer();
		ASN1Class value;

		for (final VarBind vb : this.varBindList) {
			// The scratch buffer is reused for every binding, so it is cleared before each one.
			a_varbind.clear();
			
			// writes OBJECT ID into varbind
			a_varbind.buildObjectID(vb.getName());
			
			/* GET_REQUEST and GETNEXT_REQUEST carry NULL values,
			 * all other PDU types encode the value of the VarBind.
			 */
			if ( (this.type == PDU.GET_REQUEST) ||
					(this.type == PDU.GETNEXT_REQUEST) ){
				// Request PDUs ask for values, so the stored value is ignored and NULL is sent.
				a_varbind.buildNull();
			}else{
				// not a GET_REQUEST_PDU or GETNEXT_REQUEST_PDU
				value = vb.getValue();
				// The exception values are singletons and are matched by identity. Their tags 130,
				// 129 and 128 mirror the ones read in parseVarBindList.
				if (value == ASN1Null.INSTANCE)
					a_varbind.buildNull();
				else if ( value == EndOfMibView.INSTANCE ) {
					a_varbind.buildException(130);
				}
				else if ( value == NoSuchInstance.INSTANCE ) {
					a_varbind.buildException(129);
				}
				else if ( value == NoSuchObject.INSTANCE ) {
					a_varbind.buildException(128);
				}
				else if (value instanceof OctetString) {
					a_varbind.buildOctetString((OctetString)value);
				}
				else if (value instanceof Oid) {
					a_varbind.buildObjectID((Oid)value);
				}
				else if (value instanceof TimeTicks) {
					a_varbind.buildTimeTicks((TimeTicks)value);
				}
				else if (value instanceof IpAddress) {
					a_varbind.buildIpAddress((IpAddress)value);
				}
				else if (value instanceof Counter) {
					a_varbind.buildCounter((Counter)value);
				}
				else if (value instanceof Integer32) {
					a_varbind.buildInteger((Integer32)value);
				}
				else if (value instanceof Counter64) {
					a_varbind.buildCounter64((Counter64)value);
				}
				else if (value instanceof Gauge) {
					a_varbind.buildGauge((Gauge)value);
				}
				else
					throw new SnmpException("Type not supported: " + value.getClass());
			}
			// Each binding is wrapped as its own SEQUENCE (OID, value) and appended in list order.
			b.buildSequence(a_varbind);
		}
		return b;
	}

	public String getReadablePduTypeName(){
		switch(this.type){
		case PDU.GET_REQUEST:
			return "GetRequest";
		case PDU.GETNEXT_REQUEST:
			return "GetNextRequest";
		case PDU.GET_RESPONSE:
			return "GetResponse";
		case PDU.SET_REQUEST:
			return "SetRequest";
		case PDU.TRAP:
			return "Trap";
		case PDU.GETBULK_REQUEST:
			return "GetBulkRequest";
		case PDU.INFORM_PDU:
			return "Inform";
		case PDU.TRAPv2_PDU:
			return "Trapv2";
		case PDU.REPORT_PDU:
			return "Report";
		default:
			// Unknown tags, such as those kept by parseData for unrecognised PDUs, get this
			// placeholder.
			return "<pduType-Number is not a valid Type>";
		}
	}


}
