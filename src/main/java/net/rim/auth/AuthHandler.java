/*
 * Handles client-side HTTP authentication for a proxied request. When a 401 or 407 reply arrives,
 * a ChallengeHandler picks a scheme and asks the connection's AuthProvider for credentials. The
 * provider calls back applyAuthHeader to put the header on the stored request, and onAuthEvent to
 * report the step. The handler then records that header and asks the ProxyConnection to resend on
 * the same or a new connection, and onRequest rebuilds each resent request from the stored one.
 * _state, mode, retryCount, authHeader and lastResponse are shared with ChallengeHandler, and
 * reset returns state to idle before a reply or error goes downstream.
 */
package net.rim.auth;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

import net.rim.http.BasicRequest;
import net.rim.http.BasicResponse;
import net.rim.http.ConnectionState;
import net.rim.http.Handler2;
import net.rim.http.HttpRequest2;
import net.rim.http.HttpResponse2;
import net.rim.http.ProxyConnection;
import net.rim.http.ResponseHandler;
import net.rim.http.RouteType;
import net.rim.http.Task;
import net.rim.transport2.TransportException;

// Answers 401 and 407 challenges (Negotiate, NTLM, Basic) by resubmitting the
// request with credentials obtained from the connection's provider.
public class AuthHandler implements AuthCallback, ResponseHandler, Handler2 {
    
    /**
     * onResponse compares with >, so a challenge is still answered while retryCount is 20; once it
     * reaches 21, the next challenge is passed downstream unanswered.
     */
    private static final int MAX_ATTEMPTS = 20;
    
    private static final String NEGOTIATE_SCHEME = "Negotiate"; 
    private static final String NTLM = "NTLM";
    private static final String BASIC = "Basic";
    
    /**
     * IDLE means a fresh request is expected, and CHALLENGED means a request went out and its
     * reply is awaited. NTLM_SENT makes the next resend go without a body, and TOKEN_SENT makes it
     * carry the captured body. ChallengeHandler writes the literals 2 and 3 for the last two.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_CHALLENGED = 1;
    private static final int STATE_NTLM_SENT = 2;
    private static final int STATE_TOKEN_SENT = 3;
    
    /**
     * Set from the last reply's status: 401 selects server headers and the TARGET route, 407
     * selects proxy headers and the PROXY route. In MODE_NONE the send methods call nothing and
     * getChallengeHeader returns null.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_SERVER = 1;
    private static final int MODE_PROXY = 2;
        
    private HttpRequest2 request;
    /**
     * The challenge reply that resumeResponse hands downstream when authentication stops;
     * ChallengeHandler sets it before each provider call.
     */
    HttpResponse2 lastResponse;
    private int mode;
    /**
     * The header value the provider last put on the request, captured in onAuthEvent.
     * applyCachedHeaders uses it once on the resent request and then clears it.
     */
    private String authHeader;
    ResponseHandler next;
    private ProxyConnection context;
    
    int _state;
    /**
     * Raised only by the ChallengeHandler branches that start a scheme (bare Negotiate, bare NTLM,
     * Basic), so token replies don't count; cleared by reset.
     */
    int retryCount;
    
    /**
     * Filled by BodyCapture through attachBody and put back on the stored request for TOKEN_SENT
     * resends.
     */
    byte[] bodyBytes;
    
    public AuthHandler(ProxyConnection context) {
        this.context = context;
        this.retryCount = 0;
        this._state = STATE_IDLE;
        this.mode = MODE_NONE;
    }
    
    public void setNext(ResponseHandler next) {
        this.next = next;
    }
    
    /**
     * Any status other than 401 or 407 gives MODE_NONE, which onResponse takes as no
     * authentication needed.
     */
    final void setMode(int status) {
        if (status == 401) {
            mode = MODE_SERVER;
        } else if (status == 407) {
            mode = MODE_PROXY;
        } else {
            mode = MODE_NONE;
        }
    }
    
    /**
     * Step 1 of Negotiate, with no token. The provider answers through this object's AuthCallback
     * methods; with no provider, the challenge goes downstream via resumeResponse.
     */
    final void sendNegotiate() {
        AuthProvider provider = context.getProxyConfig();
        if (provider != null) {
            if (mode == MODE_PROXY) {
                provider.authenticate(AuthScheme2.NEGOTIATE, 1, RouteType.PROXY, this, null, request, lastResponse);
            } else if (mode == MODE_SERVER) {
                provider.authenticate(AuthScheme2.NEGOTIATE, 1, RouteType.TARGET, this, null, request, lastResponse);
            }
        } else {
            resumeResponse();
        }
    }
    
