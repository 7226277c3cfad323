package net.rim.ippp.session.state;

import net.rim.protocol.im.service.xmpp.jabber.JabberImSession;
import java.io.IOException;

import net.rim.utility.statemachine.State;

public class SaslStageState extends State {

    @Override
    public void enter() {
        // The machine's owner must be an JabberImSession, or this cast throws
        // ClassCastException.
        JabberImSession session = (JabberImSession) machine.getContext();

        try {
            session.connectStream();
            machine.transitionTo(new OpenStreamState());
        } catch (IOException e) {
            machine.transitionTo(new ServerFailedState());
        }

        // prepare() runs once after either outcome. Only IOException is mapped to ServerFailedState;
        // other exceptions propagate.
        machine.prepare();
    }
    
    @Override
    public String getName() {
        return "SASL_STAGE";
    }
    
    public State getSelf() {
        return this;
    }
}
