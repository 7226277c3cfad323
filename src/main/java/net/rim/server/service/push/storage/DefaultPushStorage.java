/*
 * Stores pushes in an ExpiringCache keyed by push id, each wrapped in an Entry whose expiry is the
 * push's deliver-before time, and keeps a status for every pin. configure must run before start,
 * because start builds the cache with the sweep interval configure read. Until start has run, and
 * after stop, every call that goes through cache() throws CacheException, while the two counters
 * return zero. Status changes go through change or Entry.onExpiredEvent; both lock the stored
 * push, skip final statuses and hand a copy with only the changed pins to notifyListener.
 * notifyListener holds that copy while delivery is paused or the listener refuses it, and
 * resumeDelivery replays what was held.
 */
package net.rim.server.service.push.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.server.service.push.model.PushDeliveryStatus;
import net.rim.server.service.push.model.PushMessage2;
import net.rim.server.service.push.model.PushTarget;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException2;
import net.rim.utility.cache.CacheEntry;
import net.rim.utility.cache.ExpiringCache;
import net.rim.utility.cache.base.CacheException;
import net.rim.utility.jobpool.DelayedJobPool;

/**
 * Keeps the pushes in memory until their deliver-before time, with the status of every pin. Pins
 * that have no final status when the push expires become EXPIRED. Status changes go to the
 * listeners registered for the service that tagged the push and for the new status.
 */
public class DefaultPushStorage implements PushStorage {

    /**
     * Null before start and after stop; callers read it through cache(), so a stopped storage
     * fails with a CacheException rather than a NullPointerException.
     */
    private ExpiringCache cache;
    /**
     * Serves as both sweep arguments of the cache and stays one minute until configure runs; a new
     * value takes effect only when start builds a cache.
     */
    private long sweepMillis = 60 * 1000L;
    /**
     * Keyed by service name, a slash and the status's string form, so each pair has one listener;
     * registering the same pair again replaces the earlier listener.
     */
    private final Map listeners = new HashMap();
    /**
     * Copies waiting for delivery, in arrival order; its monitor also guards paused.
     */
    private final List held = new ArrayList();
    private boolean paused = false;

    @Override
    public void configure(RimPublicProperties properties) {
        // Minutes become milliseconds, e.g. 2 gives 2 * 60 * 1000 = 120000.
        sweepMillis = properties.getIntProperty("application.cache.expiry.sweeper.minutes", 1) * 60 * 1000L;
    }

    @Override
    public synchronized void start() throws ServiceException2 {
        // Only the first start builds a cache; a second start keeps the existing one and its
        // pushes.
        if (cache == null) {
            cache = new ExpiringCache(1024, DelayedJobPool.getDefault2(), sweepMillis, sweepMillis, false);
        }
    }

    @Override
    public synchronized void stop() {
        if (cache != null) {
            cache.shutdown();
            // Clearing the field lets a later start build a fresh, empty cache; the pushes stored
            // before are dropped.
            cache = null;
        }
    }

    private ExpiringCache cache() throws CacheException {
        // The field is read once into a local, so a concurrent stop cannot null it between the
        // check and the return.
        ExpiringCache c = cache;
        if (c == null) {
            throw new CacheException("push storage not started");
        }
        return c;
    }

    @Override
    public void registerListener(String serviceName, PushDeliveryStatus status, PushStatusListener listener)
            throws CacheException {
        synchronized (listeners) {
            listeners.put(serviceName + '/' + status, listener);
        }
    }

    @Override
    public boolean insertPush(PushMessage2 push) throws CacheException {
        // A push without a deliver-before time gets Long.MAX_VALUE as its expiry time.
        long expiry = push.getDeliverBefore() == null ? Long.MAX_VALUE : push.getDeliverBefore().getTime();
        return cache().putEntry(push.getId(), new Entry(push, expiry), false);
    }

