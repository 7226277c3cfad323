/*
 * Exception with no message text, mapped to status 2007 by PushResultException.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;

public class PushUnauthorizedException extends ServiceException
{
	public PushUnauthorizedException()
	{
		super("");
	}
}
