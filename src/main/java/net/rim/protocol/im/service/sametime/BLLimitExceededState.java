/*
 * Ends a session that is over its limit: on entry it detaches the session from its light login
 * service, logs it out if still logged in, sends it message code 120, and then moves the machine
 * straight into cleanup.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.protocol.im.exception.CwaException;
import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;

public class BLLimitExceededState extends State implements StateProvider
{
    final String NAME = "BLLimitExceeded";

    public void enter()
    {
        SametimeImSession cc = ( SametimeImSession ) machine.getContext();
        if ( cc != null )
        {
            LightLoginService lls = cc.getLightLoginService();
            if ( lls != null )
            {
                // The session is removed as a login listener before logout, so the logout below
                // does not call back into it.
                lls.removeLoginListener( cc );
                if ( lls.isLoggedIn() )
                    lls.logout();
            }
            // A failed send is ignored here, so cleanup still runs.
            try
            {
                cc.getServerListener().sendToUser( 120, null, null, cc.getLoginId() );
            }
            catch ( Exception e )
            {
            }
        }

        // Transition, prepare and execute run in this order inside enter, so cleanup begins before
        // enter returns.
        machine.transitionTo( new CleanupTask() );
        machine.prepare();
        machine.execute();
    }

    public State getState()
    {
        return this;
    }

    public String getName()
    {
        return NAME;
    }
}
