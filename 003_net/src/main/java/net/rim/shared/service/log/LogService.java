/*
 * Declares the logging service contract: a registry name, six numeric logging levels and two log
 * calls that take a level and a message, one of them with a throwable. setLoggingLevel takes one
 * of the same level values, so callers and implementations share one numbering.
 */
package net.rim.shared.service.log;

import net.rim.shared.service.Service;

/**
 * The LogService defines the methods for the logging service which allows logging of error
 * messages and debugging information.
 */
public interface LogService extends Service
{
    // Tokens for the standard "service" properties for this service.
    public static final String serviceName = "LOG";
    
    // logging levels
    public static final int EVENT_LEVEL = 0;
    /**
     * Levels run from EVENT_LEVEL 0 to DEVELOPER_DEBUG_LEVEL 5 with no gaps, matching the 0 to 5
     * range setLoggingLevel documents; FileLogger's default level of 4 is DEBUG_LEVEL.
     */
    public static final int ERROR_LEVEL = 1;
    public static final int WARNING_LEVEL = 2;
    public static final int INFO_LEVEL = 3;
    public static final int DEBUG_LEVEL = 4;
    public static final int DEVELOPER_DEBUG_LEVEL = 5;
    
    /**
     * Adds the logging information specified to the execution log.
     * @param   aLevel Execution level (Debug, Info, Error, etc.).
     * @param   aMessage Execution information to be logged.
     */
    void log(final int aLevel, final Object aMessage);
    
    /**
     * Adds the logging information specified to the execution log.
     * @param   aLevel Execution level (Debug, Info, Error, etc.).
     * @param   aMessage Execution information to be logged.
     * @param   aThrowable a throwable to log
     */
    void log(final int aLevel, final Object aMessage, final Throwable aThrowable);
    
    /**
     * Sets the logging level.
     * @param   aLoggingLevel 0->5 for EVENT_LEVEL to DEVELOPER_DEBUG_LEVEL,
     * respectively.
     */
    void setLoggingLevel(final int aLoggingLevel);
    
}
