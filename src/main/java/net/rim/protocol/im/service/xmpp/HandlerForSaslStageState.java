/*
 * Runs SASL authentication for the session held in the state machine's context; on success it
 * selects OPEN_STREAM and marks the machine ready to transit.
 */
package net.rim.protocol.im.service.xmpp;

import java.io.IOException;

import net.rim.utility.statemachine.StateHandler;

class HandlerForSaslStageState extends StateHandler {

    public void handle() {
        // The context must be a SessionLogin, or the cast throws ClassCastException.
        SessionLogin sessionLogin = (SessionLogin) stateMachine.getContext();

        try {
            // An IOException from authentication selects SERVER_FAILED.
            sessionLogin.doAuthentication();
        } catch (IOException e) {
            stateMachine.setState(ClientState.SERVER_FAILED);
            return;
        }

        stateMachine.setState(ClientState.OPEN_STREAM);
        stateMachine.readyToTransit();
    }

    public String getName() {
        return "SASL_STAGE";
    }
}
