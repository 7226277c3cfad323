/*
 * Service exception for MDP layer failures, carrying only a message.
 */
package net.rim.protocol.mdplayer.exception;

import net.rim.service.exception.ServiceException;

public class MdpLayerException extends ServiceException
{
	
	public MdpLayerException (String message)
	{
		super(message); 
	}

}
