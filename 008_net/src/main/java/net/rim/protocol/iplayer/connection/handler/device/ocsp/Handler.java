package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import net.rim.ippp.internal.base.common.core.protocol.connection.handler.ocsp.RequestHandler;

/**
 * This class is extended from {@link RequestHandler}. 
 */
public class Handler extends RequestHandler
{
	/** Constructor. */
	public Handler()
	{
	}
}
