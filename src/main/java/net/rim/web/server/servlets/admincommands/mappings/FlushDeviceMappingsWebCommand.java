/*
 * Clears all device mappings through the admin service and returns to the mappings view with
 * either a success message or the service error. Unlike the add and delete commands, it does not
 * change the "deviceMappings" list held in the session.
 */
package net.rim.web.server.servlets.admincommands.mappings;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;

/**
 * Flushes all device mappings through the admin service.
 */
public class FlushDeviceMappingsWebCommand extends WebCommand
{
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();
        // The forward target is set before the try block, so the error path also lands on the
        // mappings view.
        result.setForwardExecution( DeviceMappingsWebCommand.DEVICE_MAPPINGS_VIEW );

        try
        {
            AdminService admin_svc = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService(
                    "Admin" );
            admin_svc.flushDeviceMappings();
            result.addReturnValue( "", ApplicationLogger.getResource( "OPERATION_SUCCEEDED" ) );
        }
        catch( ServiceException sse )
        {
            // The error reuses the DEVICE_MAPPINGS_UNAVAILABLE text, followed by a space and the
            // service's message.
            result.addError( "exception", ApplicationLogger.getResource( "DEVICE_MAPPINGS_UNAVAILABLE" ) + " "
                    + sse.getMessage() );
        }

        return result;
    }
}
