/*
 * Handler for a failed SASL stage; it declares one expected argument and sends the machine to
 * FAILED.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.utility.statemachine.StateHandler;

class HandlerForSaslFailedState extends StateHandler {

    /**
     * Tells the state machine that this state expects exactly one argument.
     */
    public int numOfArgsExpected() {
        return 1;
    }

    public void handle() {
        stateMachine.setState(ClientState.FAILED);
    }

    public String getName() {
        return "SASL_FAILED";
    }
}
