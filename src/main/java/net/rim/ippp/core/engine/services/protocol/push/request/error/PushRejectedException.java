/*
 * Exception for a rejected push, mapped to status 2002 and HTTP 403.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;

public class PushRejectedException extends ServiceException
{
	public PushRejectedException()
	{
		this("");
	}

	public PushRejectedException(String r)
	{
		super(r);
	}
}
