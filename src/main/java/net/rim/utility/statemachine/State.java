/*
 * Subclasses override enter for their work and getPriority to keep a pending transition from being
 * replaced.
 */
package net.rim.utility.statemachine;

/**
 * A state of a StateMachine. The machine sets machine and args before it calls enter().
 */
public abstract class State
{
    /** The machine that entered this state. */
    protected StateMachine machine;

    /** The arguments given with the transition to this state. */
    protected Object[] args;

    /**
     * Runs when the machine enters this state; it may move the machine on.
     */
    public void enter()
    {
    }

    /**
     * A pending state is not replaced by one of lower priority.
     */
    protected int getPriority()
    {
        // Equal priorities do not block, so at the default 0 a later transition always wins.
        return 0;
    }

    public abstract String getName();
}
