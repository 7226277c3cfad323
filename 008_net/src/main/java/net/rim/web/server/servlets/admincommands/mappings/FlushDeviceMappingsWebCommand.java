/*
 * Asks the admin service to refresh and reports the outcome on the device mappings tab: success,
 * or the service's message when refresh throws PushServiceException.
 */
package net.rim.web.server.servlets.admincommands.mappings;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;

public class FlushDeviceMappingsWebCommand extends WebCommand {

    public CommandResult execute() throws CommandException {
        CommandResult results = new CommandResult();
        results.setTarget(DeviceMappingsWebCommand.deviceMappingsTab);
        try {
            AdminService as = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
            as.refresh();
            // This is reached only when refresh returns normally. The session's cached
            // "deviceMappings" list is not reloaded by this command.
            results.setOption("", ApplicationLogger.getResource("OPERATION_SUCCEEDED"));
        } catch (PushServiceException e) {
            results.setData("exception", ApplicationLogger.getResource("DEVICE_MAPPINGS_UNAVAILABLE") + " " + e.getMessage());
        }

        return results;
    }

}
