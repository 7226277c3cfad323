/*
 * Terminal handler for FINISHED: entering it calls finish on the shared state context.
 */
package net.rim.ippp.jabber.session;

import net.rim.ippp.util.state.StateHandler;

public class FinishedState extends StateHandler {
    
    @Override
    public String getStateName() {
        return "FINISHED";
    }

    @Override
    public void onEnter() {
        context.finish();
    }

}
