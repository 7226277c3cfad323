/*
 * In-memory cache whose CacheEntry values expire. The backing map, either a capped ExpiringLruMap
 * or a synchronized ExpiringMap, adds an ExpiryKey to the shared expiryQueue on every put and
 * drops it on remove or clear, so the queue follows the map's keys in expiry order. The
 * constructor schedules a SweeperTask at a fixed delay in milliseconds, and each run calls
 * sweepExpired to evict and notify entries whose time has passed. shutdown cancels the sweeps and
 * empties the map.
 */
package net.rim.utility.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.rim.utility.jobpool.DelayedJobPool;

public class ExpiringCache implements Cache {
	/**
	 * underlying map
	 */
	protected Map map;
	
	//expiry keys ordered by expiry time
	protected SortedSet expiryQueue;

	protected DelayedJobPool scheduler;
	
	protected SweeperTask sweeper = null;
	
	protected long initialDelay;
	protected long delay;
	
	protected ScheduledFuture sweepFuture = null;
	protected AtomicBoolean stopped = new AtomicBoolean(true);
	
	
	/**
	 * @param onLRU - true for an lru map bounded by capacity, false for a synchronized map
	 */
	public ExpiringCache(int capacity,DelayedJobPool scheduler,long initialDelay,long delay,boolean onLRU) {
		if(onLRU) {
			// capacity serves as both initial size and entry cap; this map does its own locking,
			// so it is not wrapped.
			map = new ExpiringLruMap(this,capacity,capacity);
		} else {
			map = Collections.synchronizedMap(new ExpiringMap(this,capacity));
		}
		expiryQueue = new ConcurrentSkipListSet();
		this.scheduler=scheduler;
		this.initialDelay=initialDelay;
		this.delay=delay;
		sweeper = new SweeperTask(this);
		// initialize sweeping  routine
		startSweeper();
	}
	@Override
	public void init() {
		// do nothing
	}
	protected void startSweeper() {
		// stopped is cleared before scheduling so a sweep does not exit at once; stopSweeper sets
		// it so a running sweep leaves its loop at the next key.
		stopped.set(false);
		sweepFuture = scheduler.scheduleWithFixedDelay(sweeper,initialDelay,delay,TimeUnit.MILLISECONDS);
	}
	protected void stopSweeper() {
		stopped.set(true);
		if(sweepFuture!=null) {
			// cancel(true) also interrupts a sweep that is running.
			sweepFuture.cancel(true);
		}
	}	
	/**
	 * @param key
	 * @param entry
	 * @return true if the entry was stored
	 */
	public boolean putEntry(Comparable key,CacheEntry entry,boolean overwrite) {
		int maxRetry = 0;
		boolean retVal=false;
		if(overwrite) {
			map.put(key, entry);
			retVal=true;
		} else {
			
			// Without overwrite an existing key is kept and false is returned.
			if(map.containsKey(key)){
				retVal=false;	
			}else {
				map.put(key, entry);
				retVal=true;
			}
		}
		return retVal;
	}

	@Override
	public boolean load(Map data) {
		return false;
	}

	@Override
	public void clear() {
		map.clear();
		
	}

	@Override
	public Object execute(Object execution) {
		return null;
	}

	public boolean containsEntry(Comparable key) {
		return map.containsKey(key);
	}

	public CacheEntry getEntry(Comparable key) {
		return (CacheEntry)map.get(key);
	}

	public CacheEntry removeEntry(Comparable key) {
		return (CacheEntry)map.remove(key);
	}

	@Override
	public Collection query(Object _query) {
		return null;
	}
	@Override
	public int size() {
		return map.size();
	}
	
	/**
	 *  Walk the expiry keys in expiry order and remove the entries whose time has passed
 	 */
	public void sweepExpired() {
		Iterator iter = expiryQueue.iterator();
		// The queue is ordered by expiry time, so the walk stops at the first key not yet past;
		// with keys expiring at 100, 200 and 300 and a clock at 250, the first two are removed and
		// the loop breaks on 300.
		while (iter.hasNext() && !stopped.get()) {
			ExpiryKey expiryKey = (ExpiryKey)iter.next();
		
			if(expiryKey.expiredTime < System.currentTimeMillis()){
				CacheEntry entry = (CacheEntry)map.remove(expiryKey.getKey());
				if(null!=entry){
					entry.onExpiredEvent(expiryKey.getKey());
				}
				// The map's remove already drops the key from the queue when the entry was
				// present; this also clears keys whose entry was gone.
				expiryQueue.remove(expiryKey);
			} else {
				//we have swept all the expired records.
				break;
			}
		}
	}

	public synchronized void shutdown() {
		stopSweeper();
		map.clear();
	}

	public boolean storeEntry(Comparable key, CacheEntry entry) {
		return putEntry(key,entry,true);
	}

	public Map getBackingMap() {
		return map;
	}
	@Override
	public Object get(Object key){
		return getEntry((Comparable)key);
	}
	@Override
	public Object remove(Object key){
		return removeEntry((Comparable)key);
	}
	@Override
	public boolean replace(Object key, Object value ) {
		// Goes through storeEntry with overwrite, so it stores and returns true even when the key
		// was absent.
		return storeEntry((Comparable)key,(CacheEntry)value);
	}
	@Override
	public boolean store(Object key, Object value, boolean overwrite){
		return putEntry((Comparable)key,(CacheEntry)value, overwrite);
	}
	@Override
	public boolean containsKey(Object key) {
		return containsEntry((Comparable)key);
	}

}
