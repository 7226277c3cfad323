package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.protocol.im.exception.CwaException;
import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;

/**
 * Cleans up a session that has been logged out and reports the error to the
 * server listener.
 */
public class LoggedOutAction extends State implements StateProvider {

	/** The name of the action. */
	final String NAME = "LoggedOut";

	/**
	 * Called by the action manager to run this action.
	 */
	@Override
	public void enter() {
		SametimeImSession session = (SametimeImSession)machine.getContext();
		if (session != null) {

			// The error is reported only when the login service exists. Unlike BadLoginAction, no
			// logout is attempted.
			LightLoginService llService = session.getLightLoginService();
			if (llService != null) {
				llService.removeLoginListener(session);
				try {
					session.getServerListener().sendStatus(304, null);
				} catch (Exception e) {
					// ignore
				}
			}
		}

		// Queued even when there is no session, so the action manager always reaches cleanup.
		machine.transitionTo(new CleanupTask());
		machine.prepare();
		machine.execute();
	}

	/**
	 * Gets the name of the action.
	 * @return the name of the action.
	 */
	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Gets the AbstractAction object used to enqueue it for execution
	 * @return the AbstractAction object used to enqueue it for execution
	 */
	@Override
	public State getState() {
		return this;
	}
}
