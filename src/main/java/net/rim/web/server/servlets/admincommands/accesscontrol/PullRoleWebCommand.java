/*
 * Shows and edits one pull role, named by the role request parameter, together with its URL
 * entries, which are kept as a UrlDataList in the editPullRole form's data between requests. The
 * action parameter picks the step. With no action the list is rebuilt from the stored role.
 * addPage and editPage hand over to AddURLWebCommand or EditURLWebCommand, which change that same
 * list, and deleteURL drops the checked entries. update writes the description and the list's
 * added and deleted entries through the authorization service. URLs are shown with * wildcards and
 * stored as escaped patterns that use .* instead.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.ippp.util.text.TextReplacer;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSRole;
import net.rim.shared.service.authorization.MDSUrlPattern;
import net.rim.shared.service.authorization.MDSUrlPatternRole;
import net.rim.web.server.servlets.WebForm;

/**
 * This class is a <i>WebCommand</i> that manages viewing the URL(s)
 * for pull roles.
 *
 * @see WebCommand
 * @see WebForm
 */
public class PullRoleWebCommand extends WebCommand {
  /**
   * Constructor.
   */
  public PullRoleWebCommand() {
  }

  /**
   * Executes the command logic. Fetches the MDS Role for the provided
   * parameter. Loads the data into a <b>UrlDataList</b> for the webpage
   * to display. Updates role if appropriate.
   *
   * @return  The command result.
   *
   * @throws  CommandException
   *              Thrown when there is an error executing the command.
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();

    result.setForwardExecution("PullRole");

    try {
      WebForm form = getForm("editPullRole");
      AuthorizationService service = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
      MDSRole role = service.getRoleByName(request.getParameter("role"));
      request.setAttribute("pullRole", role);
      String action = request.getParameter("action");

      // update returns at once with the PullRoles view, putting the result of
      // listPrincipals(false) under the roles attribute.
      if ("update".equals(action)) {
        updateRole(form, role, service);
        List roles = service.listPrincipals(false);
        request.setAttribute("roles", roles);
        result.setForwardExecution("PullRoles");
        return result;
      }

      if ("addPage".equals(action)) {
        AddURLWebCommand command = new AddURLWebCommand();
        command.initialize(servletContext, request, response);
        return command.execute();
      }

      if ("editPage".equals(action)) {
        EditURLWebCommand command = new EditURLWebCommand();
        command.initialize(servletContext, request, response);
        return command.execute();
      }

      if ("deleteURL".equals(action)) {
        deleteURL(form);
      }

      // Only a request with no action rebuilds the list; deleteURL and any unrecognized action
      // keep the list already in the form, so pending edits last until update.
      if (action == null) {
        initializeForm(form, role, service);
      }

      // The form data must already be a UrlDataList, which initializeForm sets on a request with
      // no action.
      UrlDataList data = (UrlDataList) form.getData();
      request.getSession().setAttribute("urlData", data.getDataList());
    } catch (ServiceException2 pse) {
      result.addError("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + pse.getMessage());
    }

    return result;
  }

  private void initializeForm(WebForm form, MDSRole role, AuthorizationService service) throws ServiceException2 {
    form.reset();
    form.setAttributeValue("description", role.getDesc());
    MDSUrlPatternRole[] urlPatternRoles = role.getUrlPatternRoles();

    //Create a list of URLs from the role
    UrlDataList data = new UrlDataList();

    for (int i = 0; i < urlPatternRoles.length; i++) {
      MDSUrlPatternRole upr = urlPatternRoles[i];
      // Each link of the role gives the id of a stored pattern and a type that becomes the entry's
      // policy; the pattern text is then turned into its display form.
      MDSUrlPattern p = service.getUrlPatternById(upr.getId());
      String url = getUrl(p.getPattern());

      try {
        data.addUrlData(p.getServiceName(), url, upr.getType(), p.getId());
      } catch (DuplicateException e) {
      }
    }
    form.setData(data);
  }

  private String getUrl(String pattern) {
    // Each regex wildcard .* becomes * before TextReplacer.unescape runs, which undoes getPattern,
    // where an escaped * becomes .*.
    String urlString = pattern.replaceAll("\\.\\*", "\\*");
    urlString = TextReplacer.unescape(urlString);
    return urlString;
  }

  private void updateRole(WebForm form, MDSRole role, AuthorizationService service) throws ServiceException2 {
    role.setDesc(form.getAttributeValue("description"));
    service.removeRole(role);

    UrlDataList data = (UrlDataList) form.getData();
    List idsToDelete = data.getDeleteList();
    List add = data.getAddList();
    List newPatterns = new ArrayList();
    List newUrlRoles = new ArrayList();

    // Each added entry yields a new pattern (service, escaped URL, empty third value) and a link
    // of this role carrying the entry's policy. The two lists stay index-aligned, so element i of
    // one pairs with element i of the other.
    for (int i = 0; i < add.size(); i++) {
      UrlData newUrlData = (UrlData) add.get(i);
      String formattedUrl = getPattern(newUrlData.getUrl());
      newPatterns.add(new MDSUrlPattern(newUrlData.getService(), formattedUrl, ""));
      newUrlRoles.add(new MDSUrlPatternRole(role.getName(), newUrlData.getPolicy()));
    }

    // Additions and the ids from the delete list go to the service in one call; form.reset
    // afterwards clears the edited list from the form.
    service.assignRolePatterns(role, newPatterns, newUrlRoles, idsToDelete);
    form.reset();
  }

  private String getPattern(String url) {
    String patternString = TextReplacer.escape(url);
    // The regex matches a backslash followed by *, so a * that escaping turned into \* becomes the
    // regex wildcard .*.
    return patternString.replaceAll("\\\\\\*", ".*");
  }

  private void deleteURL(WebForm form) throws ServiceException2 {

    //Retrieves a list of attributes for form
    Iterator selections = form.getAttributeNames().iterator();
    List selectedId = new ArrayList();

    //Finds checked URLs, stars with 'url_', adds id to selectedId[]
    while (selections.hasNext()) {
      String name = (String) selections.next();

      // The number after url_ is passed to deleteUrlData, the same call EditURLWebCommand makes
      // with a list index. Each checkbox is cleared so it shows unchecked when the page is drawn
      // again.
      if (name.startsWith("url_")) {
        selectedId.add(name.substring("url_".length()));
        //Clear the selection
        form.setAttributeValue(name, null);
      }
    }

    //Delete selected items
    UrlDataList data = (UrlDataList) form.getData();
    for (int i = 0; i < selectedId.size(); i++) {
      // A url_ name whose suffix is not a number throws NumberFormatException, which the
      // ServiceException2 handler in execute does not catch.
      int id = Integer.parseInt(selectedId.get(i).toString());
      data.deleteUrlData(id);
    }
  }
}
