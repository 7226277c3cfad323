/*
 * Names the delivery status registered under tag 4; getInstance lazily creates one shared,
 * untagged object.
 */
package net.rim.ippp.a.b.g.M.status;

public class ExpiredStatus extends DeliveryStatus
{
    private static DeliveryStatus instance;

    public ExpiredStatus()
    {
    }

    public String getName()
    {
        return "Expired";
    }

    public static DeliveryStatus getInstance()
    {
        if (instance == null)
        {
            return instance = new ExpiredStatus();
        }
        return instance;
    }
}