    @Override
    public void updatePush(PushMessage2 push) throws CacheException {
        // Unknown ids are ignored without an error.
        PushMessage2 stored = findPush(push.getId());
        if (stored == null) {
            return;
        }
        // Uses the same lock on the stored push as change, cancelPins and onExpiredEvent, so no
        // pin turns final between the check and the write.
        synchronized (stored) {
            stored.setStatus(push.getStatus());
            for (Iterator it = stored.getDestinations().values().iterator(); it.hasNext();) {
                PushTarget target = (PushTarget) it.next();
                // Final pins keep their status and the rest take the push's status; no listener
                // hears of these changes.
                if (!PushMessage2.isFinalStatus(target.getStatus())) {
                    target.setStatus(push.getStatus());
                }
            }
        }
    }

    @Override
    public PushMessage2 findPush(String pushId) throws CacheException {
        Entry entry = (Entry) cache().getEntry(pushId);
        return entry == null ? null : entry.push;
    }

    @Override
    public Set<String> cancelPins(String pushId, Set pins) throws CacheException {
        // The returned pins are lower-cased, e.g. a pending "ABC1" comes back as "abc1".
        Set<String> cancelled = new HashSet<String>();
        PushMessage2 stored = findPush(pushId);
        // A missing push or a null pin set gives an empty set.
        if (stored != null && pins != null) {
            synchronized (stored) {
                for (Iterator it = pins.iterator(); it.hasNext();) {
                    String pin = ((String) it.next()).toLowerCase();
                    PushTarget target = stored.getDestination(pin);
                    if (target != null && !PushMessage2.isFinalStatus(target.getStatus())) {
                        target.setStatus(PushDeliveryStatus.CANCELLED);
                        cancelled.add(pin);
                    }
                }
            }
        }
        return cancelled;
    }

    @Override
    public void updateStatus(String pin, PushDeliveryStatus status) throws CacheException {
        List pushes;
        // Snapshots the entries under the backing map's lock, so the loop can call change, and
        // through it the listeners, without holding that lock.
        synchronized (cache().getBackingMap()) {
            pushes = new ArrayList(cache().getBackingMap().values());
        }
        for (Iterator it = pushes.iterator(); it.hasNext();) {
            PushMessage2 stored = ((Entry) it.next()).push;
            PushTarget target = stored.getDestination(pin.toLowerCase());
            // Only pins that were returned or never sent are retried.
            if (target != null && (target.getStatus() == null || target.getStatus() == PushDeliveryStatus.RETURNED)) {
                change(stored, pin.toLowerCase(), status);
            }
        }
    }

    @Override
    public void updateStatus(String pushId, String pin, PushDeliveryStatus status) throws CacheException {
        PushMessage2 stored = findPush(pushId);
        // Unlike the pin-only form, this one moves the pin from any status that is not final.
        if (stored != null && stored.getDestination(pin.toLowerCase()) != null) {
            change(stored, pin.toLowerCase(), status);
        }
    }

    /**
     * Sets the pin's status unless it is final, and tells the listener of the change.
     */
    private void change(PushMessage2 stored, String pin, PushDeliveryStatus status) {
        Set pins = new HashSet();
        synchronized (stored) {
            PushTarget target = stored.getDestination(pin);
            // Final statuses stay: a CANCELLED pin remains CANCELLED, and no listener is told.
            if (PushMessage2.isFinalStatus(target.getStatus())) {
                return;
            }
            target.setStatus(status);
            pins.add(pin);
        }
        // The copy is built and the listener called after the push's lock is released.
        notifyListener(copy(stored, pins, status));
    }

    private void notifyListener(PushMessage2 push) {
        PushStatusListener listener;
        synchronized (listeners) {
            // The copy's tag and status pick the listener; with no listener for that pair the
            // change is dropped, not held.
            listener = (PushStatusListener) listeners.get(push.getTag() + '/' + push.getStatus());
        }
        if (listener == null) {
            return;
        }
        synchronized (held) {
            // The check and the add share the held lock with pauseDelivery and resumeDelivery, so
            // no copy gets past a pause.
            if (paused || !listener.isDeliveryEnabled()) {
                held.add(push);
                return;
            }
        }
        // A failing listener is only logged at debug level; the pin keeps its new stored status.
        try {
            listener.onPushStatusChanged(push);
        } catch (Throwable t) {
            SharedLogger.log(LogService.LEVEL_DEBUG, "Push status listener failed for push[" + push.getId() + "]: " + t);
        }
    }

