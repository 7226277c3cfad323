/*
 * Edits one push role through the editPushRole form, choosing the work by the request's action
 * parameter. With no action, initializeForm reads the role's URL patterns into checked email_ and
 * group_ attributes and a four-entry form data list: URI set, port set, device mappings and group
 * names. The delete actions change those sets in place, and update rewrites the role's patterns
 * and returns to the role list. Every path except update and the two page actions republishes the
 * data list, so those paths rely on lists that initializeForm stored earlier.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.DeviceMapping;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException2;
import net.rim.ippp.util.text.TextReplacer;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.authorization.AuthorizationService;
import net.rim.shared.service.authorization.MDSRole;
import net.rim.shared.service.authorization.MDSUrlPattern;
import net.rim.shared.service.authorization.MDSUrlPatternRole;
import net.rim.web.server.servlets.WebForm;

/**
 *  Command for editing a push role.
 */
public class PushRoleWebCommand extends WebCommand {

  /**
   * The forward target stays PushRole unless update switches it; a ServiceException2 becomes an
   * error entry on the result, while other exceptions propagate.
   */
  public CommandResult execute() throws CommandException {
    CommandResult result = new CommandResult();
    result.setForwardExecution("PushRole");
    try {
      WebForm form = getForm("editPushRole");
      AuthorizationService auth =
              (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
      MDSRole pushRole = auth.getRoleByName(request.getParameter("role"));
      request.setAttribute("pushRole", pushRole);
      String action = request.getParameter("action");
      if ("update".equals(action)) {
        updateRole(form, pushRole, auth);
        List roles = auth.listPrincipals(true);
        request.setAttribute("roles", roles);
        result.setForwardExecution("PushRoles");
        return result;
      } else if ("addURIPage".equals(action)) {
        AddURIWebCommand command = new AddURIWebCommand();
        command.initialize(servletContext, request, response);
        return command.execute();
      } else if ("addPortPage".equals(action)) {
        AddPortWebCommand command = new AddPortWebCommand();
        command.initialize(servletContext, request, response);
        return command.execute();
      } else if ("deleteURI".equals(action)) {
          deleteURIs(form);
      } else if ("deletePort".equals(action)) {
          deletePorts(form);
      }
      if (action == null) {
        initializeForm(form, pushRole, auth);
      }
      // Indices 0 to 3 follow the order that initializeForm uses in setDataList.
      request.setAttribute("uris", form.getDataList()[0]);
      request.setAttribute("ports", form.getDataList()[1]);
      request.setAttribute("mappings", form.getDataList()[2]);
      request.setAttribute("groups", form.getDataList()[3]);
    } catch (ServiceException2 e) {

      result.addError("exception", ApplicationLogger.getResource("ACCESS_CONTROL_ERROR") + ": " + e.getMessage());
    }
    return result;
  }

  /**
   * Resets the form before filling it, so boxes checked for a previously edited role do not carry
   * over.
   */
  private void initializeForm(WebForm form, MDSRole pushRole, AuthorizationService auth) throws ServiceException2 {
    form.reset();
    form.setAttributeValue("description", pushRole.getDesc());
    Set emails = new HashSet();
    Set groups = new HashSet();
    HashSet uris = new HashSet();
    HashSet ports = new HashSet();
    parsePatterns(auth, pushRole, emails, groups, uris, ports);
    Iterator i = emails.iterator();
    while (i.hasNext()) {
      String email = (String) i.next();
      form.setAttributeValue("email_" + email, "true");
    }
    i = groups.iterator();
    while (i.hasNext()) {
      String group = (String) i.next();
      form.setAttributeValue("group_" + group, "true");
    }
    // Reads the configuration that ChangeServerWebCommand stores in the session, so that command
    // must have run for this session first.
    MDSConfiguration currentConfiguration = (MDSConfiguration) request.getSession().getAttribute("currentConfiguration");
    DeviceMapping[] config = ((AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin")).getDeviceMappings(currentConfiguration.getName());
    List dataSources = new ArrayList();
    for (DeviceMapping dataSourceConfig : config) {
      dataSources.add(dataSourceConfig);
    }
    Collection groupKeys = DeviceMappings.getInstance().getUserListNames();
    // The entry order (URIs, ports, mappings, group names) is relied on by execute, updateRole,
    // deleteURIs and deletePorts.
    form.setDataList(new Object[]{uris, ports, dataSources, groupKeys});
  }

  /**
   * Extracts destinations, groups, ports and URIs from the role's push URL patterns.
   * Patterns that cannot be parsed are skipped.
   */
  private void parsePatterns(AuthorizationService auth, MDSRole pushRole, Set emails, Set groups, Set uris, Set ports) throws ServiceException2 {
    // Expected shape: DESTINATION=name&PORT=(p1|p2)&REQUESTURI=(u1|u2), where the parentheses are
    // optional.
    MDSUrlPatternRole[] patternRoles = pushRole.getUrlPatternRoles();
    for (int i = 0; i < patternRoles.length; i++) {
      try {
        MDSUrlPattern pattern = auth.getUrlPatternById(patternRoles[i].getId());
        String target = pattern.getPattern();
        // Index 12 skips "DESTINATION=", so for "DESTINATION=a@b&PORT=80&REQUESTURI=x" the name is
        // "a@b". A missing '&' gives -1 and makes substring throw, which skips that pattern.
        int index = "DESTINATION".length() + 1;
        int end = target.indexOf('&', index);
        String name = target.substring(index, end);
        if (name.length() > 0) {
          if (name.startsWith("\\$")) {
            groups.add(name.substring(2));
          } else {
            emails.add(name);
          }
        }
        // Adding 6 skips "&PORT=" from the '&' at end.
        index = end + "PORT".length() + 2;
        if (target.charAt(index) == '(') {
          index++;
        }
        end = target.indexOf('&', index);
        int port = end;
        boolean moreThanOne = false;
        // With "(80|443)", port steps back onto the ')' so that the name becomes "80|443", which
        // yields ports 80 and 443.
        if (target.charAt(port - 1) == ')') {
          port--;
          moreThanOne = true;
        }
        name = target.substring(index, port);
        StringTokenizer tokenizer = new StringTokenizer(name, "|", false);
        while (tokenizer.hasMoreTokens()) {
          ports.add(tokenizer.nextToken());
        }
        // Adding 12 skips "&REQUESTURI="; when port sits on the ')' one more character must be
        // skipped.
        index = port + "REQUESTURI".length() + 2;
        if (moreThanOne == true) {
          index++;
        }
        if (target.charAt(index) == '(') {
          index++;
        }
        // A trailing ')' closes the URI group and is left out of the tokens.
        if (target.charAt(target.length() - 1) == ')') {
          name = target.substring(index, target.length() - 1);
        } else {
          name = target.substring(index);
        }
        tokenizer = new StringTokenizer(name, "|", false);
        while (tokenizer.hasMoreTokens()) {
          String token = tokenizer.nextToken();
          uris.add(getUri(token));
        }
      } catch (Exception e) {
      }
    }
  }

  private String getUri(String uri) {
    return TextReplacer.unescape(uri.replaceAll("\\.\\*", "\\*"));
  }

  /**
   * Removes the role and reassigns it with one pattern per checked email_ or group_ attribute plus
   * one with an empty destination. Each pattern gets its own MDSUrlPatternRole for the role name
   * with 0.
   */
  private void updateRole(WebForm form, MDSRole pushRole, AuthorizationService auth) throws ServiceException2 {
    pushRole.setDesc(form.getAttributeValue("description"));
    auth.removeRole(pushRole);
    Set uris = (Set) form.getDataList()[0];
    Set ports = (Set) form.getDataList()[1];
    Iterator i = form.getAttributeNames().iterator();
    StringBuffer buffer = new StringBuffer("");
    List patterns = new ArrayList();
    List patternRoles = new ArrayList();
    while (i.hasNext()) {
      String key = (String) i.next();
      if (key.startsWith("email_") || key.startsWith("group_")) {
        // Both prefixes are six characters long, so this single substring strips either; group
        // names then get the backslash-dollar prefix that parsePatterns looks for.
        String name = key.substring("email_".length());
        if (key.startsWith("group_")) {
          name = "\\$" + name;
        }
        setUrlPattern(buffer, name, ports, uris);
        MDSUrlPattern pattern = new MDSUrlPattern("push", buffer.toString(), "");
        MDSUrlPatternRole patternRole = new MDSUrlPatternRole(pushRole.getName(), 0);
        patterns.add(pattern);
        patternRoles.add(patternRole);
      }
    }
    // The shared buffer is cleared in setUrlPattern, so each toString is taken before the next
    // call.
    setUrlPattern(buffer, "", ports, uris);
    MDSUrlPattern pattern = new MDSUrlPattern("push", buffer.toString(), "");
    MDSUrlPatternRole patternRole = new MDSUrlPatternRole(pushRole.getName(), 0);
    patterns.add(pattern);
    patternRoles.add(patternRole);
    auth.assignRolePrincipals(pushRole, patterns, patternRoles);
    form.reset();
  }

  /**
   * For the name "a@b" the buffer becomes DESTINATION=a@b&PORT=\d+&REQUESTURI=.+.
   */
  private void setUrlPattern(StringBuffer buffer, String name, Set ports, Set uris) {
    buffer.setLength(0);
    buffer.append("DESTINATION").append("=");
    buffer.append(name);
    buffer.append("&PORT=\\d+&REQUESTURI=.+");
  }

  /**
   * Each checked uri_X attribute removes X from the URI set at index 0 and is cleared so the box
   * shows unchecked.
   */
  private void deleteURIs(WebForm form) throws ServiceException2 {
    Iterator i = form.getAttributeNames().iterator();
    List uris = new ArrayList();
    Set urisSet = (Set) form.getDataList()[0];
    while (i.hasNext()) {
      String name = (String) i.next();
      if (name.startsWith("uri_")) {
        urisSet.remove(name.substring("uri_".length()));
        form.setAttributeValue(name, null);
      }
    }
  }

  /**
   * Works the same way on port_X attributes and the port set at index 1.
   */
  private void deletePorts(WebForm form) throws ServiceException2 {
    Iterator i = form.getAttributeNames().iterator();
    List ports = new ArrayList();
    Set portsSet = (Set) form.getDataList()[1];
    while (i.hasNext()) {
      String name = (String) i.next();
      if (name.startsWith("port_")) {
        portsSet.remove(name.substring("port_".length()));
        form.setAttributeValue(name, null);
      }
    }
  }
}
