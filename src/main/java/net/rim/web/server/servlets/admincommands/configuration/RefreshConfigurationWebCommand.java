/*
 * Asks the admin service to re-check its status and returns to the configuration view with either
 * a success extra or an error value. The base command runs first, so pending form edits are
 * cancelled and the session model is refreshed.
 */
package net.rim.web.server.servlets.admincommands.configuration;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandData;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;

/**
 * This class implements the refresh handler. It asks the admin service
 * to check its status and returns to the configuration view.
 */
public class RefreshConfigurationWebCommand extends ConfigurationWebCommand
{
    /**
     * Default constructor
     */
    public RefreshConfigurationWebCommand()
    {
    }

    @Override
    public CommandData execute()
    {
        CommandData resultData = super.execute();
        AdminService admin = null;
        try
        {
            admin = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService( "Admin" );
        }
        catch( Exception ex )
        {
            // Returns early without calling checkStatus; the view is still the configuration view
            // set by the base command.
            resultData.putValue( "error", ApplicationLogger.getResource( "ADMIN_SERVICE_UNAVAILABLE" ) + " " + ex.getMessage() );
            return resultData;
        }
        try
        {
            admin.checkStatus( true );
            // The success message is added as an extra under an empty key rather than as a value.
            resultData.putExtra( "", ApplicationLogger.getResource( "OPERATION_SUCCEEDED" ) );
        }
        catch( ServiceException2 ex )
        {
            resultData.putValue( "error", ex.getMessage() );
        }

        resultData.setName( Views.CONFIGURATION_VIEW );
        return resultData;
    }
}
