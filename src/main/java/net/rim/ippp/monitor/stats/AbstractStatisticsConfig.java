/*
 * Base type holding statistics configuration properties and an enabled flag, off by default.
 */
package net.rim.ippp.monitor.stats;

import java.util.Properties;

public abstract class AbstractStatisticsConfig {

	public Properties properties = null;
	public boolean enabled = false;
	
}
