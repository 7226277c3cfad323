/*
 * Pass-through state: on entry it moves directly to TlsStage and runs it with prepare(), without
 * waiting for any input.
 */
package net.rim.ippp.session.state;

import net.rim.utility.statemachine.State;

public class WaitForFeaturesState extends State {
	@Override
	public void enter() {
		machine.transitionTo(new TlsStage());
		machine.prepare();
		
	}
	
	@Override
	public String getName() {
		return "WAIT_FOR_FEATURES";
	}
	
	public State getSelf() {
		return this;
	}
}
