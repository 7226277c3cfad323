package net.rim.protocol.file;

import java.security.Principal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Provides a default implementation for the {@link NetworkConnectionCache} interface.
 * 
 */
public abstract class AbstractConnectionCache implements NetworkConnectionCache {

	private int maxConnectionsPerPrincipal;
	/**
	 * Used to synchronize read/write operations to the cache.
	 */
	private Lock lock = new ReentrantLock();

	/**
	 * Negative limits are clamped to 0, e.g. -3 becomes 0, and a limit of 0 makes put() cache
	 * nothing.
	 */
	protected AbstractConnectionCache(int maxConnectionsPerPrincipal) {
		this.maxConnectionsPerPrincipal = Math.max(maxConnectionsPerPrincipal, 0);
	}

	/**
	 * The list is taken out under the lock, but destroy() runs on each connection after unlocking,
	 * so slow teardown does not block other callers.
	 */
	@Override
	public void destroy(Principal principal) {
		List eList = null;
		lock.lock();
		try {
			eList = removeConnectionList(principal);
		} finally {
			lock.unlock();
		}

		// Destroy the removed connections outside of the lock.
		if (eList != null) {
			for (Object o : eList) {
				NetworkConnection e = (NetworkConnection) o;
				e.destroy();
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void destroyAll() {
		// Unlike destroy(Principal), connections are destroyed while the lock is held, so put()
		// and getAndRemove() on other threads wait until every connection is torn down.
		lock.lock();
		try {
			// Retrieve and remove all cached connection lists.
			Collection<LinkedList> allElements = removeAllConnectionsLists();

			// Destroy every cached connection.
			for (LinkedList eList : allElements) {
				Iterator iterator = eList.iterator();
				while (iterator.hasNext()) {
					NetworkConnection e = (NetworkConnection) iterator.next();
					e.destroy();
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Lists are kept newest first, so the most recently cached connection whose domain contains
	 * the URI is the one returned.
	 */
	@Override
	public NetworkConnection getAndRemove(Principal principal, String uri) {
		NetworkConnection result = null;
		lock.lock();
		try {
			// Subclasses only offer remove and put, so the list is read by removing it and writing
			// back what is left.
			LinkedList fullList = removeConnectionList(principal);
			if (fullList != null && fullList.size() > 0) {
				Iterator iterator = fullList.iterator();
				while (iterator.hasNext()) {
					NetworkConnection c = (NetworkConnection) iterator.next();
					if (c.getDomain().contains(uri)) {
						result = c;
						iterator.remove();
						break;
					}
				}

				// Put the rest of the list back.
				if (fullList.size() > 0) {
					putConnectionList(principal, fullList);
				}
			}
		} finally {
			lock.unlock();
		}
		return result;
	}

	/**
	 * Example with a limit of 2: [A, B] plus C gives [C, A, B], then B is dropped from the tail,
	 * leaving [C, A].
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void put(Principal principal, NetworkConnection connection) {
		// If we're not supposed to have a cache, don't cache.
		if (this.maxConnectionsPerPrincipal == 0) {
			connection.destroy();
			return;
		}

		lock.lock();
		try {
			// Get current list and add new connection to it.
			LinkedList<NetworkConnection> connections = removeConnectionList(principal);
			if (connections == null) {
				connections = new LinkedList<NetworkConnection>();
			}
			connections.addFirst(connection);

			// Enforce a maximum number of cached connections.
			while (connections.size() > this.maxConnectionsPerPrincipal) {
				connections.removeLast().destroy();
			}

			// Store the updated list of cached connections.
			putConnectionList(principal, connections);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Retrieve and remove all elements stored with this cache instance.
	 */
	protected abstract Collection removeAllConnectionsLists();

	/**
	 * Removes the list of connections for the given {@link Principal}.
	 * 
	 * @param principal
	 * @return - The current list of connections.
	 */
	protected abstract LinkedList removeConnectionList(Principal principal);

	/**
	 * Adds the list of connections to the cache for the given {@link Principal}.
	 * 
	 * @param principal
	 * @param connections
	 */
	protected abstract void putConnectionList(Principal principal, LinkedList connections);

}
