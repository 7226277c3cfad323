/*
 * Wraps a push failure and works out a status code and a reason string from the type of its cause,
 * once, in the constructor. resolveStatus tests the cause against the push error classes in a
 * fixed order, and the first match sets the values. A cause that matches nothing gets code 3000
 * with reason undeliverable. getMessage forwards to the cause, so the wrapper adds no text of its
 * own.
 */
package net.rim.ippp.core.engine.services.protocol.push.request.error;

import net.rim.ippp.internal.proxy.service.iplayer.PacketIOException;
import net.rim.ippp.core.engine.transport.packet.status.DeliveryStatusException;
import net.rim.ippp.push.PushFault;

public class PushResultException extends Exception
{
	/**
	 * Set by resolveStatus during construction, and also set by it for reason below; both fields
	 * are public, so callers can still overwrite them.
	 */
	public String statusCode = null;

	public String reason = null;

	public PushResultException(Throwable t)
	{
		// The cause has to be stored before resolveStatus runs, because it reads it back through
		// getCause.
		super(t);
		resolveStatus();
	}

	public String getStatusCode()
	{
		return statusCode;
	}

	public String getReason()
	{
		return reason;
	}

	@Override
	public String getMessage()
	{
		return getCause().getMessage();
	}

	private void resolveStatus()
	{
		// Field initializers have already run at this point, so both fields are null and the
		// mapping always runs from the constructor.
		if ((statusCode == null) || (reason == null))
		{
			// default status code and reason
			String statusCode = "4000";

			// These locals shadow the fields. A branch that changes only one of them keeps the
			// default for the other; for example, PushFault yields 4000 with reason expired.
			String reason = "rejected";

			if (getCause() instanceof PushNotAuthorizedException)
			{
				statusCode = "2001";
			}
			else if (getCause() instanceof PushUnauthorizedException)
			{
				statusCode = "2007";
			}
			else if (getCause() instanceof PushInvalidRequestException)
			{
				statusCode = "2003";
			}
			else if (getCause() instanceof PushDeliveryMethodException)
			{
				statusCode = "3007";
			}
			else if (getCause() instanceof PushServiceNotSupportedException)
			{
				statusCode = "3001";
			}
			else if (getCause() instanceof PushInvalidIdException)
			{
				statusCode = "2004";
			}
			else if (getCause() instanceof PushCancellationException)
			{
				statusCode = "2008";
			}
			else if (getCause() instanceof PushRejectedException)
			{
				statusCode = "2002";
			}
			else if (getCause() instanceof PushServiceUnavailableException)
			{
				statusCode = "4001";
			}
			else if (getCause() instanceof PushStatusCodeException)
			{
				// The code is the cause's message taken as it is. A message of 3000 gives code
				// 3000 with reason undeliverable; any other code keeps reason rejected.
				statusCode = ((PushStatusCodeException) getCause()).getStatusCode();
				if ("3000".equals(statusCode))
				{
					reason = "undeliverable";
				}
			}
			else if (getCause() instanceof DeliveryStatusException)
			{
				String detail = ((DeliveryStatusException) getCause()).getDetail();
				// The detail gets a leading 5, so a detail of 12 gives status 512.
				statusCode = "5" + detail;
				reason = "undeliverable";
			}
			else if (getCause() instanceof PushFault)
			{
				reason = "expired";
			}
			else if (getCause() instanceof PacketIOException)
			{
				reason = "timeout";
			}
			else if (getCause() instanceof PushUndeliverableException)
			{
				reason = "undeliverable";
			}
			else if (getCause() instanceof PushNotAcceptableException)
			{
				statusCode = "2006";
				// reason stays the same
			}
			else
			{
				// default is unknown status with code 3000
				statusCode = "3000";
				reason = "undeliverable";

			}

			// Both locals are copied into the fields together, at the end.
			this.statusCode = statusCode;
			this.reason = reason;
		}
	}
}
