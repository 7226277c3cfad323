package net.rim.protocol.gme.implementation;

import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.gme.implementation.parsing.GmeConstants;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.service.ServicePipes;

public class OutputToLowerLayers implements GmeConstants {
    private OutputToLowerLayer _defaultOutput = null;
    // Output used for down going packets that require enterprise tcp (ETP) processing.
    private OutputToLowerLayer _outputToETPLayer = null;

    /**
     * Every key other than "ETP" overwrites _defaultOutput, so with several such services the last
     * one enumerated wins, in unspecified Hashtable order.
     */
    public OutputToLowerLayers(Hashtable tableOfLowerServices) {
        Enumeration e = tableOfLowerServices.keys();

        while (e.hasMoreElements()) {
            Object o = e.nextElement();
            ServicePipes servicePipes = (ServicePipes) tableOfLowerServices.get(o);

            if (o.equals("ETP")) {
                _outputToETPLayer = new OutputToLowerLayer(servicePipes);

                continue;
            }

            _defaultOutput = new OutputToLowerLayer(servicePipes);
        }
    }

    /**
     * Send a packet onto the lower layer
     * @param GmeMessage the message to send down to the lower layer
     */
    public void sendPacket(GmeMessage GmeMessage) throws Throwable {
        // The ETP delivery strings contain a '@', Check for it.
        String tempStr = new String(GmeMessage.get_destination());

        // A packet goes to ETP only when its destination contains '@' and an ETP service exists;
        // otherwise it uses the default output.
        if (tempStr.indexOf('@') == -1 || _outputToETPLayer == null) {
            _defaultOutput.sendPacket(GmeMessage);
        } else {
            _outputToETPLayer.sendPacket(GmeMessage);
        }
    }
}
