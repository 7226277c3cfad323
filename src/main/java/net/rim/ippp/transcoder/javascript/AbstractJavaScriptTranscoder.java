/*
 * Adds one accept mapping from a JavaScript MIME type to three JavaScript content types when
 * constructed, then handles server-side requests and responses the same way: each reports only its
 * content's byte length to the inherited pending-cache call, and this code never alters the
 * content.
 */
package net.rim.ippp.transcoder.javascript;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

public abstract class AbstractJavaScriptTranscoder extends RIMHttpContentTranscoder {

	private static String javascriptMimeType = "application/vnd.rim.bbconnect.javascript"; 

	private static String javascriptAcceptTypes = "application/x-javascript, "
		+ "text/javascript, " + "text/ecmascript";

	
	public AbstractJavaScriptTranscoder() {
		_acceptMapping.put( javascriptMimeType, javascriptAcceptTypes );
	}
	
	public void transcodeServer( HttpRequest request ) throws HttpContentTranscoderException {
		recordContentSize(request);
	}
	
	public void transcodeServer( HttpResponse response ) throws HttpContentTranscoderException {
		recordContentSize(response);
	}

	/**
	 * Shared by both overloads, since request and response are both transmissions.
	 */
	private void recordContentSize(HttpTransmission transmission) {
		byte[] content = transmission.getContent();
		// A null body is reported as 0 rather than failing; a 1,024-byte script reports 1024.
		addDocumentToBSMPendingCache(content != null ? content.length : 0);
	}
}
