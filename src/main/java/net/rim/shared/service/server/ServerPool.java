package net.rim.shared.service.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Servers are indexed as role, then connection mode, then pin (or "*" for open servers), then a
 * list of servers. A separate two-generation cache maps pins to servers.
 */
public class ServerPool
{
    private int minServers;
    private int maxServers;
    private int idleTimeoutSeconds;

    HashMap serversByRole;
    /**
     * Each cache generation lasts 600000 ms, 10 minutes, so a cached entry survives roughly one to
     * two TTLs.
     */
    static long CACHE_TTL_MILLIS = 600000;

    private HashMap recentServers;
    private HashMap previousServers;
    private long lastSwapTime;

    public ServerPool(  )
    {
        /* Initialize our Lookup Table data structure */
        this.serversByRole = new HashMap(  );

        HashMap primary = new HashMap(  );
        HashMap secondary = new HashMap(  );

        serversByRole.put( ServerRole.PRIMARY, primary );
        serversByRole.put( ServerRole.SECONDARY, secondary );

        HashMap primaryDedicated = new HashMap(  );
        HashMap primaryOpen = new HashMap(  );

        primary.put( ConnectionMode.DEDICATED, primaryDedicated );
        primary.put( ConnectionMode.OPEN, primaryOpen );

        HashMap secondaryDedicated = new HashMap(  );
        HashMap secondaryOpen = new HashMap(  );

        secondary.put( ConnectionMode.DEDICATED, secondaryDedicated );
        secondary.put( ConnectionMode.OPEN, secondaryOpen );

        this.recentServers = new HashMap(  );
        this.previousServers = new HashMap(  );
        this.lastSwapTime = System.currentTimeMillis(  );
    }

    /**
     * Registers a server with this pool.  A dedicated server is associated with
     * each of its pins, an open server is registered under "*".
     *
     * @param server
     *  the server to register
     */
    public synchronized void register( ASServer server )
    {
        /* Get the information that places this server in the ServerPool */
        ServerRole role = server.primary ? ServerRole.PRIMARY : ServerRole.SECONDARY;
        ConnectionMode mode = server.dedicated ? ConnectionMode.DEDICATED : ConnectionMode.OPEN;

        /* Now we'll get the appropriate HashMap for registering the server by pin */
        HashMap baseAddressSet = 
            (HashMap)this.serversByRole.get( role );

        // Open servers are filed only under "*", so any pins they carry are dropped; this clears
        // the caller's own set.
        if( !server.dedicated && server.pins.size(  ) != 0 )
        {
            // A pinless Server has no business holding onto pins...
            server.pins.clear(  );
        }

        /* Now we have a reference to a baseAddressSet, let's pin it! */
        HashMap baseModeSet = 
            (HashMap)baseAddressSet.get( mode );

        /* Open case is simple, dedicated case is harder */
        if( !server.dedicated )
        {
            /* Open case is simple.  We don't register with pins, just set "*" global default"*/
            LinkedList servers = (LinkedList)baseModeSet.get( "*" );
            if( servers == null )
            {
                servers = new LinkedList(  );
                baseModeSet.put( "*", servers );
            }
            // Registering the same server twice lists it twice, giving it two turns in the
            // rotation.
            servers.add( server );
        }
        else
        {
            /* If we have no pins, this server can't be used. */
            for( Iterator i = server.pins.iterator(  ); i.hasNext(  ); )
            {
                // Pins are stored lower-cased, matching the lower-cased pin that getServer looks
                // up. A dedicated server with no pins is filed nowhere and is never returned.
                String address = ((String)i.next(  )).toLowerCase(  );
                /* Now we need to take a pin! */
                LinkedList servers = (LinkedList)baseModeSet.get( address );
                if( servers == null )
                {
                    servers = new LinkedList(  );
                    baseModeSet.put( address, servers );
                }
                servers.add( server );
            }
        }
    }

    /**
     * Retrieves a server to utilize for a connection.  Primary servers are
     * searched first, then secondary ones; within each role a dedicated server
     * for the pin is preferred over an open one.
     *
     * @param pin
     *  the pin for which we will resolve a connection
     *
     * @return
     *  the server selected for use 
     */
    public synchronized ASServer getServer( String pin )
    {
        /* Send no pin, we get no server */
        if( pin == null )
        {
            return null;
        }

        // Primary servers win whenever one is usable; secondaries are searched only when the
        // primary search returns null.
        ASServer server = findServer( true, pin.toLowerCase(  ) );
        if( server == null )
        {
            server = findServer( false, pin.toLowerCase(  ) );
        }

        return server;
    }

