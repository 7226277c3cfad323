package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSPrincipal;
import net.rim.web.server.servlets.WebForm;

/**
 * This class is a <i>WebCommand</i> that manages viewing the list of push
 * principals.
 *
 * @see WebCommand
 * @see WebForm
 */
public class PushPrincipalsWebCommand extends WebCommand {
  /**
   * Constructor.
   */
  public PushPrincipalsWebCommand() {
  }

  /**
   * Executes the command logic. Fetches the list of push principals.
   *
   * @return  The command result.
   *
   * @throws CommandException
   *              Thrown when there is an error executing the command.
   */
  public CommandResult execute() throws CommandException {
    // Lists push principals. On "assignRoles" with at least one box ticked, it hands the selection
    // to AssignPushRolesWebCommand.
    CommandResult commandResult = new CommandResult();

    commandResult.setTarget("PushPrincipals");

    // Check if authorization is enabled and provide warning if it is not
    long authMask = Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask","0"));
    // Only bit 0x20L of ACL.Mask is tested. An unset property parses as 0 and shows the warning; a
    // non-numeric one throws before the try.
    if ((authMask & 0x20L) == 0) {
      commandResult.setOption("warning", ApplicationLogger.getResource("ACCESS_CONTROL_PUSH_AUTHORIZATION_WARNING"));
    }

    try {
      AuthorizationService service = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
      // Principals are loaded first because the ticked boxes are looked up in this map by user id.
      HashMap principals = getPrincipals(service);
      request.setAttribute("pushPrincipals", principals.values());
      WebForm form = getForm("pushPrincipals");

      if(request.getParameter("assignRoles") != null) {
        Iterator selections = form.getAttributeNames().iterator();
        List selectedPrincipals = new ArrayList();

        while (selections.hasNext()) {
          String name = (String) selections.next();

          if (name.startsWith("p_")) {
            // A key after "p_" that is not in the map adds null to the selection.
            selectedPrincipals.add(principals.get(name.substring("p_".length())));
          }
        }

        // With nothing ticked, the list page is shown again.
        if(selectedPrincipals.size() > 0) {
          form.reset();
          // AssignPushRolesWebCommand reads the selection back from this form's data.
          form.setData(selectedPrincipals);
          WebCommand command = new AssignPushRolesWebCommand();
          command.initialize(servletContext, request, response);
          return command.execute();
        }
      }
      form.reset();
    }

    catch (PushServiceException pse) {
      commandResult.setData("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + pse.getMessage());
    }

    return commandResult;
  }

  //Returns a HashMap of push principals, which is returned from Authorization Service.
  //The Hashmap contains a record for each configured push principal, keyed by user id.
  private HashMap getPrincipals(AuthorizationService authorizationService) throws PushServiceException {
    HashMap pushPrincipals = new HashMap();
    // Unlike the pull list, no data source entries are added. If two principals share a user id,
    // the later one wins.
    List list = authorizationService.listPrincipals(true, true);

    for (int i = 0; i < list.size(); i++) {
      MDSPrincipal principal = (MDSPrincipal) list.get(i);
      pushPrincipals.put(principal.getUserId(), principal);
    }
    return pushPrincipals;
  }
}
