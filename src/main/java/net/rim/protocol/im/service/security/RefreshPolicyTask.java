/*
 * Scheduled task that forces a policy refetch. An IOException is only logged at debug level, so
 * the old policy stays cached and no further refresh is queued.
 */
package net.rim.protocol.im.service.security;

import java.io.IOException;

import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.shared.service.log.LogService;

class RefreshPolicyTask implements Runnable
{
    final PolicyFetcher fetcher;

    RefreshPolicyTask( PolicyFetcher fetcher )
    {
        this.fetcher = fetcher;
    }

    @Override
    public void run()
    {
        try
        {
            // Force skips the still-valid check.
            fetcher.fetchPolicy( true );
        }
        catch( IOException e )
        {
            if( MspLogger.isEnabled( LogService.LEVEL_DEBUG ) )
            {
                MspLogger.log( LogService.LEVEL_DEBUG, "Failed to refresh WLM policy" ); //$NON-NLS-1$
                MspLogger.log( LogService.LEVEL_DEBUG, e );
            }
        }
    }
}
