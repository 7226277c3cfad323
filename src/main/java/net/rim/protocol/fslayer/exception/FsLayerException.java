package net.rim.protocol.fslayer.exception;

import net.rim.service.exception.ServiceException;

/**
 * The exception that is thrown by the FsLayer protocol module
 */
public class FsLayerException extends ServiceException
{
	/**
	 * Carries only a message; no cause is attached.
	 */
	public FsLayerException(String message){
		super(message);
	}
}
