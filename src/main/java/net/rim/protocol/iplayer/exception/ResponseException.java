/*
 * Carries only a message, passed unchanged to IPLayerException; callers tell it apart from other
 * IP-layer failures by its type alone.
 */
package net.rim.protocol.iplayer.exception;

import net.rim.protocol.iplayer.connection2.errors.IPLayerException;

/**
 * Thrown when a thread of the IP layer cannot be set up, so that the layer does not start.
 */
public class ResponseException extends IPLayerException
{
    public ResponseException(String message)
    {
        super(message);
    }
}
