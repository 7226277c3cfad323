/*
 * Exception for an unsupported push service; PushResultException maps it to status 3001.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;
import net.rim.shared.SharedLogger;

public class PushServiceNotSupportedException extends ServiceException
{
	public PushServiceNotSupportedException()
	{
		super(SharedLogger.getResource("PUSHSERVICE_NOT_SUPPORTED"));
	}
}
