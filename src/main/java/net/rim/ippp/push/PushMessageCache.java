/*
 * Keeps delivery records in an insertion-ordered in-memory map in front of the PushService's
 * PushMessageDatabase. Entries are keyed by each record's email address, which is the external
 * push ID. Every read and write of the map synchronizes on the map itself. Lookups that miss, or
 * that find a group-address record, fall back to the database and cache the non-group result.
 * Before each insert, evictIfFull drops the oldest non-expanded records so that the new entry
 * keeps the map at or below maxSize.
 */
package net.rim.ippp.push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.server.core.service.handler.protocol.push.exception.InvalidPushDestinationException;
import net.rim.web.server.service.push.exception.InvalidPushIdException;
import net.rim.ippp.server.core.service.handler.protocol.push.exception.PushSenderNotAllowedException;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.SharedLogger;

/**
 * This class provides in-memory storage for internal delivery records.
 */
public class PushMessageCache {
    /**
     * Upper bound on cached records; the push.cache.size property replaces it when it parses as an
     * int.
     */
    private int maxSize = 10000;
    private PushService store;
    private PushMessageDatabase database;
    /**
     * Keys are push IDs and values are DeliveryRecords; insertion order lets evictIfFull reach the
     * oldest entries first.
     */
    private LinkedHashMap cache;
    private String ignored;
    /**
     * Scratch list that evictIfFull fills and then clears within one call.
     */
    private ArrayList evictionList = new ArrayList();

    public PushMessageCache(PushService store) {
        try {
            // Any failure, including a missing property (which fails to parse), leaves the default
            // of 10000.
            maxSize = Integer.parseInt(RimPublicProperties.getInstance().getProperty("push.cache.size"));
        } catch (Exception e) {
            // No override defined.
        }

        this.store = store;
        database = this.store.getDatabase();
        cache = new LinkedHashMap();
        evictionList = new ArrayList();
    }

    /**
     * Throws if the push ID is already cached or already stored in the database.
     */
    public void ensureNotStored(String pushId) throws PushServiceException {
        synchronized(cache) {
            // The database query also runs while the cache lock is held, so concurrent checks are
            // serialized through this block.
            if (cache.get(pushId) != null || !database.isUnused(pushId)) {
                throw new PushSenderNotAllowedException();
            }
        }
    }

    /**
     * Only BES recipient records are cached; other records are ignored without error. A ready
     * record whose key is already cached raises; otherwise an existing entry is replaced only when
     * override is true.
     */
    public void put(DeliveryRecord record, boolean override) throws PushSenderNotAllowedException {
        if (record.isBesRecipient()) {
            synchronized(cache) {
                if (record.isReady() && cache.get(record.getEmailAddress()) != null) {
                    throw new PushSenderNotAllowedException();
                } else if (override || cache.get(record.getEmailAddress()) == null) {
                    // Eviction runs before the insert and also when an existing key is being
                    // replaced.
                    evictIfFull();
                    cache.put(record.getEmailAddress(), record);
                }
                SharedLogger.log(
                    5,
                    "PushMessageStore cache size = " + cache.size());
            }
        }
    }

    public boolean isReady(String pushId) throws PushServiceException {
        synchronized(cache) {
            DeliveryRecord message = (DeliveryRecord) cache.get(pushId);
            return message != null && message.isAcknowledged();
        }
    }

    public DeliveryRecord getByPushIdAndDestination(String pushId, String destination) throws PushServiceException {
        synchronized(cache) {
            DeliveryRecord response = get(pushId);
            if (response == null) {
                throw new InvalidPushIdException();
            } else if (!destination.equals(response.getRecipient())) {
                // When the base record belongs to another recipient, the per-destination child key
                // built by toPpgAddress is tried. Either get may reach the database while the
                // cache lock is still held; the lock is reentrant.
                response = get(DeliveryRecord.toPpgAddress(pushId, destination));
            }
            if (response == null) {
                throw new InvalidPushDestinationException();
            }
            return response;
        }
    }

    public DeliveryRecord[] findByDestination(String destination) throws PushServiceException {
        DeliveryRecord[] response;
        // With storage enabled, the database is the source of truth. findAllByPushId throws
        // InvalidPushIdException when nothing matches, so both branches fail the same way on an
        // empty result.
        if (database.isEnabled()) {
            response = database.findAllByPushId(destination);
            for (int i = 0; i < response.length; i++) {
                // Do not add group messages to cache.
                if (!response[i].isGroupAddress()) {
                    put(response[i], false);
                }
            }
        } else {
            // Cycle through all messages looking for all messages sent to the requested destination.
            ArrayList matches = new ArrayList();
            synchronized(cache) {
                Iterator messages = cache.values().iterator();
                while (messages.hasNext()) {
                    DeliveryRecord aMessage = (DeliveryRecord) messages.next();
                    // Records without a recipient never match.
                    if (aMessage.getBareAddress().equals(destination) && aMessage.getRecipient() != null) {
                        matches.add(aMessage);
                    }
                }
            }
            if (matches.size() == 0) {
                throw new InvalidPushIdException();
            }
            // matches is not empty here, so toArray returns an array of exactly its size.
            response = (DeliveryRecord[]) matches.toArray(new DeliveryRecord[1]);
        }
        return response;
    }

    public DeliveryRecord get(String pushId) throws PushServiceException {
        return lookup(pushId, false);
    }

    /**
     * Looks the record up in the cache and, unless told otherwise, falls back
     * to the database.
     */
    public DeliveryRecord lookup(String pushId, boolean dontSearchDatabase) throws PushServiceException {
        DeliveryRecord message;
        synchronized(cache) {
            message = (DeliveryRecord) cache.get(pushId);
        }
        // The database fallback runs outside the cache lock. A cached group record is also
        // re-read, because the cache never holds a complete group record.
        if (!dontSearchDatabase && (message == null || message.isGroupAddress())) {
            // Group messages cannot be served from the cache (not even partly).
            message = database.findByPushId(pushId);
            if (message != null && !message.isGroupAddress()) {
                try {
                    put(message, false);
                } catch (PushSenderNotAllowedException e) {
                    // The record is already in the cache.
                }
            }
        }
        return message;
    }

    /**
     * Once the cache is full, evicts the oldest records that are not expanded.
     */
    private void evictIfFull() {
        // Example with maxSize 3 and entries A (expanded), B and C: the loop skips A, collects B,
        // and then stops because 3 - 1 < 3. Removing B leaves two entries, and the caller's put
        // makes three again. If every entry is expanded, nothing is removed and the map can grow
        // past maxSize.
        if (cache.size() >= maxSize) {
            Iterator oldest = cache.values().iterator();
            while (oldest.hasNext() && cache.size() - evictionList.size() >= maxSize) {
                DeliveryRecord record = (DeliveryRecord) oldest.next();
                // Expanded records stay in the cache.
                if (!record.isExpanded()) {
                    evictionList.add(record);
                }
            }
            // Removing only after the iteration has finished avoids changing the map while its
            // values view is being iterated, which would raise ConcurrentModificationException.
            for (int i = 0; i < evictionList.size(); i++) {
                DeliveryRecord record = (DeliveryRecord) evictionList.get(i);
                cache.remove(record.getEmailAddress());
            }
            evictionList.clear();
        }
    }
}
