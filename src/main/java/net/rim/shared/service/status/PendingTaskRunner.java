package net.rim.shared.service.status;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Asks the HealthMonitor to process its pending work
 * and logs any failure.
 * 
 */
public class PendingTaskRunner implements Runnable {

	public PendingTaskRunner() {
		
	}
	
	public void run() {
	
		try {
			HealthMonitor.getInstance().processPending();
		} catch(Exception e) {
			// Some exceptions carry no message, so the class name keeps the log line non-empty.
			String msg = e.getMessage();
			if(msg==null) msg = e.getClass().getName();
			SharedLogger.log(LogService.LEVEL_ERROR, msg);
		}
		
	}
	
}
