package net.rim.utility.cache;

import java.util.LinkedHashMap;
import java.util.Map;

class SynchronizedLruMap extends LinkedHashMap {
	static final private long serialVersionUID = 1L;
	final BoundedCache owner;
	
	final int maxEntries;
	
		
	SynchronizedLruMap(BoundedCache _owner,int initialCapacity,int maxEntries) {
	    super(initialCapacity, 0.75f, true);
	    owner=_owner;
	    this.maxEntries=maxEntries;
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry eldest){
		// Once a put pushes size past maxEntries, the least recently accessed entry is dropped. With a
		// cap of 2, the third key evicts the least recently used one.
		if(size() > maxEntries){
			return true;
		}
		return false;	
	}
}
