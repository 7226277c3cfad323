package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.IOException;

import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * A HTTPTCPConnection represents a connection on the IP level
 */
public class HTTPTCPConnection extends IPPPTCPConnection
{
	private HttpRequest httpRequest;

	/**
	 * Bind a HttpRequest to this connection
	 */
	public void bindTo(HttpRequest aHttpRequest)
	{
		httpRequest = aHttpRequest;
	}

	/**
	 * Return the bound HttpRequest
	 */
	public HttpRequest getHttpRequest()
	{
		return httpRequest;
	}

	/**
	 *  Override the method connect. Only marks the connection as connected.
	 */
	public void connect() throws IOException
	{

		// No socket is opened here. The connection only reports itself as connected, so callers
		// can go on with the bound HttpRequest.
		setConnected(true);
	}
}
