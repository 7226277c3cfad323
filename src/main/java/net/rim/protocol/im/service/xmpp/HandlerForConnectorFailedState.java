/*
 * Handles a connector failure by reporting code 302 to the session's server listener, then moving
 * to FAILED and calling readyToTransit. If the report throws ServerException, the next state is
 * SERVER_FAILED and readyToTransit is not called.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.protocol.im.exception.ServerException;
import net.rim.utility.statemachine.StateHandler;

public class HandlerForConnectorFailedState extends StateHandler {

    public void handle() {
        try {

            SessionLogin sessionLogin = (SessionLogin) stateMachine.getContext();
            sessionLogin.getServerListener().onLoginResponse(302, null, null, null);

            stateMachine.setState(ClientState.FAILED);
            stateMachine.readyToTransit();
        } catch (ServerException e) {
            stateMachine.setState(ClientState.SERVER_FAILED);
        }
    }

    public String getName() {
        return "CONNECTOR_FAILED";
    }
}
