package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSPrincipal;
import net.rim.shared.service.authorization.MDSRole;
import net.rim.web.server.servlets.WebForm;

/**
 * This class is a <i>WebCommand</i> that assigns push roles to multiple push initiators.
 *
 * @see WebCommand
 */
public class AssignPushRolesWebCommand extends WebCommand {

  /**
   * Constructor.
   */
  public AssignPushRolesWebCommand() {
  }

  /**
   * Executes the command logic. Fetches a list of push initiators AND roles
   * so that a fine grained assignment can occur.
   *
   * @return The command result.
   *
   * @throws CommandException Thrown when there is an error executing the command.
   */
  public CommandResult execute() throws CommandException {
    // Shows role checkboxes for the push principals picked on the previous page. On "assign" it
    // saves the changes and shows the push principal list instead.
    CommandResult commandResult = new CommandResult();

    commandResult.setTarget("AssignPushRoles");

    try {
      WebForm form = getForm("assignPushRoles");
      AuthorizationService authorizationService = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
      WebForm selectedPrincipals = getForm("pushPrincipals");
      // The selection comes from the pushPrincipals form, where PushPrincipalsWebCommand stores it
      // before forwarding here.
      List principalsToAssign = (List) selectedPrincipals.getData();
      request.setAttribute("principalsToAssign", principalsToAssign);
      List roles = getRoles(authorizationService, principalsToAssign);
      request.setAttribute("roles", roles);

      if (request.getParameter("assign") != null) {
        Iterator it = form.getAttributeNames().iterator();
        List rolesToAdd = new ArrayList();
        List rolesToRemove = new ArrayList();

        while(it.hasNext()) {
          String s = (String) it.next();

          // The role name follows the prefix. For example, "remove_Admins" removes role Admins.
          // Other names are skipped.
          if(s.startsWith("add_")) {
            rolesToAdd.add(s.substring("add_".length()));
          } else if(s.startsWith("remove_")) {
            rolesToRemove.add(s.substring("remove_".length()));
          }
        }
        // The last argument is false here and true in the pull variant.
        authorizationService.setPrincipalAccess(principalsToAssign, rolesToAdd, rolesToRemove, false);

        // After saving, the push principal list is rebuilt and returned.
        WebCommand command = new PushPrincipalsWebCommand();
        command.initialize(servletContext, request, response);
        return command.execute();
      }

      form.reset();
    }

    catch (PushServiceException pse) {
      commandResult.setData("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + pse.getMessage());
    }

    return commandResult;
  }


  //Builds data of roles that have been assigned to the selected principals
  private List getRoles(AuthorizationService authorizationService, List principalsToAssign) throws PushServiceException {
    // Push roles come from listRoles(true); the pull variant asks for listRoles(false).
    List roles = authorizationService.listRoles(true);
    List roleData = new ArrayList();

    for(int i = 0; i < roles.size(); i++) {
      boolean principalHasRole = false;
      boolean principalDoesntHaveRole = false;
      MDSRole role = (MDSRole)roles.get(i);

      // If one principal has the role and another lacks it, both flags are true and the box shows
      // the mixed state. With no principals, both stay false.
      for(int j = 0; j < principalsToAssign.size(); j++) {
        if(((MDSPrincipal)principalsToAssign.get(j)).hasRole(role)) {
          principalHasRole = true;
        } else {
          principalDoesntHaveRole = true;
        }
        // After both flags are set, the result cannot change, so the loop ends early.
        if(principalHasRole && principalDoesntHaveRole) {
          break;
        }
        //If one principal has a role and another does not the checkbox will indicate a grayed intermediary state.
        //When both principals have the same role of either assigned or not-assigned, then we display accordingly.
      }
      RoleData rd = new RoleData(role, principalDoesntHaveRole, principalHasRole);
      roleData.add(rd);
    }

    return roleData;
  }
}
