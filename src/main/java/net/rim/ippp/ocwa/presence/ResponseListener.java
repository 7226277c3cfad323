/*
 * Callback PresenceSession implements to handle each data-channel HTTP response, including a null
 * one.
 */
package net.rim.ippp.ocwa.presence;

import net.rim.web.retrieval.protocol.HttpResponse;

public interface ResponseListener
{
	public void onResponse(HttpResponse response);
}
