package net.rim.protocol.im.service.cwa;

import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequests;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSubscribersEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.ObjectFactory;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSessionContext;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.security.tls.TlsContexts;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.utility.transport.http.SslConnectionParams;
import net.rim.web.httpproxy.AuthenticatedProxy;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.mina.common.IoSession;

/*
 * IM proxy session that signs in to an OCS 2007 server through its CWA command channel.
 */
public class CwaucSessionLogin extends AbstractImSession implements Runnable, CwaSessionHandler {
    private final static String imFormatHeader = "X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22";
    private final static String contentTypeXml = "text/xml";
	/**
	 * Inside the brackets "+-." is a range from '+' to '.', covering '+', ',', '-' and '.'. The
	 * second class is a union with '.', so a dot is not required: "host" matches as well as
	 * "a.b.com".
	 */
	private static final String domainRegex = "[\\w+-.]+[\\.[\\w+-.]]+";
	/**
	 * The user part excludes '@' and space, so the first '@' in a matching address is the
	 * separator.
	 */
	private static final String strictUserRegex = "[\\w!\"#$%&'()+,-./<=>?[\\\\]^`{|}~]+";
	/**
	 * Unlike strictUserRegex, this allows space and U+00A0 but no backslash, '"', '<', '>' or '?'.
	 */
	private static final String accountNameRegex = "[\\w!#$%&'()-.^`{}~ \u00a0]+";
	private static final Pattern strictEmailPattern = Pattern.compile("[\\w!\"#$%&'()+,-./<=>?[\\\\]^`{|}~]+@[\\w+-.]+[\\.[\\w+-.]]+");
	private static final Pattern looseEmailPattern = Pattern.compile("[\\w!#$%&'()-.^`{}~ \u00a0]+@[\\w+-.]+[\\.[\\w+-.]]+");
	private static final Pattern domainBackslashUserPattern = Pattern.compile("[\\w+-.]+[\\.[\\w+-.]]+\\\\[\\w!#$%&'()-.^`{}~ \u00a0]+");
	/**
	 * Unlike domainBackslashUserPattern, the domain part here is word characters only, so
	 * "CORP\\bob" matches and "corp.local\\bob" does not. Only this short form is considered for
	 * expansion in onLoginRequest.
	 */
	private static final Pattern backslashAccountPattern = Pattern.compile("\\w+\\\\[\\w!#$%&'()-.^`{}~ \u00a0]+");
	private final String host2;
	private final int port;

	// set from improxy.host.loadbalanced
	private final boolean verboseLogging;
	private static boolean noSharedHttpClient = false;
	private final int transportType;

	private final String userDomain;

	private BigInteger ackId;

    private ScheduledFuture pendingTask;
	private int errorCount;
	private int connectAttempts;
	private int authAttempts;
	private int authAttempts2;
	
	private final boolean https;
	private final String baseUrl;
	private final String commandUrl;
	ContactStore sessionStore;
	private IoSession ioSession;
    private boolean forceNtlm;

    private static boolean reloginEnabled;
	private static boolean filterForbiddenDomains;
	private static Set forbiddenDomains;

	private final List pendingRequests;
	private boolean busy;

	private String serverDomain;
	private String userName;

	private long pollWaitMillis = 0L;
	private long pollId = -1L;
	private final Map iconUrisByHash = Collections.synchronizedMap(new HashMap());

	private static Map iconCache = Collections.synchronizedMap(new HashMap());
	private HttpClient httpClient;
	private static HttpClient sharedHttpClient;
	private static boolean sharedClientCreated = false;
	private SSLContext sslContext;
	private SSLSessionContext sslSessionContext;
	private final HostConfiguration hostConfiguration;
	private HttpState httpState;
	private String proxyUsername;
	private String proxyPassword;
	private String proxyDomain;
	private String credentialRealm;
	private String domain;
	private AuthenticatedProxy activeProxy;
	private boolean formsOnly = false;
    private boolean integratedAuthFailed;
	private AuthScheme proxyAuthScheme;
	private AuthScheme authScheme;
	private Subject subject;
	private Subject proxySubject;
	private static Header connectionCloseHeader;
	private boolean formsAuthentication;
	private int getCount;

	private static final int maxRetries = 3;
	private LoginTracker syncState;
	private String cwaTicket;
	private BigInteger sid;
	
