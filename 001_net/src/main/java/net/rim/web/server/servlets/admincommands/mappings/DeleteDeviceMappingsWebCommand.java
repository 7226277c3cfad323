/*
 * Deletes the device mappings whose checkboxes were ticked. Each "deleteMapping" value is an index
 * into the session's "deviceMappings" list that the listing command built. All indexes are
 * resolved to mapping objects first, and then the mappings are removed in one call to the "Admin"
 * service. The same objects are then removed from the session list, which is re-sorted. Every
 * outcome renders the device mappings view.
 */
package net.rim.web.server.servlets.admincommands.mappings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.DeviceMapping;
import net.rim.ippp.platform.server.core.web.PushCancelResult;
import net.rim.ippp.platform.server.core.web.PushException;
import net.rim.ippp.platform.server.core.web.WebCommand;
import net.rim.shared.service.admin.MDSConfiguration;

/**
 * Controller part of the delete device mappings MVC pattern. Deletes
 * device mappings.
 *
 */
public class DeleteDeviceMappingsWebCommand extends WebCommand {

	public PushCancelResult execute() throws PushException {
		PushCancelResult controllerResults = new PushCancelResult();

		controllerResults.setView( DeviceMappingsWebCommand.deviceMappingsView );

		String[] deleteCheckBoxes = request.getParameterValues("deleteMapping");

		// getParameterValues returns null when no checkbox was ticked, so the user gets a
		// selection error instead of an empty service call.
		if (deleteCheckBoxes == null) {
			controllerResults.addError("1", ApplicationLogger.getResource("NO_DEVICE_MAPPING_SELECTED"));
			return controllerResults;
		}

		// Create array of device mappings to delete.
		@SuppressWarnings("unchecked")
		List<DeviceMapping> deviceMappingsAvailable = (List<DeviceMapping>) request.getSession().getAttribute("deviceMappings");
		// One slot per ticked box, for example values "0" and "3" select the first and fourth
		// entries of the session list in its current sorted order.
		DeviceMapping[] mappings = new DeviceMapping[deleteCheckBoxes.length];

		for (int i=0; i< deleteCheckBoxes.length; i++) {
			int indexMapping = 0;
			// One unparseable or stale index abandons the whole request before any service call, so
			// nothing is deleted.
			try {
				indexMapping = Integer.parseInt(deleteCheckBoxes[i]);
				mappings[i] = deviceMappingsAvailable.get(indexMapping);
			} catch (NumberFormatException | IndexOutOfBoundsException exception) {
				controllerResults.addError("exception",  ApplicationLogger.getResource("DEVICE_MAPPING_DELETE_EXCEPTION") + " " + exception.getLocalizedMessage() );
				return controllerResults;
			}
		}

		try {
			MDSConfiguration currentConfiguration = (MDSConfiguration) request.getSession().getAttribute("currentConfiguration");

			AdminService adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
			List results = adminService.deleteDeviceMappings(mappings);
			controllerResults.addResults(results);

			// removeAll matches entries using DeviceMapping equality against the objects resolved
			// above, and it runs only when deleteDeviceMappings did not throw. The following sort
			// keeps later checkbox indexes aligned with the displayed order.
			deviceMappingsAvailable.removeAll(Arrays.asList(mappings));
			Collections.sort(deviceMappingsAvailable);

		} catch (ServiceException se) {
			controllerResults.addError("exception",  ApplicationLogger.getResource("DEVICE_MAPPING_DELETE_EXCEPTION") + " " + se.getLocalizedMessage() );
		}
		return controllerResults;
	}
}
