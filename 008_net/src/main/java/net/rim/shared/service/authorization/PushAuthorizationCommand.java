package net.rim.shared.service.authorization;

import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.mds.server.core.service.PushServiceException;

/**
 * A convenience class that allows the checking of user push authorization over
 * the command service
 */
public class PushAuthorizationCommand implements AuthorizationCommandBase
{
  /**
   * setService must be called before execute, because execute uses this field without a null
   * check.
   */
  private AuthorizationService service = null;
  private String principalName = null, target = null;

  /**
   * Creates a new instance of PushAuthorizationCommand
   */
  public PushAuthorizationCommand(String principal, String target)
  {
    principalName = principal;
    this.target = target;
  }

  /**
   * Sets the AuthorizationService to use for queries
   * 
   * @param svc the authorization service to use
   */
  public void setService(AuthorizationService svc)
  {
    service = svc;
  }

  /**
   * executes command and returns the result
   */
  public CommandResult execute() throws CommandException
  {
    try {
      boolean pushAllowed = service.isPushAuthorized(principalName, target);
      AuthorizationCommandResult ares = new AuthorizationCommandResult();
      // A denied push comes back as a normal false result, not as an exception.
      ares.setResult(pushAllowed);
      return ares;
    } catch (PushServiceException pse) {
      // Only the message is carried into the CommandException; the original exception is not
      // attached.
      throw new CommandException(pse.getMessage());
    }
  }

}
