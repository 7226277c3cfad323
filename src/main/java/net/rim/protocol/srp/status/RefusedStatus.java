/*
 * Status registered for tag 2 with the name Refused. A datagram notification first increments the
 * SRPRefusedPackets counter and then reports through the base class; getInstance returns one
 * lazily created object with tag 0.
 */
package net.rim.protocol.srp.status;

import net.rim.shared.StatisticsLogger;

public class RefusedStatus extends Status {
    private static Status instance = null;

    @Override
    public void notifyDatagramStatus(int datagramMessageID) {
        StatisticsLogger.increment("SRPRefusedPackets");
        super.notifyDatagramStatus(datagramMessageID);
    }

    @Override
    public String getName() {
        return "Refused";
    }

    public static Status getInstance() {
        if (instance == null) {
            instance = new RefusedStatus();
        }
        return instance;
    }
}
