/*
 * Keeps, as a process-wide singleton, the connections of every SRP id in a LinkedHashMap of lists,
 * all guarded by the registry's lock. addConnection appends to a list, and setConnectionActive
 * flips flags on the stored MdsConnection objects. The readers derive their answers from those
 * flags and fields: the first active connection, the active ones per SRP id, the push URLs and the
 * distinct MDS names. Lists are handed out as copies that share the same MdsConnection objects.
 */
package net.rim.shared.service.admin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SRP connections of all the MDS instances, per SRP id, as loaded from the configuration
 * database. A connection becomes active when its SRP session is up.
 */
public class MdsConnectionRegistry
{
    private static MdsConnectionRegistry instance;

    /**
     * SRP id to a List of MdsConnection. Insertion order of the ids is kept, so every listing here
     * follows the order connections were loaded.
     */
    private final Map connectionsBySrpId = new LinkedHashMap();

    public static synchronized MdsConnectionRegistry getInstance()
    {
        if( instance == null )
        {
            instance = new MdsConnectionRegistry();
        }
        return instance;
    }

    private MdsConnectionRegistry()
    {
    }

    public synchronized void clear()
    {
        // Drops every connection; later lookups find nothing until connections are added again.
        connectionsBySrpId.clear();
    }

    public synchronized void addConnection( String srpId, int connectionId, String mdsName, String host, int port,
                                            boolean secure, String srpVersion, boolean pushServer,
                                            String srpAddress, int srpPort )
    {
        // Each SRP id gets its list on its first connection.
        List connections = (List) connectionsBySrpId.get( srpId );
        if( connections == null )
        {
            connections = new ArrayList();
            connectionsBySrpId.put( srpId, connections );
        }
        // No duplicate check is made: adding the same connection id twice gives two entries, and
        // both are found by setConnectionActive.
        connections.add( new MdsConnection( srpId, connectionId, mdsName, host, port, secure, pushServer ) );
    }

    /**
     * @return the connections of the SRP id, in the order they were added.
     */
    public synchronized List getConnections( String srpId )
    {
        List connections = (List) connectionsBySrpId.get( srpId );
        // A copy is returned, so callers may change the list without touching the registry; an
        // unknown SRP id gives an empty list.
        return (connections != null) ? new ArrayList( connections ) : new ArrayList();
    }

    /**
     * @return the first active connection of the SRP id, or null when none is active.
     */
    public synchronized MdsConnection getPrimaryConnection( String srpId )
    {
        // The copy holds the same MdsConnection objects, so isActive reflects the registry's
        // current state.
        for( Iterator it = getConnections( srpId ).iterator(); it.hasNext(); )
        {
            MdsConnection connection = (MdsConnection) it.next();
            if( connection.isActive() )
            {
                return connection;
            }
        }
        return null;
    }

    public synchronized void setConnectionActive( String srpId, int connectionId, boolean active, String identity )
    {
        // Changing a connection found in the copy changes the stored object, since the copy shares
        // it. Every entry with the id is updated, and an unknown SRP id or connection id changes
        // nothing.
        for( Iterator it = getConnections( srpId ).iterator(); it.hasNext(); )
        {
            MdsConnection connection = (MdsConnection) it.next();
            if( connection.getConnectionId() == connectionId )
            {
                connection.setActive( active );
            }
        }
    }

    /**
     * @return for each SRP id that has active connections, the list of them.
     */
    public synchronized Map getActiveConnections()
    {
        Map result = new LinkedHashMap();
        for( Iterator ids = connectionsBySrpId.keySet().iterator(); ids.hasNext(); )
        {
            String srpId = (String) ids.next();
            List active = new ArrayList();
            for( Iterator it = ((List) connectionsBySrpId.get( srpId )).iterator(); it.hasNext(); )
            {
                MdsConnection connection = (MdsConnection) it.next();
                if( connection.isActive() )
                {
                    active.add( connection );
                }
            }
            // SRP ids with no active connection are left out, so an empty map means nothing is
            // active.
            if( !active.isEmpty() )
            {
                result.put( srpId, active );
            }
        }
        return result;
    }

    /**
     * @return the push URLs of the push servers, separated by commas, e.g.
     *         "http://mds1:8080,https://mds2:8443".
     */
    public synchronized String getConnectionUrls()
    {
        Set urls = new LinkedHashSet();
        for( Iterator lists = connectionsBySrpId.values().iterator(); lists.hasNext(); )
        {
            for( Iterator it = ((List) lists.next()).iterator(); it.hasNext(); )
            {
                MdsConnection connection = (MdsConnection) it.next();
                if( connection.isPushServer() )
                {
                    urls.add( (connection.isSecure() ? "https://" : "http://") + connection.getHost() + ':'
                            + connection.getPort() );
                }
            }
        }
        // With no push servers the result is the empty string.
        StringBuilder sb = new StringBuilder();
        for( Iterator it = urls.iterator(); it.hasNext(); )
        {
            if( sb.length() > 0 )
            {
                sb.append( ',' );
            }
            sb.append( it.next() );
        }
        return sb.toString();
    }

    /**
     * @return the names of the MDS instances, each once.
     */
    public synchronized String[] getMdsNames()
    {
        // Keeps the first-seen order and drops repeats, so an MDS with three connections is listed
        // once.
        Set names = new LinkedHashSet();
        for( Iterator lists = connectionsBySrpId.values().iterator(); lists.hasNext(); )
        {
            for( Iterator it = ((List) lists.next()).iterator(); it.hasNext(); )
            {
                names.add( ((MdsConnection) it.next()).getMDSName() );
            }
        }
        return (String[]) names.toArray( new String[names.size()] );
    }
}
