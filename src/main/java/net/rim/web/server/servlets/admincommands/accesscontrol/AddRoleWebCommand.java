/*
 * Creates a pull or push role from the addRole form when the add parameter is present, and
 * otherwise clears the form. The ispush parameter picks the role type, 1 for push and 0 for pull,
 * and which pages the result is forwarded to. An empty name adds an error and stays on the add
 * page. On success the role is stored through the authorization service, and the refreshed role
 * list goes on the request for the role list page.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.sql.SQLException;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSRole;
import net.rim.web.server.servlets.WebForm;

/**
 * Adds a role.
 */
public class AddRoleWebCommand extends WebCommand {

  public CommandResult execute() throws CommandException {
    boolean isPush = (request.getParameter("ispush") != null);
    int type = isPush ? 1 : 0;
    CommandResult result = new CommandResult();
    if (isPush) {
      // The add page is the default forward, so validation and service errors redisplay the form.
      result.setForwardExecution("AddPushRole");
    }
    else {
      result.setForwardExecution("AddPullRole");
    }

    try {
      WebForm form = getForm("addRole");
      if (request.getParameter("add") != null) {
        AuthorizationService authSvc = (AuthorizationService) IPProxyServiceApplication.getServiceBroker()
            .acquireService("AUTHORIZATION");
        String name = form.getAttributeValue("name");
        if (name == null || name.length() == 0) {
          result.addError("error", ApplicationLogger.getResource("ACCESS_CONTROL_NAME_ERROR"));
        }
        else {
          String desc = form.getAttributeValue("description");
          MDSRole role = new MDSRole(name, desc, type);
          authSvc.addRole(role);
          if (isPush) {
            // The forward moves to the role list only after addRole returns without an exception.
            result.setForwardExecution("PushRoles");
          }
          else {
            result.setForwardExecution("PullRoles");
          }
          // The same isPush flag selects which roles are listed, so the list matches the page
          // being forwarded to.
          List roles = authSvc.listPrincipals(isPush);
          request.setAttribute("roles", roles);
        }
      }
      else {
        form.reset();
      }
    }
    catch (ServiceException2 se) {
      boolean dupExc = false;
      // SQL state 23000 signals an integrity constraint violation (duplicate name)
      if (se.getCause() instanceof SQLException && "23000".equals(((SQLException) se.getCause()).getSQLState())) {
        dupExc = true;
        result.addError("exception", ApplicationLogger
            .getResource("ACCESS_CONTROL_DUPLICATE_ROLE_ERROR"));
      }
      // The flag keeps a duplicate name from also being reported with the generic error text.
      if (!dupExc) {
        result.addError("exception", ApplicationLogger
            .getResource("ACCESS_CONTROL_ERROR")
            + ": " + se.getMessage());
      }
    }
    return result;
  }
}
