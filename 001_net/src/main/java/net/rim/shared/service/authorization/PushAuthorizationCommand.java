/*
 * Once an AuthorizationService is bound, execute asks it whether a user in a realm may push and
 * returns the answer in an AuthorizationCommandResult.
 */
package net.rim.shared.service.authorization;

import net.rim.ippp.app.base.core.command.PushCancelResult;
import net.rim.ippp.app.base.core.command.PushException;
import net.rim.ippp.services.ServiceException;

public class PushAuthorizationCommand implements AuthorizationCommandBase {
    private AuthorizationService service = null;
    private String user = null;
    private String realm = null;
    
	public PushAuthorizationCommand(String user, String realm) {
		super();
        this.user = user;
        this.realm = realm;
	}
    
    public void bindService(AuthorizationService service) {
        this.service = service;
    }
    
    /**
     * Call bindService before execute; a ServiceException becomes a PushException with the same
     * message, and its cause is dropped.
     */
    public PushCancelResult execute() throws PushException {
        AuthorizationCommandResult result;
        try {
            boolean pass = service.checkPushAccess(user,realm);
            result = new AuthorizationCommandResult();
            result.setResult(pass);
            return result;
        } catch(ServiceException se) {
            throw new PushException(se.getMessage());
        }
    }
}
