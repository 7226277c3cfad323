package net.rim.ippp.session.state;

import net.rim.ippp.server.core.common.fsm.ConnectionState;
import net.rim.ippp.server.core.common.fsm.Action;

public class OpenStreamState extends ConnectionState implements Action {

    @Override
    public void enter() {
        // Moves straight on to FinishStage on entry, with nothing read or written in between.
        machine.setState(new FinishStage());
        machine.step();
    }
    
    @Override
    public String getName() {
        return "OPEN_STREAM";
    }
    
    public ConnectionState getSelf() {
        return this;
    }
}
