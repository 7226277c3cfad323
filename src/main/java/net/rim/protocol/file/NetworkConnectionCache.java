package net.rim.protocol.file;

import java.security.Principal;

/**
 * The {@link NetworkConnectionCache} holds a number of open connections so
 * that they can be reused by later sessions instead of opening new ones.
 * <p>
 * The assumption is that these connections are in a "reusable" state when
 * calling put. For e.g., if a connection that was already authenticated is put
 * on the cache, using it again can bypass authentication and be immediately
 * used.
 * <p>
 * The {@link NetworkConnectionCache} can be implemented multiple ways. For
 * e.g., the connections might be stored in {@link DeviceStorage}, or kept in
 * RAM.
 */
public interface NetworkConnectionCache {

	/**
	 * Called by the {@link NetworkService} when a connection in its current
	 * state would be reusable.
	 * 
	 * @param principal
	 *            - {@link Principal} of user who owns this connection.
	 * @param e
	 *            - An open connection to cache.
	 */
	public void put(Principal principal, NetworkConnection e);

	/**
	 * Called when a new {@link NetworkConnection} is required. A cached
	 * connection is returned, and removed from the cache, only if its
	 * {@link NetworkDomain} contains the given URI.
	 * 
	 * @param principal
	 *            - {@link Principal} of user requesting connection.
	 * @param path
	 *            - path for which the connection is required.
	 * @return NetworkConnection - A cached connection for the path, or null.
	 */
	public NetworkConnection getAndRemove(Principal principal, NetworkPath path);

	/**
	 * Destroy all connections associated with an given {@link Principal}.
	 * 
	 * @param p
	 *            - {@link Principal} for which the connections will be
	 *            destroyed.
	 */
	public void destroy(Principal p);

	/**
	 * Called when all open {@link NetworkConnection} objects should be
	 * destroyed.
	 */
	public void destroyAll();
}
