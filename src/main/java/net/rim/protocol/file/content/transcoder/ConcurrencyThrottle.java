package net.rim.protocol.file.content.transcoder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.shared.StatisticsLogger;

/**
 * An instance identifiable with a particular key of concurrency limits.
 * These objects are instantiated as needed when the throttle tries to
 * access their queues as referenced by their keys in their transcoder's
 * outer throttle state.
 *
 * Access to the queues is synchronized within acquire / release.
 */

public class ConcurrencyThrottle
{
    final Lock lock = new ReentrantLock();
    final Condition slotFreed = lock.newCondition();
    int inUse = 0;

    // instances are created by getThrottle as needed
    ConcurrencyThrottle()
    {
    }

    // registration of transcoder concurrency limits, keyed by the
    // transcoder name.  a limit below 1 means no limit, and if there's no
    // registration then acquire/release ignore the lock-counts.
    private static final Map queues = new HashMap();
    private static final Map limits = new HashMap();


    /**
     * Tells the throttle the concurrency limits for a particular transcoder.
     * If this is never called for a transcoder, then the default behavior
     * is to not throttle the processing.  This also creates the parent
     * map for the child "slots" which are created by other calls.
     *
     * @param transcoderName A unique name identifying a transcoder
     * @param maxConcurrentRequests 0=no limit
     * @param statName statistic to log the slot count under, or null
     */
    public static void register(String transcoderName, int maxConcurrentRequests, String statName)
    {
        // Re-registering replaces the tracker map, so throttles created before the call are no
        // longer found.
        queues.put(transcoderName, new HashMap());
        ConcurrencyLimit limit = new ConcurrencyLimit();
        limit.maxConcurrent = maxConcurrentRequests;
        limit.statName = statName;
        limits.put(transcoderName, limit);
    }


    /**
     * Try to acquire a "slot" against a policy for a particular transcoder.
     * This can block the calling thread until a slot is free, the wait
     * times out, or the wait is interrupted.
     *
     * @param transcoderName identifier for concurrency-limit policy
     * @param toutMs maximum time to wait (in milliseconds) before returning
     * @param tracker tracking string for possibly any aggregation
     * @return true if the job could run; false if a timeout happened.
     */
    public static final boolean acquire(String transcoderName, long toutMs, String tracker)
    {
        // Null means the transcoder was never registered, and requests then run unthrottled.
        ConcurrencyThrottle throttle = getThrottle(transcoderName, tracker);
        if (throttle == null) {
            return true;
        }
        ConcurrencyLimit limit = (ConcurrencyLimit) limits.get(transcoderName);
        if (limit == null) {
            return true;
        }
        int maxConc = limit.maxConcurrent;
        // A limit below 1 means no limit, so the count is not tracked at all.
        if (maxConc < 1) {
            return true;
        }

        // inUse and slotFreed are guarded by this per-tracker lock, not by the parent map's
        // monitor.
        throttle.lock.lock();
        while (!isCurrent(transcoderName, tracker, throttle)) {
            // the throttle was retired after lookup, so take the one now registered
            throttle.lock.unlock();
            throttle = getThrottle(transcoderName, tracker);
            throttle.lock.lock();
        }
        try {
            // The count is rechecked after every wakeup because await can return before a slot is
            // really free.
            while (throttle.inUse >= maxConc) {
                if (!throttle.slotFreed.await(toutMs, TimeUnit.MILLISECONDS)) {
                    // timed out, so always fail this request
                    signalNextAndRetire(transcoderName, tracker, throttle, maxConc);
                    return false;
                }
            }

            // at this point we hold the lock and a slot is free
            throttle.inUse++;
            // The logged value is the count after this acquisition, e.g. 3 when two slots were
            // already taken.
            if (limit.statName != null) {
                StatisticsLogger.logInstantValue(limit.statName, (long) throttle.inUse);
            }
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            signalNextAndRetire(transcoderName, tracker, throttle, maxConc);
            return false;
        } finally {
            throttle.lock.unlock();
        }
    }


    /**
     * Releases a slot.  Decrements the lock counter and activates the next
     * waiting thread if needed.
     *
     * @param transcoderName identifier for concurrency-limit policy
     * @param tracker tracking string for possibly any aggregation
     */
    public static final void release(String transcoderName, String tracker)
    {
        ConcurrencyThrottle throttle = getThrottle(transcoderName, tracker);
        if (throttle == null) {
            return;
        }
        ConcurrencyLimit limit = (ConcurrencyLimit) limits.get(transcoderName);
        if (limit == null) {
            return;
        }
        int maxConc = limit.maxConcurrent;
        if (maxConc < 1) {
            return;
        }

        throttle.lock.lock();
        try {
            // Every release decrements the count, so it must pair with an acquire that returned
            // true.
            throttle.inUse--;
            signalNextAndRetire(transcoderName, tracker, throttle, maxConc);
        } finally {
            throttle.lock.unlock();
        }
    }


    /**
     * Look up the active throttle control block for a particular tracker
     * within a particular transcoder, creating it if needed.
     * @param transcoderName identifier for concurrency-limit policy
     * @param tracker tracking string for possibly any aggregation
     * @return matching "throttle", or null if the transcoder is not registered
     */
    private static final ConcurrencyThrottle getThrottle(String transcoderName, String tracker)
    {
        // look up the aggregator map for this transcoder
        Map parent = (Map) queues.get(transcoderName);
        // Only transcoders passed to register have a parent map.
        if (parent == null) {
            return null;
        }
        ConcurrencyThrottle result = null;
        synchronized (parent) {
            // A null tracker is a valid key, because HashMap accepts null keys.
            result = (ConcurrencyThrottle) parent.get(tracker);
            if (result == null) {
                result = new ConcurrencyThrottle();
                parent.put(tracker, result);
            }
        }
        return result;
    }

    /**
     * With a slot free, wakes the next waiting thread and, once the throttle is quiescent, drops
     * the tracker. Called with throttle.lock held, after a timeout, an interrupt or a release.
     */
    private static void signalNextAndRetire(String transcoderName, String tracker, ConcurrencyThrottle throttle, int maxConc)
    {
        if (throttle.inUse < maxConc) {
            // wake up the next waiting thread
            throttle.slotFreed.signal();
            if (isQuiescent(throttle)) {
                // clean up if the tracker is quiescent
                Map parent = (Map) queues.get(transcoderName);
                // The parent map is shared with getThrottle, which also synchronizes on it.
                // Removing a quiescent tracker lets the next getThrottle create a fresh throttle
                // with a zero count.
                synchronized (parent) {
                    parent.remove(tracker);
                }
            }
        }
    }

    // true while the tracker still maps to this throttle
    private static boolean isCurrent(String transcoderName, String tracker, ConcurrencyThrottle throttle)
    {
        Map parent = (Map) queues.get(transcoderName);
        synchronized (parent) {
            return parent.get(tracker) == throttle;
        }
    }

    // true when no slot is held and no thread awaits or is queued for this throttle
    private static boolean isQuiescent(ConcurrencyThrottle throttle)
    {
        ReentrantLock l = (ReentrantLock) throttle.lock;
        return throttle.inUse <= 0 && !l.hasQueuedThreads() && !l.hasWaiters(throttle.slotFreed);
    }
}
