/*
 * Handles a failed login. It detaches the owning connection from its login service and logs out if
 * that service still reports a login. It then sends event 102 with the login id to the client
 * channel and moves the state machine on to CleanupState.
 */
package net.rim.ippp.chat.sametime;

import com.lotus.sametime.community.LightLoginService;

import net.rim.ippp.proxy.core.base.state.Action;
import net.rim.ippp.proxy.core.base.state.ConnectionState;
import net.rim.ippp.proxy.errors.ServerException;

/**
 * Indicates a session that was closed by failure to log in due to invalid
 * credentials.
 */
public class BadLoginState extends ConnectionState implements Action {

    public final String stateName = "BadLogin";

    @Override
    public void execute() {
        SametimeConnection sc = (SametimeConnection) stateMachine.getOwner();

        if (sc != null) {

            LightLoginService ll = sc.getLoginService();
            if (ll != null) {
                ll.removeLoginListener(sc);
                if (ll.isLoggedIn()) {
                    ll.logout();
                }
            }

            try {
                sc.getClientChannel().sendEvent(102, null, null, sc.getLoginId());
            } catch (ServerException se) {
            }
        }

        // Setting, committing and running in this order hands control straight to CleanupState. A
        // ServerException from the event send is swallowed, so this hand-off still happens.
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
