/*
 * Runs the base command, records the PAP settings page under the session's current-view key, and
 * names the result after it.
 */
package net.rim.web.server.servlets.admincommands.configuration;

import net.rim.shared.command.CommandData;

public class ConfigurePAPSettingsWebCommand extends ConfigurationWebCommand
{
  @Override
  public CommandData execute( )
  {
    CommandData result = super.execute( );
    request.getSession( ).setAttribute( CURRENT_CONFIG_VIEW_KEY,
      "PAPConfiguration" );
    result.setName( "PAPConfiguration" );
    return result;
  }

}
