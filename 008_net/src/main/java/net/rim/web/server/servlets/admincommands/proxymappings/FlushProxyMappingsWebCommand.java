/*
 * Calls start on the admin service and reports the outcome on the proxy mappings page: success, or
 * the localized error when start throws PushServiceException.
 */
package net.rim.web.server.servlets.admincommands.proxymappings;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;

public class FlushProxyMappingsWebCommand extends WebCommand {

    public CommandResult execute() throws CommandException {
        CommandResult results = new CommandResult();
        results.setTarget("ProxyMappings");
        try {
            AdminService as = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
            as.start();
            // This is set only when start returns normally. The cached "proxyMappings" session
            // list is not reloaded by this command.
            results.setOption("", ApplicationLogger.getResource("OPERATION_SUCCEEDED"));
        } catch (PushServiceException e) {
            results.setData("exception", ApplicationLogger.getResource("PROXY_MAPPING_FLUSH_EXCEPTION") + " " + e.getLocalizedMessage());
        }

        return results;
    }
}
