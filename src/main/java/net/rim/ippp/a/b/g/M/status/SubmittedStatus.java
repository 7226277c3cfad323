/*
 * Names the delivery status registered under tag 9; getInstance returns one lazily created shared
 * object with tag 0.
 */
package net.rim.ippp.a.b.g.M.status;

public class SubmittedStatus extends DeliveryStatus
{
    private static DeliveryStatus instance;

    public SubmittedStatus()
    {
    }

    public String getName()
    {
        return "Submmited";
    }

    public static DeliveryStatus getInstance()
    {
        if (instance == null)
        {
            return instance = new SubmittedStatus();
        }
        return instance;
    }
}
