package net.rim.protocol.im.service.cwa;

import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequests;
import com.microsoft.schemas._2006._09.rtc.cwa.ObjectFactory;
import java.math.BigInteger;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.xml.bind.JAXBException;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.web.httpproxy.AuthenticatedProxy;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.ietf.jgss.GSSException;

import sun.security.krb5.KrbException;

/**
 * A CWA session handles device events by turning them into CwaRequests that carry the session id.
 * It sends them over HttpClient and handles server and proxy authentication.
 */
public class CwaucSessionLogin extends AbstractImSession implements
        Runnable, EventListener {
    /**
     * This is the maximum icon size in bytes that is downloaded and cached.
     */
    private final static int ICON_SIZE_LIMIT = 10240;

    private final static String SIP = "sip:";

    private final String host2;

    private final boolean verboseLogging;

    /**
     * This is static, so it is shared by all sessions in the process and, once set, is never
     * cleared here.
     */
    private static boolean noSharedHttpClient = false;

    /**
     * This counts proxy (407) challenges in a row. It is reset on 200 and on 401.
     */
    private int errorCount;

    /**
     * This counts server (401) retries in a row. It is reset on 200 and whenever a new scheme is
     * chosen.
     */
    private int authAttempts;

    private final boolean https;

    ContactList sessionStore;

    private String userName;

    // icon URI by icon hash
    private final Map iconUrisByHash = Collections
            .synchronizedMap(new HashMap<>());

    // downloaded icons by icon URI
    private static Map iconCache = Collections.synchronizedMap(new HashMap<>());

    // set HttpClient items
    private HttpClient httpClient;

    private SSLContext sslContext;

    private SSLSessionContext sslSessionContext;

    private final HostConfiguration hostConfig;

    private HttpState httpState;

    private String loginUser;

    private String loginPassword;

    private String authDomain;

    private String authToken;

    private String domain;

    private AuthenticatedProxy proxy;

    /**
     * Once this is true, Negotiate challenges are ignored for this session.
     */
    private boolean formsOnly = false;

    private Subject subject;

    private Subject proxySubject;

    private static Header connectionCloseHeader;

    // cwa forms base authentication
    private boolean formsAuthentication;

    private String cwaTicket;

    private BigInteger sid;

    private final ObjectFactory objectFactory;

    @Override
    public void onMultiMessage(String from, String to, String[] otherTo,
            String msg, String hexFontColor, Boolean isVisible, Integer fontStyle) {

        // The other recipients, visibility and font style are dropped, and the message is handled
        // as one to a single recipient.
        onMessage(from, to, null, msg, hexFontColor, null);
    }

    @Override
    public void onInviteParticipantRequest(String[] conferenceMembers,
            String conferenceId, String caption, String participant, String by) {
        if (conferenceId == null) {
            return;
        }

        Contact2 cse = sessionStore.findGroupEntry(participant);
        if ((cse != null)
                && (Boolean.TRUE.equals(((Contact2) cse).getUserData()))) {
            serverListener.sendGroupError(
                301, null, conferenceId, participant, null);
            return;
        }

        // Every current member is checked as well. One marked group entry stops the whole invite.
        for (int k = 0; k < conferenceMembers.length; k++) {
            cse = sessionStore.findGroupEntry(conferenceMembers[k]);
            if ((cse != null)
                    && (Boolean.TRUE.equals(((Contact2) cse).getUserData()))) {
                serverListener.sendGroupError(
                    301, null, conferenceId, participant, null);
                return;
            }
        }

        String cname = sessionStore.getNameById(conferenceId);
        // An unknown conference id starts a new session. Otherwise the participant is invited into
        // the known conversation name.
        if (cname == null) {
            // new group....
            String[] conferenceMembersNewSize = Arrays.copyOf(
                conferenceMembers, conferenceMembers.length + 1);
            // The participant is appended to the member list, so members [a, b] plus participant c
            // give [a, b, c].
            conferenceMembersNewSize[conferenceMembersNewSize.length - 1] =
                participant;
            CwaRequests request = objectFactory.createCwaRequests();
            request.setSid(sid);
            request.getLogonsAndInitiateSessionsAndTerminateSessions()
                    .add(objectFactory.createCwaRequestsConference(
                        buildInitiateImSessionRequest(
                            conferenceMembersNewSize, by, conferenceId)));

            sendRequest(request);
            // Both branches mark the conference as a group after sending.
            sessionStore.markGroup((conferenceId));
        } else {
            // invite request...
            CwaRequests request = objectFactory.createCwaRequests();
            request.setSid(sid);
            request.getLogonsAndInitiateSessionsAndTerminateSessions()
                    .add(objectFactory.createCwaRequestsConference(
                        buildInviteParticipantRequest(participant, cname)));
            sendRequest(request);
            sessionStore.markGroup((conferenceId));
        }
    }

    @Override
    public void onLeaveConversation(String[] conferenceMemebrs,
            String conferenceId, String participant) {
        if (conferenceId == null) {
            Logger2.log(2,
                Logger2.getResource("CWA_FAILED_REQUEST_LEAVE_CONVERSATION"));
            return;
        }
        // find cname....
        String groupId = sessionStore.getNameById(conferenceId);
        if (groupId != null) {
            CwaRequests request = objectFactory.createCwaRequests();
            request.setSid(sid);
            request.getLogonsAndInitiateSessionsAndTerminateSessions()
                    .add(objectFactory.createCwaRequestsConference(
                        buildTerminateImSessionRequest(groupId)));
            // create unsubscribe presence request...
            List participants2 =
                this.sessionStore.getParticipants2(conferenceId);
            if (participants2 != null) {
                List parts = new ArrayList();
                for (Iterator iterator = participants2.iterator(); iterator
                        .hasNext();) {
                    String partUser = (String) iterator.next();

                    // Group entries are left out, and each user gets the SIP prefix. Unsubscribe
                    // is only added when at least one user is left, so a request never has an
                    // empty list.
                    if (sessionStore.findGroupEntry(partUser) == null) {
                        // only add it if it is not a group
                        parts.add(SIP + partUser);
                    }
                }

                if (parts.size() > 0) {
                    // unsubcribe only if we shall
                    request
                            .getLogonsAndInitiateSessionsAndTerminateSessions()
                            .add(
                                objectFactory
                                    .createCwaRequestsUnSubscribePresence(buildUnSubscribePresenceRequest(parts)));
                }
            }
            sendRequest(request);
        }

        // The local group is removed even when the conference id is unknown to the server side.
        sessionStore.removeGroup(conferenceId);
    }

    @Override
    public void onOriginIconRequest(int iconHash) {
        String iconUri = (String) iconUrisByHash.get(iconHash);
        // An unknown hash still gets an answer, with an empty icon.
        if (iconUri == null) {
            serverListener.sendOriginIcon(
                0, null, getEtag(getClientGroups()), iconHash, new byte[0]);
            return;
        }
        byte[] icon = new byte[0];
        // what is retrieved from cache can be null
        if (iconCache.containsKey(iconUri)) {
            icon = (byte[]) iconCache.get(iconUri);
            if (icon == null) {
                icon = new byte[0];
            }
        } else {
            // else attempt to download the image
            GetMethod get = null;
            try {
                get = new GetMethod(iconUri);
                get.setDoAuthentication(true);
                get.setFollowRedirects(true);
                // This closes the connection after the icon download so that it is not kept alive
                // beside the session's connections.
                get.addRequestHeader(connectionCloseHeader);
                // icons are PNG files
                get.addRequestHeader("Accept", "image/png");
                int rc = httpClient.executeMethod(get);
                log(4, "fetching icon [" + iconUri + "] responce code", rc);
                switch (rc) {
                    case HttpStatus.SC_OK: {
                        Header h = get.getResponseHeader("Content-Type");
                        if (h == null) {
                            Logger2.log(2,
                                "unknown content type for icon " + iconUri);
                        } else if (!"image/png".equals(h.getValue())) {
                            Logger2.log(2,
                                "invalid content type " + h.getValue()
                                        + " for icon " + iconUri);
                        } else {
                            // only icons of known size within the limit are fetched
                            int l = (int) get.getResponseContentLength();
                            // A length of -1 means the server sent no length, so the icon is
                            // skipped. Only icons of at most ICON_SIZE_LIMIT bytes are kept. A
                            // 10240-byte icon is fetched, but a 10241-byte one is not.
                            if (l != -1 && l <= ICON_SIZE_LIMIT) {
                                icon = get.getResponseBody();
                                if (icon != null) {
                                    // Only successful downloads are cached. A failed or skipped
                                    // icon is fetched again on the next request, and an empty
                                    // array is sent meanwhile.
                                    iconCache.put(iconUri, icon);
                                }
                            }
                        }
                    }
                        break;
                    default:
                        break;
                }
            } catch (Exception io) {
                log(3, "Exception trying to fetch network origin icon at "
                            + iconUri, io.getMessage());
            } finally {
                if (get != null) {
                    get.releaseConnection();
                    get = null;
                }
            }
        }
        serverListener.sendOriginIcon(
            0, null, getEtag(getClientGroups()), iconHash, icon);
    }

    @Override
    public void onUpdateContactRequest(String contactUri, String realName,
            int cs_mstate, Integer presenceAccessLevel, Hashtable roles) {
        // A request without an access level is dropped and nothing is sent.
        if (presenceAccessLevel == null) {
            Logger2.log(2, 
                "Unexpected UpdateContactRequest packet from device (no presenceAccessLevel); ignored");

            return;
        }

        CwaRequests request = objectFactory.createCwaRequests();
        request.setSid(sid);
        request.getLogonsAndInitiateSessionsAndTerminateSessions()
                .add(objectFactory.createCwaRequestsUpdateContainer(
                    buildUpdateContainerRequest(
                        contactUri,
                        getCwaPresenceAccessLevel(presenceAccessLevel))));
        sendRequest(request);
    }

    private Object processHttpClientRequest(HttpMethod httpMethod,
            AuthScheme serverAuth, AuthScheme auth, boolean asStr) {
        try {
            AuthScheme currServerAuth = serverAuth;
            AuthScheme currAuth = auth;

            // setRequestHeader would not add header if there is one there already
            httpMethod.setRequestHeader("Accept", "text/xml");

            // Attempt the request and process the response
            if (proxy != null && !proxy.type().equals(Proxy.Type.DIRECT)) {
                // This header is only added when the proxy is set and not DIRECT.
                httpMethod.setRequestHeader("Proxy-Connection", "Keep-Alive");
            }

            httpMethod.setRequestHeader("Connection", "Keep-Alive");

            int httpClientResp;
            try {
            	// The SSL session ids or cookies are logged only when verboseLogging is set and
            	// Logger2 is verbose or at level 100. The same check is made again after the
            	// request, so the two entries can be compared.
            	if (verboseLogging && 
            		(Logger2.isVerbose() || Logger2.getLevel() == 100)) {
            	    if (https) {
            	        String sslIds = getHttpsSessionIdsAsString();
            	        if (sslIds == null || sslIds.length() == 0) {
            	            sslIds = "none";
            	        }
                    	log(4,
                        	"SSL SessionIds before Http Client Request", 
                        	sslIds + ", SSLContext@" + Integer.toHexString(sslContext.hashCode()) 
                           	+ ", SSLSessionContext@" + Integer.toHexString(sslSessionContext.hashCode()));
            	    } else {
                        String cookies = getHttpStateCookiesAsString();
                        log(4,
                            "Http Client Request COOKIE",
                                cookies == null ? "null" : cookies);
            	    }
            	}
                
            	httpClientResp =
                    httpClient.executeMethod(hostConfig, httpMethod, httpState);

            	if (verboseLogging && 
                	(Logger2.isVerbose() || Logger2.getLevel() == 100)) {
            	    if (https) {
            	        String sslIds = getHttpsSessionIdsAsString();
            	        if (sslIds == null || sslIds.length() == 0) {
            	            sslIds = "none";
            	        }
                    	log(4,
                        	"SSL SessionIds after Http Client Response", 
                        	sslIds + ", SSLContext@" + Integer.toHexString(sslContext.hashCode()) 
                           	+ ", SSLSessionContext@" + Integer.toHexString(sslSessionContext.hashCode()));
            	    } else {
                        String cookies = getHttpStateCookiesAsString();
                        log(4,
                            "Http Client Response COOKIE",
                                cookies == null ? "null" : cookies);
            	    }
            	}

                if ((httpClientResp != HttpStatus.SC_OK) &&
                	(httpClientResp != HttpStatus.SC_UNAUTHORIZED)) {
                    log(4,
                        "Http Client Response code", httpClientResp);
                }

                // Any 200 resets both retry counters, so the limits count only consecutive
                // challenges.
                if (httpClientResp == HttpStatus.SC_OK) {
                    errorCount = 0;
                    authAttempts = 0;
                    Header h;
                    h = httpMethod.getResponseHeader("Content-Length");
                    Object res = null;

                    // A missing Content-Length or a length of 0 returns null even on 200. A String
                    // is returned if asStr is set, otherwise a byte[].
                    if (h != null) {
                        String val = h.getValue();
                        int contentLength = convertStringToInt(val);
                        if (contentLength > 0) {
                            if (asStr) {
                                res = httpMethod.getResponseBodyAsString();
                            } else {
                                res = httpMethod.getResponseBody();
                            }

                            // The ticket is only taken from a 200 response that has a body, and a
                            // later one replaces it.
                            h = httpMethod.getResponseHeader("CWA-Ticket");
                            if (h != null && h.getValue().length() > 0) {
                                // keep CWA-Ticket returned by the server
                                cwaTicket = h.getValue();
                                // Only the first and last 20 characters are logged. A 50-character
                                // ticket shows characters 0 to 19, "...", then 30 to 49.
                                log(100, "CWA-Ticket",
                                     cwaTicket.substring(0, 20) + "..." + 
                                     cwaTicket.substring(cwaTicket.length() - 20));
                            }
                        }
                    }

                    return res;
                }
            } finally {
                // the connection is released before the response is handled
                httpMethod.releaseConnection();
            }

            // The connection has already been released, but the status and response headers read
            // below were received before the release.
            switch (httpClientResp) {
                case HttpStatus.SC_UNAUTHORIZED:
                    // A 401 resets the proxy counter because the proxy has let the request
                    // through.
                    errorCount = 0;
                    Header header1[];
                    header1 = httpMethod.getResponseHeaders("WWW-Authenticate");
                    
                    if (header1 != null) {
                        // With forms authentication any WWW-Authenticate challenge ends the
                        // request with CwaException.
                        if (formsAuthentication) {
                        	Logger2.log(2, 
                        		"WWW-Authenticate header received for forms based authentication");
                        	// form based login does not require server authentication
                        	throw new CwaException();
                        }

                        for (Header hh : header1) {
                            String val = hh.getValue();
                            // Only the first header with a usable scheme is used, so the server's
                            // header order decides the scheme. Negotiate is taken only if no proxy
                            // scheme or a Basic proxy scheme is in use, and never once formsOnly
                            // is set.
                            if ((currServerAuth == null || currServerAuth
                                    .getSchemeName().compareToIgnoreCase(
                                        "Basic") == 0)
                                    && val.startsWith("Negotiate")
                                    && (!formsOnly)) {
                                if (authAttempts > 1) {
                                    // don't retry more
                                    throw new LoginException();
                                }

                                if (currAuth == null) {
                                    currAuth =
                                        AuthPolicy.getAuthScheme("Negotiate");
                                    authAttempts = 0;
                                }
                                currAuth.processChallenge(val);
                                break;
                            }
                            
                            // NTLM is skipped while the proxy is already answered with NTLM, so
                            // the same scheme state is not used for both hops.
                            if ((currServerAuth == null || !currServerAuth.getSchemeName().equals("NTLM"))
                                && val.startsWith("NTLM")) {
                            	if (authAttempts > 1) {
                                    // don't retry more
                                    throw new LoginException();
                                }
                            	
                            	if (currAuth == null) {
                            		currAuth = 
                            			AuthPolicy.getAuthScheme("NTLM");
                            		authAttempts = 0;

                                    // noSharedHttpClient is static, so only the first session in
                                    // the process that gets here swaps its client. Later sessions
                                    // keep the one they have. SimpleHttpConnectionManager(false)
                                    // keeps its single connection open between requests, which
                                    // NTLM needs because the handshake belongs to one connection.
                                    if (!verboseLogging && !noSharedHttpClient) {
                                    	// move all connections to a new instance of HttpClient
                                    	noSharedHttpClient = true;
                                    	HttpConnectionManager httpConnectionManager = 
                                    		new SimpleHttpConnectionManager(false);
                                    	httpClient = new HttpClient(httpConnectionManager);
                                    	setupHttpClientParams();
                                    }
                            	}
                            	
                            	currAuth.processChallenge(val);                            
                                break;
                            } else if (val.startsWith("Basic")) {
                                if (authAttempts > 0) {
                                    throw new LoginException();
                                }
                                if (currAuth == null) {
                                    currAuth =
                                        AuthPolicy.getAuthScheme("Basic");
                                    authAttempts = 0;
                                }
                                currAuth.processChallenge(val);
                                break;
                            }
                        }
                    }
                    // No supported scheme was offered, or there were no headers, so the login
                    // fails.
                    if (currAuth == null) {
                        throw new LoginException();
                    }
                    // The subject is created once and set before the login. Every later 401 in
                    // this session reuses it without logging in again.
                    if (subject == null) {
                        subject = new Subject();
                        try {
                            EnhancedHttpClient.login(
                                subject, currAuth, userName, password, domain);
                        } catch (LoginException e) {
                        	log(100, "LoginException", e.getMessage());
                        	Throwable t = e.getCause();
                        	// For these two causes the exception is only logged, and the code goes
                        	// on to build credentials.
                        	if (t instanceof UnknownHostException) {
                                log(2, 
                            		"UnknownHostException", e.getMessage());
                        	} else if (t instanceof SocketTimeoutException) {
                                log(2, 
                            		"SocketTimeoutException", e.getMessage());
                        	} else if (t instanceof KrbException) {
                    			// Kerberos failed: give up for these return codes,
                    			// else retry the request using NTLM
                    			switch (((KrbException) t).returnCode()) {
                    				// Return codes 6 and 24 end the login. Any other Kerberos code
                    				// starts a second login with NTLM on the same subject.
                    				case 6:
                    				case 24:
                    					throw e;
                    				default:
                                		log(4,
                                        	"Retrying using NTLM since Kerberos authentication failed, reason",
                                        	t.getMessage());
                                		
                                		// attempt to login with NTLM authentication mechanism
                                    	currAuth = AuthPolicy.getAuthScheme("NTLM");
                                        authAttempts = 0;
                                        currAuth.processChallenge("NTLM");                        		
                                        try {
                                            EnhancedHttpClient.login(
                                                subject, currAuth, userName, password, domain);
                                        	
                                            // skip Negotiate from now on
                                            if (!loggedIn) {
                                                formsOnly = true;
                                                
                                                // move all connections to a new instance of HttpClient
                                                if (!verboseLogging && !noSharedHttpClient) {
                                                    noSharedHttpClient = true;
                                                    HttpConnectionManager httpConnectionManager = 
                                                		new SimpleHttpConnectionManager(false);
                                                    httpClient = 
                                            			new HttpClient(httpConnectionManager);
                                                    setupHttpClientParams();
                                                }
                                            }
                                        } catch (LoginException e2) {
                                    	    log(100, "LoginException", e2.getMessage());
                                    	    Throwable t2 = e2.getCause();
                                    	    if (t2 instanceof UnknownHostException) {
                                                log(2, 
                                            		"UnknownHostException", e2.getMessage());
                                            } else if (t2 instanceof SocketTimeoutException) {
                                                log(2, 
                                            		"SocketTimeoutException", e2.getMessage());
                                            }
                                            throw e2;
                                        }
                    			}
                    		}
                        }
                    }                        
                	
                    try {
                        Credentials ntCredentials =
                            EnhancedHttpClient.getCredentials(
                                currAuth, subject, host2, domain);
                        String authenticationString = null;

                        try {
                            authenticationString =
                                currAuth.authenticate(ntCredentials, null);
                        } catch (AuthenticationException e) {
                        	Throwable t = e.getCause();
                        	
                        	// The Kerberos code is found three causes deep:
                        	// PrivilegedActionException, then GSSException, then KrbException. Any
                        	// other chain leaves authenticationString as it is.
                        	if (t instanceof PrivilegedActionException) {
                        		Throwable t1 = t.getCause();
                    			if (t1 instanceof GSSException) {
                                	Throwable t2 = t1.getCause();
                                	
                                	if (t2 instanceof KrbException) {
                                		// unless the return code is 0, retry with NTLM
                                		switch (((KrbException) t2).returnCode()) {
                                			// Code 0 does not retry. Any other code repeats
                                			// credentials, login and authenticate with NTLM.
                                			case 0:
                                				break;
                                			default:
                                				log(4,
                                					"Kerberos authentication failed, reason", 
                                					((KrbException) t1.getCause()).krbErrorMessage() 
                                					 + ". Retrying using NTLM.");       
                                				
                                				// attempt to login with NTLM authentication mechanism
                                    			currAuth = AuthPolicy.getAuthScheme("NTLM");
                                                authAttempts = 0;
                                                currAuth.processChallenge("NTLM");

                                                try {
                                            	    ntCredentials =
                                            			EnhancedHttpClient.getCredentials(currAuth, subject, host2, domain);

                                                    // login using new credentials
                                                    EnhancedHttpClient.login(
                                                        subject, currAuth, userName, password, domain);
                                                    
                                                    // compute authentication
                                                    authenticationString = 
                                            			currAuth.authenticate(ntCredentials, null);                                                             

                                                    // skip Negotiate from now on
                                                    if (!loggedIn) {
                                                        formsOnly = true;
                                                        
                                                        // move all connections to a new instance of HttpClient
                                                        if (!verboseLogging && !noSharedHttpClient) {
                                                            noSharedHttpClient = true;
                                                            HttpConnectionManager httpConnectionManager = 
                                                    		    new SimpleHttpConnectionManager(false);
                                                            httpClient = 
                                                            	new HttpClient(httpConnectionManager);
                                                            setupHttpClientParams();
                                                        }
                                                    }
                                                } catch (LoginException e2) {
                                            	    log(100, "LoginException", e2.getMessage());
                                            	    Throwable t3 = e2.getCause();
                                            	    if (t3 instanceof UnknownHostException) {
                                                        log(2, 
                                                    		"UnknownHostException", e2.getMessage());
                                                    } else if (t3 instanceof SocketTimeoutException) {
                                                        log(2, 
                                                    		"SocketTimeoutException", e2.getMessage());
                                                    }
                                                    throw e2;
                                                }
                                		}
                                	}
                            	}
                        	}
                        }
                        
                        httpMethod.setRequestHeader("Authorization",
                            authenticationString);
                        authAttempts++;
                        // attempt authorization again
                        currServerAuth = null;
                        httpMethod.removeRequestHeader("Proxy-Authorization");
                        // This retries by recursion with the Authorization header set.
                        // authAttempts rises by one per retry, so the limits above end the
                        // recursion: Negotiate and NTLM give up once authAttempts exceeds 1, and
                        // Basic once it exceeds 0.
                        return processHttpClientRequest(
                            httpMethod, currServerAuth, currAuth, asStr);
                    } catch (AuthenticationException e) {
                        // Handle errors
                        String exceptionCauseText = getAuthenticationExceptionCauseText(e);
                        log(2, "AuthenticationException", 
                        	e.getMessage() + ", cause: " + ((exceptionCauseText == null) ? "unknown" : exceptionCauseText));
                        // After a successful login, a failed authentication leads to a relogin
                        // instead of an error, and the caller gets null.
                        if (loggedIn) {
                            relogin();
                            return null;
                        }
                        throw new LoginException();
                    }

                // Both 400 and 404 are reported as BadRequestException to the caller.
                case HttpStatus.SC_BAD_REQUEST:
                case HttpStatus.SC_NOT_FOUND:
                    throw new BadRequestException();
                // A 500 ends the session with kickout code 300 and returns null.
                case HttpStatus.SC_INTERNAL_SERVER_ERROR: {
                    log(1, 
                    	"Http Client Response", "Code 500 from CWA server. ");
                    kickout(300);
                    break;
                }
                case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                    String etoken = null;
                    Header header2[];
                    header2 = httpMethod.getResponseHeaders("Proxy-Authenticate");
                    if (header2 != null) {
                        for (Header hh1 : header2) {
                            String val = hh1.getValue();
                            if (val.startsWith("NTLM")) {
                                if (errorCount > 1) {
                                    throw new LoginException();
                                }
                                if (currServerAuth == null) {
                                    currServerAuth =
                                        AuthPolicy.getAuthScheme("NTLM");
                                    errorCount = 0;
                                }
                                currServerAuth.processChallenge(val);
                                break;
                            } else if (val.startsWith("Basic")) {
                                if (errorCount > 0) {
                                    throw new LoginException();
                                }
                                if (currServerAuth == null) {
                                    currServerAuth =
                                        AuthPolicy.getAuthScheme("Basic");
                                    errorCount = 0;
                                }
                                currServerAuth.processChallenge(val);
                                break;
                            }
                        }
                    }

                    if (currServerAuth == null) {
                        throw new NoAuthSchemeException();
                    }
                    // The proxy subject is logged in once. An explicit loginUser and loginPassword
                    // take precedence over the session's user, and authDomain is preferred to
                    // domain for the token.
                    if (proxySubject == null) {
                        proxySubject = new Subject();
                        etoken = authDomain == null ? domain : authDomain;
                        authToken = etoken;
                        if (loginUser != null && loginPassword != null) {
                            EnhancedHttpClient.login(
                                proxySubject, currServerAuth, loginUser,
                                    loginPassword, authDomain);
                        } else {
                            EnhancedHttpClient.login(
                                proxySubject, currServerAuth, userName,
                                    password, authToken);
                        }
                    }
                    Credentials defaultcreds =
                        EnhancedHttpClient.getCredentials(
                            currServerAuth, proxySubject, hostConfig
                                    .getProxyHost(), authToken);
                    // For HTTPS the credentials go into HttpState under AuthScope.ANY instead of a
                    // header.
                    if (https) {
                        // for HTTPS the http client authenticates to the proxy itself
                        httpMethod.setDoAuthentication(true);
                        httpState.setProxyCredentials(AuthScope.ANY,
                            defaultcreds);
                    } else {
                        String authstring =
                            currServerAuth.authenticate(defaultcreds, null);
                        httpMethod.setRequestHeader("Proxy-Authorization",
                            authstring);
                    }
                    errorCount++;
                    // This retries by recursion. errorCount rises by one per proxy challenge, so
                    // NTLM stops once it exceeds 1 and Basic once it exceeds 0, and
                    // NoAuthSchemeException ends the loop when no known scheme is offered.
                    return processHttpClientRequest(
                        httpMethod, currServerAuth, currAuth, asStr);

                // There is no break, so this case falls through to the relogin of 484 and 488. The
                // log shows the first and last 20 characters of the ticket, so a 60-character
                // ticket shows 20 + "..." + 20.
                case 482:
                	
                	// The CWA-Ticket is incorrect or was already been taken off the server.
                	// Reset all client states for relogin.                    	
                    log(2, "Http Client Response", 
                    	"Code 482 from CWA server. Possible cause is old or invalid CWA-Ticket. " +
                    	"Last provided ticket was: " + 
                    		cwaTicket.substring(0, 20) + "..." + 
                    		cwaTicket.substring(cwaTicket.length() - 20) +
                    	". RELOGIN REQUIRED.");
                    
                case 484:
                case 488:
                    relogin();
                    break;
        		case 492:
        			log(1, "Http Client Response",
                    	"Code 492 from CWA server. The BBIM server machine clock is not synchronized with CWA and/or IIS machine clock.");
        			kickout(317);
                    break;
        		default: {
                    log(1, "Http Client Response", 
                    	"Unexpected code from CWA server: " + httpClientResp);

                    StringBuilder sb = new StringBuilder(); 
                    sb.append("processHttpClientRequest(")
                    	.append(httpMethod.getURI().toString())
                    	.append(") returns ")
                    	.append(httpClientResp);
                    Logger2.log(4, sb.toString());               
                    
                    // get out of here instead of entering endless loop
                    throw new CwaException("Unexpected/unhandled http client response code from CWA");
                }
            }

            // This is reached after 500, 482, 484, 488 and 492, all handled by kickout or relogin.
            // Callers must accept null.
            return null;
        } catch (Throwable thrown) {
            // checked exceptions are passed on unchanged
            throw rethrow(thrown);
        }
    }

    /**
     * Marshals the request and then sends it to the server.
     */
    public void sendRequest(CwaRequests request) {
        // The second argument turns on request logging only at level 100. JAXB errors are turned
        // into CwaException.
        try {
            try {
                byte[] requestBytes =
                    marshalRequest(request, Logger2
                            .isLoggingEnabled(100));

                sendRequest(requestBytes);
            } catch (JAXBException e) {
                throw new CwaException(e.getMessage());
            }
        } catch (Throwable thrown) {
            // checked exceptions are passed on unchanged
            throw rethrow(thrown);
        }
    }
}
