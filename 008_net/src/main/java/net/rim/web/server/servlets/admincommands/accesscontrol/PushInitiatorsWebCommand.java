package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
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
import net.rim.web.server.servlets.WebForm;

/**
 * This class is a <i>WebCommand</i> that manages viewing the list of push
 * initiators defined within this server.
 *
 * @see WebCommand
 * @see WebForm
 */
public class PushInitiatorsWebCommand extends WebCommand {
  /**
   * Constructor.
   */
  public PushInitiatorsWebCommand() {
  }

  /**
   * Executes the command logic. Fetches the list of push initiators.
   *
   * @return  The command result.
   *
   * @throws  CommandException
   *              Thrown when there is an error executing the command.
   */
  public CommandResult execute() throws CommandException {
    // When "delete" is submitted, removes the ticked initiators. In every case it then lists the
    // initiators.
    CommandResult commandResult = new CommandResult();

    commandResult.setTarget("PushInitiators");

    // Check if authentication is enabled and provide warning if it is not
    long authMask = Long.parseLong(RimPublicProperties.getInstance().getProperty("ACL.Mask","0"));
    // Only bit 0x10L of ACL.Mask is tested. An unset property parses as 0 and shows the warning. A
    // non-numeric value throws before the try.
    if ((authMask & 0x10L) == 0) {
      commandResult.setOption("warning", ApplicationLogger.getResource("ACCESS_CONTROL_PUSH_AUTHENTICATION_WARNING"));
    }

    try {
      AuthorizationService service = (AuthorizationService)IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");

      if(request.getParameter("delete") != null) {
        // Reads whichever form was submitted rather than a named one.
        WebForm form = getSubmittedForm();
        Iterator selections = form.getAttributeNames().iterator();
        List selectedPI = new ArrayList();

        while(selections.hasNext()) {
          String name = (String)selections.next();

          if(name.startsWith("pi_")) {
            // The text after "pi_" is passed on as the initiator id. With nothing ticked, an empty
            // list is passed.
            selectedPI.add(name.substring("pi_".length()));
          }
        }

        service.removePrincipals(selectedPI);
        form.reset();
      }

      // Listing happens after any deletion, so the page shows the list as it stands after removal.
      List pushInitiators = service.listPrincipals(true, false);
      request.setAttribute("pushInitiators", pushInitiators);
    }

    catch(PushServiceException pse) {
      commandResult.setData("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + pse.getMessage());
    }

    return commandResult;
  }
}
