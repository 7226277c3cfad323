package net.rim.ippp.app.core.protocol.mds.handlers.servicebook;

import net.rim.ippp.push.DeliveryRecord;

/**
 * Pending response information for a pushed service book record.
 *
 */
public class ServiceRecordInfo extends DeliveryRecord {
    /**
     * The constructor leaves this unset, so getName returns null until setName is called.
     */
    private String name;

    /**
     * Creates a new ServiceRecordInfo.
     */
    public ServiceRecordInfo()
    {
    }

    /**
     * gets the name
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * sets the name
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

}
