/*
 * MIB attribute for an object group with its raw object list, which stays null until setObjectList
 * is called.
 */
package hmi.network.mib;

import java.util.List;

public class ObjectGroup
        extends MibAttribute
{
    public ObjectGroup(MibDefinition mibDefinition, String name)
    {
        super(mibDefinition, name);
    }

    public void setObjectList(List objectList)
    {
        this.objectList = objectList;
    }

    public List getObjectList()
    {
        return objectList;
    }

    private List objectList;
}
