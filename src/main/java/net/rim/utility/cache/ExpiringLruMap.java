/*
 * Capped map behind an ExpiringCache that keeps the cache's expiryQueue in step with its entries.
 * Reads take the read lock and writes the write lock of one ReentrantReadWriteLock; every put goes
 * through putEntry, which swaps the expiry key of a replaced entry for the new one, and remove,
 * clear and eviction drop the matching keys. The single-argument super call leaves LinkedHashMap
 * in insertion order, so eviction removes the oldest inserted key, not the least recently read.
 */
package net.rim.utility.cache;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ExpiringLruMap extends LinkedHashMap {
	static final private long serialVersionUID = 1L;
	final ExpiringCache cache;
	protected ReadWriteLock rwLock = new ReentrantReadWriteLock();
	
	final int maxEntries;
	
		
	ExpiringLruMap(ExpiringCache parent,int initialCapacity,int maxEntries) {
	    super(initialCapacity);
	    cache=parent;
	    this.maxEntries=maxEntries;
	}
	

	@Override
	public boolean containsValue(Object value) {
		
		
		rwLock.readLock().lock();
		try {
			return super.containsValue(value);
		} finally{
			rwLock.readLock().unlock();

		}
	}
	@Override
	public Object clone() {
		rwLock.writeLock().lock();
		try {
			return super.clone();
		} finally{
			rwLock.writeLock().unlock();
		}
	}
	@Override
	public boolean containsKey(Object key) {
		rwLock.readLock().lock();
		try {
			return super.containsKey(key);
		} finally{
			rwLock.readLock().unlock();

		}
	}
	@Override
	public void putAll(Map t) {
		rwLock.writeLock().lock();
		try {
			for (Object o : t.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				put(e.getKey(), e.getValue());
			}
		} finally{
			rwLock.writeLock().unlock();
		}
	}
	@Override
	public Collection values() {
		rwLock.readLock().lock();
		try {
			// The lock covers only obtaining the view; later iteration over it runs without the
			// lock.
			return super.values();
		} finally{
			rwLock.readLock().unlock();

		}
	}
	
	
	
	@Override
	protected boolean removeEldestEntry(Map.Entry eldest){
		// LinkedHashMap calls this after super.put in putEntry, while the write lock is held; with
		// maxEntries 2, a put of a third key evicts the first inserted one and its expiry key.
		if(size() > maxEntries){
			// remove eldest key from expiry sweeper
			ExpiryKey expiryKey = new ExpiryKey(cache,((CacheEntry)eldest.getValue()).getExpiredTime(), (Comparable)eldest.getKey());
			// A new ExpiryKey with the same time and key compares equal to the stored one, which
			// is how the skip-list set finds it.
			cache.expiryQueue.remove(expiryKey);
			
			return true;
		}
		return false;	
	}
	@Override
	public CacheEntry get(Object key) {
		rwLock.readLock().lock();
		try {
			CacheEntry entry = (CacheEntry)super.get(key);
			return entry;		
		
		} finally {
			rwLock.readLock().unlock();

		}
	}
	
	
	public CacheEntry putEntry(Comparable key, CacheEntry entry) {
		rwLock.writeLock().lock();
		try {
			CacheEntry oldEntry= (CacheEntry)super.put(key,entry);
			if(null!=oldEntry)
			{
				// remove older entry from expiry sweeper if anything has been replaced
				ExpiryKey oldExpiryKey = new ExpiryKey(cache,oldEntry.getExpiredTime(), key);
				cache.expiryQueue.remove(oldExpiryKey);				
			}
			
			// insert new expired entry into SortedSet
			ExpiryKey expiryKey = new ExpiryKey(cache,entry.getExpiredTime(), key);
			
			// The key is added whether or not an entry was replaced, so the queue holds one key
			// per map key.
			cache.expiryQueue.add(expiryKey);
			
			
			return oldEntry;
		} finally {
			rwLock.writeLock().unlock();

		}
	}
	
	@Override
	public CacheEntry remove(Object key) {
		rwLock.writeLock().lock();
		try {
			
			CacheEntry entry=(CacheEntry) super.remove(key);
			if(null!=entry) {
				// remove key from expiry sweeper
				ExpiryKey expiryKey = new ExpiryKey(cache,entry.getExpiredTime(), (Comparable)key);
				cache.expiryQueue.remove(expiryKey);
			}
			return entry;
		} finally {
			rwLock.writeLock().unlock();

		}
	}
	@Override
	public void clear() {
		// remove key from expiry sweeper
		rwLock.writeLock().lock();
		try {
			// The expiryQueue belongs to the cache, so clearing it removes every pending expiry.
			cache.expiryQueue.clear();
			
			// remove entries from main map
			super.clear();
		} finally {
			rwLock.writeLock().unlock();

		}
		
	}  
	/**
	 * @param key
	 * @param value - expected to be CacheEntry
	 */	
	@Override
	public Object put(Object key,Object value) {
		return putEntry((Comparable)key,(CacheEntry)value);
	}

}
