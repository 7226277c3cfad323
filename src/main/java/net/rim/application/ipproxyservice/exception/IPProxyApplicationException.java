/*
 * Message-only subtype of ApplicationException, so handlers catching ApplicationException also
 * catch it.
 */
package net.rim.application.ipproxyservice.exception;

import net.rim.application.exception.ApplicationException;

public class IPProxyApplicationException extends ApplicationException
{
	public IPProxyApplicationException(String message)
	{
		super(message);
	}
}
