package net.rim.utility.cache;

import java.util.LinkedHashMap;
import java.util.Map;

class LruEvictionMap extends LinkedHashMap {
	static final private long serialVersionUID = 1L;
	final FallbackCache owner;
	
	final int maxEntries;
	
		
	LruEvictionMap(FallbackCache _owner,int initialCapacity,int maxEntries) {
	    super(initialCapacity, 0.75f, true);
	    owner=_owner;
	    this.maxEntries=maxEntries;
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry eldest){
		// Caps the map at maxEntries: a put that makes size exceed it removes the least recently
		// used entry.
		if(size() > maxEntries){
			return true;
		}
		return false;	
	}
}
