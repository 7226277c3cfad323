package net.rim.web.server.servlets.admincommands.common;

import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;

/**
 * This command is used to initialize a session so that all its needed attributes
 * are present for the pages to be rendered correctly.
 */
public class InitializeSessionWebCommand extends WebCommand {

  /**
   * ChangeServerWebCommand fills the session configurations. The session is marked initialized
   * even if that step failed.
   */
  public CommandResult execute() throws CommandException {
    WebCommand command = new ChangeServerWebCommand();
    command.initialize(servletContext, request, response);
    CommandResult result = command.execute();
    String originalPath = (String) request.getAttribute("originalPath");
    request.getSession().setAttribute("initialized", "true");
    // A data map carries an error message. In that case the Home view is shown instead of
    // forwarding.
    if (originalPath != null && result.getDataMap() == null) {
      //There are no errors (no raw data).
      try {
        servletContext.getRequestDispatcher(originalPath).forward(request, response);
        // The forward has already written the response, so no view target is left to render.
        result.setTarget((String) null);
      } catch (Exception e) {
        throw new CommandException(e);
      }
    }
    return result;
  }
}
