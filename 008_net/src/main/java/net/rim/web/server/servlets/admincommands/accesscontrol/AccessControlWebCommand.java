/*
 * Shows the access control main page by returning a result whose target is AccessControl, with no
 * data read or checked.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;

/**
 * Access control main page
 */
public class AccessControlWebCommand extends WebCommand {

  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setTarget("AccessControl");
    return result;
  }
}
