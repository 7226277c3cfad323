/*
 * Writes GME messages to one lower service's filter output stream and logs each send.
 */
package net.rim.protocol.gme.implementation;

import net.rim.protocol.gme.implementation.parsing.GmeConstants;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.gme.implementation.servicelog.ServiceLog;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class OutputToLowerLayer implements GmeConstants {
    protected ServiceToServiceFilterOutputStream _filterOut;

    public OutputToLowerLayer(ServicePipes servicePipes) {
        _filterOut = servicePipes.getServiceToServiceFilterOutputStream();
    }

    public void sendPacket(GmeMessage GmeMessage) throws Throwable {
        _filterOut.writePacket(GmeMessage);
        // Logging runs only after the write returns; a write failure propagates to the caller,
        // such as MessageActions.passDataDown, which logs it. The logged size is the length of
        // asByteArray.
        ServiceLog.logPacketSentDown(GmeMessage.get_destination(), GmeMessage.get_transactionIdentifier(), GmeMessage.asByteArray().length, GmeMessage.get_source(), GmeMessage.get_guid());
    }
}
