/*
 * Pairs two readers for one lower service: one takes packets from its filter input stream, the
 * other takes notifications from its "DatagramStatus" virtual pipe, and both report to the same
 * action interface.
 */
package net.rim.protocol.gme.implementation;

import net.rim.protocol.gme.implementation.parsing.ActionInterface;
import net.rim.protocol.gme.implementation.parsing.GmeConstants;
import net.rim.service.ServicePipes;

public class InputFromLowerLayer implements GmeConstants {
    protected IncomingMessagesFromLowerLayer _incomingMessages;
    protected IncomingNotificationsFromLowerLayer _incomingNotifications;

    public void start() {
        // Neither reader runs until this is called, so construction alone reads nothing.
        _incomingMessages.start();
        _incomingNotifications.start();
    }

    public InputFromLowerLayer(ThreadGroup tg, ActionInterface actionInterface, ServicePipes servicePipes) {
        _incomingMessages = new IncomingMessagesFromLowerLayer(tg, actionInterface,
                servicePipes.getServicetoServiceFilterInputStream());
        _incomingNotifications = new IncomingNotificationsFromLowerLayer(
                tg,
                actionInterface,
                servicePipes.getVirtualPipeEnd("DatagramStatus").getServiceToServicePipedInputStream()
        );
    }
}
