/*
 * Handles the save or cancel choice for the configuration model kept in the session. Any action
 * other than save, including a missing one, reverts the input form's trackers and reports
 * cancellation. Save passes the model to the admin service's removeConfiguration and returns the
 * result that call gives back. Every path ends on the current configuration view.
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
 * Saves changes made to component configurations.
 */
public class SaveConfigurationWebCommand extends ConfigurationWebCommand
{

  public final static String ACTION_PARAMETER = "action",
    SAVE_ACTION = "save",
    CANCEL_ACTION = "cancel";

  @Override
  public CommandResult execute( )
    throws CommandException
  {
    MDSConfiguration tempModel = (MDSConfiguration) request.getSession( ).getAttribute(
      CONFIG_MODEL_ATTRIBUTE );

    String action = request.getParameter( ACTION_PARAMETER );
    if ( action == null )
    {
      // A missing action counts as cancel, and the match below ignores case, so "SAVE" also saves.
      action = CANCEL_ACTION;
    }

    CommandResult result = null;
    if ( action.equalsIgnoreCase( SAVE_ACTION ) )
    {
      // Save the user changes.
      try
      {
        AdminService admin = (AdminService) IPProxyServiceApplication.getServiceBroker( )
          .acquireService( "Admin" );
        result = admin.removeConfiguration( tempModel );
        result.setOption( "result", ApplicationLogger.getResource( "OPERATION_SUCCEEDED" ) );
        setViewToCurrent( result );
        return result;
      }
      catch ( ServiceException e )
      {
        // result is assigned only when removeConfiguration returns, so after a ServiceException a
        // fresh result is normally made here to carry the error.
        if ( result == null )
        {
          result = new CommandResult( );
        }
        result.setData( "exception", ApplicationLogger.getResource(
          "CONFIGURATION_CREATE_EXCEPTION" )
          + " "
          + e.getMessage( ) );

        cancelOperation( ); // revert changes on error
        setViewToCurrent( result );
        return result;
      }
    }
    cancelOperation( ); // revert changes on cancel
    result = new CommandResult( );
    // The cancel result carries data, which callers of these commands treat like a message to show
    // rather than success.
    result.setData( "cancel", ApplicationLogger.getResource( "OPERATION_CANCELED" ) );
    setViewToCurrent( result );
    return result;

  }
}
