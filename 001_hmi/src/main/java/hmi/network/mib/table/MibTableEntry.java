package hmi.network.mib.table;

import hmi.network.base.asn1.ASN1Class;
import hmi.network.base.asn1.Counter;
import hmi.network.base.asn1.Counter64;
import hmi.network.base.asn1.Gauge;
import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.IpAddress;
import hmi.network.base.asn1.NoSuchInstance;
import hmi.network.base.asn1.OctetString;
import hmi.network.base.asn1.Oid;
import hmi.network.base.asn1.OidBuffer;
import hmi.network.base.asn1.TimeTicks;
import hmi.network.mib.NotConvertableException;
import hmi.network.mib.ObjectType;
import hmi.network.mib.Syntax;

/**
 * A single row of a {@link MibTable}, holding one value per attribute.
 */
public class MibTableEntry {

    /**
     * Optional Interface which can be set to a MibTableEntry instance. After assigning a new value this instance will
     * be called which allows some infrastructure code to react.
     */
    public interface ValueController {

        /**
         * Validates the new value.
         *
         * @throws java.lang.IllegalArgumentException Value is not valid.
         */
        void preValue(String attribteName, ASN1Class newValue) throws IllegalArgumentException;
    }
    /**
     * Optional per-entry hook. It runs after the table-wide controller and can reject a value by
     * throwing.
     */
    private ValueController valueController;
    /**
     * Index built by getIndex and reused until the next setValue clears it.
     */
    private Oid cachedIndex;
    /**
     * One slot per attribute, in the same order as master.getAttributes(). Slots stay null until
     * they are filled.
     */
    private final ASN1Class[] values;
    private final MibTable master;
    /**
     * Carries an SNMP error tag plus an extended error name and parameters. The variable name is
     * filled in later through setVariableName.
     */
    public static class InvalidValueException extends IllegalArgumentException {

        public final MibTable.SnmpErrorTag errorTag;
        public final String extendErrorName;
        public final String[] parameter;
        private String variableName;

        public InvalidValueException(MibTable.SnmpErrorTag errorTag, String extendedErrorName, String... parameter) {
            this.errorTag = errorTag;
            extendErrorName = extendedErrorName;
            this.parameter = parameter;
        }

        public void setVariableName(String name) {
            variableName = name;
        }

        public String getVariableName() {
            return variableName;
        }
    }

    /**
     * Assigns the given value to every attribute of the table.
     *
     * @param value Value to set for all attributes.
     */
    public void initValues(ASN1Class value)
    {
    	// Goes through setValue, so type checks and both controllers run for every attribute. A
    	// table with a null attribute array is left untouched.
    	MibTable table=getMibTable();
    	if(table.getAttributes()!=null)
    	{
    		for(ObjectType attribute : table.getAttributes())
    		{
    			setValue(attribute.getName(), value);
    		}
    	}
    }

    /**
     * Assigns a ValueController which do a custom validations on any value assignment. The controller will be called
     * according the set method and allows the others controls within the full table to know that there was a change.
     *
     * @param valueController New value controller instance.
     */
    public void setValueController(ValueController valueController) {
        this.valueController = valueController;
    }

    public Gauge getGaugeValue(String mattributeName) throws AttributeNotDefinedException
    {
    	return (Gauge)getValue(mattributeName);
    }
    public Counter64 getCounter64Value(String mattributeName) throws AttributeNotDefinedException
    {
    	return (Counter64)getValue(mattributeName);
    }
    public Counter getCounter32Value(String mattributeName) throws AttributeNotDefinedException
    {
    	return (Counter)getValue(mattributeName);
    }
    public Integer32 getInteger32Value(String mattributeName) throws AttributeNotDefinedException
    {
    	return (Integer32)getValue(mattributeName);
    }
    public OctetString getOctetStringValue(String mattributeName) throws AttributeNotDefinedException
    {
    	return (OctetString)getValue(mattributeName);
    }
    public Oid getObjectIdentifierValue(String mattributeName) throws AttributeNotDefinedException
    {
    	return (Oid)getValue(mattributeName);
    }

