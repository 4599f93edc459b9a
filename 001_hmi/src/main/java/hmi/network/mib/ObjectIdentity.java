/*
 * MIB attribute for an object identity, with no members beyond MibAttribute's.
 */
package hmi.network.mib;

public class ObjectIdentity
        extends MibAttribute
{
    public ObjectIdentity(MibDefinition mibDefinition, String name)
    {
        super(mibDefinition, name);
    }
}
