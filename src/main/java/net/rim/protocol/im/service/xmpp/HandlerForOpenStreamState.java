/*
 * Handler for the open stream; handle sets FINISHED and, unlike the UNCONNECTED and TLS_STAGE
 * handlers, does not call readyToTransit.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.utility.statemachine.StateHandler;

class HandlerForOpenStreamState extends StateHandler {

    public void handle() {
        stateMachine.setState(ClientState.FINISHED);
    }

    public String getName() {
        return "OPEN_STREAM";
    }
}
