package net.rim.web.server.service.push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException2;
import net.rim.web.server.service.push.exception.DestinationMismatchException;
import net.rim.web.server.service.push.exception.DuplicateMessageException;
import net.rim.web.server.service.push.exception.DuplicatePushException;

/**
 * This class provides a cache for PushMessage objects.  
 *
 */
public class PushMessageStore
{
    /**
     * Kept when push.cache.size is absent or not an integer.
     */
    private int cacheSize = 10000;    
    private PushServiceImpl service;
    private PushDatabase dataAccess;
    /**
     * A LinkedHashMap keeps insertion order, so evictOldest walks from the earliest stored
     * message. All access to it holds its own monitor.
     */
    private LinkedHashMap cache;
    private String label;
    /**
     * Scratch list used only inside evictOldest under the cache lock, and emptied after each pass.
     */
    private ArrayList evictionList = new ArrayList();

    public PushMessageStore(PushServiceImpl service)
    {
        try
        {
            cacheSize = Integer.parseInt(RimPublicProperties.getInstance().getProperty("push.cache.size"));
        }
        catch (Exception ex)
        {
            // use default if property isn't set or isn't numeric
        }

        this.service = service;
        this.dataAccess = this.service.getDataAccess();
        this.cache = new LinkedHashMap();
        this.evictionList = new ArrayList();
    }

    /**
     * Throws a DuplicateMessageException if the pushId is already cached
     * or not available in the database.
     * @param pushId
     */
    public void assertNotDuplicate(String pushId) throws ServiceException2
    {
        synchronized (cache)
        {
            // Either check alone rejects the id. The database is queried while the cache lock is
            // held.
            if ((cache.get(pushId) != null) || !dataAccess.isPushIdAvailable(pushId))
                throw new DuplicateMessageException();
        }
    }