	private static final BigInteger zeroId = new BigInteger("0");
    private AtomicLong nextId;
    private final Map confIdsByRid = Collections.synchronizedMap(new HashMap());
    private final Map activeSessions = Collections.synchronizedMap(new HashMap());
	private String signInData;
	private Long lastActivityTime;

    private static boolean formsOnlyTesting = false;
    private static boolean throwOnFailure = false;
    private static boolean forbidRetry = false;
    private static boolean logEnabled = false;
	private Integer lastStatusCode;
	private Integer defaultContainerId;
	
	private static final String cwaPackage = "com.microsoft.schemas._2006._09.rtc.cwa";
	private static final String contactCardPackage = "com.microsoft.schemas._2006._09.sip.contactcard";
	private static final String statePackage = "com.microsoft.schemas._2006._09.sip.state";
	private static final String notePackage = "com.microsoft.schemas._2006._09.sip.note";
	private static final String userInfoPackage = "com.microsoft.schemas._2006._09.sip.options.userinformation";
	private static JAXBContext cwaContext;
	private static JAXBContext contactCardContext;
	private static JAXBContext stateContext;
	private static JAXBContext noteContext;
	private static JAXBContext userInfoContext;
	private Unmarshaller unmarshaller;
	private Marshaller marshaller;
	private final ObjectFactory objectFactory;
	
	private final Map lastPublishTimes = Collections.synchronizedMap(new HashMap());

	private final Map escalationModes = Collections.synchronizedMap(new HashMap());

	private final Map cookiesByKey = Collections.synchronizedMap(new HashMap());

	private final List pendingEchoConferenceIds = Collections.synchronizedList(new ArrayList());

	private boolean initialized = false;
	CwaSubscribersEventType pendingSubscribersEvent;
	
	private int lastDeviceState = 0;
	static {
        connectionCloseHeader = new Header("Connection", "close");
        
        CwaService cwaService = CwaService.getInstance();
        reloginEnabled = cwaService.getBooleanProperty("improxy.relogin", false);
        filterForbiddenDomains = cwaService.getBooleanProperty("improxy.filterforbiddendomains", false);
        // The built-in entry is always present. improxy.forbiddendomains adds to it after spaces
        // are removed and empty items skipped; for example, "a.com, ,b.com" adds "a.com" and
        // "b.com".
        forbiddenDomains = new HashSet();
        forbiddenDomains.add("jp.aol.com");
        String domainList = cwaService.getProperty("improxy.forbiddendomains");
        if(domainList != null)
        {
            domainList = domainList.replaceAll(" ", "");
            String domains[] = domainList.split(",");
            for(int i = 0; i < domains.length; i++)
                if(domains[i].length() > 0)
                    forbiddenDomains.add(domains[i]);

        }

        // A JAXBException is only logged and class initialization continues. The context that
        // failed and any after it stay null.
        try
        {
            cwaContext = JAXBContext.newInstance("com.microsoft.schemas._2006._09.rtc.cwa");
            contactCardContext = JAXBContext.newInstance("com.microsoft.schemas._2006._09.sip.contactcard");
            stateContext = JAXBContext.newInstance("com.microsoft.schemas._2006._09.sip.state");
            noteContext = JAXBContext.newInstance("com.microsoft.schemas._2006._09.sip.note");
            userInfoContext = JAXBContext.newInstance("com.microsoft.schemas._2006._09.sip.options.userinformation");
            if(Logger2.isVerbose())
            {
                Logger2.logLines(100, new String[] {
                    "JAXB Environment (cwa) = ", "com.microsoft.schemas._2006._09.rtc.cwa\n" + cwaContext
                });
                Logger2.logLines(100, new String[] {
                    "JAXB Environment (sip) = ", (new StringBuilder("com.microsoft.schemas._2006._09.sip.contactcard\n")).append(contactCardContext).append("\n").append("com.microsoft.schemas._2006._09.sip.state").append("\n").append(stateContext).append("\n").append("com.microsoft.schemas._2006._09.sip.note").append("\n").append(noteContext).append("\n").append("com.microsoft.schemas._2006._09.sip.options.userinformation").append("\n").append(userInfoContext).toString()
                });
            }
        }
        catch(JAXBException e)
        {
            Logger2.logLines(1, new String[] {
                "JAXBException for com.microsoft.schemas._2006._09.rtc.cwa", e.getMessage()
            });
        }
        formsOnlyTesting = cwaService.getBooleanProperty("improxy.cwa.formsbaseonly.testing", false);
    }
    private static Object monitorLock = new Object();
    private static boolean monitorEnabledDeclared = false;
    private static boolean staticInitDone = false;
    private static boolean integratedAuthSucceeded = false;