    /**
     * A copy of the stored push that holds only the given pins, all with the given status.
     */
    private static PushMessage2 copy(PushMessage2 stored, Set pins, PushDeliveryStatus status) {
        // Builds a new push field by field from stored; the push and each target carry the given
        // status, e.g. pin a of a push with a and b, given EXPIRED, gives a copy with one EXPIRED
        // target a.
        PushMessage2 copy = new PushMessage2();
        copy.setId(stored.getId());
        copy.setTag(stored.getTag());
        copy.setNotify(stored.isNotify());
        copy.setEnqueuedTime(stored.getEnqueuedTime());
        copy.setDeliverBefore(stored.getDeliverBefore());
        copy.setDestPort(stored.getDestPort());
        copy.setReliabilityModeValue(stored.getReliabilityMode());
        copy.setPayload(stored.getPayload());
        copy.setPriority(stored.getPriority());
        copy.setAgeOffset(stored.getAgeOffset());
        // Callers pass only pins they found in stored; each gets a new PushTarget with the stored
        // pin, guid and acked flag.
        Map destinations = new HashMap();
        for (Iterator it = pins.iterator(); it.hasNext();) {
            String pin = (String) it.next();
            PushTarget target = stored.getDestination(pin);
            PushTarget t = new PushTarget(target.getPin(), target.getGuid());
            t.setAcked(target.isAcked());
            t.setStatus(status);
            destinations.put(pin, t);
        }
        copy.setDestinations(destinations);
        copy.setStatus(status);
        return copy;
    }

    @Override
    public void pauseDelivery() {
        synchronized (held) {
            paused = true;
        }
    }

    @Override
    public void resumeDelivery() {
        List pending;
        synchronized (held) {
            // The list is copied and cleared under the lock and sent after it is released; a copy
            // whose listener still refuses delivery is held again.
            paused = false;
            pending = new ArrayList(held);
            held.clear();
        }
        for (Iterator it = pending.iterator(); it.hasNext();) {
            notifyListener((PushMessage2) it.next());
        }
    }

    @Override
    public int getNumOfPushMessages() {
        // Returns zero before start or after stop instead of throwing.
        ExpiringCache c = cache;
        return c == null ? 0 : c.size();
    }

    @Override
    public int getNumOfPins() {
        ExpiringCache c = cache;
        if (c == null) {
            return 0;
        }
        int pins = 0;
        // Sums the destinations of every stored push under the backing map's lock, e.g. pushes
        // with 3 and 5 pins give 8.
        synchronized (c.getBackingMap()) {
            for (Iterator it = c.getBackingMap().values().iterator(); it.hasNext();) {
                pins += ((Entry) it.next()).push.getDestinations().size();
            }
        }
        return pins;
    }

    /**
     * A stored push; when it expires, its pins without a final status become EXPIRED.
     */
    private class Entry implements CacheEntry {
        final PushMessage2 push;
        /**
         * Milliseconds of the deliver-before time, or Long.MAX_VALUE.
         */
        long expiredTime;
        long startedTime = System.currentTimeMillis();

        Entry(PushMessage2 push, long expiredTime) {
            this.push = push;
            this.expiredTime = expiredTime;
        }

        @Override
        public long getExpiredTime() {
            return expiredTime;
        }

        @Override
        public void setExpiredTime(long expiredTime) {
            this.expiredTime = expiredTime;
        }

        @Override
        public long getStartedTime() {
            return startedTime;
        }

        @Override
        public void setStartedTime(long startedTime) {
            this.startedTime = startedTime;
        }

        @Override
        public void onExpiredEvent(Object key) {
            // Pins still open become EXPIRED under the push's lock, and all of them go to the
            // listener in one copy.
            Set pins = new HashSet();
            synchronized (push) {
                for (Iterator it = push.getDestinations().entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    PushTarget target = (PushTarget) e.getValue();
                    if (!PushMessage2.isFinalStatus(target.getStatus())) {
                        target.setStatus(PushDeliveryStatus.EXPIRED);
                        pins.add(e.getKey());
                    }
                }
            }
            // Nothing is sent when every pin was already final.
            if (!pins.isEmpty()) {
                notifyListener(copy(push, pins, PushDeliveryStatus.EXPIRED));
            }
        }
    }
}
