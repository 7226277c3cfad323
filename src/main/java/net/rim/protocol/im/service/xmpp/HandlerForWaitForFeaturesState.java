/*
 * Handler for the wait for features; it sets TLS_STAGE but does not call readyToTransit.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.utility.statemachine.StateHandler;

class HandlerForWaitForFeaturesState extends StateHandler {

    public void handle() {
        stateMachine.setState(ClientState.TLS_STAGE);
    }

    public String getName() {
        return "WAIT_FOR_FEATURES";
    }
}
