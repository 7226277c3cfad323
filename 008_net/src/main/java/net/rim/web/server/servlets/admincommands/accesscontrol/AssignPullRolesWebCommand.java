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
 * This class is a <i>WebCommand</i> that manages assigning pull roles to a list
 * of principals.
 *
 * @see WebCommand
 * @see WebForm
 */
public class AssignPullRolesWebCommand extends WebCommand {
  /**
   * Constructor.
   */
  public AssignPullRolesWebCommand() {
  }

  /**
   * Executes the command logic.
   *
   * @return  The command result.
   *
   * @throws  CommandException
   *              Thrown when there is an error executing the command.
   */
  public CommandResult execute() throws CommandException {
    // Shows role checkboxes for the principals picked on the pull principals page. When "assign"
    // is submitted it saves the ticked changes and returns that page's result instead of this one.
    CommandResult commandResult = new CommandResult();

    commandResult.setTarget("AssignPullRoles");

    try {
      WebForm form = getForm("assignPullRoles");
      AuthorizationService authorizationService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
      WebForm selectedPrincipals = getForm("pullPrincipals");
      // The selection is read from the pullPrincipals form, where PullPrincipalsWebCommand stores
      // it before forwarding here.
      List principalsToAssign = (List)selectedPrincipals.getData();
      request.setAttribute("principalsToAssign", principalsToAssign);
      List roleData = getRoles(authorizationService, principalsToAssign);
      request.setAttribute("roles", roleData);

      if(request.getParameter("assign") != null) {
        Iterator iterator = form.getAttributeNames().iterator();
        List rolesToAdd = new ArrayList();
        List rolesToRemove = new ArrayList();

        while(iterator.hasNext()) {
          String name = (String)iterator.next();

          // Each checkbox name carries a role name after its prefix. For example, "add_Guests"
          // adds role Guests. Names with neither prefix are ignored.
          if(name.startsWith("add_")) {
            rolesToAdd.add(name.substring("add_".length()));
          } else if(name.startsWith("remove_")) {
            rolesToRemove.add(name.substring("remove_".length()));
          }
        }
        // The last argument is true here and false in the push variant.
        authorizationService.setPrincipalAccess(principalsToAssign, rolesToAdd, rolesToRemove, true);

        // After saving, the pull principal list is rebuilt and shown.
        WebCommand command = new PullPrincipalsWebCommand();
        command.initialize(servletContext, request, response);
        return command.execute();
      }

      form.reset();
    }

    catch(PushServiceException pse) {
      commandResult.setData("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + pse.getMessage());
    }

    return commandResult;
  }

  //Builds data of roles that have been assigned to the selected principals
  private List getRoles(AuthorizationService authorizationService, List principalsToAssign) throws PushServiceException {
    // Builds one RoleData per pull role, using listRoles(false) where the push variant uses
    // listRoles(true).
    List roles = authorizationService.listRoles(false);
    List roleData = new ArrayList();

    for(int i = 0; i < roles.size(); i++) {
      boolean principalHasRole = false;
      boolean principalDoesntHaveRole = false;
      MDSRole role = (MDSRole)roles.get(i);

      // Principal A has the role and B lacks it, so both flags end true: the mixed state. An empty
      // selection leaves both false.
      for(int j = 0; j < principalsToAssign.size(); j++) {
        if(((MDSPrincipal)principalsToAssign.get(j)).hasRole(role)) {
          principalHasRole = true;
        } else {
          principalDoesntHaveRole = true;
        }
        // Once both flags are set, no later principal can change them, so the scan stops.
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
