package net.rim.shared.service.monitor.file;

import java.util.Properties;

/**
 * Base class for monitor strategies; holds the configuration properties and the availability flag.
 */

public abstract class MonitorStrategyBase
{

    protected Properties properties = null;
    /**
     * Stays false until a subclass sets it.
     */
    protected boolean available = false;
}
