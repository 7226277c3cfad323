/*
 * Adds one email-to-PIN mapping for the configuration stored in the session as
 * "currentConfiguration". Both parameters are validated, and every error is collected before the
 * command returns. The mapping is then sent to the admin service. It is also added to the session
 * list "deviceMappings", which DeviceMappingsWebCommand fills, and that list is re-sorted.
 */
package net.rim.web.server.servlets.admincommands.mappings;

import java.util.Collections;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.DeviceMapping;
import net.rim.shared.service.admin.MDSConfiguration;

import net.rim.shared.device.PinUtils;

/**
 * Adds a device mapping entry through the admin service and to the list of device mappings stored in the session.
 */
public class AddDeviceMappingWebCommand extends WebCommand
{
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();
        // The forward target is set first, so every return path, including validation failures,
        // lands on the mappings view.
        result.setForwardExecution( DeviceMappingsWebCommand.DEVICE_MAPPINGS_VIEW );

        String email = request.getParameter( "email" );
        String pin = request.getParameter( "pin" );

        // Only an empty string is rejected here; a null email passes this check.
        if( "".equals( email ) )
        {
            result.addError( "1", ApplicationLogger.getResource( "INVALID_EMAIL" ) );
        }

        long pin_val = 0L;
        try
        {
            // A bad PIN records an error but does not return, so an email error and a PIN error
            // are reported together.
            pin_val = PinUtils.getLongPin( pin );
        }
        catch( NumberFormatException nfe )
        {
            result.addError( "submission-error", ApplicationLogger.getResource( "INVALID_PIN" ) );
        }

        // Reached after both checks, so the service never sees a mapping built from input that
        // failed them; the zero left in pin_val on a parse failure is never used.
        if( result.hasErrors() ) return result;

        try
        {
            MDSConfiguration config = (MDSConfiguration)request.getSession().getAttribute( "currentConfiguration" );
            DeviceMapping mapping_to_add = new DeviceMapping( config.getName(), email, pin_val );
            AdminService admin_svc = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService(
                    "Admin" );

            // Errors carried in the service's returned result are merged into this result, but the
            // session list is still updated; only a ServiceException skips the update.
            result.combine( admin_svc.addDeviceMappings( new DeviceMapping[] { mapping_to_add } ) );

            // update the list of device mappings now stored in the session
            List device_mappings_in_session = (List)request.getSession().getAttribute( "deviceMappings" );
            device_mappings_in_session.add( mapping_to_add );
            // Sorting relies on DeviceMapping's natural ordering, so the new entry takes its
            // sorted place in the displayed list.
            Collections.sort( device_mappings_in_session );

        }
        catch( ServiceException sse )
        {
            result.addError( "exception", ApplicationLogger.getResource( "DEVICE_MAPPING_ADD_EXCEPTION" ) + " "
                    + sse.getMessage() );
        }

        return result;
    }
}
