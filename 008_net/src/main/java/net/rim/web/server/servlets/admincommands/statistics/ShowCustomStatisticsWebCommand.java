package net.rim.web.server.servlets.admincommands.statistics;

import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.WebCommand;

/**
 * Handler class for Custom Statistics menu item request
 */
public class ShowCustomStatisticsWebCommand extends WebCommand
{
    /**
     * Directs the request to the custom statistics page.
     * 
     * @return A CommandResult object containing information regarding the target
     *         URL, as well as any attributes that might have been set in the session.
     * @throws net.rim.ippp.command.CommandException
     */
    public CommandResult execute() throws CommandException
    {
        CommandResult result = new CommandResult();
        // Nothing is put in the session here, so the target page works with whatever display
        // configuration the session already holds.
        result.setTarget( "CustomStatistics" );

        return result;
    }
}
