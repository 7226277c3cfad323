/*
 * Handles a form that adds one device mapping. It checks the "email" and "pin" request parameters
 * and records any problems as errors, then stops before calling the service if there are any.
 * Otherwise it builds a mapping under the name of the session's current configuration and sends it
 * to the "Admin" service. It then adds the mapping to the session's "deviceMappings" list, so the
 * shared device mappings view reflects it without a reload.
 */
package net.rim.web.server.servlets.admincommands.mappings;

import java.util.Collections;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.admin.DeviceMapping;
import net.rim.ippp.platform.server.core.util.PinParser;
import net.rim.ippp.platform.server.core.web.PushCancelResult;
import net.rim.ippp.platform.server.core.web.PushException;
import net.rim.ippp.platform.server.core.web.WebCommand;
import net.rim.shared.service.admin.MDSConfiguration;

/**
 * Controller part of the add device mapping MVC pattern. Processes form submission.
 */
public class AddDeviceMappingWebCommand extends WebCommand {
	public PushCancelResult execute() throws PushException {
		PushCancelResult controllerResults = new PushCancelResult();
		// Every return path hands back this same result object with this view set, so errors and
		// service results both render on the device mappings page.
		controllerResults.setView( DeviceMappingsWebCommand.deviceMappingsView );

		String email = request.getParameter("email");
		String pin = request.getParameter("pin");

		// Only an exactly empty string is flagged here, and the PIN is still parsed, so both
		// errors can be reported in one response.
		if ("".equals(email) ) {
			controllerResults.addError("1", ApplicationLogger.getResource("INVALID_EMAIL"));
		}

		// The zero is never used when parsing fails, because the parse error makes hasErrors true
		// and the method returns below.
		long deviceMappingAsPin = 0;
		try {
			deviceMappingAsPin = PinParser.parse(pin);
		} catch (NumberFormatException e) {
			controllerResults.addError("submission-error", ApplicationLogger.getResource("INVALID_PIN"));
		}

		// Stop execution
		if (controllerResults.hasErrors()) {
			return controllerResults;
		}

		try {
			MDSConfiguration currentConfiguration = (MDSConfiguration) request.getSession().getAttribute("currentConfiguration");
			DeviceMapping deviceMapping = new DeviceMapping(currentConfiguration.getName(), email, deviceMappingAsPin);

			AdminService adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
			controllerResults.addResults(adminService.addDeviceMappings(new DeviceMapping[] { deviceMapping } ));

			@SuppressWarnings("unchecked")
			List<DeviceMapping> currentDeviceMappings = (List<DeviceMapping>) request.getSession().getAttribute("deviceMappings");

			// The session list is changed only after addDeviceMappings returns without throwing.
			// Sorting keeps it in DeviceMapping's natural order, which is the order the delete
			// command's checkbox indexes refer to.
			currentDeviceMappings.add(deviceMapping);
			Collections.sort(currentDeviceMappings);

		} catch (ServiceException se) {
			controllerResults.addError("exception",  ApplicationLogger.getResource("DEVICE_MAPPING_ADD_EXCEPTION") + " " + se.getMessage() );
		}

		return controllerResults;
	}
}
