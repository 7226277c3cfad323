package net.rim.auth;

import net.rim.http.HttpRequest2;

public interface AuthCallback {
    
    // Passes the last response on without further authentication
    public void resumeResponse();
    
    public void applyAuthHeader(HttpRequest2 request, String authHeader);
    
    /**
     * result is the step the provider finished, for example 1 or 2 for NTLM.
     */
    public void onAuthEvent(AuthScheme2 authScheme, int result);
}
