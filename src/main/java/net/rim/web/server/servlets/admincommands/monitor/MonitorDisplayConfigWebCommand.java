package net.rim.web.server.servlets.admincommands.monitor;

import net.rim.web.server.servlets.admincommands.statistics.StatisticsConfigurationAbstractWebCommand;
import net.rim.web.server.servlets.admincommands.statistics.StatisticsDisplayConfiguration;

/**
 * WebCommand to supply data structures to the Monitor Display Config page.
 */
public class MonitorDisplayConfigWebCommand extends StatisticsConfigurationAbstractWebCommand
{
	/**
	 * The name of the view to be forwarded to.
	 */
    protected String getConfigView()
	{
		// Forwarded to after configuration, in place of the base class's view.
		return Views.ADMIN_VIEW_MONITOR_DISPLAY_CONFIG;
	}

	/**
	 * Creates an empty <code>StatisticsDisplayConfiguration</code> which can be
     * filled with statistics to display.
	 * @return Empty <code>StatisticsDisplayConfiguration</code>
	 */
	protected StatisticsDisplayConfiguration createDisplayConfig()
	{
		// Returning the monitor subclass makes refresh also fetch the status maps.
		return new MonitorDisplayConfiguration();
	}
}
