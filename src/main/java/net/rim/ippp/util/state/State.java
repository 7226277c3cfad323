package net.rim.ippp.util.state;

/**
 * Interface required to implement as a specific state definition.
 */
public interface State {
	/**
	 * The state name.
	 * @return state name
	 */
	String getName();

	/**
	 * The state handler. How this state must be handled.  
	 * @return the state handler
	 */
	public StateHandler getHandler();
}