    public synchronized ASServer getCachedServer( String pin )
    {
        // Rotation runs before every cache read and write, so expired generations are dropped
        // lazily rather than by a timer.
        rotateCache(  );

        ASServer server = (ASServer)this.recentServers.get( pin );
        if( server == null )
        {
            server = (ASServer)this.previousServers.get( pin );
        }

        // An unavailable cached server is reported as a miss but stays cached, so it is returned
        // again once marked available.
        if( server != null && server.isAvailable(  ) )
        {
            return server;
        }
        else
        {
            return null;
        }
    }

    public synchronized void cacheServer( String pin, ASServer server )
    {
        rotateCache(  );

        // The first server cached for a pin is kept until it ages out; later calls never replace
        // it, even with a different server.
        if( this.previousServers.containsKey( pin ) || 
            this.recentServers.containsKey( pin ) )
        {
            return;
        }

        this.recentServers.put( pin, server );
        return;
    }

    private synchronized void rotateCache(  )
    {
        /* Cache has TTL of 10 minutes */
        if( this.lastSwapTime < System.currentTimeMillis(  ) - CACHE_TTL_MILLIS )
        {
            // Swap generations: the old previous map is emptied and reused as the new recent map,
            // and the recent entries become previous.
            this.previousServers.clear(  );
            HashMap tmp = this.previousServers;
            this.previousServers = this.recentServers;
            /* Clear for old, swap out active for empty entries */
            if( this.lastSwapTime < System.currentTimeMillis(  ) - CACHE_TTL_MILLIS*2 )
            {
                this.previousServers.clear(  );
            }
            this.recentServers = tmp;
            this.lastSwapTime = System.currentTimeMillis(  );
        }
    }

    private ASServer findServer( boolean primary, String address )
    {
        HashMap baseAddressSet = 
            (HashMap)this.serversByRole.get( primary ? ServerRole.PRIMARY : ServerRole.SECONDARY );

        /* Let's try to get a dedicated server first. */
        LinkedList dedicatedServers = (LinkedList)((HashMap)baseAddressSet.get( ConnectionMode.DEDICATED )).get( address );
        LinkedList openServers = null;
        // Open servers are considered only when no dedicated server is listed for the pin. If
        // dedicated ones exist but are all unavailable, this role yields null.
        if( dedicatedServers == null || dedicatedServers.size(  ) == 0 )
        {
            openServers = (LinkedList)((HashMap)baseAddressSet.get( ConnectionMode.OPEN )).get( "*" );
        }

        /* Did we get anything other than null from the dedicated and open queries */
        if( dedicatedServers == null && openServers == null )
        {
            /* There are no dedicated servers for this pin, and no open servers defined */
            return null;
        }

        /* We should have something here */
        LinkedList servers = 
            ( dedicatedServers != null && dedicatedServers.size(  ) != 0 ) ? dedicatedServers : openServers;

        if( servers == null || servers.size(  ) == 0 )
        {
            return null;
        }

        /* Let's try to find us a server, rotating the list as we go. */
        ASServer server = null;
        // Round robin: each candidate moves to the tail before it is tested, so successive calls
        // start from different servers and each server is tested at most once per call.
        int i = 0;
        do 
        {
            server = (ASServer)servers.removeFirst(  );
            servers.addLast( server );
            if( server.isAvailable(  ) )
            {
                return server;
            }
            else
            {
                /* See if it's time to put this Server in service */
                if( System.currentTimeMillis(  ) - server.unavailableSince > this.idleTimeoutSeconds*1000L )
                {
                    server.markAvailable(  );
                    return server;
                }
            }
        }
        while( ++i < servers.size(  ) );

        /* If we get to here, we didn't find anything */
        return null;
    }

    /**
     * minServers and maxServers are only stored here; nothing in this class reads them.
     */
    public void setMinServers( int min )
    {
        this.minServers = min;
    }

    public int getMinServers(  )
    {
        return this.minServers;
    }

    public void setMaxServers( int max )
    {
        this.maxServers = max;
    }

    public int getMaxServers(  )
    {
        return this.maxServers;
    }

    /**
     * Set the number of seconds after which an unavailable server is put back in service
     */
    public void setIdleTimeoutSeconds( int idleTimeout )
    {
        this.idleTimeoutSeconds = idleTimeout;
    }

    public int getIdleTimeoutSeconds(  )
    {
        return this.idleTimeoutSeconds;
    }
}
