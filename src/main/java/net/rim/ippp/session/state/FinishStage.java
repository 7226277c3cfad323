/*
 * Terminal state of the session machine, overriding only getName.
 */
package net.rim.ippp.session.state;

import net.rim.utility.statemachine.State;

/**
 * The end of the stream negotiation: no state follows.
 */
public class FinishStage extends State {

    @Override
    public String getName() {
        return "FINISHED";
    }
}
