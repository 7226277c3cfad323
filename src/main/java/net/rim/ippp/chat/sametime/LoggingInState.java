/*
 * Connection state for the login phase: entering it does nothing, getName reports STATE_NAME, and
 * as an Action getState hands back this same state.
 */
package net.rim.ippp.chat.sametime;

import net.rim.ippp.proxy.im.base.state.ConnectionState;
import net.rim.ippp.proxy.im.base.state.Action;

/**
 * State of the Sametime connection while logging in.
 */
public class LoggingInState extends ConnectionState implements Action {

	public final String STATE_NAME = "LogingIn";

	@Override
	public void enter () {
		// don't do anything
	}

	@Override
	public String getName () {
		return STATE_NAME;
	}

	public ConnectionState getState () {
		return this;
	}
}