    /**
     * Step 2 of Negotiate, which carries the token decoded from the server's challenge.
     */
    final void sendNegotiateToken(byte[] token) {
        AuthProvider provider = context.getProxyConfig();
        // the Negotiate token is handed to the provider as a Negotiate step
        if (provider != null) {
            if (mode == MODE_PROXY) {
                provider.authenticate(AuthScheme2.NEGOTIATE, 2, RouteType.PROXY, this, token, request, lastResponse);
            } else if (mode == MODE_SERVER) {
                provider.authenticate(AuthScheme2.NEGOTIATE, 2, RouteType.TARGET, this, token, request, lastResponse);
            }
        } else {
            resumeResponse();
        }
    }
    
    /**
     * Step 1 of NTLM; ChallengeHandler has already set state 2, so the resend produced by the
     * callback goes without a body.
     */
    final void sendNtlmInit() {
        AuthProvider provider = context.getProxyConfig();
        if (provider != null) {
            if (mode == MODE_PROXY) {
                provider.authenticate(AuthScheme2.NTLM, 1, RouteType.PROXY, this, null, request, lastResponse);
            } else if (mode == MODE_SERVER) {
                provider.authenticate(AuthScheme2.NTLM, 1, RouteType.TARGET, this, null, request, lastResponse);
            }
        } else {
            resumeResponse();
        }
    }
    
    final void sendNtlmToken(byte[] token) {
        AuthProvider provider = context.getProxyConfig();
        if (provider != null) {
            if (mode == MODE_PROXY) {
                provider.authenticate(AuthScheme2.NTLM, 2, RouteType.PROXY, this, token, request, lastResponse);
            } else if (mode == MODE_SERVER) {
                provider.authenticate(AuthScheme2.NTLM, 2, RouteType.TARGET, this, token, request, lastResponse);
            }
        } else {
            resumeResponse();
        }
    }

    /**
     * Basic has a single step, so the provider is called only with step 1.
     */
    final void sendBasic() {
        AuthProvider provider = context.getProxyConfig();
        if (provider != null) {
            if (mode == MODE_PROXY) {
                provider.authenticate(AuthScheme2.BASIC, 1, RouteType.PROXY, this, null, request, lastResponse);
            } else if (mode == MODE_SERVER) {
                provider.authenticate(AuthScheme2.BASIC, 1, RouteType.TARGET, this, null, request, lastResponse);
            }
        } else {
            resumeResponse();
        }
    }
    
    /**
     * Lets the provider claim the response; true makes ChallengeHandler pass it on without another
     * round. Without a provider the result is false.
     */
    final boolean tryCachedAuth(HttpResponse2 response) {
        boolean result = false;
        AuthProvider provider = context.getProxyConfig();
        if (provider != null) {
            result = provider.handleResponse(response);
        }
        return result;
    }
    
    /**
     * Removes the last captured header from the active connection's proxy or server cache, chosen
     * by mode; with no captured header nothing is removed.
     */
    private void clearCredentials() {
        if (authHeader != null) {
            if (mode == MODE_PROXY) {
                context.getActiveConnection().removeProxyAuthorization(authHeader);

            } else if (mode == MODE_SERVER) {
                context.getActiveConnection().removeAuthorization(authHeader);
            }
        }
    }
    
    /**
     * Server and proxy headers are chosen independently: a pending authHeader for the current mode
     * wins and is used only once, otherwise the connection's cached value is reused. Example: in
     * mode SERVER with authHeader set and a cached proxy value, both go on the request, then
     * authHeader becomes null, so the next resend uses only cached values. makePrivate is called
     * before any credential is set.
     */
    private void applyCachedHeaders(HttpRequest2 request) {
        String serverAuth = context.getActiveConnection().getAuthorization();
        String proxyAuth = context.getActiveConnection().getProxyAuthorization();
        
        if (mode == MODE_SERVER && authHeader != null) {
            
            context.makePrivate();
            request.setAuthorization(authHeader);
            authHeader = null;
            
        } else if (serverAuth != null) {
            
            context.makePrivate();
            request.setAuthorization(serverAuth);
        }
        if (mode == MODE_PROXY && authHeader != null) {
            
            context.makePrivate();
            request.setProxyAuthorization(authHeader);
            authHeader = null;
            
        } else if (proxyAuth != null) {
            
            context.makePrivate();
            request.setProxyAuthorization(proxyAuth);
        }
    }
    
