package net.rim.ippp.monitor.persistence;

import java.util.Properties;

/**
 * A class that can be extended by Statistics classes requiring configuration
 */
public abstract class AbstractStatisticsConfig
{
    /** the configuration properties */
    public Properties properties = null;

    /**
     * indicates whether or not this instance is enabled
     */
    public boolean enabled = false;
}
