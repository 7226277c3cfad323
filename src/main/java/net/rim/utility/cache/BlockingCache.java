package net.rim.utility.cache;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * A bounded blocking object cache. when the add() is called if the cache has no space available, it will block until it get notifed 
 */
public class BlockingCache implements Cache {
	
	/**
	 * max capacity of the cache
	 */
	private int capacity;
	
	/**
	 * underlying map
	 */
	protected Map map;
	
	/**
	 * lock guarding the writes that have to wait for free space
	 */
	final protected Lock lock = new ReentrantLock();
	
	/**
	 * signalled when space becomes available
	 */
	final protected Condition notFull = lock.newCondition();
	
	public BlockingCache(int initialCapacity,int capacity) {
		this.capacity=capacity;
		map = new java.util.concurrent.ConcurrentHashMap(initialCapacity);
	}
	@Override
	public boolean store(Object key, Object value, boolean insert) {
		// With insert, an existing key is overwritten in place and never waits for space; only a
		// new key goes through add and may block.
		if(insert && replace(key,value))
			return true;
		return add(key, value);
	}
	

	/**
	 * Blocks the caller while the map holds capacity or more entries, until remove() or clear()
	 * signals. Returns false and stores nothing if interrupted while waiting.
	 */
	private boolean add(Object key, Object value) {
		final Lock lock=this.lock;
		lock.lock();
		try {
			// Size is checked again after every wakeup, because signalAll wakes all waiters and an
			// earlier one may already have refilled the freed space.
			while (true) {
				
				// Check the 'counter'
				if (map.size() >= capacity) {
					SharedLogger.log(LogService.LEVEL_INFO, " - Capacity is Full. It will be blocked until it has space available ");
					
					try {
						notFull.await();
					} catch (InterruptedException e) {
						// give up without inserting
						Thread.currentThread().interrupt();
						return false;
					}
					
				
				} else {
					map.put(key, value);
					
					return true;
				}
			}
		} finally {
			lock.unlock();
		}
	}
	@Override
	public boolean replace(Object key, Object value) {
		if (map.containsKey(key)) {
			map.put(key, value);
			return true;
		}
		return false;
		
	}
	@Override
	public void clear() {
		final Lock lock=this.lock;
		lock.lock();
		try {
			// Clearing and signalling under the lock means every woken writer sees the emptied
			// map.
			map.clear();
			// notify everybody to accept new data

			try {
				notFull.signalAll();
			} catch(Throwable t) {
				if(SharedLogger.isEnabled(LogService.LEVEL_DEBUG))
				{	
					SharedLogger.log(LogService.LEVEL_DEBUG, "flush(): Got an exception " + t + " while notifying ");
				}				
			}
		} finally {
			lock.unlock();
		}

	}
	@Override
	public Collection query(Object query) {
		// not implemented
		return null;
	}
	@Override
	public Object remove(Object key) {
		Object ret=null;
		final Lock lock=this.lock;
		lock.lock();
		try {
			ret=map.remove(key);
			// Only a real removal frees space, so waiters are signalled only when a value came
			// out.
			if(null!=ret) {
				// signal one object is removed
				try {
					notFull.signalAll();
				} catch(Throwable t) {
					if(SharedLogger.isEnabled(LogService.LEVEL_DEBUG))
					{	
						SharedLogger.log(LogService.LEVEL_DEBUG, "Got an exception " + t + " while notifying ");
					}				
				}
			}
			return ret;
		} finally {
			lock.unlock();
		}
		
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
