/*
 * Takes a configuration name from the request and returns a submission error to the configuration
 * page when it is missing. Otherwise it looks the name up through the admin service and passes the
 * found configuration to removeConfiguration. It then stores that configuration as the session's
 * model and runs a server-change command for it before targeting the general configuration page. A
 * ServiceException from any of these service calls returns an error to the configuration page
 * instead.
 */
package net.rim.web.server.servlets.admincommands.configuration;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.app.base.core.service.ServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.web.server.servlets.admincommands.common.ChangeServerWebCommand;

/**
 * Creates a new configuration and sets that configuration to be the current configuration.
 */
public class CreateNewConfigurationWebCommand extends ConfigurationWebCommand
{

  @Override
  public CommandResult execute( )
    throws CommandException
  {
    // Get the name parameter.
    CommandResult result = new CommandResult( );

    String configName = request.getParameter( "name" );

    // A missing parameter and an empty string both count as no name, while a name made only of
    // spaces is accepted.
    if ( configName == null || configName.equals( "" ) )
    {
      result.setData( "submission-error",
        ApplicationLogger.getResource( "CONFIGURATION_NAME_REQUIRED" ) );
      result.setTarget( "Configuration" );
      return result;
    }

    // Create a new configuration for this config name.
    try
    {
      AdminService admin = (AdminService) IPProxyServiceApplication.getServiceBroker( ).acquireService(
        "Admin" );

      MDSConfiguration config = admin.findConfiguration( configName );
      admin.removeConfiguration( config );

      request.getSession( ).setAttribute( CONFIG_MODEL_ATTRIBUTE, config );

      result.setOption( "result", ApplicationLogger.getResource( "OPERATION_SUCCEEDED" ) );

      // Change to the new configuration.
      ChangeServerWebCommand command = new ChangeServerWebCommand( );
      // The nested command shares this command's context, request and response, and the name is
      // set on the request before it runs. Its own result is dropped; only this command's result
      // is returned.
      command.initialize( servletContext, request, response );
      request.setAttribute( "currentConfiguration", config.getName( ) );
      command.execute( );

      result.setTarget( "GeneralConfiguration" );

    }
    catch ( ServiceException e )
    {
      result.setData( "Exception", ApplicationLogger.getResource(
        "CONFIGURATION_CREATE_EXCEPTION" )
        + " " + e.getMessage( ) );
      result.setTarget( "Configuration" );
    }
    return result;
  }
}
