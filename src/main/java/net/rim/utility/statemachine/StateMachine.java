/*
 * Holds at most one pending state with its arguments; transitionTo replaces it unless that state
 * has a strictly higher priority. execute keeps entering states while ready is armed, and take
 * disarms it, so a state's enter chains on only by calling prepare again.
 */
package net.rim.utility.statemachine;

/**
 * Runs states on the calling thread: transitionTo names the next state and its arguments,
 * prepare allows the transition and execute enters the state. A state may move the machine on
 * from its enter() in the same way.
 */
public final class StateMachine
{
    private final Object context;

    private State current;

    private State next;

    private Object[] nextArgs = new Object[0];

    private boolean ready;

    public StateMachine(State initialState, Object context)
    {
        this.context = context;
        // The initial state stays pending, with an empty argument array, until the first prepare
        // and execute.
        transitionTo(initialState);
    }

    public Object getContext()
    {
        return context;
    }

    public synchronized void transitionTo(State state, Object... args)
    {
        if (state == null)
            throw new NullPointerException("Cannot set state to null");
        if (next != null && next.getPriority() > state.getPriority())
            return;
        next = state;
        nextArgs = args;
    }

    public synchronized void prepare()
    {
        ready = next != null;
    }

    public void execute()
    {
        State state;
        // enter runs outside the lock, so other threads can queue transitions while a state is
        // being entered.
        while ((state = take()) != null)
            state.enter();
    }

    private synchronized State take()
    {
        if (!ready)
            return null;
        ready = false;
        current = next;
        next = null;
        current.machine = this;
        current.args = nextArgs;
        return current;
    }

    public synchronized State getCurrentState()
    {
        return current;
    }
}
