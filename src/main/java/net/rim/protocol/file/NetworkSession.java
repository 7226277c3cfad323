/*
 * Opens files for one authenticated user through a file service, keeping at most one live provider
 * connection per session and reusing it while the provider mapping and domain still fit each
 * requested path. A connection comes first from the session itself, then from the shared
 * connection cache after resuming it, and otherwise from a new provider connection. New
 * connections use the context's credentials, integrated authentication or the provider's default
 * credentials. close hands a persistent session's connection back to the cache after suspending
 * it, or destroys it.
 */
package net.rim.protocol.file;

import java.security.Principal;

import net.rim.protocol.file.access.AuthContext;
import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.auth.FileException;
import net.rim.protocol.file.auth.UnauthorizedAccessException;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * A Network Session is a connection point with the FileService
 */
public class NetworkSession {

    /**  Authentication context, associated with this session.  */
    private final AuthContext authContext;

    /**  The service that created this session.  */
    private final FileService fileService;

    /**  Object that will hold the connection cache.  */
    private final NetworkConnectionCache connectionCache;

    /**  The currently active connection for this session.  */
    private ProviderConnection cachedConnection;

    /**
     * Constructs a new NetworkSession.
     *
     * @param authContext Authentication Context.
     * @param connectionCache Object that will hold the connection cache.
     * @param fileService File service that created this session.
     */
    NetworkSession(AuthContext authContext, NetworkConnectionCache connectionCache, FileService fileService) {
        this.authContext = authContext;
        this.connectionCache = connectionCache;
        this.fileService = fileService;
    }

    /**
     * Create and return a file connection to the file provider.
     */
    public NetworkFile openNetworkFile(String path) throws FileException, UnauthorizedAccessException {
        // The service turns the string into a path, so it decides which path subclass is used.
        NetworkPath networkPath = fileService.toPath(path);
        return openNetworkFile(networkPath);
    }

    /**
     * Create and return a file connection to the file provider.
     *
     * @param path The path of the file to access.
     * @return A File which will provide the ability to get the file's stream.
     */
    public NetworkFile openNetworkFile(NetworkPath path) throws FileException, UnauthorizedAccessException {
        // Make sure the path is authorized
        Principal principal = authContext.getPrincipal();
        // With a null principal the authorization check is skipped.
        if (principal != null && !fileService.isAuthorized(principal, path)) {
            throw new UnauthorizedAccessException(path);
        }

        // If no persistent connection is currently cached for this session, try the connection cache
        ProviderMapping p = fileService.getProviderMapping(path.getAbsolutePath());
        NetworkConnection connection;

        if(cachedConnection == null)
        {
            // The cache returns only a connection whose domain contains the path and removes it
            // from the cache, so this session now owns it; one that fails to resume is destroyed
            // and a new connection is made below.
            connection = connectionCache.getAndRemove(authContext.getPrincipal(), path);
            if(connection != null)
            {
                if(!connection.resume())
                {
                    connection.destroy();
                }
                else
                {
                    cachedConnection = new ProviderConnection(p, connection);
                }
            }
        }

        // Check if we got a cached connection.
        // If we did, first check if we are currently talking to the same domain as the requested path.
        if (cachedConnection != null) {
            // A connection kept from an earlier call survives only if this path's provider mapping
            // matches and its domain contains the path; otherwise it is destroyed, not returned to
            // the cache.
            if (!cachedConnection.providerMapping.matches(p) || !cachedConnection.connection.getDomain().contains(path)) {
                // Either connections are for different domains, so destroy the cached connection and make a new one
                cachedConnection.connection.destroy();
                cachedConnection = null;
            }
        }

        // We have no connection, or tried the cache and failed
        if (cachedConnection == null) {
            // First, check for credentials in the authentication context
            Credentials2 credentials = authContext.getCredentials(path);
            // Credentials are chosen in this order: those in the context for the path; otherwise
            // integrated authentication when Kerberos is enabled and the user is allowed;
            // otherwise the provider's defaults, which need both a username and a password.
            if(credentials == null) {
                // Do we support integrated authentication, and is this user authorized to use it?
                if (DeviceConnection.isKerberosEnabled() && fileService.isIntAuthorized(principal, path)) {
                    if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "FileService: Trying intigrated authentication");
                    }

                    // Connect as the principal's user name
                    String userName = principal.getName();
                    // Integrated authentication connects with the principal's name only, with no
                    // password.
                    connection = p.getProvider().connectTo(userName, path);
                } else  {
                    // Integrated authentication is not supported or not allowed for this user

                    if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "FileService: Trying non intigrated authentication");
                    }

                    // Fall back to the provider's default credentials
                    credentials = p.getCredentials();

                    if (credentials == null) {
                        throw new FileException("Missing credentials");
                    }

                    if (credentials != null && credentials.getUsername() != null && credentials.getPassword() != null) {
                        connection = p.getProvider().connectWith(path, credentials);
                    } else {
                        throw new FileException("Missing credentials");
                    }
                }
            } else if (credentials != null && credentials.getUsername() != null && credentials.getPassword() != null) {
                connection = p.getProvider().connectWith(path, credentials);
            } else {
                throw new FileException("Missing credentials");
            }

            // Kept for later openNetworkFile calls in this session until close.
            cachedConnection = new ProviderConnection(p, connection);
        }

        // Every file in the session is opened through this one connection.
        return cachedConnection.connection.openFile(path);
    }

    /**
     * Closes the session.
     */
    public void close() {
        // If closing a non-persistent session, destroy any cached connection
        // otherwise save it in the connection cache
        NetworkConnection connection = (cachedConnection != null) ? cachedConnection.connection : null;
        if (connection != null) {
            // Only persistent contexts keep connections; the principal is the cache key, and
            // suspend must succeed before the connection is stored, otherwise it is destroyed.
            if (authContext.isPersistent()) {
                // Save connection in connection cache for later reuse if able
                Principal principal = authContext.getPrincipal();
                if (principal != null && connection.suspend()) {
                    // After put the cache owns the connection and may destroy it at once if
                    // caching is off.
                    connectionCache.put(principal, connection);
                } else {
                    connection.destroy();
                }
            } else {
                // Non-persistent session, so destroy connection
                connection.destroy();
            }
        }
    }
}
