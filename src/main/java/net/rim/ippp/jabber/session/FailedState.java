/*
 * Handler for FAILED. Entering it at once sets the next state to FINISHED, without calling
 * advance.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.util.state.StateHandler;

public class FailedState extends StateHandler {



    @Override
    public String getStateName() {
        return "FAILED";
    }

    @Override
    public void onEnter() {
        context.setState(ConnectionState.FINISHED);
    }

}
