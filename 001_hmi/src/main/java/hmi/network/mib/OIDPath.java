/*
 * Pairs an object name with an instance Oid. toString gives the fully qualified name, a dot, then
 * the instance, such as IF-MIB::ifDescr followed by the instance.
 */
package hmi.network.mib;

import hmi.network.base.asn1.Oid;

public class OIDPath
{
    private ObjectName name;
    private Oid instance;

    public OIDPath(ObjectName name, Oid instance)
    {
        this.name = name;
        this.instance = instance;
    }

    @Override
    public String toString()
    {
        return name.getFullyQualifiedName() + "." + instance;
    }
}
