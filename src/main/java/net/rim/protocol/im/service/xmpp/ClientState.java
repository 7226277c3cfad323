/*
 * Enumerates the states of the XMPP client login state machine and binds each one to its own
 * StateHandler instance, created when the enum is loaded. The state machine reaches a state's
 * behaviour and label through getHandler and getName.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateHandler;

enum ClientState implements State {
    CONNECTOR_FAILED(new HandlerForConnectorFailedState()),
    SERVER_FAILED(new HandlerForServerFailedState()),
    UNCONNECTED(new HandlerForUnconnectedState()),
    NO_STREAM(new HandlerForNoStreamState()),
    WAIT_FOR_FEATURES(new HandlerForWaitForFeaturesState()),
    TLS_STAGE(new HandlerForTlsStageState()),
    SASL_STAGE(new HandlerForSaslStageState()),
    SASL_FAILED(new HandlerForSaslFailedState()),
    OPEN_STREAM(new HandlerForOpenStreamState()),
    FAILED(new HandlerForFailedState()),
    FINISHED(new HandlerForFinishedState());

    private StateHandler handler;

    ClientState(StateHandler stateHandler) {
        this.handler = stateHandler;
    }

    public StateHandler getHandler() {
        return this.handler;
    }

    /**
     * The label comes from the handler, not from the constant name, so the two can differ.
     */
    public String getName() {
        return this.handler.getName();
    }
}
