package net.rim.utility.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap of CacheEntry values that keeps the parent's expiryQueue in step: puts add an ExpiryKey,
 * removes drop it.
 */
class ExpiringMap extends HashMap {
	static final private long serialVersionUID = 1L;
	final ExpiringCache cache;
	
	ExpiringMap(ExpiringCache parent,int capacity) {
		super(capacity);
		cache=parent;
	}
	
	public CacheEntry putEntry(Comparable key, CacheEntry entry) {
		CacheEntry old=(CacheEntry)super.put(key,entry);
		if(null!=old) {
			// remove replaced entry's key from expiry sweeper
			cache.expiryQueue.remove(new ExpiryKey(cache,old.getExpiredTime(), key));
		}
		// insert expired entry into SortedSet
		ExpiryKey expiryKey = new ExpiryKey(cache,entry.getExpiredTime(), key);
		cache.expiryQueue.add(expiryKey);
		
		return old;
	}
	
	@Override
	public CacheEntry remove(Object key) {
		CacheEntry entry=(CacheEntry) super.remove(key);
		if(null!=entry) {
			// remove key from expiry sweeper
			ExpiryKey expiryKey = new ExpiryKey(cache,entry.getExpiredTime(), (Comparable)key);
			cache.expiryQueue.remove(expiryKey);
		}
		return entry;
	}
	@Override
	public void clear() {
		// remove key from expiry sweeper
		cache.expiryQueue.clear();
		
		// remove entries from main map
		super.clear();
	}  
	/**
	 * @param key
	 * @param value - expected to be CacheEntry
	 */
	@Override
	public Object put(Object key,Object value) {
		// The key must be Comparable and the value a CacheEntry, or the cast throws
		// ClassCastException.
		return putEntry((Comparable)key,(CacheEntry)value);
	}
	@Override
	public void putAll(Map t) {
		for (Object o : t.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			putEntry((Comparable) e.getKey(), (CacheEntry) e.getValue());
		}
	}
	

}
