/*
 * Edits one URL entry of a pull role, which is held in the UrlDataList that PullRoleWebCommand
 * keeps as the editPullRole form's data. On first display it fills the editURL form from the entry
 * chosen by the editUrlIndex request parameter. On submission it checks the URL, replaces the
 * entry and passes control back to PullRoleWebCommand, so the role page shows the changed list.
 * The list of services offered is cached in the session once, with the push service left out.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSService;
import net.rim.web.server.servlets.WebForm;

/**
 * This class is a <i>WebCommand</i> that manages editting the
 * URL(s) for pull roles.
 *
 * @see WebCommand
 * @see WebForm
 */
public class EditURLWebCommand extends WebCommand {
  /**
   * Constructor.
   */
  public EditURLWebCommand() {
  }

  /**
   * Executes the command logic. Fetches the MDS services, leaving out
   * the Push service.
   *
   * @return  The command result.
   *
   * @throws  CommandException
   *              Thrown when there is an error executing the command.
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();

    result.setTarget("EditURL");

    try {
      WebForm form = getForm("editURL");
      // The service list is built on the first request of a session and reused for later ones, so
      // later changes to URL patterns do not show up here in that session.
      if (request.getSession().getAttribute("MDSServices") == null) {
        AuthorizationService service = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
        List services = service.listUrlPatterns();
        for (int i = 0; i < services.size(); i++) {
          String serviceName = ((MDSService)services.get(i)).getName();
          // Only the first entry named push is removed, and breaking right after remove keeps the
          // loop from running on shifted indexes.
          if ("push".equals(serviceName)) {
            services.remove(i);
            break;
          }
        }
        request.getSession().setAttribute("MDSServices",services);
      }

      String roleName = request.getParameter("role");
      request.setAttribute("pullRoleName", roleName);
      UrlDataList data = (UrlDataList) (getForm("editPullRole")).getData();
      // A missing or non-numeric editUrlIndex throws NumberFormatException, which neither catch
      // block below handles.
      int urlIndex = Integer.parseInt(request.getParameter("editUrlIndex"));
      UrlData ud = data.getUrlData(urlIndex);
      request.setAttribute("urlIndex", new Integer(urlIndex));

      if ("editURL".equals(getSubmittedFormName())) {
        String service = form.getAttributeValue("service");
        String surl = form.getAttributeValue("url");

        if (surl != null && surl.startsWith(service + ":/")) {
          throw new URISyntaxException("", "");
        } else {
          // The URI is built only so that bad syntax throws URISyntaxException; the object itself
          // is not used.
          URI url = new URI(surl);
        }

        int policy = Integer.parseInt(form.getAttributeValue("policy"));
        // The entry is replaced by deleting it at urlIndex and then adding the new values, and a
        // DuplicateException from the add is ignored.
        data.deleteUrlData(urlIndex);
        try {
          data.addUrlData(service, surl, policy);
        } catch (DuplicateException de) {
        }

        // The delegated result is returned directly, so the allowValue and denyValue attributes
        // below are set only when the form is shown or rejected.
        WebCommand command = new PullRoleWebCommand();
        command.initialize(servletContext, request, response);
        return command.execute();

      } else {
        // Prefills the form from the existing entry, with the integer policy turned into text, for
        // example 1 becomes "1".
        form.reset();
        form.setAttributeValue("service", ud.getService());
        form.setAttributeValue("url", ud.getUrl());
        form.setAttributeValue("policy", "" + ud.getPolicy());
      }
    } catch (URISyntaxException mue) {
      result.setData("exception", ApplicationLogger.getResource("ACCESS_CONTROL_URL_ERROR"));
    } catch (PushServiceException pse) {
      result.setData("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + pse.getMessage());
    }
    // Policy choices on the page use 0 for allow and 1 for deny, the integers parsed back from the
    // policy attribute.
    request.setAttribute("allowValue", new Integer(0));
    request.setAttribute("denyValue", new Integer(1));

    return result;
  }
}
