/*
 * Shows push logins from the AUTHORIZATION service, keyed by name, for the PushPrincipals view.
 * When the request carries assignRoles and the pushPrincipals form holds at least one p_
 * attribute, the matching logins are placed in that form and AssignPushRolesWebCommand takes over,
 * its result replacing this one. Otherwise the form is reset and the list view is returned.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
import java.util.HashMap;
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
import net.rim.shared.service.authorization.MDSPrincipal;
import net.rim.web.server.servlets.WebForm;

/**
 * Presents the list of push logins to the user
 */ 
public class PushPrincipalsWebCommand extends WebCommand {
  /**
   * @see net.rim.shared.command.WebCommand#execute()
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setForwardExecution(Views.ADMIN_VIEW_PUSH_PRINCIPALS);
    // bit 0x20 of the ACL mask enables push authorization
    boolean authenticationEnabled = (Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask", "0")) & 0x20L) != 0;
    if (!authenticationEnabled) {
      result.addReturnValue("warning", ApplicationLogger.getResource("ACCESS_CONTROL_PUSH_AUTHORIZATION_WARNING"));
    }

    try {
      AuthorizationService aclService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
      HashMap pushPrincipalHashMap = principalsByName(aclService);
      // The map's values are exposed, so a name listed twice appears only once.
      request.setAttribute("pushPrincipals", pushPrincipalHashMap.values());

      WebForm pushPrincipalsForm = getForm("pushPrincipals");

      // check if any push roles are to be assigned
      if (request.getParameter("assignRoles") != null) {
        // Reads the stored pushPrincipals form rather than getSubmittedForm; p_bob maps to the
        // login named bob in the map built above.
        Iterator attributeNames = pushPrincipalsForm.getAttributeNames().iterator();
        ArrayList pushRoles = new ArrayList();
        while (attributeNames.hasNext()) {
          String attribute = (String)attributeNames.next();
          if (attribute.startsWith("p_")) {
            pushRoles.add(pushPrincipalHashMap.get(attribute.substring(2)));
          }
        }
        // With no p_ attributes the method falls through, resets the form and shows the list.
        if (pushRoles.size() > 0) {
          // Reset comes before setData, so the form then holds only the selected logins.
          pushPrincipalsForm.reset();
          pushPrincipalsForm.setData(pushRoles);
          AssignPushRolesWebCommand apc = new AssignPushRolesWebCommand();
          apc.initialize(servletContext, request, response);
          // Returned directly, so the warning and forward view set on result above are discarded.
          return apc.execute();
        }
      }
      pushPrincipalsForm.reset();
    } catch (ServiceException2 se) {
      result.addError("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + se.getMessage());
    }
    return result;
  }
  
  /**
   * Returns a HashMap containing the names of the push logins as keys, and
   * the push logins as values
   */ 
  private HashMap principalsByName(AuthorizationService aclService) throws ServiceException2 {
    HashMap pushPrincipalHashMap = new HashMap();
    // A later principal with the same name overwrites an earlier one in the map; a
    // ServiceException2 propagates to execute's catch.
    List principals = aclService.listRoles(true, true);
    for (int i = 0; i < principals.size(); ++i) {
      MDSPrincipal principal = (MDSPrincipal)principals.get(i);
      pushPrincipalHashMap.put(principal.getName(), principal);
    }
    return pushPrincipalHashMap;
  }
}
