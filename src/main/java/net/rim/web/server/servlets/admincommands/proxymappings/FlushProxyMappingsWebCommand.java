package net.rim.web.server.servlets.admincommands.proxymappings;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;

/**
 * Web command used to flush all the proxy mappings
 */
public class FlushProxyMappingsWebCommand extends WebCommand {

  /**
   * Flushes all the proxy mappings
   *
   * @return A <code>CommandResult</code> representation of the model data and errors
   * @exception CommandException
   *   Exception thrown by the Command execution framework when the command workflow errors out
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    // Success and failure both return to the proxy mappings view.
    result.setForwardExecution(Views.VIEW_PROXY_MAPPINGS);

    try {
      AdminService adminService =
          (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
      adminService.flushProxyMappings();

      // The success message is added only when flushProxyMappings returns without throwing. The
      // "proxyMappings" list in the session is not changed here.
      result.addReturnValue("", ApplicationLogger.getResource("OPERATION_SUCCEEDED"));
    } catch (ServiceException e) {
      result.addError("exception", ApplicationLogger.getResource("PROXY_MAPPING_FLUSH_EXCEPTION") + " "
          + e.getLocalizedMessage());
    }

    return result;
  }
}
