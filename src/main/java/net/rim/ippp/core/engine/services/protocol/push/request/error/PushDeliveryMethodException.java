/*
 * Exception for a push delivery method that cannot be used; PushResultException reports it as
 * status 3007.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;
import net.rim.shared.SharedLogger;

public class PushDeliveryMethodException extends ServiceException
{
	public PushDeliveryMethodException()
	{
		super(SharedLogger.getResource("PUSH_DELIVERY_METHOD_NOT_POSSIBLE"));
	}
}
