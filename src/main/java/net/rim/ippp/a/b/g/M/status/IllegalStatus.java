package net.rim.ippp.a.b.g.M.status;

import net.rim.shared.StatisticsLogger;

/**
 * Reports delivery status tag 5, first incrementing the "SRPRefusedPackets" counter, the same
 * counter the Refused and Failed statuses use.
 */
public class IllegalStatus extends DeliveryStatus
{
    private static DeliveryStatus instance;

    public IllegalStatus()
    {
    }

    public void reportStatus(int msgid)
    {
        StatisticsLogger.increment("SRPRefusedPackets");
        super.reportStatus(msgid);
    }

    public String getName()
    {
        return "Illegal";
    }

    public static DeliveryStatus getInstance()
    {
        if (instance == null)
        {
            return instance = new IllegalStatus();
        }
        return instance;
    }
}
