/*
 * A ConnectionHandler that also exposes the HTTP request and response it is working on, plus
 * constants shared by implementations.
 */
package net.rim.protocol.iplayer.connection.handler;

import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public interface HttpConnectionHandler extends ConnectionHandler {

	String INSECURE_SSL_DENIED_MESSAGE = "Access Denied: Insecure SSL Request";
	/**
	 * Both version constants below start with this prefix, so a startsWith check accepts either of
	 * them.
	 */
	String HTTP_VERSION_1_PREFIX = "HTTP/1.";
	String HTTP_VERSION_1_0 = "HTTP/1.0";
	String HTTP_VERSION_1_1 = "HTTP/1.1";

	byte MARKER_125= (byte)125;
	byte MARKER_126	= (byte)126;
	byte MARKER_MINUS_128 = (byte)-128;
	byte MARKER_124 = (byte)124;

	static final String DOMAIN_PREFIX = "domain=";

	HttpRequest getRequest();

	HttpResponse getResponse();
}
