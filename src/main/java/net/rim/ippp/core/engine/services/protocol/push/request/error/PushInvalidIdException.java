/*
 * Exception for an invalid push ID, with a default resource message; PushResultException maps it
 * to status 2004.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;
import net.rim.shared.SharedLogger;

public class PushInvalidIdException extends ServiceException
{
	public PushInvalidIdException()
	{
		this(SharedLogger.getResource("INVALID_PUSH_ID"));
	}

	public PushInvalidIdException(String s)
	{
		super(s);
	}
}
