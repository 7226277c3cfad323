/*
 * Handler for the last state; handle calls finish on the state machine.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.utility.statemachine.StateHandler;

class HandlerForFinishedState extends StateHandler {

    public void handle() {
        stateMachine.finish();
    }

    public String getName() {
        return "FINISHED";
    }
}
