/*
 * Error path: handle sets FINISHED as the next state without calling readyToTransit.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.utility.statemachine.StateHandler;

class HandlerForFailedState extends StateHandler {

    public void handle() {
        stateMachine.setState(ClientState.FINISHED);
    }

    public String getName() {
        return "FAILED";
    }
}
