/*
 * Handles a client-initiated logout. It detaches the owning connection from its login service,
 * sends event 304 to the client channel, and then moves the state machine on to CleanupState.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.ippp.proxy.core.base.state.Action;
import net.rim.ippp.proxy.core.base.state.ConnectionState;
import net.rim.ippp.proxy.errors.ServerException;

/**
 * Indicates a session that was closed by client logoff.
 */
public class LoggedOutState extends ConnectionState implements Action {

    public final String stateName = "LoggedOut";

    @Override
    public void execute() {
        SametimeConnection sc = (SametimeConnection) stateMachine.getOwner();

        if (sc != null) {

            LightLoginService loginService = sc.getLoginService();
            if (loginService != null) /*
                                         * remove the listener since we are done
                                         * with logout
                                         */
            {
                loginService.removeLoginListener(sc);
                // The event is sent only when a login service exists. Unlike BadLoginState, no
                // logout call is made here.
                try {
                    sc.getClientChannel().sendEvent(304, null);
                } catch (ServerException se) { /*
                                                 * If this throws, there is
                                                 * nothing more we can do.
                                                 */
                }
            }
        }

        // Set, commit and run hand control straight to CleanupState, whether or not the owner or
        // the login service was present.
        stateMachine.setState(new CleanupState());
        stateMachine.commit();
        stateMachine.run();
    }

    @Override
    public String getStateName() {
        return stateName;
    }

    public ConnectionState asBaseState() {
        return this;
    }
}
