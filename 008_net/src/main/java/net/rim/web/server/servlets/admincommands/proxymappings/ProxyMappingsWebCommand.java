/*
 * Loads the proxy mappings of the session's current configuration into the "proxyMappings" session
 * attribute, which the validate, add and delete commands read and edit. A request with a
 * startIndex parameter skips the fetch and reuses the cached list for paging. When
 * getSessionConfigs throws, the old attribute stays and an error is reported.
 */
package net.rim.web.server.servlets.admincommands.proxymappings;

import java.util.ArrayList;
import java.util.Arrays;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.UrlPattern;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.service.admin.MDSConfiguration;

public class ProxyMappingsWebCommand extends WebCommand {

    public CommandResult execute() throws CommandException {
        CommandResult results = new CommandResult();
        results.setTarget("ProxyMappings");
        
        // If we are paging through, don't query the list again
        if (!request.getParameterMap().containsKey("startIndex")) {
            try {
                MDSConfiguration conf = (MDSConfiguration)request.getSession().getAttribute("currentConfiguration");
                AdminService as = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
                // conf comes from the session's "currentConfiguration" attribute and must be set
                // before this command runs. Its name selects which configuration's mappings are
                // fetched.
                UrlPattern[] urlPatterns = as.getSessionConfigs(conf.getName());

                // Empty proxy mapping lists are represented by having an empty list object in the session attribute.
                if (urlPatterns != null) {
                    // The array is wrapped in an ArrayList because the list from Arrays.asList
                    // cannot grow or shrink, and the add and delete commands call addAll and
                    // removeAll on it.
                    request.getSession().setAttribute("proxyMappings", new ArrayList<>(Arrays.asList(urlPatterns)));
                } else {
                    request.getSession().setAttribute("proxyMappings", new ArrayList<UrlPattern>());
                }
            } catch (PushServiceException e) {
                results.setData("exception", ApplicationLogger.getResource("PROXY_MAPPING_DISPLAY_EXCEPTION") + " " + e.getLocalizedMessage());
            }
        }

        return results;
    }

}
