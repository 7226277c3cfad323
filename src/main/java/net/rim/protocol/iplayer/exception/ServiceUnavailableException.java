/*
 * A SecurityException whose message is "MDS", then the logger's resource text for HTTP status 503,
 * then the caller's message.
 */
package net.rim.protocol.iplayer.exception;

import net.rim.shared.SharedLogger;

/**
 * HTTP status code 503 'Service Unavailable'.
 */
public class ServiceUnavailableException extends SecurityException
{
    public ServiceUnavailableException(String msg)
    {
        super("MDS " + SharedLogger.getResource("HTTP_STATUS_503") + ": " + msg);
    }
}
