/*
 * Abstract base for transcoders that pairs the BBConnect JavaScript content type with the ordinary
 * JavaScript MIME types it accepts.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.javascript;

import net.rim.protocol.http.content.transcoder.BBCHttpContentTranscoder;

abstract class BBConnectJavascriptTranscoder extends BBCHttpContentTranscoder {
	private static String contentType = "application/vnd.rim.bbconnect.javascript";
	/**
	 * A comma-separated list stored as one string value, not split into separate entries.
	 */
	private static String acceptTypes = "application/x-javascript, text/javascript, text/ecmascript";

	public BBConnectJavascriptTranscoder() {
		_acceptMapping.put(contentType, acceptTypes);		
	}

}
