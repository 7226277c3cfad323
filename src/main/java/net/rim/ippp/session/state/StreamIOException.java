package net.rim.ippp.session.state;

import java.io.IOException;

/**
 * Extends IOException, so existing IOException handlers still catch it. NoStreamState catches it
 * separately to answer 103 instead of the connector failure's 302.
 */
public class StreamIOException extends IOException {

	public StreamIOException() {
		
	}
	public StreamIOException(String message) {
		super(message);
	}	
}
