/*
 * Second step of deleting proxy mappings. ValidateProxyMappingWebCommand stores the chosen
 * mappings in the session as "changeList" and shows the confirmation view. When that view is
 * confirmed with "Ok", this command deletes those mappings through the "Admin" service and removes
 * them from the cached "proxyMappings" list. Errors and results go to the proxy mappings view.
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
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ProxyMapping;

/**
 * Controller part of the delete proxy mappings MVC pattern.
 */
public class DeleteProxyMappingsWebCommand extends WebCommand {
	/**
	 * The validation step stores this name in the request attribute "actionWebCommand" before it
	 * switches to the confirmation view.
	 */
	public final static String deleteProxyMappingsCommand       = "DeleteProxyMappings";
	/**
	 * This is the action value the validation step matches, ignoring case, to begin a delete.
	 */
	public final static String deleteAction                     = "Delete";
	public final static String proxyMappingsToDeleteKey         = "proxyMappingsToDelete";

	public PushCancelResult execute() throws PushException {
		PushCancelResult controllerResults = new PushCancelResult();
		controllerResults.setView( Views.proxyMappingsView );

		String action = request.getParameter("action");

		if ( ! action.equalsIgnoreCase("Ok") ) {
			controllerResults.addError("", ApplicationLogger.getResource("OPERATION_CANCELED"));
			return controllerResults;
		}

		@SuppressWarnings("unchecked")
		List<ProxyMapping> proxyMappingsAvailable = (List<ProxyMapping>) request.getSession().getAttribute("proxyMappings");

		@SuppressWarnings("unchecked")
		List<ProxyMapping> changeList = (List<ProxyMapping>) request.getSession().getAttribute("changeList");
		// A missing change list means nothing was staged by the validation step, so the user sees
		// the nothing-selected message.
		if (changeList == null) {
			controllerResults.addError("1", ApplicationLogger.getResource("NO_PROXY_MAPPING_SELECTED"));
			return controllerResults;
		}
		// Removing the list once it is read means the same confirmation cannot be replayed to
		// delete the mappings a second time.
		request.getSession().removeAttribute("changeList");


		try {
			MDSConfiguration currentConfiguration = (MDSConfiguration) request.getSession().getAttribute("currentConfiguration");
			AdminService adminService = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
			ProxyMapping[] pmToDelete = changeList.toArray( new ProxyMapping[changeList.size()] );
			controllerResults.addResults(adminService.deleteProxyMappings(pmToDelete));

			// removeAll relies on ProxyMapping equality and runs only if deleteProxyMappings did
			// not throw. The list is then re-sorted to keep checkbox indexes aligned with the
			// display.
			proxyMappingsAvailable.removeAll(changeList);
			Collections.sort(proxyMappingsAvailable);
		} catch (ServiceException e) {
			controllerResults.addError("exception",  ApplicationLogger.getResource("PROXY_MAPPING_DELETE_EXCEPTION") + " " + e.getLocalizedMessage() );
		}
		return controllerResults;
	}
}
