/*
 * A session action that gathers timed-out sessions into a list, which SessionTimeoutThread logs
 * out afterwards. A device LOGOUT/TIMEOUT entry is logged for each collected session that has an
 * identification string. When BBIM.load is true, no session is collected.
 */
package net.rim.protocol.im.threads;

import java.util.ArrayList;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.SessionAction;

final class TimedOutSessionCollector implements SessionAction {
    private List timedOutSessions;

    TimedOutSessionCollector() {
        timedOutSessions = new ArrayList();
    }
    
    @Override
    public void execute(ImServiceSession session) {
        // Read on every call, so the load-test property can change between rounds.
        boolean AMLoadTest = RimPublicProperties.getInstance().getBooleanProperty("BBIM.load", false);
        if (session.isTimedOut() && !AMLoadTest) {
            if (session.getDeviceIdentificationString() != null) {
                Logger2.logDevice(session.getDeviceIdentificationString(), "LOGOUT", "TIMEOUT");
            }
            timedOutSessions.add(session);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    final List getTimedOutSessions() {
        return timedOutSessions;
    }
}
