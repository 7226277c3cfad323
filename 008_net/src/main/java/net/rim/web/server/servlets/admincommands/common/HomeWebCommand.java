/*
 * Renders the home page: each call returns a new result targeting Home and does nothing else.
 */
package net.rim.web.server.servlets.admincommands.common;

import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;

/**
 * Command for rendering the home page.
 */
public class HomeWebCommand extends WebCommand {

  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setTarget("Home");
    return result;
  }
}
