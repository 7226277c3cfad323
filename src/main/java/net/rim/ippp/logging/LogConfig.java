package net.rim.ippp.logging;

/**
 * AppLogger reads category on every call, so a change applies to later messages.
 */
public class LogConfig
{
    /**
     * Log category used by AppLogger.
     */
    static public String category;
}
