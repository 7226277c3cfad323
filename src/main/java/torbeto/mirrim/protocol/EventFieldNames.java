package torbeto.mirrim.protocol;

/**
 * <p>
 * The keys used to identify message fields and their values.
 * </p>
 */
public abstract class EventFieldNames {
    
    /**
	 * <p>
	 * The EVENT key.
	 * </p>
	 */
    public static final String KEY_EVENT = "EVENT";
    
    /**
	 * <p>
	 * The top-level service of the EVENT.
	 * </p>
	 */
	public static final String KEY_TOPSERVICE = "TOPSERVICE";
	
    /**
	 * <p>
	 * The lower-level service of the EVENT.
	 * </p>
	 */
	public static final String KEY_LOWERSERVICE = "LOWERSERVICE";
    
    /**
	 * <p>
	 * The status of the EVENT.
	 * </p>
	 */
	public static final String KEY_STATUS = "STATUS";
    
    /**
	 * <p>
	 * The exception class of the EVENT.
	 * </p>
	 */
	public static final String KEY_EXCEPTIONCLASS = "EXCEPTIONCLASS";
    
    /**
	 * <p>
	 * The stack trace of the EVENT.
	 * </p>
	 */
	public static final String KEY_STACKTRACE = "STACKTRACE";
    
    /**
	 * <p>
	 * The method of the EVENT.
	 * </p>
	 */
	public static final String KEY_METHOD = "METHOD";
    
    /**
	 * <p>
	 * The class of the EVENT.
	 * </p>
	 */
	public static final String KEY_CLASS = "CLASS";
    
    /**
	 * <p>
	 * The layer of the EVENT.
	 * </p>
	 */
	public static final String KEY_LAYER = "LAYER";
    
    /**
	 * <p>
	 * The message of the EVENT.
	 * </p>
	 */
	public static final String KEY_MESSAGE = "MESSAGE";
    
    /**
	 * <p>
	 * The version.
	 * </p>
	 */
	public static final String KEY_VERSION = "VERSION";
    
    /**
	 * <p>
	 * The destination.
	 * </p>
	 */
	public static final String KEY_DESTINATION = "DESTINATION";
    
    /**
	 * <p>
	 * The source.
	 * </p>
	 */
	public static final String KEY_SOURCE = "SOURCE";
    
    /**
	 * <p>
	 * The size.
	 * </p>
	 */
	public static final String KEY_SIZE = "SIZE";
    
    /**
   	 * <p>
   	 * The thread.
   	 * </p>
   	 */
   	public static final String KEY_THREAD = "THREAD";
    
    /**
     * <p>
    * The name.
    * </p>
    */
   public static final String KEY_NAME = "NAME";
    
	/**
	 * Value strings are mixed case and key strings upper case; comparing them with equals is
	 * case-sensitive.
	 */
	public static final String VALUE_CONNECT_SERVICES = "ConnectServices";
    public static final String VALUE_CONNECTED = "Connected";
    
    /**
   	 * <p>
   	 * Succeeded value.
   	 * </p>
   	 */
   	public static final String VALUE_SUCCEEDED = "Succeeded";
    
    /**
   	 * <p>
   	 * Failed value.
   	 * </p>
   	 */
   	public static final String VALUE_FAILED = "Failed";
    
    /**
	 * <p>
	 * Debug value.
	 * </p>
	 */
	public static final String VALUE_DEBUG = "Debug";
	
	/**
	 * <p>
	 * Exception value.
	 * </p>
	 */
	public static final String VALUE_EXCEPTION = "Exception";
	
	/**
	 * <p>
	 * Invalid value.
	 * </p>
	 */
	public static final String VALUE_INVALID = "Invalid";
	
	/**
	 * <p>
	 * Notification value.
	 * </p>
	 */
	public static final String VALUE_NOTIFICATION = "Notification";

	/**
	 * <p>
	 * Lifecycle values.
	 * </p>
	 */
	public static final String VALUE_STARTED = "Started";
	/**
	 * Further lifecycle values, continuing from VALUE_STARTED.
	 */
	public static final String VALUE_INTERRUPTED = "Interrupted";
	public static final String VALUE_PAUSED = "Paused";
	public static final String VALUE_RESUMED = "Resumed";
	public static final String VALUE_STOPPED = "Stopped";
	
	public static final String VALUE_INITIALIZATION = "Initialization";
	
	
	/**
	 * Direction values for a message in transit.
	 */
	public static final String VALUE_SENDING = "Sending";
	public static final String VALUE_RECEIVING = "Receiving";
	

}
