package net.rim.utility.statemachine;

public final class StateMachine {
    // Arguments that are passed into each state handler
    private Object[] args;
    // Current state value
    private State state;
    // running context (or "this" object)
    private Object context;
    // if true can transit now
    private boolean isReadyToTransit;

    /**
     * Construct.
     * @param initialState initial state
     * @param context state machine context
     */
    public StateMachine(State initialState, Object context) {
        args = new Object[0];
        // Passes no arguments, so the first handler must expect none. A null initial state throws.
        setState(initialState);
        this.context = context;
        // execute() returns at once until readyToTransit() has been called.
        isReadyToTransit = false;
    }
    
    /** 
     * @return context associated with this state machine
     */
    public Object getContext() {
        return context;
    }

    /**
     * Executes the state machine on the calling thread. As long as a transition has been signalled through
     * readyToTransit(), the flag is cleared and the handler of the current state is executed with the
     * arguments given to setState().
     */
    public void execute() {
        while (isReadyToTransit) {
            // Cleared before the handler runs, so the loop continues only if the handler, or
            // code it calls, calls readyToTransit() again.
            isReadyToTransit = false;
            if (state != null) {
                state.getHandler().execute(this, args);
            }
        }
    }

    /**
     * Sets current state
     * 
     * @param state The value of the state
     * @param args The arguments passed to the handler of the state.
     */
    public void setState(State state, Object... args) {
        if (state == null) {
            throw new NullPointerException("Cannot set state to null");
        }
        this.state = state;
        // The varargs array is kept as given and passed to the handler on its next run.
        this.args = args;
    }

    /**
     * Clears the current state value so that no further state handler is executed.
     */
    public void finish() {
        state = null;
    }

    /**
     * Signals that the state machine may execute the handler of the current state.
     */
    public void readyToTransit() {
        isReadyToTransit = true;
    }
    
    /**
     * Returns the current state.
     * 
     * @return The state.
     */
    public State getState() {
        return state;
    }
    
}
