/*
 * Holds one queued part of a multi-get: its request, its body bytes and the parent handler.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.web.retrieval.protocol.HttpRequest;

class PendingRequest
{
	byte[] body;
	HttpRequest request;
	final MultiGetHandler multiGet;

	PendingRequest(MultiGetHandler multiGet, byte[] body, HttpRequest request)
	{
		this.multiGet = multiGet;
		this.body = body;
		this.request = request;
	}
}
