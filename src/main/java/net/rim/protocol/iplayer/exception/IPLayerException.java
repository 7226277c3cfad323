/*
 * Base IP layer exception: a ServiceException that carries only a message.
 */
package net.rim.protocol.iplayer.exception;

import net.rim.service.exception.ServiceException;

/**
 * Base class for IP Layer exceptions.
 */
public class IPLayerException extends ServiceException
{
    public IPLayerException(String msg)
    {
        super(msg);
    }
}
