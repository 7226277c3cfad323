package net.rim.service.support;

/**
 * Contains the localized resource strings that are used as keys in log
 * output.
 */
public abstract class ResourceKeys {
	/** Key for event. */
	public static final String EVENT_KEY =
		ServiceLogger.getResource("EVENT");
	/** Key for top service. */
	public static final String TOP_SERVICE_KEY =
		ServiceLogger.getResource("TOPSERVICE");

	/** Key for lower service. */
	public static final String LOWER_SERVICE_KEY =
		ServiceLogger.getResource("LOWERSERVICE");
	/** Key for status. */
	public static final String STATUS_KEY =
		ServiceLogger.getResource("STATUS");
	/** Key for exception class. */
	public static final String EXCEPTION_CLASS_KEY =
		ServiceLogger.getResource("EXCEPTIONCLASS");
	/** Key for stack trace. */
	public static final String STACK_TRACE_KEY =
		ServiceLogger.getResource("STACKTRACE");

	/** Key for Method. */
	public static final String METHOD_KEY =
		ServiceLogger.getResource("METHOD");
	/** Key for Class. */
	public static final String CLASS_KEY =
		ServiceLogger.getResource("CLASS");
	/** Key for Layer. */
	public static final String LAYER_KEY =
		ServiceLogger.getResource("LAYER");
	/** Key for Message. */
	public static final String MESSAGE_KEY = 
		ServiceLogger.getResource("MESSAGE");
	/** Key for Version. */
	public static final String VERSION_KEY =
		ServiceLogger.getResource("VERSION");

	/** Key for Destination. */
	public static final String DESTINATION_KEY =
		ServiceLogger.getResource("DESTINATION");
	/** Key for Source. */
	public static final String SOURCE_KEY =
		ServiceLogger.getResource("SOURCE");
	/** Key for Size. */
	public static final String SIZE_KEY = 
		ServiceLogger.getResource("SIZE");
	/** Key for Thread. */
	public static final String THREAD_KEY = 
		ServiceLogger.getResource("THREAD");
	/** Key for Name. */
	public static final String NAME_KEY = 
		ServiceLogger.getResource("NAME");
	/** Key for State. */
	public static final String STATE_KEY = 
		ServiceLogger.getResource("STATE");
	/** Key for PIN. */
	public static final String PIN_KEY = 
		ServiceLogger.getResource("PIN");
	/** Key for Connect Services. */
	public static final String CONNECT_SERVICES_KEY = 
		ServiceLogger.getResource("CONNECTSERVICES");
    /** Key for Connected. */
	public static final String CONNECTED_KEY = 
		ServiceLogger.getResource("CONNECTED");
	/** Key for Succeeded. */
	public static final String SUCCEEDED_KEY =
		ServiceLogger.getResource("SUCCEEDED");
	/** Key for Failed. */
	public static final String FAILED_KEY = 
		ServiceLogger.getResource("FAILED");

	/** Key for Debug. */
	public static final String DEBUG_KEY = 
		ServiceLogger.getResource("DEBUG");
	/** Key for Exception. */
	public static final String EXCEPTION_KEY =
		ServiceLogger.getResource("EXCEPTION");
	/** Key for Invalid. */
	public static final String INVALID_KEY = 
		ServiceLogger.getResource("INVALID");
	/** Key for Notification. */
	public static final String NOTIFICATION_KEY = 
		ServiceLogger.getResource("NOTIFICATION");
	/** Key for Started. */
	public static final String STARTED_KEY =
		ServiceLogger.getResource("STARTED");

    /** Key for Interrupted. */
	public static final String INTERRUPTED_KEY =
		ServiceLogger.getResource("INTERRUPTED");
	/** Key for Paused. */
	public static final String PAUSED_KEY =
		ServiceLogger.getResource("PAUSED");
	/** Key for Resumed. */
	public static final String RESUMED_KEY =
		ServiceLogger.getResource("RESUMED");
	/** Key for Stopped. */
	public static final String STOPPED_KEY =
		ServiceLogger.getResource("STOPPED");
	/** Key for Initialization. */
	public static final String INITIALIZATION_KEY =
		ServiceLogger.getResource("INITIALIZATION");

	/** Key for Sending. */
	public static final String SENDING_KEY =
		ServiceLogger.getResource("SENDING");
	/** Key for Receiving. */
	public static final String RECEIVING_KEY =
		ServiceLogger.getResource("RECEIVING");
}
