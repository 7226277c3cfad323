/*
 * Exception with no message text; PushResultException keeps code 4000 and sets reason
 * undeliverable.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.services.ServiceException;

public class PushUndeliverableException extends ServiceException
{
	public PushUndeliverableException()
	{
		super("");
	}
}
