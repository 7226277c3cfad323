/*
 * Creates a push initiator account from the addPushInitiator form when the add parameter is
 * present, and otherwise clears the form. The name is checked by isValid before the authorization
 * service stores a new MDSPrincipal with the given password and description. On success the target
 * switches to PushInitiators and the refreshed initiator list is put on the request. A
 * duplicate-key database failure and other service failures produce different "exception"
 * messages.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.sql.SQLException;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.core.impl.common.service.ServiceException;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSPrincipal;
import net.rim.web.server.servlets.WebForm;

/**
 * Add a push initiator.
 */
public class AddPushInitiatorWebCommand extends WebCommand {

  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setTarget("AddPushInitiator");

    try {
      WebForm form = getForm("addPushInitiator");
      if (request.getParameter("add") != null) {
        AuthorizationService authSvc = (AuthorizationService) IPProxyServiceApplication.getServiceBroker()
            .acquireService("AUTHORIZATION");
        String name = form.getAttributeValue("name");
        if (isValid(name, result)) {
          String desc = form.getAttributeValue("description");
          String pw = form.getAttributeValue("password");
          MDSPrincipal initiator = new MDSPrincipal(name, pw, desc, true);
          authSvc.addPrincipal(initiator);
          // The target changes only after the principal is stored; a rejected name keeps
          // AddPushInitiator, so the form is shown again with its values and the "error" text.
          result.setTarget("PushInitiators");
          List initiators = authSvc.listPrincipals(true, false);
          request.setAttribute("pushInitiators", initiators);
        }
      }
      else {
        form.reset();
      }
    }
    catch (ServiceException se) {
      boolean dupExc = false;
      // SQL state 23000 signals an integrity constraint violation (duplicate name)
      if (se.getCause() instanceof SQLException && "23000".equals(((SQLException) se.getCause()).getSQLState())) {
        dupExc = true;
        result.setData("exception", ApplicationLogger
            .getResource("ACCESS_CONTROL_DUPLICATE_PUSH_INITIATOR_ERROR"));
      }
      // The flag keeps a duplicate failure from also receiving the generic error message.
      if (!dupExc) {
        result.setData("exception", ApplicationLogger
            .getResource("ACCESS_CONTROL_ERROR")
            + ": " + se.getMessage());
      }
    }
    return result;
  }

  /**
   * Writes the reason for a rejection into result under "error" and returns false; the checks run
   * in order, so the first failing one decides the message.
   */
  private boolean isValid(String name, CommandResult result) {
    if (name == null || name.length() == 0) {
      result.setData("error", ApplicationLogger.getResource("ACCESS_CONTROL_NAME_ERROR"));
      return false;
    }
    if (name.indexOf('@') != -1) {
      result.setData("error", ApplicationLogger.getResource("ACCESS_CONTROL_PUSH_INITIATOR_NAME_ERROR"));
      return false;
    }
    // An 8-digit hex name would look like a device PIN
    if (name.length() == 8) {
      try {
        // Parsing succeeds for names like "0A1B2C3D", which are rejected, while "0A1B2C3G" fails
        // to parse and is accepted. Because parseLong also accepts a leading sign, "-1234567" is
        // rejected too.
        Long.parseLong(name, 16);
        result.setData("error", ApplicationLogger
            .getResource("ACCESS_CONTROL_PUSH_INITIATOR_NAME_ERROR"));
        return false;
      }
      catch (NumberFormatException nfe) {
      }
    }
    return true;
  }
}
