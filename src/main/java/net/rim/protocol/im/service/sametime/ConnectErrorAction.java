package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;

/**
 * When the session fails to connect due to a Sametime error or other error the session is
 * logged out, the error is reported and the cleanup task is run.
 */
public class ConnectErrorAction extends State implements StateProvider {

	/** The name of the action. */
	final String NAME = "ConnectError";

	/**
	 * Called by the action manager to run this action.
	 */
	@Override
	public void enter() {
		try {
			// Everything in this block is inside the catch, so a failure while logging out or
			// reporting still falls through to the cleanup below.
			SametimeImSession session = (SametimeImSession)machine.getContext();
			if (session != null) {
				String error = null;
				// The error text is only built when the first argument is a String; otherwise it
				// stays null.
				if (args != null && args.length > 0 && args[0] instanceof String) {
					error = "SametimeError:" + (String)args[0];
				}
				LightLoginService llService = session.getLightLoginService();
				if (llService != null) {
					llService.removeLoginListener(session);
					if (llService.isLoggedIn()) {
						llService.logout();
					}
				}

				// The error text is only reported when the second argument equals the LoginFailure
				// action's name; every other case sends a report without text.
				if (args != null && args.length > 1 && args[1] != null && ((String)args[1]).equals(new LoginFailure().getName())) {
					session.getServerListener().sendStatus(302, error);
				} else {
					session.getServerListener().sendToUser(302, null, null,  null);
				}
			}
		} catch (Exception e) {
			// ignore it
		}

		// Queued after the try block so cleanup runs whatever happened above, and even when there
		// is no session.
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
	 * Gets the level of concurrency support of this action.
	 * @return the level of concurrency support of this action.
	 */
	@Override
	protected int getPriority() {
		return 2;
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
