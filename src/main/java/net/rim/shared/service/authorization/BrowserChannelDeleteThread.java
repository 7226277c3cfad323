/*
 * Runnable job that RSAAuthenticationParams.startDeleteThread submits; running it makes one
 * SecurIDServlet.pushLoginOutChannel call with fixed arguments and a null second argument.
 */
package net.rim.shared.service.authorization;

import net.rim.web.server.servlets.SecurIDServlet;

/*
 * This class deletes the browser channels of users.
 */
class BrowserChannelDeleteThread implements Runnable {
	final RSAAuthenticationParams owner;
	
	public BrowserChannelDeleteThread (RSAAuthenticationParams owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		SecurIDServlet.pushLoginOutChannel("Browser-Channel-Delete", null, true, true);
	}
}
