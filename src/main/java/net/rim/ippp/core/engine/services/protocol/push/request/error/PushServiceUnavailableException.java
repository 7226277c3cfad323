/*
 * Exception for an unavailable push service, mapped to status 4001 and, in PushNotifier, to HTTP
 * 503.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;
import net.rim.shared.SharedLogger;

public class PushServiceUnavailableException extends ServiceException
{
	public PushServiceUnavailableException()
	{
		super(SharedLogger.getResource("PUSH_SERVICE_UNAVAILABLE"));
	}
}