    public CwaucSessionLogin(String connectionId, String devicePin, PacketProcessorThread packetProcessor)
    {
        deviceIdentification = devicePin;
        final ImRequestSender imRequestSender = new ImRequestSender(connectionId, this, packetProcessor);
        serverListener = imRequestSender;
        pendingRequests = Collections.synchronizedList(new ArrayList());
        busy = false;
        integratedAuthFailed = false;
        formsAuthentication = false;
        
        CwaService cwaService = CwaService.getInstance();
        host2 = cwaService.getProperty("improxy.host", "localhost");
        verboseLogging = cwaService.getBooleanProperty("improxy.host.loadbalanced", false);
        transportType = cwaService.getIntProperty("improxy.transport", 1);
        https = transportType == 1;
        port = cwaService.getIntProperty("improxy.port", https ? 443 : 80);
        userDomain = cwaService.getProperty("improxy.userdomain");
        baseUrl = String.format("%s://%s:%s", new Object[] {
            https ? "https" : "http", host2, Integer.valueOf(port)
        });
        commandUrl = (new StringBuilder(String.valueOf(baseUrl))).append("/cwa/MainCommandHandler.ashx").toString();
        
        // There are three client choices. HTTPS with improxy.host.loadbalanced gets a private
        // client and SSL context, and its connection manager closes each connection after use.
        // improxy.host.loadbalanced or noSharedHttpClient alone gets a private client that keeps
        // its connection open. Otherwise all sessions share one client.
        if(https && verboseLogging)
        {
            SimpleHttpConnectionManager connectionManager = new SimpleHttpConnectionManager(true);
            try
            {
                sslContext = TlsContexts.createSslContext();
                sslSessionContext = sslContext.getClientSessionContext();
                // The client session cache holds at most one SSL session, and a timeout of 0 means
                // cached sessions never expire by age.
                sslSessionContext.setSessionCacheSize(1);
                sslSessionContext.setSessionTimeout(0);
                log(100, "SSL context established", (new StringBuilder("SSLContext@")).append(Integer.toHexString(sslContext.hashCode())).append(", SSLSessionContext@").append(Integer.toHexString(sslSessionContext.hashCode())).toString());
            }
            catch(NoSuchAlgorithmException e) { }
            catch(KeyManagementException e) { }
            connectionManager.setParams(new SslConnectionParams(sslContext));
            httpClient = new HttpClient(connectionManager);
            setupHttpClientParams();
        } else
        if(verboseLogging || noSharedHttpClient)
        {
            SimpleHttpConnectionManager connectionManager = new SimpleHttpConnectionManager(false);
            httpClient = new HttpClient(connectionManager);
            setupHttpClientParams();
        } else
        if(!sharedClientCreated)
        {
            // Only the first session to take the shared client sets its parameters; later sessions
            // reuse them unchanged.
            httpClient = sharedHttpClient = IMLayerSettings.getHttpClient();
            setupHttpClientParams();
            sharedClientCreated = true;
        } else
        {
            httpClient = sharedHttpClient;
        }
        hostConfiguration = new HostConfiguration();
        
        setServerCapability(32);
        setServerCapability(4096);
        setServerCapability(1024);
        setServerCapability(16384);
        log(3, "IM server information", (new StringBuilder("OCS2007/Office Communicator, ")).append(host2).append(":").append(port).toString());
        log(3, "CWA Command Channel", commandUrl);
        objectFactory = new ObjectFactory();
        
        try
        {
            // The JAXBContext is shared by all sessions, but marshallers and unmarshallers are not
            // thread-safe, so each session creates its own.
            unmarshaller = cwaContext.createUnmarshaller();
            marshaller = cwaContext.createMarshaller();
        }
        catch(JAXBException e)
        {
            log(1, "JAXBException for com.microsoft.schemas._2006._09.rtc.cwa", e.getMessage());
        }
    }
	
