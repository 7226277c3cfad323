package net.rim.web.server.servlets.admincommands.proxymappings;

import java.util.Collections;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.ProxyMapping;

/**
 * Web command used to add proxy mappings
 */
public class AddProxyMappingWebCommand extends WebCommand {

  public static final String ADD_ACTION = "Add";
  public static final String ADD_WEBCOMMAND = "AddProxyMapping";

  /**
   * Adds a proxy mapping
   *
   * @return A <code>CommandResult</code> representation of the model data and errors
   * @exception CommandException
   *   Exception thrown by the Command execution framework when the command workflow errors out
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    // Every outcome, including a cancel or a service failure, returns to the proxy mappings view.
    result.setForwardExecution(Views.VIEW_PROXY_MAPPINGS);

    // Any action value other than "Ok", in any letter case, cancels the add without touching the
    // session.
    if (!request.getParameter("action").equalsIgnoreCase("Ok")) {
      // The action was not confirmed on the confirm page
      result.addError("", ApplicationLogger.getResource("OPERATION_CANCELED"));
      return result;
    }

    List proxyMappings = (List)request.getSession().getAttribute("proxyMappings");
    List changeList = (List)request.getSession().getAttribute("changeList");
    // The pending changes are taken out of the session before the service call, so they are
    // discarded even when the add fails.
    request.getSession().removeAttribute("changeList");
    if (changeList == null) {
      result.addError("", ApplicationLogger.getResource("OPERATION_CANCELED"));
      return result;
    }
    ProxyMapping[] pmlist = (ProxyMapping[])changeList.toArray(new ProxyMapping[changeList.size()]);

    try {
      AdminService adminService =
          (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
      result.combine(adminService.addProxyMappings(pmlist));
      // The cached list in the session grows only when addProxyMappings did not throw. It is then
      // re-sorted by ProxyMapping's natural ordering.
      proxyMappings.addAll(changeList);
      Collections.sort(proxyMappings);
    } catch (ServiceException e) {
      result.addError("exception", ApplicationLogger.getResource("PROXY_MAPPING_ADD_EXCEPTION") + " "
          + e.getLocalizedMessage());
    }

    return result;
  }
}
