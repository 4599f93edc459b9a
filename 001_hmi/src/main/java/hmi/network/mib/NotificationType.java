/*
 * MIB attribute for a notification type and its object list. The constructor and setter are
 * package-private, and the list is null until set.
 */
package hmi.network.mib;

import java.util.List;

public class NotificationType
        extends MibAttribute
{
    NotificationType(MibDefinition mibDefinition, String name)
    {
        super(mibDefinition, name);
    }

    void setObjectList(List objectList)
    {
        this.objectList = objectList;
    }

    public List getObjectList()
    {
        return objectList;
    }

    private List objectList;
}
