package net.rim.server.service.push.model;

/**
 * Enumerates the possible <code>PushService</code> states.
 */
enum ServiceState
{

	/**
	 * Indicates that the <code>PushService</code> has not been started previously.
	 */
	NOT_STARTED,

	/**
	 * Indicates that a <code>StartupThread</code> has been launched to start
	 * <code>MessageSource</code>objects whose resources have become available at the
	 * MDS's location.
	 */
	STARTING,

	/**
	 * Indicates that startup has completed.
	 */
	STARTED;

	/**
	 *
	 * @param name an enumeration name
	 * @return the equivalent <code>ServiceState</code> value
	 */
	public static ServiceState fromName(String name)
	{
		// Enum.valueOf throws IllegalArgumentException for an unknown name.
		return ServiceState.valueOf(ServiceState.class, name);
	}
}
