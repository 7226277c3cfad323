/*
 * Once given an AuthorizationService through bindService, asks it whether a user in a realm, with
 * a credential, may access URLs. It wraps the boolean answer in an AuthorizationCommandResult,
 * which execute returns.
 */
package net.rim.shared.service.authorization;

import net.rim.ippp.app.base.core.command.PushCancelResult;
import net.rim.ippp.app.base.core.command.PushException;
import net.rim.ippp.services.ServiceException;

public class PullAuthorizationCommand implements AuthorizationCommandBase {
    
    private AuthorizationService service = null;
    private String user = null;
    private String realm = null;
    private String credential = null;

    public PullAuthorizationCommand(String user, String realm, String credential) {
        this.user = user;
        this.realm = realm;
        this.credential = credential;
    }

    public void bindService(AuthorizationService service) {
        this.service = service;
    }

    /**
     * bindService must run first because execute calls the service directly; a ServiceException is
     * rethrown as a PushException that carries only its message.
     */
    public PushCancelResult execute() throws PushException {
        AuthorizationCommandResult result;
        try {
            boolean pass = service.checkUrlAccess(user, realm, credential);
            result = new AuthorizationCommandResult();
            result.setResult(pass);
            return result;
        } catch(ServiceException se) {
            throw new PushException(se.getMessage());
        }
    }
}
