/*
 * Commits a confirmed deletion of proxy mappings, reading the selection from the session's
 * "changeList" attribute. A non-"Ok" action cancels without touching the session. Otherwise the
 * change list is consumed and passed to removeSessionConfigs. The same entries are then removed
 * from the cached "proxyMappings" list, which is re-sorted.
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
import net.rim.shared.service.admin.MDSConfiguration;

public class DeleteProxyMappingsWebCommand extends WebCommand {

    public static final String proxyMappingsToDeleteKey = "proxyMappingsToDelete";
    public static final String deleteProxyMappingsCommand = "DeleteProxyMappings";
    public static final String deleteAction = "Delete";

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
        // A missing change list is reported as no selection, and the attribute is removed only
        // once it is known to exist.
        if (upListToReset == null) {
            results.setData("1", ApplicationLogger.getResource("NO_PROXY_MAPPING_SELECTED"));
            return results;
        }

        // The list is cleared before the service call, so a failed removal still discards the
        // selection and the user must choose again.
        request.getSession().removeAttribute("changeList");

        try {
            MDSConfiguration conf = (MDSConfiguration)request.getSession().getAttribute("currentConfiguration");
            AdminService as = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");

            UrlPattern[] urlPatterns = new UrlPattern[upListToReset.size()];
            urlPatterns = upListToReset.toArray(urlPatterns);
            results.merge(as.removeSessionConfigs(urlPatterns));
            // removeAll matches entries by equals, so the order of the selection and its positions
            // in the list do not matter.
            upList.removeAll(upListToReset);

            // Sort the proxy mapping list...
            Collections.sort(upList);
        } catch (PushServiceException e) {
            results.setData("exception", ApplicationLogger.getResource("PROXY_MAPPING_DELETE_EXCEPTION") + " " + e.getLocalizedMessage());
        }

        return results;
    }

}
