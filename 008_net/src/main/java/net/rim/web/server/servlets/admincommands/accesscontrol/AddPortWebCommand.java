/*
 * Adds a port to the push role being edited, after a number check and a duplicate check. The port
 * set is taken from the editPushRole form's data list, so that form must have been filled earlier
 * in the session. After a successful add, control passes to PushRoleWebCommand and its result is
 * returned instead of the AddPort page.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.Set;

import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.web.server.servlets.WebForm;

/**
 * Adds a port to a push role.
 */
public class AddPortWebCommand extends WebCommand {

  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setTarget("AddPort");

    try {
      WebForm form = getForm("addPort");
      request.setAttribute("pushRoleName", request.getParameter("role"));

      if ("addPort".equals(getSubmittedFormName())) {
        String value = form.getAttributeValue("port");

        // Make sure the port is a valid number.
        Integer.parseInt(value);

        // Index 1 of the data list holds the ports as entered strings, so "080" and "80" count as
        // different entries even though both parse as 80.
        Set ports = (Set) getForm("editPushRole").getDataList()[1];
        if (ports.contains(value)) {
          throw new DuplicateException();
        }
        ports.add(value);

        PushRoleWebCommand pushRoleCmd = new PushRoleWebCommand();
        pushRoleCmd.initialize(servletContext, request, response);
        return pushRoleCmd.execute();
      }
      // Reached only when this form was not submitted, so the page opens with empty fields.
      form.reset();
    }
    catch (DuplicateException de) {
      result.setData("exception", ApplicationLogger
          .getResource("ACCESS_CONTROL_DUPLICATE_PORT_ERROR"));
    }
    catch (NumberFormatException nfx) {
      result.setData("exception", ApplicationLogger
          .getResource("ACCESS_CONTROL_PORT_ERROR"));
    }
    catch (Exception e) {
      result.setData("exception", ApplicationLogger
          .getResource("ACCESS_CONTROL_ERROR")
          + ": " + e.getMessage());
    }
    // Any failure leaves the target on AddPort with an "exception" message, so the form is shown
    // again.
    return result;
  }
}
