/*
 * Runs ChangeServerWebCommand on the current request to choose the session's server, then marks
 * the session initialized. When an originalPath request attribute is present and no errors
 * occurred, it forwards straight to that path.
 */
package net.rim.web.server.servlets.admincommands.common;

import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;

public class InitializeSessionWebCommand extends WebCommand {

  /**
   * @see net.rim.shared.command.WebCommand#execute()
   */
  public CommandResult execute() throws CommandException {

    WebCommand command = new ChangeServerWebCommand();
    command.initialize(ctx_, request_, response_);
    CommandResult result = command.execute();
    String originalPath = (String)request_.getAttribute("originalPath");
    // Set even when the server change reported errors.
    request_.getSession().setAttribute("initialized", "true");
    
    if (originalPath != null && result.getErrors() == null) {
      try {
        ctx_.getRequestDispatcher(originalPath).forward(request_, response_);
        // The response has already been forwarded, so the result carries no forward view.
        result.setForwardExecution(null);
      } catch (Exception e) {
        throw new CommandException(e);
      }
    }
    return result;
  }
}
