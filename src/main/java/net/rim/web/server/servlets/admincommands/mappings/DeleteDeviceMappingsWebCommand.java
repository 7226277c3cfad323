package net.rim.web.server.servlets.admincommands.mappings;

import java.util.Arrays;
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

/**
 * Calls the admin service to delete an array of device mappings. After deleting the mappings the command removes them
 * from the list of device mappings stored in the session.
 */
public class DeleteDeviceMappingsWebCommand extends WebCommand
{
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();
        result.setForwardExecution( DeviceMappingsWebCommand.DEVICE_MAPPINGS_VIEW );
        // This is null when no mapping was selected, and that is reported as an error instead of
        // being treated as deleting nothing.
        String mapping_indexes_to_delete[] = request.getParameterValues( "deleteMapping" );

        if( mapping_indexes_to_delete == null )
        {
            result.addError( "1", ApplicationLogger.getResource( "NO_DEVICE_MAPPING_SELECTED" ) );
        }
        else
        {
            // The request parameters are indexes into the list of device mappings stored in the session.
            List device_mappings_in_session = (List)request.getSession().getAttribute( "deviceMappings" );

            // Indexes are resolved against the session list before anything is deleted. They must
            // refer to the list the view was rendered from, and any fetch in between would shift
            // them.
            DeviceMapping[] mappings_to_delete = new DeviceMapping[mapping_indexes_to_delete.length];
            for( int i = 0; i < mapping_indexes_to_delete.length; i++ )
            {
                int mapping_index;
                try
                {
                    mapping_index = Integer.parseInt( mapping_indexes_to_delete[i] );
                    mappings_to_delete[i] = (DeviceMapping)device_mappings_in_session.get( mapping_index );
                }
                catch( NumberFormatException | IndexOutOfBoundsException nfe )
                {
                    result.addError( "exception", ApplicationLogger.getResource( "DEVICE_MAPPING_DELETE_EXCEPTION" )
                            + " " + nfe.getLocalizedMessage() );
                    // A non-numeric or stale index returns before the service is called, so either
                    // the whole selection is sent for deletion or none of it is.
                    return result;
                }
            }

            try
            {
                MDSConfiguration config = (MDSConfiguration)request.getSession().getAttribute( "currentConfiguration" );
                AdminService admin_service = (AdminService)IPProxyServiceApplication.getServiceBroker()
                        .acquireService( "Admin" );

                // The session list is changed only after the service call returns. If it throws,
                // the cached list is left unchanged.
                result.combine( admin_service.deleteDeviceMappings( mappings_to_delete ) );

                // remove the mappings from the list of device mappings stored in the session
                device_mappings_in_session.removeAll( Arrays.asList( mappings_to_delete ) );
                // removeAll matches entries using DeviceMapping.equals. The sort keeps the
                // remaining entries in natural order for the view.
                Collections.sort( device_mappings_in_session );
            }
            catch( ServiceException sse )
            {
                result.addError( "exception", ApplicationLogger.getResource( "DEVICE_MAPPING_DELETE_EXCEPTION" ) + " "
                        + sse.getLocalizedMessage() );
            }
        }
        return result;
    }
}
