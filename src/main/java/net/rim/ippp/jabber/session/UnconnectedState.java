/*
 * Initial state of a session's machine; on entry it moves straight to NO_STREAM and marks another
 * pending step.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.util.state.StateHandler;

public class UnconnectedState extends StateHandler {
    @Override
    public void onEnter() {
        context.setState(ConnectionState.NO_STREAM);
        context.markPending();
    }

    @Override
    public String getStateName() {
        return "UNCONNECTED";
    }
}
