/*
 * Start handler: it sets NO_STREAM and calls readyToTransit, so the stream header is sent next.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.utility.statemachine.StateHandler;

class HandlerForUnconnectedState extends StateHandler {

    public void handle() {
        stateMachine.setState(ClientState.NO_STREAM);
        stateMachine.readyToTransit();
    }

    public String getName() {
        return "UNCONNECTED";
    }
}
