/*
 * Exception for a push cancellation that cannot be done; PushResultException turns it into status
 * 2008.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;
import net.rim.shared.SharedLogger;

public class PushCancellationException extends ServiceException
{
	public PushCancellationException()
	{
		this(SharedLogger.getResource("CANCELLATION_NOT_POSSIBLE"));
	}

	public PushCancellationException(String r)
	{
		super(r);
	}
}
