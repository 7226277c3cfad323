package net.rim.protocol.file;

/**
 * Responsible for the lifecycle of {@link NetworkFile} objects.
 * <p>
 * Implementers should provide any additional methods required to successfully
 * carry out their implementation on the underlying file system. For example,
 * some services might be stateless, while others like a SMB implementation will
 * require a socket already opened.
 */
public interface NetworkConnection {

	/**
	 * Returns the {@link NetworkDomain} for this connection. The default
	 * implementation might return the URI of the server owning this
	 * connection, For e.g., a connection opened to //10.20.30.40 might
	 * indicate that this connection can only be used for other paths that are
	 * prefixed with //10.20.30.40, like //10.20.30.40/shared, or
	 * //10.20.30.40/a/b/c/d/file. In this case the method can return the URI
	 * //10.20.30.40. This allows open connections to be cached under a key,
	 * for e.g., a {@link Principal}, for future use.
	 * 
	 * @return URI representing information about the domain for a connection.
	 */
	public NetworkDomain getDomain();

	/**
	 * Opens the file specified if it is relative to this {@link NetworkDomain}.
	 * 
	 * @param path
	 *            - path of the file to open.
	 * @return - {@link NetworkFile}. Never null, but {@link NetworkFile#exists()}
	 *         might return false.
	 */
	public NetworkFile openFile(NetworkPath path);

	/**
	 * Called when the connection needs to be suspended. For e.g., adding this
	 * connection into a {@link NetworkConnectionCache}.
	 * 
	 * @return true it the connection was successfully suspended.
	 */
	public boolean suspend();

	/**
	 * Called when the connection needs to be resumed. For e.g., when
	 * retrieved from the {@link NetworkConnectionCache}.
	 * 
	 * @return true if the resume was successful.
	 */
	public boolean resume();

	/**
	 * Called when the connection is no longer needed. For e.g., when removed
	 * from the {@link NetworkConnectionCache}.
	 */
	public void destroy();

	/**
	 * The last exception reported when performing a connection-level action
	 * (suspend, resume).
	 * 
	 * @return - The latest {@link Exception} for this connection. It is allowed
	 *         for this method to return null.
	 */
	public Exception getLastException();
}
