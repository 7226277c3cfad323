package net.rim.web.server.servlets.admincommands.statistics;

import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;

/**
 * Web command which displays form to get statistics required.
 */
public class ShowCustomStatisticsWebCommand extends WebCommand {
  /**
   * Forwards to the custom statistics form.
   */
  public CommandResult execute() throws CommandException {
    // Nothing is read from the session or a service. The command only picks the form view, so no
    // error is ever added.
    CommandResult result = new CommandResult();

    // nothing special for this view -- just display the form and let the user specify params
    result.setForwardExecution(Views.ADMIN_VIEW_CUSTOM_STATS);

    return result;
  }
}
