/*
 * Every poll interval, runs two passes over the sessions of every registered service. The first
 * pass logs out timed-out sessions with the out-of-coverage message and server status 303. The
 * second pass logs out sessions that fail the authorization check, with the access-denied message
 * and status 101. Each logout is counted in statistics. In both passes, sessions are collected
 * before any logout, so onLogout never runs inside a service's session iteration.
 */
package net.rim.protocol.im.threads;

import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;

/**
 * Periodically logs out sessions that have timed out or are no longer
 * authorized.
*/
public class SessionTimeoutThread extends Thread {
    private ImService[] servers;

    public SessionTimeoutThread(ThreadGroup group, String name) {
        super(group, name);
        servers = ServiceRegistry.getImServices();
    }

    @Override
    public void run() {
        Logger2.logThreadStatus(LogService.LEVEL_DEBUG, getName(), LogTags.STARTED);
        // getIntProperty is widened to long; the default is 120000 ms, two minutes.
        long pollFrequency = RimPublicProperties.getInstance().getIntProperty("improxy.session.timeout.poll", 120000);

        while (!IMLayerSettings.isLayerStopping()) {
            try {
                try {
                    // An interrupt is swallowed, so the round simply starts early.
                    Thread.sleep(pollFrequency);
                } catch (InterruptedException e) {
                    //don't worry about it
                }

                // we collect the sessions that have timed out first,
                // then log them out
                TimedOutSessionCollector collector = new TimedOutSessionCollector();
                for (int i = 0; i < servers.length; i++) {
                    servers[i].performTaskOnSessions(collector);
                }

                List toLogout = collector.getTimedOutSessions();
                for (Iterator it = toLogout.iterator(); it.hasNext(); ) {
                    ImServiceSession session = (ImServiceSession) it.next();
                    session.onLogout(Logger2.getResource("IM_OUT_OF_COVERAGE"));
                    // The status is sent only when the session has a server listener; the logout
                    // itself has already happened.
                    if (session.getServerListener() != null) {
                        session.getServerListener().sendStatus(303, null);
                    }
                    StatisticsLogger.increment("ImSessionTimeout");
                }
                // Also created fresh each round, for the same reason as the timeout collector.
                UnauthorizedSessionCollector unauthorizedSessionCollector = new UnauthorizedSessionCollector();
                for (int i = 0; i < servers.length; i++) {
                    servers[i].performTaskOnSessions(unauthorizedSessionCollector);
                }
                List sessions = unauthorizedSessionCollector.getSessions();
                for (Iterator it = sessions.iterator(); it.hasNext();) {
                    ImServiceSession session = (ImServiceSession) it.next();
                    session.onLogout(Logger2.getResource("IM_ACCESS_DENIED"));
                    if (session.getServerListener() != null) {
                        session.getServerListener().sendStatus(101, null);
                    }
                    StatisticsLogger.increment("ImSessionDropped");                    
                }
                // Re-read after each round, so a changed interval applies from the next sleep.
                pollFrequency = RimPublicProperties.getInstance().getIntProperty("improxy.session.timeout.poll", 120000);
            } catch (Throwable e) {
                // An error aborts the rest of the round; for example, a failing onLogout skips the
                // logouts that remain and the authorization pass.
                SharedLogger.log(LogService.LEVEL_ERROR, e.getMessage());
            }
        }

        Logger2.logThreadStatus(LogService.LEVEL_DEBUG, getName(), LogTags.STOPPED);
    }
}
