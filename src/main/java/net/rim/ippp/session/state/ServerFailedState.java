package net.rim.ippp.session.state;

import net.rim.utility.statemachine.State;

/**
 * enter() sets no next state and never calls prepare(), so the machine advances no further from
 * here.
 */
public class ServerFailedState extends State {

    @Override
    public void enter() {
    }
    
    @Override
    public String getName() {
        return "SERVER_FAILED";
    }
    
    public State getSelf() {
        return this;
    }
}
