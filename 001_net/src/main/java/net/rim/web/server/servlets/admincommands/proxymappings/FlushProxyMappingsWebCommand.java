/*
 * Asks the "Admin" service to remove all proxy mappings, then reports success, or the service's
 * localized error message, on the proxy mappings view.
 */
package net.rim.web.server.servlets.admincommands.proxymappings;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.platform.server.core.web.PushCancelResult;
import net.rim.ippp.platform.server.core.web.PushException;
import net.rim.ippp.platform.server.core.web.WebCommand;

/**
 * Controller part of the flush proxy mappings MVC pattern.
 *
 */
public class FlushProxyMappingsWebCommand extends WebCommand {
	public PushCancelResult execute() throws PushException {
		PushCancelResult controllerResults = new PushCancelResult();
		controllerResults.setView( Views.proxyMappingsView );

		try {
			AdminService adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
			// The cached session list "proxyMappings" is left unchanged here. It is refreshed when
			// the listing command next runs without "startIndex".
			adminService.flushProxyMappings();
			controllerResults.addMessage("", ApplicationLogger.getResource("OPERATION_SUCCEEDED"));
		} catch (ServiceException se) {
			controllerResults.addError("exception",  ApplicationLogger.getResource("PROXY_MAPPING_FLUSH_EXCEPTION") + " " + se.getLocalizedMessage() );
		}
		return controllerResults;
	}

}
