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
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.DeviceMapping;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSPrincipal;
import net.rim.web.server.servlets.WebForm;

/**
 * This class is a <i>WebCommand</i> that manages viewing the list of pull
 * principals, that is to say, the users and data sources defined within
 * this server.
 *
 * @see WebCommand
 * @see WebForm
 */
public class PullPrincipalsWebCommand extends WebCommand {
  /**
   * Constructor.
   */
  public PullPrincipalsWebCommand() {
  }

  /**
   * Executes the command logic.  Fetches the list of pull principals.
   *
   * @return  The command result.
   *
   * @throws  CommandException
   *              Thrown when there is an error executing the command.
   */
  public CommandResult execute() throws CommandException {
    // Lists data sources and pull principals. On "assignRoles" with at least one box ticked, it
    // hands the selection to AssignPullRolesWebCommand.
    CommandResult commandResult = new CommandResult();

    commandResult.setForwardExecution("PullPrincipals");

    // Check if authorization is enabled and provide warning if it is not
    long authMask = Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask","0"));
    // Only bit 2L of ACL.Mask is tested. An unset property parses as 0, so the warning shows. A
    // non-numeric value throws NumberFormatException before the try.
    if ((authMask & 2L) == 0) {
      commandResult.addReturnValue("warning", ApplicationLogger.getResource("ACCESS_CONTROL_PULL_AUTHORIZATION_WARNING"));
    }

    try {
      AuthorizationService authorizationService = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
      WebForm form = getForm("pullPrincipals");
      HashMap principals = getPrincipals(authorizationService);
      request.setAttribute("pullPrincipals", principals.values());

      if(request.getParameter("assignRoles") != null) {
        Iterator selections = form.getAttributeNames().iterator();
        List selectedPrincipals = new ArrayList();

        while(selections.hasNext()) {
          String name = (String)selections.next();

          if(name.startsWith("p_")) {
            // The text after "p_" is a map key: a user id or a data source name. A key not in the
            // map adds null to the selection.
            selectedPrincipals.add(principals.get(name.substring("p_".length())));
          }
        }

        // With nothing ticked, the list page is shown again.
        if(selectedPrincipals.size() > 0) {
          form.reset();
          // The selection is stored on this form because AssignPullRolesWebCommand reads it back
          // from the pullPrincipals form.
          form.setData(selectedPrincipals);

          AssignPullRolesWebCommand command = new AssignPullRolesWebCommand();
          command.initialize(servletContext, request, response);
          return command.execute();
        }
      }

      form.reset();
    }

    catch(ServiceException2 pse) {
      commandResult.addError("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + pse.getMessage());
    }

    return commandResult;
  }

  //Returns a HashMap of pull principals, keyed by user id.
  //The Hashmap contains a record for each data source and each configured pull principal.
  private HashMap getPrincipals(AuthorizationService authorizationService) throws ServiceException2 {

    // Requires a currentConfiguration attribute in the session; its name selects the data sources.
    MDSConfiguration configuration = (MDSConfiguration)request.getSession().getAttribute("currentConfiguration");
    AdminService adminService = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
    DeviceMapping[] dsc = adminService.getDeviceMappings(configuration.getName());
    HashMap pullPrincipals = new HashMap();

    for (int i = 0; i < dsc.length; i++) {
      //Add a MDSPrincipal to the Hashmap for each datasource
      String id = dsc[i].getEmail();
      // Each data source becomes a principal with empty strings for the two remaining fields.
      pullPrincipals.put(id,new MDSPrincipal(id,"",""));
    }

    // Configured principals are added after the data sources. A principal whose user id equals a
    // data source name therefore replaces that entry.
    List list = authorizationService.listRoles(false, true);

    for(int j = 0; j < list.size(); j++) {
      //Add a MDSPrincipal to the Hashmap for each configured pull principal
      MDSPrincipal principal = (MDSPrincipal)list.get(j);
      pullPrincipals.put(principal.getName(), principal);
    }

    return pullPrincipals;
  }
}
