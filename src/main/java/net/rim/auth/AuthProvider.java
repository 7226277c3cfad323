package net.rim.auth;

import net.rim.http.HttpRequest2;
import net.rim.http.HttpResponse2;
import net.rim.http.RouteType;

/**
 * Supplies the credentials of an exchange: AuthHandler asks it to answer an authentication
 * challenge and, once authenticated, whether a response calls for another attempt.
 */
public interface AuthProvider {

	/**
	 * @return true when the response is to be retried with new credentials
	 */
	public boolean handleResponse(HttpResponse2 response);

	/**
	 * Answers the challenge of scheme at the given handshake step, through callback.
	 */
	public void authenticate(AuthScheme2 scheme, int state, RouteType route, AuthCallback callback,
			byte[] token, HttpRequest2 request, HttpResponse2 response);
}
