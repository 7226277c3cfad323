/*
 * Asks the admin service to reload the public RIM properties and reports the outcome. Acquiring
 * the service and calling it sit in separate try blocks, so each failure gets its own message.
 */
package net.rim.web.server.servlets.admincommands.configuration;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;

/**
 * Refreshes the publicly modifiable RIM properties through the admin service.
 */
public class RefreshConfigurationWebCommand extends ConfigurationWebCommand
{
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();

        AdminService admin_service = null;
        try
        {
            admin_service = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService(
                    "Admin" );
        }
        catch( ServiceException e )
        {
            result.addError( "error", ApplicationLogger.getResource( "ADMIN_SERVICE_UNAVAILABLE" ) + " "
                    + e.getMessage() );
            // This early return sets no forward target, while a refresh failure below still
            // forwards to the configuration view.
            return result;
        }

        try
        {
            admin_service.refreshRimPublicProperties();
            // The success message is stored under an empty key.
            result.addReturnValue( "", ApplicationLogger.getResource( "OPERATION_SUCCEEDED" ) );
        }
        catch( ServiceException e )
        {
            result.addError( "error", e.getMessage() );
        }

        // go back to main Configuration view
        result.setForwardExecution( Views.ADMIN_VIEW_CONFIGURATION );
        return result;
    }
}
