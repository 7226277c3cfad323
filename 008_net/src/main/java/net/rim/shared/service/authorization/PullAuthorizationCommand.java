package net.rim.shared.service.authorization;

import net.rim.ippp.command.CommandException;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.mds.server.core.service.PushServiceException;

/**
 * A convenience class that allows the checking of user pull authorization over
 * the command service
 */
public class PullAuthorizationCommand implements AuthorizationCommandBase
{
  /**
   * setService must be called before execute, because execute uses this field without a null
   * check.
   */
  private AuthorizationService service = null;
  private String userName;
  private String password;
  private String secret;

  /**
   * Creates a new instance of PullAuthorizationCommand
   */
  public PullAuthorizationCommand(String userName, String password, String secret)
  {
    this.userName = userName;
    this.password = password;
    this.secret = secret;
  }

  /**
   * Sets the authorization service.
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
      boolean pushAllowed = service.isAuthorized(userName, password, secret);
      // A denied check comes back as a normal false result, not as an exception.
      AuthorizationCommandResult ares = new AuthorizationCommandResult();
      ares.setResult(pushAllowed);
      return ares;
    } catch (PushServiceException pse) {
      // Only the message is carried into the CommandException; the original exception is not
      // attached.
      throw new CommandException(pse.getMessage());
    }
  }

}
