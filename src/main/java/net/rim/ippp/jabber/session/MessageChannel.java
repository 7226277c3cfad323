/*
 * Two-way byte channel between a session and its transport; MsmqTransport implements it.
 */
package net.rim.ippp.jabber.session;

import java.io.IOException;

/**
 * The interface between the jabber session and message transport.
 * 
 * A MessageChannel represents two directions of data flow. The first
 * is the flow of incoming messages from the server, and the second is the 
 * outgoing message calls made from the Jabber session to the server. 
 */
public interface MessageChannel {

    
    /**
     * MsmqTransport throws IOException here when it cannot open its send queue or encrypt the
     * bytes.
     */
    public void sendBytes(final byte[] message) throws IOException;
    
    
    /**
     * Receives inbound message bytes; MsmqTransport ignores null or empty input.
     */
    public void messageCallback(final byte[] data);
    
}
