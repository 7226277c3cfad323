package net.rim.web.server.servlets.admincommands.statistics;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.monitor.MonitorService;
import net.rim.ippp.platform.server.core.web.PushCancelResult;
import net.rim.ippp.platform.server.core.web.PushException;
import net.rim.ippp.platform.server.core.web.WebCommand;

/**
 * This command is responsible for displaying statistical information that is collected by the 
 * MonitorService.  If no session attribute can be found with a statistical display model,
 * a new one is created and placed on the session.  Otherwise, the existing model is refreshed.
 */
public class StatisticsWebCommand extends WebCommand {
    
    public StatisticsWebCommand() {
    }

    /* 
     * (non-Javadoc)
     * @see net.rim.ippp.platform.server.core.web.WebCommand#execute()
     */
    public PushCancelResult execute() throws PushException {
    	
        //retrieve a reference to the current statistics model object (or create one if needed)
        PushCancelResult result = new PushCancelResult();
        StatisticsDisplayConfiguration displayConfig =
                (StatisticsDisplayConfiguration)request.getSession().getAttribute(StatisticsDisplayConfiguration.BEAN_NAME);
        // A new configuration is stored only when statistics loaded, so a later request tries
        // again. An existing configuration is refreshed so the page shows current statistics.
        if(displayConfig == null) {
            displayConfig = new StatisticsDisplayConfiguration();
            //Display error if we weren't able to get any MDS statistics
            if(displayConfig.getAllMDSStats() == null) {
                result.addError("submission-errors", ApplicationLogger.getResource("STATS_NOT_AVAILABLE"));
            } else {
                request.getSession().setAttribute(StatisticsDisplayConfiguration.BEAN_NAME, displayConfig);
            }
        } else {
        	displayConfig.refresh();
        }
        
        //If the monitoring service can't be acquired, report that it isn't available
        MonitorService monitor = null;
        // Failing to acquire the monitor is reported as an error, but the statistics view is still
        // rendered.
        try {
        	monitor = (MonitorService) IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");

        	//If we can contact the MonitorService, warn when it isn't running
        	if(monitor != null) {
	        	// A monitor that is reachable but not running only adds a warning, which includes
	        	// its current time.
	        	if(!(monitor.isRunning())) {
	                result.addWarning(ApplicationLogger.getResource("WARNING"), ApplicationLogger.getResource("PERSISTENCE_STRATEGY_NOT_AVAILABLE_1") + " " 
	                		 + monitor.getCurrentTime() + " " + ApplicationLogger.getResource("PERSISTENCE_STRATEGY_NOT_AVAILABLE_2"));
	        	}      		     
        	} else {
        		result.addError("submission-errors", ApplicationLogger.getResource("MONITOR_SERVICE_UNAVAILABLE"));
        	}
        } catch( ServiceException e) {
        	result.addError("submission-errors", ApplicationLogger.getResource("MONITOR_SERVICE_UNAVAILABLE") + "" + e.getMessage());
        }
        // Set on every path, so the view renders even after errors.
        result.setView(Views.STATISTICS_VIEW);
        return result;
    }
}
