package net.rim.ippp.a.b.g.M.status;

import net.rim.shared.StatisticsLogger;

/**
 * Reports delivery status tag 2 after incrementing the "SRPRefusedPackets" statistics counter,
 * which the Illegal and Failed statuses share.
 */
public class RefusedStatus extends DeliveryStatus
{
    private static DeliveryStatus instance;

    public RefusedStatus()
    {
    }

    public void reportStatus(int msgid)
    {
        StatisticsLogger.increment("SRPRefusedPackets");
        super.reportStatus(msgid);
    }

    public String getName()
    {
        return "Refused";
    }

    public static DeliveryStatus getInstance()
    {
        if (instance == null)
        {
            return instance = new RefusedStatus();
        }
        return instance;

    }
}
