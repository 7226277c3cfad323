package net.rim.web.server.servlets.admincommands.monitor;

import java.util.List;

import net.rim.monitor.MonitorRPCImpl;
import net.rim.web.server.servlets.admincommands.statistics.StatisticsDisplayConfiguration;

/**
 * Display settings kept in the session. They also carry the status maps of the monitored
 * components.
 */
public class MonitorDisplayConfiguration extends StatisticsDisplayConfiguration
{
    private List statusMaps_;
    
    /**
     * Returns all of the monitored components.
     * @return a list containing data about the monitored components.
     */
    public synchronized List getStatusMaps()
    {
        return statusMaps_;
    }
    
    /**
     * Sets all of the monitored components.
     * @param statusMaps a list containing data about the monitored components.
     */
    public synchronized void setStatusMaps( List statusMaps )
    {
        statusMaps_ = statusMaps;
    }
    
    /**
     * Updates the configuration with the latest stats of the monitored components.
     */
    @Override
    public synchronized void refresh()
    {
        // The parent refresh runs first, and then the list is replaced by a freshly fetched one.
        // Holding this object's lock across both steps keeps getStatusMaps from running between
        // them.
        super.refresh();
        statusMaps_ = new MonitorRPCImpl().getStatusMaps();
    }
}
