/*
 * Guards server-side requests with HTTP Basic authentication before passing them to the next
 * RequestHandler. The ConnectionListener decides, per method and URI, whether authentication is
 * needed, which schemes are accepted, whether the credentials are valid and whether the user may
 * access the resource. Missing, non-Basic or invalid credentials get a 401 with a Basic challenge.
 * A resource that doesn't accept Basic, or a user without access, gets a 403. Error responses are
 * completed here and never forwarded.
 */
package net.rim.auth;

import java.util.List;

import net.rim.http.HttpMethod2;
import net.rim.http.HttpRequest2;
import net.rim.http.HttpResponse2;
import net.rim.proxy.http.RequestHandler;
import net.rim.http.auth.BasicCredentials;

public class BasicAuthFilter implements RequestHandler {
    private static final int UNAUTHORIZED_STATUS = 401;
    private static final int FORBIDDEN_STATUS = 403;
    private static final String UNAUTHORIZED_REASON = "Unauthorized";
    private static final String FORBIDDEN_REASON = "Forbidden";                                               
    /**
     * Sent as WWW-Authenticate with each 401, so a client knows to answer with Basic credentials.
     */
    private static final String BASIC_CHALLENGE = "Basic realm=\"MDSIS-Security\"";
    private static final byte[] UNAUTHORIZED_BODY = "<htlm>Authentication Required</html>".getBytes();
    private static final byte[] FORBIDDEN_BODY = "<htlm>Required authentication scheme for this resource is not supported by server implementation</html>".getBytes();
    
    /**
     * Compared against the upper-cased Authorization header, so "basic xyz" and "Basic xyz" both
     * count as Basic.
     */
    private static final String BASIC_SCHEME = "BASIC";
	  
	private RequestHandler next;
	private ConnectionListener authorizer;

	public BasicAuthFilter(RequestHandler next, ConnectionListener authorizer) {
		this.next = next;
		this.authorizer = authorizer;
	}
	
	@Override
	public void handle(HttpRequest2 request, HttpResponse2 response) {
		// ** GET THE REQUEST INFORMATION **
		HttpMethod2 method = request.getVersion();
		String requestUri = request.getRequestUri();
		String authorizationHeader = request.getAuthorization();
        boolean authorizerCalled = false;
		
	    // With no authorizer, every request passes straight through.
	    if (authorizer != null) {
	        authorizerCalled = authorizer.requiresAuth(method, requestUri);
	    }
	    
	    if (authorizerCalled) {
	        
	        // ** DETERMINE WHICH SCHEMES THE RESOURCE ACCEPTS **
	        List schemes = authorizer.getAuthSchemes(method, requestUri);
	        // A null scheme list, or one without AuthScheme2.BASIC, yields 403 rather than 401,
	        // since no Basic answer could succeed.
	        if (schemes != null && schemes.contains(AuthScheme2.BASIC)) {
                // ** AUTHENTICATION IS REQUIRED **
                
                // ** WAS AN AUTHORIZATION HEADER SENT? **
                if (authorizationHeader != null) {
                    
                    if (authorizationHeader.toUpperCase().startsWith(BASIC_SCHEME)) {
                        
                        // ** GET THE CREDENTIALS FROM THE HEADER **
                        BasicCredentials credentials = new BasicCredentials(authorizationHeader);
                        
                        // ** ARE THE CREDENTIALS VALID? **
                        if (authorizer.checkCredentials(method, requestUri, credentials)) {
                            
                            // Authentication and authorization are separate checks: valid
                            // credentials for a user without access get 403, not 401.
                            String username = credentials.getUsername();
                            if (authorizer.isAuthorized(method, requestUri, username)) {
                                // ** USER IS VALID; CREDENTIALS FOR USER ARE VALID **
                                next.handle(request, response);
                            } else {
                                // ** USER IS NOT ALLOWED ACCESS **
                                sendForbidden(response);
                            }
                        } else {
                            
                            // ** INVALID CREDENTIALS **
                            sendUnauthorized(response);
                        }
                    } else {
                        
                        // ** WRONG AUTHORIZATION SCHEME **
                        sendUnauthorized(response);
                    }
                } else {
                    
                    // ** ANONYMOUS USER **
                    sendUnauthorized(response);
                }
                
            } else {
                
                // ** BASIC IS NOT AN ACCEPTED SCHEME FOR THIS RESOURCE **
                sendForbidden(response);
            }
        } else {
            // ** NO AUTHENTICATION REQUIRED; PASS THE REQUEST ON **
            next.handle(request, response);
        }
	}
	
	// ** SEND 401 RESPONSE **
	private void sendUnauthorized(HttpResponse2 response) {
	    // The response is completed here, so the next handler never sees the request.
	    response.setStatusCode(UNAUTHORIZED_STATUS);
        response.setReasonPhrase(UNAUTHORIZED_REASON);
        response.setWwwAuthenticate(BASIC_CHALLENGE);
        response.setBody(UNAUTHORIZED_BODY);
        response.complete();
	}
	
    // ** SEND 403 RESPONSE **
    private void sendForbidden(HttpResponse2 response) {
        // No WWW-Authenticate header is set, so the client gets no challenge to answer.
        response.setStatusCode(FORBIDDEN_STATUS);
        response.setReasonPhrase(FORBIDDEN_REASON);
        response.setBody(FORBIDDEN_BODY);
        response.complete();
    }
	    
	@Override
	public void onError(Throwable t) {
		// Errors are passed to the next handler unchanged.
		next.onError(t);
	}
	
}