	public ObjectType getRowStatusAttribute()
	{
		return getMibTable().getRowStatusAttribute();
	}
	/**
	 * Create a copy of this {@link MibTableEntry}.
	 * The entry does not contain the value controller any more.
	 * @param masterTable Table for this
	 * @return New instance
	 */
	MibTableEntry cloneEntry(MibTable masterTable) {
		// Copies only the value references. The value controller and the cached index are not
		// carried over, so the copy recomputes its index.
		MibTableEntry newEntry = new MibTableEntry(masterTable);
		System.arraycopy(values, 0, newEntry.values, 0, values.length);
		return newEntry;
	}

    public void initWithDefaultValues()
    {
    	for(int i=0;i<master.getAttributes().length;i++)
    	{
    		ObjectType ot=master.getAttributes()[i];
    		ASN1Class defValue=ot.getDefaultValue();

    		// Fills only slots that are still NoSuchInstance or null, so values that were already
    		// set are kept.
    		if((values[i]==NoSuchInstance.INSTANCE || values[i]==null) && defValue!=null)
    		{
    			setValue(ot.getName(), defValue);
    		}

    	}
    }
       /**
     * Sets a zero or empty sample value for every attribute.
     */
    public void initWithSampleValues()
    {
    	// Writes straight into values, with no syntax check and no controller call.
    	for(int i=0;i<master.getAttributes().length;i++)
    	{
    		Class<? extends ASN1Class> clazz=master.getAttributes()[i].getSyntax().getAsn1Class();

    		ASN1Class v=null;
    		if(clazz.equals(Integer32.class)) v=Integer32.valueOf(0);
    		else if(clazz.equals(Oid.class)) v=new Oid("0.0");
    		else if(clazz.equals(OctetString.class)) v=OctetString.EMPTY;
    		else if(clazz.equals(TimeTicks.class)) v=TimeTicks.valueOf(0L);
    		else if(clazz.equals(Counter.class)) v=Counter.valueOf(0L);
    		else if(clazz.equals(IpAddress.class)) v=IpAddress.NULL_ADDRESS;
    		else if(clazz.equals(hmi.network.base.asn1.Gauge.class)) v=Gauge.valueOf(0);
    		else if (clazz.equals(Counter64.class)) v=Counter64.valueOf(0);


    		// Syntaxes without a sample value listed above stop initialisation at that attribute.
    		// Earlier attributes keep their sample values.
    		if(v==null) throw new RuntimeException("No default value found for: "+clazz.getName());
    		values[i]=v;
    	}
    }

    public Oid getIndex() {
		// The cache is valid until setValue resets it.
		if(null!=cachedIndex)
			return cachedIndex;
    	OidBuffer index=new OidBuffer();

        // A table without index attributes is scalar, so its single row has index 0.
        if (master.getIndexAttributesArray().length == 0) {
            /* Special case scalar table, index is Zero */
        	index.add(Oid.ZERO_OID);
        } else {
            for (MibTable.IndexAttribute indexAttributesArray : master.getIndexAttributesArray()) {
                String name = indexAttributesArray.getName();

                boolean implied = indexAttributesArray.isImplied();


                Syntax syntax = master.getIndexAttribute(name).getSyntax();
                // Fixed-size octet strings and IP addresses are always encoded as IMPLIED,
                // whatever the index definition says, so toOid receives false for them.
                if (syntax.isEncodedAsOctetString() && syntax.getSize(true).hasFixedSize()) {
                    implied = true;
                }
                if (syntax.isEncodedAsIpAddress()) {
                    implied = true;
                }
                // Sub-identifiers are appended in index-attribute order, so that order defines the
                // row's OID.
                index.add(getValue(name).toOid(!implied));
            }
        }
        cachedIndex=index.getOid();
        return cachedIndex;
    }

    public final MibTable getMibTable() {
        return master;
    }

    /**
     * Defined internally
     */
    MibTableEntry(MibTable mibTable) {
        master = mibTable;
        // Array length is fixed by the attribute count at construction.
        values = new ASN1Class[mibTable.getAttributes().length];
    }

