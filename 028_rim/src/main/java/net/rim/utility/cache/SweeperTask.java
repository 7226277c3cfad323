package net.rim.utility.cache;

import net.rim.server.service.push.storage.logging.StorageLogger;

/**
 * One sweep pass over the parent cache, run repeatedly by its scheduler.
 */
class SweeperTask implements Runnable {
	final ExpiringCache cache;
	
	SweeperTask(ExpiringCache parent) {
		cache=parent;
	}
	
	@Override
	public void run() {
		if(StorageLogger.isEnabled(100)) {
			StorageLogger.log(100, "- Sweeper start");
		}

		// Every throwable is logged and kept inside run(), so a failed pass never escapes to the
		// scheduler.
		try {
			cache.sweepExpired();
		} catch(Throwable t) {
			StorageLogger.log(3, "Got an exception while sweeping expired objects , t="+t);
			StorageLogger.logStackTraceOfThrowable(t);
		} finally {
			if(StorageLogger.isEnabled(100)) {
				StorageLogger.log(100, "- Sweeper end");
			}
		}
	}

	
}
