/*
 * Loads the device mappings for the configuration stored in the session under
 * "currentConfiguration". It caches them as a modifiable list in the session attribute
 * "deviceMappings", which the add and delete commands later edit and index into. A request
 * carrying "startIndex" is treated as paging and reuses the cached list without asking the
 * service.
 */
package net.rim.web.server.servlets.admincommands.mappings;

import java.util.ArrayList;
import java.util.Arrays;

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
 * Controller part of the device mapping MVC model. Retrieves device mappings
 * to be displayed by the view.
 *
 */
public class DeviceMappingsWebCommand extends WebCommand {
	/**
	 * A view name shared by the device mapping commands, so each of them returns to the same page.
	 */
	public final static String deviceMappingsView = "DeviceMappings";

	public PushCancelResult execute() throws PushException {
		PushCancelResult controllerResults = new PushCancelResult();
		controllerResults.setView(DeviceMappingsWebCommand.deviceMappingsView);

		// Are we paginating, or do we need to retrieve the device mappings?
		if ( ! request.getParameterMap().containsKey("startIndex") ) {
			try {
				MDSConfiguration currentConfiguration = (MDSConfiguration) request.getSession().getAttribute("currentConfiguration");
				AdminService adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
				DeviceMapping[] deviceMappings = adminService.getDeviceMappings(currentConfiguration.getName());

				if (deviceMappings != null) {
					// The copy into an ArrayList is needed because Arrays.asList returns a
					// fixed-size list, and the add and delete commands call add and removeAll on
					// this one.
					request.getSession().setAttribute("deviceMappings", new ArrayList<DeviceMapping>( Arrays.asList(deviceMappings) )  );
				} else {
					// A null from the service becomes an empty list, so later commands always find
					// a list to work on.
					request.getSession().setAttribute("deviceMappings", new ArrayList<DeviceMapping>() );
				}
			} catch (ServiceException se) {
				// On failure, any list already in the session is left in place.
				controllerResults.addError("exception",  ApplicationLogger.getResource("DEVICE_MAPPINGS_UNAVAILABLE") + ": " + se.getMessage());
			}
		}
		return controllerResults;
	}
}
