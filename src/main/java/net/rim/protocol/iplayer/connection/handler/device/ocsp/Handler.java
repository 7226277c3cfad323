package net.rim.protocol.iplayer.connection.handler.device.ocsp;


/**
 * This class is extended from {@link OcspRequestHandler}. 
 */
public class Handler extends OcspRequestHandler
{
	/** Constructor. */
	public Handler()
	{
	}
}
