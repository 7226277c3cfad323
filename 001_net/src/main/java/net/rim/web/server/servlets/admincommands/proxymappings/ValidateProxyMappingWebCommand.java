/*
 * First step of changing proxy mappings. It reads the "action" parameter and routes "Delete" and
 * "Add", ignoring case, to handlers. Any other value, or no value, is reported as an invalid
 * action. The delete handler turns the ticked checkbox indexes into mapping objects taken from the
 * session's "proxyMappings" list. It stores them as "changeList" and switches to the confirmation
 * view, and DeleteProxyMappingsWebCommand consumes that list once the user confirms.
 */
package net.rim.web.server.servlets.admincommands.proxymappings;

import java.util.ArrayList;
import java.util.List;

import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.platform.server.core.web.PushCancelResult;
import net.rim.ippp.platform.server.core.web.PushException;
import net.rim.ippp.platform.server.core.web.WebCommand;
import net.rim.shared.service.admin.ProxyMapping;
import net.rim.shared.service.admin.SimplifiedRE;

/**
 * Controller part of the validation proxy mapping MVC pattern. This command
 * validates a user's input before deletions or additions take place.
 */
public class ValidateProxyMappingWebCommand extends WebCommand {

	public PushCancelResult execute() throws PushException {
		PushCancelResult controllerResults = new PushCancelResult();
		String action = request.getParameter("action");

		if ( action == null ) {
			// With a missing action, string concatenation appends the text "null" to the message.
			controllerResults.addError("error",  ApplicationLogger.getResource("INVALID_ACTION") + " " + action);
		}
		else if ( action.equalsIgnoreCase( DeleteProxyMappingsWebCommand.deleteAction) ) {
			handleDeleteMappings(controllerResults);
		}
		else if ( action.equalsIgnoreCase( AddProxyMappingWebCommand.addAction) ) {
			handleAddMapping(controllerResults);
		}
		else {
			// The view is set here so that an unknown action returns the user to the proxy
			// mappings list along with the error.
			controllerResults.setView( Views.proxyMappingsView );
			controllerResults.addError("error",  ApplicationLogger.getResource("INVALID_ACTION") + " " + action);
		}

		return controllerResults;
	}

	/**
	 * The confirmation view and the next command name are set first. Each error path switches the
	 * view back to the proxy mappings list, so the view stays on confirmation only when every
	 * index parses.
	 */
	private void handleDeleteMappings(PushCancelResult controllerResults) {
		controllerResults.setView( Views.confirmActionView);
		request.setAttribute("actionWebCommand", DeleteProxyMappingsWebCommand.deleteProxyMappingsCommand);

		String[] deleteCheckBoxes = request.getParameterValues("deleteMapping");

		// getParameterValues returns null when no checkbox was ticked.
		if (deleteCheckBoxes == null) {
			controllerResults.addError("1", ApplicationLogger.getResource("NO_PROXY_MAPPING_SELECTED"));
			controllerResults.setView( Views.proxyMappingsView );
			return;
		}

		@SuppressWarnings("unchecked")
		List<ProxyMapping> proxyMappingsAvailable = (List<ProxyMapping>) request.getSession().getAttribute("proxyMappings");

		// This list is built fresh for each request and follows the order of the ticked boxes. For
		// example, boxes "2" and "0" give the third cached mapping and then the first.
		List<ProxyMapping> proxyMappingsToDelete = new ArrayList<ProxyMapping>();

		for (int i=0; i< deleteCheckBoxes.length; i++) {
			int indexMapping = 0;
			try {
				// A non-numeric value stops the handler before "changeList" is written, so no
				// deletion is staged by this request.
				indexMapping = Integer.parseInt(deleteCheckBoxes[i]);
			} catch (NumberFormatException exception) {
				controllerResults.addError("exception",  ApplicationLogger.getResource("PROXY_MAPPING_DELETE_EXCEPTION") + " " + exception.getLocalizedMessage() );
				controllerResults.setView( Views.proxyMappingsView );
				return;
			}
			ProxyMapping proxyMapping = proxyMappingsAvailable.get(indexMapping);
			proxyMappingsToDelete.add(proxyMapping);
		}

		// The list is kept in the session rather than the request so that it lasts until the
		// confirmation is submitted to DeleteProxyMappingsWebCommand, which removes it.
		request.getSession().setAttribute("changeList", proxyMappingsToDelete);
	}

	private void handleAddMapping(PushCancelResult controllerResults) {
	}

	private String getURLRegExTemplatePart( String textBoxName, String checkboxName, boolean usePatternBooleanName ) {
		String returnValue = null;
		if ( request.getParameter(checkboxName) != null ) {
			returnValue = request.getParameter(textBoxName);
			if ( usePatternBooleanName ) {
				returnValue = SimplifiedRE.toStandardRegex(returnValue);
			}
		}
		return returnValue;
	}
}
