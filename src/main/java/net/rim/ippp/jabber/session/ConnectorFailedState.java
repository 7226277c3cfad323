/*
 * State handler entered when the connector fails. On entry it sends code 302 through the target
 * session's error responder, moves to FAILED and marks another pending step. If that send throws
 * ServerException, it moves to SERVER_FAILED instead.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.util.state.StateHandler;

public class ConnectorFailedState extends StateHandler {
    @Override
    public void onEnter() {
        try {
            ((JabberSession) context.getTarget()).getErrorResponder().sendQuiet(302, null, null, null);
            context.setState(ConnectionState.FAILED);
            context.markPending();
        }
        catch (ServerException e) {
            context.setState(ConnectionState.SERVER_FAILED);
        }
    }

    @Override
    public String getStateName() {
        return "CONNECTOR_FAILED";
    }
}
