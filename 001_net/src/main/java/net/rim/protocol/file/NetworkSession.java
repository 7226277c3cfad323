package net.rim.protocol.file;

import java.io.IOException;

import net.rim.protocol.file.auth.AuthException;
import net.rim.protocol.file.auth.AuthContext;
import net.rim.protocol.file.provider.NetworkProvider;

/**
 * Responsible for controlling access to a {@link NetworkConnectionCache}.
 */
public class NetworkSession {

	private AuthContext authContext;
	private NetworkConnection connection;
	private NetworkProviderLookup providerLookup;
	private NetworkConnectionCache connectionCache;

	public NetworkSession(AuthContext authContext, NetworkConnectionCache cache, NetworkProviderLookup providerLookup) {
		super();
		this.authContext = authContext;
		this.connectionCache = cache;
		this.providerLookup = providerLookup;
	}

	/**
	 * A session holds one connection. The first call takes a cached or new one, and later URIs
	 * must fall inside its domain.
	 */
	public NetworkFile openNetworkFile(String uri) throws AuthException, IOException {
		if (connection == null) {
			// No connection yet.
			connection = connectionCache.getAndRemove(authContext.getPrincipal(), uri);
			// A cached connection that fails to resume is destroyed and replaced by a fresh one.
			if (connection == null || !connection.resume()) {
				if (connection != null) {
					// returned non-null but couldn't be resumed. Fall through, but
					// clean up.
					connection.destroy();
					connection = null;
				}

				// Get the Network Provider to use for this URI.
				NetworkProvider provider = this.providerLookup.getNetworkProvider(uri);

				// Credentials are required to open a new connection.
				String location = uri;
				// Credentials are looked up by the full URI.
				if (authContext.getCredentials(location) == null) {
					AuthException ae = new AuthException("Missing credentials");
					// Let the auth context handle the missing credentials.
					if (authContext.handleAuthException(ae)) {
						// The auth context handled the missing credentials, so callers must expect
						// null here.
						return null;
					}
					// ...otherwise, report error back to requester.
					throw ae;
				}
				connection = provider.openConnection(location, authContext.getCredentials(location));
			}
		} else if (!connection.getDomain().contains(uri)) {
			throw new IOException("Cannot access files outside of connection domain");
		}

		// Open the file through the current connection.
		return connection.openFile(uri);
	}

	public void close() {
		if (connection != null) {
			// Only persistent contexts whose connection suspends go back to the cache; all others
			// are destroyed.
			if (authContext.isPersistent() && connection.suspend()) {
				// Add connection to service cache.
				connectionCache.put(authContext.getPrincipal(), connection);
			} else {
				// Otherwise destroy the connection.
				connection.destroy();
			}
		}
	}
}
