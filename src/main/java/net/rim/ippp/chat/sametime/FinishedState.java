/*
 * Final state of a session. It wakes any threads waiting on the owning connection's monitor, then
 * asks SametimeConnection2 to remove the session and logs the removal only when that call reports
 * success. Unlike the logout states, it schedules no further state.
 */
package net.rim.ippp.chat.sametime;

import net.rim.ippp.proxy.core.base.state.Action;
import net.rim.ippp.proxy.core.base.state.ConnectionState;
import net.rim.ippp.proxy.logging.ProxyLog;

/**
 * Indicates a closed session that is not in a specific error state.
 */
public class FinishedState extends ConnectionState implements Action {

    public final String stateName = "Finished";

    @Override
    public void execute() {
        SametimeConnection sc = (SametimeConnection) stateMachine.getOwner();
        if (sc != null) {
            synchronized (sc) {
                sc.notifyAll();
            }
        }
        
        if (sc != null && SametimeConnection2.getInstance().removeSession(sc.getSessionId(), sc)) {
            ProxyLog.logAtLevel(4, "LAYER = BBIM, EVENT = Session Removed: " + sc.getSessionId());
        }
    }

    @Override
    public String getStateName() {
        return stateName;
    }

    public ConnectionState asBaseState() {
        return this;
    }

}
