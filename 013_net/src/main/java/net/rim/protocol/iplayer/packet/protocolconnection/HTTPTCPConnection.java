/*
 * A TCPConnection that also carries the HttpRequest it serves. This bindTo only stores the
 * request, and connect calls open(true).
 */
package net.rim.protocol.iplayer.packet.protocolconnection;

import java.io.IOException;

import net.rim.web.retrieval.protocol.HttpRequest;

public class HTTPTCPConnection extends TCPConnection
{

	private HttpRequest httpRequest;

	public void bindTo(HttpRequest InHttpRequest)
	{
		httpRequest = InHttpRequest;
	}

	public HttpRequest getHttpRequest()
	{
		return httpRequest;
	}

	public void connect() throws IOException
	{
		open(true);
	}
}
