/*
 * MIB attribute for a notification group and its list of notifications.
 */
package hmi.network.mib;

import java.util.ArrayList;
import java.util.List;

public class NotificationGroup
        extends MibAttribute
{
    public NotificationGroup(MibDefinition mibDefinition, String name)
    {
        super(mibDefinition, name);
    }

    public void setNotificationList(List notificationList)
    {
        this.notificationList = notificationList;
    }

    public List getNotificationList()
    {
        return notificationList;
    }

    /**
     * Starts as an empty raw list, so getNotificationList returns a list until a setter call
     * replaces it.
     */
    private List notificationList = new ArrayList();
}
