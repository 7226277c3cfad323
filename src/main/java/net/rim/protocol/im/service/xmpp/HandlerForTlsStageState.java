/*
 * TLS step handler: it moves on to SASL_STAGE at once and calls readyToTransit.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.utility.statemachine.StateHandler;

class HandlerForTlsStageState extends StateHandler {

    public void handle() {
        stateMachine.setState(ClientState.SASL_STAGE);
        stateMachine.readyToTransit();
    }

    public String getName() {
        return "TLS_STAGE";
    }
}
