package net.rim.ippp.session.state;

import java.io.IOException;

import net.rim.ippp.server.core.common.fsm.ConnectionState;
import net.rim.ippp.server.core.common.fsm.Action;

public class SaslStageState extends ConnectionState implements Action {

    @Override
    public void enter() {
        // The machine's owner must be an AbstractJabberSession, or this cast throws
        // ClassCastException.
        AbstractJabberSession session = (AbstractJabberSession) machine.getOwner();

        try {
            session.authenticate();
            machine.setState(new OpenStreamState());
        } catch (IOException e) {
            machine.setState(new ServerFailedState());
        }

        // step() runs once after either outcome. Only IOException is mapped to ServerFailedState;
        // other exceptions propagate.
        machine.step();
    }
    
    @Override
    public String getName() {
        return "SASL_STAGE";
    }
    
    public ConnectionState getSelf() {
        return this;
    }
}
