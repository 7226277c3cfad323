package net.rim.ippp.util.state;

/**
 * Abstract class representing the funtion that should be performed
 * when entering a specific state. Keeps a reference to the {@link StateContext}
 * in {@code this.context}.
 * 
 */
public abstract class StateHandler {

	/**
	 * Set by enter before onEnter runs. They keep their old values if the argument check fails.
	 */
	public StateContext context;
	public Object[] args;

	/**
	 * Called before entering the state to ensure the parameters
	 * match this handlers needs.  After that, {@link #onEnter()} is called.  This
	 * method stores the context in the member {@code this.context} and the
	 * arguments in member {@code this.args}.
	 * 
	 * @param context context of state machine. Stored in {@code this.context}
	 * @param args arguments for the state. The number of arguments must match
	 * 	{@link #argCount()}.
	 * @see #argCount()
	 * @see #onEnter()
	 */
	public void enter(StateContext context, Object... args) {
		// The check runs before any field is assigned. On a count mismatch, context, args and
		// onEnter are all left untouched.
		checkArgs(args);

		this.context = context;
		this.args = args;
		onEnter();
	}

	/**
	 * Checks the args given by {@link #enter(StateContext, Object...)} match
	 * this states requirements.
	 * 
	 * @param args args given by {@link #enter(StateContext, Object...)}
	 * @throws IllegalArgumentException if the count is wrong
	 */
	private void checkArgs(Object... args) {
		// A call to enter with no arguments gives an empty array, which matches the default
		// argCount of 0.
		if (args.length != argCount()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Wrong number of arguments for handler ").append(this.getClass().getName()).append(":");
			sb.append(" received ").append(args.length);
			sb.append(" expected ").append(argCount());
			throw new IllegalArgumentException(sb.toString());
		}
	}

	/**
	 * Called whenever state machine enters this state.  {@code this.context} and
	 * {@code this.args} are set.
	 * 
	 * @see StateContext
	 * @see #args
	 * @see #argCount()
	 */
	public abstract void onEnter();

	/**
	 * Returns number of arguments required by this state.
	 * 
	 * @return number of arguments required for this state
	 */
	public int argCount() {
		return 0;
	}

	/**
	 * @return the name of the handled state
	 */
	public abstract String getStateName();

}
