/*
 * Base for the configuration page commands. It holds the session keys they share, resets the
 * active input form's value trackers, and picks the view to return to from the session. Run
 * directly, it copies the session's current configuration into the configuration model and targets
 * the configuration page.
 */
package net.rim.web.server.servlets.admincommands.configuration;

import java.util.Iterator;
import java.util.List;

import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.admin.MDSProperty;
import net.rim.ippp.admin.ValueTracker;
import net.rim.shared.service.admin.MDSConfiguration;

public class ConfigurationWebCommand extends WebCommand
{

  public static final String CONFIG_MODEL_ATTRIBUTE = "configModel";
  public static final String CURRENT_CONFIG_VIEW_ATTRIBUTE = "current-config-view";

  /**
   * Calls commit on each property's tracker in the session's active input form. A missing form, or
   * a property without a tracker, is skipped without error.
   */
  public void cancelOperation( )
  {
    List inputForm = (List) request.getSession( ).getAttribute(
      "active-input-form" );

    if ( inputForm != null )
    {
      for ( Iterator itr = inputForm.iterator( ); itr.hasNext( ); )
      {
        MDSProperty property = (MDSProperty) itr.next( );

        ValueTracker tracker = property.getTracker( );
        if ( tracker != null )
        {
          tracker.commit( ); // roll back any previous changes
        }
      }
    }
  }

  /**
   * Falls back to the general configuration view when no page has recorded a current view in the
   * session.
   */
  public void setViewToCurrent( CommandResult result )
  {
    String currentView = (String) request.getSession( ).getAttribute( CURRENT_CONFIG_VIEW_ATTRIBUTE );
    if ( currentView == null )
    {
      currentView = "GeneralConfiguration";
    }
    result.setTarget( currentView );
  }

  public CommandResult execute( )
    throws CommandException
  {
    // Reset all the input forms to their beginning value (ie. undo any changes).
    cancelOperation( );

    CommandResult result = new CommandResult( );

    MDSConfiguration config = (MDSConfiguration) request.getSession( ).getAttribute(
      "currentConfiguration" );
    // When no current configuration is in the session, any earlier model is left in place rather
    // than cleared.
    if ( config != null )
    {
      request.getSession( ).setAttribute( CONFIG_MODEL_ATTRIBUTE, config );
    }
    result.setTarget( "Configuration" );
    return result;
  }
}
