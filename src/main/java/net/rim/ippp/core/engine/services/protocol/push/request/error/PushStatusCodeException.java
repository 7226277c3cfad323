/*
 * Exception whose message is itself the status code; PushResultException copies that code
 * unchanged.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;

public class PushStatusCodeException extends ServiceException
{
	public PushStatusCodeException(String statusCode)
	{
		super(statusCode);
	}

	public String getStatusCode()
	{
		return getMessage();
	}
}