    /**
     * The provider's callback: the value goes on the request passed in, as a proxy or server
     * header by mode. A null value or MODE_NONE leaves the request unchanged.
     */
    @Override
    public void applyAuthHeader(HttpRequest2 request, String value) {
        if (value != null) {
            if (mode == MODE_PROXY) {
                
                request.setProxyAuthorization(value);
                
            } else if (mode == MODE_SERVER) {
                
                request.setAuthorization(value);
            }
        }
    }
    
    final String getChallengeHeader(HttpResponse2 response) {
        String value = null;
        if (mode == MODE_PROXY) {
            
            value = response.getProxyAuthenticate();
            
        } else if (mode == MODE_SERVER) {
            
            value = response.getWwwAuthenticate();
        }
        return value;
    }
    
    private List getChallengeList(HttpResponse2 response) {
        List headerList = null;
        if (mode == MODE_PROXY) {
            
            headerList = response.getProxyAuthenticateHeaders();
            
        } else if (mode == MODE_SERVER) {
            
            headerList = response.getWwwAuthenticateHeaders();
        }
        return headerList;
    }
    
    /**
     * Case-insensitive prefix test over every challenge header for the mode; withParams asks
     * whether the matching header contains a space. Example: "NTLM" matches ("NTLM", false), and
     * "NTLM xyz" matches ("NTLM", true). A matching header of the other shape leaves the result
     * false and scanning goes on; the loop stops at the first true.
     */
    final boolean matchesChallenge(HttpResponse2 response, String challenge, boolean withParams) {
        String challengeUC = challenge.toUpperCase();
                        
        boolean result = false;
        
        List headers = getChallengeList(response);
        if (headers != null) {
            for (Iterator it = headers.iterator(); it.hasNext() && !result;) {
                
                String header = (String) it.next();
                if (header != null) {
                    
                    header = header.toUpperCase();
                    if (header.startsWith(challengeUC)) {
                        
                        if (withParams) {
                            if (header.indexOf(" ") >= 0) {
                                result = true;
                            } else {
                                result = false;
                            }
                            
                        } else {
                            if (header.indexOf(" ") >= 0) {
                                result = false;
                            } else {
                                result = true;
                            }
                            
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public void onRequest(HttpRequest2 request) throws IOException, KeyManagementException, NoSuchAlgorithmException, TransportException {
        
        // A fresh request is forwarded downstream first, then kept as the template that later
        // resends are copied from.
        if (_state == STATE_IDLE) {
        
            next.onRequest(request);
            
            this.request = request;
            
            //REMOVE AUTHORIZATION
            clearCredentials();
            
            //CACHED FOR SERVER AND PROXY IF NO PENDING HEADER
            applyCachedHeaders(request);
            
            //Proceed to negotiation
            _state = STATE_CHALLENGED;
            
            // Only a BasicRequest with a positive Content-Length has its body captured into
            // bodyBytes for resends.
            BodyCapture bodyCapture = new BodyCapture(this);
        
            //CACHE SUBMITTED BODY/CONTENT-LENGTH IF REQUIRED
            if (request.getContentLength() != null && request.getContentLength().intValue() > 0 && request instanceof BasicRequest) {
                
                ProxyConnection.attachBody((BasicRequest) request, bodyCapture, this);
                
            }
    
        } else if (_state == STATE_NTLM_SENT) {
            // Resend after the first NTLM message: the stored request's body is cleared before it
            // is copied, so this leg has no body.
            this.request.setBody(null); //SET BODY NULL
            request.copyFrom(this.request);
            
            applyCachedHeaders(request);
            
            _state = STATE_CHALLENGED;
            
        } else if (_state == STATE_TOKEN_SENT) {
            // Resend that carries a token or credentials: the captured body is restored so the
            // full request reaches the server.
            this.request.setBody(bodyBytes); //SET BYTES TO REQUEST 
            request.copyFrom(this.request);
            
            applyCachedHeaders(request);
            
            _state = STATE_CHALLENGED;
            
        }
        
    }
    
    @Override
    public void onResponse(HttpResponse2 response) throws IOException, KeyManagementException, NoSuchAlgorithmException, TransportException {
        // Replies that arrive in any other state are neither handled nor passed on here.
        if (_state == STATE_CHALLENGED) {
        
            setMode(response.getStatusCode());
            
            if (mode == MODE_NONE || retryCount > MAX_ATTEMPTS) { // if no Authentication needed or retry count is more than 20 ---> stop authentication
                
                // The provider still sees the final reply; its answer is ignored because the reply
                // goes downstream anyway.
                tryCachedAuth(response);
                reset();
                
                // complete
                next.onResponse(response);
                
            } else { // authentication is needed and retry count is in range ---> handle the challenge
                
                // A BasicResponse has the task handed to ProxyConnection.attachBody instead of
                // running it here; other responses run it at once.
                Task challengeHandler = new ChallengeHandler(this, response);
                                
                if (response instanceof BasicResponse) {
                    
                    ProxyConnection.attachBody((BasicResponse) response, challengeHandler, this);
                    
                } else {
                    
                    // ** JUST PERFORM **
                    challengeHandler.perform();
                }
            }
        }
    }
    
    /**
     * Clears only counter, state and mode; authHeader, bodyBytes and lastResponse keep their
     * values.
     */
    final void reset() {
        retryCount = 0;
        _state = STATE_IDLE;
        mode = MODE_NONE;
    }
    
    @Override
    public void onError(Throwable t) {
        reset();
        
        next.onError(t);
    }
    
    // Called by the provider when an authentication step is done
    @Override
    public void onAuthEvent(AuthScheme2 scheme, int event) {
        // Schemes are compared by identity with the shared AuthScheme2 instances; any other scheme
        // ends authentication.
        if (scheme == AuthScheme2.NEGOTIATE) {
            handleNegotiateResult(event);
        } else if (scheme == AuthScheme2.NTLM) {
            handleNtlmResult(event);
        } else if (scheme == AuthScheme2.BASIC) {
            handleBasicResult(event);
        }else {
            resumeResponse();
        }
    }
    
    private void handleNegotiateResult(int event) {
        // Record the auth header currently set on the request for this server or proxy auth mode
        
        if (mode == MODE_SERVER) {
            authHeader = request.getAuthorization();
            
        } else if (mode == MODE_PROXY) {
            authHeader = request.getProxyAuthorization();
        }
        
        // Event 2 is the token step, resent on the connection that received the challenge; if that
        // connection is no longer active, the challenge goes downstream instead.
        if (event == 2) {
            
            // Second step: resend on the same connection while it is still active
            if (isAuthActive()) {
                context.applyState(ConnectionState.SAME);
            } else {
                resumeResponse();
            }
            
        } else {
            
            // Any other event restarts the request.
            restartRequest(!isAuthActive());
            
        }
    }
    
    private void handleNtlmResult(int event) {
        // Record the auth header currently set on the request for this server or proxy auth mode
        
        if (mode == MODE_SERVER) {
            authHeader = request.getAuthorization();
            
        } else if (mode == MODE_PROXY) {
            authHeader = request.getProxyAuthorization();
        }

        if (event == 2) {
            
            // Second step: resend on the same connection while it is still active
            
            if (isAuthActive()) {
                context.applyState(ConnectionState.SAME);
            } else {
                resumeResponse();
            }
            
        } else {
            
            restartRequest(!isAuthActive());
            
        }
    }

    private void handleBasicResult(int event) {
        // Record the auth header currently set on the request for this server or proxy auth mode
        
        if (mode == MODE_SERVER) {
            authHeader = request.getAuthorization();
            
        } else if (mode == MODE_PROXY) {
            authHeader = request.getProxyAuthorization();
        }
        
        // Basic has one step, so every event restarts the request.
        restartRequest(!isAuthActive());
    }
    
    @Override
    public void resumeResponse() {
        // Exceptions from the downstream handler go to onError, which resets again and forwards
        // them with next.onError.
        reset();
        
        // resume
        try {
            next.onResponse(lastResponse);
        } catch (Throwable t) {
            // onError
            onError(t);
        }
    }
    
    private void restartRequest(boolean newConnection) {
        // The request is always resent on a new connection
        context.applyState(ConnectionState.NEW);
    }
    
    /**
     * Decides, after a token step, between resending on the same connection and giving up with
     * resumeResponse.
     */
    private boolean isAuthActive() {
        return (context.getActiveConnection().isActive());
    }
}
