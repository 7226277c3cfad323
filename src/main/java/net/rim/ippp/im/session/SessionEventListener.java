/*
 * Turns session-event callbacks into client notifications, but only in HTTP mode. A timeout looks
 * up the session key in every registered service, marks each match with onAuthResult("TIMEOUT")
 * and sends it logout code 303. A service logout sends event 32 to every stored session of every
 * registered service; the serviceKey argument is not consulted. Any Throwable is caught and
 * dropped.
 */
package net.rim.ippp.im.session;

import java.util.Iterator;
import java.util.Map;

import net.rim.ippp.core.proxy.common.session.events.SessionEventHandler;
import net.rim.ippp.core.proxy.im.server.ConnectionManager;
import net.rim.ippp.imsession.PacketDispatchThread;

/**
 * Listens for session timeout and service logout notifications and passes them on to the affected sessions of all
 * registered services.
 */
public class SessionEventListener implements SessionEventHandler
{
    /**
     * The connection argument is ignored and the listener holds no state.
     */
    @SuppressWarnings("unused")
    public SessionEventListener(PacketDispatchThread connection)
    {
    }
    
    /**
     * Calls with isEnd true change nothing, and the same key found in two services is notified
     * twice.
     */
    public void onSessionTimeout(String serviceKey, String sessionKey, boolean isEnd)
    {
        if (!ConnectionManager.isHttpMode())
        {
            return;
        }
        
        try
        {
            // only respond to a timeout
            if (!isEnd)
            {
                AbstractImService[] services = ImServiceRegistry.getServices();
                for (int x = 0; x < services.length; ++x)
                {
                    SessionCallback session = (SessionCallback) services[x].getSession(sessionKey);
                    if (session != null)
                    {
                        // The session is marked before the logout packet is sent, and the send is
                        // skipped when the session has no request sender.
                        session.onAuthResult("TIMEOUT");
                        if (session.getRequestSender() != null)
                        {
                            session.getRequestSender().sendEventCode(303, "");
                        }
                    }
                }
            }
        }
        catch (Throwable uhoh)
        {
            
        }
    }
    
    public void onServiceLogout(String serviceKey)
    {
        if (!ConnectionManager.isHttpMode())
        {
            return;
        }
        
        try
        {
            AbstractImService[] services = ImServiceRegistry.getServices();
            for (int x = 0; x < services.length; ++x)
            {
                Map sessions = services[x].getSessions();
                // Locks the same map object that AbstractImService.sessionsLogout locks, so this
                // iteration and that removal loop do not interleave.
                synchronized (sessions)
                {
                    Iterator it = sessions.entrySet().iterator();
                    while (it.hasNext())
                    {
                        Map.Entry pairs = (Map.Entry) it.next();
                        SessionCallback session = (SessionCallback) pairs.getValue();
                        if (session != null && session.getRequestSender() != null)
                        {
                            // Event 32 is sent to every stored session with a request sender. sendServiceEvent itself
                            // also sends only in HTTP mode.
                            session.getRequestSender().sendServiceEvent(32);
                        }
                    }
                }
            }
        }
        catch (Throwable uhoh)
        {
        }
    }
    
}
