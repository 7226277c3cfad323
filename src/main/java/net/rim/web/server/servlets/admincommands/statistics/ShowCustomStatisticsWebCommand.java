/*
 * Builds a CommandData that only names the custom statistics view, so running this command routes
 * the request to that view and does nothing else.
 */
package net.rim.web.server.servlets.admincommands.statistics;

import net.rim.shared.command.CommandData;
import net.rim.shared.command.WebCommand;

public class ShowCustomStatisticsWebCommand extends WebCommand {

    @Override
    public CommandData execute() {
        final CommandData commandData = new CommandData();

        commandData.setName(Views.CUSTOM_STATISTICS_VIEW);

        return commandData;
    }

}
