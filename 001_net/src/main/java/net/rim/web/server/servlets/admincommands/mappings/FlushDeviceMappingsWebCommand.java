/*
 * Asks the "Admin" service to delete all device mappings, then reports success, or the service
 * error, on the device mappings view.
 */
package net.rim.web.server.servlets.admincommands.mappings;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.platform.server.core.web.PushCancelResult;
import net.rim.ippp.platform.server.core.web.PushException;
import net.rim.ippp.platform.server.core.web.WebCommand;

/**
 * Controller part of the flush device mappings MVC pattern. Deletes
 * all device mappings.
 *
 */
public class FlushDeviceMappingsWebCommand extends WebCommand {
	public PushCancelResult execute() throws PushException {
		PushCancelResult controllerResults = new PushCancelResult();
		controllerResults.setView( DeviceMappingsWebCommand.deviceMappingsView );

		try {

			AdminService adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
			// The session's "deviceMappings" list is not touched here. It keeps its previous
			// contents until the listing command runs without "startIndex".
			adminService.flushDeviceMappings();

			controllerResults.addMessage("", ApplicationLogger.getResource("OPERATION_SUCCEEDED"));
		} catch (ServiceException se) {
			controllerResults.addError("exception",  ApplicationLogger.getResource("DEVICE_MAPPINGS_UNAVAILABLE") + " " + se.getMessage());
		}

		return controllerResults;
	}
}
