/*
 * Chooses the admin session's active server configuration and publishes every configuration.
 * execute loads each configuration that the Admin service lists and stores the chosen one in the
 * session under currentConfiguration. It stores all of them under configurations and puts the
 * chosen one's web URL into the besServers form. The result always targets Home.
 */
package net.rim.web.server.servlets.admincommands.common;

import java.util.HashMap;
import java.util.Map;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.web.server.servlets.WebForm;

/**
 * Command for handling the change of the active BES.
 */
public class ChangeServerWebCommand extends WebCommand {

  /**
   * Name of the session attribute that maintains the current configuration.
   */
  public static final String CURRENT_CONFIGURATION_KEY = "currentConfiguration";

  /**
   * Name of the session attribute that is used to maintain all configurations.
   */
  public static final String CONFIGURATIONS_KEY = "configurations";

  public CommandResult execute() {
    CommandResult result = new CommandResult();
    // The request parameter takes precedence over the request attribute; with neither, the
    // configuration is chosen by the BESName property below.
    String name = request.getParameter("currentConfiguration");
    boolean found = false;
    if (name == null) {
      name = (String) request.getAttribute("currentConfiguration");
    }
    try {
      Map configs = new HashMap();
      AdminService admin = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
      String[] names = admin.listConfigurationNames();
      for (int i = 0; i < names.length; i++) {
        MDSConfiguration config = admin.getConfiguration(names[i]);
        configs.put(names[i], config);
        // With no requested name, a configuration matches when its BESName equals the public
        // BESName property, ignoring case; setting name makes later iterations compare by name
        // only.
        if (name == null) {
          if (config.getMDSProperty("BESName").getValue().equalsIgnoreCase(
                  RimPublicProperties.getInstance().getProperty("BESName", "DAISY1"))) {
            request.getSession().setAttribute("currentConfiguration", config);
            name = config.getName();
            found = true;
          }
        } else if (name != null && name.equals(names[i])) {
          found = true;
          request.getSession().setAttribute("currentConfiguration", config);
        }
        // If nothing has matched by the last configuration, that last one becomes current, so
        // whenever any configuration exists, one is stored.
        if (i == names.length - 1 && found == false) {
          request.getSession().setAttribute("currentConfiguration", config);
        }
      }
      request.getSession().setAttribute("configurations", configs.values());
      WebForm form = getForm("besServers");
      form.setAttributeValue("activeServer",
              ((MDSConfiguration) request.getSession().getAttribute("currentConfiguration")).getWebURL());
    } catch (PushServiceException e) {
      // InitializeSessionWebCommand forwards to its original path only when the result has no data
      // map, so this entry stops that forward.
      result.setData("exception", ApplicationLogger.getResource("CHANGE_SERVER_EXCEPTION") + " " + e.getMessage());
    }
    result.setTarget("Home");
    return result;
  }
}
