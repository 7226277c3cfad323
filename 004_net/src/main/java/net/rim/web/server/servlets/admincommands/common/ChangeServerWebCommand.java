/*
 * Picks the MDS configuration an admin session works against and stores it in the session,
 * together with every configuration the Admin service reports. It then sets the besServers form's
 * activeServer to that configuration's web URL and forwards to the home view. The choice comes
 * from a request parameter, else a request attribute, else a match on the BESName property.
 */
package net.rim.web.server.servlets.admincommands.common;

import java.util.HashMap;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.logging.ApplicationLogger;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.web.server.servlets.WebForm;

public class ChangeServerWebCommand extends WebCommand {
  
  // attribute keys
  public static final String CURRENT_SERVER_KEY = "currentConfiguration";
  public static final String CONFIGURATIONS_KEY = "configurations";

  /**
   * @see net.rim.shared.command.WebCommand#execute()
   */
  public CommandResult execute() {

    CommandResult result = new CommandResult();
    // The request parameter takes precedence; the request attribute is read only when no parameter
    // was sent.
    String serverName = request_.getParameter(CURRENT_SERVER_KEY);
    if (serverName == null) {
      serverName = (String)request_.getAttribute(CURRENT_SERVER_KEY);
    }

    try {
      HashMap configurations = new HashMap();
      // Every configuration is fetched, not only the chosen one, because all of them are stored in
      // the session below.
      AdminService as = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
      String[] configurationNames = as.getMDSConfigurationNames();
      boolean foundServer = false;
      for (int i = 0; i < configurationNames.length; ++i) {
        MDSConfiguration mdsConfiguration = as.getMDSConfiguration(configurationNames[i]);
        configurations.put(configurationNames[i], mdsConfiguration);
        if (serverName == null) {
          // With no name given, the first configuration whose BESName equals, ignoring case, the
          // public BESName property (or its default) becomes current. Its name is then held in
          // serverName, so later iterations only match by exact name.
          if (mdsConfiguration.getMDSProperty("BESName").getValue().equalsIgnoreCase(RimPublicProperties.getInstance().getProperty("BESName", "DAISY1"))) {
            request_.getSession().setAttribute(CURRENT_SERVER_KEY, mdsConfiguration);
            serverName = mdsConfiguration.getName();
            foundServer = true;
          }
        } else if (serverName != null && serverName.equals(configurationNames[i])) {
          foundServer = true;
          request_.getSession().setAttribute(CURRENT_SERVER_KEY, mdsConfiguration);
        }
        // fall back to the last configuration when none matched
        if (i == (configurationNames.length - 1) && !foundServer) {
          request_.getSession().setAttribute(CURRENT_SERVER_KEY, mdsConfiguration);
        }
      }
      // Only the configuration objects are stored, in HashMap iteration order, without their
      // names.
      request_.getSession().setAttribute(CONFIGURATIONS_KEY, configurations.values());

      WebForm besServersForm = getForm("besServers");
      // Reads back whichever configuration the loop stored last in the session.
      besServersForm.setAttributeValue("activeServer", ((MDSConfiguration)request_.getSession().getAttribute(CURRENT_SERVER_KEY)).getWebURL());
    } catch (ServiceException se) {
      // A service failure still forwards to the home view, carrying the localized message plus the
      // exception text as an error.
      result.addError("exception", ApplicationLogger.getResource("CHANGE_SERVER_EXCEPTION") + " " + se.getMessage());
    }

    result.setForwardExecution(Views.ADMIN_VIEW_HOME);
    return result;
  }
}
