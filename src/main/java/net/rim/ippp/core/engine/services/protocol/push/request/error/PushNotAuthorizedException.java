/*
 * Exception for an unauthorized push, mapped to status 2001 and HTTP 403.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;

public class PushNotAuthorizedException extends ServiceException
{
	public PushNotAuthorizedException(String r)
	{
		super(r);
	}
}
