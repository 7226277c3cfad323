package net.rim.ippp.session.state;

import net.rim.ippp.server.core.common.fsm.ConnectionState;
import net.rim.ippp.server.core.common.fsm.Action;

public class WaitForFeaturesState extends ConnectionState implements Action {
	@Override
	public void enter() {
		// Goes on to TlsStage immediately, without inspecting any received features.
		machine.setState(new TlsStage());
		machine.step();
		
	}
	
	@Override
	public String getName() {
		return "WAIT_FOR_FEATURES";
	}
	
	public ConnectionState getSelf() {
		return this;
	}
}
