package net.rim.protocol.file;

import java.security.Principal;

import net.rim.protocol.file.access.AuthContext;
import net.rim.shared.service.ManagedService;

/**
 * The FileService provides the ability to access files through network file providers.
 */
public interface FileService extends NetworkProviderLookup, ManagedService {

    /**
     * Protocol name used with this service.
     */
    public static final String PROTOCOL_NAME = "File";

    /**
     * Converts from a String based path to a NetworkPath.
     *
     * @param absolutePath The absolute path to the file.
     * @return Network path of the provided absolute File path.
     */
    public NetworkPath toPath(String absolutePath);

    /**
     * Create a session given certain credentials.
     *
     * @param authContext The authentication context to use for connecting to a file service provider.
     * @return The session handle to the file system.
     */
    public NetworkSession createSession(AuthContext authContext);

    /**
     * Destroy an authentication context identified by given principal to force subsequent operations to use newly
     * provided credentials.
     *
     * @param principalIdentifier the principal key for an authentication context.
     */
    public void destroyAuthContext(Principal principalIdentifier);

    /**
     * Destroy the authentication context of the current principal
     * to force subsequent operations to use newly provided credentials.
     */
    public void destroyAuthContext();

    /**
     * Checks that a user is allowed to access a given path.
     *
     * @param principalIdentifier Identifier of user.
     * @param path Path to check.
     * @return {@code true} if user is allowed to access path, {@code false} otherwise.
     */
    public boolean isAuthorized(Principal principalIdentifier, NetworkPath path);

    /**
     * Checks that a user is allowed to access a given path using integrated authentication.
     *
     * @param principalIdentifier Identifier of user.
     * @param path Path to check.
     * @return {@code true} if user is allowed to access path, {@code false} otherwise.
     */
    public boolean isIntAuthorized(Principal principalIdentifier, NetworkPath path);
}
