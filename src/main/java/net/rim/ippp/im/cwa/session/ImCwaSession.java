package net.rim.ippp.im.cwa.session;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.Version;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.proxy.logging.LogAttributeKeys;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.im.session.ContactPresence;
import net.rim.ippp.server.impl.im.service.session.ImEntity;
import net.rim.ippp.im.session.PresenceSession;
import net.rim.ippp.session.state.ContactGroup;
import net.rim.ippp.session.state.ContactSession;
import net.rim.ippp.session.state.RosterItem;
import net.rim.ippp.messaging.protocol.GroupRecord;
import net.rim.ippp.impl.core.http.proxy.HostProxy;
import net.rim.ippp.server.impl.util.json.CwaJsonArray;
import net.rim.ippp.server.impl.util.json.CwaJsonObject;
import net.rim.utility.json.JSONObject;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.utility.xml.EntityConverter;
import net.rim.web.httpproxy.HttpProxySelector;
import net.rim.web.retrieval.protocol.HttpHeader;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.cookie.CookieSpec;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoSession;

/**
 * Per-account session object that is also the Runnable the scheduler runs for each poll, which is
 * why scheduleNextPoll passes this. Methods that run HTTP exchanges hold the object lock around
 * executeRequest, so the shared attempt counters are not reset by another request in the middle of
 * an exchange and its recursive retries.
 */
public class ImCwaSession extends PresenceSession implements Runnable {
    /**
     * Sent unchanged as the Format value of every StartIm and SendMessage command built here.
     */
    private static final String IM_FORMAT_HEADER = "X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22"; //$NON-NLS-1$

    /**
     * Used three ways: as the Accept header, as the content type of posted command bodies, and as
     * the only response type onHttpResponse will parse; any other type on a 200 poll reply ends
     * the session.
     */
    private static final String JSON_CONTENT_TYPE = "text/json"; //$NON-NLS-1$

