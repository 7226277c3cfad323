package net.rim.protocol.im.connection;

import java.io.IOException;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.im.connection.handler.ConnectionHandler;
import net.rim.shared.service.authorization.AuthorizationService;

import torbeto.mirrim.database.LogKeyDecoder;

/**
 * A Connection locates and instantiates the ConnectionHandler used to send and
 * receive data on the network.
 */
public abstract class Connection {
	/**
	 * Created on the first getConnectionHandler call and reused after that, so a handler name set
	 * later has no effect on this connection.
	 */
	protected ConnectionHandler handler;
	protected String handlerName;

	// this is a cache for all known ConnectionHandler's Class instances, keyed
	// by the fully qualified class name
	static Hashtable handlerClassCache = new Hashtable();

	/**
	 * Stays null when the broker lookup throws; defaultAllowUser then lets every user through
	 * without a check.
	 */
	static AuthorizationService authorizationService;
	static {
		try {
			try {
				authorizationService = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService(
						"AUTHORIZATION");
			} catch (Exception se) {
				authorizationService = null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Get the IO stream access implementation. Ensure the handler is
	 * instantiated.
	 * 
	 * @return An IO stream access implementation.
	 * @throws IOException
	 *             A problem creating the handler has occurred. Check inner
	 *             exception for more details.
	 */
	public ConnectionHandler getConnectionHandler() throws IOException {
		if (handler == null) {
			try {
				// An unset (null) name or category throws here, which reaches the caller as an
				// IOException; only an empty name falls back to tcp.
				String connectionHandlerName = getConnectionHandlerName().toLowerCase();
				String connectionHandlerCategory = getConnectionHandlerCategory().toLowerCase();
				if (connectionHandlerName.equals(""))
					connectionHandlerName = "tcp";
				StringBuffer className = new StringBuffer(126);
				// For example, category "server" and name "tcp" give
				// net.rim.protocol.im.connection.handler.server.tcp.Handler.
				className.append("net.rim.protocol.im.connection.handler").append('.').append(connectionHandlerCategory)
						.append('.').append(connectionHandlerName).append('.').append("Handler");
				String classNameString = className.toString();

				// The shared cache saves repeated Class.forName lookups, but each Connection still
				// gets its own new handler instance.
				Class classImpl = (Class) handlerClassCache.get(classNameString);
				if (classImpl == null) {
					classImpl = Class.forName(classNameString);
					handlerClassCache.put(classNameString, classImpl);
				}
				handler = (ConnectionHandler) classImpl.newInstance();
			} catch (Throwable e) {
				throw new IOException(e.toString());
			}
		}
		return handler;
	}

	/**
	 * Returns the category used to locate the connection handler class.
	 * 
	 * @return category.
	 */
	abstract public String getConnectionHandlerCategory();

	/**
	 * Returns the name of the connection handler being used.
	 * 
	 * @return The name of the connection handler being used, or null if none
	 *         has been set.
	 */
	public String getConnectionHandlerName() {
		return handlerName;
	}

	/**
	 * Sets the name of the connection handler to use.
	 * <p>
	 * The value set here must be set before getConnectionHandler(), if you want
	 * the value to take effect. Once getConnectionHandler() is called, this
	 * setting is ignored.
	 * 
	 * @param name
	 *            The name of the connection handler being used.
	 */
	public void setConnectionHandlerName(String name) {
		handlerName = name;
	}

	/**
	 * This method uses the AuthorizationService to determine whether traffic
	 * for the userID in question should be allowed out or not.
	 * 
	 * @param userID
	 *            the ID of the user we wish to communicate with.
	 * @throws SecurityException
	 *             if the traffic for this userID should not be allowed.
	 */
	public void defaultAllowUser(String userID) throws SecurityException {
		// A null user ID skips the check and is allowed.
		if (authorizationService != null && userID != null) {
			try {
				if (!authorizationService.allowTraffic(userID, "im")) {
					throw new SecurityException(LogKeyDecoder.decode("NOT_ALLOWED" + userID));
				}
			} catch (Exception e) {
				throw new SecurityException(e.getMessage());
			}
		}
	}
}
