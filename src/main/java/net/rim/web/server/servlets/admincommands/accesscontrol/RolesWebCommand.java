/*
 * Lists push or pull roles and optionally handles checked role entries first. The ispush parameter
 * picks the PushRoles or PullRoles view and which ACL.Mask bit is checked for a warning. Lists are
 * read from the AUTHORIZATION service and published as the roles request attribute.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.web.server.servlets.WebForm;

/**
 * Command for handling the listing of roles and deletion operations.
 */
public class RolesWebCommand extends WebCommand {

  public CommandResult execute() throws CommandException {
    boolean isPush = request.getParameter("ispush") != null;
    CommandResult result = new CommandResult();
    // ACL.Mask defaults to 0, so both warnings appear unless the property is set; a non-numeric
    // value makes parseLong throw.
    long mask = Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask", "0"));
    if (isPush) {
      result.setForwardExecution("PushRoles");
      // For example, mask 34 (0x22) sets both bits and gives no warning, while mask 2 warns only
      // for push.
      if ((mask & 0x20L) == 0) {
        result.addReturnValue("warning", ApplicationLogger.getResource("ACCESS_CONTROL_PUSH_AUTHORIZATION_WARNING"));
      }
    } else {
      result.setForwardExecution("PullRoles");
      if ((mask & 2L) == 0) {
        result.addReturnValue("warning", ApplicationLogger.getResource("ACCESS_CONTROL_PULL_AUTHORIZATION_WARNING"));
      }
    }
    try {
      WebForm form = getForm("roles");
      AuthorizationService auth =
              (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");

      // Collects the suffix of each role_ attribute and passes the names to importPrincipals
      // before the list is reloaded, so the shown list reflects that call.
      if (request.getParameter("delete") != null) {
        Iterator i = form.getAttributeNames().iterator();
        ArrayList roleNames = new ArrayList();
        while (i.hasNext()) {
          String key = (String) i.next();
          if (key.startsWith("role_")) {
            roleNames.add(key.substring("role_".length()));
          }
        }
        auth.importPrincipals(roleNames);
      }
      List roles = auth.listPrincipals(isPush);
      request.setAttribute("roles", roles);
      // The form is reset after listing so that checked role_ boxes do not persist into the next
      // request.
      form.reset();
    } catch (ServiceException2 e) {
      result.addError("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + e.getMessage());
    }
    return result;
  }
}
