package net.rim.protocol.im.service.sametime;

import net.rim.protocol.im.logging.Logger2;
import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;
import net.rim.shared.service.log.LogService;

/**
 * The last action to be executed: it wakes up waiters on the session and
 * removes the session from the service.
 */
public class FinishedAction extends State implements StateProvider {

	/** The name of the action. */
	final String NAME = "Finished";

	/**
	 * Called by the action manager to run this action.
	 */
	@Override
	public void enter() {
		SametimeImSession session = (SametimeImSession)machine.getContext();
		if (session == null)
			return; // nothing to do
		// notifyAll needs the session's monitor; this wakes every thread waiting on the session.
		synchronized (session) {
			session.notifyAll();
		}
		// Removal is matched on both the device id and this session object; the log line is
		// written only when a session was actually removed.
		if (SametimeService.getInstance().removeSession(session.getDeviceIdentificationString(), session)) {
			Logger2.log(LogService.LEVEL_DEBUG, "LAYER = BBIM, EVENT = Session Removed: " + session.getDeviceIdentificationString());
		}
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
