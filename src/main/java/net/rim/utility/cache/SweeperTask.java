/*
 * Runnable that ExpiringCache schedules to run its sweepExpired at a fixed delay.
 */
package net.rim.utility.cache;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

class SweeperTask implements Runnable {
	final ExpiringCache cache;
	
	SweeperTask(ExpiringCache parent) {
		cache=parent;
	}
	
	@Override
	public void run() {
		if(SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
			SharedLogger.log(LogService.LEVEL_ALL, "- Sweeper start");
		}

		// Any Throwable from the sweep is logged with its stack trace and does not leave run().
		try {
			cache.sweepExpired();
		} catch(Throwable t) {
			SharedLogger.log(LogService.LEVEL_INFO, "Got an exception while sweeping expired objects , t="+t);
			SharedLogger.logStackTraceOfThrowable(t);
		} finally {
			if(SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
				SharedLogger.log(LogService.LEVEL_ALL, "- Sweeper end");
			}
		}
	}

	
}
