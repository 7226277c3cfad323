/*
 * Handler for OPEN_STREAM. On entry it sets the next state straight to FINISHED, without calling
 * advance.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.util.state.StateHandler;

public class OpenStreamState extends StateHandler {

    @Override
    public String getStateName() {
        return "OPEN_STREAM";
    }

    @Override
    public void onEnter() {
        context.setState(ConnectionState.FINISHED);
    }

}
