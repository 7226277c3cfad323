package net.rim.ippp.util.state;

/**
 * Modifiable variables of the state machine: the current state, arguments for
 * the current state, and the shared data object. It is passed to the
 * <code>enter</code> callbacks of the state handlers.
 */
public final class StateContext {

	/**
	 * Arguments required for current state
	 */
	private Object[] args = new Object[0];
	/**
	 * Current state
	 */
	private State state;

	/**
	 * Object shared among the states
	 */
	private Object target;

	/**
	 * flag marking that a state change is pending to be processed
	 */
	private boolean pending;

	/**
	 * Constructor.
	 * @param initialState
	 * @param target
	 */
	public StateContext(State initialState, Object target) {
		// With no extra arguments, args becomes an empty array. A null initialState throws
		// NullPointerException.
		setState(initialState);
		this.target = target;
		// Nothing runs until markPending is called, even though a state is set.
		pending = false;
	}

	/**
	 * Returns the target 
	 * @return the target
	 */
	public Object getTarget() {
		return target;
	}

	/**
	 * Runs the handler of the current state as long as a state change is
	 * pending.
	 */
	public void processPending() {
		// pending is cleared before the handler runs, even with no state. The loop then continues
		// only if the handler calls markPending again, so state chains run iteratively rather than
		// through nested calls.
		while (pending) {
			pending = false;
			if (state != null) {
				state.getHandler().enter(this, args);
			}
		}
	}

	/**
	 * Method used to change the state of the state machine. Also invoked from StateHandlers to change state.
	 * @param state the next state
	 * @param args arguments used to process the new state
	 */
	public void setState(State state, Object... args) {
		if (state == null) {
			throw new NullPointerException("Cannot set state to null");
		}
		this.state = state;
		this.args = args;
	}

	/**
	 * Clears the state without resetting or deleting the target
	 */
	public void clearState() {
		// args keep their last value. getState returns null until setState is called again.
		this.state = null;
	}

	/**
	 * marks that new state is pending to be processed
	 */
	public void markPending() {
		this.pending = true;
	}

	/**
	 * Getter of current state
	 * @return current state
	 */
	public State getState() {
		return state;
	}

}
