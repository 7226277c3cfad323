/*
 * Handler for SERVER_FAILED; its handle is empty, so it sets no next state.
 */
package net.rim.protocol.im.service.xmpp;

import net.rim.utility.statemachine.StateHandler;

public class HandlerForServerFailedState extends StateHandler {

    public void handle() {

    }

    public String getName() {
        return "SERVER_FAILED";
    }
}
