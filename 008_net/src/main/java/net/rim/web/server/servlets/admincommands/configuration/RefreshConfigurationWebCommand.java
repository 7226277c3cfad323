/*
 * Asks the admin service to refresh the configuration and reports the outcome on a result aimed at
 * the configuration page. If the service cannot be obtained, the error is returned at once. A
 * failed refresh stores the exception message under the error key, and success adds an option
 * under an empty key.
 */
package net.rim.web.server.servlets.admincommands.configuration;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.app.base.core.service.ServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.shared.service.admin.MDSConfiguration;

/**
 * Refreshes the configuration through the admin service.
 */
public class RefreshConfigurationWebCommand extends ConfigurationWebCommand
{

  @Override
  public CommandResult execute( )
    throws CommandException
  {
    CommandResult result = new CommandResult( );
    MDSConfiguration config = null;

    AdminService admin;
    try
    {
      admin = (AdminService) IPProxyServiceApplication.getServiceBroker( ).acquireService(
        "Admin" );
    }
    catch ( ServiceException e )
    {
      result.setData( "error", ApplicationLogger.getResource(
        "ADMIN_SERVICE_UNAVAILABLE" )
        + " " + e.getMessage( ) );
      // Returning here skips setTarget, so this result carries no target.
      return result;
    }

    // Refresh the configuration.
    try
    {
      admin.refreshConfiguration( );
      result.setOption( "", ApplicationLogger.getResource( "OPERATION_SUCCEEDED" ) );
    }
    catch ( ServiceException e )
    {
      result.setData( "error", e.getMessage( ) );
    }

    result.setTarget( "Configuration" );
    return result;
  }
}
