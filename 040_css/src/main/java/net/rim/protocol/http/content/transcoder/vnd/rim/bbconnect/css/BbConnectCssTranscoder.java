/*
 * Abstract transcoder base whose constructor adds an entry in the inherited accept mapping,
 * mapping the vendor CSS content type to text/css.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.css;

import net.rim.protocol.http.content.transcoder.BBCHttpContentTranscoder;

abstract class BbConnectCssTranscoder extends BBCHttpContentTranscoder
{
	private static String contentType		= "application/vnd.rim.bbconnect.css";
	private static String cssMimeType = "text/css";

	/**
	 * Runs for every subclass instance, so each adds this same entry to its own accept mapping.
	 */
	public BbConnectCssTranscoder()
	{
		//setup the accept mapping
		_acceptMapping.put( contentType, cssMimeType );
	}
}
