/*
 * Each new instance records, in the accept mapping inherited from BBCHttpContentTranscoder, that
 * the bbconnect javascript content type pairs with three standard javascript media types.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.javascript;

import net.rim.protocol.http.content.transcoder.BBCHttpContentTranscoder;

abstract class AbstractJavascriptTranscoder extends BBCHttpContentTranscoder {

	private static String jsContentType = "application/vnd.rim.bbconnect.javascript";
	/**
	 * Held as one comma-separated string, in the form of an HTTP Accept header value, rather than
	 * as a list.
	 */
	private static String jsAcceptTypes = "application/x-javascript, text/javascript, text/ecmascript";
	
	/*************************************************************************
		Constructors
	*************************************************************************/
	/** Public constructor */
	public AbstractJavascriptTranscoder () {
		super();
		_acceptMapping.put(jsContentType, jsAcceptTypes );
	}
}
// End of Javascript Transcoder class