    /**
     * Every slot starts as NoSuchInstance, and the index values are written afterwards so they
     * replace it.
     */
    static MibTableEntry createTableEntry(MibTable table, ASN1Class... instanceValue) {
        MibTableEntry entry = new MibTableEntry(table);
        initValues(entry, NoSuchInstance.INSTANCE);
        initInstance(entry, instanceValue);
        return entry;
    }

    private static void initValues(MibTableEntry entry, ASN1Class defaultClass) {
        for (int i = 0; i < entry.values.length; i++) {
            entry.values[i] = defaultClass;
        }
    }
    private static void initInstance(MibTableEntry entry, ASN1Class[] instanceValue) throws IllegalArgumentException {
        if (instanceValue != null && instanceValue.length > 0) {
            // A null or empty array leaves the index unset. Any other array must match the index
            // attribute count exactly.
            if (instanceValue.length != entry.getMibTable().getIndexAttributesArray().length) {
                throw new IllegalArgumentException("Number of instance values not matching the index: expected: "
                        + entry.getMibTable().getIndexAttributesArray().length + ", got: " + instanceValue.length);
            }
            for (int i = 0; i < entry.getMibTable().getIndexAttributesArray().length; i++) {
                entry.setValue(entry.getMibTable().getIndexAttributesArray()[i].getName(), instanceValue[i]);
            }
        }
    }
    public ASN1Class getValue(String attributeName) throws AttributeNotDefinedException
    {
    	// May return NoSuchInstance, or null for a slot that was never filled.
    	return values[master.getIndexForAttributeName(attributeName)];
    }
    /**
     * Assign a new value given as string.
     *
     * @param name Attribute to set the value for.
     * @param newValue Value as string
     * @param format Format of the string value
     */

	public void setValue(String name, String newValue, Syntax.Format format) throws NotConvertableException
	{
		Syntax syntax;

		// Index attributes take their syntax from the index definition, and all others from the
		// regular attribute definition.
		if(master.isIndexAttribute(name))
			syntax=master.getIndexAttribute(name).getSyntax();
		else
			syntax=master.getAttribute(name).getSyntax();

		setValue(name, syntax.convertString2ASN1Object(newValue,format,null));
	}

    public final void setValue(String name, ASN1Class newValue) {
    	// Bad positions from the name lookup are reported as IllegalArgumentException rather than
    	// an array error.
    	int pos=master.getIndexForAttributeName(name);
    	Syntax syntax;
    	try
    	{
    		syntax=master.getAttributes()[pos].getSyntax();
    	}
    	catch(ArrayIndexOutOfBoundsException ai)
    	{    		
    		throw new IllegalArgumentException("Index is invalid: "+pos,ai);
    	}
        if (newValue == null) {
            throw new IllegalArgumentException("Value is NULL");
        }
        try {
            // Exception-class values such as placeholders skip the syntax class check.
            if(!newValue.isExceptionClass())
            	syntax.checkClass(newValue);

        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("For Attribute("+pos+"): "+
            		master.getAttributes()[pos].getName()+ " NewValue: "+newValue+" ("+newValue.getClass().getName()+
            		") expected class: "+ syntax.getAsn1Class().getName());
        }

        /**
         * The master controller can override the original value and therefore controll some validation on a wider area.
         */
        if (getMibTable().valueController != null) {
            getMibTable().valueController.preValue(this,master.getAttributes()[pos].getName(), newValue);
        }
        /**
         * The callback method to check if a column value is valid and what the real value has to be.
         */
        if (valueController != null) {
            valueController.preValue(master.getAttributes()[pos].getName(), newValue);
        }
        values[pos] = newValue;
        // Any change may touch an index column, so the cached index is dropped.
        cachedIndex=null;
    }
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        final int count = getMibTable().getAttributes().length;

        for (int i = 0; i < count; i++)
        {
            buf.append(getMibTable().getAttributes()[i]).append(": ");
            buf.append(values[i]);
            buf.append("\n");
        }
        return buf.toString();
    }

	public void write(TableAsyncCallback callback) 
	{
		// Hands the whole row to the table's data provider, and the result is reported through the
		// callback.
		getMibTable().getDataProvider().write(this,callback);
	}
}
