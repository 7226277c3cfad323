/*
 * Acts as its own state provider: getState returns this same instance, and getName returns the
 * fixed name LoggedIn.
 */
package net.rim.protocol.im.service.sametime;

import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;

/**
 * The state of the session once the server reports the login. It does nothing on entry.
 */
public class LoggedInState extends State implements StateProvider
{
    final String NAME = "LoggedIn";

    public String getName()
    {
        return NAME;
    }

    public State getState()
    {
        return this;
    }
}
