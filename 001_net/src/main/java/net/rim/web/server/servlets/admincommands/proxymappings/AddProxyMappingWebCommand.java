/*
 * Second step of adding proxy mappings. After the user confirms with "Ok", it takes the pending
 * mappings stored in the session under "changeList" and sends them to the "Admin" service. It then
 * merges them into the cached "proxyMappings" list. Any other action is reported as cancelled.
 */
package net.rim.web.server.servlets.admincommands.proxymappings;

import java.util.Collections;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.platform.server.core.web.PushCancelResult;
import net.rim.ippp.platform.server.core.web.PushException;
import net.rim.ippp.platform.server.core.web.WebCommand;
import net.rim.shared.service.admin.ProxyMapping;

/**
 * Controller part of the add proxy mapping MVC pattern.
 */
public class AddProxyMappingWebCommand extends WebCommand {
	public final static String addProxyMappingCommand    = "AddProxyMapping";
	/**
	 * This is the action value that ValidateProxyMappingWebCommand compares against, ignoring
	 * case, to route a request to its add handling.
	 */
	public final static String addAction                 = "Add";


	public PushCancelResult execute() throws PushException {
		PushCancelResult controllerResults = new PushCancelResult();
		controllerResults.setView( Views.proxyMappingsView );

		String action = request.getParameter("action");

		// The comparison ignores case, so "ok" and "OK" also confirm.
		if ( ! action.equalsIgnoreCase("Ok") ) {
			controllerResults.addError("", ApplicationLogger.getResource("OPERATION_CANCELED"));
			return controllerResults;
		}

		// Retrieve the current proxy mappings.
		@SuppressWarnings("unchecked")
		List<ProxyMapping> proxyMappingsAvailable = (List<ProxyMapping>) request.getSession().getAttribute("proxyMappings");

		@SuppressWarnings("unchecked")
		List<ProxyMapping> changeList = (List<ProxyMapping>) request.getSession().getAttribute("changeList");
		// The change list is removed before the null check, so a repeated submission finds no list
		// and is reported as cancelled instead of adding the mappings twice.
		request.getSession().removeAttribute("changeList");
		if ( changeList == null ) {
			controllerResults.addError("", ApplicationLogger.getResource("OPERATION_CANCELED"));
			return controllerResults;
		}
		ProxyMapping[] proxyMappingsToAdd = (ProxyMapping[]) changeList.toArray(new ProxyMapping[changeList.size()]);

		try {
			AdminService adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
			controllerResults.addResults(adminService.addProxyMappings(proxyMappingsToAdd) );
			// The cached list grows only after addProxyMappings returns without throwing. It is
			// then sorted so that index-based deletion follows the displayed order.
			proxyMappingsAvailable.addAll(changeList);
			Collections.sort(proxyMappingsAvailable);
		} catch (ServiceException e) {
			controllerResults.addError("exception",  ApplicationLogger.getResource("PROXY_MAPPING_ADD_EXCEPTION") + " " + e.getLocalizedMessage() );
		}
		return controllerResults;
	}
}
