package net.rim.protocol.file;

/**
 * A {@link NetworkDomain} is identified by a URI. This is the source which opened an
 * existing {@link NetworkConnection} to the {@link NetworkProvider}, for e.g.
 * the URI for a windows network share.
 */
public interface NetworkDomain {

	/**
	 * Checks if the {@link NetworkDomain} contains the specified path.
	 * 
	 * @param path
	 * @return - true if the specified path is within this domain, false
	 *         otherwise.
	 */
	public boolean contains(NetworkPath path);
}
