/*
 * Names the delivery status registered under tag 7; getInstance lazily creates one shared,
 * untagged object.
 */
package net.rim.ippp.a.b.g.M.status;

public class UnusedStatus extends DeliveryStatus
{
    private static DeliveryStatus instance;

    public UnusedStatus()
    {
    }

    public String getName()
    {
        return "Unused";
    }

    public static DeliveryStatus getInstance()
    {
        if (instance == null)
        {
            return instance = new UnusedStatus();
        }
        return instance;
    }
}
