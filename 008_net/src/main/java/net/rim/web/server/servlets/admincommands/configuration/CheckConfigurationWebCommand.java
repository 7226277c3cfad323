/*
 * Handles submission of a configuration form by checking the posted values against the session's
 * active input form and then handing the session's configuration model to the admin service.
 * Validation messages, a missing admin service and a rejected configuration are all stored as data
 * on one result. Any data sends the user back to the current configuration view. Only a result
 * with no data goes to the confirmation page, which gets a list of old and new values.
 */
package net.rim.web.server.servlets.admincommands.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.app.base.core.service.ServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.ChoiceProperty;
import net.rim.ippp.admin.MDSProperty;
import net.rim.shared.service.admin.MDSConfiguration;

/**
 * Validates the data in the request and creates and merges this new configuration with the existing configuration.
 */
public class CheckConfigurationWebCommand extends ConfigurationWebCommand
{
  @Override
  public CommandResult execute()
    throws CommandException
  {
    CommandResult result = new CommandResult( );

    // The model must already be in the session under the shared key, stored by an earlier
    // configuration command.
    MDSConfiguration config = ( MDSConfiguration ) request.getSession( )
      .getAttribute( CONFIG_MODEL_ATTRIBUTE );

    List inputs = (List) request.getSession( ).getAttribute(
      "active-input-form" );
    // Validation errors, or the no-change message, are stored as data on the result, so on their
    // own they route execute back to the current view.
    PropertyInputFormValidator.validateInputForm( result, inputs, request );

    // Get admin service.
    AdminService admin = null;
    try
    {
      admin = (AdminService) IPProxyServiceApplication.getServiceBroker( ).acquireService(
        "Admin" );
    }
    catch ( ServiceException e )
    {
      // A missing service leaves admin null, so the next block skips the merge and only this error
      // is reported.
      result.setData( "error", ApplicationLogger.getResource(
        "ADMIN_SERVICE_UNAVAILABLE" )
        + " " + e.getMessage( ) );
    }

    try
    {
      if ( admin != null )
      {
        // Runs even when validation already reported errors, so both kinds of data can end up on
        // the same result.
        result.merge( admin.addConfiguration( config ) );
      }
    }
    catch ( ServiceException e )
    {
      result.setData( "error", ApplicationLogger.getResource(
        "INVALID_MDS_CONFIGURATION" )
        + " " + e.getMessage( ) );
    }

    // Any data on the result, from validation, the error entries or the merge, sends the user back
    // to the form.
    if ( result.hasAnyData( ) )
    {
      setViewToCurrent( result );
      return result;
    }
    else
    {
      setResponseAttributes( );
      result.setTarget( "ConfirmConfiguration" );
      return result;
    }
  }

  /**
   * This method sets the appropriate request attributes which can be used by the JSP to display the changes between the old configuration wizard values and the new values
   */
  private void setResponseAttributes( )
  {
    List inputForm = (List) session.getAttribute( "active-input-form" );

    List changedPropertyValues = new ArrayList( );
    for ( int i = 0; i < inputForm.size( ); i++ )
    {
      MDSProperty property = (MDSProperty) inputForm.get( i );
      // Only properties whose tracker reports a change get a row.
      if ( property.getTracker( ).isModified( ) )
      {
        String oldValue = property.getTracker( ).getFirstValue( );
        String newValue = property.getValue( );

        // Choice values are keys into the choice map, so both are swapped for their labels. For
        // example, a key "1" mapped to "On" shows "On", and a key missing from the map becomes
        // null and then an empty string.
        if ( property instanceof ChoiceProperty )
        {
          Map choices = ( (ChoiceProperty) property ).getChoices( );
          if ( oldValue != null )
          {
            oldValue = (String) choices.get( oldValue );
          }
          if ( newValue != null )
          {
            newValue = (String) choices.get( newValue );
          }
        }

        // Convert null values to empty strings
        if ( oldValue == null )
        {
          oldValue = "";
        }
        if ( newValue == null )
        {
          newValue = "";
        }
        changedPropertyValues.add( new PropertyValues( property.getName( ), oldValue, newValue ) );
      }
    }
    request.setAttribute( "changedPropertyValues", changedPropertyValues );
  }

}