    /**
     * Disabling expect-continue sends the POST body without waiting for a 100 Continue reply. NTLM
     * is preferred over Basic when a server offers both.
     */
    private void setupHttpClientParams() {
        HttpClientParams httpClientParams = httpClient.getParams();
        StringBuffer buf = new StringBuffer("MDS_");
        buf.append(Version.getVersionString());
        buf.append(" (MSIE)");
        httpClientParams.setParameter("http.useragent", buf.toString());
        httpClientParams.setParameter("http.protocol.expect-continue", Boolean.FALSE);
        ArrayList authPrefs = new ArrayList(4);
        authPrefs.add("NTLM");
        authPrefs.add("Basic");
        httpClientParams.setParameter("http.auth.scheme-priority", authPrefs);
    }



    /*
     * It checks login data for OCS server.
     */
    protected boolean checkLoginData(final String userId, final String account) {
        // userId must match strictEmailPattern. Pattern.matcher throws on null, so callers reject
        // a null userId first.
        if (!CwaucSessionLogin.strictEmailPattern.matcher(userId).matches()) {
            serverListener.sendToUser(110, null, "", "");
            return false;
        }
        if (account == null || account.length() == 0
                || CwaucSessionLogin.looseEmailPattern.matcher(account).matches()
                || CwaucSessionLogin.domainBackslashUserPattern.matcher(account).matches()) {
            return true;
        }
        serverListener.sendToUser(110, null, "", "");
        return false;
    }


