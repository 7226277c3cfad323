package net.rim.shared.service.authorization;

import net.rim.shared.command.Command;
import net.rim.shared.command.CommandException;
import net.rim.shared.command.CommandResult;

/**
 * A command that operates on an authorization service.
 *
 */
public interface AuthorizationCommandBase extends Command {

  /**
   * Sets the authorization service used by this command.
   *
   * @param   service a valid authorization service
   */
  public void setService(AuthorizationService service);

  /**
   * Executes the command.
   *
   * @return  the <code>CommandResult</code> from the execution.
   * @throws  CommandException if the execution failed.
   */
  public CommandResult execute( ) throws CommandException;

}
