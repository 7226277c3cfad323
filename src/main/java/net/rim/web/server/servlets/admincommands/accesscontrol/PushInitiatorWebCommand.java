package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSPrincipal;
import net.rim.web.server.servlets.WebForm;

/**
 * This class is a <i>WebCommand</i> that displays the edit initiator page,
 * handles an update request.
 *
 * @see WebCommand
 * @see WebForm
 *
 */
public class PushInitiatorWebCommand extends WebCommand {
  /**
   * Constructor.
   */
  public PushInitiatorWebCommand() {
  }

  /**
   * Executes the command logic. Fetches the push initiator for the provided
   * variable. Populates form with appropriate content. Updates the push initiator
   * if appropriate.
   *
   * @return  The command result.
   *
   * @throws  CommandException
   *              Thrown when there is an error executing the command.
   */
  public CommandResult execute() throws CommandException {
    // With "update", saves the form into the principal and shows the initiator list. Otherwise,
    // fills the form from the principal named by "pi".
    CommandResult result = new CommandResult();

    result.setForwardExecution("PushInitiator");

    try {
      WebForm form = getForm("editPushInitiator");
      AuthorizationService service = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
      MDSPrincipal principal = service.getPrincipalByName(request.getParameter("pi"));
      request.setAttribute("pushInitiator", principal);

      if(request.getParameter("update") != null) {
        updatePushInitiator(form, principal, service);
        // This is the same listPrincipals(true, false) call PushInitiatorsWebCommand uses, so that
        // page's view is reused.
        List initiators = service.listRoles(true, false);
        request.setAttribute("pushInitiators", initiators);
        result.setForwardExecution("PushInitiators");
        return result;
      } else {
        initializeForm(form, principal, service);
      }
    }

    catch(ServiceException2 pse) {
      result.addError("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + pse.getMessage());
    }

    return result;
  }

  //Populates the edit push initiator form with content
  private void initializeForm(WebForm form, MDSPrincipal principal, AuthorizationService service) throws ServiceException2 {
    form.reset();
    // The description field is backed by the principal's description and the password by its
    // credential (its type), both here and in updatePushInitiator.
    form.setAttributeValue("description", principal.getDesc());
    form.setAttributeValue("password", principal.getType());
  }

  //Save updates made to push initiator.
  private void updatePushInitiator(WebForm form, MDSPrincipal principal, AuthorizationService service) throws ServiceException2 {

    // Mirrors initializeForm: description maps to the description and password to the credential.
    principal.setDesc(form.getAttributeValue("description"));
    principal.setType(form.getAttributeValue("password"));
    service.removePrincipal(principal);
    form.reset();
  }
}
