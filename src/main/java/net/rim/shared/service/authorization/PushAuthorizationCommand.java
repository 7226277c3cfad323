/*
 * Command that holds only a username and password, and on execute passes them to the injected
 * AuthorizationService.authenticateUser. It returns the boolean answer inside an
 * AuthorizationCommandResult. setAuthorizationService must come first, because authService starts
 * as null.
 */
package net.rim.shared.service.authorization;

import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandException;
import net.rim.shared.service.ServiceException2;

public class PushAuthorizationCommand implements AuthorizationCommandBase {
	private AuthorizationService authService = null;
	private String username = null;
	private String password = null;

	public PushAuthorizationCommand(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	public void setAuthorizationService(AuthorizationService svc) {
		this.authService = svc;
	}


	@Override
	public CommandData execute() throws CommandException {
		try {
			boolean resp = authService.authenticateUser(username, password); 
			AuthorizationCommandResult result = new AuthorizationCommandResult();
			result.setResult(resp);
			return result;
		} catch (ServiceException2 e) {
			// A service failure reaches callers only as a CommandException with the same message.
			throw new CommandException(e.getMessage());
		}
	}


}
