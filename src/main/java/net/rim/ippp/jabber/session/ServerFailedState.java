/*
 * State named SERVER_FAILED whose entry does nothing; JabberSession.sendPresence checks for this
 * name and throws ServerException.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.util.state.StateHandler;

public class ServerFailedState extends StateHandler {
    @Override
    public void onEnter() {
        // nothing to do here.
    }

    @Override
    public String getStateName() {
        return "SERVER_FAILED";
    }
}
