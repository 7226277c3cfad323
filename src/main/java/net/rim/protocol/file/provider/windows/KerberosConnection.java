/*
 * Provides a network connection whose credential is a Kerberos token. The token is fetched from
 * the authorization service when the connection is built, and construction fails with
 * FileException if the service is present but returns no token for the user and server. Files
 * opened through it are JcifsFile objects bound to this connection, and they can read the token
 * through getKerberosToken. Suspend and resume do nothing except report success, and destroy only
 * drops the token.
 */
package net.rim.protocol.file.provider.windows;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.file.NetworkConnection;
import net.rim.protocol.file.NetworkDomain;
import net.rim.protocol.file.NetworkFile;
import net.rim.protocol.file.NetworkPath;
import net.rim.protocol.file.ProviderMismatchException;
import net.rim.protocol.file.auth.FileException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.authorization.AuthorizationService;

import org.ietf.jgss.GSSException;

public class KerberosConnection implements NetworkConnection {
    private Object kerberosToken;
    private static final NetworkDomain domain = new AlwaysDomain();

    public KerberosConnection(String username, String server) throws FileException {
        DeviceMappings.getInstance().lookupEmail(username, false);
        this.kerberosToken = null;
        AuthorizationService service = null;        
        {
            service = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
        }

        {
            // When no authorization service is acquired, the constructor finishes with a null
            // token instead of failing.
            if (service != null) {
                // The attribute key joins "smb:/" with the server name, so server "fs01" gives
                // "smb:/fs01".
                this.kerberosToken = service.lookupAttribute(username, "smb:/" + server);
                if (this.kerberosToken == null) {
                    if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                        SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: Failed to get Kerberos Authentication");
                    }
                    throw new FileException("Failed to get Kerberos Authentication");
                }
            }
        }
    }

    @Override
    public void destroy() {
        this.kerberosToken = null;
    }

    @Override
    public NetworkDomain getDomain() {
        return domain;
    }

    @Override
    public Exception getLastException() {
        // Always null, because failures here are thrown rather than recorded.
        return null;
    }

    @Override
    public NetworkFile openFile(NetworkPath networkpath) {
        if (!(networkpath instanceof WindowsPath)) {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
                SharedLogger.log(LogService.LEVEL_DEBUG, "FileService: NetworkPath is incorrect type");
            }
            throw new ProviderMismatchException();
        }
        return new JcifsFile((WindowsPath) networkpath, this);
    }

    @Override
    public boolean resume() {
        return true;
    }

    @Override
    public boolean suspend() {
        return true;
    }
    
    public Object getKerberosToken() {
        return this.kerberosToken;
    }
}
