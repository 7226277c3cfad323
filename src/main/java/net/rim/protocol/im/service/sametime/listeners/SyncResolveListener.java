package net.rim.protocol.im.service.sametime.listeners;

import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.lookup.LookupService;
import com.lotus.sametime.lookup.ResolveEvent;
import com.lotus.sametime.lookup.ResolveListener;
import com.lotus.sametime.lookup.Resolver;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.sametime.SametimeService;
import net.rim.shared.service.log.LogService;

/**
 * Listener for making sync resolve requests to the lookup service
 */
public class SyncResolveListener implements ResolveListener
{

    /**
     * Cleared by resolveAll, written by the resolver callbacks and read by resolveAll after the wait.
     */
    private STObject resolved;
    private STObject[] resolvedList;
    private LookupService lookupService;

    private boolean searchFlagOne;
    private boolean searchFlagTwo;
    /**
     * Constructor
     * @param service Lookup service
     */
    public SyncResolveListener( LookupService service )
    {
        lookupService = service;
        searchFlagOne = true;
        searchFlagTwo = true;
    }
    
    /**Constructor 
     * @param service Lookup service
     * @param searchFlag1 first search flag passed to the resolver
     * @param searchFlag2 second search flag passed to the resolver
     */
    public SyncResolveListener ( LookupService service, boolean searchFlag1 , boolean searchFlag2)
    {
        lookupService = service;
        searchFlagOne = searchFlag1;
        searchFlagTwo = searchFlag2;
    }

    /**
     * Resolve for a singlse user
     * @param identifier
     * @return the first resolved object, or null
     */
    public STObject resolveSingle( String identifier )
    {
        // Both callbacks set resolved to the first entry of the list when no single result is
        // given.
        resolveAll( identifier );
        return resolved;
    }

    /**
     * Makes a Resolve call on the lookup service passed in the constructor
     * @param identifier  The String to resolve
     * @return STObject[] the resolved objects
     */
    public synchronized STObject[] resolveAll( String identifier )
    {
        // Holding this monitor while resolve is issued means callbacks on other threads, which are
        // synchronized too, cannot deliver until wait releases it. Results of an earlier call are
        // cleared, so a lookup that fails or times out returns null.
        resolved = null;
        resolvedList = null;
        Resolver res = lookupService.createResolver( false, true, searchFlagOne, searchFlagTwo );
        if( res != null )
        {
            res.addResolveListener( this );
            res.resolve( identifier );
            try
            {
                // Ends on a callback's notifyAll, after SametimeService.waitTimeout milliseconds,
                // or on interrupt.
                wait( SametimeService.waitTimeout );
            }
            catch( InterruptedException e )
            {}
            finally
            {
                // Removed in finally so this resolver stops reporting to this instance, whatever
                // ended the wait.
                res.removeResolveListener( this );
            }
        }
        return resolvedList;
    }

    /**
     * Called when the resolve returned several matches.
     * @param event
     */
    public synchronized void resolveConflict( ResolveEvent event )
    {
        resolvedList = event.getResolvedList();
        if( resolvedList != null && resolvedList.length > 0 )
        {
            Logger2.log( LogService.LEVEL_DEBUG, "resolveConflict; number of conflicts: " + resolvedList.length );
            resolved = resolvedList[0];
        }
        else
        {
            Logger2.log( LogService.LEVEL_DEBUG, "resolveConflict: 0" );
        }
        notifyAll();
    }

    /**
     * Called on resolve completion.
     * @param event
     */
    public synchronized void resolved( ResolveEvent event )
    {
        resolved = event.getResolved();
        if( resolved == null )
        {
            resolvedList = event.getResolvedList();
            if( resolvedList != null && resolvedList.length > 0 )
            {
                resolved = resolvedList[0];
            }
        }
        else
        {
            // A single result is wrapped so resolveAll returns a one-element list.
            resolvedList = new STObject[] { resolved };
        }
        notifyAll();
    }

    /**
     * Called when the resolve request failed
     * @param event
     */
    public synchronized void resolveFailed( ResolveEvent event )
    {
        // //Log
        Logger2.log( LogService.LEVEL_DEBUG, "resolveFailed; reason: " + event.getReason() );
        // Wakes the caller early and leaves the stored results untouched.
        notifyAll();
    }
}
