/*
 * Creates a named MDS configuration, saves it and makes it the one being edited. The "name"
 * parameter is checked first. The admin service, taken from the service broker, then builds and
 * persists the configuration, and the model is kept in the session as "configModel".
 * ChangeServerWebCommand then runs on the same request and response, with "currentConfiguration"
 * set to the new name. A missing name or a ServiceException forwards back to the configuration
 * list view with an error.
 */
package net.rim.web.server.servlets.admincommands.configuration;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.web.server.servlets.admincommands.common.ChangeServerWebCommand;

/**
 * Creates a new MDS configuration.
 */
public class CreateNewConfigurationWebCommand extends ConfigurationWebCommand
{
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();

        // Read the new configuration name.
        String configuration_name = request_.getParameter( "name" );

        // Make sure the configuration name is not empty.
        if( configuration_name == null || configuration_name.equals( "" ) )
        {
            // Both a null and an empty name stop here, before the admin service is acquired, so
            // nothing is created or saved.
            result.addError( "submission-error", ApplicationLogger.getResource( "CONFIGURATION_NAME_REQUIRED" ) );
            result.setForwardExecution( Views.ADMIN_VIEW_CONFIGURATION );
            return result;
        }

        try
        {
            AdminService admin_svc = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService(
                    "Admin" );

            // create the model object which will store the properties modified by the user.
            MDSConfiguration config_model = admin_svc.createNewConfiguration( configuration_name );
            admin_svc.saveMDSConfiguration( config_model );

            // store the model in the session.
            request_.getSession().setAttribute( "configModel", config_model );

            result.addReturnValue( "result", ApplicationLogger.getResource( "OPERATION_SUCCEEDED" ) );

            // Load the configuration into MDS
            ChangeServerWebCommand load_command = new ChangeServerWebCommand();
            // The nested command shares this request, so it can see the "currentConfiguration"
            // attribute only because that attribute is set before its execute call.
            load_command.initialize( ctx_, request_, response_ );
            request_.setAttribute( "currentConfiguration", config_model.getName() );
            load_command.execute();
            // Now forward to the new configuration.
            result.setForwardExecution( Views.ADMIN_VIEW_GENERAL_CONFIGURATION );

        }
        catch( ServiceException e )
        {
            // The localized prefix and the service's message are joined with a single space to
            // form the error text.
            result.addError( "Exception", ApplicationLogger.getResource( "CONFIGURATION_CREATE_EXCEPTION" ) + " "
                    + e.getMessage() );
            result.setForwardExecution( Views.ADMIN_VIEW_CONFIGURATION );
            return result;
        }

        return result;
    }
}
