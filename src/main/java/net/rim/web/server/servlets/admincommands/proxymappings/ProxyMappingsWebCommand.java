package net.rim.web.server.servlets.admincommands.proxymappings;

import java.util.ArrayList;
import java.util.Arrays;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ProxyMapping;

/**
 * Web command used to populate proxy mappings
 */
public class ProxyMappingsWebCommand extends WebCommand {

  /**
   * Retrieves the proxy mappings display view
   *
   * @return A <code>CommandResult</code> representation of the model data and errors
   * @exception CommandException
   *   Exception thrown by the Command execution framework when the command workflow errors out
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setForwardExecution(Views.VIEW_PROXY_MAPPINGS);

    // no startIndex, so reload the proxy mappings of the current configuration
    if (!request.getParameterMap().containsKey("startIndex")) {
      // When startIndex is present, the list already in the session is shown as it is, without
      // calling the service.
      try {
        // The name of the session's current configuration selects which mappings are loaded.
        MDSConfiguration config = (MDSConfiguration)request.getSession().getAttribute("currentConfiguration");
        AdminService adminService =
            (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
        ProxyMapping[] pmlist = adminService.getProxyMappings(config.getName());
        // Arrays.asList gives a fixed-size list. Copying it into an ArrayList lets the add and
        // delete commands addAll, removeAll and sort the session list in place.
        request.getSession().setAttribute("proxyMappings", new ArrayList<ProxyMapping>(Arrays.asList(pmlist)));
      } catch (ServiceException e) {
        result.addError("exception", ApplicationLogger.getResource("PROXY_MAPPING_DISPLAY_EXCEPTION") + " "
            + e.getLocalizedMessage());
      }
    }

    return result;
  }
}
