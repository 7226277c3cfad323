package net.rim.utility.statemachine;

/**
 * Base class for the handler executed by the state machine for a state.
 */
public abstract class StateHandler {
    // Current state machine
    protected StateMachine stateMachine;

    // Input arguments
    protected Object[] args;

    /**
     * Called by StateMachine. The count is checked before the fields change, so a mismatch leaves
     * the previous machine and arguments in place.
     */
    void execute(StateMachine context, Object... args) {
        checkArgs(args);
        
        this.stateMachine = context;
        this.args = args;
        
        handle();
    }

    private void checkArgs(Object... args) {
        if(args.length != numOfArgsExpected()) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("Wrong number of arguments for handler ");
            buffer.append(getClass().getName()).append(":");
            buffer.append(" received ").append(args.length);
            buffer.append(" expected ").append(numOfArgsExpected());

            throw new IllegalArgumentException(buffer.toString());
        }
    }

    /**
     * Get the number of arguments expected for this handler to execute.
     * 
     * @return expected number of arguments
     */
    protected int numOfArgsExpected() {
        // Override when setState() passes arguments for this handler. With the default, any
        // argument throws.
        return 0;
    }

    /**
     * @return
     *          The name of this handler
     */
    public abstract String getName();

    /**
     * Handle the state.
     */
    public abstract void handle();
}
