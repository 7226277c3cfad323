/*
 * Adds a URL rule to the pull role being edited. The list of services offered on the page is
 * fetched once per session from the authorization service, without the push service, and is cached
 * as a session attribute. On submit, the URL is checked and stored with its service and policy in
 * the editPullRole form's UrlDataList, and PullRoleWebCommand's result is returned. Failures stay
 * on the AddURL page with an "exception" message.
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
import net.rim.ippp.core.impl.common.service.ServiceException;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSService;
import net.rim.web.server.servlets.WebForm;

/**
 * Add a URL to a role.
 */
public class AddURLWebCommand extends WebCommand {

  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setTarget("AddURL");

    try {
      WebForm form = getForm("addURL");
      // The session cache means later changes to the URL patterns are not seen until a new session
      // starts.
      if (request.getSession().getAttribute("MDSServices") == null) {
        AuthorizationService authSvc = (AuthorizationService) IPProxyServiceApplication.getServiceBroker()
            .acquireService("AUTHORIZATION");
        List services = authSvc.listUrlPatterns();
        // The push service is not offered for pull role URLs
        for (int i = 0; i < services.size(); i++) {
          MDSService svc = (MDSService) services.get(i);
          if ("push".equals(svc.getName())) {
            // Only the first "push" entry is removed; the break also stops the loop, since removal
            // shifts the later indexes.
            services.remove(i);
            break;
          }
        }
        request.getSession().setAttribute("MDSServices", services);
      }
      request.setAttribute("pullRoleName", request.getParameter("role"));

      if ("addURL".equals(getSubmittedFormName())) {
        String service = form.getAttributeValue("service");
        String strUrl = form.getAttributeValue("url");
        if (strUrl != null && strUrl.startsWith(service + ":/")) {
          throw new URISyntaxException("", "");
        }

        // Create a URI to validate the string.
        new URI(strUrl);

        int pol = Integer.parseInt(form.getAttributeValue("policy"));
        // The editPullRole form must already hold a UrlDataList as its data, set up by the pull
        // role page.
        UrlDataList data = (UrlDataList) getForm("editPullRole").getData();
        data.addUrlData(service, strUrl, pol);
        WebCommand pullRoleCmd = new PullRoleWebCommand();
        pullRoleCmd.initialize(servletContext, request, response);
        return pullRoleCmd.execute();
      }
      form.reset();
    }
    catch (DuplicateException de) {
      result.setData("exception", ApplicationLogger
          .getResource("ACCESS_CONTROL_DUPLICATE_URL_ERROR"));
    }
    catch (URISyntaxException urx) {
      result.setData("exception", ApplicationLogger
          .getResource("ACCESS_CONTROL_URL_ERROR"));
    }
    catch (ServiceException se) {
      result.setData("exception", ApplicationLogger
          .getResource("ACCESS_CONTROL_ERROR")
          + ": " + se.getMessage());
    }
    // These two values are placed on every path that renders AddURL; a successful add returns
    // earlier and skips them.
    request.setAttribute("allowValue", new Integer(0));
    request.setAttribute("denyValue", new Integer(1));
    return result;
  }
}
