/*
 * Prepares the monitor display page using a MonitorDisplayConfiguration kept in the HTTP session
 * under "statDisplayConfig". A missing one is created and stored only if it has MDS statistics;
 * otherwise an error value is set. An existing one is refreshed.
 */
package net.rim.web.server.servlets.admincommands.monitor;

import javax.servlet.http.HttpSession;

import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandData;
import net.rim.shared.command.WebCommand;

public class ViewMonitorDisplayWebCommand extends WebCommand
{
	/**
	 * @see WebCommand#execute()
	 */
	public CommandData execute() throws CommandException
	{
		CommandData result = new CommandData();

		HttpSession session = request.getSession();

		MonitorDisplayConfiguration displayConfig = (MonitorDisplayConfiguration)session.getAttribute( "statDisplayConfig" );

		// Create a new StatisticsDisplayConfiguration, if one does not already exist.
		if ( displayConfig == null ) 
		{
			displayConfig = new MonitorDisplayConfiguration();
			// It is not stored when statistics are missing, so the next request tries to create it
			// again.
			if ( displayConfig.getAllMDSStats() == null )
			{
				result.putValue("error", ApplicationLogger.getResource("STATS_NOT_AVAILABLE") );
			} 
			else 
			{
				session.setAttribute( "statDisplayConfig", displayConfig );
			}
		} 
		else
		{
			displayConfig.refresh();
		}

		// When an error is set, the request goes to the monitor view rather than the display page.
		if (!result.hasValues()) 
		{
			result.setName( Views.ADMIN_VIEW_MONITOR_DISPLAY );
		} 
		else 
		{
			result.setName( Views.ADMIN_VIEW_MONITOR );
		}
		
        return result;
	}
}