    // only user@domain style names are recognized
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z_0-9\\-\\.\\+]+@[a-zA-Z_0-9\\-\\.\\+]+[\\.[a-zA-Z_0-9\\-\\.\\+]]+"); //$NON-NLS-1$

    private static final Pattern ACCOUNT_PATTERN = Pattern.compile("\\w+\\\\[a-zA-Z_0-9\\-\\.\\+]+"); //$NON-NLS-1$

    /**
     * Server host name, used for the base URL, the poll Host header, cookie parsing and server
     * credentials.
     */
    private String host;

    private int port;

    /**
     * Transport code from improxy.transport; 1 selects HTTPS and any other value plain HTTP, which
     * also decides the default port.
     */
    private int transport;

    /**
     * Optional improxy.userdomain setting that applySessionParams uses to build the account when
     * the client sends no resource; a trailing backslash, a leading @ or a bare value each
     * assemble the account differently.
     */
    private String userDomain;

    /**
     * Numeric reason= value from the last login redirect; executeRequest parses it and branches on
     * it before throwing.
     */
    private int lastErrorCode;

    /**
     * Latest update number from a SessionUpdateEvent, echoed as AckID on the next poll URL;
     * resetState sets it back to 0.
     */
    private int ackId;

    /**
     * Source of RequestId values for every command; recreated at 1 by resetState, and callers use
     * incrementAndGet, so the first id after a login is 2.
     */
    private AtomicLong requestCounter;

    /**
     * Shared generator that picks the keep-alive task's initial delay, 0 to 59 seconds, so
     * sessions do not all send it together.
     */
    private static Random random = new Random();

    /**
     * Posts an AppState active command; sendInitialRoster schedules it every 600 seconds once the
     * roster is delivered. It goes through sendRequest, so nothing is sent while ckToken is empty.
     */
    private final Runnable keepAliveTask = new Runnable() {
        public void run() {
            CwaJsonObject methodObj = new CwaJsonObject();
            methodObj.put("RequestId", nextRequestId()); //$NON-NLS-1$
            methodObj.put("MethodName", "AppState"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("Action", "active"); //$NON-NLS-1$ //$NON-NLS-2$
            CwaJsonArray arr = new CwaJsonArray();
            arr.add(methodObj);
            CwaJsonObject o = new CwaJsonObject();
            o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
            o.put("methods", arr); //$NON-NLS-1$
            sendRequest(o);
        }
    };

    /**
     * Handle of the repeating keep-alive task set by sendInitialRoster, not of the poll;
     * cancelTimers cancels it.
     */
    private ScheduledFuture<?> pollFuture;

    /**
     * Handle of the most recent one-shot poll set by scheduleNextPoll; each processed reply
     * schedules a new poll and replaces this reference.
     */
    private ScheduledFuture<?> reconnectFuture;

    /**
     * Counts proxy (407) authentication rounds inside one executeRequest exchange; callers zero it
     * before each exchange and a 200 or 302 zeroes it again.
     */
    private int proxyAuthAttempts;

    /**
     * Counts proxy challenges seen on the polling connection by onHttpResponse; a third NTLM round
     * or a second Basic round raises LoginException.
     */
    private int proxyChallengeCount;

    /**
     * Counts server (401) authentication rounds within one executeRequest exchange, allowing two
     * NTLM rounds or one Basic round before LoginException.
     */
    private int authAttempts;

    /**
     * Server-side counterpart of proxyChallengeCount for 401 replies on the polling connection;
     * reset by a 200 or a new proxy connection.
     */
    private int authChallengeCount;

    /**
     * True when transport is 1; decides https URLs, SSL on the poll connection, CONNECT tunnelling
     * through a proxy, how proxy credentials are attached and, with formBasedHttpsOnly, the login
     * path.
     */
    private boolean secure;

    private String baseUrl;

    /**
     * Roster and conversation state for the signed-in user; created only when a logon returns a
     * body, so the callbacks that use it assume a completed login.
     */
    private ContactSession roster;

    /**
     * Raw MINA connection used for polling; created lazily by pollChannel and reused across polls
     * until closeConnection drops it.
     */
    private IoSession ioSession;

    /**
     * Set once the first contact list has been processed and the initial roster sent; before that,
     * handleEvent mostly updates the roster without notifying the client, and acl events are held
     * back.
     */
    private boolean contactsLoaded;

    /**
     * From improxy.relogin; when false, recoverSession ends the session with status 303 and every
     * successful poll clears sessionToken.
     */
    private static boolean reloginEnabled;

    /**
     * When improxy.filterforbiddendomains is false, isBlockedDomain returns false for every
     * address and forbiddenDomains has no effect.
     */
    private static boolean filterForbiddenDomains;

    /**
     * Domain names refused by isBlockedDomain; seeded with one domain and extended from
     * improxy.forbiddendomains.
     */
    private static Set<String> forbiddenDomains;

    /**
     * IM ids this session answered with StopIm because the inviter's domain is blocked; the next
     * update or remove event for such an id removes it from the list and is otherwise ignored.
     */
    private List<String> stoppedImIds;    

    /**
     * Set by recoverSession before logging in again so sendInitialRoster resends groups and
     * presence instead of a login-complete packet; cleared after that send.
     */
    private boolean resyncPending;

    /**
     * Part of userId after the '@'; appended to contact names that are added without a domain.
     */
    private String domainName;

    /**
     * Account user part, used with sessionToken and authAccount to build server and fallback proxy
     * credentials.
     */
    private String userName;

    /**
     * Delay before the next poll; set by a QueryTimeoutEvent and reset to 0 right after each
     * processed batch schedules its poll, so a value applies to one poll only.
     */
    private int queryTimeoutMs = 0;

    /**
     * Time the next poll is due, set by scheduleNextPoll; run logs how far its actual start
     * differs from it.
     */
    private long lastPollTime = -1L;

    /**
     * Session token cut from the Ck= parameter of a login redirect; appended to command, poll and
     * sign-out URLs and also matched as the name of the cookie whose value gets quoted. While it
     * is empty sendRequest sends nothing.
     */
    private String ckToken = ""; //$NON-NLS-1$

    /**
     * conversation JID -> may have start im pending
     */
    private Map<String, JSONObject> pendingMessages = Collections.<String, JSONObject> synchronizedMap(new HashMap<String, JSONObject>());

    /**
     * Address to block flag for contacts whose acl arrived before the contact itself, or who were
     * removed; applied and cleared when a later contact add event for that address arrives after
     * the roster is loaded.
     */
    private Map<String, Boolean> pendingBlockedUsers = Collections.<String, Boolean> synchronizedMap(new HashMap<String, Boolean>());

    /**
     * icon.url.hashCode -> icon uri
     */
    private Map<Integer, String> iconUrls = Collections.<Integer, String> synchronizedMap(new HashMap<Integer, String>());

    /**
     * Icon bytes by URL, shared by all sessions through the static field; only successful small
     * PNG downloads are stored, so a failed download is tried again on the next request.
     */
    private static Map<String, byte[]> iconCache = Collections.synchronizedMap(new HashMap<String, byte[]>());

    /**
     * Sized in the static block from improxy.httpclient.maxconnections, which caps connections
     * both per host and in total.
     */
    private static MultiThreadedHttpConnectionManager connectionManager;

    /**
     * One client shared by every session; per-session separation comes from passing hostConfig and
     * httpState on each call in executeRequest.
     */
    private static EnhancedHttpClient httpClient;

    /**
     * Per-session host configuration carrying the proxy chosen by configureProxy; passed to every
     * executeMethod call in executeRequest.
     */
    private HostConfiguration hostConfig;

    /**
     * Per-session cookies and proxy credentials; replaced by resetState on each login and fed
     * Set-Cookie headers from the poll connection by onHttpResponse.
     */
    private HttpState httpState;

    /**
     * Proxy user, password and domain are split from the active proxy's configured user name by
     * configureProxy and used when a 407 needs proxy credentials.
     */
    private String proxyUserName;

    private String proxyPassword;

    private String proxyDomain;

    /**
     * Domain used for proxy credentials: proxyDomain when known, otherwise authAccount; fixed the
     * first time a 407 builds proxySubject.
     */
    private String proxyAuthAccount;

    /**
     * Domain or account part for server authentication, taken from the resource in
     * applySessionParams.
     */
    private String authAccount;

    /**
     * First HTTP proxy that answered configureProxy's HEAD probe; when set, polls go through it
     * and requests add proxy keep-alive headers.
     */
    private HostProxy activeProxy;

    /**
     * True while a CONNECT still has to be sent before polling through the proxy; onHttpResponse
     * clears it when the proxy answers Connection established, and a secure 407 sets it again.
     */
    private boolean tunnelEstablished;

    /**
     * Scheme, NTLM or Basic, built from the poll connection's last 407 challenge; pollChannel uses
     * it to add Proxy-Authorization, and a 200 clears it.
     */
    private AuthScheme proxyNtlmScheme;

    /**
     * Scheme built from the poll connection's last 401 challenge; pollChannel uses it with
     * serverSubject to add Authorization, and a 200 clears it.
     */
    private AuthScheme serverAuthScheme;

    /**
     * Login subjects created on the first server or proxy challenge and reused for later
     * credentials; resetState drops both so a new login authenticates again.
     */
    private Subject serverSubject;
    
    private Subject proxySubject;

    /**
     * Asks the server to close the connection after an icon download in onErrorCode.
     */
    private static Header closeHeader = new Header("Connection", "close"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * From improxy.cwa.formbasedonly.https, default true; with HTTPS it makes login skip the
     * integrated logon GET and post the form directly.
     */
    private static boolean formBasedHttpsOnly;

    /**
     * Polls sent since the last login; handleEvent aborts after more than 10 if contacts never
     * load and ackId stays 0.
     */
    private int pollCount;

    /**
     * Default true; enables the backslash rewrite in onHttpResponse before poll replies are parsed
     * as JSON.
     */
    private static boolean backslashWorkaround;

    /**
     * Default true; makes encodeMessage turn '%' into '%25' before URL encoding, so percent signs
     * end up encoded twice.
     */
    private static boolean percentWorkaround;

    static {
        // Runs once per class load; every setting read below is shared by all sessions.
        ImProxyService proxy = ImProxyService.getInstance();

        // Setup the HTTP Connection Manager
        connectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams connectionParams = connectionManager.getParams();
        // Set the socket timeout
        int timeout = proxy.getIntProperty("improxy.socket.timeout", 30000); //$NON-NLS-1$
        // Socket read timeout for every pooled connection, default 30000 ms.
        connectionParams.setSoTimeout(timeout);

        // Determine the maximum number of simultaneous connections that can be
        // created per host and set the default max properties to the
        // configured value.
        // Default is 2000
        int maxConnections = proxy.getIntProperty("improxy.httpclient.maxconnections", 2000); //$NON-NLS-1$
        // The same limit, default 2000, caps connections per host and in total.
        connectionParams.setDefaultMaxConnectionsPerHost(maxConnections);

        // set the default max total connections parameter
        connectionParams.setMaxTotalConnections(maxConnections);

        // Setup the Client
        httpClient = new EnhancedHttpClient(connectionManager);

        HttpClientParams clientParams = httpClient.getParams();
        // disable auto retries
        clientParams.setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false)); //$NON-NLS-1$
        clientParams.setParameter("http.useragent", "MDS_" + Version.getVersionString() + " (MSIE)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Requests are sent without waiting for a 100 Continue reply.
        clientParams.setParameter("http.protocol.expect-continue", Boolean.FALSE); //$NON-NLS-1$

        // NTLM is preferred over Basic when a server offers both.
        List<String> authPrefs = new ArrayList<String>(4);
        authPrefs.add("NTLM"); //$NON-NLS-1$
        authPrefs.add("Basic"); //$NON-NLS-1$
        clientParams.setParameter("http.auth.scheme-priority", authPrefs); //$NON-NLS-1$

        reloginEnabled = proxy.getBooleanProperty("improxy.relogin", false); //$NON-NLS-1$
        filterForbiddenDomains = proxy.getBooleanProperty("improxy.filterforbiddendomains", false); //$NON-NLS-1$
        forbiddenDomains = new HashSet<String>();
        forbiddenDomains.add("jp.aol.com"); //$NON-NLS-1$
        // Extra forbidden domains come as a comma list; spaces are stripped and empty items
        // skipped, so "a.com, ,b.net" adds a.com and b.net.
        String domains = proxy.getProperty("improxy.forbiddendomains"); //$NON-NLS-1$
        if (domains != null) {
            for (String domain : domains.replaceAll(" ", "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (domain.length() > 0) {
                    forbiddenDomains.add(domain);
                }
            }
        }

        formBasedHttpsOnly = proxy.getBooleanProperty("improxy.cwa.formbasedonly.https", true); //$NON-NLS-1$
        backslashWorkaround = proxy.getBooleanProperty("improxy.cwa.backslash.workaround", true); //$NON-NLS-1$
        percentWorkaround = proxy.getBooleanProperty("improxy.cwa.percent.workaround", true); //$NON-NLS-1$
    }

    /**
     * Constructs a new <code>ImCwaSession</code> object.
     * 
     * @param sessionId
     *            the session identifier
     * @param accountJid
     *            the account JID
     * @param packetThread
     *            the dispatch thread
     */
    public ImCwaSession(String sessionId, String accountJid, PacketDispatchThread packetThread) {
        // Store the account JID
        this.accountJid = accountJid;

        // Create a new session
        session = new ProxySession(sessionId, this, packetThread);
        // Only fixed configuration is read here; per-login state, including requestCounter and
        // httpState, stays unset until applySessionParams calls resetState, so no command may be
        // sent before a login.
        stoppedImIds = Collections.synchronizedList(new ArrayList<String>());
        resyncPending = false;
        tunnelEstablished = false;

        // Get the IP proxy service instance
        ImProxyService proxyService = ImProxyService.getInstance();

        // Get the CWA server's host name
        host = proxyService.getProperty("improxy.host", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$

        transport = proxyService.getIntProperty("improxy.transport", 1); //$NON-NLS-1$
        secure = (transport == 1) ? true : false;
        port = proxyService.getIntProperty("improxy.port", secure ? 443 : 80); //$NON-NLS-1$
        userDomain = proxyService.getProperty("improxy.userdomain"); //$NON-NLS-1$

        sessionTimeout = proxyService.getIntProperty("improxy.session.timeout", 2100000); //$NON-NLS-1$

        baseUrl = String.format("%s://%s:%s", secure ? "https" : "http", host, port);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        // Starts direct; configureProxy may set a proxy on it before each logon.
        hostConfig = new HostConfiguration();
    }

    public boolean isValidAddress(String uri, String name) throws ServerException {
        if (!EMAIL_PATTERN.matcher(uri).matches()) {
            session.sendSessionError(110, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        } else if (name != null && name.length() != 0 && !EMAIL_PATTERN.matcher(name).matches() && !ACCOUNT_PATTERN.matcher(name).matches()) {
            session.sendSessionError(110, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        } else {
            return true;
        }
    }

    /**
     * Applies the login parameters and signs in to the CWA server.
     * 
     * @throws ServerException
     *             for all errors
     */
    @Override
    public void applySessionParams(int mode, String userId, String resource, String sessionToken, String sessionKey, String password, int flags,
            String server, int port, String encoding) throws ServerException {
        // The base class stores the parameters first, so the checks below read this.userId and
        // this.resource rather than the arguments.
        super.applySessionParams(mode, userId, resource, sessionToken, sessionKey, password, flags, server, port, encoding);
        // When checkMaxSessionsReached returns false the login is refused with status 103 and the
        // session is removed from the service.
        if (!ImProxyService.getInstance().checkMaxSessionsReached()) {
            session.sendSessionError(103, null, null, null);
            ImProxyService.getInstance().removeSession(accountJid);
            return;
        } else if (this.userId == null || this.userId.trim().length() == 0) {
            // An empty user id returns without an error or any cleanup, leaving the session
            // registered.
            return;
        } else if (!isValidAddress(this.userId, this.resource)) {
            ImProxyService.getInstance().removeSession(accountJid);
            return;
        }
        // Any earlier poll connection is closed and per-login state cleared before logging on, so
        // a relogin from recoverSession starts with fresh cookies, counters, subjects and token.
        closeConnection();
        resetState();
        String userId2 = this.userId;
        int pos = userId2.indexOf('@');
        this.domainName = userId2.substring(pos + 1);
        if (this.resource == null || this.resource.trim().length() == 0) {
            if (userDomain == null) {
                authAccount = this.domainName;
                this.resource = userId2;
            } else if (userDomain.endsWith("\\")) { //$NON-NLS-1$
                authAccount = userDomain.substring(0, userDomain.length() - 1);
                this.resource = userDomain + userId2.substring(0, pos);
            } else if (userDomain.startsWith("@")) { //$NON-NLS-1$

                authAccount = userDomain.substring(1);
                this.resource = userId2.substring(0, pos) + userDomain;
            } else {
                authAccount = userDomain;
                this.resource = userId2.substring(0, pos + 1) + userDomain;
            }
        }

        pos = this.resource.indexOf('@');
        if (pos == -1) {
            pos = this.resource.indexOf('\\');
            userName = this.resource.substring(pos + 1);
            authAccount = this.resource.substring(0, pos);
        } else {
            userName = this.resource.substring(0, pos);
            authAccount = this.resource.substring(pos + 1);
        }

        logMessage(3, "SIP URI", userId2); //$NON-NLS-1$
        logMessage(3, "Account", this.resource); //$NON-NLS-1$

        String str;
        // Maps the client flags to the signinas value sent at logon: 1 to 5 pass through, 7
        // becomes 6, and 255 or any other value becomes 0.
        switch (flags) {
        case 1:
            str = "1";
            break;
        case 2:
            str = "2";
            break;
        case 3:
            str = "3";
            break;
        case 4:
            str = "4";
            break;
        case 5:
            str = "5";
            break;
        case 7:
            str = "6";
            break;
        case 255:
            str = "0";
            break;
        default:
            str = "0";
            break;
        }

        String loginUrl = null;
        try {
            // HTTPS with formBasedHttpsOnly goes straight to the form post; otherwise the
            // integrated logon GET is tried first and the form post is the fallback.
            if (secure && formBasedHttpsOnly) {
                loginUrl = postLogonForm(sessionKey, str);
            } else {
                StringBuilder loginUrlBuilder = new StringBuilder();
                loginUrlBuilder.append(baseUrl).append("/iwa/logon.html?uri="); //$NON-NLS-1$
                loginUrlBuilder.append(userId2).append("&signinas="); //$NON-NLS-1$
                loginUrlBuilder.append(str).append("&language=en&epid="); //$NON-NLS-1$
                loginUrl = loginUrlBuilder.toString();
                logMessage(100, "IM Proxy -> CWA Server", loginUrl); //$NON-NLS-1$
                configureProxy(loginUrl);
                GetMethod logonMethod = new GetMethod(loginUrl);
                // Redirects and authentication are turned off on the method because executeRequest
                // follows 302s itself to capture the Ck token and answers challenges with its own
                // schemes.
                logonMethod.setFollowRedirects(false);
                logonMethod.setDoAuthentication(false);
                try {
                    // The lock keeps the attempt counters, reset here, from being changed by
                    // another request while this exchange and its recursive retries run.
                    synchronized (this) {
                        proxyAuthAttempts = 0;
                        authAttempts = 0;
                        Object returnBody = executeRequest(httpClient, logonMethod, null, null, false);
                        // Only a 200 with a positive Content-Length yields a body; otherwise the
                        // session stays offline and no poll is scheduled.
                        if (returnBody != null) {
                            online = true;
                            roster = new ContactSession(this.userId);
                            scheduleNextPoll();
                        }
                    }
                } catch (LoginException e) {
                    // retry with form based authentication.
                    logMessage(3, ProxyLog.lookupKey("CWA_FAILED_INTEGRATED_AUTHENTICATION"), loginUrl); //$NON-NLS-1$
                    loginUrl = postLogonForm(sessionKey, str);
                } catch (ProxyException pe) {
                    // A ProxyException, thrown when a logon failure redirect has no LogonFailure
                    // header, also falls back to the form post.
                    loginUrl = postLogonForm(sessionKey, str);
                }
            }
        } catch (ProxyException e) {
            // Reached when the form post itself throws ProxyException; the error is logged and the
            // client gets status 301.
            ProxyLog.logAtLevel(2, ProxyLog.lookupKey("CWA_ENABLE_FORMBASED_AUTHENTICATION")); //$NON-NLS-1$
            session.sendSessionError(301, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (UnknownHostException e) {
            // Network failures before any HTTP reply (unknown host, no route, refused connection)
            // all report status 302 and remove the session; these IOException subtypes must stay
            // above the IOException handler, since Java rejects a catch already covered by an
            // earlier one.
            logMessage(2, "UnknownHostException for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(302, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (NoRouteToHostException e) {
            logMessage(2, "NoRouteToHostException for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(302, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (ConnectException e) {
            logMessage(2, "ConnectException for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(302, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (LoginException e) {
            // Credentials rejected after the challenge limits, or a LogonFailure value of 2,
            // report status 102.
            session.sendSessionError(102, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (SSLException e) {
            // Handshake failures report status 316 and read timeouts status 315, apart from the
            // generic IOException case that reports 100.
            logMessage(2, "SSLException for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(316, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (ProxyProtocolException e) {
            logMessage(2, "CwaServerException for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(302, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (ProxyTimeoutException e) {
            logMessage(2, "ProxyException for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(100, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (HttpException e) {
            logMessage(2, "HttpException for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(100, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (SocketTimeoutException e) {
            logMessage(2, "SocketTimeoutException for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(315, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (IOException e) {
            logMessage(2, "IOException for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(100, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (ServerException e) {
            logMessage(2, "ServerException for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(100, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        } catch (Exception e) {
            logMessage(2, "Exception for " + loginUrl, e.getMessage()); //$NON-NLS-1$
            session.sendSessionError(100, null, "", null); //$NON-NLS-1$
            ImProxyService.getInstance().removeSession(accountJid);
        }
    }

    /**
     * Posts the form based logon page.
     * 
     * @param password
     * @param poststatus
     * @return the logon URL
     */
    private String postLogonForm(String password, String poststatus) throws URISyntaxException, IllegalArgumentException, HttpException,
            IOException, ServerException, ProxyProtocolException, ProxyTimeoutException, LoginException, ProxyException {
        // Posts the credentials as a URL-encoded form to /forms/logon.html, using the same
        // configureProxy and executeRequest path as the GET logon; a returned body marks the
        // session online, creates the roster and schedules the first poll. The value passed as
        // password is sent as pw, uri carries userId and user carries the resource account.
        StringBuilder loginUrlBuilder = new StringBuilder();
        loginUrlBuilder.append(baseUrl).append("/forms/logon.html"); //$NON-NLS-1$
        String loginUrl = loginUrlBuilder.toString();
        logMessage(100, "IM Proxy -> CWA Server", loginUrl); //$NON-NLS-1$
        configureProxy(loginUrl);
        PostMethod postMethod = new PostMethod(loginUrl);
        NameValuePair[] fbaParams = { new NameValuePair("uri", userId), //$NON-NLS-1$
                new NameValuePair("user", resource), //$NON-NLS-1$
                new NameValuePair("pw", password), //$NON-NLS-1$
                new NameValuePair("signinas", poststatus), //$NON-NLS-1$
                new NameValuePair("SignOn", "Sign+In"), //$NON-NLS-1$ //$NON-NLS-2$
                new NameValuePair("language", "en"), }; //$NON-NLS-1$ //$NON-NLS-2$
        postMethod.setRequestBody(fbaParams);
        postMethod.addRequestHeader("Content-Type", PostMethod.FORM_URL_ENCODED_CONTENT_TYPE); //$NON-NLS-1$
        postMethod.setDoAuthentication(false);
        synchronized (this) {
            proxyAuthAttempts = 0;
            authAttempts = 0;
            Object returnBody = executeRequest(httpClient, postMethod, null, null, false);
            if (returnBody != null) {
                online = true;
                roster = new ContactSession(this.userId);
                scheduleNextPoll();
            }
        }
        return loginUrl;
    }

    /**
     * Chooses the proxy for url: the first enabled HostProxy of type HTTP from HttpProxySelector
     * that answers a HEAD probe becomes activeProxy and stays set on hostConfig. A proxy whose
     * probe throws IOException is disabled and removed from hostConfig before the next candidate
     * is tried; if none succeeds, requests go direct.
     */
    private void configureProxy(String url) throws URISyntaxException {
        for (Proxy proxy : HttpProxySelector.getInstance().select(new URI(url))) {
            if (proxy.type() != Proxy.Type.HTTP) {
                continue;
            }
            if (!(proxy instanceof HostProxy)) {
                continue;
            }
            HostProxy hostProxy = (HostProxy) proxy;
            if (!hostProxy.isEnabled()) {
                continue;
            }
            hostConfig.setProxy(hostProxy.getHost(), hostProxy.getPort());
            logMessage(4, "use proxy", proxy.toString()); //$NON-NLS-1$
            try {
                // The probe runs with hostConfig and httpState, so resetState must already have
                // created httpState, which applySessionParams ensures by calling it first.
                HeadMethod fileMethod = new HeadMethod(url);
                httpClient.executeMethod(hostConfig, fileMethod, httpState);
            } catch (IOException e) {
                hostProxy.setEnabled(false);
                hostConfig.setProxyHost(null);
                continue;
            }
            activeProxy = hostProxy;
            String username = activeProxy.getUsername();
            if (username != null) {
                int pos = username.indexOf('@');
                if (pos == -1) {
                    pos = username.indexOf('\\');
                    if (pos == -1) {
                        proxyDomain = null;
                        proxyUserName = username;
                    } else {
                        proxyDomain = username.substring(0, pos);
                        proxyUserName = username.substring(pos + 1);
                    }
                } else { // user@domain format
                    proxyUserName = username.substring(0, pos);
                    proxyDomain = username.substring(pos + 1);
                }
            }
            proxyPassword = activeProxy.getPassword();
            break;
        }
    }

    /**
     * Signs out from the CWA server and terminates the session.
     * 
     * @throws ServerException
     */
    @Override
    public void onAuthResult(String sessionKey) throws ServerException {
        // Sends a sign-out GET with the current Ck token; a failure is only logged because the
        // finally block disconnects in every case, so the session is torn down even when the
        // server cannot be reached.
        StringBuilder signoutUrlBuilder = new StringBuilder();
        signoutUrlBuilder.append(baseUrl).append("/cwa/SignOutHandler.ashx/?Ck=").append(ckToken); //$NON-NLS-1$
        String signoutUrl = signoutUrlBuilder.toString();
        try {
            logMessage(100, "IM Proxy -> CWA Server", signoutUrl); //$NON-NLS-1$
            GetMethod signOutMethod = new GetMethod(signoutUrl);
            signOutMethod.setDoAuthentication(false);
            synchronized (this) {
                proxyAuthAttempts = 0;
                authAttempts = 0;
                executeRequest(httpClient, signOutMethod, null, null, false);
            }
        } catch (Exception e) {
            logMessage(2, "Exception for " + signoutUrl, e.getMessage()); //$NON-NLS-1$
        } finally {
            this.disconnect();
        }
    }

    /**
     * Terminates the session.
     */
    public synchronized void disconnect() {
        // online goes false first, so a scheduled run and any late onHttpResponse become no-ops
        // while timers are cancelled and the connection is closed.
        online = false;
        cancelTimers();
        ImProxyService.getInstance().removeSession(accountJid, this);
        closeConnection();
    }

    /**
     * Cancels both the keep-alive and the pending poll, interrupting them if running, and clears
     * the handles so a later login schedules fresh ones.
     */
    private void cancelTimers() {
        if (pollFuture != null) {
            pollFuture.cancel(true);
            pollFuture = null;
        }
        if (reconnectFuture != null) {
            reconnectFuture.cancel(true);
            reconnectFuture = null;
        }
    }

    /**
     * Returns all per-login state to its starting values; applySessionParams calls it before every
     * logon. httpState is replaced so cookies and proxy credentials from an earlier login are not
     * sent, and dropping both subjects forces new authentication.
     */
    private void resetState() {
        online = false;
        contactsLoaded = false;
        pendingMessages.clear();
        stoppedImIds.clear();
        pendingBlockedUsers.clear();
        proxyAuthAttempts = 0;
        authAttempts = 0;
        proxyChallengeCount = 0;
        authChallengeCount = 0;
        ackId = 0;
        pollCount = 0;
        requestCounter = new AtomicLong(1);
        ckToken = ""; //$NON-NLS-1$
        queryTimeoutMs = 0;
        proxySubject = null;
        serverSubject = null;
        httpState = new HttpState();
    }

    /**
     * A suspended session resumes; any other call ends the session with status 303 through
     * reportError.
     */
    @Override
    public void onConnected() throws ServerException {
        if (isSuspended()) {
            session.resumeSession();
        } else {
            reportError(303);
        }
    }

    /**
     * Names the client may not give a group: null or blank, "~", and, case-insensitively, the two
     * names that refreshSpecialGroups and handleEvent give the faked group "0".
     */
    private boolean isForbiddenGroup(String name) {
        return name == null || name.trim().length() == 0 || "~".equals(name) || "All Contacts".equalsIgnoreCase(name) //$NON-NLS-1$ //$NON-NLS-2$
                || "Other Contacts".equalsIgnoreCase(name); //$NON-NLS-1$
    }

    /**
     * Creates a group on the server with a Group add command; the roster itself changes only when
     * the matching groupEvent arrives in handleEvent.
     */
    @Override
    public void onPresenceRequest(String name) throws ServerException {
        String newName = name;
        // A reserved name is reported with status 100 and replaced by New Group instead of
        // refusing the request.
        if (isForbiddenGroup(newName)) {
            // bail out
            session.sendGroupAdded(100, null, null, newName, newName);
            newName = "New Group"; //$NON-NLS-1$
        }
        // Picks the first free name. If Work and New Group both exist: the first pass reports 122
        // for Work and tries New Group, the second tries New Group 1 without a report, and New
        // Group 1 is sent if free.
        int i = 0;
        while (roster.hasGroupWithName(newName)) {
            if (!newName.startsWith("New Group")) { //$NON-NLS-1$
                session.sendGroupAdded(122, null, null, newName, newName);
            }
            if (i == 0) {
                newName = "New Group"; //$NON-NLS-1$
            } else {
                newName = "New Group " + i; //$NON-NLS-1$
            }
            i++;
        }
        CwaJsonObject methodObj = new CwaJsonObject();
        methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
        methodObj.put("MethodName", "Group"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("Action", "add"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("GroupId", ""); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("Name", encodeMessage(newName)); //$NON-NLS-1$
        CwaJsonArray arr = new CwaJsonArray();
        arr.add(methodObj);
        CwaJsonObject o = new CwaJsonObject();
        o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
        o.put("methods", arr); //$NON-NLS-1$
        sendRequest(o);
    }

    /**
     * Removes a server group with a Group remove command; group "0" exists only locally, so it is
     * refused with status 121 and nothing is sent.
     */
    @Override
    public void onTextMessage(String groupId, String name) throws ServerException {
        if (groupId.equals("0")) { //$NON-NLS-1$
            session.sendGroupRemoved(121, null, null, groupId, name);
        } else {
            CwaJsonObject methodObj = new CwaJsonObject();
            methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
            methodObj.put("MethodName", "Group"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("Action", "remove"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("GroupId", groupId); //$NON-NLS-1$
            methodObj.put("Name", encodeMessage(name)); //$NON-NLS-1$
            CwaJsonArray arr = new CwaJsonArray();
            arr.add(methodObj);
            CwaJsonObject o = new CwaJsonObject();
            o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
            o.put("methods", arr); //$NON-NLS-1$
            sendRequest(o);
        }
    }

    /**
     * Renames a server group; only the new name is sent. The local group "0" is refused with
     * status 121.
     */
    @Override
    public void onMessageFor(String groupId, String name, String newname) throws ServerException {
        if (groupId.equals("0")) { //$NON-NLS-1$
            session.sendGroupRenamed(121, null, null, groupId, name, newname);
        } else {
            CwaJsonObject methodObj = new CwaJsonObject();
            methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
            methodObj.put("MethodName", "Group"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("Action", "rename"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("GroupId", groupId); //$NON-NLS-1$
            methodObj.put("Name", encodeMessage(newname)); //$NON-NLS-1$
            CwaJsonArray arr = new CwaJsonArray();
            arr.add(methodObj);
            CwaJsonObject o = new CwaJsonObject();
            o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
            o.put("methods", arr); //$NON-NLS-1$
            sendRequest(o);
        }
    }

    /**
     * Adds a contact to a group on the server and then allows it through an Acl command. Each
     * validation failure is reported through sendContactAdded with a status and sends nothing.
     */
    @Override
    public void onContactUpdated(String uri, String groupName, String displayName, String shortUri) throws ServerException {
        if (groupName == null) {
            session.sendContactAdded(121, null, null, null, uri, null, groupName, displayName, 0);
            return;
        } else if (uri == null) {
            session.sendContactAdded(110, null, null, null, uri, null, groupName, displayName, 0);
            return;
        }
        String str = uri;
        int start = str.indexOf('@');
        int end = str.lastIndexOf('@');
        switch (start) {
        case -1:
            // do straight append if no domain name present
            uri = uri + "@" + domainName; //$NON-NLS-1$
            break;
        case 0:
            session.sendContactAdded(110, null, null, null, uri, null, groupName, displayName, 0);
            return;
        default:
            // accept a single @ that is not at the end
            if (start != (uri.length() - 1) && start == end) {
                break;
            }
            session.sendContactAdded(110, null, null, null, uri, null, groupName, displayName, 0);
            return;
        }

        // bail out if already present
        if (roster.containsContactInGroup(uri, groupName)) {
            session.sendContactAdded(111, null, null, null, uri, null, groupName, displayName, 0);
            return;
        } else if (roster.containsContactInGroup(uri, "0")) { //$NON-NLS-1$ // note: faked group
            session.sendContactAdded(100, null, null, null, uri, null, groupName, displayName, 0);
            return;
        }
        // A contact already in the target group was refused with 111, one already in the faked
        // group with 100. Group "0" is not a server group, so adding there sends a Contact add
        // with untag, while any other group sends a ContactGroup move from no source into the
        // target.
        CwaJsonObject methodObj = new CwaJsonObject();
        methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
        methodObj.put("URI", "sip:" + uri); //$NON-NLS-1$ //$NON-NLS-2$
        if (groupName.equals("0")) { // note: faked group //$NON-NLS-1$
            methodObj.put("MethodName", "Contact"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("Action", "add"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("Tag", "untag"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            methodObj.put("MethodName", "ContactGroup"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("srcGroupId", ""); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("dstGroupId", groupName); //$NON-NLS-1$
        }
        CwaJsonArray arr = new CwaJsonArray();
        arr.add(methodObj);
        CwaJsonObject o = new CwaJsonObject();
        o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
        o.put("methods", arr); //$NON-NLS-1$
        sendRequest(o);

        // allow the new contact
        onStatusUpdate(uri, false);
    }

    /**
     * Moves a contact between groups with one ContactGroup command. The destination id goes
     * through isForbiddenGroup and is refused with status 121 when null or blank; a source of "0"
     * is sent as an empty id because that group is not on the server.
     */
    @Override
    public void onGroupChanged(String rosterID, String oldGroupID, String newGroupID, String oldGroupname, String newName) throws ServerException {
        if (isForbiddenGroup(newGroupID)) {
            session.sendContactMoved(121, null, null, rosterID, oldGroupID, newGroupID, oldGroupname, newName);
            return;
        }
        CwaJsonObject methodObj = new CwaJsonObject();
        methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
        methodObj.put("MethodName", "ContactGroup"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("URI", "sip:" + rosterID); //$NON-NLS-1$ //$NON-NLS-2$
        // moving out of the faked group
        methodObj.put("srcGroupId", oldGroupID.equals("0") ? "" : oldGroupID); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        methodObj.put("dstGroupId", newGroupID); //$NON-NLS-1$
        CwaJsonArray arr = new CwaJsonArray();
        arr.add(methodObj);
        CwaJsonObject o = new CwaJsonObject();
        o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
        o.put("methods", arr); //$NON-NLS-1$
        sendRequest(o);
    }

    /**
     * Answers with an Acl add for the user: allow when allow is true, block otherwise; message and
     * blocked are not sent.
     */
    @Override
    public void onInviteReceived(String uri, boolean allow, String message, boolean blocked) throws ServerException {
        CwaJsonObject methodObj = new CwaJsonObject();
        methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
        methodObj.put("MethodName", "Acl"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("Action", "add"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("URI", "sip:" + uri); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("Scope", "user"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("AccessControl", allow ? "allow" : "block"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        CwaJsonArray arr = new CwaJsonArray();
        arr.add(methodObj);
        CwaJsonObject o = new CwaJsonObject();
        o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
        o.put("methods", arr); //$NON-NLS-1$
        sendRequest(o);
    }

    /**
     * Removes a contact: with no group it deletes the contact outright with untag, otherwise it
     * moves it out of listName to no group.
     */
    @Override
    public void onServerMessage(String fromID, String listName, String displayName, boolean mute) throws ServerException {
        CwaJsonObject methodObj = new CwaJsonObject();
        methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
        if (listName == null) {
            methodObj.put("MethodName", "Contact"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("Action", "remove"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("URI", "sip:" + fromID); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("Tag", "untag"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            methodObj.put("MethodName", "ContactGroup"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("URI", "sip:" + fromID); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("srcGroupId", listName); //$NON-NLS-1$
            methodObj.put("dstGroupId", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        CwaJsonArray arr = new CwaJsonArray();
        arr.add(methodObj);
        CwaJsonObject o = new CwaJsonObject();
        o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
        o.put("methods", arr); //$NON-NLS-1$
        sendRequest(o);
    }

    /**
     * Sets a user's Acl: true sends block and false sends allow. onContactUpdated passes false,
     * and handleEvent passes the contact's isFavorite value.
     */
    @Override
    public void onStatusUpdate(String id, boolean unblock) throws ServerException {
        CwaJsonObject methodObj = new CwaJsonObject();
        methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
        methodObj.put("MethodName", "Acl"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("Action", "add"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("URI", "sip:" + id); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("Scope", "user"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("AccessControl", unblock ? "block" : "allow"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        CwaJsonArray arr = new CwaJsonArray();
        arr.add(methodObj);
        CwaJsonObject o = new CwaJsonObject();
        o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
        o.put("methods", arr); //$NON-NLS-1$
        sendRequest(o);
    }

    /**
     * Sends the presence name from StatusMapper and then, as a separate request, the note;
     * available is not used.
     */
    @Override
    public void onPresenceSent(boolean available, int status, String text) throws ServerException {
        CwaJsonObject methodObj = new CwaJsonObject();
        methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
        methodObj.put("MethodName", "Presence"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("Presence", StatusMapper.getStatusName(status)); //$NON-NLS-1$
        CwaJsonArray arr = new CwaJsonArray();
        arr.add(methodObj);
        CwaJsonObject o = new CwaJsonObject();
        o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
        o.put("methods", arr); //$NON-NLS-1$
        sendRequest(o);

        // the note is always sent, empty when there is no text
        methodObj = new CwaJsonObject();
        methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
        methodObj.put("MethodName", "Note"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("Note", text == null ? "" : encodeMessage(text)); //$NON-NLS-1$ //$NON-NLS-2$
        arr = new CwaJsonArray();
        arr.add(methodObj);
        o = new CwaJsonObject();
        o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
        o.put("methods", arr); //$NON-NLS-1$
        sendRequest(o);
    }

    /**
     * Sends a typing notice. With no conversation id the one recorded for rosterId is used, and
     * without either the notice is only logged as failed. The IMID sent is the server name stored
     * for the conversation.
     */
    @Override
    public void onNotify(String rosterId, boolean hasName, String conversationId) throws ServerException {
        if (conversationId == null) {
            conversationId = roster.getConversationJid(rosterId);
            // still null?
            if (conversationId == null) {
                ProxyLog.logAtLevel(2, ProxyLog.lookupKey("CWA_FAILED_REQUEST_TYPING")); //$NON-NLS-1$
                return;
            }
        }
        String name = roster.getConversationName(conversationId);
        CwaJsonObject methodObj = new CwaJsonObject();
        methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
        methodObj.put("MethodName", "NotifyTyping"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("IMID", name); //$NON-NLS-1$
        CwaJsonArray arr = new CwaJsonArray();
        arr.add(methodObj);
        CwaJsonObject o = new CwaJsonObject();
        o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
        o.put("methods", arr); //$NON-NLS-1$
        sendRequest(o);
    }

    /**
     * Sends a message. If the conversation already has a server IMID it first accepts a pending
     * invitation with AcceptIm when the roster flags the name as ready, then sends SendMessage;
     * otherwise StartIm opens a new conversation carrying the message, and the returned IMID is
     * stored.
     */
    @Override
    public void onBulkStatus(String rosterId, String resource, String contactUri, String conversationId, String message) throws ServerException {
        if (ImProxyService.getInstance().isLoggingEnabled()) {
            return;
        }
        if (conversationId == null) {
            conversationId = roster.getConversationJid(contactUri);
        }
        String name = roster.getConversationName(conversationId);
        if (name != null) {
            if (roster.isNameReady(name)) {
                // accept the pending conversation first
                CwaJsonObject methodObj = new CwaJsonObject();
                methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
                methodObj.put("MethodName", "AcceptIm"); //$NON-NLS-1$ //$NON-NLS-2$
                methodObj.put("IMID", name); //$NON-NLS-1$
                CwaJsonArray arr = new CwaJsonArray();
                arr.add(methodObj);
                CwaJsonObject o = new CwaJsonObject();
                o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
                o.put("methods", arr); //$NON-NLS-1$
                sendRequest(o);
                // clear AcceptIm flag
                roster.resetNameReady(name);
            }
            if (message != null && message.length() > 0) {
                CwaJsonObject methodObj = new CwaJsonObject();
                // The request id is stored as the conversation's thread through
                // setConversationThread before the command is sent.
                long id = requestCounter.incrementAndGet();
                roster.setConversationThread(conversationId, Long.toString(id));
                methodObj.put("RequestId", id); //$NON-NLS-1$
                methodObj.put("MethodName", "SendMessage"); //$NON-NLS-1$ //$NON-NLS-2$
                methodObj.put("IMID", name); //$NON-NLS-1$
                methodObj.put("Message", encodeMessage(message)); //$NON-NLS-1$
                methodObj.put("Format", IM_FORMAT_HEADER); //$NON-NLS-1$
                CwaJsonArray arr = new CwaJsonArray();
                arr.add(methodObj);
                CwaJsonObject o = new CwaJsonObject();
                o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
                o.put("methods", arr); //$NON-NLS-1$
                sendRequest(o);
            }
        } else {
            // start a new conversation
            if (contactUri != null && message != null && message.length() > 0) {
                CwaJsonObject methodObj = new CwaJsonObject();
                long id = requestCounter.incrementAndGet();
                roster.setConversationThread(conversationId, Long.toString(id));
                methodObj.put("RequestId", id); //$NON-NLS-1$
                methodObj.put("MethodName", "StartIm"); //$NON-NLS-1$ //$NON-NLS-2$
                methodObj.put("URIs", "sip:" + contactUri); //$NON-NLS-1$ //$NON-NLS-2$
                methodObj.put("Message", encodeMessage(message)); //$NON-NLS-1$
                methodObj.put("Format", IM_FORMAT_HEADER); //$NON-NLS-1$
                CwaJsonArray arr = new CwaJsonArray();
                arr.add(methodObj);
                CwaJsonObject o = new CwaJsonObject();
                o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
                o.put("methods", arr); //$NON-NLS-1$
                // StartIm is the command whose reply is read: the Return of the first
                // ResponseEvent is the new IMID. A null or empty value reports the message as
                // failed for the conversation.
                String s = sendRequest(o);
                s = parseResponse(s);
                if (s != null && s.length() > 0) {
                    roster.addConversation(conversationId, s, contactUri);
                } else {
                    session.sendMessageFailed(0, conversationId);
                }
            }
        }
    }

    /**
     * Prepares text for a JSON command: bare LF becomes CRLF, '%' may be pre-escaped, then the
     * string is form URL-encoded in UTF-8 with ',' and ';' restored. With the percent workaround
     * on, "a\nb 50%" becomes a%0D%0Ab+50%2525; with it off, a%0D%0Ab+50%25.
     */
    private String encodeMessage(String s) {
        String s1 = s;
        // use CRLF to separate lines
        if (s.indexOf("\r\n") == -1 && s.indexOf('\n') != -1) { //$NON-NLS-1$
            // Text that already contains a CRLF is left as is, so mixed line endings are not
            // normalized.
            s1 = s.replaceAll("\n", "\r\n"); //$NON-NLS-1$  //$NON-NLS-2$
        }
        if (percentWorkaround && s1.indexOf("%") != -1) { //$NON-NLS-1$
        	s1 = s1.replaceAll("%", "%25"); //$NON-NLS-1$  //$NON-NLS-2$
        }
        try {
            // Every Java platform supports UTF-8, so the empty catch is not reached.
            s1 = URLEncoder.encode(s1, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
        }
      
        // keep ',' and ';' unencoded
        s1 = s1.replaceAll("%2C", ","); //$NON-NLS-1$ //$NON-NLS-2$
        s1 = s1.replaceAll("%3B", ";"); //$NON-NLS-1$ //$NON-NLS-2$

        return s1;
    }

    /**
     * Converts server text for the client: CRLF pairs become single LF and the result passes
     * through EntityConverter.unescape. No URL decoding is done here.
     */
    private String decodeMessage(String s) {
        String s1 = s;
        // make sure we only use single LF to separate lines
        if (s.indexOf("\r\n") != -1) { //$NON-NLS-1$
            s1 = s.replaceAll("\r\n", "\n"); //$NON-NLS-1$  //$NON-NLS-2$
        }
        s1 = EntityConverter.unescape(s1);
        return s1;
    }

    /**
     * Sends the first message of a conversation whose StartIm was queued by onRosterUpdate: the
     * payload is removed from the queue, given a request id and the encoded message, and sent, and
     * its Return value becomes the conversation's IMID. With nothing queued it goes through
     * onBulkStatus as for an existing conversation.
     */
    @Override
    public void onBulkUpdate(String rosterId, String resource, String[] userList, String chat, String message) throws ServerException {
        // pop off payload if queued
        CwaJsonObject methodObj = (CwaJsonObject) pendingMessages.remove(chat);
        if (methodObj == null) {
            // no payload to start conversation, execute SendMessage
            onBulkStatus(rosterId, resource, (String) null, chat, message);
        } else {
            methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
            methodObj.put("Message", encodeMessage(message)); //$NON-NLS-1$
            CwaJsonObject o = new CwaJsonObject();
            o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
            CwaJsonArray arr = new CwaJsonArray();
            arr.add(methodObj);
            o.put("methods", arr); //$NON-NLS-1$

            String s = sendRequest(o);
            s = parseResponse(s);
            if (s != null && s.length() > 0) {
                roster.addConversation(chat, s, null);
                roster.resetConversationReady(chat);
            }
        }
    }

    /**
     * Adds a participant to a conversation. Until the conversation has a server IMID, participants
     * are collected in a queued StartIm payload that onBulkUpdate sends with the first message;
     * once it has one, an AddImUser command is sent at once.
     */
    @Override
    public void onRosterUpdate(String[] uris, String chat, String dest, String resource, String url) throws ServerException {
        if (chat == null) {
            return;
        }
        // A contact whose tag is Boolean.TRUE is refused with status 301, whether it is the new
        // resource or one of the existing uris; handleEvent sets that tag when it records an icon
        // URI for the contact.
        RosterItem ri = roster.findContact(resource);
        // check resource first
        if (ri != null && Boolean.TRUE.equals(ri.getTag())) {
            session.sendParticipantAdded(301, null, chat, resource, null);
            return;
        }
        // check remainder of user list
        for (String uri : uris) {
            ri = roster.findContact(uri);
            if (ri != null && Boolean.TRUE.equals(ri.getTag())) {
                session.sendParticipantAdded(301, null, chat, resource, null);
                return;
            }
        }
        CwaJsonObject methodObj = new CwaJsonObject();
        String name = roster.getConversationName(chat);
        if (name == null) {
            // Another invite before the first message appends one more URI to the queued payload,
            // so "sip:a@x sip:b@x" becomes "sip:a@x sip:b@x sip:c@x".
            if (pendingMessages.containsKey(chat)) {
                CwaJsonObject methodObj2 = (CwaJsonObject) pendingMessages.get(chat);
                String uris2 = methodObj2.getString("URIs"); //$NON-NLS-1$
                methodObj2.put("URIs", uris2 + " sip:" + resource); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                // The queued StartIm lists every existing participant followed by the new
                // resource, space-separated; RequestId and Message are only added when
                // onBulkUpdate sends it.
                methodObj.put("MethodName", "StartIm"); //$NON-NLS-1$ //$NON-NLS-2$
                StringBuilder uriBuilder = new StringBuilder();
                for (String uri : uris) {
                    uriBuilder.append("sip:").append(uri).append(" "); //$NON-NLS-1$ //$NON-NLS-2$
                }
                uriBuilder.append("sip:").append(resource); //$NON-NLS-1$
                methodObj.put("URIs", uriBuilder.toString()); //$NON-NLS-1$
                methodObj.put("Format", IM_FORMAT_HEADER); //$NON-NLS-1$
                // queue up SendMessage payload
                pendingMessages.put(chat, methodObj);
            }
        } else {
            CwaJsonObject o = new CwaJsonObject();
            o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
            CwaJsonArray arr = new CwaJsonArray();
            arr.add(methodObj);
            o.put("methods", arr); //$NON-NLS-1$
            methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
            methodObj.put("MethodName", "AddImUser"); //$NON-NLS-1$ //$NON-NLS-2$
            methodObj.put("IMID", name); //$NON-NLS-1$
            methodObj.put("URIs", "sip:" + resource); //$NON-NLS-1$ //$NON-NLS-2$
            sendRequest(o);
        }
    }

    /**
     * Leaves a conversation: the queued StartIm and the local conversation are dropped before
     * StopIm is sent, so the IMID is read first. A null chat is only logged.
     */
    @Override
    public void onBulkNotify(String[] users, String chat, String message) throws ServerException {
        // remove conversation
        if (chat == null) {
            ProxyLog.logAtLevel(2, ProxyLog.lookupKey("CWA_FAILED_REQUEST_LEAVE_CONVERSATION")); //$NON-NLS-1$
            return;
        }
        // cleanup conversation state
        pendingMessages.remove(chat);
        String imid = roster.getConversationName(chat);
        roster.removeConversation(chat);
        CwaJsonObject methodObj = new CwaJsonObject();
        methodObj.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
        methodObj.put("MethodName", "StopIm"); //$NON-NLS-1$ //$NON-NLS-2$
        methodObj.put("IMID", imid); //$NON-NLS-1$
        CwaJsonArray arr = new CwaJsonArray();
        arr.add(methodObj);
        CwaJsonObject o = new CwaJsonObject();
        o.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
        o.put("methods", arr); //$NON-NLS-1$
        sendRequest(o);
    }

    /**
     * Answers the client's request for a contact icon by hash. An unknown hash gets an empty icon;
     * a known URL is served from the shared iconCache or downloaded, and every outcome ends in
     * sendContactIcon with whatever bytes were obtained, possibly none.
     */
    @Override
    public void onErrorCode(int iconHash) throws ServerException {       
        String iconKey = iconUrls.get(iconHash);
        if (iconKey == null) {
            session.sendContactIcon(0, null, encodeGroups(contactArray()), iconHash, new byte[0]);
            return;
        }

        byte[] buffer = new byte[0];
        GetMethod getMethod = null;
        if (iconCache.containsKey(iconKey)) {
            byte[] cacheBuffer = iconCache.get(iconKey);
            if (cacheBuffer != null) {
                buffer = cacheBuffer;
            }
        } else {
            try {
                // The download uses the client's default host configuration and state, not this
                // session's hostConfig, httpState or proxy, and lets HttpClient follow redirects
                // and authenticate.
                getMethod = new GetMethod(iconKey);
                getMethod.setDoAuthentication(true);
                getMethod.setFollowRedirects(true);
                getMethod.addRequestHeader(closeHeader);
                getMethod.addRequestHeader("Accept", "image/png"); //$NON-NLS-1$ //$NON-NLS-2$
                int retCode = httpClient.executeMethod(getMethod);
                logValue(4, "fetching icon [" + iconKey + "] responce code", retCode); //$NON-NLS-1$ //$NON-NLS-2$
                switch (retCode) {
                case 200: {
                    Header contentType = getMethod.getResponseHeader("Content-Type"); //$NON-NLS-1$
                    if (contentType == null) {
                        ProxyLog.logAtLevel(2, "unknown content type for icon " + iconKey); //$NON-NLS-1$
                        break;
                    } else if ("image/png".equals(contentType.getValue())) { //$NON-NLS-1$
                        // hard coded icon size restriction
                        int length = (int) getMethod.getResponseContentLength();
                        // Only a PNG with a declared length of at most 10240 bytes is read and
                        // cached; 12000 bytes, or no Content-Length (-1), leaves the empty buffer
                        // and caches nothing, so the next request downloads again.
                        if (length != -1 && length <= 10 * 1024) {
                            buffer = getMethod.getResponseBody();
                            if (buffer != null) {
                                iconCache.put(iconKey, buffer);
                            }
                        }
                    } else {
                        ProxyLog.logAtLevel(2, "invalid content type " + contentType.getValue() + " for icon " + iconKey); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                    break;
                default:
                }
            } catch (Exception e) {
            } finally {
                // The connection is released even after an error; exceptions are swallowed so the
                // client still gets a reply.
                if (getMethod != null) {
                    getMethod.releaseConnection();
                    getMethod = null;
                }
            }
        }
        session.sendContactIcon(0, null, encodeGroups(contactArray()), iconHash, buffer);
    }

    /**
     * Does nothing; raw messages from the client are not forwarded.
     */
    @Override
    public void onRawMessage(String message) throws ServerException {
    }

    /**
     * Runs one HTTP exchange and resolves it: 200 returns the body, 302 captures the Ck token and
     * follows the redirect, 401 and 407 answer the challenge and resend the same method, and 482
     * or 488 try to recover the session. Redirects and retries call executeRequest recursively,
     * bounded by the attempt counters, which callers zero while holding the object lock. The body
     * is a String when returnString is set, otherwise bytes, and null when the reply has no
     * positive Content-Length.
     */
    private Object executeRequest(EnhancedHttpClient hc, HttpMethod method, AuthScheme serverScheme, AuthScheme proxyScheme, boolean returnString)
            throws HttpException, IOException, ServerException, ProxyProtocolException, ProxyTimeoutException, ProxyException, LoginException {
        Object bodyBytes = null;

        // quote the session cookie value
        if (httpState != null) {
            // The cookie named after ckToken has its value wrapped in double quotes once: abc is
            // sent as "abc", and a value that already starts with a quote is left alone.
            Cookie[] cookies = httpState.getCookies();
            for (Cookie cookie : cookies) {
                String cookieValue = cookie.getValue();
                if (cookie.getName().equals(ckToken) && !cookieValue.startsWith("\"")) { //$NON-NLS-1$
                    cookie.setValue("\"" + cookieValue + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

        method.setRequestHeader("Accept", JSON_CONTENT_TYPE); //$NON-NLS-1$
        if (activeProxy != null && !activeProxy.type().equals(Proxy.Type.DIRECT)) {
            method.setRequestHeader("Proxy-Connection", "Keep-Alive"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        method.setRequestHeader("Connection", "Keep-Alive"); //$NON-NLS-1$ //$NON-NLS-2$
        int retCode;
        try {
            // The finally block releases the connection before the status handling below, which
            // only reads response headers.
            retCode = hc.executeMethod(hostConfig, method, httpState);
            if (retCode != 200 && retCode != 401) {
                logValue(4, "Http Client response code", retCode); //$NON-NLS-1$
            }
            if (retCode == 200) {
                proxyAuthAttempts = 0;
                authAttempts = 0;
                Header contentLength = method.getResponseHeader("Content-Length"); //$NON-NLS-1$
                // A 200 without Content-Length, or with 0, returns null even if a body was sent.
                if (contentLength != null && Integer.parseInt(contentLength.getValue()) > 0) {
                    if (returnString) {
                        bodyBytes = method.getResponseBodyAsString();
                    } else {
                        bodyBytes = method.getResponseBody();
                    }
                }
                return bodyBytes;
            }
        } finally {
            method.releaseConnection();
        }
        switch (retCode) {
        // Both counters are reset because a redirect begins a fresh exchange.
        case 302: {
            // redirect
            proxyAuthAttempts = 0;
            authAttempts = 0;
            Header redir = method.getResponseHeader("Location"); //$NON-NLS-1$
            if (redir == null)
                break;
            String loc = redir.getValue();
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("processHttpClientRequest(").append(method.getURI().toString()); //$NON-NLS-1$
            logBuilder.append(") returns ").append(retCode); //$NON-NLS-1$
            logBuilder.append(" Location ").append(loc); //$NON-NLS-1$
            ProxyLog.logAtLevel(100, logBuilder.toString());
            // The Ck token is the text between Ck= and &Ep=, so /cwa/?Ck=abc123&Ep=9 gives abc123.
            // Both markers must be present, Ck= first and not at index 0, or the token stays
            // unchanged.
            int ckIdx = loc.indexOf("Ck="); //$NON-NLS-1$
            int epIdx = loc.indexOf("&Ep="); //$NON-NLS-1$
            if (ckIdx > 0 && epIdx > ckIdx) {
                ckToken = loc.substring(ckIdx + 3, epIdx);
            }
            // A reason= parameter ends the login: the number after it must parse or
            // ServerException is thrown; reason 2 is examined through the LogonFailure header, and
            // any other reason throws ServerException.
            int idx = loc.indexOf("reason="); //$NON-NLS-1$
            if (idx > 0) {
                try {
                    lastErrorCode = Integer.parseInt(loc.substring(idx + 7));
                } catch (NumberFormatException nfe) {
                    throw new ServerException();
                }
                switch (lastErrorCode) {
                case 2: // "Logon failure"
                {
                    // get more detail of LogonFailure
                    redir = method.getResponseHeader("LogonFailure"); //$NON-NLS-1$
                    // LogonFailure 2 raises LoginException, which makes applySessionParams fall
                    // back to the form post or report status 102; another value throws
                    // ServerException, and a missing header throws ProxyException.
                    if (redir != null) {
                        loc = redir.getValue();
                        logBuilder = new StringBuilder();
                        logBuilder.append("processHttpClientRequest(").append(method.getURI().toString()); //$NON-NLS-1$
                        logBuilder.append(") returns ").append(retCode); //$NON-NLS-1$
                        logBuilder.append(" LogonFailure ").append(loc); //$NON-NLS-1$
                        ProxyLog.logAtLevel(100, logBuilder.toString());
                        if (loc != null) {
                            try {
                                switch (Integer.parseInt(loc)) {
                                case 2:
                                    throw new LoginException();
                                }
                            } catch (NumberFormatException nfe) {
                                // just continue;
                            }
                        }
                        throw new ServerException();
                    } else {
                        throw new ProxyException();
                    }
                }
                default:
                    throw new ServerException();
                }
            }
            if (!loc.toLowerCase().startsWith("http")) { //$NON-NLS-1$
                loc = baseUrl + loc;
            }
            // The redirect is fetched with a new GET that keeps the current schemes, and its body
            // becomes this call's result.
            GetMethod redirMethod = new GetMethod(loc);
            redirMethod.setDoAuthentication(false);
            bodyBytes = executeRequest(hc, redirMethod, serverScheme, proxyScheme, returnString);
        }
            break;
        // 400 and 404 raise ProxyProtocolException, which login reports as status 302.
        case 400:
        case 404:
            throw new ProxyProtocolException();
        // The 401 branch builds its scheme in the proxyScheme parameter from the first NTLM or
        // Basic WWW-Authenticate header. NTLM is answered while authAttempts is at most 1, giving
        // two rounds; Basic only once. A third NTLM or second Basic challenge throws
        // LoginException.
        case 401: {
            proxyAuthAttempts = 0;
            Header[] wwwAuthHeaders = method.getResponseHeaders("WWW-Authenticate"); //$NON-NLS-1$
            if (wwwAuthHeaders != null) {
                for (Header header : wwwAuthHeaders) {
                    String s = header.getValue();
                    if ((serverScheme == null || !serverScheme.getSchemeName().equals("NTLM")) && s.startsWith("NTLM")) { //$NON-NLS-1$ //$NON-NLS-2$
                        if (authAttempts > 1) {
                            throw new LoginException();
                        } else if (proxyScheme == null) {
                            proxyScheme = AuthPolicy.getAuthScheme("NTLM"); //$NON-NLS-1$
                            authAttempts = 0;
                        }
                        proxyScheme.processChallenge(s);
                        break;
                    }
                    if (s.startsWith("Basic")) { //$NON-NLS-1$
                        if (authAttempts > 0) {
                            throw new LoginException();
                        } else if (proxyScheme == null) {
                            proxyScheme = AuthPolicy.getAuthScheme("Basic"); //$NON-NLS-1$
                            authAttempts = 0;
                        }
                        proxyScheme.processChallenge(s);
                        break;
                    }
                }
            }
            // without a scheme we cannot authenticate
            if (proxyScheme == null) {
                throw new ProxyProtocolException();
            }
            // serverSubject is authenticated once per login with userName, sessionToken and
            // authAccount and reused for later challenges; a failure is logged with its cause and
            // rethrown.
            if (serverSubject == null) {
                serverSubject = new Subject();
                try {
                    EnhancedHttpClient.authenticate(serverSubject, proxyScheme, userName, sessionToken, authAccount);
                } catch (LoginException e) {
                    Throwable loginCause = e.getCause();
                    if (loginCause instanceof UnknownHostException) {
                        logMessage(2, "UnknownHostException", e.getMessage()); //$NON-NLS-1$
                    } else if (loginCause instanceof SocketTimeoutException) {
                        logMessage(2, "SocketTimeoutException", e.getMessage()); //$NON-NLS-1$
                    }
                    // rethrow - login will be considered to have failed
                    throw e;
                }
            }
            // The credential header is set on the same method, any stale Proxy-Authorization
            // removed, the attempt counted, and the method resent recursively with serverScheme
            // cleared.
            try {
                String authHeader = proxyScheme.authenticate(EnhancedHttpClient.createCredentials(proxyScheme, serverSubject, host, authAccount),
                        null);
                method.setRequestHeader("Authorization", authHeader); //$NON-NLS-1$
                authAttempts++;
                serverScheme = null;
                // also remove any previous Proxy-Authorization
                // header
                method.removeRequestHeader("Proxy-Authorization"); //$NON-NLS-1$
                bodyBytes = executeRequest(hc, method, serverScheme, proxyScheme, returnString);
            } catch (AuthenticationException e) {
                // re-logon if already authenticated
                if (online) {
                    // An AuthenticationException while already online triggers recoverSession
                    // instead of failing the login.
                    recoverSession();
                } else {
                    throw new LoginException();
                }
            }
        }
            break;
        // The 407 branch mirrors the 401 one using the serverScheme parameter and
        // proxyAuthAttempts: two NTLM rounds or one Basic round, then LoginException; with no
        // usable header it throws ProxyTimeoutException.
        case 407: { // Proxy-Authentication-Required
            Header[] proxyAuthHeaders = method.getResponseHeaders("Proxy-Authenticate"); //$NON-NLS-1$
            if (proxyAuthHeaders != null) {
                for (Header header : proxyAuthHeaders) {
                    String s = header.getValue();
                    if (s.startsWith("NTLM")) { //$NON-NLS-1$
                        if (proxyAuthAttempts > 1) {
                            throw new LoginException();
                        } else if (serverScheme == null) {
                            serverScheme = AuthPolicy.getAuthScheme("NTLM"); //$NON-NLS-1$
                            proxyAuthAttempts = 0;
                        }
                        serverScheme.processChallenge(s);
                        break;
                    }
                    if (s.startsWith("Basic")) { //$NON-NLS-1$
                        if (proxyAuthAttempts > 0) {
                            throw new LoginException();
                        } else if (serverScheme == null) {
                            serverScheme = AuthPolicy.getAuthScheme("Basic"); //$NON-NLS-1$
                            proxyAuthAttempts = 0;
                        }
                        serverScheme.processChallenge(s);
                        break;
                    }
                }
            }
            // without a scheme we cannot authenticate
            if (serverScheme == null) {
                throw new ProxyTimeoutException();
            }
            // scope the auth account to the proxy auth domain or fall back
            // to the intranet domain
            if (proxySubject == null) {
                // The proxy subject is built once: from proxyUserName, proxyPassword and
                // proxyDomain when proxy credentials are configured, otherwise from the login's
                // own userName and sessionToken scoped to proxyAuthAccount.
                proxySubject = new Subject();
                proxyAuthAccount = proxyDomain != null ? proxyDomain : authAccount;
                if (proxyUserName != null && proxyPassword != null) {
                    EnhancedHttpClient.authenticate(proxySubject, serverScheme, proxyUserName, proxyPassword, proxyDomain);
                } else {
                    EnhancedHttpClient.authenticate(proxySubject, serverScheme, userName, sessionToken, proxyAuthAccount);
                }
            }
            Credentials proxyCreds = EnhancedHttpClient.createCredentials(serverScheme, proxySubject, hostConfig.getProxyHost(), proxyAuthAccount);
            // For HTTPS the credentials go into httpState so HttpClient can answer the proxy
            // during its CONNECT; for plain HTTP the header is added to the request directly.
            if (secure) {
                method.setDoAuthentication(true);
                httpState.setProxyCredentials(AuthScope.ANY, proxyCreds);
            } else {
                String authHeader = serverScheme.authenticate(proxyCreds, null);
                method.setRequestHeader("Proxy-Authorization", authHeader); //$NON-NLS-1$
            }
            proxyAuthAttempts++;
            bodyBytes = executeRequest(hc, method, serverScheme, proxyScheme, returnString);
        }
            break;
        // 482 and 488 lead to recoverSession, which logs in again or disconnects with status 303;
        // bodyBytes stays null.
        case 482:
        case 488:
            recoverSession();
            break;
        // Any other status is logged and thrown as ServerException.
        default:
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("processHttpClientRequest(").append(method.getURI().toString()); //$NON-NLS-1$
            logBuilder.append(") returns ").append(retCode); //$NON-NLS-1$
            ProxyLog.logAtLevel(4, logBuilder.toString());
            throw new ServerException();
        }
        return bodyBytes;
    }

    /**
     * Posts one JSON command batch to MainCommandHandler with the Ck token and returns the raw
     * reply text. Without a token nothing is sent and null is returned, as on any exception, so
     * callers see every failure as null. The logged copy has message text masked by
     * sanitizeRequest.
     */
    public String sendRequest(CwaJsonObject o) {

        if (ckToken != null && ckToken.length() > 0) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(baseUrl).append("/cwa/MainCommandHandler.ashx/?Ck="); //$NON-NLS-1$
            urlBuilder.append(ckToken);
            String url = urlBuilder.toString();
            StringBuilder logValueBuilder = new StringBuilder();
            logValueBuilder.append("\n").append(url).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
            logValueBuilder.append(sanitizeRequest(o).toString(2));
            logMessage(100, "IM Proxy -> CWA Server", logValueBuilder.toString()); //$NON-NLS-1$
            String cwaResponse;

            try {
                PostMethod postMethod = new PostMethod(url);
                postMethod.setRequestEntity(new ByteArrayRequestEntity(o.toString().getBytes("UTF-8"), JSON_CONTENT_TYPE)); //$NON-NLS-1$
                postMethod.setDoAuthentication(false);
                postMethod.setRequestHeader("Pragma", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
                postMethod.setRequestHeader("Cache-Control", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
                // The object lock serialises command posts and logons so the shared attempt
                // counters describe only this exchange.
                synchronized (this) {
                    proxyAuthAttempts = 0;
                    authAttempts = 0;
                    cwaResponse = (String) executeRequest(httpClient, postMethod, null, null, true);
                }
            } catch (ConnectException e) {
                logMessage(2, "ConnectException for " + url, e.getMessage()); //$NON-NLS-1$
                return null;
            } catch (Exception e) {
                ProxyLog.logException(2, e);
                return null;
            }
            return cwaResponse;

        }
        return null;
    }

    /**
     * Runs one poll when the scheduler fires. It logs the lateness against lastPollTime and, while
     * online, builds the headers, including a hand-made Cookie header from httpState, for
     * pollChannel. Once offline it does nothing, which ends the poll chain.
     */
    public void run() {
        long delta = System.currentTimeMillis() - lastPollTime;
        logValue(100, "ScheduledExecutor time elapsed since target start time", (int) delta); //$NON-NLS-1$
        if (online) {
            Map<String, String> headers = new HashMap<String, String>();
            // A Connection Keep-Alive header is added only when a proxy is active.
            if (activeProxy != null && !activeProxy.type().equals(Proxy.Type.DIRECT)) {
                headers.put("Connection", "Keep-Alive"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            headers.put("Accept", JSON_CONTENT_TYPE); //$NON-NLS-1$
            
            // build the Cookie header, quoting the session cookie value
            StringBuilder sb = new StringBuilder();
            // The poll connection is not managed by HttpClient, so cookies are copied by hand:
            // cookies A=1 and B=2 give "A=1; B=2; ", with the ckToken cookie quoted as in
            // executeRequest.
            Cookie[] cookies = httpState.getCookies();
            for (Cookie cookie : cookies) {
                String cookieName = cookie.getName();
                String cookieValue = cookie.getValue();
                if (cookieName.equals(ckToken) && !cookieValue.startsWith("\"")) { //$NON-NLS-1$
                    cookie.setValue("\"" + cookieValue + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                }
                sb.append(cookieName).append('=').append(cookie.getValue()).append("; "); //$NON-NLS-1$
            }
            if (sb.length() > 0){
                headers.put("Cookie", sb.toString()); //$NON-NLS-1$
            }
            
            try {
                pollChannel(headers);
            } catch (ServerException e) {
                // A ServerException from recovery is logged and does not reach the scheduler.
                ProxyLog.logException(1, e);
            }
        }
    }

    /**
     * Writes one long-poll request on the raw connection, opening it first if needed. Through an
     * HTTP proxy it connects to the proxy and, for HTTPS, sends CONNECT first; directly it
     * connects to host and port and starts SSL at once for HTTPS. Replies are delivered through
     * the ProxyIoHandler created here, and any failure sends the session into recoverSession.
     */
    private void pollChannel(Map<String, String> headers) throws ServerException {
        String pollUrl = ""; //$NON-NLS-1$
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(host).append(':').append(port);
            String hostAndPort = sb.toString();

            sb = new StringBuilder();
            // Gives, for example, /cwa/AsyncDataChannel.ashx?AckID=3&Ck=abc&UA=true&Timestamp=...
            // where AckID echoes the last latestUpdate received and the timestamp makes each URL
            // different.
            sb.append("/cwa/AsyncDataChannel.ashx?AckID=").append(ackId); //$NON-NLS-1$
            sb.append("&Ck=").append(ckToken); //$NON-NLS-1$
            sb.append("&UA=true"); //$NON-NLS-1$
            sb.append("&Timestamp=").append(System.currentTimeMillis()); //$NON-NLS-1$
            pollUrl = sb.toString();
            // Every attempt is counted for the stall check in handleEvent.
            pollCount++;
            // Challenges stored by onHttpResponse are answered here, so each poll after a 401 or
            // 407 carries a freshly computed Authorization or Proxy-Authorization header.
            if (serverAuthScheme != null) {
                Credentials creds = EnhancedHttpClient.createCredentials(serverAuthScheme, serverSubject, host, authAccount);
                String authHeader = serverAuthScheme.authenticate(creds, null);
                headers.put("Authorization", authHeader); //$NON-NLS-1$
            }
            if (activeProxy != null && activeProxy.type() == Proxy.Type.HTTP) {
                headers.put("Proxy-Connection", "Keep-Alive"); //$NON-NLS-1$ //$NON-NLS-2$
                if (proxyNtlmScheme != null) {
                    Credentials creds = EnhancedHttpClient.createCredentials(proxyNtlmScheme, proxySubject, hostConfig.getProxyHost(),
                            proxyAuthAccount);
                    String authHeader = proxyNtlmScheme.authenticate(creds, null);
                    headers.put("Proxy-Authorization", authHeader); //$NON-NLS-1$
                }
                // The connect is waited on with join; a new proxy connection resets both challenge
                // counters and, for HTTPS, marks a CONNECT as still needed.
                if (ioSession == null) {
                    ConnectFuture future = ImProxyService.getConnector().connect(activeProxy.address(), new ProxyIoHandler(this));
                    future.join();
                    ioSession = future.getSession();
                    // secure connections through the proxy need a CONNECT
                    // tunnel first
                    if (secure) {
                        tunnelEstablished = true;
                    }
                    proxyChallengeCount = 0;
                    authChallengeCount = 0;
                }
                // send CONNECT first when a tunnel is needed
                if (tunnelEstablished) {
                    // The CONNECT carries only proxy-related headers; cookies, Accept and
                    // Connection are removed, and host:port is both the Host and the request
                    // target. The poll itself follows once the proxy confirms the tunnel.
                    headers.remove("Cookie"); //$NON-NLS-1$
                    headers.remove("Cookie2"); //$NON-NLS-1$
                    headers.remove("Accept"); //$NON-NLS-1$
                    headers.remove("Connection"); //$NON-NLS-1$
                    writeRequest("CONNECT", hostAndPort, hostAndPort, headers); //$NON-NLS-1$
                } else {
                    sb.insert(0, hostAndPort);
                    sb.insert(0, secure ? "https://" : "http://"); //$NON-NLS-1$ //$NON-NLS-2$
                    pollUrl = sb.toString();
                    writeRequest("GET", hostAndPort, pollUrl, headers); //$NON-NLS-1$
                }
            } else {
                if (ioSession == null) {
                    ConnectFuture future = ImProxyService.getConnector().connect(new InetSocketAddress(host, port), new ProxyIoHandler(this));
                    future.join();
                    ioSession = future.getSession();
                    // use SSL immediately if configured
                    if (secure) {
                        ProxyIoHandler.enableSsl(ioSession);
                    }
                }
                // Direct connections use the relative path.
                writeRequest("GET", hostAndPort, pollUrl, headers); //$NON-NLS-1$
            }
        } catch (AuthenticationException e) {
            logMessage(2, "AuthenticationException for " + pollUrl, e.getMessage()); //$NON-NLS-1$
            recoverSession();
        } catch (IOException e) {
            logMessage(2, "IOException for " + pollUrl, e.getMessage()); //$NON-NLS-1$
            recoverSession();
        } catch (Exception e) {
            ProxyLog.logException(1, e);
            recoverSession();
        }
    }

    /**
     * Keeps the faked group "0" consistent after each batch of events. With no groups it creates
     * "0" as All Contacts; when "0" is the only group it is named All Contacts; when other groups
     * exist it is named Other Contacts and, once contacts are loaded, removed if empty. The client
     * is notified only after the initial roster.
     */
    private void refreshSpecialGroups() throws ServerException {
        Map<String, ContactGroup> groups = roster.getGroups();
        switch (groups.size()) {
        case 0:
            // inject the All Contacts group
            roster.replaceGroup("0", "All Contacts"); //$NON-NLS-1$ //$NON-NLS-2$
            if (contactsLoaded) {
                session.sendGroupAdded(0, null, encodeGroups(groups.values().toArray(new GroupRecord[0])), "All Contacts", "0"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            break;
        case 1:
            if (groups.containsKey("0")) { //$NON-NLS-1$
                ContactGroup g = groups.get("0"); //$NON-NLS-1$
                if (g != null) {
                    if (!"All Contacts".equals(g.getName())) { //$NON-NLS-1$
                        g.setName("All Contacts"); //$NON-NLS-1$
                        if (contactsLoaded) {
                            session.sendGroupRenamed(0, null, encodeGroups(groups.values().toArray(new GroupRecord[0])), "0", //$NON-NLS-1$
                                    "Other Contacts", "All Contacts"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                }
            }
            break;
        default:
            if (groups.containsKey("0")) { //$NON-NLS-1$
                ContactGroup g = groups.get("0"); //$NON-NLS-1$
                if (g != null) {
                    if (!"Other Contacts".equals(g.getName())) { //$NON-NLS-1$
                        g.setName("Other Contacts"); //$NON-NLS-1$
                        if (contactsLoaded) {
                            if (g.getContactRecords().length == 0) {
                                // drop the empty faked group
                                groups.remove("0"); //$NON-NLS-1$
                                session.sendGroupRemoved(0, null, encodeGroups(groups.values().toArray(new GroupRecord[0])), "0", null); //$NON-NLS-1$
                            } else {
                                session.sendGroupRenamed(0, null, encodeGroups(groups.values().toArray(new GroupRecord[0])), "0", "All Contacts", //$NON-NLS-1$ //$NON-NLS-2$
                                        "Other Contacts"); //$NON-NLS-1$
                            }
                        }
                    } else if (contactsLoaded) {
                        // contacts may have been removed after
                        // contactsLoaded=true
                        if (g.getContactRecords().length == 0) {
                            groups.remove("0"); //$NON-NLS-1$
                            session.sendGroupRemoved(0, null, encodeGroups(groups.values().toArray(new GroupRecord[0])), "0", null); //$NON-NLS-1$
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Builds the presence list, own entry first and then every contact, and sends it with the
     * groups: after a relogin as separate groups and presence packets, otherwise as the
     * login-complete packet. It then starts the keep-alive, for example first after 17 seconds and
     * then every 600; a PacketTooBigException goes to the caller.
     */
    private void sendInitialRoster() throws ServerException, PacketTooBigException {
        List<ContactPresence> rosterList = new ArrayList<ContactPresence>();
        ContactPresence cp = new ContactPresence();
        cp.setContactId(roster.getSelfContactId());
        cp.setAvailable(roster.isSelfAvailable());
        cp.setAuthorized(false);
        cp.setPriority(roster.getSelfPriority());
        cp.setStatusText(roster.getSelfStatusText());
        rosterList.add(cp);

        for (Object ric : roster.getAllContacts()) {
            RosterItem ri = (RosterItem) ric;
            cp = new ContactPresence();
            cp.setContactId(ri.getAddress());
            cp.setAvailable(ri.isOnline());
            cp.setAuthorized(false);
            cp.setPriority(ri.getPriority());
            cp.setStatusText(ri.getStatusText());
            rosterList.add(cp);
        }
        GroupRecord[] groups = contactArray();
        if (resyncPending) {
            session.sendGroups(encodeGroups(groups), groups);
            session.sendPresenceList(rosterList);
            resyncPending = false;
        } else {
            session.sendLoginComplete(0, null, roster.getSessionKey(), "", encodeGroups(groups), groups, rosterList); //$NON-NLS-1$
        }
        // schedule the keep-alive task
        pollFuture = ImProxyService.getScheduler().scheduleWithFixedDelay(keepAliveTask, random.nextInt(60), 600, TimeUnit.SECONDS);
    }

    /**
     * Current groups as records, used for every encodeGroups payload sent with roster
     * notifications.
     */
    private GroupRecord[] contactArray() {
        return roster.getGroups().values().toArray(new GroupRecord[0]);
    }

    // JSON helper routines
    private CwaJsonObject getObject(CwaJsonObject o, String key) {
        // Returns the nested object under key, or null when the object or key is missing or the
        // key is empty; handleEvent uses it to find which event type a wrapper holds.
        if (o == null || key == null || key.length() == 0) {
            return null;
        } else if (o.has(key)) {
            return o.getObject(key);
        } else {
            return null;
        }
    }

    private String normalizeUri(String id) {
        if (id == null) {
            return null;
        } else if (id.startsWith("sip:")) { //$NON-NLS-1$
            return id.substring(4);
        } else {
            return id.toLowerCase();
        }
    }

    /**
     * Null when the key is absent, so optional event fields can be tested directly.
     */
    private String getString(CwaJsonObject o, String key) {
        return o.has(key) ? o.getString(key) : null;
    }

    /**
     * Boxed so that absence is null; assigning the result to an int unboxes it.
     */
    private Integer getInteger(CwaJsonObject o, String key) {
        return o.has(key) ? new Integer(o.getInt(key)) : null;
    }

    /**
     * Applies one server event to the roster and tells the client about it. The wrapper is checked
     * for SessionUpdateEvent, groupEvent, contactEvent, imEvent, QueryTimeoutEvent, aclEvent and
     * requestEvent in that order, and only the first found is handled. Before contactsLoaded most
     * changes go only into the roster, because sendInitialRoster later delivers the whole state.
     */
    public void handleEvent(CwaJsonObject event) throws ServerException, ProxyProtocolException {
        CwaJsonObject o;
        if ((o = getObject(event, "SessionUpdateEvent")) != null) { //$NON-NLS-1$
            Integer nlsId = getInteger(o, "latestUpdate"); //$NON-NLS-1$
            // The value becomes the AckID of the next poll.
            ackId = nlsId;
            // abort when the ack id does not advance after a number of polls
            if (!contactsLoaded && pollCount > 10 && ackId == 0) {
                // ProxyProtocolException makes onHttpResponse report status 103 and sign out; it
                // fires on the 11th poll if ackId is still 0 and no contacts have loaded.
                throw new ProxyProtocolException();
            }
        } else if ((o = getObject(event, "groupEvent")) != null) { //$NON-NLS-1$
            String action = getString(o, "action"); //$NON-NLS-1$
            String groupId = getString(o, "groupId"); //$NON-NLS-1$
            String name = getString(o, "name"); //$NON-NLS-1$
            String contacts = getString(o, "contacts"); //$NON-NLS-1$
            if (name != null) {
                name = decodeMessage(name);
            }
            // A group event listing contacts changes membership; without contacts it changes the
            // group itself.
            if (contacts != null) {
                // Contacts are space-separated sip: URIs, each normalized and skipped when its
                // domain is blocked.
                for (String str : contacts.split(" ")) { //$NON-NLS-1$
                    String address = normalizeUri(str);
                    if (isBlockedDomain(address)) {
                        continue;
                    }
                    RosterItem ri = roster.findContact(address);
                    // Adding a contact to a real group takes it out of "0"; after loading the
                    // client sees a move from "0" or, for a contact not in "0", an add.
                    if ("addContacts".equals(action)) { //$NON-NLS-1$
                        if (ri == null) {
                            ri = new RosterItem(address);
                        }
                        roster.addContactToNamedGroup(ri, name, groupId);
                        // remove the contact from the faked group
                        if (roster.containsContactInGroup(address, "0")) { //$NON-NLS-1$
                            roster.removeContactFromGroup(ri, "0"); //$NON-NLS-1$
                            if (contactsLoaded) {
                                session.sendContactMoved(0, null, encodeGroups(contactArray()), address, "0", groupId, null, name); //$NON-NLS-1$
                            }
                        } else if (contactsLoaded) {
                            session.sendContactAdded(0, null, encodeGroups(contactArray()), ri.getName(), address, null, groupId, name, ri.getId2());
                        }
                    } else if ("removeContacts".equals(action)) { //$NON-NLS-1$
                        // Removal from "0" tells the client and deletes "0" once empty. Removal
                        // from a real group moves the contact into "0", created as Other Contacts
                        // if needed, when it has no group left, so the contact remains listed.
                        roster.removeContactFromGroup(ri, groupId);
                        if (groupId.equals("0")) { //$NON-NLS-1$ // note: faked group
                            session.sendContactRemoved(0, null, encodeGroups(contactArray()), address, groupId, null);
                            ContactGroup g = (ContactGroup) roster.getGroups().get("0"); //$NON-NLS-1$
                            if (g.getContactImpls().isEmpty()) {
                                // clean up the faked group if it is now empty
                                roster.removeGroup("0"); //$NON-NLS-1$
                                session.sendGroupRemoved(0, null, encodeGroups(contactArray()), "0", null); //$NON-NLS-1$
                            }
                        } else {
                            // check if anything remains
                            List groupList = roster.getGroupsOfContact(address);
                            if (groupList.isEmpty()) {
                                // move the contact to the faked group
                                if (!roster.hasGroup("0")) { //$NON-NLS-1$
                                    // create the faked group only if needed
                                    roster.replaceGroup("0", "Other Contacts"); //$NON-NLS-1$ //$NON-NLS-2$
                                    if (contactsLoaded) {
                                        session.sendGroupAdded(0, null, encodeGroups(contactArray()), "Other Contacts", "0"); //$NON-NLS-1$ //$NON-NLS-2$
                                    }
                                }
                                roster.addContactToNamedGroup(ri, "Other Contacts", "0"); //$NON-NLS-1$ //$NON-NLS-2$
                                session.sendContactMoved(0, null, encodeGroups(contactArray()), address, groupId, "0", null, null); //$NON-NLS-1$
                            } else {
                                session.sendContactRemoved(0, null, encodeGroups(contactArray()), address, groupId, null);
                            }
                        }
                    }
                }
            } else {
                // group action
                if ("add".equals(action)) { //$NON-NLS-1$
                    // A group add notifies the client only after loading, while update and remove
                    // notify it at once.
                    roster.replaceGroup(groupId, name);
                    if (contactsLoaded) {
                        session.sendGroupAdded(0, null, encodeGroups(contactArray()), name, groupId);
                    }
                } else if ("update".equals(action)) { //$NON-NLS-1$

                    roster.setGroupName(groupId, name);
                    session.sendGroupRenamed(0, null, encodeGroups(contactArray()), groupId, null, name);
                } else if ("remove".equals(action)) { //$NON-NLS-1$
                    roster.removeGroup(groupId);
                    session.sendGroupRemoved(0, null, encodeGroups(contactArray()), groupId, name);
                }
            }
        } else if ((o = getObject(event, "contactEvent")) != null) { //$NON-NLS-1$
            String action = getString(o, "action"); //$NON-NLS-1$
            String address = normalizeUri(getString(o, "uri")); //$NON-NLS-1$
            String name = getString(o, "name"); //$NON-NLS-1$
            String iconUri = getString(o, "iconUri"); //$NON-NLS-1$
            String busy = getString(o, "note"); //$NON-NLS-1$
            String oof = getString(o, "oof"); //$NON-NLS-1$
            String aj_status = getString(o, "presence"); //$NON-NLS-1$
            String aj_availability = getString(o, "availability"); //$NON-NLS-1$
            if (name != null) {
                name = decodeMessage(name);
            }
            if (busy != null) {
                busy = decodeMessage(busy);
            }
            if (oof != null) {
                oof = decodeMessage(oof);
            }
            // An event about the user's own address updates the self entry; the client gets a
            // presence packet only when availability, priority or status text changed, and only
            // after loading.
            if (roster.getSelfContactId().equalsIgnoreCase(address)) {
                roster.setSelfDisplayName(name);

                // determine if any presence information has changed
                boolean oldAvailable = roster.isSelfAvailable();
                int oldPriority = roster.getSelfPriority();
                String oldStatus = roster.getSelfStatusText();

                // apply new presence information
                StatusMapper.applyPresence(roster, aj_status, aj_availability, presenceFlags);
                boolean presenceChanged = false;
                boolean newAvailable = roster.isSelfAvailable();
                int newPriority = roster.getSelfPriority();
                if (oldAvailable != newAvailable) {
                    presenceChanged = true;
                }
                if (oldPriority != newPriority) {
                    presenceChanged = true;
                }

                // The note wins over oof unless it is empty, following preferNonEmpty.
                String newStatus = preferNonEmpty(busy, oof);
                if (newStatus != null && !newStatus.equals(oldStatus)) {
                    presenceChanged = true;
                    roster.setSelfStatusText(newStatus);
                }

                if (contactsLoaded && presenceChanged) {
                    session.sendPresence(roster.getSelfContactId(), roster.isSelfAvailable(), false, roster.getSelfPriority(), roster.getSelfStatusText());
                }
            } else if (isBlockedDomain(address)) {
                // Drop contacts that belong to blocked domains
                return;
            } else if ("add".equals(action)) { //$NON-NLS-1$
                RosterItem ri = roster.findContact(address);

                if (name == null || name.length() == 0) {
                    name = address;
                }

                // A new contact goes into group "0", created as All Contacts when there are no
                // groups or Other Contacts otherwise; refreshSpecialGroups renames it after the
                // batch.
                if (ri == null) {
                    ri = new RosterItem(address, name);
                    int iconKey = 0;
                    // The icon key is the absolute hash of the icon URL, so a hash of -42 gives
                    // 42; it is stored as the contact's flags and in iconUrls so onErrorCode can
                    // find the URL.
                    if (iconUri != null && iconUri.length() != 0) {
                        iconKey = Math.abs(iconUri.hashCode());
                        iconUrls.put(iconKey, iconUri);
                        ri.setTag(Boolean.TRUE);
                    }
                    ri.setFlags(iconKey);

                    // create the faked group if it does not exist yet
                    if (!roster.hasGroup("0")) { //$NON-NLS-1$
                        String groupName = roster.getGroups().isEmpty() ? "All Contacts" : "Other Contacts"; //$NON-NLS-1$ //$NON-NLS-2$
                        roster.replaceGroup("0", groupName); //$NON-NLS-1$
                        if (contactsLoaded) {
                            session.sendGroupAdded(0, null, encodeGroups(contactArray()), groupName, "0"); //$NON-NLS-1$
                        }
                    }

                    // move into faked group
                    roster.addContactToNamedGroup(ri, null, "0"); //$NON-NLS-1$
                    // After loading, the contact is announced and then its block state: an acl
                    // remembered in pendingBlockedUsers is applied and sent through
                    // onStatusUpdate, otherwise the current state is reported.
                    if (contactsLoaded) {
                        session.sendContactAdded(0, null, encodeGroups(contactArray()), name, address, null, "0", null, ri.getId2()); //$NON-NLS-1$

                        // apply any pending block/unblock requests to
                        // this contact
                        if (pendingBlockedUsers.containsKey(address)) {
                            ri.setHidden(pendingBlockedUsers.remove(address).booleanValue());
                            onStatusUpdate(address, ri.isFavorite());
                        } else {
                            session.sendContactBlocked(0, encodeGroups(contactArray()), null, address, ri.isFavorite());
                        }
                    }
                } else {
                    // A known contact only gets its display name refreshed before presence is
                    // applied.
                    ri.setDisplayName(name);
                }

                StatusMapper.applyPresence(ri, aj_status, aj_availability, presenceFlags);

                String status = preferNonEmpty(busy, oof);
                if (status != null) {
                    ri.setStatusText(status);
                }
                if (contactsLoaded) {
                    session.sendPresence(address, ri.isOnline(), false, ri.getPriority(), ri.getStatusText());
                }
            } else if ("update".equals(action)) { //$NON-NLS-1$
                RosterItem ri = roster.findContact(address);

                if (ri != null) {
                    // only update the client if the display name changed
                    if (name != null && !name.equals(ri.getName())) {
                        ri.setDisplayName(name);
                        session.sendDisplayName(0, null, address, name, encodeGroups(contactArray()));
                    }

                    // A change is detected by comparing priority before and after StatusMapper,
                    // plus the status text; one presence packet covers both.
                    int oldState = ri.getPriority();

                    // apply the presence status
                    StatusMapper.applyPresence(ri, aj_status, aj_availability, presenceFlags);

                    // detect if a status update must be sent to the client
                    boolean stateChanged = oldState != ri.getPriority();

                    String oldStatus = ri.getStatusText();

                    String status = preferNonEmpty(busy, oof);
                    if (status != null && !status.equals(oldStatus)) {
                        ri.setStatusText(status);
                        stateChanged = true;
                    }
                    if (stateChanged) {
                        session.sendPresence(address, ri.isOnline(), false, ri.getPriority(), ri.getStatusText());
                    }

                    // A new icon URL is recorded and pushed to the client at once through
                    // onErrorCode.
                    if (iconUri != null && iconUri.length() > 0) {
                        int iconKey = Math.abs(iconUri.hashCode());
                        ri.setFlags(iconKey);
                        iconUrls.put(iconKey, iconUri);
                        ri.setTag(Boolean.TRUE);
                        onErrorCode(iconKey);
                    }
                }
            } else if ("remove".equals(action)) { //$NON-NLS-1$
                RosterItem ri = roster.findContact(address);
                if (ri == null) {
                    return;
                }
                // The contact's isFavorite value is kept in pendingBlockedUsers so a later add
                // event for the same address restores it.
                pendingBlockedUsers.put(address, ri.isFavorite());
                roster.updateContact(ri);

                session.sendContactRemoved(0, null, encodeGroups(contactArray()), address, null, null);
            }
        } else if ((o = getObject(event, "imEvent")) != null) { //$NON-NLS-1$
            String action = getString(o, "action"); //$NON-NLS-1$
            String imId = getString(o, "imId"); //$NON-NLS-1$
            // The local conversation id mapped to the server imId, or null for an IM not seen
            // before.
            String conversationId = roster.findConversationByImId(imId);

            if ("add".equals(action)) { //$NON-NLS-1$
                String imState = getString(o, "imState"); //$NON-NLS-1$
                String inviters = getString(o, "inviters"); //$NON-NLS-1$
                String inviterName = getString(o, "inviterName"); //$NON-NLS-1$
                String message = getString(o, "message"); //$NON-NLS-1$
                if (message != null) {
                    message = decodeMessage(message);
                }
                // inviters is space-separated and its first entry is treated as the inviter.
                String[] inviterArray = inviters.split(" "); //$NON-NLS-1$

                if ("connecting".equals(imState)) { //$NON-NLS-1$
                    String inviter = normalizeUri(inviterArray[0]);
                    // An invitation from a blocked domain is refused with StopIm and its id
                    // remembered in stoppedImIds so the events that follow for it are swallowed.
                    if (isBlockedDomain(inviter)) {
                        stoppedImIds.add(imId);
                        CwaJsonObject methodObj2 = new CwaJsonObject();
                        methodObj2.put("RequestId", requestCounter.incrementAndGet()); //$NON-NLS-1$
                        methodObj2.put("MethodName", "StopIm"); //$NON-NLS-1$ //$NON-NLS-2$
                        methodObj2.put("IMID", imId); //$NON-NLS-1$
                        CwaJsonArray arr2 = new CwaJsonArray();
                        arr2.add(methodObj2);
                        CwaJsonObject o2 = new CwaJsonObject();
                        o2.put("AJAXVersion", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
                        o2.put("methods", arr2); //$NON-NLS-1$
                        sendRequest(o2);
                    } else {
                        // Otherwise the IM is attached to the inviter's existing conversation or a
                        // newly generated one, and a non-empty first message is relayed.
                        if (conversationId == null) {
                            // silently create conversation if it does
                            // not exist
                            conversationId = roster.getConversationJid(inviter);
                            if (conversationId == null) {
                                conversationId = ImEntity.generateConversationId();
                            }
                            roster.addConversation(conversationId, imId, inviter);
                            roster.getConversation(conversationId).setContactName(inviter);
                        }
                        // relay initial message
                        if (message != null && message.length() > 0) {
                            session.sendIncomingMessage(inviter, inviterName, null, conversationId, message);
                        }
                    }
                }
            } else if ("addUser".equals(action)) { //$NON-NLS-1$
                // The participant is recorded, and the client is told only when the conversation
                // is active.
                String uri = normalizeUri(getString(o, "uri")); //$NON-NLS-1$
                if (!roster.hasResource(conversationId, uri)) {
                    roster.addConversation(conversationId, imId, uri);
                }
                if (roster.isConversationActive(conversationId)) {
                    RosterItem ri = roster.findContact(uri);
                    session.sendParticipantJoined(conversationId, null, null, uri, ri == null ? null : ri.getName());
                    session.sendParticipantAdded(0, null, conversationId, uri, null);
                }
            } else if ("update".equals(action)) { //$NON-NLS-1$
                String imState = getString(o, "imState"); //$NON-NLS-1$
                // On connected, the name-ready flag is cleared and, for an active conversation,
                // the client is told it started and who is in it. A stopped IM id is removed from
                // the list here and otherwise ignored.
                if ("connected".equals(imState) && !stoppedImIds.remove(imId)) { //$NON-NLS-1$
                    roster.resetNameReady(imId);
                    if (roster.isConversationActive(conversationId)) {
                        String contact = roster.getConversation(conversationId).getContactName();
                        if (contact != null) {
                            RosterItem ri = roster.findContact(contact);
                            session.sendConversationStarted(null, null, conversationId, contact, ri == null ? null : ri.getName(), null);
                            for (String participant : roster.getResources(conversationId)) {
                                ri = roster.findContact(participant);
                                session.sendParticipantJoined(conversationId, null, null, participant, ri == null ? null : ri.getName());
                                session.sendParticipantAdded(0, null, conversationId, participant, null);
                            }
                        }
                    }
                }
            } else if ("updateUser".equals(action)) { //$NON-NLS-1$
                String uri = normalizeUri(getString(o, "uri")); //$NON-NLS-1$
                String isTyping = getString(o, "isTyping"); //$NON-NLS-1$
                if (isTyping != null) {
                    session.sendTyping(uri, Boolean.parseBoolean(isTyping), conversationId);
                }
            } else if ("remove".equals(action)) { //$NON-NLS-1$
                // For an IM this session did not stop: a still-flagged IM closes the conversation,
                // an active one reports each participant leaving; iterating a copy lets
                // removeResource change the list.
                if (!stoppedImIds.remove(imId)) {
                    if (roster.isNameReady(imId)) {
                        session.sendConversationClosed(conversationId);
                    } else if (roster.isConversationActive(conversationId)) {
                        List<String> resourceList = roster.getResources(conversationId);
                        if (resourceList != null) {
                            for (String uriResource : new LinkedList<String>(resourceList)) {
                                roster.removeResource(conversationId, uriResource);
                                session.sendParticipantLeft(conversationId, uriResource);
                            }
                        }
                    }
                    roster.removeName(imId);
                }
            } else if ("removeUser".equals(action)) { //$NON-NLS-1$
                String uri = normalizeUri(getString(o, "uri")); //$NON-NLS-1$
                String warningCode = getString(o, "warningCode"); //$NON-NLS-1$
                String responseCode = getString(o, "responseCode"); //$NON-NLS-1$
                // warningCode 309 with responseCode 606 reports a failed message with status 125
                // instead of a departure.
                if ("309".equals(warningCode) && "606".equals(responseCode)) { //$NON-NLS-1$ //$NON-NLS-2$
                    session.sendMessageFailed(125, conversationId);
                } else {
                    roster.removeResource(conversationId, uri);
                    session.sendParticipantLeft(conversationId, uri);
                }
            } else if ("receive".equals(action)) { //$NON-NLS-1$
                // Incoming text goes to the active conversation, or arrives as a standalone
                // incoming message with no conversation id.
                String uri = normalizeUri(getString(o, "uri")); //$NON-NLS-1$
                String message = getString(o, "message"); //$NON-NLS-1$
                if (message != null) {
                    message = decodeMessage(message);
                }
                RosterItem ri = roster.findContact(uri);
                if (roster.isConversationActive(conversationId)) {
                    session.sendConversationMessage(uri, ri == null ? null : ri.getName(), (String[]) null, conversationId, message);
                } else {
                    session.sendIncomingMessage(uri, ri == null ? null : ri.getName(), null, null, message);
                }
            }
        } else if ((o = getObject(event, "QueryTimeoutEvent")) != null) { //$NON-NLS-1$
            // Sets the delay before the next poll; onHttpResponse resets it to 0 right after
            // scheduling that poll.
            Integer i = Integer.valueOf(o.getInt("Value")); //$NON-NLS-1$
            this.queryTimeoutMs = i;
        } else if ((o = getObject(event, "aclEvent")) != null) { //$NON-NLS-1$
            String action = getString(o, "action"); //$NON-NLS-1$
            String acl = getString(o, "acl"); //$NON-NLS-1$
            String users = getString(o, "users"); //$NON-NLS-1$
            // allow and block set each known contact's hidden flag and report it after loading,
            // while unknown contacts wait in pendingBlockedUsers; prompt is ignored, and pending
            // forwards the single address as an authorization request.
            if ("add".equals(action)) { //$NON-NLS-1$
                if ("allow".equals(acl) || "block".equals(acl)) { //$NON-NLS-1$ //$NON-NLS-2$
                    if (users != null) {
                        String[] userList = users.split(" "); //$NON-NLS-1$
                        for (String str : userList) {
                            String address = normalizeUri(str);
                            if (isBlockedDomain(address)) {
                                continue;
                            }
                            RosterItem ri = roster.findContact(address);
                            if (ri != null) {
                                pendingBlockedUsers.remove(address);
                                boolean isHidden = "block".equals(acl); //$NON-NLS-1$
                                ri.setHidden(isHidden);
                                if (contactsLoaded) {
                                    session.sendContactBlocked(0, encodeGroups(contactArray()), null, address, ri.isFavorite());
                                }
                            } else {
                                // remember the acl for contacts not yet known
                                pendingBlockedUsers.put(address, "block".equals(acl)); //$NON-NLS-1$
                            }
                        }
                    }
                } else if ("prompt".equals(acl)) { //$NON-NLS-1$
                } else if ("pending".equals(acl)) { //$NON-NLS-1$
                    if (users != null) {
                        String address = normalizeUri(users);
                        if (!isBlockedDomain(address)) {
                            session.sendAuthorizationRequest(address, null);
                        }
                    }
                }
            }
        } else if ((o = getObject(event, "requestEvent")) != null) { //$NON-NLS-1$
            String action = getString(o, "action"); //$NON-NLS-1$
            String requestId = getString(o, "requestId"); //$NON-NLS-1$
            String request = getString(o, "request"); //$NON-NLS-1$
            // A failed SendMessage reports status 125 for the 309/606 pair, found through imId,
            // and 100 otherwise, looked up by the request id; other requestEvents are only logged.
            if ("fail".equals(action) && "LcwSendMessageRequest".equals(request)) { //$NON-NLS-1$ //$NON-NLS-2$
                StringBuilder logMsg = new StringBuilder();
                logMsg.append(request).append(' ');
                logMsg.append(requestId).append(' ');
                logMsg.append(action);
                ProxyLog.logAtLevel(100, logMsg.toString());
                String warningCode = getString(o, "warningCode"); //$NON-NLS-1$
                String responseCode = getString(o, "responseCode"); //$NON-NLS-1$
                if ("309".equals(warningCode) && "606".equals(responseCode)) { //$NON-NLS-1$ //$NON-NLS-2$
                    String imId = getString(o, "imId"); //$NON-NLS-1$
                    String conversationId = roster.findConversationByImId(imId);
                    session.sendMessageFailed(125, conversationId);
                } else {
                    String contactId = roster.findNameByResource(requestId);
                    session.sendMessageFailed(100, contactId);
                }
            } else {
                StringBuilder logMsg = new StringBuilder();
                logMsg.append(request).append(' ');
                logMsg.append(requestId).append(' ');
                logMsg.append(action);
                ProxyLog.logAtLevel(2, logMsg.toString());
            }
        }
    }

    /**
     * Decides, only when filtering is enabled, whether an address belongs to a refused domain. The
     * domain is the lower-cased text after the first '@' (the whole string when there is none),
     * checked against forbiddenDomains and then against literal prefixes chosen by label count,
     * one for two labels and one for three.
     */
    private boolean isBlockedDomain(String uri) {
        if (!filterForbiddenDomains) {
            return false;
        }
        String domain = uri.substring(uri.indexOf('@') + 1).toLowerCase();
        if (forbiddenDomains.contains(domain)) {
            return true;
        }
        switch (domain.split("\\.").length) { //$NON-NLS-1$
        // second level domains (e.g. aol.com)
        case 2:
            return domain.startsWith("aol."); //$NON-NLS-1$
        // third level domains (e.g. aol.com.jp)
        case 3:
            return domain.startsWith("aol.com."); //$NON-NLS-1$
        }
        return false;
    }

    /**
     * Waits for the close to complete, then clears the field so the next pollChannel opens a new
     * connection.
     */
    private void closeConnection() {
        if (ioSession != null) {
            ioSession.close().join();
            ioSession = null;
        }
    }

    /**
     * Reads the Return of the first event when it is a ResponseEvent, so
     * {"Events":[{"ResponseEvent":{"Return":"12"}}]} gives 12; any other shape gives null.
     */
    public String extractReturn(CwaJsonObject o) throws ServerException {
        String returnVal = null;
        CwaJsonObject response;
        if (o.has("Events")) { //$NON-NLS-1$
            CwaJsonArray arr = o.getArray("Events"); //$NON-NLS-1$
            if (arr.size() > 0 && (response = getObject(arr.getObject(0), "ResponseEvent")) != null) { //$NON-NLS-1$
                returnVal = getString(response, "Return"); //$NON-NLS-1$
            }
        }
        return returnVal;
    }

    /**
     * Logs the raw reply and extracts its Return value; null or malformed input is logged as
     * invalid content and yields null, which callers treat as failure.
     */
    public String parseResponse(String rawResponse) throws ServerException {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("CWA Server -> IM Proxy\n["); //$NON-NLS-1$
        logBuilder.append(rawResponse);
        logBuilder.append("]"); //$NON-NLS-1$
        ProxyLog.logAtLevel(100, logBuilder.toString());

        CwaJsonObject responseObject;
        try {
            responseObject = new CwaJsonObject(rawResponse);
            return extractReturn(responseObject);

        } catch (Exception e) {
            logMessage(1, ProxyLog.lookupKey("CWA_INVALID_CONTENT_TYPE"), rawResponse); //$NON-NLS-1$
        }

        return null;
    }

    /**
     * Handles a ProxyHttpResponse from the poll connection; any other object, or any call while
     * offline, is ignored. It stores Set-Cookie values, completes a CONNECT tunnel, and on 200
     * parses the JSON events and schedules the next poll; 401 and 407 store a challenge for the
     * next poll to answer; 482 and 488 recover the session; other statuses throw ServerException.
     */
    public void onHttpResponse(Object o) throws HttpException, ServerException, LoginException {
        if (!online) {
            return;
        } else if (o instanceof ProxyHttpResponse) {
            ProxyHttpResponse response = (ProxyHttpResponse) o;
            int retCode = response.getStatusAsInt();
            if (retCode != 200 && retCode != 401) {
                logValue(4, "OPEN GET response code", retCode); //$NON-NLS-1$
            }

            // receive cookies
            HttpHeader cookieHeader = response.getHeader("Set-Cookie"); //$NON-NLS-1$
            // Each Set-Cookie header in the chain is parsed with the default cookie spec for host,
            // port and path / and stored in httpState, which both run and executeRequest read.
            if (cookieHeader != null) {
                final CookieSpec policy = CookiePolicy.getDefaultSpec();
                do {
                    Cookie[] cookies = policy.parse(host, port, "/", secure, cookieHeader.getValueAsString()); //$NON-NLS-1$
                    for (Cookie cookie : cookies) {
                        httpState.addCookie(cookie);
                    }
                    cookieHeader = cookieHeader.getNextHeader();
                } while (cookieHeader != null);
            }

            HttpHeader contentHeader = response.getHeader("Content-Type"); //$NON-NLS-1$
            // A reply without Content-Type is only acted on when it is the proxy's 200 Connection
            // established: SSL is started on the tunnel and the waiting poll is scheduled.
            if (contentHeader == null) {
                if (retCode == 200 && response.getStatusPhrase().equals("Connection established")) { //$NON-NLS-1$
                    tunnelEstablished = false;
                    // initiate TLS
                    ProxyIoHandler.enableSsl(ioSession);
                    // schedule our first request
                    scheduleNextPoll();
                }
                return;
            }

            String contentType;
            String contentCharset = "UTF-8"; //$NON-NLS-1$
            String s = contentHeader.getValueAsString();
            // Splits type and charset, defaulting to UTF-8: text/json; charset="utf-8" gives type
            // text/json and charset utf-8 with the quotes removed.
            int colon = s.indexOf(':');
            int semi = s.indexOf(';', colon);
            if (semi == -1) {
                contentType = s.substring(colon + 1).trim();
            } else {
                contentType = s.substring(colon + 1, semi).trim();
                String param = s.substring(semi + 1).trim();
                if (param.toLowerCase().startsWith("charset=")) { //$NON-NLS-1$
                    contentCharset = param.substring(8).replace("\"", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }

            byte[] byteData;
            String stringData = "";//$NON-NLS-1$

            switch (retCode) {
            case 200: {
                // reset auth scheme challenges on successful requests
                proxyNtlmScheme = null;
                serverAuthScheme = null;
                proxyChallengeCount = 0;
                authChallengeCount = 0;

                if (!reloginEnabled) {
                    // drop the saved session token so that no session is
                    // recovered
                    sessionToken = null;
                }
                if (JSON_CONTENT_TYPE.equals(contentType)) {
                    try {
                        byteData = response.getContent();
                        stringData = new String(byteData, contentCharset);

                        // Turns stray backslashes into literal ones before parsing: an escaped
                        // CRLF pair stays, an escaped quote stays an escape unless followed by }}
                        // or by a comma, space and quote, where the backslash is doubled so the
                        // quote closes the string, and any other backslash is doubled, so C:\dir
                        // becomes C:\\dir.
                        if (backslashWorkaround) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < stringData.length();) {
                                char c = stringData.charAt(i);
                                if (c == '\\') {
                                    char cn = stringData.charAt(i + 1);
                                    switch (cn) {
                                    case 'r':
                                        // keep an escaped CRLF pair as is
                                        if (stringData.indexOf("\\n", i) == i + 2) { //$NON-NLS-1$
                                            sb.append("\\r\\n"); //$NON-NLS-1$
                                            i += 4;
                                            continue;
                                        } else {
                                            sb.append("\\\\"); //$NON-NLS-1$
                                            i++;
                                            continue;
                                        }
                                    case '"':
                                        // an escaped quote is kept as an escape
                                        // unless it ends the payload or a
                                        // typing notification
                                        boolean seenTypingNotify = false;
                                        boolean seenEndOfPayload = false;
                                        int endOfPayload = stringData.indexOf('"', i + 2);
                                        if (stringData.indexOf("}}", i) == i + 2 && endOfPayload - i < 4) { //$NON-NLS-1$
                                            seenEndOfPayload = true;
                                        }
                                        if (stringData.indexOf(", ", i) == i + 2 && endOfPayload - i == 4) { //$NON-NLS-1$
                                            seenTypingNotify = true;
                                        }
                                        if (!seenEndOfPayload && !seenTypingNotify) {
                                            sb.append("\\"); //$NON-NLS-1$
                                        } else {
                                            sb.append("\\\\"); //$NON-NLS-1$
                                        }
                                        i++;
                                        continue;
                                    default:
                                        sb.append("\\\\"); //$NON-NLS-1$
                                        i++;
                                        continue;
                                    }
                                }
                                sb.append(c);
                                i++;
                            }
                            stringData = sb.toString();
                        }

                        CwaJsonObject json = new CwaJsonObject(stringData);
                        StringBuilder logMessageBuilder = new StringBuilder();
                        logMessageBuilder.append('\n').append(sanitizeEvents(json).toString(2));                 
                         
                        logMessage(100, "CWA Server -> IM Proxy", logMessageBuilder.toString()); //$NON-NLS-1$
                        
                        if (json.has("Events")) { //$NON-NLS-1$
                            CwaJsonArray arr = json.getArray("Events"); //$NON-NLS-1$
                            // delay the acl events until the contact events
                            // have been processed
                            Vector<CwaJsonObject> aclEvents = new Vector<CwaJsonObject>();
                            // Marks a batch that carried contact events; only such a batch
                            // triggers the deferred acl events and the initial roster.
                            boolean seenServerContList = false;
                            for (int i = 0; i < arr.size(); i++) {
                                CwaJsonObject innerObj = arr.getObject(i);
                                seenServerContList |= innerObj.has("contactEvent"); //$NON-NLS-1$
                                if (!contactsLoaded && innerObj.has("aclEvent")) { //$NON-NLS-1$
                                    aclEvents.add(innerObj);
                                } else {
                                    handleEvent(innerObj);
                                }
                            }
                            // adjust group names after processing all
                            // events
                            refreshSpecialGroups();
                            // apply delayed ACL events
                            if (seenServerContList && !contactsLoaded) {
                                // Acl events run after the contacts exist so they apply to them;
                                // the roster is then sent and contactsLoaded set, so later events
                                // notify the client directly. A roster too big for one packet ends
                                // the session with status 120.
                                try {
                                    for (CwaJsonObject e : aclEvents) {
                                        handleEvent(e);
                                    }
                                    sendInitialRoster();
                                    contactsLoaded = true;
                                } catch (PacketTooBigException e) {
                                    session.sendSessionError(120, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
                                    closeConnection();
                                    throw new ServerException();
                                }
                            }
                            // The next poll is scheduled before queryTimeoutMs returns to 0, so a
                            // QueryTimeoutEvent in this batch delays only that poll: Value 5000
                            // delays it 5 seconds, and later polls go out at once.
                            scheduleNextPoll();
                            queryTimeoutMs = 0;
                        } else {
                            // A JSON reply without Events ends the session with status 301.
                            logMessage(1, ProxyLog.lookupKey("CWA_INVALID_JSON_CONTENT"), contentType + " " + stringData); //$NON-NLS-1$ //$NON-NLS-2$
                            session.sendSessionError(301, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
                            closeConnection();
                            throw new ServerException();
                        }
                    } catch (UnsupportedEncodingException e) {
                        ProxyLog.logException(1, e);
                        session.sendSessionError(300, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        closeConnection();
                        throw new ServerException();
                    } catch (ParseException e) {
                        logMessage(1, ProxyLog.lookupKey("CWA_INVALID_JSON_CONTENT"), contentType + " " + stringData); //$NON-NLS-1$ //$NON-NLS-2$
                        logMessage(1, ProxyLog.lookupKey("CWA_INVALID_JSON_CONTENT"), e.getMessage()); //$NON-NLS-1$
                        session.sendSessionError(301, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        closeConnection();
                        throw new ServerException();
                    } catch (ProxyProtocolException ex) {
                        // The stall detected in handleEvent reports 103 and signs out through
                        // onAuthResult.
                        session.sendSessionError(103, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        onAuthResult(null);
                    } catch (Exception e) {
                        ProxyLog.logException(1, e);
                        session.sendSessionError(300, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        closeConnection();
                        throw new ServerException();
                    }
                } else {
                    logMessage(1, ProxyLog.lookupKey("CWA_INVALID_CONTENT_TYPE"), contentType); //$NON-NLS-1$
                    session.sendSessionError(301, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    closeConnection();
                    throw new ServerException();
                }
            }
                break;
            case 401: {
                // A 401 is acted on only with the status phrase Access Denied; the first NTLM or
                // Basic challenge in the header chain is stored in serverAuthScheme and answered
                // by the next poll. Challenges beyond two NTLM rounds or one Basic round throw
                // LoginException.
                if ("Access Denied".equalsIgnoreCase(response.getStatusPhrase())) { //$NON-NLS-1$
                    HttpHeader authHeader = response.getHeader("WWW-Authenticate"); //$NON-NLS-1$
                    if (authHeader != null) {
                        do {
                            s = authHeader.getValueAsString();
                            if ((proxyNtlmScheme == null || !proxyNtlmScheme.getSchemeName().equals("NTLM")) && s.startsWith("NTLM")) { //$NON-NLS-1$ //$NON-NLS-2$
                                if (authChallengeCount > 1) {
                                    throw new LoginException();
                                } else if (serverAuthScheme == null) {
                                    serverAuthScheme = AuthPolicy.getAuthScheme("NTLM"); //$NON-NLS-1$
                                    authChallengeCount = 0;
                                }
                                serverAuthScheme.processChallenge(s);
                                break;
                            }
                            if (s.startsWith("Basic")) { //$NON-NLS-1$
                                if (authChallengeCount > 0) {
                                    throw new LoginException();
                                } else if (serverAuthScheme == null) {
                                    serverAuthScheme = AuthPolicy.getAuthScheme("Basic"); //$NON-NLS-1$
                                    authChallengeCount = 0;
                                }
                                serverAuthScheme.processChallenge(s);
                                break;
                            }
                            authHeader = authHeader.getNextHeader();
                        } while (authHeader != null);
                        authChallengeCount++;
                        scheduleNextPoll();
                    }
                }
                break;
            }
            case 407: { // Proxy-Authentication-Required
                // For HTTPS the next poll has to send CONNECT again; if the proxy asks to close
                // the connection it is dropped here and pollChannel opens a new one.
                if (secure) {
                    tunnelEstablished = true;
                    HttpHeader connectionHeader = response.getHeader("Connection"); //$NON-NLS-1$
                    // close the connection when the proxy asks for it
                    if (connectionHeader != null && "close".equalsIgnoreCase(connectionHeader.getValueAsString())) { //$NON-NLS-1$
                        closeConnection();
                    }
                }
                // The first NTLM or Basic proxy challenge is stored in proxyNtlmScheme for the
                // next poll, with the same round limits as the server case.
                HttpHeader proxyHeader = response.getHeader("Proxy-Authenticate"); //$NON-NLS-1$
                if (proxyHeader != null) {
                    do {
                        s = proxyHeader.getValueAsString();
                        if (s.startsWith("NTLM")) { //$NON-NLS-1$
                            if (proxyChallengeCount > 1) {
                                throw new LoginException();
                            } else if (proxyNtlmScheme == null) {
                                proxyNtlmScheme = AuthPolicy.getAuthScheme("NTLM"); //$NON-NLS-1$
                                proxyChallengeCount = 0;
                            }
                            proxyNtlmScheme.processChallenge(s);
                            break;
                        }
                        if (s.startsWith("Basic")) { //$NON-NLS-1$
                            if (proxyChallengeCount > 0) {
                                throw new LoginException();
                            } else if (proxyNtlmScheme == null) {
                                proxyNtlmScheme = AuthPolicy.getAuthScheme("Basic"); //$NON-NLS-1$
                                proxyChallengeCount = 0;
                            }
                            proxyNtlmScheme.processChallenge(s);
                            break;
                        }
                        proxyHeader = proxyHeader.getNextHeader();
                    } while (proxyHeader != null);
                    proxyChallengeCount++;
                    scheduleNextPoll();
                }
            }
                break;
            case 488:
            case 482:
                // attempt to recover the session
                serverAuthScheme = null;
                proxyNtlmScheme = null;
                recoverSession();
                break;
            default:
                serverAuthScheme = null;
                proxyNtlmScheme = null;
                throw new ServerException();
            }
        }
    }

    /**
     * With relogin enabled the session logs in again through applySessionParams, with
     * resyncPending set so the client gets a roster resync instead of a second login completion;
     * otherwise the client is disconnected with status 303.
     */
    private void recoverSession() throws ServerException {
        if (reloginEnabled) {
            // log back in with the existing session information
            resyncPending = true;
            applySessionParams(sessionMode, null, null, userId, sessionToken, "", 255, resource, getFlags(), null); //$NON-NLS-1$
        } else {
            reportError(303);
        }
    }

    /**
     * Tells the client why the session ends, then tears it down through disconnect.
     */
    public void reportError(int statusId) throws ServerException {
        session.sendDisconnect(statusId, null);
        disconnect();
    }

    /**
     * Logs a number tagged with the account's PIN and user id from MappingCache; when neither is
     * known, the JID itself is logged under the PIN key.
     */
    public void logValue(int level, String text, int value) {

        String pin = null;
        String favoriteId = null;
        String jid = getAccountJid();
        if (jid != null && jid.length() > 0) {
            MappingCache cache = MappingCache.getInstance();
            pin = cache.getPinOrNull(jid, false);
            favoriteId = cache.getUserIdOrNull(jid, false);
        }
        PaneLogAttribute attr = new PaneLogAttribute();
        if (pin != null) {
            attr.append(LogAttributeKeys.PIN_KEY, pin);
        }
        if (favoriteId != null) {
            attr.append(LogAttributeKeys.USER_ID, favoriteId);
        }
        if (pin == null && favoriteId == null && jid != null) {
            attr.append(LogAttributeKeys.PIN_KEY, jid);
        }
        attr.appendInt(text, value);
        ProxyLog.logAttributes(level, attr);
    }

    /**
     * Same tagging as logValue, for a text value.
     */
    public void logMessage(int level, String text, String message) {

        String pin = null;
        String favoriteId = null;
        String jid = getAccountJid();
        if (jid != null && jid.length() > 0) {
            MappingCache cache = MappingCache.getInstance();
            pin = cache.getPinOrNull(jid, false);
            favoriteId = cache.getUserIdOrNull(jid, false);
        }
        PaneLogAttribute attr = new PaneLogAttribute();
        if (pin != null) {
            attr.append(LogAttributeKeys.PIN_KEY, pin);
        }
        if (favoriteId != null) {
            attr.append(LogAttributeKeys.USER_ID, favoriteId);
        }
        if (pin == null && favoriteId == null && jid != null) {
            attr.append(LogAttributeKeys.PIN_KEY, jid);
        }
        attr.append(text, message);
        ProxyLog.logAttributes(level, attr);
    }

    /** Generate and write a HTTP request to the allocated transport */
    private final void writeRequest(String method, String host, String url, Map<String, String> headers) throws IOException {
        // Builds a raw HTTP/1.1 request line, a Host header, one line per header and a blank line,
        // and writes it as ISO-8859-1 bytes to ioSession, such as CONNECT host:443 HTTP/1.1 for a
        // tunnel or GET with the poll path. ioSession must already be open.
        StringBuilder r = new StringBuilder(method.toUpperCase()).append(' ');
        r.append(url).append(" HTTP/1.1\r\n"); //$NON-NLS-1$
        // just the host is needed
        r.append("Host: ").append(host).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                r.append(key).append(": ").append(value).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        r.append("\r\n"); //$NON-NLS-1$
        this.logMessage(100, "OPEN GET URL", url); //$NON-NLS-1$
        ioSession.write(ByteBuffer.wrap(r.toString().getBytes("ISO-8859-1"))); //$NON-NLS-1$
    }

    /**
     * Returns a copy, made by reparsing the JSON text so the object being sent is untouched, with
     * the first method's Message replaced by "..."; any other shape or an error returns the
     * original for logging.
     */
    private CwaJsonObject sanitizeRequest(CwaJsonObject o) {
        try {
            CwaJsonObject copy = new CwaJsonObject(o.toString());
            if (!copy.has("methods")) { //$NON-NLS-1$
                return o;
            }
            CwaJsonArray arr = copy.getArray("methods"); //$NON-NLS-1$
            if (arr.size() <= 0) {
                return o;
            }
            CwaJsonObject m = arr.getObject(0);
            if (!m.has("Message")) { //$NON-NLS-1$
                return o;
            }
            m.put("Message", "..."); //$NON-NLS-1$ //$NON-NLS-2$
            return copy;
        } catch (Exception e) {
        }
        return o;
    }

    /**
     * Replaces the first IM message payload with "..." before logging.
     */
    private CwaJsonObject sanitizeEvents(CwaJsonObject input) {
        // Only the first imEvent message found is masked; later ones in the same batch are logged
        // as received.
        try {
            CwaJsonObject copy = new CwaJsonObject(input.toString());
            // check for event streams
            if (copy.has("Events")) { //$NON-NLS-1$
                CwaJsonArray arr = copy.getArray("Events"); //$NON-NLS-1$
                for (int i = 0; i < arr.size(); i++) {
                    // check imEvent
                    CwaJsonObject m = arr.getObject(i);
                    if (m.has("imEvent")) { //$NON-NLS-1$
                        CwaJsonObject n = m.getObject("imEvent"); //$NON-NLS-1$
                        if (n.has("message")) { //$NON-NLS-1$
                            n.put("message", "..."); //$NON-NLS-1$ //$NON-NLS-2$
                            return copy;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return input;
    }

    /**
     * Schedules the next poll once, after the query timeout.
     */
    private synchronized void scheduleNextPoll() {
        // Schedules only while online, so disconnect ends the chain. lastPollTime is the due time,
        // such as now plus 5000 ms, which run compares with its actual start.
        if (online) {
            lastPollTime = System.currentTimeMillis() + queryTimeoutMs;
            reconnectFuture = ImProxyService.getScheduler().schedule(this, queryTimeoutMs, TimeUnit.MILLISECONDS);
        }
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * Draws from the same counter as the command builders, so the keep-alive never reuses an id
     * within one login.
     */
    public long nextRequestId() {
        return requestCounter.incrementAndGet();
    }

    /**
     * Returns primary unless it is null or empty and substitute is non-null: ("Busy", x) gives
     * Busy, ("", "Away") gives Away, (null, null) gives null, and ("", null) gives the empty
     * string.
     */
    private String preferNonEmpty(String primary, String substitute) {
        if (substitute != null) {
            if (primary != null) {
                primary = primary.length() != 0 ? primary : substitute;
            } else {
                primary = substitute;
            }
        }
        return primary;
    }
}
