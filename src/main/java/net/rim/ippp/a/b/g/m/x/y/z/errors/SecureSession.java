/*
 * Request handler that marks itself secure as soon as it is constructed.
 */
package net.rim.ippp.a.b.g.m.x.y.z.errors;

import net.rim.ippp.http.handler.HttpRequestHandler;

public class SecureSession extends HttpRequestHandler {
	
	public SecureSession() {
		super();
		this.setSecure(true);
	}

}
