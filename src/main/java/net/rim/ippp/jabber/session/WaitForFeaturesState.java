/*
 * Handler for WAIT_FOR_FEATURES. On entry it sets TLS_STAGE as the next state without calling
 * advance.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.util.state.StateHandler;

public class WaitForFeaturesState extends StateHandler {

    @Override
    public String getStateName() {
        return "WAIT_FOR_FEATURES";
    }

    @Override
    public void onEnter() {
        context.setState(ConnectionState.TLS_STAGE);
    }
}
