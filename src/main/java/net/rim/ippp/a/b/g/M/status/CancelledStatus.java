/*
 * Names the delivery status registered under tag 3; its getInstance object keeps tag 0 unless one
 * is set.
 */
package net.rim.ippp.a.b.g.M.status;

public class CancelledStatus extends DeliveryStatus
{
    private static DeliveryStatus instance;

    public CancelledStatus()
    {
    }

    public String getName()
    {
        return "Cancelled";
    }

    public static DeliveryStatus getInstance()
    {
        if (instance == null)
        {
            return instance = new CancelledStatus();
        }
        return instance;

    }
}
