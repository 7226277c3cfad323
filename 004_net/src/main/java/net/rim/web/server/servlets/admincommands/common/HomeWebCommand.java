/*
 * Forwards to the common home view, returning a result with no errors or return values.
 */
package net.rim.web.server.servlets.admincommands.common;

import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;

public class HomeWebCommand extends WebCommand {

  /**
   * @see net.rim.shared.command.WebCommand#execute()
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setForwardExecution(Views.ADMIN_VIEW_HOME);    
    return result;
  }
}