    /**
     * Stores a message in the cache but does not persist the message.
     * Throws a DuplicateMessageException if a new message is already cached.
     * @param msg PushMessage
     */
    public void store(PushMessage2 msg, boolean loadedFromDb )
    {
        try
        {
            // Messages whose SRP IDs have no primary connection on this server are not cached, and
            // no error is raised.
            if (msg.isMdsDestination())  // only messages for this MDS server are cached
            {
                synchronized (cache)
                {
                    // Only new messages are rejected as duplicates. Storing an already cached
                    // message does nothing unless loadedFromDb is set, which replaces the entry.
                    if (msg.isNew() && cache.get(msg.getPushId()) != null )
                        throw new DuplicateMessageException();

                    if (loadedFromDb || cache.get(msg.getPushId()) == null)
                    {
                        // Eviction runs before the put, so the entry being added is never removed
                        // in this call.
                        evictOldest();
                        cache.put(msg.getPushId(), msg);
                    }

                    SharedLogger.log(LogService.LEVEL_ALL, "PushMessageStore cache size = " + cache.size());
                }
            }
        }
        catch (Throwable t)
        {
            // passed on to the caller without being declared
            throw PushMessageStore.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Returns true if the requested push message was flagged. 
     * @param baseAddress
     * @return true if flagged, otherwise false
     */
    public boolean isMessageFlagged(String baseAddress)
    {
        PushMessage2 msg = null;
        synchronized (cache)
        {
            msg = (PushMessage2)cache.get(baseAddress);
            return (msg != null) && msg.isFlagged();
        }
    }
    
    /**
     * Gets the message that matches the pushId and destination from the cache. 
     * If not found in the cache, retrieves it from the database and adds it
     * to the cache.  
     * @param pushId
     * @param destination
     * @return PushMessage2
     */
    public PushMessage2 getMessage(String pushId, String destination) throws ServiceException2
    {
        PushMessage2 msg;

        synchronized (cache)
        {
            // findMessage may read the database and call store. The cache monitor is reentrant, so
            // it stays held across both lookups.
            msg = findMessage(pushId);

            if (msg == null)
            {
                // A pushId not found anywhere is reported as DuplicatePushException. If the
                // message was found for another destination, the per-destination copy is tried
                // next.
                throw new DuplicatePushException();
            }
            else if (!destination.equals(msg.getDestination()))
            {
                // look up the copy of the message for this destination
                String pushIdWithDestination = PushMessage2.buildPushId(pushId, destination);

                msg = findMessage(pushIdWithDestination);

                if (msg == null)
                {
                    throw new DestinationMismatchException();
                }
            }
        }
        return msg;
    }

    /**
     * Gets all messages whose base pushId matches the given ID.  When the
     * database is available they are read from it and cached, otherwise
     * they are taken from the cache.
     * @param srpId
     * @return msgs  PushMessage2[]
     */
    public PushMessage2[] getMessagesForSrpId(String srpId) throws ServiceException2
    {
        PushMessage2[] msgs = null;
        
        if (dataAccess.isDatabaseAvailable())
        {
            msgs = dataAccess.findPushes(srpId);

            if (msgs != null)
            {
                for (int count = 0; count < msgs.length; count++)
                {
                    // Internal-destination messages are returned but never cached.
                    if (!msgs[count].isInternalDestination())
                        store(msgs[count], false);
                }
            }
            
            return msgs;
        }
        else  // db not available, pull from the cache
        {
            ArrayList dests = new ArrayList();
        
            synchronized (cache)
            {
                Iterator iter = cache.values().iterator();

                while (iter.hasNext())
                {
                    PushMessage2 msg = (PushMessage2)iter.next();

                    // Compares against the base pushId, not against SRP IDs. Messages without a
                    // destination are skipped.
                    if (msg.getBaseAddress().equals(srpId) && msg.getDestination() != null)
                    {
                        dests.add(msg);
                    }
                }
            }

            if (dests.size() == 0)
            {
                throw new DuplicatePushException();
            }

            // dests is non-empty here. One match reuses the length-1 array; more matches get a new
            // array.
            return (PushMessage2[])dests.toArray(new PushMessage2[1]);
        }
    }
    
    /**
     * Gets the message that matches the pushId from the cache.  
     * If not found in the cache, retrieves it from the database and adds it
     * to the cache.  
     * @param pushId
     * @return PushMessage2
     * @throws ServiceException2 
     */
    public PushMessage2 findMessage(String pushId) throws ServiceException2
    {
        return lookupMessage(pushId, false);
    }

    public PushMessage2 lookupMessage(String pushId, boolean cacheOnly) throws ServiceException2
    {
        PushMessage2 msg;

        synchronized (cache)
        {
            msg = (PushMessage2)cache.get(pushId);
        }

        // Internal-destination messages are never cached, so they are always read from the
        // database.
        if (!cacheOnly && ((msg == null) || (msg.isInternalDestination())))
        {
            msg = dataAccess.findPush(pushId);

            if (msg != null && !msg.isInternalDestination())
            {
                try
                {
                    store(msg,false);
                }
                catch (Exception ex)
                {
                    // duplicates are ignored
                    if (!(ex instanceof DuplicateMessageException))
                        throw ex;
                }
            }
        }

        return msg;
    }

    /**
     * Evicts the oldest PushMessages not currently active from the cache.
     */
    private void evictOldest()
    {
        // Collects the oldest inactive entries until size minus collected drops below cacheSize,
        // leaving room for one put. Example: cacheSize 3 with 3 entries, the first inactive,
        // removes one. If every entry is active, nothing is removed and the cache grows past the
        // limit.
        if (cache.size() >= cacheSize)
        {
            Iterator iter = cache.values().iterator();

            while (iter.hasNext() && (cache.size() - evictionList.size()) >= cacheSize)
            {
                PushMessage2 msg = (PushMessage2)iter.next();

                if (!msg.isActive())
                    evictionList.add(msg);
            }

            // Removal happens after the walk because removing from the map during iteration would
            // throw ConcurrentModificationException.
            for (int i = 0; i < evictionList.size(); i++)
            {
                PushMessage2 msg = (PushMessage2)evictionList.get(i);
                cache.remove(msg.getPushId());
            }

            evictionList.clear();
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so any Throwable passes as unchecked.
     * The cast is erased and does nothing at run time.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
