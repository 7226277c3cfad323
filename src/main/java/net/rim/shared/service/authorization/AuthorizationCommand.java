package net.rim.shared.service.authorization;

import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;

/**
 * Any command related to the authorization service.
 */
public interface AuthorizationCommand extends Command
{

  /**
   * Sets AuthorizationService instance through which the command should be executed.
   */
  public void setAuthorizationService( AuthorizationService authService );

  /**
   * Executes this command.
   * 
   * @return the CommandResult for this command.
   * 
   * @throws CommandException if the execution of this command is not
   * successful.
   */
  public CommandResult execute()
      throws CommandException;
}
