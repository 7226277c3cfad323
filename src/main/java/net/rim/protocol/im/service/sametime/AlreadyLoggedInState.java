/*
 * Logs an error, detaches the session from login callbacks, reports event 104 through the
 * session's server listener, then moves the state machine to CleanupTask from inside enter.
 * getState returns the instance itself, so the class is its own StateProvider.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.community.LightLoginService;
import com.lotus.sametime.core.comparch.DuplicateObjectException;

import net.rim.protocol.im.logging.Logger2;
import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;
import net.rim.shared.service.log.LogService;

public class AlreadyLoggedInState extends State implements StateProvider
{
    final String NAME = "AlreadyLoggedIn";

    /**
     * Stops login callbacks to the session and reports event 104, with extra null arguments when
     * entered with a DuplicateObjectException. Exceptions are swallowed so the step to CleanupTask
     * still runs.
     */
    public void enter()
    {
        Logger2.log( LogService.LEVEL_ERROR, Logger2.getResource( "ST_USER_ALREDY_LOGGED_IN" ) );

        try
        {
            SametimeImSession cc = ( SametimeImSession ) machine.getContext();
            // With no session context, nothing is detached or reported, but the transition below
            // still happens.
            if ( cc != null )
            {
                LightLoginService lls = cc.getLightLoginService();
                if ( lls != null )
                    lls.removeLoginListener( cc );
                // Only the first entry argument is checked, and only after args is known to be
                // non-null and non-empty.
                if ( args != null && args.length > 0 && args[0] instanceof DuplicateObjectException )
                    cc.getServerListener().sendToUser(104, null, null, null);
                else
                    cc.getServerListener().sendStatus(104, null);
            }
        }
        catch ( Exception ex )
        {
        }

        // The next state is chosen, prepared and executed in this order, all before enter returns.
        machine.transitionTo( new CleanupTask() );
        machine.prepare();
        machine.execute();
    }

    protected int getPriority()
    {
        return 1;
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
