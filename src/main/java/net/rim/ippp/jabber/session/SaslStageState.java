/*
 * Entering this state connects the owning JabberSession, then sets OPEN_STREAM and advances the
 * context; an IOException instead sets SERVER_FAILED.
 */
package net.rim.ippp.jabber.session;

import java.io.IOException;

import net.rim.ippp.util.state.StateHandler;

public class SaslStageState extends StateHandler {
    @Override
    public String getStateName() {
        return "SASL_STAGE";
    }

    @Override
    public void onEnter() {
        JabberSession session = (JabberSession)context.getOwner();
        
        try {
            session.connect();
        } catch (IOException e) {
            context.setState(ConnectionState.SERVER_FAILED);
            // Returning here means advance is not called after a failed connect.
            return;
        }
        
        context.setState(ConnectionState.OPEN_STREAM);
        context.advance();
    }

}
