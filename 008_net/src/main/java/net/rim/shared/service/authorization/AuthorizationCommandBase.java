package net.rim.shared.service.authorization;

import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.command.Command2;

public interface AuthorizationCommandBase extends Command2
{
    /**
     * Sets the service on the command for execution.
     * @param as the authorization service
     */
    public void setService(AuthorizationService as);

    /**
     * AuthorizationServiceImpl.process calls setService before this, so the service is available
     * here.
     */
    public CommandResult execute() throws CommandException;
}
