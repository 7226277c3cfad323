/*
 * Uses double dispatch: each message's accept calls the inspector method for its own kind.
 */
package net.rim.protocol.im.service.soap;

import net.rim.protocol.im.service.binding.Fault;

/**
 * A parsed SOAP message. It tells the inspector which kind of message it is: a response to a
 * request, a request from the server, or a fault.
 */
public interface MessageListener extends Fault {
    void accept(FaultInspector inspector);
}
