package net.rim.shared.service.log;

import net.rim.shared.service.Service;

/**
 * The Log service provides an interface to interact with server logging.
 */
public interface LogService extends Service {

	/**
	 * The name this service is registered under.
	 */
	public static final String serviceName = "LOG";
	
	// --- log levels
	public static final int LEVEL_CRITICAL = 0;
    /**
     * Lower values are more severe. AbstractLogSink has its own numbering (INFO is 3 here and 2
     * there), so a value from one set means a different level in the other.
     */
    public static final int LEVEL_ERROR = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_DEBUG = 4;
	public static final int LEVEL_TRACE = 5;
    
    public static final int LEVEL_MAX = 100;

	// --- service config properties values
    public static final String LEGACY_TYPE = "legacy";
    public static final String LOG4J_TYPE = "log4j";

    /**
     * Logs the object argument at the given level
     * @param logLevel
     * @param message
     */
    public void logObject(int logLevel, Object message );

	/**
	 * Logs a message together with a throwable
	 * 
	 * @param priority The level of the message.
	 * @param messages The message.
	 * @param e The throwable.
	 */
	public void log(int priority, Object messages, Throwable e);

	public void setLevel(int level);
	
	public void setCategoryLevel(String category, int level);
	
	public int getLevel();
	
	/**
	 * Logs a message at the given level.
     * 
     * @param logLevel The log level.
	 * @param message The message.
	 */
	public void logMessage(int logLevel, String message);
	
	public void appendTopLine(String str);
	
	/**
	 * Flushes the events that are waiting to be logged.
	 */
	public void flushAll();
}
