/*
 * Two-level cache: a synchronized LruEvictionMap capped at maxLru sits in front of an optional
 * fallback Cache. Writes go to the fallback first and reach the local map only when it accepts
 * them, while reads check the local map and copy fallback hits into it. query, execute, init, load
 * and size go to the fallback when there is one; without it the class acts as a plain capped map.
 */
package net.rim.utility.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.rim.utility.cache.exception.CacheFullException;
import net.rim.utility.cache.exception.CacheStorageException;

public class FallbackCache implements Cache {
	protected Cache fallback;
	protected Map map;
	public FallbackCache(Cache fallback, int initialCapacity, int maxLru) {
		this.fallback=fallback;
		map = Collections.synchronizedMap(new LruEvictionMap(this,initialCapacity,maxLru));
	}
	@Override
	public boolean replace(Object key, Object value) {
		boolean retVal=false;
		if(null!=fallback) {
			retVal=fallback.replace(key, value);
			if(retVal) {
				map.put(key, value);
			} else {
				// A rejected replace also drops any local copy so get does not serve a stale
				// value.
				map.remove(key);
			}
		} else {
			map.put(key, value);
			retVal=true;
		}
		return retVal;
	}
	@Override
	public boolean store(Object key, Object value, boolean overwrite) throws CacheFullException {
		boolean retVal=false;
		if(null!=fallback) {
			retVal=fallback.store(key, value, overwrite);
			if(retVal) {
				map.put(key, value);
			}		
		}else if(overwrite) {
			map.put(key, value);
			retVal=true;
		}else {
			// Without a fallback and without overwrite, an existing key is left untouched and
			// false is returned.
			if(map.containsKey(key)){
				retVal=false;	
			}else {
				map.put(key, value);
				retVal=true;
			}
		}
		return retVal;	
	}
	@Override
	public Object get(Object key) {
		Object value = map.get(key);
		if(null == value && null!=fallback) {
			value =  fallback.get(key);
			if(null!=value) map.put(key, value);
		}
		return value;
	}
	@Override
	public void clear() {
		map.clear();
		if(null!=fallback)
			fallback.clear();
	}
	@Override
	public Collection query(Object query) throws CacheStorageException {
		// delegate to fallback
		if(null!=fallback)
			return fallback.query(query);
		return null;
	}
	@Override
	public Object remove(Object key) {
		Object retVal=null;
		if(null!=fallback) {
			retVal = fallback.remove(key);
			map.remove(key);
		} else {
			retVal=map.remove(key);
		}
		return retVal;
	}
	@Override
	public boolean containsKey(Object key) {
		boolean retVal = map.containsKey(key);
		if(!retVal && null!=fallback) {
			// The presence check reads the value through get, so a hit is also cached locally.
			Object value = fallback.get(key);
			if(null!=value) {
				map.put(key, value);
				retVal=true;
			}
		}
		return retVal;
	}
	@Override
	public void init() {
		// delegate to fallback
		if(null!=fallback)
			fallback.init();
	}
	@Override
	public Object execute(Object execution) throws CacheStorageException {
		if(null!=fallback)
			return fallback.execute(execution);
		return null;
	}
	/**
	 * load from fallback 
	 */
	@Override
	public boolean load(Map data) {
		if(null!=fallback)
			return fallback.load(data);
		return false;
	}
	@Override
	public int size() throws CacheStorageException {
		if(null!=fallback)
			return fallback.size();
		// With a fallback the reported size is the fallback's, not the local map's.
		return map.size();
	}

}
