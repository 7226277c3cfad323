/*
 * Exception for an invalid push request; PushResultException maps it to status 2003.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;

public class PushInvalidRequestException extends ServiceException
{
	public PushInvalidRequestException()
	{
		this("");
	}

	public PushInvalidRequestException(String r)
	{
		super(r);
	}
}
