/*
 * Adds a URI to the push role being edited, after checking that it parses as a java.net.URI and is
 * not already present. The URI set is taken from the editPushRole form's data list, so that form
 * must have been filled earlier. A successful add returns PushRoleWebCommand's result; every
 * failure keeps the AddURI page with an "exception" message.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;

import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.web.server.servlets.WebForm;

/**
 * Add a URI
 */
public class AddURIWebCommand extends WebCommand {

  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setTarget("AddURI");

    try {
      WebForm form = getForm("addURI");
      request.setAttribute("pushRoleName", request.getParameter("role"));

      if ("addURI".equals(getSubmittedFormName())) {
        String value = form.getAttributeValue("uri");

        // Create a URI to make sure it's valid
        new URI(value);

        // Index 0 of the data list holds the role's URIs as strings; the duplicate check is an
        // exact string match.
        Set uris = (Set) getForm("editPushRole").getDataList()[0];
        if (uris.contains(value)) {
          throw new DuplicateException();
        }
        uris.add(value);

        PushRoleWebCommand pushRoleCmd = new PushRoleWebCommand();
        pushRoleCmd.initialize(servletContext, request, response);
        return pushRoleCmd.execute();
      }
      form.reset();
    }
    catch (DuplicateException de) {
      result.setData("exception", ApplicationLogger
          .getResource("ACCESS_CONTROL_DUPLICATE_URI_ERROR"));
    }
    catch (URISyntaxException urx) {
      result.setData("exception", ApplicationLogger
          .getResource("ACCESS_CONTROL_URL_ERROR"));
    }
    catch (Exception e) {
      // A missing uri field reaches this handler, because new URI(null) throws
      // NullPointerException rather than URISyntaxException.
      result.setData("exception", ApplicationLogger
          .getResource("ACCESS_CONTROL_ERROR")
          + ": " + e.getMessage());
    }
    return result;
  }
}
