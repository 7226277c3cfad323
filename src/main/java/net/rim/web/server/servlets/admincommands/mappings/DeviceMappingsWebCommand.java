package net.rim.web.server.servlets.admincommands.mappings;

import java.util.ArrayList;
import java.util.Arrays;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.DeviceMapping;
import net.rim.shared.service.admin.MDSConfiguration;

/**
 * Prepares everything necessary to display the device mappings. Fetches the device mappings of the current
 * configuration from the admin service and stores them in the session so that the JSP can display them.
 */
public class DeviceMappingsWebCommand extends WebCommand
{
    /**
     * Name of the device mappings view.
     */
    final static String DEVICE_MAPPINGS_VIEW = "DeviceMappings";

    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();

        result.setForwardExecution( DEVICE_MAPPINGS_VIEW );

        // when paginating, startIndex is a request parameter; in that case don't fetch any new data.
        if( request.getParameterMap().containsKey( "startIndex" ) )
        {
            return result;
        }

        // otherwise fetch the current set of device mappings
        try
        {
            MDSConfiguration config = (MDSConfiguration)request.getSession().getAttribute( "currentConfiguration" );
            AdminService admin_svc = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService(
                    "Admin" );
            // The mappings are read for the configuration held as "currentConfiguration" in the
            // session.
            DeviceMapping mappings[] = admin_svc.getDeviceMappings( config.getName() );
            // The array is copied into an ArrayList because Arrays.asList has a fixed size. The
            // add and delete commands change this list in place.
            request.getSession().setAttribute( "deviceMappings", new ArrayList( Arrays.asList( mappings ) ) );
        }
        catch( ServiceException sse )
        {
            result.addError( "exception", ApplicationLogger.getResource( "DEVICE_MAPPINGS_UNAVAILABLE" ) + ": "
                    + sse.getMessage() );
        }

        return result;
    }
}
