/*
 * Lists push initiators from the AUTHORIZATION service for the PushInitiators view. When the
 * request carries a delete parameter, it first deletes the ones selected in the submitted form. If
 * push authentication is off in the ACL mask, a warning return value is added rather than an
 * error. Service failures become an error on the same view.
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
 * Presents the list of push initiators to the user
 */ 
public class PushInitiatorsWebCommand extends WebCommand {
  /**
   * @see net.rim.shared.command.WebCommand#execute()
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setForwardExecution(Views.ADMIN_VIEW_PUSH_INITIATORS);
    // bit 0x10 of the ACL mask enables push authentication
    boolean authenticationEnabled = (Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask", "0")) & 0x10L) != 0;
    if (!authenticationEnabled) {
      result.addReturnValue("warning", ApplicationLogger.getResource("ACCESS_CONTROL_PUSH_AUTHENTICATION_WARNING"));
    }

    try {
      AuthorizationService aclService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");

      // check if any push logins are to be deleted
      if (request.getParameter("delete") != null) {
        WebForm postedForm = getSubmittedForm();

        Iterator attributeNames = postedForm.getAttributeNames().iterator();
        ArrayList pushPrincipals = new ArrayList();
        while (attributeNames.hasNext()) {
          String attribute = (String)attributeNames.next();
          // Each selected entry arrives as an attribute named pi_ plus the login, so pi_alice
          // yields alice.
          if (attribute.startsWith("pi_")) {
            pushPrincipals.add(attribute.substring(3));
          }
        }
        aclService.deleteServices(pushPrincipals);
        // Reached only when deleteServices returned without throwing; on failure the form keeps
        // its values.
        postedForm.reset();
      }
      // The list is read after any deletion, so the view reflects the deletions made above.
      List principals = aclService.listRoles(true, false);
      request.setAttribute("pushInitiators", principals);
    } catch (ServiceException2 se) {
      result.addError("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + se.getMessage());
    }
    return result;
  }
}
