/*
 * Loads the proxy mappings for the session's current configuration and caches them in the session
 * attribute "proxyMappings". The validate, add and delete commands then index into this list and
 * edit it. A request with a "startIndex" parameter is treated as paging and keeps the cached list.
 */
package net.rim.web.server.servlets.admincommands.proxymappings;

import java.util.ArrayList;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.platform.server.core.web.PushCancelResult;
import net.rim.ippp.platform.server.core.web.PushException;
import net.rim.ippp.platform.server.core.web.WebCommand;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ProxyMapping;

/**
 * Controller part of the proxy mappings MVC pattern.
 */
public class ProxyMappingsWebCommand extends WebCommand {

	public PushCancelResult execute() throws PushException {
		PushCancelResult controllerResults = new PushCancelResult();
		controllerResults.setView(Views.proxyMappingsView);

		if ( ! request.getParameterMap().containsKey("startIndex") ) {
			try {
				MDSConfiguration currentConfiguration = (MDSConfiguration) request.getSession().getAttribute("currentConfiguration");
				AdminService adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
				List<ProxyMapping> proxyMappings = adminService.getProxyMappings(currentConfiguration.getName());
				if (proxyMappings != null) {
					// The service's list is stored as returned. The add and delete commands later
					// call addAll, removeAll and sort on it, so it has to be modifiable.
					request.getSession().setAttribute("proxyMappings", proxyMappings);
				} else {
					// A null becomes an empty list, so later commands always find a list.
					request.getSession().setAttribute("proxyMappings", new ArrayList<ProxyMapping>()  );
				}
			} catch (ServiceException se) {
				// On failure, any list cached by an earlier request remains in the session.
				controllerResults.addError("exception",  ApplicationLogger.getResource("PROXY_MAPPING_DISPLAY_EXCEPTION") + " " + se.getLocalizedMessage() );
			}
		}
		return controllerResults;
	}
}
