package net.rim.ippp.session.state;

import net.rim.ippp.server.core.common.fsm.ConnectionState;
import net.rim.ippp.server.core.common.fsm.Action;

/**
 * enter() sets no next state and never calls step(), so the machine advances no further from here.
 */
public class ServerFailedState extends ConnectionState implements Action {

    @Override
    public void enter() {
    }
    
    @Override
    public String getName() {
        return "SERVER_FAILED";
    }
    
    public ConnectionState getSelf() {
        return this;
    }
}
