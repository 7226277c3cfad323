package net.rim.web.server.servlets.admincommands.statistics;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.monitor.StatisticsMonitor;
import net.rim.ippp.mds.server.core.service.PushServiceException;

/**
 * Handler class for Statistics report page.
 */
public class StatisticsWebCommand extends WebCommand
{
    /**
     * Prepares the display configuration and directs the request to the statistics page.
     * 
     * @return A CommandResult object containing information regarding the target
     *         URL, as well as any attributes that might have been set in the session.
     * @throws net.rim.ippp.command.CommandException
     */
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();
        StatisticsDisplayConfiguration displayConfig = (StatisticsDisplayConfiguration)request.getSession().getAttribute(
                StatisticsDisplayConfiguration.BEAN_NAME );

        // A new bean is stored only when statistics loaded, so a failed load is retried on the
        // next visit. An existing bean is refreshed, so the available list follows the server
        // while the user's choices are kept.
        if( displayConfig == null ) {
            displayConfig = new StatisticsDisplayConfiguration();
            if( displayConfig.getAllMDSStats() == null ) {
                result.setData( "submission-errors", ApplicationLogger.getResource( "STATS_NOT_AVAILABLE" ) );
            } else {
                request.getSession().setAttribute( StatisticsDisplayConfiguration.BEAN_NAME, displayConfig );
            }
        } else {
            displayConfig.refresh();
        }

        try {
            // Make sure the statistics monitoring service is actively being
            // recorded. If not, then notify as a warning.
            StatisticsMonitor monitor;
            monitor = (StatisticsMonitor)IPProxyServiceApplication.getServiceBroker().acquireService( "Monitor" );

            if( monitor != null )
            {
                // A stopped monitor only adds a warning; the page is still shown.
                if( !monitor.isRunning4() )
                {
                    result.setOption( ApplicationLogger.getResource( "WARNING" ), ApplicationLogger.getResource( "PERSISTENCE_STRATEGY_NOT_AVAILABLE_1" ) + " " + monitor.getUptimeMillis() + " " + ApplicationLogger.getResource( "PERSISTENCE_STRATEGY_NOT_AVAILABLE_2" ) );
                }
            }
            else
            {
                result.setData( "submission-errors", ApplicationLogger.getResource( "MONITOR_SERVICE_UNAVAILABLE" ) );
            }
        }
        catch( PushServiceException exc )
        {
            result.setData( "submission-errors", ApplicationLogger.getResource( "MONITOR_SERVICE_UNAVAILABLE" ) + "" + exc.getMessage() );
        }

        // The target is set on every path, so errors are reported on the statistics page itself.
        result.setTarget( "Statistics" );
        return result;
    }
}
