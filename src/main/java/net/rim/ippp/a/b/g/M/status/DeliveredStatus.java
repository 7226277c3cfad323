/*
 * Names the delivery status registered under tag 1; getInstance returns one lazily created,
 * untagged shared object.
 */
package net.rim.ippp.a.b.g.M.status;

public class DeliveredStatus extends DeliveryStatus
{
    private static DeliveryStatus instance;

    public DeliveredStatus()
    {
    }

    public String getName()
    {
        return "Delivered";
    }

    public static DeliveryStatus getInstance()
    {
        if (instance == null)
        {
            return instance = new DeliveredStatus();
        }
        return instance;

    }
}
