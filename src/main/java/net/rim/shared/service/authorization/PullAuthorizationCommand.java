/*
 * Command that holds a username, password and URI, and on execute asks the injected
 * AuthorizationService.loginWithPassword whether they are allowed. It wraps the boolean answer in
 * an AuthorizationCommandResult. setAuthorizationService must be called before execute, because
 * authService starts as null.
 */
package net.rim.shared.service.authorization;

import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandException;
import net.rim.shared.service.ServiceException2;

public class PullAuthorizationCommand implements AuthorizationCommandBase {

	private AuthorizationService authService = null;
	private String username;
	private String password;
	private String _uri;

	public PullAuthorizationCommand(String username, String password, String uri) {
		this.username = username;
		this.password = password;
		this._uri = uri;
	}
	
	@Override
	public void setAuthorizationService(AuthorizationService svc) {
		authService = svc;
	}


	@Override
	public CommandData execute() throws CommandException {
		try {
			boolean allowed = authService.loginWithPassword(username, password, _uri);
			AuthorizationCommandResult result = new AuthorizationCommandResult();
			result.setResult(allowed);
			return result;
		} catch (ServiceException2 e) {
			// Callers see a service failure only as a CommandException that carries the original
			// message.
			throw new CommandException(e.getMessage());
		}
	}

}
