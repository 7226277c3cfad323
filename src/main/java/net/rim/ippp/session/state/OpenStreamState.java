/*
 * Pass-through state: on entry it moves straight to FinishStage and calls prepare() to run it.
 */
package net.rim.ippp.session.state;

import net.rim.utility.statemachine.State;

public class OpenStreamState extends State {

    @Override
    public void enter() {
        machine.transitionTo(new FinishStage());
        machine.prepare();
    }
    
    @Override
    public String getName() {
        return "OPEN_STREAM";
    }
    
    public State getSelf() {
        return this;
    }
}
