/*
 * Translates between interface index values and interface names by looking rows up in the MIB
 * table passed to the constructor. The display direction maps an ifIndex to that row's ifName, and
 * the ASN.1 direction maps an ifName back to the row's index. Table lookup failures are rethrown
 * as unchecked exceptions.
 */
package hmi.network.ocf;

import hmi.network.base.asn1.Integer32;
import hmi.network.base.asn1.OctetString;
import hmi.network.mib.Converter;
import hmi.network.mib.table.AttributeNotDefinedException;
import hmi.network.mib.table.MibTable;
import hmi.network.mib.table.MibTableEntryException;

public class IfNameConverter extends Converter.AbstractConverter
{
    private final MibTable ifXTable;

    private static final String IF_NAME_ATTR_NAME = "ifName";
    private static final String IF_INDEX_ATTR_NAME = "ifIndex";

    public IfNameConverter(MibTable ifXTable)
    {
        this.ifXTable = ifXTable;
    }

    @Override
    public String toDisplayString(String value)
    {
        try
        {
            // Decodes the string as an Integer32 and takes the first row whose ifIndex attribute
            // equals it; any later rows with the same value are ignored.
            return ifXTable.getFirstEntry(IF_INDEX_ATTR_NAME, Integer32.decode(value)).getOctetStringValue(IF_NAME_ATTR_NAME)
                .toDisplayString();
        }
        catch (AttributeNotDefinedException | MibTableEntryException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String toAsn1String(String value)
    {
        try
        {
            // Returns the matching row's table index, not an attribute value, turned into text
            // with toString.
            return ifXTable.getFirstEntry(IF_NAME_ATTR_NAME, OctetString.valueOf(value)).getIndex().toString();
        }
        catch (AttributeNotDefinedException | MibTableEntryException ex)
        {
            // Both checked table exceptions are wrapped unchanged, so callers get no result string
            // on a failed lookup.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String getName()
    {
        return "ifname";
    }
}
