/*
 * Commits a proxy mapping the user confirmed, taking it from the session's "changeList" attribute
 * that the validate step fills. Any action other than "Ok" cancels. The change list is removed
 * from the session before use, so it is applied at most once. Its patterns go to addSessionConfigs
 * and, on success, are appended to the cached "proxyMappings" list, which is then re-sorted.
 */
package net.rim.web.server.servlets.admincommands.proxymappings;

import java.util.Collections;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.UrlPattern;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;

public class AddProxyMappingWebCommand extends WebCommand {

    public static final String addProxyMappingCommand = "AddProxyMapping";
    public static final String addAction = "Add";

    @SuppressWarnings("unchecked")
    public CommandResult execute() throws CommandException {
        CommandResult results = new CommandResult();
        results.setTarget("ProxyMappings");

        String action = request.getParameter("action");
        if (!action.equalsIgnoreCase("Ok")) {
            results.setData("", ApplicationLogger.getResource("OPERATION_CANCELED"));
            return results;
        }

        List<UrlPattern> upList = (List<UrlPattern>)request.getSession().getAttribute("proxyMappings");
        List<UrlPattern> upListToReset = (List<UrlPattern>)request.getSession().getAttribute("changeList");
        // The list is cleared before the null check, so each confirmed change list is consumed by
        // at most one request. A cancelled action returns earlier and leaves it in place.
        request.getSession().removeAttribute("changeList");
        // Null means nothing was validated or the list was already consumed, so this case is
        // treated as a cancel.
        if (upListToReset == null) {
            results.setData("", ApplicationLogger.getResource("OPERATION_CANCELED"));
            return results;
        }

        // toArray fills the presized array and returns it, which hands the service the patterns in
        // change-list order.
        UrlPattern[] urlPatterns = new UrlPattern[upListToReset.size()];
        urlPatterns = upListToReset.toArray(urlPatterns);
        try {
            AdminService as = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
            results.merge(as.addSessionConfigs(urlPatterns));
            upList.addAll(upListToReset);

            // Sort the proxy mapping list...
            Collections.sort(upList);
        } catch (PushServiceException e) {
            results.setData("exception", ApplicationLogger.getResource("PROXY_MAPPING_ADD_EXCEPTION") + " " + e.getLocalizedMessage());
        }

        return results;
    }
}
