/*
 * Deletes the device mappings the user ticked, identified by their positions in the session's
 * "deviceMappings" list. Every submitted index is resolved to its DataSourceConfig before anything
 * is removed. The whole set then goes to removeDataSources in one call. On success, the same
 * objects are removed from the session list, which is then re-sorted.
 */
package net.rim.web.server.servlets.admincommands.mappings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.DataSourceConfig;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.service.admin.MDSConfiguration;

public class DeleteDeviceMappingsWebCommand extends WebCommand {

    public CommandResult execute() throws CommandException {
        CommandResult results = new CommandResult();
        results.setTarget(DeviceMappingsWebCommand.deviceMappingsTab);
        // Each value is an index into the session list; for example, "0" and "2" select its first
        // and third entries.
        String[] selectedMappingsIndices = request.getParameterValues("deleteMapping");
        // When no checkbox is ticked the result is null, not an empty array, so the request ends
        // with a selection error.
        if (selectedMappingsIndices == null) {
            results.setData("1", ApplicationLogger.getResource("NO_DEVICE_MAPPING_SELECTED"));
            return results;
        }

        @SuppressWarnings("unchecked") List<DataSourceConfig> dscList = (List<DataSourceConfig>)request.getSession().getAttribute("deviceMappings");

        // The array is sized to the selection, so dscs[i] holds the mapping for the i-th submitted
        // index.
        DataSourceConfig[] dscs = new DataSourceConfig[selectedMappingsIndices.length];

        for (int i = 0; i < selectedMappingsIndices.length; ++i) {
            try {
                int itemToRemove = Integer.parseInt(selectedMappingsIndices[i]);
                dscs[i] = dscList.get(itemToRemove);
            } catch (java.lang.NumberFormatException | IndexOutOfBoundsException e) {
                // One unparsable or stale index ends the request before anything is removed, so a
                // partial selection is never deleted.
                results.setData("exception", ApplicationLogger.getResource("DEVICE_MAPPING_DELETE_EXCEPTION") + " " + e.getLocalizedMessage());
                return results;
            }
        }

        try {
            MDSConfiguration conf = (MDSConfiguration)request.getSession().getAttribute("currentConfiguration");
            AdminService as = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");

            results.merge(as.removeDataSources(dscs));
            // Entries are removed by equality against the resolved objects rather than by index,
            // so positions that shift during removal cannot cause the wrong entries to be dropped.
            dscList.removeAll(Arrays.asList(dscs));

            // Sort the data source list...
            Collections.sort(dscList);

        } catch (PushServiceException e) {
            results.setData("exception", ApplicationLogger.getResource("DEVICE_MAPPING_DELETE_EXCEPTION") + " " + e.getLocalizedMessage());
        }

        return results;
    }

}
