/*
 * Adds one device mapping, which pairs an email address with a numeric PIN under the configuration
 * held in the session, and copies the addition into the session's "deviceMappings" list. Input
 * errors are collected first and returned without calling the admin service. Only a request with
 * no errors reaches addDataSources. After that call, the cached list is updated and re-sorted so
 * the page shows it in order.
 */
package net.rim.web.server.servlets.admincommands.mappings;

import java.util.Collections;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.DataSourceConfig;
import net.rim.ippp.codec.NumericId;
import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.service.admin.MDSConfiguration;

public class AddDeviceMappingWebCommand extends WebCommand {

    public CommandResult execute() throws CommandException {
        CommandResult results = new CommandResult();
        results.setTarget(DeviceMappingsWebCommand.deviceMappingsTab);
        String email = request.getParameter("email");
        String pin = request.getParameter("pin");

        // Only an empty string is flagged here, and a missing parameter (null) passes this check.
        // Checking continues either way, so one response can report both a bad email and a bad
        // PIN.
        if ("".equals(email))
            results.setData("1", ApplicationLogger.getResource("INVALID_EMAIL"));

        long pinInt = 0;
        try {
            pinInt = NumericId.parseId(pin);
        } catch (NumberFormatException e) {
            results.setData("submission-error", ApplicationLogger.getResource("INVALID_PIN"));
        }

        // Any error recorded above stops here, so the admin service is never called with the
        // placeholder PIN of 0 or an empty email.
        if (results.hasAnyData()) {
            return results;
        }

        try {
            MDSConfiguration conf = (MDSConfiguration)request.getSession().getAttribute("currentConfiguration");
            DataSourceConfig dsc = new DataSourceConfig(conf.getName(), email, pinInt);
            AdminService as = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
            DataSourceConfig[] dataSources = new DataSourceConfig[1];
            dataSources[0] = dsc;

            // The service's result is merged into this response. The session list below is updated
            // only when addDataSources does not throw PushServiceException.
            results.merge(as.addDataSources(dataSources));

            // This is the ArrayList that DeviceMappingsWebCommand stores in the session, so adding
            // to it in place changes later page views without another query.
            @SuppressWarnings("unchecked") List<DataSourceConfig> dscList = (List<DataSourceConfig>)request.getSession().getAttribute("deviceMappings");
            dscList.add(dsc);
            // Sort the data source list...
            Collections.sort(dscList);
        } catch (PushServiceException e) {
            results.setData("exception", ApplicationLogger.getResource("DEVICE_MAPPING_ADD_EXCEPTION") + " " + e.getMessage());
        }

        return results;
    }

}
