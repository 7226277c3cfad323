/*
 * Deletes the proxy mappings that the session's "changeList" holds, once the user confirms with
 * "Ok". It calls the Admin service, then removes the same mappings from the session's
 * "proxyMappings" list, which ProxyMappingsWebCommand stores, and re-sorts that list. Every path
 * forwards to the proxy mappings view, and cancellation, a missing change list or a
 * ServiceException are reported as errors on the result.
 */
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
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ProxyMapping;

/**
 * Web command used to delete proxy mappings
 */
public class DeleteProxyMappingsWebCommand extends WebCommand {

  public static final String DELETE_ACTION = "Delete";
  public static final String DELETE_WEBCOMMAND = "DeleteProxyMappings";
  public static final String DELETE_PMLIST = "proxyMappingsToDelete";

  /**
   * Deletes proxy mappings
   *
   * @return A <code>CommandResult</code> representation of the model data and errors
   * @exception CommandException
   *   Exception thrown by the Command execution framework when the command workflow errors out
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setForwardExecution(Views.VIEW_PROXY_MAPPINGS);

    // Any action other than "Ok", compared without case, cancels before the session is touched, so
    // the pending change list stays in place.
    if (!request.getParameter("action").equalsIgnoreCase("Ok")) {
      // The action was not confirmed on the confirm page
      result.addError("", ApplicationLogger.getResource("OPERATION_CANCELED"));
      return result;
    }

    List proxyMappings = (List)request.getSession().getAttribute("proxyMappings");
    List changeList = (List)request.getSession().getAttribute("changeList");
    if (changeList == null) {
      result.addError("1", ApplicationLogger.getResource("NO_PROXY_MAPPING_SELECTED"));
      return result;
    }
    // The change list is removed only after the null check, so a confirmed request consumes it
    // once and a repeated submission reports that no mapping is selected.
    request.getSession().removeAttribute("changeList");

    try {
      MDSConfiguration config = (MDSConfiguration)request.getSession().getAttribute("currentConfiguration");
      AdminService adminService =
          (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
      result.combine(adminService.deleteProxyMappings((ProxyMapping[])changeList.toArray(new ProxyMapping[changeList
          .size()])));
      // The session list is changed only if the service call returned without a ServiceException;
      // combine merges whatever errors the service reported.
      proxyMappings.removeAll(changeList);
      // Collections.sort needs the ProxyMapping elements to be mutually comparable.
      Collections.sort(proxyMappings);
    } catch (ServiceException e) {
      result.addError("exception", ApplicationLogger.getResource("PROXY_MAPPING_DELETE_EXCEPTION") + " "
          + e.getLocalizedMessage());
    }

    return result;
  }
}
