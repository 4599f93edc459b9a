/*
 * MIB attribute for an OID value assignment, with no state beyond MibAttribute's.
 */
package hmi.network.mib;

public class ObjectIdentifier
        extends MibAttribute
{
    public ObjectIdentifier(MibDefinition mibDefinition, String name)
    {
        super(mibDefinition, name);
    }
}
