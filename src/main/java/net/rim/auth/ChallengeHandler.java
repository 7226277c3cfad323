/*
 * Chooses how AuthHandler answers a challenge reply, testing in a fixed order. A reply the
 * provider handles comes first, then bare and token-bearing Negotiate, then bare and token-bearing
 * NTLM, then Basic with parameters; anything else is passed downstream after a reset. Each scheme
 * branch sets the owner's state, stores the reply as lastResponse and calls the matching send
 * method, so the next onRequest either drops or restores the body.
 */
package net.rim.auth;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.rim.http.HttpResponse2;
import net.rim.http.LastStateException;
import net.rim.http.Task;
import net.rim.transport2.TransportException;
import net.rim.web.utilities.base64.Base64;

// *** This class finishes processing a response from the server 
// *** when it contains an authentication challenge. 
class ChallengeHandler implements Task {
	final HttpResponse2 request;
	final AuthHandler owner;
	
	ChallengeHandler(AuthHandler owner, HttpResponse2 request) {
		this.owner = owner;
		this.request = request;
	}
	
	@Override
	public void onBody(byte[] bytes) {
	}
	
	@Override
	public void perform() throws IOException, 
							KeyManagementException, 
							NoSuchAlgorithmException,
							TransportException {
		
		if (owner.tryCachedAuth(request)) {
		    
		    owner.reset();
		    owner.next.onResponse(request);
		    
		} else if (owner.matchesChallenge(request, "Negotiate", false)) {
		    
		    owner.retryCount++;
		    owner._state = 3;
		    owner.lastResponse = request;
		    
		    owner.sendNegotiate();  // starts the Kerberos negotiation
		    
		} else if (owner.matchesChallenge(request, "Negotiate", true)) {
			
			owner.setMode(request.getStatusCode());
			owner._state = 3;
			
			String challenge = owner.getChallengeHeader(request);
			// The token follows the nine-character scheme name; a header of nine characters or
			// fewer fails through onError with a LastStateException.
			if (challenge != null && challenge.length() > 9) {
				byte[] token = Base64.decode(challenge.substring(9).toCharArray());
				
				owner.lastResponse = request;
				owner.sendNegotiateToken(token);
			} else {
				owner.onError(new LastStateException("KERBEROSE type2 token is invalid"));
			}
			
		} else if (owner.matchesChallenge(request, "NTLM", false)) {

		    owner.retryCount++;
            // State 2 (NTLM_SENT) makes onRequest clear the body on the next resend.
            owner._state = 2;
            owner.lastResponse = request;
            
            owner.sendNtlmInit();

        } else if (owner.matchesChallenge(request, "NTLM", true)) {

            owner.setMode(request.getStatusCode());
            owner._state = 3;
            
            String challenge = owner.getChallengeHeader(request);
            // Strips the five-character "NTLM " prefix, so "NTLM xyz" decodes "xyz"; a header of
            // five characters or fewer fails through onError.
            if (challenge != null && challenge.length() > 5) {
                byte[] token = Base64.decode(challenge.substring("NTLM ".length()).toCharArray());
                
                owner.lastResponse = request;
                owner.sendNtlmToken(token);
            } else {
                owner.onError(new LastStateException("NTLM type2 token is invalid"));
            }
		} else if (owner.matchesChallenge(request, "Basic", true)) {

            owner.retryCount++;
            owner._state = 3;
            owner.lastResponse = request;

            owner.sendBasic();

        } else {
            
            // cannot process authenticate response; pass it on unchanged
		    owner.reset();
		    
		    owner.next.onResponse(request);
		    
		}
		
	}
}
