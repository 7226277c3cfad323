/*
 * A session action that collects sessions whose device id is not in the "bbim" role, according to
 * the authorization service; SessionTimeoutThread then logs them out. The service is acquired
 * once, when the class loads. If acquiring it fails, it stays null and no session is collected. An
 * exception from the role check is swallowed, so that session stays logged in.
 */
package net.rim.protocol.im.threads;

import java.util.ArrayList;
import java.util.List;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.SessionAction;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.authorization.AuthorizationService;

final class UnauthorizedSessionCollector implements SessionAction {
    private List sessions;
    /**
     * Static, so all instances share the single lookup made when the class is initialized.
     */
    private static AuthorizationService authorizationService;
    
    static {
        try {
            authorizationService = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
        } catch (Exception se) {
            authorizationService = null;            
        }
    }

    UnauthorizedSessionCollector() {
        sessions = new ArrayList();
    }
    
    @Override
    public void execute(ImServiceSession session) {
        try {
            // The device id is passed as it is, even if it is null; the null check on the service
            // comes first, so no lookup is made without one.
            if (authorizationService != null && !authorizationService.isPrincipalInRole(
                    session.getDeviceIdentificationString(), "bbim")) {
                sessions.add(session);
            }
        } catch (Exception se) {
            // authorization errors are ignored
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    final List getSessions() {
        return sessions;
    }
}
