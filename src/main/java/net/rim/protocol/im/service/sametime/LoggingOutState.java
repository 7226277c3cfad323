/*
 * Logs the session out. If the login service is logged in, it calls logout and makes no
 * transition. Otherwise it moves the machine straight to LoggedOutAction. A null session does
 * nothing.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;

public class LoggingOutState extends State implements StateProvider
{
    final String NAME = "LogingOut";

    public void enter()
    {
        SametimeImSession session = ( SametimeImSession ) machine.getContext();
        if ( session != null )
        {
            LightLoginService loginService = session.getLightLoginService();
            if ( loginService != null && loginService.isLoggedIn() )
            {
                // The machine stays in this state after logout is requested.
                loginService.logout();
            }
            else
            {
                machine.transitionTo( new LoggedOutAction() );
                machine.prepare();
                machine.execute();
            }
        }
    }

    public String getName()
    {
        return NAME;
    }

    public State getState()
    {
        return this;
    }
}
