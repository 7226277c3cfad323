/*
 * Answers its command by returning a result that names the custom statistics view, with no errors
 * added and no request data read.
 */
package net.rim.web.server.servlets.admincommands.statistics;

import net.rim.ippp.platform.server.core.web.PushCancelResult;
import net.rim.ippp.platform.server.core.web.PushException;
import net.rim.ippp.platform.server.core.web.WebCommand;

public class ShowCustomStatisticsWebCommand extends WebCommand {
	/**
	 * @see net.rim.ippp.platform.server.core.web.WebCommand#execute()
	 */
	public PushCancelResult execute() throws PushException {
		PushCancelResult result = new PushCancelResult();
		result.setView(Views.CUSTOM_STATISTICS_VIEW);
		return result;
	}
}
