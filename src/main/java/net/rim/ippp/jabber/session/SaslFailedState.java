/*
 * Handler for SASL_FAILED. It declares one argument through argCount and, on entry, sets the next
 * state to FAILED.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.util.state.StateHandler;

public class SaslFailedState extends StateHandler {
    

    @Override
    public int argCount() {
        return 1;
    }

    @Override
    public String getStateName() {
        return "SASL_FAILED";
    }

    @Override
    public void onEnter() {
        context.setState(ConnectionState.FAILED);
    }



}
