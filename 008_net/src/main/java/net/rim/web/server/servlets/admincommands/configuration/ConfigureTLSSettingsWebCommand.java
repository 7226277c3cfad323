package net.rim.web.server.servlets.admincommands.configuration;

import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;

public class ConfigureTLSSettingsWebCommand extends ConfigurationWebCommand
{
  @Override
  public CommandResult execute( )
    throws CommandException
  {
    CommandResult result = super.execute( );
    // Records this page as the current view, so later check, save and cancel results return here.
    request.getSession( ).setAttribute( CURRENT_CONFIG_VIEW_ATTRIBUTE,
      "TLSConfiguration" );
    result.setTarget( "TLSConfiguration" );
    return result;
  }

}
