package net.rim.utility.statemachine;

/**
 * Pairs a name with the handler the machine runs while this state is current.
 */
public interface State
{
    /**
     * Get the name of this state
     * 
     * @return
     *          the name of this state
     */
    String getName();

    /**
     * Get the handler associated with this state
     * 
     * @return
     *          The handler associated with this state
     */
    StateHandler getHandler();
}
