/*
 * Loads the device mappings of the session's current configuration into the session attribute
 * "deviceMappings", which the add and delete commands later edit in place. The fetch is skipped
 * when the request carries a startIndex parameter, so paging reuses the cached list. A failed
 * fetch leaves the previous attribute untouched and reports an error.
 */
package net.rim.web.server.servlets.admincommands.mappings;

import java.util.ArrayList;
import java.util.Arrays;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.DataSourceConfig;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.service.admin.MDSConfiguration;

public class DeviceMappingsWebCommand extends WebCommand {

    /**
     * This is the shared target name; the other device mapping commands set it so their results
     * land on the same tab.
     */
    public static final String deviceMappingsTab = "DeviceMappings";

    public CommandResult execute() throws CommandException {
        CommandResult results = new CommandResult();
        results.setTarget(deviceMappingsTab);

        // If we are paging through the data sources, we don't need to query the list again
        if (!request.getParameterMap().containsKey("startIndex")) {
            try {
                MDSConfiguration conf = (MDSConfiguration)request.getSession().getAttribute("currentConfiguration");
                AdminService as = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
                // The name of the session's "currentConfiguration" object selects which
                // configuration's mappings are fetched, so that attribute must be set before this
                // runs.
                DataSourceConfig[] dataSources = as.getDataSources(conf.getName());

                // Empty data sources can be represented by having a session attribute containing an empty list.
                if (dataSources != null) {
                    // The array is copied into a new ArrayList because Arrays.asList has a fixed
                    // size, and the add and delete commands call add and removeAll on this list.
                    request.getSession().setAttribute("deviceMappings", new ArrayList<>(Arrays.asList(dataSources)));
                } else {
                    request.getSession().setAttribute("deviceMappings", new ArrayList<DataSourceConfig>());
                }
            } catch (PushServiceException e) {
                results.setData("exception", ApplicationLogger.getResource("DEVICE_MAPPINGS_UNAVAILABLE") + ": " + e.getMessage());
            }
        }

        return results;
    }
}
