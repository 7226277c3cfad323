/*
 * Session action that logs a session out and, when the lower layer ids match, reports status for
 * the stored session id; any Throwable is caught and logged only at debug level.
 */
package net.rim.protocol.im.service;

import net.rim.protocol.im.logging.Logger2;
import net.rim.shared.service.log.LogService;

public final class LogoutSessionAction implements SessionAction {
    
    public final int sessionId;

    public final String lowerLayerId;

    LogoutSessionAction(int sessionId, String lowerLayerId)
    {
        this.sessionId = sessionId;
        this.lowerLayerId = lowerLayerId;
    }
    
    @Override
    public void execute(ImServiceSession session)
    {
        try
        {
            if (session != null)
            {
                // onLogout runs only for a logged-in session, but the status report below is
                // checked either way, so a session already logged out still gets its status sent.
                if (session.isLoggedIn())
                {
                    session.onLogout("");
                }
                
                // A null lower layer id matches every session
                if (lowerLayerId == null || lowerLayerId.equals(session.getServerListener().getLowerLayerId()))
                {
                    session.getServerListener().sendStatus(sessionId, session.getUserId());
                }
            }
        }
        catch (Throwable e)
        {
            if (Logger2.isEnabled(LogService.LEVEL_DEBUG))
            {
                Logger2.log(LogService.LEVEL_DEBUG,"Failed to logout IM session: "+e.toString());
                Logger2.logIfEnabled(LogService.LEVEL_ALL, e);
            }
        }
    }
}
