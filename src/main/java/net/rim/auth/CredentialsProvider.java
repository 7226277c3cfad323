/*
 * Supplies credentials from a fixed domain, user and password for Basic and NTLM challenges on the
 * TARGET route. It writes each header through AuthCallback.applyAuthHeader and then reports the
 * step with onAuthEvent. Any other route or scheme, or a null user or password, ends
 * authentication through resumeResponse.
 */
package net.rim.auth;

import net.rim.http.HttpRequest2;
import net.rim.http.HttpResponse2;
import net.rim.http.RouteType;
import net.rim.http.auth.BasicCredentials;
import net.rim.proxy.http.auth.ntlm.Type1Message;
import net.rim.proxy.http.auth.ntlm.Type2Message;
import net.rim.proxy.http.auth.ntlm.Type3Message;

public class CredentialsProvider implements AuthProvider {

	private String _domain = "";
	private String user;
	private String password;
	
	public CredentialsProvider(String user, String password) {
		this.user = user;
		this.password = password;
	}
	
	public CredentialsProvider(String domain, String user, String password) {
		this._domain = domain;
		this.user = user;
		this.password = password;
	}

	@Override
	public boolean handleResponse(HttpResponse2 response) {
		// Always false, so AuthHandler never treats a response as already handled by this
		// provider.
		return false;
	}

	@Override
	public void authenticate(AuthScheme2 scheme, int state, RouteType route, AuthCallback callback,
			byte[] token, HttpRequest2 request, HttpResponse2 response) {
		// supports Basic and NTLM only, supports TARGET route only
		
		if (route == RouteType.TARGET && user != null && password != null) {
			
			if (scheme == AuthScheme2.BASIC) {
                // Basic has only step 1; any other step resumes the response.
                switch (state) {
                    case 1:

                        break;
                    default:

                        callback.resumeResponse();
                        return;
                }
                // The header value is built from domain, user and password; the two-argument
                // constructor leaves the domain empty.
                callback.applyAuthHeader(request, new BasicCredentials(_domain, user, password).getToken());
                callback.onAuthEvent(scheme, state);
                
            } else if (scheme == AuthScheme2.NTLM) {

                switch (state) {
                    case 1: // initial execution

                        // Step 1 sends a Type 1 message built from empty strings.
                        Type1Message type1 = new Type1Message("", "");

                        callback.applyAuthHeader(request, "NTLM " + type1.encode());

                        callback.onAuthEvent(scheme, state);

                        break;
                    case 2: // second execution, got type2 token sent back

                        // Step 2 combines the server's decoded Type 2 token with the credentials
                        // and answers with a Type 3 message.
                        Type2Message type2 = new Type2Message(_domain, user, password, "", token);

                        Type3Message type3 = new Type3Message(type2);

                        callback.applyAuthHeader(request, "NTLM " + type3.encode());

                        callback.onAuthEvent(scheme, state);

                        break;
                    // Other NTLM steps return without any callback.
                    default:

                        break;
                }
			}  else {
			    callback.resumeResponse();
			}
		} else {

			callback.resumeResponse();
		}
	}

}
