/*
 * Scheduled task that re-authenticates a session before its token expires. It holds the session
 * only through a soft reference, so the pending task alone does not keep the session reachable.
 */
package net.rim.protocol.im.service.security;

import java.lang.ref.SoftReference;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.shared.service.log.LogService;

class SessionRefreshTask implements Runnable
{
    private final SoftReference sessionRef;

    SessionRefreshTask( final SecuritySession session )
    {
        sessionRef = new SoftReference( session );
    }

    @Override
    public void run()
    {
        final SecuritySession session = (SecuritySession)sessionRef.get();
        // A cleared reference means the session was reclaimed, so the refresh is skipped.
        if( session == null )
        {
            MspLogger.logMessageIfEnabled( LogService.LEVEL_ALL,  "SecuritySession: skipping refresh since session was destroyed" ); //$NON-NLS-1$

            return;
        }

        try
        {
            // Errors are logged, not rethrown. With no new refresh scheduled, the session
            // re-authenticates on its next token check.
            session.refresh();
        }
        catch( final Exception ex )
        {
            MspLogger.logMessageIfEnabled( LogService.LEVEL_ERROR, "Failed to refresh security token" ); //$NON-NLS-1$
            MspLogger.logIfEnabled( LogService.LEVEL_ERROR, ex );
        }
    }
}
