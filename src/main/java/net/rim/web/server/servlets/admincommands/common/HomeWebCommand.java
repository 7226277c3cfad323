package net.rim.web.server.servlets.admincommands.common;

import net.rim.shared.command.CommandData;
import net.rim.shared.command.WebCommand;

/**
 * The command that handles a click on the home link. It doesn't do any processing
 * and only selects the home view.
 */
public class HomeWebCommand extends WebCommand
{
    /**
     * Default Constructor
     */
    public HomeWebCommand()
    {
    }

    /**
     * Executes the Command, just forwards to the home view.
     */
    @Override
    public CommandData execute()
    {
        // Reads and writes no request or session state and only names the home view.
        CommandData retData = new CommandData();
        retData.setName( Views.HOME_VIEW );
        return retData;
    }
}
