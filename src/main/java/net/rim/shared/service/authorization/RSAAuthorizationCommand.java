package net.rim.shared.service.authorization;

import net.rim.shared.command.CommandData;
import net.rim.shared.command.CommandException;
import net.rim.shared.service.ServiceException2;

public class RSAAuthorizationCommand implements AuthorizationCommandBase {

	private AuthorizationService authService = null;
	private String username;
	private String password;
	private String _uri;

	public RSAAuthorizationCommand(String username, String password, String uri) {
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
			boolean allowed = authService.checkUrlAccess(username, password, _uri);
			AuthorizationCommandResult result = new AuthorizationCommandResult();
			result.setResult(allowed);
			return result;
		} catch (ServiceException2 e) {
			throw new CommandException(e.getMessage());
		}
	}

}
