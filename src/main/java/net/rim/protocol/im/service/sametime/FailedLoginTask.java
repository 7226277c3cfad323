/*
 * State run when a Sametime login fails. It detaches the session from the light login service and
 * logs out if still logged in. It then reports the failure through the session's server listener
 * and moves the state machine to a CleanupTask. The session comes from the machine context, and
 * the error details come from args.
 */
package net.rim.protocol.im.service.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.utility.statemachine.State;
import net.rim.utility.statemachine.StateProvider;

public class FailedLoginTask extends State implements StateProvider
{

    final String NAME = "FailedLogin";

    public FailedLoginTask()
    {
    }

    @Override
    public void enter()
    {

        //make sure to logout from st

        try
        {
            final SametimeImSession session = ((SametimeImSession) machine.getContext());
            if (session != null)
            {
                String e = null;
                if (args != null && args.length > 0 && args[0] instanceof String)
                {
                    // Example: an args[0] of "timeout" gives the text "SametimeError:timeout";
                    // without a String in args[0] the reported text stays null.
                    e = "SametimeError:" + (String) args[0];
                }
                final LightLoginService lls = session.getLightLoginService();
                if (lls != null)
                {

                    lls.removeLoginListener(session);
                    if (lls.isLoggedIn())
                    {
                        lls.logout();
                    }
                }
                //determine the cause of failure
                if (args != null && args[1] != null && ((String) args[1]).equals((new LoginFailure()).getName()))
                {
                    // Reached when args[1] names the LoginFailure state; every other cause falls
                    // to the 101 message sent to the user below.
                    session.getServerListener().sendStatus(100, e);
                }
                else
                {
                    session.getServerListener().sendToUser(101, e, null, null);
                }
            }

        }
        catch (Exception g)
        {
            // ignored; the cleanup below still runs
        }
        // Runs after the try block even when an exception was caught there, so a caught failure
        // still reaches the cleanup state.
        machine.transitionTo(new CleanupTask());
        machine.prepare();
        machine.execute();
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    protected int getPriority()
    {
        return 2;
    }

    @Override
    public State getState()
    {
        return this;
    }

}
