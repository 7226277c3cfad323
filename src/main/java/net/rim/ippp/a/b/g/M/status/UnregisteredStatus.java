/*
 * Names the delivery status registered under tag 6; getInstance keeps one lazily created, untagged
 * object.
 */
package net.rim.ippp.a.b.g.M.status;

public class UnregisteredStatus extends DeliveryStatus
{
    private static DeliveryStatus instance;

    public UnregisteredStatus()
    {
    }

    public String getName()
    {
        return "Unregistred";
    }

    public static DeliveryStatus getInstance()
    {
        if (instance == null)
        {
            return instance = new UnregisteredStatus();
        }
        return instance;
    }
}
