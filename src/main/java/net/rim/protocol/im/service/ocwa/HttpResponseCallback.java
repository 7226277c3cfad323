/*
 * Receives each decoded HTTP response, or null when the socket fails.
 */
package net.rim.protocol.im.service.ocwa;

import net.rim.web.retrieval.protocol.HttpResponse;

public interface HttpResponseCallback {
	// responseCode, headers, content body
	public void httpResponse(HttpResponse responseData);
}
