/*
 * Acts as its own state provider: getState returns this same instance, and getName returns the
 * fixed name LogingIn, spelled as written.
 */
package net.rim.protocol.im.service.sametime;

import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;

/**
 * The state of the session while it logs in. It does nothing on entry.
 */
public class InitialState extends State implements StateProvider
{
    final String NAME = "LogingIn";

    public String getName()
    {
        return NAME;
    }

    public State getState()
    {
        return this;
    }
}
