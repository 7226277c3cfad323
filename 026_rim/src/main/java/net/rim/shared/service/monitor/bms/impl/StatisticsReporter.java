package net.rim.shared.service.monitor.bms.impl;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.log.IMLogger;
import net.rim.protocol.iplayer.log.IPLayerLogger;
import net.rim.shared.service.monitor.MonitorService;

/**
 * Thread to report statistics periodically.
 *  
 */
public class StatisticsReporter extends Thread {
	/**
	 * The property is in minutes; the default of 5 gives 5 * 60,000 = 300,000 ms between reports.
	 */
	private final int DEFAULT_INTERVAL_MINUTES = 5;
	private int intervalMillis;
    private boolean running = true;
    private MonitorService monitorService = null;

    /**
     * Statistics reporter ctor
     */
    public StatisticsReporter() {
        intervalMillis = (60 * 1000)	// milliseconds per minute
        					* RimPublicProperties.getInstance().getIntProperty("Statistics.IntervalLengthMinutes", DEFAULT_INTERVAL_MINUTES);	
    }

    
    /**
     * Periodically asks the monitoring service to report the statistics.
     */
    public void run() {

        // wait for more infomration to accumulate
        while (running) {
			try {
				// Sleeping first means the first report comes one full interval after the thread
				// starts.
				sleep(intervalMillis);
			} catch (InterruptedException e) {
			}

            // dispose() clears running before it interrupts, so a wakeup caused by dispose ends
            // the thread without a last report.
            if (!running) {
                break;
            }

            try {
            	// get the monitoring service
                if (monitorService == null){
                    // The service is looked up lazily and kept; if the lookup fails, it is tried
                    // again on the next interval.
                    monitorService = (MonitorService) IPProxyServiceApplication.getServiceBroker()
						.acquireService("Monitor");
                }
	            	
                // report the stats
                monitorService.reportStatistics();
            } catch (Exception e) {
                String msg = "statistics not reported " + e.getLocalizedMessage();
                if (MDSType.isMDSCS()){
					IPLayerLogger.log(1, msg);
                } else {
					IMLogger.log(1, msg);
				}
            }

            
        }
    }


	/**
	 * Dispose of this object.
	 */
    public void dispose() {
        running = false;
        interrupt();
    }

}
