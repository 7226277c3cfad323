package net.rim.utility.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.rim.utility.cache.exception.CacheFullException;

/**
 * Holds at most capacity entries. In lru mode the least recently used entry is dropped to make room;
 * otherwise a full cache refuses new inserts.
 */
public class BoundedCache implements Cache {
	/**
	 * max capacity of the cache
	 */
	private int capacity;
	
	/**
	 * underlying map for lru or synchronized operation
	 */
	private boolean lru;
	
	/**
	 * underlying map 
	 */
	protected Map map;	
	
	public BoundedCache(int initialCapacity,int capacity,boolean lru) {
		this.capacity=capacity;
		this.lru=lru;
		if(lru)
			map = Collections.synchronizedMap(new SynchronizedLruMap(this,initialCapacity,capacity));
		else
			map = new java.util.concurrent.ConcurrentHashMap(initialCapacity);
	}
	@Override
	public boolean store(Object key, Object value, boolean insert) throws CacheFullException {
		if(insert) {
			// In lru mode put never fails, since SynchronizedLruMap evicts once size exceeds
			// capacity. Otherwise, with capacity 3, three entries fit and the fourth insert
			// throws.
			if(lru) {
				map.put(key, value);
			}else if(map.size() <  capacity){
				map.put(key, value);
			} else {
				throw new CacheFullException( "Cache reachs maxmuim capacity ("+capacity+")");
			}
			return true;
		}else
			return replace(key, value);
	}
	@Override
	public boolean replace(Object key, Object value) {
		// Only an existing key is overwritten; an absent key stores nothing and returns false.
		if (map.containsKey(key)) {
			map.put(key, value);
			return true;
		}
		return false;
	}
	@Override
	public void clear() {
		map.clear();
	}
	@Override
	public Collection query(Object query) {
		// not implemented
		return null;
	}
	@Override
	public Object remove(Object key) {
		return map.remove(key);
	}
	@Override
	public Object get(Object key){
		return map.get(key);
	}
	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}
	@Override
	public void init() {
		// do nothing
	}
	@Override
	public Object execute(Object execution) {
		// not implemented
		return null;
	}
	@Override
	public boolean load(Map data) {
		// not implemented
		return false;
	}
	@Override
	public int size() {
		return map.size();
	}
}
