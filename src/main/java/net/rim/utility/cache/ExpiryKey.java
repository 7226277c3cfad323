/*
 * Entry in an ExpiringCache's expiryQueue that orders keys by expiry time, then by the cache key
 * for equal times.
 */
package net.rim.utility.cache;

import java.util.Date;

class ExpiryKey implements Comparable {
	final long expiredTime;
	final Comparable key;
	final ExpiringCache cache;
	
	ExpiryKey(ExpiringCache parent,long expiredTime,Comparable key) {
		this.cache=parent;
		this.expiredTime=expiredTime;
		this.key=key;
	}
	
	final Comparable getKey() {
		return key;
	}
	
	final long getExpiredTime() {
		return expiredTime;
	}
	
	@Override
	public String toString(){
		return "key="+key+"|expiredTime="+new Date(expiredTime);
	}

	/**
	 * Equal time and key compare as 0, which the sorted set treats as the same element; the cache
	 * field takes no part.
	 */
	public int compareWith(ExpiryKey oi) {
		int result=-1;
		
		if(expiredTime < oi.expiredTime)
			result=-1;
		else if(expiredTime > oi.expiredTime)
			result=1;
		else
			result=key.compareTo(oi.key);

		return result;
	}

	@Override
	public int compareTo(Object obj) {
		return compareWith((ExpiryKey)obj);
	}
}
