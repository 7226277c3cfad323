/*
 * Acts as its own state provider and returns this instance from getState. Its name is Ready, not
 * the class name, so any code that compares names must compare against Ready.
 */
package net.rim.protocol.im.service.sametime;

import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;

/**
 * The state of the session once the login response went to the device; onLogout and the failure states compare with its name. It does nothing on entry.
 */
public class LoginFailure extends State implements StateProvider
{
    final String NAME = "Ready";

    public String getName()
    {
        return NAME;
    }

    public State getState()
    {
        return this;
    }
}
