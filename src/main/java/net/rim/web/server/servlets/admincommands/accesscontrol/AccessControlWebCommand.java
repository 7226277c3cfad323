/*
 * Produces a command result that only forwards execution to the AccessControl target, with no form
 * handling, service calls or errors added.
 */
package net.rim.web.server.servlets.admincommands.accesscontrol;

import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;
import net.rim.shared.command.WebCommand;

//AdminCommand that forwards to the access control page.
public class AccessControlWebCommand extends WebCommand {
    /**
     * {@inheritDoc}
     * 
     */
    public CommandResult execute() throws CommandException {
        CommandResult result = new CommandResult();
        result.setForwardExecution( "AccessControl" );
        return result;
    }
}
