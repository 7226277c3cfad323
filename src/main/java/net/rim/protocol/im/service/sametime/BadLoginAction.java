package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.protocol.im.exception.CwaException;
import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;

/**
 * When the login fails the service is logged out and cleaned up, and the failure
 * is reported to the server listener.
 */
public class BadLoginAction extends State implements StateProvider {

	/** The name of the action. */
	final String NAME = "BadLogin";

	/**
	 * Called by the action manager to run this action.
	 */
	@Override
	public void enter() {
		SametimeImSession session = (SametimeImSession)machine.getContext();
		if (session != null) {
			// The listener is detached before logout, and logout is called only if still logged
			// in.
			LightLoginService llService = session.getLightLoginService();
			if (llService != null) {
				llService.removeLoginListener(session);
				if (llService.isLoggedIn()) {
					llService.logout();
				}
			}
			try {
				// The login id goes with the report; a failed report is ignored so cleanup still
				// runs.
				session.getServerListener().sendToUser(102, null, null,  session.getLoginId());
			} catch (Exception e) {
				// ignore
			}
		}

		// Cleanup is queued whatever happened above, then the manager is reset and run.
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
