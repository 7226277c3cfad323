package net.rim.protocol.file;

import java.security.Principal;

import net.rim.protocol.file.auth.AuthContext;
import net.rim.protocol.file.provider.NetworkProvider;
import net.rim.protocol.file.provider.windows.WindowsNetworkProvider;

/**
 * Singleton entry point for creating {@link NetworkSession}s.
 * <p>
 * The {@link NetworkService} maintains a cache of open connections that is shared by
 * all sessions created via {@link #createNetworkSession(AuthContext)}. Cached
 * connections are kept per {@link Principal}.
 *
 */
public class NetworkService implements NetworkProviderLookup {

	/**
	 * The provider returned for every URI.
	 */
	private static final NetworkProvider DEFAULT_PROVIDER = new WindowsNetworkProvider();
	private static final int MAX_CONNECTIONS = 10;
	/**
	 * Max number of connection entries in the cache per {@link Principal}.
	 */
	private static final int CONNECTION_CACHE_SIZE = 2;
	/**
	 * The number of milliseconds before expiring cached network connections.
	 * 5 minutes.
	 */
	private static final int CONNECTION_EXPIRY_MILLIS = 5 * 60 * 1000;
	
	/**
	 * One cache shared by every session: up to 2 connections per principal, each record expiring
	 * after 5 minutes.
	 */
	private NetworkConnectionCache connectionCache;
	/**
	 * DEFAULT_PROVIDER is declared above INSTANCE, so it is already set when INSTANCE is built.
	 * Moving INSTANCE above it would leave this field null.
	 */
	private NetworkProvider provider = DEFAULT_PROVIDER;
	/**
	 * Singleton instance of the network service.
	 */
	private static final NetworkService INSTANCE = new NetworkService();

	/**
	 * Creates a session that uses the shared connection cache.
	 *
	 * @param p - {@link AuthContext} with which all files opened by this network session will be authenticated
	 *            using.
	 * @return {@link NetworkSession} 
	 */
	public static NetworkSession createNetworkSession(final AuthContext p) {
    // Every session shares the singleton's cache and uses the singleton for provider lookup.
    return new NetworkSession(p, INSTANCE.connectionCache, INSTANCE);
	}

	/**
	 * Destroy all connections tied to a {@link Principal}.
	 * 
	 * @param p
	 *            - {@link Principal} of the user when the session started.
	 */
	public static void destroyAuthContext(final Principal p) {
		INSTANCE.connectionCache.destroy(p);
	}

	/**
	 * Destroy all connections.
	 */
	public static void destroyAuthContext() {
		INSTANCE.connectionCache.destroyAll();
	}

	@Override
	public NetworkProvider getNetworkProvider(String uri) {
		// The URI is ignored; every URI gets the same provider.
		return provider;
	}

	/**
	 * Prevent construction in other locations.
	 */
	private NetworkService() {
		/**
		 * Construct the default stores.
		 */
		connectionCache = new DSConnectionCache(CONNECTION_CACHE_SIZE, CONNECTION_EXPIRY_MILLIS);
	}
}
