package net.rim.ippp.core.base.gme.messaging.transport.message;

import net.rim.protocol.gme.implementation.message.GmeException;

/**
 * Exception thrown when a GME packet was encountered that had a different GME protocol
 * version ID from what the protocol was expecting.
 */
public class VersionMismatchException extends GmeException
{
    /**
     * 
     * @param classname the name of the class that threw the exception
     * @param method the name of the method that threw the exception
     * @param details message containing information about the exception
     */
    public VersionMismatchException(String classname, String method, String details)
    {
        // parse throws this when the first byte of a message is not VERSION_MARKER; only the three
        // strings are kept.
        super(classname, method ,details);
    }
}
