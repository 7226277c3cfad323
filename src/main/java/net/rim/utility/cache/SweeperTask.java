package net.rim.utility.cache;

import net.rim.shared.SharedLogger;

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
		if(SharedLogger.isEnabled(100)) {
			SharedLogger.log(100, "- Sweeper start");
		}

		// Every throwable is logged and kept inside run(), so a failed pass never escapes to the
		// scheduler.
		try {
			cache.sweepExpired();
		} catch(Throwable t) {
			SharedLogger.log(3, "Got an exception while sweeping expired objects , t="+t);
			SharedLogger.logStackTraceOfThrowable(t);
		} finally {
			if(SharedLogger.isEnabled(100)) {
				SharedLogger.log(100, "- Sweeper end");
			}
		}
	}

	
}