    /*
     * It logs in OCS server. It contains login workflow.
     */
    @Override
    public void onLoginRequest(final String aUserId, final String password,
            final int plan, final String tag, final String account) {
        int atOffset;

        log(4, "Client Version", clientVersion);
        // Clients without capability bit 0x400 are refused before the login data is checked or any
        // connection is made.
        if ((getClientCapabilities() & 0x400) == 0) {
            serverListener.sendToUser(126, null, "", "");
            log(3, "User", (new StringBuilder(String.valueOf(aUserId)))
                    .append(", Login request denied; device client is not ")
                    .append("compatible with OCS 2007").toString());
            return;
        }
        // A null or blank userId is dropped silently: no code is sent and the session is not
        // removed.
        if (aUserId == null || aUserId.trim().length() == 0) {
            return;
        }
        // checkLoginData has already sent code 110, so only the session removal is left here.
        if (!checkLoginData(aUserId, account)) {
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            return;
        }
        closeHttpConnection();
        init();
        userId = aUserId;
        atOffset = userId.indexOf(64);
        serverDomain = userId.substring(atOffset + 1);
        if (account == null || account.trim().length() == 0) {
            if (userDomain == null) {
                domain = serverDomain;
                this.account = userId;
            } else if (userDomain.endsWith("\\")) {
                // userDomain of the form DOM\ : drop the trailing backslash
                domain = userDomain.substring(0, userDomain.length() - 1);
                this.account = userDomain
                        + userId.substring(0, atOffset);
            } else if (userDomain.startsWith("@")) {
                domain = userDomain.substring(1);
                this.account = userId.substring(0, atOffset)
                        + userDomain;
            } else {
                domain = userDomain;
                this.account = userId.substring(0, atOffset + 1)
                        + userDomain;
            }
        } else {
            this.account = account;
            if (CwaucSessionLogin.backslashAccountPattern
                    .matcher(account).matches()) {
                final int backslashOffset = account.indexOf(92);
                final String domainName = account.substring(0,
                        backslashOffset);
                // Expansion happens only when the short domain before the backslash equals the
                // first label of serverDomain, compared case-sensitively. For example, account
                // "corp\\bob" with serverDomain "corp.example.com" stores "corp.example.com\\bob"
                // in sessionCookie, which the LoginException handler below tries as a second
                // account.
                if (domainName.equals(serverDomain.substring(0,
                        serverDomain.indexOf(46)))) {
                    sessionCookie = serverDomain
                            + "\\"
                            + account.substring(backslashOffset + 1);
                }
            }
        }
        // userName and domain are recomputed from the final account, replacing the domain set
        // above. Every account reaching here contains '@' or a backslash, and '@' is checked
        // first. For example, "CORP\\bob" yields userName "bob" and domain "CORP".
        atOffset = this.account.indexOf(64);
        if (atOffset == -1) {
            final int backslashOffset = this.account.indexOf(92);
            userName = this.account.substring(backslashOffset + 1);
            domain = this.account.substring(0, backslashOffset);
        } else {
            userName = this.account.substring(0, atOffset);
            domain = this.account.substring(atOffset + 1);
        }
        log(3, "SIP URI", aUserId);
        log(3, "Account", this.account);

        // The same duration is passed to every sign-in path below, including each fallback.
        final long statusDuration = PresenceCodes.getStatusDuration(plan);
        // avoid compiler complains about "might not be initialized"
        String attemptdUrl = null;

        // The inner try turns failures of integrated sign-in into a fallback to forms-based
        // authentication. The outer handlers map whatever escapes, including a failed fallback, to
        // one code for the device and remove this session. Signon, network, SSL, server, proxy,
        // HTTP and other failures are also reported to monitoring; authentication, login, logon
        // and refused-signon failures are not. UnknownHostException, NoRouteToHostException,
        // ConnectException, SSLException, SocketTimeoutException and HttpException all extend
        // IOException, so their handlers must stay above the IOException handler or the code will
        // not compile.
        try {
            // Forms-based authentication is used directly, with no integrated attempt, for HTTPS
            // with improxy.host.loadbalanced set or when improxy.cwa.formsbaseonly.testing is set.
            if (https && verboseLogging || formsOnlyTesting) {
                attemptdUrl = formsBasedAuthentication(password, statusDuration);
            } else {
                attemptdUrl = baseUrl + "/iwa/logon.html";
                log(100, "IM Proxy -> CWA Server", attemptdUrl);
                selectProxy(attemptdUrl);
                PostMethod method = null;
                try {
                    method = new PostMethod(attemptdUrl);
                    CwaRequests requests = objectFactory
                            .createCwaRequests();
                    requests.getLogonsAndInitiateSessionsAndTerminateSessions()
                            .add(objectFactory
                                    .createCwaRequestsLogon(buildLogonRequest()));
                    final byte[] bytes = marshalRequest(requests,
                            Logger2.isLoggingEnabled(100));

                    if (Logger2.isVerbose()) {
                        log(4, "IM Proxy -> CWA Server",
                                new String(bytes));
                    }

                    method.setRequestEntity(new ByteArrayRequestEntity(bytes));
                    method.addRequestHeader("Content-Type", "");
                    // With authentication handling off, HttpClient does not answer challenges
                    // itself, so an unauthorized response comes back to signinAndInitiateSession.
                    method.setDoAuthentication(false);

                    signinAndInitiateSession(method, statusDuration);
                } catch (final LoginException e) {
                    // A second integrated attempt is made only when an expanded account was stored
                    // and differs from the account just tried. Otherwise the failure goes straight
                    // to forms-based authentication.
                    if (sessionCookie == null
                            || this.account.equals(sessionCookie)) {
                        // integratedAuthSucceeded is static and shared by every session. Once any
                        // session signs in on the expanded retry, later failures in all sessions
                        // are logged with CWA_FAILED_LOGIN instead of the
                        // integrated-authentication message.
                        if (integratedAuthSucceeded) {
                            log(3, Logger2.getResource("CWA_FAILED_LOGIN"),
                                    attemptdUrl);
                        } else {
                            log(3,
                                    Logger2.getResource("CWA_FAILED_INTEGRATED_AUTHENTICATION"),
                                    attemptdUrl);
                        }
                        // Here and in the handlers below, a set throwOnFailure sends the failure
                        // to the outer handlers instead of falling back to forms-based
                        // authentication.
                        if (throwOnFailure) {
                            throw e;
                        }
                        attemptdUrl = formsBasedAuthentication(password,
                                statusDuration);
                    } else {
                        final String oldAccount = this.account;
                        this.account = sessionCookie;
                        final int backslashOffset = this.account.indexOf(92);
                        userName = this.account
                                .substring(backslashOffset + 1);
                        domain = this.account.substring(0, backslashOffset);
                        log(3, "Login attempt failed, retrying with expanded domain",
                                "");
                        log(3, "SIP URI", aUserId);
                        log(3, "Account", this.account);
                        try {
                            // The PostMethod and the request body marshalled above are reused
                            // unchanged; only account, userName and domain have been switched to
                            // the expanded form.
                            signinAndInitiateSession(method, statusDuration);
                            if (!integratedAuthSucceeded) {
                                integratedAuthSucceeded = true;
                            }
                        } catch (final LoginException e2) {
                            // account goes back to the value tried first before forms-based
                            // authentication is attempted.
                            this.account = oldAccount;
                            if (integratedAuthSucceeded) {
                                log(3, Logger2
                                        .getResource("CWA_FAILED_LOGIN"),
                                        attemptdUrl);
                            } else {
                                log(3,
                                        Logger2.getResource("CWA_FAILED_INTEGRATED_AUTHENTICATION"),
                                        attemptdUrl);
                            }
                            if (throwOnFailure) {
                                throw e2;
                            }
                            attemptdUrl = formsBasedAuthentication(
                                    password, statusDuration);
                        }
                    }
                } catch (final CwaAuthenticationException ere) {
                    if (throwOnFailure) {
                        throw ere;
                    }
                    attemptdUrl = formsBasedAuthentication(password,
                            statusDuration);
                } catch (final CwaLogonException e) {
                    if (throwOnFailure) {
                        throw e;
                    }
                    attemptdUrl = formsBasedAuthentication(password,
                            statusDuration);
                }
            }
        } catch (final CwaAuthenticationException da) {
            serverListener.sendToUser(102, null, "",
                    null);
            CwaService.getInstance().removeSession(
                    deviceIdentification, this);
        } catch (final CwaSignonException ere) {
            log(3, "CWA signon exception for " + attemptdUrl, ere.getMessage());
            serverListener.sendToUser(103, null,
                    "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 103,
                    ere.getMessage());
        } catch (final CwaSignonRefusedException ere) {
            log(3, "CWA signon exception for " + attemptdUrl, ere.getMessage());
            serverListener.sendToUser(306, null,
                    "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
        } catch (final CwaLogonException cwae) {
            // An empty password gets the same code as an authentication failure and is not logged;
            // a null or non-empty password gets 304.
            if (password != null && password.equals("")) {
                serverListener.sendToUser(102, null,
                        "", null);
            } else {
                log(2, "CWA signon exception for " + attemptdUrl,
                        cwae.getMessage());
                serverListener.sendToUser(304, null,
                        "", null);
            }
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
        } catch (final UnknownHostException uhe) {
            log(2, "UnknownHostException for " + attemptdUrl,
                    uhe.getMessage());
            serverListener.sendToUser(302, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 302,
                    uhe.getMessage());
        } catch (final NoRouteToHostException nrhe) {
            log(2, "NoRouteToHostException for " + attemptdUrl,
                    nrhe.getMessage());
            serverListener.sendToUser(302, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 302,
                    nrhe.getMessage());
        } catch (final ConnectException ce) {
            log(2, "ConnectException for " + attemptdUrl, ce.getMessage());
            serverListener.sendToUser(302, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 302, ce.getMessage());
        } catch (final LoginException re) {
            serverListener.sendToUser(102, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
        } catch (final SSLException ssle) {
            log(2, "SSLException for " + attemptdUrl, ssle.getMessage());
            serverListener.sendToUser(316, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 316,
                    ssle.getMessage());
        } catch (final CwaServerException jpfe) {
            log(2, "CwaServerException for " + attemptdUrl, jpfe.getMessage());
            serverListener.sendToUser(302, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 302,
                    jpfe.getMessage());
        } catch (final ProxyException jpfe) {
            log(2, "ProxyException for " + attemptdUrl, jpfe.getMessage());
            serverListener.sendToUser(100, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 100,
                    jpfe.getMessage());
        } catch (final HttpException he) {
            log(2, "HttpException for " + attemptdUrl, he.getMessage());
            serverListener.sendToUser(100, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 100,
                    he.getMessage());
        } catch (final SocketTimeoutException ste) {
            log(2, "SocketTimeoutException for " + attemptdUrl, ste.getMessage());
            serverListener.sendToUser(315, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 315,
                    ste.getMessage());
        } catch (final IOException ioe) {
            log(2, "IOException for " + attemptdUrl, ioe.getMessage());
            serverListener.sendToUser(100, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 100, ioe.getMessage());
        } catch (final CwaException se) {
            log(2, "ServerException for " + attemptdUrl, se.getMessage());
            serverListener.sendToUser(100, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 100, se.getMessage());
        } catch (final Exception ex) {
            log(2, "Exception for " + attemptdUrl, ex.getMessage());
            serverListener.sendToUser(100, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 100, ex.getMessage());
        }
    }




}
