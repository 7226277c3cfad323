/*
 * Bridges a device IM client to a web IM server that speaks JSON over HTTP. Device requests arrive
 * through the on* callbacks and become JSON method calls posted with the session ticket; server
 * events come back through a long-poll "open GET" written straight to a socket. Login runs through
 * processHttpClientRequest, which follows redirects to pick up the ticket and answers Negotiate,
 * NTLM and Basic challenges from the server or a proxy. issueOpenGet schedules run, run and
 * sendAsyncPoll write the poll, and processOpenGetResponse parses the reply, feeds each event to
 * handleServerEvents and schedules the next poll. The login thread, the scheduled poll and the
 * device callbacks share this state, so requests run under the session lock and the tracking maps
 * are synchronized; init must run before every login attempt.
 */
package net.rim.protocol.im.service.cwa;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import lombok.SneakyThrows;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.device.im.packet.BaseItem;
import net.rim.device.im.packet.ValueIndex;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.exception.CwaException;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.protocol.im.service.ImRequestSender;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.PresenceInfo;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.utility.json.JsonArray;
import net.rim.utility.json.JsonObject;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.utility.transport.http.StreamedHttpResponse;
import net.rim.utility.xml.EntityConverter;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.HttpProxySelector;
import net.rim.web.retrieval.protocol.HttpHeader;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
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
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.RuntimeIOException;
import net.rim.shared.service.log.LogService;

public class CwaImSession extends AbstractImSession implements Runnable, EventListener {

	private static final String IM_FORMAT = "X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22";

	private static final String JSON_CONTENT_TYPE = "text/json";

	/**
	 * Shared building blocks for the address patterns below. The strict local part admits more
	 * punctuation, such as quote, comma, angle brackets and question mark, while the loose one
	 * also admits a plain space and a non-breaking space.
	 */
	private static final String DOMAIN_REGEX = "[\\w+-.]+[\\.[\\w+-.]]+";
	private static final String LOCAL_PART_STRICT_REGEX = "[\\w!\"#$%&'()+,-./<=>?[\\\\]^`{|}~]+";
	private static final String LOCAL_PART_REGEX = "[\\w!#$%&'()-.^`{}~ \u00a0]+";
	/**
	 * Validates the SIP user name in checkLoginData; matches() is used, so the whole string must
	 * fit the pattern.
	 */
	private static final Pattern STRICT_ADDRESS_PATTERN = Pattern
			.compile(LOCAL_PART_STRICT_REGEX + '@' + DOMAIN_REGEX);
	/**
	 * Accepts an account given as local@domain; unlike the strict pattern, its local part may
	 * contain spaces.
	 */
	private static final Pattern LOOSE_ADDRESS_PATTERN = Pattern
			.compile(LOCAL_PART_REGEX + '@' + DOMAIN_REGEX);

	private static final Pattern DOMAIN_BACKSLASH_PATTERN = Pattern
			.compile(DOMAIN_REGEX + "\\\\" + LOCAL_PART_REGEX);
	private static final Pattern BACKSLASH_LOGIN_PATTERN = Pattern
			.compile("\\w+\\\\" + LOCAL_PART_REGEX);

	private final String serverHost;

	private final int serverPort;

	private final int transport;

	/**
	 * Optional configured domain used to build the account when the device sends none; a trailing
	 * backslash, a leading @ or neither selects the form built in onLoginRequest.
	 */
	private final String userDomain;

	/**
	 * Number parsed from the reason= parameter of a 302 Location; processHttpClientRequest chooses
	 * the login exception from it.
	 */
	private int redirectReason;

	/**
	 * Latest update number from SessionUpdateEvent, echoed as AckID in the next poll URL; init
	 * resets it to 0.
	 */
	private int ackId;

	/**
	 * Source of RequestId values for JSON methods. init recreates it at 1 and callers use
	 * incrementAndGet, so the first id of a login is 2.
	 */
	private AtomicLong requestIdCounter;

	/**
	 * Shared by all sessions; only picks the first delay of the periodic task.
	 */
	private static Random random = new Random();

	/**
	 * Guards the static report flags below, which are shared by every session.
	 */
	private static Object monitorLock = new Object();

	/**
	 * Together with failureReported, makes reportToMonitoring forward only a change of outcome:
	 * success, then failure, then success, across all sessions.
	 */
	private static boolean successReported = false;

	private static boolean failureReported = false;

	/**
	 * Set once an integrated-authentication attempt returns without an exception; a later
	 * LoginException then logs the failed-login message instead of the integrated-authentication
	 * one.
	 */
	private static boolean loginAttempted = false;

	/**
	 * Periodic task that sendCombinedLoginResponse schedules every 600 seconds.
	 */
	private final Runnable pollTask = new AppStateTask(this);

	/**
	 * Kept so cancelFutureJob can stop both the periodic task and the pending poll when the
	 * session ends.
	 */
	private ScheduledFuture pollFuture;

	private ScheduledFuture openGetFuture;

	/**
	 * Retry counters for challenges on ordinary requests. processHttpClientRequest compares them
	 * with per-scheme limits, and every caller resets them to 0 before the first call.
	 */
	private int proxyAuthAttempts;

	/**
	 * Separate counters for the open GET, whose challenges are answered on the next poll rather
	 * than by recursion. A 200 reply resets them, and so does a new proxy connection in
	 * sendAsyncPoll.
	 */
	private int openGetProxyAuthAttempts;

	private int serverAuthAttempts;

	private int openGetServerAuthAttempts;

	private final boolean https;

	/**
	 * Scheme, host and port with no trailing slash, so every path appended to it begins with a
	 * slash.
	 */
	private final String baseUrl;

	/**
	 * Created only after a successful login, yet the on* handlers use it without a null check.
	 */
	private ContactList contactList;

	/**
	 * Socket used only for the open GET; null means the next poll connects first.
	 */
	private IoSession ioSession;

	/**
	 * False until the first batch of server events that holds a contact event has been applied and
	 * the combined login response sent. Until then most event handling updates contactList without
	 * notifying the device.
	 */
	private boolean loginCompleted;

	/**
	 * When true, failures call onLoginRequest again with the stored password, which is why
	 * processOpenGetResponse keeps the password only in that case.
	 */
	private static boolean reloginEnabled;

	/**
	 * Switch and set used by isForbidden. The set holds one built-in domain plus any listed in
	 * improxy.forbiddendomains.
	 */
	private static boolean filterForbiddenDomains;

	private static Set forbiddenDomains;

	/**
	 * IM ids this session stopped because the inviter was forbidden; removing an id from this list
	 * marks its follow-up update or remove event as handled.
	 */
	private final List rejectedImIds;

	/**
	 * Set by relogin so that sendCombinedLoginResponse sends the contact list and presences as two
	 * messages instead of the first-login reply.
	 */
	private boolean reloginPending;

	/**
	 * Part of the SIP user name after the @; appended to contact ids that arrive without a domain.
	 */
	private String sipDomain;

	/**
	 * User name actually given to the authentication scheme, split from account at the @ or the
	 * backslash, alongside authDomain.
	 */
	private String authUser;

	/**
	 * Delay in milliseconds before the next poll. QueryTimeoutEvent sets it, and it goes back to 0
	 * once a poll is scheduled, so each value applies once.
	 */
	private int queryTimeout = 0;

	/**
	 * Time at which the scheduled poll should start; used only to log how late run actually began.
	 */
	private long openGetTargetTime = -1;

	/**
	 * Ticket taken from the Ck= parameter of a login redirect. It is appended to every command and
	 * poll URL and is also the name of the cookie whose value gets quoted. While it is empty,
	 * sendJsonRequest sends nothing.
	 */
	private String sessionTicket = "";

	/**
	 * StartIm method objects built by onInviteParticipantRequest, keyed by conversation id and
	 * held until onMultiMessage supplies the first message.
	 */
	private final Map pendingConferences = Collections
			.synchronizedMap(new HashMap());

	/**
	 * Block flags keyed by address for contacts not currently on the list. They come from an ACL
	 * event that arrived first or are saved when a contact is removed, and are applied when a
	 * contact add event arrives.
	 */
	private final Map pendingBlockStates = Collections
			.synchronizedMap(new HashMap());

	/**
	 * Maps the icon id given to a contact, the absolute hash of its icon URI, back to the URI for
	 * onOriginIconRequest.
	 */
	private final Map iconUrls = Collections
			.synchronizedMap(new HashMap());

	/**
	 * Static, so icon bytes fetched for one session are reused by all of them; only successful
	 * fetches are stored.
	 */
	private static Map iconCache = Collections
			.synchronizedMap(new HashMap());

	/**
	 * One client for every session; each call passes this session's hostConfiguration and
	 * httpState, which keeps proxies and cookies apart.
	 */
	private static HttpClient httpClient;

	/**
	 * Holds the proxy chosen by selectProxy for this session.
	 */
	private final HostConfiguration hostConfiguration;

	/**
	 * Cookie and proxy-credential store for the session. init replaces it, and Set-Cookie headers
	 * from the open GET are merged into it, so command requests and polls share cookies.
	 */
	private HttpState httpState;

	/**
	 * Proxy credentials split from the active proxy's user name; proxyRealm is fixed when the
	 * proxy subject is first built.
	 */
	private String proxyUser;

	private String proxyPassword;

	private String proxyDomain;

	private String proxyRealm;

	private String authDomain;

	/**
	 * First reachable authenticated HTTP proxy, or null for a direct connection; sendAsyncPoll
	 * picks its route from it.
	 */
	private AuthenticatedProxy activeProxy;

	/**
	 * True while an HTTPS poll through a proxy still needs a CONNECT; cleared when the proxy
	 * answers Connection established.
	 */
	private boolean tunnelPending;

	/**
	 * Schemes answering open-GET challenges. sendAsyncPoll builds authorization headers from them
	 * on each poll, and a 200 reply clears them.
	 */
	private AuthScheme openGetProxyScheme;

	private AuthScheme openGetServerScheme;

	/**
	 * Login contexts filled once by EnhancedHttpClient.authenticate; the credentials for each
	 * challenge are derived from them.
	 */
	private Subject serverSubject;

	private Subject proxySubject;

	/**
	 * Connection close header, sent on icon fetches so those connections are not kept alive.
	 */
	private static Header connectionCloseHeader = new Header("Connection", "close");

	/**
	 * When true and the transport is HTTPS, login goes straight to forms authentication and skips
	 * integrated authentication.
	 */
	private static boolean formBasedOnlyHttps;

	/**
	 * Set once forms login starts; a WWW-Authenticate challenge then counts as an error instead of
	 * being answered.
	 */
	private boolean formsAuthentication;

	/**
	 * Polls sent since init. If more than 10 have gone out before login completes and ackId is
	 * still 0, handleServerEvents gives up.
	 */
	private int openGetCount;

	/**
	 * Turns on re-escaping of backslashes in poll replies before JSON parsing; percentWorkaround
	 * turns on double encoding of percent signs in outgoing text.
	 */
	private static boolean backslashWorkaround;

	private static boolean percentWorkaround;

	static {
		// Configures the shared client once for all sessions and reads the service properties into
		// static fields, so property changes take effect only when the class is loaded.
		CwaService instance = CwaService.getInstance();

		httpClient = IMLayerSettings.getHttpClient();
		HttpClientParams params = httpClient.getParams();
		params.setParameter("http.useragent", "MDS_"
				+ Version.getVersionString() + " (MSIE)");
		// Expect-continue is off, so POST bodies are sent at once without waiting for an interim
		// 100 response.
		params.setParameter("http.protocol.expect-continue", Boolean.FALSE);
		// Scheme priority for the library's own authentication, which is used only where
		// doAuthentication is true: icon fetches and HTTPS proxy credentials. NTLM comes before
		// Basic.
		List list = new ArrayList(4);
		list.add("NTLM");
		list.add("Basic");
		params.setParameter("http.auth.scheme-priority", list);
		reloginEnabled = instance.getBooleanProperty(
				"improxy.relogin", false);
		filterForbiddenDomains = instance.getBooleanProperty(
				"improxy.filterforbiddendomains", false);

		forbiddenDomains = new HashSet();

		forbiddenDomains.add("jp.aol.com");

		String stringProperty = instance
				.getProperty("improxy.forbiddendomains");

		if (stringProperty != null) {
			// Example: the value a.tld, b.tld,, loses its spaces and splits on commas, and empty
			// entries are skipped, leaving a.tld and b.tld.
			String[] split = stringProperty.replaceAll(" ", "").split(",");
			if (split != null) {
				for (int i = 0; i < split.length; i++) {
					String domain = split[i];
					if (domain.length() > 0)
						forbiddenDomains.add(domain);
				}
			}
		}

		formBasedOnlyHttps = instance
				.getBooleanProperty("improxy.cwa.formbasedonly.https", true);

		backslashWorkaround = instance
				.getBooleanProperty("improxy.cwa.backslash.workaround", true);

		percentWorkaround = instance
				.getBooleanProperty("improxy.cwa.percent.workaround", true);
	}

	/**
	 * Reads server settings once per session. Transport 1 means HTTPS with a default port of 443;
	 * any other value means HTTP on 80.
	 */
	public CwaImSession(String id, String deviceIdentification,
			PacketProcessorThread threadPool) {
		this.deviceIdentification = deviceIdentification;

		this.serverListener = new ImRequestSender(id, this, threadPool);
		this.rejectedImIds = Collections.synchronizedList(new ArrayList());
		this.reloginPending = false;
		this.tunnelPending = false;
		this.formsAuthentication = false;

		CwaService instance = CwaService.getInstance();

		this.serverHost = instance.getProperty(
				"improxy.host", "localhost");
		this.transport = instance
				.getIntProperty("improxy.transport", 1);
		this.https = (this.transport == 1);
		this.serverPort = instance.getIntProperty(
				"improxy.port", this.https ? 443 : 80);
		this.userDomain = instance
				.getProperty("improxy.userdomain");
		// Default HTTPS settings on host h give the scheme https, host h and port 443 joined into
		// the prefix for every request.
		this.baseUrl = String.format("%s://%s:%s", new Object[] {
				this.https ? "https" : "http", this.serverHost,
				Integer.valueOf(this.serverPort) });

		this.hostConfiguration = new HostConfiguration();
		setServerCapability(32);

		log(LogService.LEVEL_INFO, "IM server information",
				"LCS/Office Communicator, " + this.serverHost + ":" + this.serverPort);
	}

	protected boolean checkLoginData(String userName, String account) {
		Matcher matcher = STRICT_ADDRESS_PATTERN.matcher(userName);
		if (!matcher.matches()) {
			this.serverListener.sendToUser(110, null, "", "");
			return false;
		}

		if (account == null || account.length() == 0) {
			return true;
		}

		matcher = LOOSE_ADDRESS_PATTERN.matcher(account);
		if (matcher.matches()) {
			return true;
		}

		matcher = DOMAIN_BACKSLASH_PATTERN.matcher(account);
		if (matcher.matches()) {
			return true;
		}
		return false;
	}

	@Override
	public void onLoginRequest(String userName, String password, int transport,
			String accessLicense, String account) {
		// Clients with capability bit 0x400 set are refused with code 126 before any session state
		// changes.
		if ((getClientCapabilities() & 0x400) != 0) {
			this.serverListener.sendToUser(126, null, "", "");
			log(LogService.LEVEL_INFO, "User", userName
					+ ", Login request denied; device client is not compatible with LCS 2005");
			return;
		}

		// A blank user name is dropped without any reply, and the session stays registered.
		if ((userName == null) || (userName.trim().length() == 0))
			return;
		if (!checkLoginData(userName, account)) {
			CwaService.getInstance().removeSession(this.deviceIdentification,
					this);
			return;
		}

		// Any previous poll socket is closed and per-login state reset before the new user is
		// recorded, so a relogin starts with no ticket and no cookies.
		closeHttpConnection();
		init();
		this.userId = userName;

		// userName passed the strict pattern, so it contains an @, and sipDomain is everything
		// after the first one.
		int index = userName.indexOf('@');
		this.sipDomain = userName.substring(index + 1);

		if (account != null && account.trim().length() != 0) {
			this.account = account;
			Matcher matcher = BACKSLASH_LOGIN_PATTERN.matcher(account);
			if (matcher.matches()) {
				int backslashIndex = account.indexOf('\\');
				if (account.substring(0, backslashIndex).equals(
						this.sipDomain.substring(0, this.sipDomain.indexOf('.')))) {
					this.sessionCookie = (sipDomain + '\\' + account.substring(backslashIndex + 1));
				}
			}
		} else if (this.userDomain == null) {
			this.authDomain = this.sipDomain;
			this.account = userName;
		} else if (this.userDomain.endsWith("\\")) {
			this.authDomain = this.userDomain.substring(0, this.userDomain.length() - 1);
			this.account = (this.userDomain + userName.substring(0, index));
		} else if (this.userDomain.startsWith("@")) {
			this.authDomain = this.userDomain.substring(1);
			this.account = (userName.substring(0, index) + this.userDomain);
		} else {
			this.authDomain = this.userDomain;
			this.account = (userName.substring(0, index + 1) + this.userDomain);
		}

		// authUser and authDomain are always re-split from the final account, which overrides the
		// authDomain set above: around the @ when there is one, otherwise around the backslash.
		int atIndex = this.account.indexOf('@');
		if (atIndex == -1) {
			index = this.account.indexOf('\\');
			this.authUser = this.account.substring(index + 1);
			this.authDomain = this.account.substring(0, index);
		} else {
			this.authUser = this.account.substring(0, atIndex);
			this.authDomain = this.account.substring(atIndex + 1);
		}
		log(LogService.LEVEL_INFO, "SIP URI", userName);
		log(LogService.LEVEL_INFO, "Account", this.account);

		// Maps the device transport code to the server's signinas value. Code 7 becomes 6; 255,
		// which relogin passes, and any unlisted code give 0.
		String signInAs = "0";
		switch (transport) {
		case 1:
			signInAs = "1";
			break;
		case 2:
			signInAs = "2";
			break;
		case 4:
			signInAs = "4";
			break;
		case 3:
			signInAs = "3";
			break;
		case 5:
			signInAs = "5";
			break;
		case 7:
			signInAs = "6";
			break;
		case 255:
			signInAs = "0";
			break;
		}

		String url = null;
		try {
			// HTTPS with forms-only configured skips integrated authentication entirely.
			if ((this.https) && (formBasedOnlyHttps)) {
				url = authenticateWithForms(password, signInAs);
			} else {
				// Integrated authentication is a GET on the logon page with redirects and library
				// authentication turned off, so processHttpClientRequest can take the ticket from
				// the redirect and answer challenges itself. The epid parameter is left empty.
				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append(this.baseUrl);
				urlBuilder.append("/iwa/logon.html?uri=");
				urlBuilder.append(userName);
				urlBuilder.append("&signinas=");
				urlBuilder.append(signInAs);
				urlBuilder.append("&language=en&epid=");
				url = urlBuilder.toString();

				log(LogService.LEVEL_ALL, "IM Proxy -> CWA Server", url);

				selectProxy(url);
				GetMethod getMethod = new GetMethod(url);

				getMethod.setFollowRedirects(false);
				getMethod.setDoAuthentication(false);
				try {
					synchronized (this) {
						this.proxyAuthAttempts = 0;
						this.serverAuthAttempts = 0;
						// A non-null result means a 200 with a non-empty body and a Content-Length
						// header somewhere along the redirect chain. Only then is the session
						// logged in and polling started.
						if (processHttpClientRequest(getMethod, null,
								null, false) != null) {
							this.loggedIn = true;
							reportToMonitoring(OperationResult.SUCCESS, 0, null);

							this.contactList = new ContactList(this.userId);
							issueOpenGet();
						}
						if (!loginAttempted) {
							loginAttempted = true;
						}
					}
				} catch (LoginException e) {
					// A failed integrated login and a request for forms both fall back to forms
					// login, whose own exceptions reach the outer handlers below.
					if (loginAttempted)
						log(LogService.LEVEL_INFO,
								Logger2.getResource("CWA_FAILED_LOGIN"), url);
					else {
						log(LogService.LEVEL_INFO, Logger2.getResource("CWA_FAILED_INTEGRATED_AUTHENTICATION"),
								url);
					}

					url = authenticateWithForms(password, signInAs);
				} catch (FormsAuthRequiredException e) {
					url = authenticateWithForms(password, signInAs);
				}
			}
		} catch (FormsAuthRequiredException e) {
			// Each outer handler maps the failure to a device code, removes the session from the
			// service and, for most cases, reports a failed connection to monitoring. The
			// IOException subclasses must stay ahead of IOException and Exception, or their
			// specific codes would never be sent.
			Logger2.log(LogService.LEVEL_WARN,
					Logger2.getResource("CWA_ENABLE_FORMBASED_AUTHENTICATION"));

			serverListener.sendToUser(301, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);
		} catch (UnknownHostException e) {
			log(LogService.LEVEL_WARN, "UnknownHostException for " + url,
					e.getMessage());

			serverListener.sendToUser(302, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);

			reportToMonitoring(OperationResult.EXCEPTION, 302,
					e.getMessage());
		} catch (NoRouteToHostException e) {
			log(LogService.LEVEL_WARN, "NoRouteToHostException for " + url,
					e.getMessage());
			this.serverListener.sendToUser(302, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);

			reportToMonitoring(OperationResult.EXCEPTION, 302,
					e.getMessage());
		} catch (ConnectException e) {
			log(LogService.LEVEL_WARN, "ConnectException for " + url,
					e.getMessage());

			this.serverListener.sendToUser(302, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);

			reportToMonitoring(OperationResult.EXCEPTION, 302,
					e.getMessage());
		} catch (LoginException e) {
			this.serverListener.sendToUser(102, null, "", null);

			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);
		} catch (SSLException e) {
			log(LogService.LEVEL_WARN, "SSLException for " + url, e.getMessage());

			this.serverListener.sendToUser(316, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);
		} catch (BadRequestException e) {
			log(LogService.LEVEL_WARN, "CwaServerException for " + url, e.getMessage());
			this.serverListener.sendToUser(302, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);

			reportToMonitoring(OperationResult.EXCEPTION, 302, e.getMessage());
		} catch (NoAuthSchemeException e) {
			log(LogService.LEVEL_WARN, "ProxyException for " + url, e.getMessage());
			this.serverListener.sendToUser(100, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);

			reportToMonitoring(OperationResult.EXCEPTION, 302, e.getMessage());
		} catch (HttpException e) {
			log(LogService.LEVEL_WARN, "HttpException for " + url, e.getMessage());
			this.serverListener.sendToUser(100, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);

			reportToMonitoring(OperationResult.EXCEPTION, 302,
					e.getMessage());
		} catch (SocketTimeoutException e) {
			log(LogService.LEVEL_WARN,
					"SocketTimeoutException for " + url,
					e.getMessage());

			this.serverListener.sendToUser(315, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);

			reportToMonitoring(OperationResult.EXCEPTION, 302,
					e.getMessage());
		} catch (IOException e) {
			log(LogService.LEVEL_WARN, "IOException for " + url, e.getMessage());

			this.serverListener.sendToUser(100, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);

			reportToMonitoring(OperationResult.EXCEPTION, 302,
					e.getMessage());
		} catch (CwaException e) {
			log(LogService.LEVEL_WARN, "ServerException for " + url, e.getMessage());

			this.serverListener.sendToUser(100, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);

			reportToMonitoring(OperationResult.EXCEPTION, 302,
					e.getMessage());
		} catch (Exception e) {
			log(LogService.LEVEL_WARN, "Exception for " + url, e.getMessage());
			this.serverListener.sendToUser(100, null, "", null);
			CwaService.getInstance()
					.removeSession(this.deviceIdentification, this);
			reportToMonitoring(OperationResult.EXCEPTION, 302,
					e.getMessage());
		}
	}

	/**
	 * Posts the credentials to the forms logon page; a 200 with a body marks the session logged in
	 * and starts polling. If the server still demands forms and an expanded account exists in
	 * sessionCookie, the post is repeated once with that account, which then stays as the session
	 * account; otherwise the exception propagates. The URL is returned only for error logging.
	 */
	private String authenticateWithForms(String password, String signInAs) throws Exception {
		this.formsAuthentication = true;
		log(LogService.LEVEL_INFO, "Trying forms based authentication, Account", this.account);

		// init runs again so that state left by a failed integrated attempt, such as the server
		// subject and cookies, does not carry over.
		init();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(this.baseUrl);
		urlBuilder.append("/forms/logon.html");
		String url = urlBuilder.toString();

		log(LogService.LEVEL_ALL, "IM Proxy -> CWA Server", url);

		selectProxy(url);
		try {
			PostMethod postMethod = new PostMethod(url);

			postMethod.setRequestBody(new NameValuePair[] {
					new NameValuePair("uri", this.userId),
					new NameValuePair("user", this.account),
					new NameValuePair("pw", password),
					new NameValuePair("signinas", signInAs),
					new NameValuePair("SignOn", "Sign+In"),
					new NameValuePair("language", "en") });

			postMethod.addRequestHeader("Content-Type", PostMethod.FORM_URL_ENCODED_CONTENT_TYPE);
			postMethod.setDoAuthentication(false);
			synchronized (this) {
				this.proxyAuthAttempts = 0;
				this.serverAuthAttempts = 0;
				if (processHttpClientRequest(postMethod, null, null, false) != null) {
					this.loggedIn = true;
					reportToMonitoring(OperationResult.SUCCESS, 0, null);
					this.contactList = new ContactList(this.userId);
					issueOpenGet();
				}
			}
		}
		catch (FormsAuthRequiredException e) {
			if (this.sessionCookie != null && !this.account.equals(this.sessionCookie)) {
				log(LogService.LEVEL_INFO,
						"Trying forms based authentication again with",
						this.account);

				this.account = this.sessionCookie;
				PostMethod postMethod = new PostMethod(url);

				postMethod.setRequestBody(new NameValuePair[] {
						new NameValuePair("uri", this.userId),
						new NameValuePair("user", this.account),
						new NameValuePair("pw", password),
						new NameValuePair("signinas", signInAs),
						new NameValuePair("SignOn", "Sign+In"),
						new NameValuePair("language", "en") });

				postMethod.addRequestHeader("Content-Type", PostMethod.FORM_URL_ENCODED_CONTENT_TYPE);
				postMethod.setDoAuthentication(false);
				synchronized (this) {
					this.proxyAuthAttempts = 0;
					this.serverAuthAttempts = 0;
					if (processHttpClientRequest(postMethod, null, null, false) != null) {
						this.loggedIn = true;
						reportToMonitoring(OperationResult.SUCCESS, 0, null);
						this.contactList = new ContactList(this.userId);
						issueOpenGet();
					}
				}
			} else {
				throw e;
			}
		}
		return url;
	}

	private void selectProxy(String url) throws Exception {
		for (Iterator iterator = HttpProxySelector.getInstance().select(new URI(url)).iterator(); iterator.hasNext();) {
			Proxy proxy = (Proxy) iterator.next();
			if ((proxy.type() != Proxy.Type.HTTP)
					|| (!(proxy instanceof AuthenticatedProxy)))
				continue;
			AuthenticatedProxy authenticatedProxy = (AuthenticatedProxy) proxy;
			if (authenticatedProxy.isActive()) {
				this.hostConfiguration
						.setProxy(authenticatedProxy.getHostname(),
								authenticatedProxy.getPort());

				log(LogService.LEVEL_DEBUG, "use proxy", proxy.toString());
				HeadMethod headMethod = null;
				try {
					// The HEAD request only probes reachability; its status is not examined.
					headMethod = new HeadMethod(url);
					httpClient.executeMethod(this.hostConfiguration,
							headMethod, this.httpState);
				} catch (IOException e) {
					// unreachable proxy: disable it and try the next one
					authenticatedProxy.setActive(false);
					this.hostConfiguration.setProxyHost(null);
					continue;
				} finally {
					if (headMethod != null) {
						headMethod.releaseConnection();
					}
				}
				this.activeProxy = authenticatedProxy;

				String username = this.activeProxy.getUsername();
				if (username != null) {
					int atIndex = username.indexOf('@');
					if (atIndex == -1) {
						int backslashIndex = username.indexOf('\\');
						if (backslashIndex == -1) {
							this.proxyDomain = null;
							this.proxyUser = username;
						} else {
							this.proxyDomain = username.substring(0, backslashIndex);
							this.proxyUser = username.substring(backslashIndex + 1);
						}
					} else {
						this.proxyUser = username.substring(0, atIndex);
						this.proxyDomain = username.substring(atIndex + 1);
					}
				}
				this.proxyPassword = this.activeProxy.getPassword();
				break;
			}
		}
	}

	@Override
	public void onLogout(String reason) {
		String url = this.baseUrl + "/cwa/SignOutHandler.ashx/?Ck=" + this.sessionTicket;
		try {
			log(LogService.LEVEL_ALL, "IM Proxy -> CWA Server", url);

			GetMethod getMethod = new GetMethod(url);

			getMethod.setDoAuthentication(false);
			synchronized (this) {
				this.proxyAuthAttempts = 0;
				this.serverAuthAttempts = 0;
				processHttpClientRequest(getMethod, null, null, false);
			}
		} catch (Exception e) {
			log(LogService.LEVEL_WARN, "Exception for " + url, e.getMessage());
		} finally {
			releaseResource();
		}
	}

	/**
	 * loggedIn is cleared first so that run and issueOpenGet stop scheduling polls. Then the jobs
	 * are cancelled, the session is deregistered and the socket is closed.
	 */
	public synchronized void releaseResource() {
		this.loggedIn = false;
		cancelFutureJob();
		CwaService.getInstance().removeSession(this.deviceIdentification, this);
		closeHttpConnection();
	}

	/**
	 * cancel(true) may interrupt a poll that is running; purge then drops the cancelled tasks from
	 * the shared executor's queue.
	 */
	private void cancelFutureJob() {
		if (this.pollFuture != null) {
			this.pollFuture.cancel(true);
			this.pollFuture = null;
		}
		if (this.openGetFuture != null) {
			this.openGetFuture.cancel(true);
			this.openGetFuture = null;
		}
		CwaService.getScheduledExecutor().purge();
	}

	/**
	 * Resets per-login state. The new HttpState drops every cookie, and the empty ticket makes
	 * sendJsonRequest send nothing until a login redirect supplies a new one.
	 */
	private void init() {
		this.loggedIn = false;
		this.loginCompleted = false;

		this.pendingConferences.clear();
		this.rejectedImIds.clear();
		this.pendingBlockStates.clear();
		this.proxyAuthAttempts = 0;
		this.serverAuthAttempts = 0;
		this.openGetProxyAuthAttempts = 0;
		this.openGetServerAuthAttempts = 0;
		this.ackId = 0;
		this.openGetCount = 0;
		this.requestIdCounter = new AtomicLong(1L);
		this.sessionTicket = "";

		this.queryTimeout = 0;
		this.serverSubject = null;
		this.httpState = new HttpState();
	}

	@Override
	public void onKeepAlive() {
		if (!isLoggedIn())
			kickout(303);
	}

	/**
	 * Empty names and the names the default group uses are invalid for user groups; the check
	 * ignores case, except for the tilde.
	 */
	private boolean isGroupInvalid(String groupName) {
		return (groupName == null)
				|| (groupName.trim().length() == 0)
				|| ("~".equals(groupName))
				|| ("All Contacts".equalsIgnoreCase(groupName))
				|| ("Other Contacts".equalsIgnoreCase(groupName));
	}

	@Override
	public void onAddGroupRequest(String groupName, Boolean needsAddressBook) {
		String name = groupName;
		if (isGroupInvalid(name)) {
			this.serverListener.sendRequest(121, null, null, name, name);
			name = "New Group";
		}
		int i = 0;
		while (this.contactList.hasGroupNamedIgnoreCase(name)) {
			if (!name.startsWith("New Group"))
				this.serverListener.sendRequest(122, null, null, name, name);
			if (i == 0)
				name = "New Group";
			else {
				name = "New Group " + i;
			}
			i++;
		}

		JsonObject method = new JsonObject();
		method.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		method.put("MethodName", "Group");
		method.put("Action", "add");
		method.put("GroupId", "");
		// Text fields pass through fixTextFromDeviceToServer, which URL-encodes them.
		method.put("Name", fixTextFromDeviceToServer(name));

		JsonArray methods = new JsonArray();
		methods.add(method);

		JsonObject request = new JsonObject();
		request.put("AJAXVersion", "1.0");
		request.put("methods", methods);

		sendJsonRequest(request);
	}

	@Override
	public void onRemoveGroupRequest(String group, String displayName) {
		if (group.equals(CwaConstants.DEFAULT_GROUP_ID)) {
			this.serverListener.sendDisplayName(
					121, null, null, group, displayName);
			return;
		}

		JsonObject method = new JsonObject();
		method.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		method.put("MethodName", "Group");
		method.put("Action", "remove");
		method.put("GroupId", group);
		method.put("Name", fixTextFromDeviceToServer(displayName));

		JsonArray methods = new JsonArray();
		methods.add(method);

		JsonObject request = new JsonObject();
		request.put("AJAXVersion", "1.0");
		request.put("methods", methods);

		sendJsonRequest(request);
	}

	@Override
	public void onRenameGroupRequest(String group, String oldDisplayName,
			String newDisplayName) {
		// The default group exists only locally, so renaming it is refused with 121.
		if (group.equals(CwaConstants.DEFAULT_GROUP_ID)) {
			this.serverListener.sendTriple(
					121, null, null, group, oldDisplayName, newDisplayName);
			return;
		}

		JsonObject method = new JsonObject();
		method.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		method.put("MethodName", "Group");
		method.put("Action", "rename");
		method.put("GroupId", group);
		method.put("Name", fixTextFromDeviceToServer(newDisplayName));

		JsonArray methods = new JsonArray();
		methods.add(method);

		JsonObject request = new JsonObject();
		request.put("AJAXVersion", "1.0");
		request.put("methods", methods);

		sendJsonRequest(request);
	}

	@Override
	public void onAddContactRequest(String userId, String group, String group_name,
			String display_name, int sequence, String sip_uri, Integer error) {
		String address;
		if ((group == null)
				|| ((!group.equals(CwaConstants.DEFAULT_GROUP_ID)) && ((!this.contactList
						.containsGroup(group)) || (!this.contactList.hasGroupNamedIgnoreCase(group_name))))) {
			this.serverListener.sendTaggedMessage(
					121, null, null, null, userId, null, group, group_name, 0, null, null);

			return;
		}
		if (userId == null) {
			this.serverListener.sendTaggedMessage(
					110, null, null, null, userId, null, group, group_name, 0, null, null);

			return;
		}

		if (!isValidAddress(userId)) {
			this.serverListener.sendTaggedMessage(
					110, null, null, null, userId, null, group, group_name, 0, null, null);

			return;
		}

		int firstAt = userId.indexOf('@');
		int lastAt = userId.lastIndexOf('@');
		switch (firstAt) {
		case -1:
			address = userId + '@' + this.sipDomain;
			break;
		case 0:
			this.serverListener.sendTaggedMessage(
					110, null, null, null, userId, null, group, group_name, 0, null, null);

			return;
		default:
			if ((firstAt != userId.length() - 1) && (firstAt == lastAt)) {
				address = userId;
				break;
			}
			this.serverListener.sendTaggedMessage(
					110, null, null, null, userId, null, group, group_name, 0, null, null);

			return;
		}

		// The membership test runs on the address before its domain is lowercased.
		if (this.contactList.isMemberOfGroup(address, group)) {
			this.serverListener.sendTaggedMessage(
					111, null, null, null, address, null, group, group_name, 0, null, null);

			return;
		}

		// Only the domain is lowercased; the local part keeps its case.
		int atIndex = address.indexOf('@');
		address = address.substring(0, atIndex + 1)
				+ address.substring(atIndex + 1).toLowerCase();

		JsonObject method = new JsonObject();
		method.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		method.put("URI", "sip:" + address);

		// The default group has no server id, so adding to it is a plain Contact add tagged untag.
		// Other groups use ContactGroup with an empty source, a move from no group into the
		// target.
		if (group.equals(CwaConstants.DEFAULT_GROUP_ID)) {
			method.put("MethodName", "Contact");
			method.put("Action", "add");
			method.put("Tag", "untag");
		} else {
			method.put("MethodName", "ContactGroup");
			method.put("srcGroupId", "");
			method.put("dstGroupId", group);
		}

		JsonArray methods = new JsonArray();
		methods.add(method);

		JsonObject request = new JsonObject();
		request.put("AJAXVersion", "1.0");
		request.put("methods", methods);

		sendJsonRequest(request);

		// A newly added contact is also put on the allow list, so adding implies unblocking.
		onBlockContactRequest(address, false, 0);
	}

	@Override
	public void onMoveContactRequest(String userId, String oldGroupId,
			String newGroupId, String oldDisplayName, String displayName) {
		if (isGroupInvalid(newGroupId)) {
			this.serverListener.sendTagged(
					121, null, null, userId, oldGroupId, newGroupId, oldDisplayName, displayName);
			return;
		}

		JsonObject method = new JsonObject();
		method.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		method.put("MethodName", "ContactGroup");
		method.put("URI", "sip:" + userId);

		String srcGroupId = oldGroupId;
		if (oldGroupId.equals(CwaConstants.DEFAULT_GROUP_ID)) {
			srcGroupId = "";
		}
		method.put("srcGroupId", srcGroupId);
		method.put("dstGroupId", newGroupId);

		JsonArray methods = new JsonArray();
		methods.add(method);

		JsonObject request = new JsonObject();
		request.put("AJAXVersion", "1.0");
		request.put("methods", methods);
		sendJsonRequest(request);
	}

	@Override
	public void onAcceptContactResponse(String invitorSipUri, boolean accept,
			String contactName, boolean link, Integer resultCode) {
		JsonObject method = new JsonObject();
		method.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		method.put("MethodName", "Acl");
		method.put("Action", "add");
		method.put("URI", "sip:" + invitorSipUri);
		method.put("Scope", "user");
		method.put("AccessControl", accept ? "allow" : "block");

		JsonArray methods = new JsonArray();
		methods.add(method);

		JsonObject request = new JsonObject();
		request.put("AJAXVersion", "1.0");
		request.put("methods", methods);

		sendJsonRequest(request);
	}

	@Override
	public void onRemoveContactRequest(String userId, String groupId,
			String groupName, boolean accept) {
		JsonObject method = new JsonObject();
		method.putLong("RequestId", this.requestIdCounter.incrementAndGet());

		if (groupId == null) {
			method.put("MethodName", "Contact");
			method.put("Action", "remove");
			method.put("URI", "sip:" + userId);
			method.put("Tag", "untag");
		} else {
			method.put("MethodName", "ContactGroup");
			method.put("URI", "sip:" + userId);
			method.put("srcGroupId", groupId);
			method.put("dstGroupId", "");
		}

		JsonArray methods = new JsonArray();
		methods.add(method);

		JsonObject request = new JsonObject();
		request.put("AJAXVersion", "1.0");
		request.put("methods", methods);
		sendJsonRequest(request);
	}

	@Override
	public void onBlockContactRequest(String userId, boolean block, int sequence) {
		JsonObject method = new JsonObject();
		method.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		method.put("MethodName", "Acl");
		method.put("Action", "add");
		method.put("URI", "sip:" + userId);
		method.put("Scope", "user");
		method.put("AccessControl", block ? "block" : "allow");

		JsonArray methods = new JsonArray();
		methods.add(method);

		JsonObject request = new JsonObject();
		request.put("AJAXVersion", "1.0");
		request.put("methods", methods);
		sendJsonRequest(request);
	}

	@Override
	public void onSetPresence(boolean online, int status, String name,
			String contactId, Hashtable presence, Integer extendedStatus) {
		JsonObject presenceMethod = new JsonObject();
		presenceMethod.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		presenceMethod.put("MethodName", "Presence");
		presenceMethod.put("Presence", PresenceCodes.toStatusString(status));

		JsonArray presenceMethods = new JsonArray();
		presenceMethods.add(presenceMethod);

		JsonObject presenceRequest = new JsonObject();
		presenceRequest.put("AJAXVersion", "1.0");
		presenceRequest.put("methods", presenceMethods);
		sendJsonRequest(presenceRequest);

		JsonObject noteMethod = new JsonObject();
		noteMethod.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		noteMethod.put("MethodName", "Note");
		noteMethod.put("Note",
				name == null ? "" : fixTextFromDeviceToServer(name));

		JsonArray noteMethods = new JsonArray();
		noteMethods.add(noteMethod);

		JsonObject noteRequest = new JsonObject();
		noteRequest.put("AJAXVersion", "1.0");
		noteRequest.put("methods", noteMethods);
		sendJsonRequest(noteRequest);
	}

	@Override
	public void onTyping(String imAddress, boolean isTyping,
			String conversationId) {
		if (conversationId == null) {
			conversationId = this.contactList.getAttribute(imAddress);

			if (conversationId == null) {
				Logger2.log(LogService.LEVEL_DEBUG, Logger2.getResource("CWA_FAILED_REQUEST_TYPING"));
				return;
			}

		}

		String imId = this.contactList.getNameById(conversationId);

		JsonObject method = new JsonObject();
		method.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		method.put("MethodName", "NotifyTyping");
		method.put("IMID", imId);

		JsonArray methods = new JsonArray();
		methods.add(method);

		JsonObject request = new JsonObject();
		request.put("AJAXVersion", "1.0");
		request.put("methods", methods);
		sendJsonRequest(request);
	}

	@Override
	public void onMessage(String tag, String unused, String imAddress,
			String conversationId, String body, Integer type) {
		if (CwaService.getInstance().isShutdown()) {
			return;
		}

		if (conversationId == null)
			conversationId = this.contactList
					.getAttribute(imAddress);

		if ((conversationId != null) && (imAddress != null)) {
			this.contactList.putAttribute(imAddress, conversationId);
		}

		Contact contact = this.contactList.getContact(imAddress);

		// When a conversation id exists it was stored just above, so the status-3 test refuses
		// only messages that arrive with no conversation at all.
		if ((contact != null)
				&& ((!contact.isOnline()) || (
						(contact.getStatusCode() == 3) && (this.contactList
								.getAttribute(imAddress) == null)))) {
			String conversation = conversationId;
			if (conversation == null) {
				conversation = this.contactList.getNameById(imAddress);
			}

			this.serverListener.sendNamed(354, conversation, null);

			return;
		}

		String imId = this.contactList.getNameById(conversationId);
		if (imId != null) {
			// An IM offered by the server but not yet accepted gets an AcceptIm before the first
			// reply; the pending mark is then cleared so later messages skip this step.
			if (this.contactList.isAddressPending(imId)) {
				JsonObject acceptMethod = new JsonObject();
				acceptMethod.putLong("RequestId", this.requestIdCounter.incrementAndGet());
				acceptMethod.put("MethodName", "AcceptIm");
				acceptMethod.put("IMID", imId);

				JsonArray acceptMethods = new JsonArray();
				acceptMethods.add(acceptMethod);
				JsonObject acceptRequest = new JsonObject();
				acceptRequest.put("AJAXVersion", "1.0");
				acceptRequest.put("methods", acceptMethods);
				sendJsonRequest(acceptRequest);

				this.contactList.clearAddressPending(imId);
			}

			if ((body != null) && (body.length() > 0)) {
				JsonObject sendMethod = new JsonObject();
				long requestId = this.requestIdCounter.incrementAndGet();

				this.contactList.setContactAddress(conversationId,
						Long.toString(requestId));
				sendMethod.putLong("RequestId", requestId);
				sendMethod.put("MethodName", "SendMessage");
				sendMethod.put("IMID", imId);
				sendMethod.put("Message", fixTextFromDeviceToServer(body));
				sendMethod.put("Format", "X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22");

				JsonArray sendMethods = new JsonArray();
				sendMethods.add(sendMethod);
				JsonObject sendRequest = new JsonObject();
				sendRequest.put("AJAXVersion", "1.0");
				sendRequest.put("methods", sendMethods);
				sendJsonRequest(sendRequest);
			}

		} else if ((imAddress != null) && (body != null)
				&& (body.length() > 0)) {
			JsonObject startMethod = new JsonObject();
			long requestId = this.requestIdCounter.incrementAndGet();

			this.contactList.setContactAddress(conversationId,
					Long.toString(requestId));

			startMethod.putLong("RequestId", requestId);
			startMethod.put("MethodName", "StartIm");
			startMethod.put("URIs", "sip:" + imAddress);
			startMethod.put("Message", fixTextFromDeviceToServer(body));
			startMethod.put("Format", "X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22");

			JsonArray startMethods = new JsonArray();
			startMethods.add(startMethod);

			JsonObject startRequest = new JsonObject();
			startRequest.put("AJAXVersion", "1.0");
			startRequest.put("methods", startMethods);
			// sendJsonRequest returns the raw reply, and sendRawRequest takes the Return value of
			// its first ResponseEvent as the new IM id. A missing or empty id is reported to the
			// device as code 0 for the conversation.
			String startedImId = sendRawRequest(sendJsonRequest(startRequest));

			if ((startedImId != null) && (startedImId.length() > 0)) {
				this.contactList.addParticipant(conversationId, startedImId,
						imAddress);
			} else {
				this.serverListener.sendNamed(0, conversationId, null);
			}
		}
	}

	/**
	 * Converts device text for a JSON field. A bare LF becomes CRLF, % is pre-escaped when
	 * percentWorkaround is on, the text is URL-encoded as UTF-8, and commas and semicolons are
	 * decoded back. Trace for a,b% plus a newline: CRLF is added, % becomes %25, encoding gives
	 * a%2Cb%2525%0D%0A, and restoring the comma gives a,b%2525%0D%0A. Spaces come out as plus
	 * signs.
	 */
	private String fixTextFromDeviceToServer(String text) {
		String fixed = text;
		// Text that already holds a CRLF is left alone, so any bare LF in it is not converted.
		if ((text.indexOf("\r\n") == -1) && (text.indexOf('\n') != -1)) {
			fixed = text.replaceAll("\n", "\r\n");
		}

		if ((percentWorkaround) && (fixed.indexOf('%') != -1)) {
			fixed = fixed.replaceAll("%", "%25");
		}

		try {
			fixed = URLEncoder.encode(fixed, "UTF-8");
		} catch (UnsupportedEncodingException ignored) {
		}

		fixed = fixed.replaceAll("%2C", ",").replaceAll("%3B", ";");

		return fixed;
	}

	/**
	 * Reverses the line handling: CRLF and the two-character backslash-n sequence both become LF,
	 * and then entities are unescaped. The backslash-n case is needed because the backslash
	 * workaround in processOpenGetResponse doubles a lone backslash before n, which leaves that
	 * sequence literally in the parsed text.
	 */
	private String fixTextFromServerToDevice(String text) {
		String fixed = text;

		if (text.indexOf("\r\n") != -1) {
			fixed = text.replaceAll("\r\n", "\n");
		}

		if (fixed.indexOf("\\n") != -1) {
			fixed = fixed.replaceAll("\\\\n", "\n");
		}

		return EntityConverter.unescape(fixed);
	}

	@Override
	public void onMultiMessage(String tag, String unused, String[] imAddress,
			String conversationId, String body, Boolean toMessageScope,
			Integer type) {
		JsonObject startMethod = (JsonObject) this.pendingConferences.remove(conversationId);

		if (startMethod == null) {
			onMessage(tag, unused, null, conversationId, body, null);
		} else {
			startMethod.putLong("RequestId", this.requestIdCounter.incrementAndGet());
			startMethod.put("Message", fixTextFromDeviceToServer(body));

			JsonObject request = new JsonObject();
			request.put("AJAXVersion", "1.0");
			JsonArray methods = new JsonArray();
			methods.add(startMethod);
			request.put("methods", methods);
			String imId = sendRawRequest(sendJsonRequest(request));

			if ((imId != null) && (imId.length() > 0)) {
				this.contactList.addParticipant(conversationId, imId, null);

				this.contactList.markGroup(conversationId);
			}
		}
	}

	@Override
	public void onInviteParticipantRequest(String[] imAddresses, String tag,
			String unused, String userId, String displayName) {
		if (tag == null) {
			return;
		}

		Contact contact = this.contactList.getContact(userId);
		if ((contact != null)
				&& (Boolean.TRUE.equals(contact.getUserData()))) {
			this.serverListener.sendRecord(
					301, null, tag, userId, null);

			return;
		}

		for (String address : imAddresses) {
			contact = this.contactList.getContact(address);
			if ((contact == null)
					|| (!Boolean.TRUE.equals(contact.getUserData())))
				continue;
			this.serverListener.sendRecord(
					301, null, tag, userId, null);

			return;
		}

		JsonObject method = new JsonObject();
		String imId = this.contactList.getNameById(tag);
		if (imId == null) {
			if (this.pendingConferences.containsKey(tag)) {
				method = (JsonObject) this.pendingConferences.get(tag);
				String uris = method.getString("URIs");
				method.put("URIs", uris + " " + "sip:" + userId);
			} else {
				method.put("MethodName", "StartIm");
				StringBuilder uris = new StringBuilder();
				for (String address : imAddresses) {
					uris.append("sip:").append(address).append(" ");
				}
				uris.append("sip:").append(userId);
				method.put("URIs", uris.toString());
				method.put("Format", "X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22");
				this.pendingConferences.put(tag, method);
			}

		} else {
			JsonObject request = new JsonObject();
			request.put("AJAXVersion", "1.0");
			JsonArray methods = new JsonArray();
			methods.add(method);
			request.put("methods", methods);

			method.putLong("RequestId", this.requestIdCounter.incrementAndGet());
			method.put("MethodName", "AddImUser");
			method.put("IMID", imId);
			method.put("URIs", "sip:" + userId);
			sendJsonRequest(request);
		}
	}

	@Override
	public void onLeaveConversation(String[] imAddresses,
			String conversationId, String multiIM) {
		if (conversationId == null) {
			Logger2.log(LogService.LEVEL_WARN,
					Logger2.getResource("CWA_FAILED_REQUEST_LEAVE_CONVERSATION"));

			return;
		}

		this.pendingConferences.remove(conversationId);

		String imId = this.contactList.getNameById(conversationId);

		this.contactList.removeContact(conversationId);

		JsonObject method = new JsonObject();
		method.putLong("RequestId", this.requestIdCounter.incrementAndGet());
		method.put("MethodName", "StopIm");
		method.put("IMID", imId);

		JsonArray methods = new JsonArray();
		methods.add(method);

		JsonObject request = new JsonObject();
		request.put("AJAXVersion", "1.0");
		request.put("methods", methods);

		sendJsonRequest(request);
	}

	@Override
	public void onOriginIconRequest(int iconID) {
		String iconUrl = (String) this.iconUrls.get(iconID);

		if (iconUrl == null) {
			this.serverListener.sendBinary(
					0, null, getEtag(getClientGroups()), iconID, new byte[0]);

			return;
		}

		byte[] icon = new byte[0];
		if (iconCache.containsKey(iconUrl)) {
			icon = (byte[]) iconCache.get(iconUrl);
			if (icon == null) {
				icon = new byte[0];
			}
		} else {
			GetMethod getMethod = null;
			try {
				getMethod = new GetMethod(iconUrl);
				getMethod.setDoAuthentication(true);
				getMethod.setFollowRedirects(true);
				getMethod.addRequestHeader(connectionCloseHeader);
				getMethod.addRequestHeader("Accept", "image/png");

				int status = httpClient.executeMethod(getMethod);
				log(LogService.LEVEL_DEBUG, "fetching icon ["  + iconUrl + "]"
						+ " responce code", status);

				switch (status) {
				case 200:
					Header contentType = getMethod.getResponseHeader("Content-Type");
					if (contentType == null) {
						Logger2.log(LogService.LEVEL_WARN, "unknown content type for icon "
								+ iconUrl);
					} else if ("image/png".equals(contentType.getValue())) {
						int length = (int) getMethod.getResponseContentLength();

						// A missing length of -1 is rejected without reading, so an icon sent
						// without a Content-Length is never cached.
						if ((length != -1) && (length <= 10240)) {
							icon = getMethod.getResponseBody();

							if (icon != null) {
								iconCache.put(iconUrl, icon);
							}
						}
					} else {
						Logger2.log(LogService.LEVEL_WARN,
								"invalid content type " + contentType.getValue() + " for icon "
										+ iconUrl);
					}
					break;
				default:
					break;
				}
			} catch (Exception ignored) {
			} finally {
				if (getMethod != null) {
					getMethod.releaseConnection();

					getMethod = null;
				}
			}
		}

		this.serverListener.sendBinary(
				0, null, getEtag(getClientGroups()), iconID, icon);
	}

	/**
	 * Handles every ordinary request. It runs the method with the session proxy and cookie state
	 * and returns the body on 200. Otherwise it recurses: a 302 follows the Location after taking
	 * the ticket, and a 401 or 407 answers the challenge and resends the same method. The attempt
	 * counters bound the recursion and must be reset before the first call; every caller in this
	 * class holds the session lock. The result is a String when expectBody is true and a byte
	 * array otherwise, and null for an empty body or one without Content-Length.
	 */
	private Object processHttpClientRequest(HttpMethod method,
			AuthScheme schemeProxy, AuthScheme schemeServer,
			boolean expectBody) throws Exception {
		// Cookies named after the session ticket get their value wrapped in double quotes, so abc
		// becomes "abc"; run applies the same rule to the poll's Cookie header.
		if (this.httpState != null) {
			for (Cookie cookie : this.httpState.getCookies()) {
				String value = cookie.getValue();
				if ((cookie.getName().equals(this.sessionTicket))
						&& (!value.startsWith("\"")))
					cookie.setValue("\"" + value + "\"");
			}
		}
		method.setRequestHeader("Accept", "text/json");
		if ((this.activeProxy != null)
				&& (!this.activeProxy.type().equals(Proxy.Type.DIRECT))) {
			method.setRequestHeader("Proxy-Connection", "Keep-Alive");
		}
		method.setRequestHeader("Connection", "Keep-Alive");
		int status = 0;
		Object result = null;
		try {
			status = httpClient.executeMethod(this.hostConfiguration, method,
					this.httpState);
			if ((status != 200) && (status != 401)) {
				log(LogService.LEVEL_DEBUG, "Http Client response code", status);
			}

			if (status == 200) {
				this.proxyAuthAttempts = 0;
				this.serverAuthAttempts = 0;

				Header contentLength = method.getResponseHeader("Content-Length");

				if ((contentLength != null)
						&& (Integer.parseInt(contentLength.getValue()) > 0))
					result = expectBody ? method.getResponseBodyAsString() :
						method.getResponseBody();

				// The finally below still runs on this return, so the connection is released
				// before the caller uses the result.
				return result;
			}
		} finally {
			method.releaseConnection();
		}

		switch (status) {
		case 302: {
			this.proxyAuthAttempts = 0;
			this.serverAuthAttempts = 0;

			Header locationHeader = method.getResponseHeader("Location");
			if (locationHeader != null) {
				String location = locationHeader.getValue();
				StringBuilder message = new StringBuilder();
				message.append("processHttpClientRequest(");
				message.append(method.getURI().toString());
				message.append(") returns ");
				message.append(status);
				message.append(" Location ");
				message.append(location);
				Logger2.log(LogService.LEVEL_ALL, message.toString());
				// Ticket extraction: for a Location with ?Ck=T1&Ep=2, the text between Ck= and
				// &Ep= becomes the ticket T1. Both markers must be present, in that order, past
				// the first character.
				int index = location.indexOf("Ck=");
				int end = location.indexOf("&Ep=");
				if ((index > 0) && (end > index)) {
					this.sessionTicket = location.substring(index + 3, end);
				}

				// A reason parameter signals a failed login. It is parsed to the end of the
				// Location, so any parameter after it makes the parse fail and gives CwaException.
				// Reason 2 with LogonFailure 2 is a LoginException, with any other LogonFailure a
				// CwaException, and with no such header a FormsAuthRequiredException; other
				// reasons give CwaException.
				index = location.indexOf("reason=");
				if (index > 0) {
					try {
						this.redirectReason = Integer.parseInt(location.substring(index + 7));
					} catch (NumberFormatException e) {
						throw new CwaException();
					}
					switch (this.redirectReason) {
					case 2:
						Header logonFailureHeader = method.getResponseHeader("LogonFailure");
						if (logonFailureHeader != null) {
							String logonFailure = logonFailureHeader.getValue();
							StringBuilder logonFailureMessage = new StringBuilder();
							logonFailureMessage.append("processHttpClientRequest(");
							logonFailureMessage.append(method.getURI().toString());
							logonFailureMessage.append(") returns ");
							logonFailureMessage.append(status);
							logonFailureMessage.append(" LogonFailure ");
							logonFailureMessage.append(logonFailure);
							Logger2.log(LogService.LEVEL_ALL, logonFailureMessage.toString());
							if (logonFailure != null) {
								try {
									switch (Integer.parseInt(logonFailure)) {
									case 2:
										throw new LoginException();
									}
								} catch (NumberFormatException ignored) {
								}
							}
							throw new CwaException();
						}
						throw new FormsAuthRequiredException();
					}

					throw new CwaException();
				}

				// A relative location is resolved against baseUrl and fetched with a fresh GET
				// that keeps the current schemes.
				if (!location.toLowerCase().startsWith("http")) {
					location = this.baseUrl + location;
				}
				GetMethod redirectMethod = new GetMethod(location);
				redirectMethod.setDoAuthentication(false);
				result = processHttpClientRequest(redirectMethod,
						schemeProxy, schemeServer, expectBody);
			}
			break;
		}
		case 400:
		case 404:
			throw new BadRequestException();
		case 401: {
			// Server challenge. The first header that matches wins, checked in this order:
			// Negotiate, only when no proxy scheme is active; NTLM, unless the proxy already uses
			// NTLM; then Basic. Negotiate and NTLM may be answered while serverAuthAttempts is at
			// most 1, so twice per request, and Basic only once; after that a LoginException ends
			// the login.
			this.proxyAuthAttempts = 0;

			Header[] challenges = method
					.getResponseHeaders("WWW-Authenticate");
			if (challenges != null) {
				if (this.formsAuthentication) {
					Logger2.log(LogService.LEVEL_WARN,
							"WWW-Authenticate header received for forms based authentication");

					throw new CwaException();
				}

				for (Header header : challenges) {
					String challenge = header.getValue();
					if ((schemeProxy == null) && (challenge.startsWith("Negotiate")))
					{
						if (this.serverAuthAttempts > 1) {
							throw new LoginException();
						}
						if (schemeServer == null) {
							schemeServer = AuthPolicy.getAuthScheme("Negotiate");
							this.serverAuthAttempts = 0;
						}
						schemeServer.processChallenge(challenge);
						break;
					}
					if (((schemeProxy == null) || (!schemeProxy.getSchemeName()
							.equals("NTLM"))) && (challenge.startsWith("NTLM"))) {
						if (this.serverAuthAttempts > 1) {
							throw new LoginException();
						}
						if (schemeServer == null) {
							schemeServer = AuthPolicy.getAuthScheme("NTLM");
							this.serverAuthAttempts = 0;
						}
						schemeServer.processChallenge(challenge);
						break;
					}

					if (challenge.startsWith("Basic")) {
						if (this.serverAuthAttempts > 0) {
							throw new LoginException();
						}
						if (schemeServer == null) {
							schemeServer = AuthPolicy.getAuthScheme("Basic");
							this.serverAuthAttempts = 0;
						}
						schemeServer.processChallenge(challenge);
						break;
					}
				}

			}

			if (schemeServer == null) {
				throw new LoginException();
			}

			// The server subject is built once per login. If authenticating authUser fails and an
			// expanded account exists in sessionCookie, one retry is made with it, split at the
			// backslash. On success that account stays; on a second failure the previous account
			// is restored and the exception rethrown.
			if (this.serverSubject == null) {
				this.serverSubject = new Subject();
				try {
					EnhancedHttpClient.authenticate(this.serverSubject, schemeServer,
							this.authUser, this.password, this.authDomain);
				} catch (LoginException e) {
					if ((this.sessionCookie == null)
							|| (this.account.equals(this.sessionCookie))) {
						Throwable cause = e
								.getCause();
						if ((cause instanceof UnknownHostException))
							log(LogService.LEVEL_WARN, "UnknownHostException",
									e.getMessage());
						else if ((cause instanceof SocketTimeoutException))
							log(LogService.LEVEL_WARN, "SocketTimeoutException",
									e.getMessage());
						throw e;
					}

					String previousAccount = this.account;

					this.account = this.sessionCookie;
					try {
						int backslashIndex = this.account.indexOf('\\');
						this.authUser = this.account.substring(backslashIndex + 1);
						this.authDomain = this.account.substring(0, backslashIndex);
						log(LogService.LEVEL_INFO,
								"Login attempt failed, retrying with expanded domain",
								"");

						log(LogService.LEVEL_INFO, "SIP URI", this.userId);
						log(LogService.LEVEL_INFO, "Account", this.account);

						EnhancedHttpClient.authenticate(
								this.serverSubject, schemeServer, this.authUser, this.password,
								this.authDomain);
					} catch (LoginException retryException) {
						this.account = previousAccount;
						Throwable cause = retryException
								.getCause();
						if ((cause instanceof UnknownHostException))
							log(LogService.LEVEL_WARN, "UnknownHostException",
									retryException.getMessage());
						else if ((cause instanceof SocketTimeoutException)) {
							log(LogService.LEVEL_WARN, "SocketTimeoutException",
									retryException.getMessage());
						}

						throw retryException;
					}
				}
			}
			try {
				String authorization = schemeServer
						.authenticate(
								EnhancedHttpClient.createCredentials(
										schemeServer, this.serverSubject,
										this.serverHost, this.authDomain),
										null);

				// The resend carries the new Authorization header and no Proxy-Authorization, and
				// passes a null proxy scheme, so the Negotiate branch is open again on the next
				// challenge.
				method.setRequestHeader("Authorization", authorization);
				this.serverAuthAttempts += 1;
				method.removeRequestHeader("Proxy-Authorization");
				result = processHttpClientRequest(method,
						null, schemeServer, expectBody);
			}
			catch (AuthenticationException e) {
				// A failure to build the header ends a fresh login, while on a live session it
				// triggers relogin.
				if (this.loggedIn)
					relogin();
				else {
					throw new LoginException();
				}
			}

			break;
		}
		case 407: {
			// Proxy challenge. NTLM may be answered while proxyAuthAttempts is at most 1 and Basic
			// only at 0, after which a LoginException is raised; if no challenge matches,
			// NoAuthSchemeException is raised.
			Header[] challenges = method
					.getResponseHeaders("Proxy-Authenticate");
			if (challenges != null) {
				for (Header header : challenges) {
					String challenge = header.getValue();
					if (challenge.startsWith("NTLM")) {
						if (this.proxyAuthAttempts <= 1) {
							if (schemeProxy == null) {
								schemeProxy = AuthPolicy.getAuthScheme("NTLM");

								this.proxyAuthAttempts = 0;
							}
							schemeProxy.processChallenge(challenge);

							break;
						}
						throw new LoginException();
					}
					if (challenge.startsWith("Basic")) {
						if (this.proxyAuthAttempts <= 0) {
							if (schemeProxy == null) {
								schemeProxy = AuthPolicy.getAuthScheme("Basic");

								this.proxyAuthAttempts = 0;
							}
							schemeProxy.processChallenge(challenge);

							break;
						}
						throw new LoginException();
					}
				}

			}

			if (schemeProxy == null) {
				throw new NoAuthSchemeException();
			}

			// The proxy subject uses the configured proxy user and password when both are set.
			// Otherwise it uses the session's own user and password under proxyRealm, which is the
			// proxy domain or, without one, authDomain.
			if (this.proxySubject == null) {
				this.proxySubject = new Subject();
				this.proxyRealm = (this.proxyDomain != null ? this.proxyDomain
						: this.authDomain);
				if ((this.proxyUser == null) || (this.proxyPassword == null)) {
					EnhancedHttpClient.authenticate(this.proxySubject,
							schemeProxy, this.authUser, this.password,
							this.proxyRealm);
				} else {
					EnhancedHttpClient.authenticate(this.proxySubject,
							schemeProxy, this.proxyUser, this.proxyPassword,
							this.proxyDomain);
				}
			}

			Credentials credentials = EnhancedHttpClient
					.createCredentials(schemeProxy,
							this.proxySubject, this.hostConfiguration
							.getProxyHost(), this.proxyRealm);

			// Over HTTPS the credentials go into httpState and library authentication is turned
			// on, leaving the proxy handshake to HttpClient. Over HTTP the Proxy-Authorization
			// header is computed and set here.
			if (this.https) {
				method.setDoAuthentication(true);

				this.httpState.setProxyCredentials(AuthScope.ANY,
						credentials);
			} else {
				method.setRequestHeader("Proxy-Authorization",
						schemeProxy.authenticate(credentials, null));
			}

			this.proxyAuthAttempts += 1;
			result = processHttpClientRequest(method, schemeProxy,
					schemeServer, expectBody);

			break;
		}
		case 500:
			// A server error ends the session with reason 300, and 482 or 488 trigger relogin;
			// these paths return null.
			kickout(300);
			break;
		case 482:
		case 488:
			relogin();
			break;
		default:
			// Any other status is logged and raised as CwaException, which onLoginRequest reports
			// to the device as code 100.
			StringBuilder message = new StringBuilder();
			message.append("processHttpClientRequest(");
			message.append(method.getURI().toString());
			message.append(") returns ");
			message.append(status);

			Logger2.log(LogService.LEVEL_DEBUG, message.toString());
			throw new CwaException();
		}

		return result;
	}

	/**
	 * Posts one JSON command batch to the command handler and returns the reply text. It returns
	 * null when there is no ticket yet, when the reply is empty, or when any exception occurs;
	 * exceptions are logged and never thrown. abbreviateRequest masks message text in the log, and
	 * holding the session lock serialises commands with login and with each other.
	 */
	public String sendJsonRequest(JsonObject content) {
		if ((this.sessionTicket == null) || (this.sessionTicket.length() <= 0)) {
			return null;
		}
		String url = this.baseUrl + "/cwa/MainCommandHandler.ashx/?Ck=" + this.sessionTicket;

		String message = "\n" + url + "\n"
				+ abbreviateRequest(content).toString(2);

		log(LogService.LEVEL_ALL, "IM Proxy -> CWA Server", message);
		try {
			PostMethod postMethod = new PostMethod(url);
			postMethod.setRequestEntity(new ByteArrayRequestEntity(
					content.toString().getBytes("UTF-8"), "text/json"));
			// Library authentication is off so that 401 and 407 reach processHttpClientRequest,
			// which answers them itself.
			postMethod.setDoAuthentication(false);
			postMethod.setRequestHeader("Pragma", "no-cache");
			postMethod.setRequestHeader("Cache-Control", "no-cache");
			synchronized (this) {
				this.proxyAuthAttempts = 0;
				this.serverAuthAttempts = 0;
				return (String) processHttpClientRequest(postMethod,
						null, null, true);
			}
		} catch (ConnectException e) {
			log(LogService.LEVEL_WARN, "ConnectException for " + url,
					e.getMessage());
		} catch (Exception e) {
			Logger2.logStackTraceOfThrowable(LogService.LEVEL_WARN, e);
		}

		return null;
	}

	@Override
	public void run() {
		synchronized (this) {
			log(LogService.LEVEL_ALL,
					"ScheduledExecutor time elapsed since target start time",
					(int) (System.currentTimeMillis() - this.openGetTargetTime));
		}

		if (this.loggedIn) {
			Map headers = new HashMap();
			// Keep-Alive is added only through a proxy; on a direct socket, HTTP/1.1 keeps the
			// connection open by default.
			if ((this.activeProxy != null)
					&& (!this.activeProxy.type().equals(Proxy.Type.DIRECT)))
				headers.put("Connection", "Keep-Alive");
			headers.put("Accept", "text/json");
			StringBuilder cookieHeader = new StringBuilder();
			for (Cookie cookie : this.httpState.getCookies()) {
				String name = cookie.getName();
				String value = cookie.getValue();
				if ((name.equals(this.sessionTicket))
						&& (!value.startsWith("\"")))
					cookie.setValue("\"" + value + "\"");
				cookieHeader.append(name).append('=')
						.append(cookie.getValue()).append("; ");
			}
			if (cookieHeader.length() > 0) {
				headers.put("Cookie", cookieHeader.toString());
			}

			try {
				sendAsyncPoll(headers);
			} catch (CwaException e) {
				Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
			}
		}
	}

	/**
	 * Writes one long-poll GET for the async data channel with the latest AckID and the ticket, by
	 * one of three routes. Direct: a socket, with TLS started on it for HTTPS. HTTPS through a
	 * proxy with a tunnel still pending: a CONNECT to the proxy. Plain HTTP proxy: a GET with an
	 * absolute URL. The socket is opened only when ioSession is null and is then reused; any
	 * failure leads to relogin.
	 */
	private void sendAsyncPoll(Map headers) throws CwaException {
		String path = "";
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(this.serverHost);
			builder.append(':');
			builder.append(this.serverPort);
			String hostAndPort = builder.toString();

			builder = new StringBuilder();
			builder.append("/cwa/AsyncDataChannel.ashx?AckID=");
			builder.append(this.ackId);
			builder.append("&Ck=");
			builder.append(this.sessionTicket);

			builder.append("&UA=true");
			// The timestamp makes every poll URL distinct.
			builder.append("&Timestamp=");
			builder.append(System.currentTimeMillis());
			path = builder.toString();

			this.openGetCount += 1;
			// A scheme kept from a 401 on the previous poll supplies this poll's Authorization
			// header, so each challenge is answered one poll later.
			if (this.openGetServerScheme != null) {
				Credentials credentials = EnhancedHttpClient
						.createCredentials(this.openGetServerScheme,
								this.serverSubject, this.serverHost, this.authDomain);
				headers.put("Authorization",
						this.openGetServerScheme.authenticate(credentials, null));
			}

			if ((this.activeProxy == null) || (this.activeProxy.type() != Proxy.Type.HTTP))
			{
				if (this.ioSession == null) {
					boolean connected = false;
					// Up to nine attempts swallow RuntimeIOException; a tenth attempt outside the
					// loop lets the exception reach the handlers below, which relogin.
					for (int attempt = 0; attempt < 9; attempt++)
						try {
							ConnectFuture connectFuture = CwaService.getConnector()
									.connect(new InetSocketAddress(this.serverHost, this.serverPort),
											new ImIoHandler(this));

							connectFuture.join();
							this.ioSession = connectFuture.getSession();
							connected = true;
							break;
						} catch (RuntimeIOException e) {
							log(LogService.LEVEL_INFO, "Runtime exception from mina - trying again ",
									e.getMessage());
						}
					if (!connected) {
						ConnectFuture connectFuture = CwaService.getConnector()
								.connect(new InetSocketAddress(this.serverHost, this.serverPort),
										new ImIoHandler(this));

						connectFuture.join();
						this.ioSession = connectFuture.getSession();
					}
					if (this.https) {
						ImIoHandler.startSsl(this.ioSession);
					}

				}

				doMethod("GET", hostAndPort, path, headers);
				return;
			}

			headers.put("Proxy-Connection", "Keep-Alive");

			if (this.openGetProxyScheme != null) {
				Credentials credentials = EnhancedHttpClient
						.createCredentials(this.openGetProxyScheme,
								this.proxySubject,
								this.hostConfiguration.getProxyHost(),
								this.proxyRealm);

				headers.put("Proxy-Authorization",
						this.openGetProxyScheme.authenticate(credentials, null));
			}

			// A new proxy connection resets the open-GET attempt counters, and over HTTPS marks
			// the tunnel as pending so the first request on it is a CONNECT.
			if (this.ioSession == null) {
				ConnectFuture connectFuture = CwaService.getConnector()
						.connect(this.activeProxy.address(), new ImIoHandler(this));

				connectFuture.join();
				this.ioSession = connectFuture.getSession();
				if (this.https) {
					this.tunnelPending = true;
				}

				this.openGetProxyAuthAttempts = 0;
				this.openGetServerAuthAttempts = 0;
			}

			// The CONNECT is addressed to the proxy, so cookies, Accept and Connection are removed
			// while the proxy headers stay. Its reply has no content type, and
			// processOpenGetResponse then starts TLS and schedules the real poll.
			if (this.tunnelPending) {
				headers.remove("Cookie");
				headers.remove("Cookie2");
				headers.remove("Accept");
				headers.remove("Connection");

				doMethod("CONNECT", hostAndPort, hostAndPort, headers);
				return;
			}
				// Through a plain proxy the request line needs an absolute URL, made by putting
				// the scheme and host:port in front of the path.
				builder.insert(0, hostAndPort);
				builder.insert(0, this.https ? "https://"
						: "http://");
				path = builder.toString();
				doMethod("GET", hostAndPort, path, headers);
		}
		catch (AuthenticationException e) {
			log(LogService.LEVEL_WARN, "AuthenticationException for " + path,
					e.getMessage());

			relogin();
		} catch (IOException e) {
			log(LogService.LEVEL_WARN, "IOException for " + path, e.getMessage());
			relogin();
		} catch (Exception e) {
			Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
			relogin();
		}
	}

	/**
	 * Names the local default group by how many groups exist. With none, it is created as All
	 * Contacts; when it is the only group, it is renamed All Contacts; alongside other groups, it
	 * is renamed Other Contacts and removed when it has no members. The device hears of each
	 * change only after login has completed.
	 */
	private void refreshDefaultGroups() {
		Map groups = this.contactList.getGroups();
		switch (groups.size()) {
		case 0:
			this.contactList.replaceGroup(
					CwaConstants.DEFAULT_GROUP_ID, "All Contacts");
			if (this.loginCompleted) {
				this.serverListener.sendRequest(0, null,
						getEtag((BaseItem[]) groups.values().toArray(new BaseItem[0])),
						"All Contacts",
						CwaConstants.DEFAULT_GROUP_ID);
			}
			break;
		case 1:
			if (groups.containsKey(CwaConstants.DEFAULT_GROUP_ID)) {
				ContactRoster defaultGroup = (ContactRoster) groups
						.get(CwaConstants.DEFAULT_GROUP_ID);
				if ((defaultGroup != null)
						&& (!"All Contacts".equals(defaultGroup.getName())))
				{
					defaultGroup.setName("All Contacts");
					if (this.loginCompleted)
						this.serverListener.sendTriple(
								0, null,
								getEtag((BaseItem[]) groups.values().toArray(new BaseItem[0])),
								CwaConstants.DEFAULT_GROUP_ID, "Other Contacts",
								"All Contacts");
				}
			}
			break;
		default:
			if (groups.containsKey(CwaConstants.DEFAULT_GROUP_ID)) {
				ContactRoster defaultGroup = (ContactRoster) groups
						.get(CwaConstants.DEFAULT_GROUP_ID);
				if (defaultGroup != null) {
					if (!"Other Contacts".equals(defaultGroup.getName())) {
						defaultGroup.setName("Other Contacts");
						if (this.loginCompleted) {
							// An empty default group is removed from the map and, with an etag of
							// the remaining groups, from the device.
							if (defaultGroup.getAttributes().length == 0) {
								groups.remove(CwaConstants.DEFAULT_GROUP_ID);

								this.serverListener.sendDisplayName(
										0, null,
										getEtag((BaseItem[]) groups.values().toArray(new BaseItem[0])),
										CwaConstants.DEFAULT_GROUP_ID, null);
							} else {
								this.serverListener.sendTriple(
										0, null,
										getEtag((BaseItem[]) groups.values().toArray(new BaseItem[0])),
										CwaConstants.DEFAULT_GROUP_ID, "All Contacts",
										"Other Contacts");
							}
						}
					} else if ((this.loginCompleted)
							&& (defaultGroup.getAttributes().length == 0)) {
						groups.remove(CwaConstants.DEFAULT_GROUP_ID);

						this.serverListener.sendDisplayName(
								0, null,
								getEtag((BaseItem[]) groups.values().toArray(new BaseItem[0])),
								CwaConstants.DEFAULT_GROUP_ID, null);
					}
				}
			}
		}
	}

	/**
	 * Gives the device its first full picture after login: own presence first, then every
	 * member's, plus all groups with an etag. A relogin sends the list and presences as two
	 * messages and clears reloginPending; a first login sends them together with the user's name.
	 * A PacketTooBigException propagates and is reported as 120. Finally the periodic task starts
	 * with a first delay of 0 to 59 seconds and a 600 second period.
	 */
	private void sendCombinedLoginResponse() throws CwaException, PacketTooBigException {
		List presences = new ArrayList();

		PresenceInfo presence = new PresenceInfo();
		presence.setContactId(this.contactList
				.getId());
		presence.setOnline(Boolean.valueOf(this.contactList.isOnline()));
		presence.setBusy(this.contactList.isMobile());
		presence.setPriority(this.contactList.getStatusCode());
		presence.setMessage(this.contactList.getStatusText());
		presences.add(presence);

		for (Contact contact : (Set<Contact>) this.contactList.getAllMembers()) {
			presence = new PresenceInfo();

			presence.setContactId(contact.getId());
			presence.setOnline(Boolean.valueOf(contact.isOnline()));
			presence.setBusy(contact.isMobile());
			presence.setPriority(contact.getStatusCode());
			presence.setMessage(contact.getStatusText());
			presences.add(presence);
		}

		BaseItem[] groups = getClientGroups();
		if (this.reloginPending) {
			this.serverListener.sendContactList(
					getEtag(groups), groups);

			this.serverListener.sendPresences(presences);

			this.reloginPending = false;
		} else {
			this.serverListener.sendContacts(
					0, null, this.contactList.getName(), "",
					getEtag(groups), groups, presences);
		}

		this.pollFuture = CwaService.getScheduledExecutor().scheduleWithFixedDelay(
				this.pollTask, random.nextInt(60), 600L,
				TimeUnit.SECONDS);
		// Address books parked on contacts through setParentGroup before login completed are
		// cleared here.
		for (Contact contact : (Set<Contact>) this.contactList.getAllMembers())
			contact.setParentGroup((ValueIndex) null);
	}

	private BaseItem[] getClientGroups() {
		return (BaseItem[]) this.contactList.getGroups().values().toArray(new BaseItem[0]);
	}

	private JsonObject getSubObject(JsonObject jsonObject, String name) {
		if ((jsonObject == null) || (name == null) || (name.length() == 0))
			return null;
		if (jsonObject.has(name))
			return jsonObject.getJsonObject(name);
		return null;
	}

	/**
	 * Strips a leading sip: prefix, and only addresses without it are lowercased: sip:Q@Dom gives
	 * Q@Dom, while Q@Dom gives q@dom.
	 */
	private String removeSip(String uri) {
		if (uri == null)
			return null;
		if (uri.startsWith("sip:"))
			return uri.substring(4);
		return uri.toLowerCase();
	}

	private String getStringValue(JsonObject jsonObject, String fieldName) {
		if (jsonObject.has(fieldName)) {
			return jsonObject.getString(fieldName);
		}
		return null;
	}

	/**
	 * Returns null when the field is absent.
	 */
	private Integer getIntegerValue(JsonObject jsonObject, String fieldName) {
		if (jsonObject.has(fieldName)) {
			return new Integer(jsonObject.getInt(fieldName));
		}
		return null;
	}

	/**
	 * Applies one server event. Only the first key found in this order is handled: session update,
	 * group, contact, IM, query timeout, ACL, request. Before loginCompleted, most changes only
	 * update contactList; afterwards each change is also pushed to the device with a fresh etag of
	 * the groups.
	 */
	public void handleServerEvents(JsonObject jsonObject)
			throws BadRequestException {
		JsonObject sessionUpdateEvent = getSubObject(jsonObject, "SessionUpdateEvent");
		if (sessionUpdateEvent != null) {
			this.ackId = getIntegerValue(sessionUpdateEvent, "latestUpdate")
					.intValue();

			// Gives up on a login that never delivers data: more than 10 polls with ackId still 0
			// and login not completed raises BadRequestException, which processOpenGetResponse
			// turns into code 103 and a logout.
			if ((!this.loginCompleted) && (this.openGetCount > 10) && (this.ackId == 0))
				throw new BadRequestException();
			return;
		}
		JsonObject groupEvent = getSubObject(jsonObject, "groupEvent");
		if (groupEvent != null) {
			String action = getStringValue(groupEvent, "action");
			String groupId = getStringValue(groupEvent, "groupId");
			String name = getStringValue(groupEvent, "name");
			String contacts = getStringValue(groupEvent, "contacts");
			if (name != null)
				name = fixTextFromServerToDevice(name);
			// contacts holds space-separated sip URIs, and forbidden domains are skipped.
			// addContacts files the contact under the named group; if it was in the default group,
			// it leaves that group and the device is told of a move instead of an add.
			if (contacts != null) {
				for (String uri : contacts.split(" ")) {
					String address = removeSip(uri);
					if (!isForbidden(address)) {
						Contact contact = this.contactList.getContact(address);

						if ("addContacts".equals(action)) {
							if (contact == null) {
								contact = new Contact(address);
							}

							this.contactList.addToNamedGroup(contact, name, groupId);
							if (this.contactList.isMemberOfGroup(address,
									CwaConstants.DEFAULT_GROUP_ID)) {
								this.contactList.removeFromGroup(contact,
										CwaConstants.DEFAULT_GROUP_ID);

								if (this.loginCompleted)
									this.serverListener.sendTagged(
											0, null,
											getEtag(getClientGroups()), address,
											CwaConstants.DEFAULT_GROUP_ID, groupId, null,
											name);
							}
							else if (this.loginCompleted) {
								this.serverListener.sendTaggedMessage(
										0, null,
										getEtag(getClientGroups()),
										contact.getName(), address, null, groupId, name,
										contact.getMaximum(), null, null);
							}
						}
						else if ("removeContacts".equals(action))
						{
							// Removing a contact from the default group may leave that group
							// empty, and the group is then dropped. Removing a contact from its
							// last real group moves it into the default group, which is created as
							// Other Contacts if missing, and is reported as a move. Otherwise it
							// is reported as a removal from that group.
							this.contactList.removeFromGroup(contact, groupId);
							if (groupId.equals(CwaConstants.DEFAULT_GROUP_ID))
							{
								this.serverListener.sendIdentity(
										0, null,
										getEtag(getClientGroups()), address, groupId, null);

								if (((ContactRoster) this.contactList.getGroups()
										.get(CwaConstants.DEFAULT_GROUP_ID))
										.getContacts().isEmpty()) {
									this.contactList.removeGroup(CwaConstants.DEFAULT_GROUP_ID);

									this.serverListener.sendDisplayName(
											0, null,
											getEtag(getClientGroups()), CwaConstants.DEFAULT_GROUP_ID, null);
								}
							}
							else if (this.contactList.getGroupMembers(
									address).isEmpty()) {
								if (!this.contactList.containsGroup(CwaConstants.DEFAULT_GROUP_ID))
								{
									this.contactList.replaceGroup(
											CwaConstants.DEFAULT_GROUP_ID, "Other Contacts");
									if (this.loginCompleted) {
										this.serverListener.sendRequest(
												0, null, getEtag(getClientGroups()), "Other Contacts",
												CwaConstants.DEFAULT_GROUP_ID);
									}

								}

								this.contactList.addToNamedGroup(
										contact, "Other Contacts",
										CwaConstants.DEFAULT_GROUP_ID);

								this.serverListener.sendTagged(
										0, null, getEtag(getClientGroups()), address, groupId,
										CwaConstants.DEFAULT_GROUP_ID, null, null);
							} else {
								this.serverListener.sendIdentity(
										0, null, getEtag(getClientGroups()), address,
										groupId, null);
							}
						}
					}
				}
			} else if ("add".equals(action)) {
				this.contactList.replaceGroup(groupId, name);
				if (this.loginCompleted)
					this.serverListener.sendRequest(
							0, null, getEtag(getClientGroups()), name, groupId);
			} else if ("update".equals(action)) {
				this.contactList.setGroupTitle(groupId, name);

				this.serverListener.sendTriple(
						0, null, getEtag(getClientGroups()), groupId, null, name);
			} else if ("remove".equals(action)) {
				this.contactList.removeGroup(groupId);

				this.serverListener.sendDisplayName(
						0, null, getEtag(getClientGroups()), groupId, name);
			}
			return;
		}
		JsonObject contactEvent = getSubObject(jsonObject, "contactEvent");
		if (contactEvent != null) {
			String action = getStringValue(contactEvent, "action");
			String address = removeSip(getStringValue(contactEvent, "uri"));

			String name = getStringValue(contactEvent, "name");
			String work = getStringValue(contactEvent, "work");
			String home = getStringValue(contactEvent, "home");
			String cell = getStringValue(contactEvent, "cell");
			String other = getStringValue(contactEvent, "other");
			String phone = getStringValue(contactEvent, "phone");
			String iconUri = getStringValue(contactEvent, "iconUri");
			String note = getStringValue(contactEvent, "note");
			String oof = getStringValue(contactEvent, "oof");
			String presence = getStringValue(contactEvent, "presence");
			String availability = getStringValue(contactEvent, "availability");

			if (name != null)
				name = fixTextFromServerToDevice(name);
			if (note != null)
				note = fixTextFromServerToDevice(note);
			if ((oof != null) && (oof.length() != 0)) {
				oof = fixTextFromServerToDevice(oof);
			}

			// An event about the user's own id updates the user's name, status and status text; a
			// change of status code also raises an alert through onSetAlert. The user's phone
			// numbers are sent with a null contact id.
			if (this.contactList.getId()
					.equalsIgnoreCase(address)) {
				this.contactList.setName(name);

				boolean wasOnline = this.contactList.isOnline();
				int oldStatus = this.contactList.getStatusCode();
				String oldStatusText = this.contactList.getStatusText();

				PresenceCodes.applyStatusString(
						this.contactList, presence, availability, this.clientVersion);

				boolean changed = false;
				boolean online = this.contactList.isOnline();
				int status = this.contactList.getStatusCode();
				if (wasOnline != online)
					changed = true;
				if (oldStatus != status) {
					changed = true;

					onSetAlert(this.userId, true);
				}
				// A non-empty note wins over the out-of-office text; see chooseStatusText.
				String statusText = chooseStatusText(note, oof);
				if ((statusText != null) && (!statusText.equals(oldStatusText))) {
					changed = true;
					this.contactList.setStatusText(statusText);
				}

				if ((this.loginCompleted) && changed) {
					this.serverListener.sendPresence(
							this.contactList.getId(),
							this.contactList.isOnline(), false,
							this.contactList.getStatusCode(),
							this.contactList.getStatusText());
				}

				if ((work != null) || (home != null) || (cell != null)
						|| (other != null) || (phone != null)) {
					ValueIndex addressBook = setupAddressBook(
							work, home, cell, other);
					this.serverListener.sendValueIndex(
							null, 4, addressBook);
				}
				return;
			}
			if (isForbidden(address))
				return;
			// add: a new contact gets an icon id, the absolute hash of its icon URI or 0 without
			// one, stored with setMessageCount, and its user data is set to TRUE when it has an
			// icon. It always goes into the default group, which is created first if missing:
			// titled All Contacts when there are no groups, Other Contacts otherwise. An existing
			// contact is only renamed.
			if ("add".equals(action)) {
				Contact contact = this.contactList.getContact(address);

				if ((name == null) || (name.length() == 0))
					name = address;
				if (contact == null) {
					contact = new Contact(address, name);
					int iconId;
					if ((iconUri != null) && (iconUri.length() != 0)) {
						iconId = Math.abs(iconUri.hashCode());
						this.iconUrls.put(iconId, iconUri);
						contact.setUserData(Boolean.TRUE);
					} else {
						iconId = 0;
					}
					contact.setMessageCount(iconId);

					if (!this.contactList
							.containsGroup(CwaConstants.DEFAULT_GROUP_ID)) {
						String groupTitle = this.contactList.getGroups()
								.isEmpty() ? "All Contacts"
										: "Other Contacts";

						this.contactList.replaceGroup(
								CwaConstants.DEFAULT_GROUP_ID, groupTitle);

						if (this.loginCompleted)
						{
							this.serverListener.sendRequest(
									0,
									null,
									getEtag(getClientGroups()), groupTitle,
									CwaConstants.DEFAULT_GROUP_ID);
						}
					}

					this.contactList.addToNamedGroup(
							contact,
							null,
							CwaConstants.DEFAULT_GROUP_ID);

					if (this.loginCompleted) {
						this.serverListener.sendTaggedMessage(
								0, null, getEtag(getClientGroups()), name,
								address, null,
								CwaConstants.DEFAULT_GROUP_ID, null,
								contact.getMaximum(), null, null);

						// A block state remembered from before the contact existed is applied and
						// sent to the server again; otherwise the device gets the contact's
						// current hidden flag.
						if (this.pendingBlockStates.containsKey(address)) {
							contact.setBlocked(((Boolean) this.pendingBlockStates.remove(address)));

							onBlockContactRequest(address,
									contact.isHidden(), 0);
						} else {
							this.serverListener.sendFlaggedRequest(
									0,
									getEtag(getClientGroups()), null, address,
									contact.isHidden());
						}
					}
				}
				else contact.setName(name);

				PresenceCodes.applyStatusString(
						contact, presence, availability, this.clientVersion);

				String statusText = chooseStatusText(note, oof);
				if (statusText != null) {
					contact.setStatusText(statusText);
				}

				if (this.loginCompleted) {
					this.serverListener.sendPresence(
							address, contact.isOnline(), false,
							contact.getStatusCode(),
							contact.getStatusText());
				}

				if ((work != null) || (home != null) || (cell != null)
						|| (other != null) || (phone != null)) {
					ValueIndex addressBook = setupAddressBook(
							work, home, cell, other);

					// Before login completes, the address book is parked on the contact, and
					// sendCombinedLoginResponse later clears it.
					if (this.loginCompleted)
						this.serverListener.sendValueIndex(
								contact.getId(), 4,
								addressBook);
					else
						contact.setParentGroup(addressBook);
				}
			} else if ("update".equals(action)) {
				Contact contact = this.contactList.getContact(address);

				if (contact != null) {
					if ((name != null)
							&& (!name.equals(contact.getName()))) {
						contact.setName(name);

						this.serverListener.sendWithTable(
								0, null, address, name,
								getEtag(getClientGroups()),
								contact.getMaximum(),
								contact.getDataType(), null);
					}

					// update: presence is pushed only when the status code or status text changed;
					// a name change is pushed on its own.
					int oldStatus = contact.getStatusCode();

					PresenceCodes.applyStatusString(
							contact, presence, availability, this.clientVersion);

					boolean changed = oldStatus != contact.getStatusCode();

					String oldStatusText = contact.getStatusText();
					String statusText = chooseStatusText(note, oof);
					if ((statusText != null)
							&& (!statusText.equals(oldStatusText))) {
						contact.setStatusText(statusText);

						changed = true;
					}

					if (changed) {
						this.serverListener.sendPresence(
								address, contact.isOnline(), false,
								contact.getStatusCode(),
								contact.getStatusText());
					}

					// A non-empty icon URI registers the icon id again, fetches the icon at once
					// through onOriginIconRequest and sends the contact entry again.
					if ((iconUri != null) && (iconUri.length() > 0)) {
						int iconId = Math.abs(iconUri.hashCode());

						contact.setMessageCount(iconId);

						this.iconUrls.put(iconId, iconUri);

						contact.setUserData(Boolean.TRUE);

						onOriginIconRequest(iconId);

						this.serverListener.sendWithTable(
								0, null, contact.getId(),
								contact.getName(),
								getEtag(getClientGroups()),
								contact.getMaximum(),
								contact.getDataType(), null);
					}

					if ((work != null) || (home != null) || (cell != null)
							|| (other != null) || (phone != null)) {
						ValueIndex addressBook = setupAddressBook(
								work, home, cell, other);

						this.serverListener.sendValueIndex(
								contact.getId(), 4, addressBook);
					}
				}
			} else if ("remove".equals(action)) {
				Contact contact = this.contactList.getContact(address);

				if (contact != null) {
					// remove: the contact's hidden flag is saved in pendingBlockStates so that a
					// later add restores the block state.
					this.pendingBlockStates.put(address, contact.isHidden());

					this.contactList.removeFromAllGroups(contact);

					this.serverListener.sendIdentity(
							0, null, getEtag(getClientGroups()), address, null, null);
				}
			}
			return;
		}
		JsonObject imEvent = getSubObject(jsonObject, "imEvent");
		if (imEvent != null) {
			String action = getStringValue(imEvent, "action");
			String imId = getStringValue(imEvent, "imId");
			// IM events name the IM by imId; the conversation id is looked up from it and is null
			// for an IM not yet known.
			String conversationId = this.contactList.getIdByAddress(imId);

			if ("add".equals(action)) {
				String imState = getStringValue(imEvent, "imState");
				String inviters = getStringValue(imEvent, "inviters");
				String inviterName = getStringValue(imEvent, "inviterName");

				String message = getStringValue(imEvent, "message");
				if (message != null)
					message = fixTextFromServerToDevice(message);
				// inviters holds space-separated sip URIs; the first one is taken as the inviter.
				String[] inviterUris = inviters.split(" ");

				// Only connecting offers are handled. A forbidden inviter's IM is stopped at once
				// and its id recorded, so its later update and remove events are ignored.
				// Otherwise the conversation is the inviter's last one or a newly generated one,
				// the IM is marked with the inviter's address, and any opening message is
				// forwarded.
				if ("connecting".equals(imState)) {
					String inviter = removeSip(inviterUris[0]);
					if (isForbidden(inviter)) {
						this.rejectedImIds.add(imId);
						JsonObject method = new JsonObject();
						method.putLong("RequestId", this.requestIdCounter.incrementAndGet());

						method.put("MethodName", "StopIm");
						method.put("IMID", imId);

						JsonArray methods = new JsonArray();
						methods.add(method);

						JsonObject request = new JsonObject();
						request.put("AJAXVersion", "1.0");
						request.put("methods", methods);

						sendJsonRequest(request);
					} else {
						if (conversationId == null) {
							conversationId = this.contactList.getAttribute(inviter);

							if (conversationId == null) {
								conversationId = ImService.generateConversationId();
							}

							this.contactList.addParticipant(conversationId, imId, inviter);

							this.contactList.getContact(conversationId).setAddress(inviter);
						}

						if ((message != null) && (message.length() > 0))
							this.serverListener.sendMessage(
									inviter, inviterName, null, conversationId, message);
					}
				}
			} else if ("addUser".equals(action)) {
				String address = removeSip(getStringValue(imEvent, "uri"));

				if (!this.contactList.hasParticipant(conversationId, address)) {
					this.contactList.addParticipant(conversationId, imId, address);
				}
				if (this.contactList.isGroup(conversationId)) {
					Contact contact = this.contactList.getContact(address);

					this.serverListener.sendProperty(
							conversationId, (String) null, (String) null, address,
							contact == null ? null : contact.getName());

					this.serverListener.sendRecord(
							0, null, conversationId, address, null);
				}
			} else if ("update".equals(action)) {
				// remove both tests for and clears the rejection mark, so a rejected IM's
				// connected event changes nothing.
				if ("connected".equals(getStringValue(imEvent, "imState"))
						&& !this.rejectedImIds.remove(imId)) {
					this.contactList.clearAddressPending(imId);
					if (this.contactList.isGroup(conversationId)) {
						// Once a group IM is connected, its initiating address and all
						// participants are announced to the device.
						String address = this.contactList.getContact(conversationId).getAddress();

						if (address != null) {
							Contact contact = this.contactList.getContact(address);

							this.serverListener.sendArrayPairs(
									null, null, conversationId, address,
									contact == null ? null : contact.getName(),
											null);

							for (String participant : (List<String>) this.contactList.getParticipants2(conversationId)) {
								Contact participantContact = this.contactList.getContact(participant);

								this.serverListener.sendProperty(
										conversationId, (String) null, (String) null, participant,
										participantContact == null ? null : participantContact.getName());

								this.serverListener.sendRecord(
										0, null, conversationId, participant, null);
							}
						}
					}
				}
			} else if ("updateUser".equals(action)) {
				String address = removeSip(getStringValue(imEvent, "uri"));
				String typing = getStringValue(imEvent, "isTyping");
				if (typing != null)
					this.serverListener.onTyping(
							address, Boolean.parseBoolean(typing), conversationId);
				String name = getStringValue(imEvent, "name");
				if (name != null)
					this.serverListener.sendSimple(
							0, null, address, name, null);
				if (getStringValue(imEvent, "presence") != null) {
					this.serverListener.sendPresence(
							address, false, false, 8, null);
				}
			} else if ("remove".equals(action)) {
				// remove: a pending offer is withdrawn from the device. For a group, every
				// participant is removed, iterating over a copy of the participant list.
				if (!this.rejectedImIds.remove(imId)) {
					if (this.contactList.isAddressPending(imId)) {
						this.serverListener.sendSingle(conversationId);

						this.contactList.removeContact(conversationId);
					}
					else if (this.contactList.isGroup(conversationId)) {
						List participants = this.contactList.getParticipants2(conversationId);

						if (participants != null) {
							List<String> localCopy = new LinkedList<String>(participants);
							for (String participant : localCopy) {
								this.contactList.removeParticipant(conversationId, participant);

								this.contactList.removeAddress(participant);

								this.serverListener.sendPair(conversationId, participant);
							}
						}
					}

					this.contactList.removeAddress(imId);
				}
			} else if ("removeUser".equals(action)) {
				String address = removeSip(getStringValue(imEvent, "uri"));

				String warningCode = getStringValue(imEvent, "warningCode");
				String responseCode = getStringValue(imEvent, "responseCode");
				// removeUser: a 404 response reports 112, warning 309 with response 606 reports
				// 125, and otherwise a group participant is removed.
				if ("404".equals(responseCode)) {
					this.serverListener.sendNamed(
							112, conversationId, null);
				} else if (("309".equals(warningCode)) && ("606".equals(responseCode))) {
					this.serverListener.sendNamed(
							125, conversationId, null);
				}
				else if (this.contactList.isGroup(conversationId)) {
					this.contactList.removeParticipant(conversationId, address);

					this.contactList.removeAddress(address);

					this.serverListener.sendPair(conversationId, address);
				}
			} else if ("receive".equals(action)) {
				String address = removeSip(getStringValue(imEvent, "uri"));
				String message = getStringValue(imEvent, "message");
				if (message != null) {
					message = fixTextFromServerToDevice(message);
				}

				Contact contact = this.contactList.getContact(address);

				if (this.contactList.isGroup(conversationId)) {
					this.serverListener.sendMultiMessage(
							address, contact == null ? null : contact
									.getName(), (String[]) null, conversationId, message);
				} else {
					this.serverListener.sendMessage(
							address,
							contact == null ? null : contact.getName(),
							null, null, message);
				}
			}
			return;
		}
		JsonObject queryTimeoutEvent = getSubObject(jsonObject, "QueryTimeoutEvent");
		if (queryTimeoutEvent != null) {
			// Value is the delay in milliseconds before the next poll; issueOpenGet uses it once.
			this.queryTimeout = queryTimeoutEvent.getInt("Value");
			return;
		}
		JsonObject aclEvent = getSubObject(jsonObject, "aclEvent");
		if (aclEvent != null) {
			String action = getStringValue(aclEvent, "action");
			String acl = getStringValue(aclEvent, "acl");
			String users = getStringValue(aclEvent, "users");
			// Only add actions are handled. allow and block update the blocked flag of a known
			// contact or remember it for an unknown one. Only an acl of pending with users is
			// forwarded to the device through sendContactEntry; other values, prompt included, are
			// ignored.
			if ("add".equals(action)) {
				if ((!"allow".equals(acl)) && (!"block".equals(acl))) {
					if ((!"prompt".equals(acl)) && ("pending".equals(acl)) && (users != null)) {
						String address = removeSip(users);
						if (!isForbidden(address)) {
							this.serverListener.sendContactEntry(
									address, null, address, 0);
						}
					}
				} else if (users != null) {
					for (String user : users.split(" ")) {
						String address = removeSip(user);

						if (!isForbidden(address)) {
							Contact contact = this.contactList
									.getContact(address);
							if (contact != null) {
								this.pendingBlockStates.remove(address);

								contact.setBlocked("block".equals(acl));

								if (this.loginCompleted)
									this.serverListener.sendFlaggedRequest(
											0,
											getEtag(getClientGroups()), null, address,
											contact.isHidden());
							} else {
								this.pendingBlockStates.put(address,
										"block".equals(acl));
							}
						}
					}
				}
			}
			return;
		}
		JsonObject requestEvent = getSubObject(jsonObject, "requestEvent");
		if (requestEvent != null) {
			String action = getStringValue(requestEvent, "action");
			String requestId = getStringValue(requestEvent, "requestId");
			String request = getStringValue(requestEvent, "request");

			// Only failed message sends are reported. Warning 309 with response 606 maps to 125
			// for the IM's conversation; anything else maps to 100 for the conversation that
			// onMessage tagged with the failed request id. Other request events are only logged.
			if (("fail".equals(action))
					&& ("LcwSendMessageRequest".equals(request))) {
				Logger2.log(LogService.LEVEL_ALL, request + ' ' + requestId + ' ' + action);
				String warningCode = getStringValue(requestEvent, "warningCode");
				String responseCode = getStringValue(requestEvent, "responseCode");

				if (("309".equals(warningCode)) && ("606".equals(responseCode))) {
					this.serverListener.sendNamed(
							125, this.contactList.getIdByAddress(getStringValue(requestEvent, "imId")), null);
				} else {
					this.serverListener.sendNamed(
							100, this.contactList.findIdByTag(requestId), null);
				}
			}
			else
				Logger2.log(LogService.LEVEL_WARN, request + ' ' + requestId + ' ' + action);
		}
	}

	/**
	 * Filtering is off unless improxy.filterforbiddendomains is set. The text after the @, or the
	 * whole string if there is no @, is lowercased and checked against the set. Domains of two or
	 * three labels are also matched by the fixed leading prefix in the code: for three labels, the
	 * first two labels are compared.
	 */
	private boolean isForbidden(String address) {
		if (!filterForbiddenDomains)
			return false;
		String domain = address.substring(address.indexOf('@') + 1).toLowerCase();
		if (forbiddenDomains.contains(domain))
			return true;
		switch (domain.split("\\.").length) {
		case 2:
			return domain.startsWith("aol.");
		case 3:
			return domain.startsWith("aol.com.");
		}
		return false;
	}

	/**
	 * Waits for the close to finish before clearing ioSession, so the next poll opens a new
	 * socket.
	 */
	private void closeHttpConnection() {
		if (this.ioSession != null) {
			this.ioSession.close().join();
			this.ioSession = null;
		}
	}

	/**
	 * Returns Events[0].ResponseEvent.Return, or null when any level of it is missing.
	 */
	public String extractReturnValue(JsonObject response) {
		String returnValue = null;
		if (response.has("Events")) {
			JsonArray events = response.getJsonArray("Events");
			JsonObject responseEvent;
			if ((events.length() > 0)
					&& ((responseEvent = getSubObject(events.getJsonObject(0), "ResponseEvent")) != null)) {
				returnValue = getStringValue(responseEvent, "Return");
			}
		}
		return returnValue;
	}

	/**
	 * Logs the raw reply and extracts its return value; a reply that cannot be parsed is logged
	 * and yields null.
	 */
	public String sendRawRequest(String response) {
		StringBuilder message = new StringBuilder();
		message.append("CWA Server -> IM Proxy\n[");
		message.append(response);
		message.append("]");

		Logger2.log(LogService.LEVEL_ALL, message.toString());
		try {
			return extractReturnValue(new JsonObject(response));
		} catch (Exception e) {
			log(LogService.LEVEL_ERROR, Logger2.getResource("CWA_INVALID_CONTENT_TYPE"),
					response);
		}
		return null;
	}

	/**
	 * Handles one reply to the open GET, and only while logged in. Cookies are merged into
	 * httpState. A 200 JSON reply is parsed, its events applied and the next poll scheduled. 401
	 * and 407 pick an auth scheme for the next poll, and 482 and 488 relogin. Other statuses or
	 * bad content close the socket, notify the device and throw CwaException, which SneakyThrows
	 * lets through undeclared.
	 */
	@Override
	@SneakyThrows
	public void processOpenGetResponse(Object response) {
		if (this.loggedIn && (response instanceof StreamedHttpResponse)) {
			StreamedHttpResponse httpResponse = (StreamedHttpResponse) response;

			int status = httpResponse.getStatusAsInt();

			if ((status != 200) && (status != 401))
				log(LogService.LEVEL_DEBUG, "OPEN GET response code", status);
			HttpHeader cookieHeader = httpResponse.getHeader("Set-Cookie");
			if (cookieHeader != null) {
				CookieSpec cookieSpec = CookiePolicy.getDefaultSpec();

				do {
					String setCookie = cookieHeader.getValueAsString();
					Cookie[] cookies = cookieSpec.parse(this.serverHost, this.serverPort,
							"/", this.https, setCookie);

					for (Cookie cookie : cookies) {
						this.httpState.addCookie(cookie);
					}
					cookieHeader = cookieHeader.getNextHeader();
				} while (cookieHeader != null);
			}

			HttpHeader contentTypeHeader = httpResponse.getHeader("Content-Type");
			// A reply with no content type is handled only as the proxy's answer to CONNECT: the
			// tunnel is open, so TLS starts on the same socket and the real poll is scheduled.
			if (contentTypeHeader == null) {
				if ((status == 200)
						&& 
						(httpResponse.getStatusPhrase().equals("Connection established")))
				{
					this.tunnelPending = false;
					ImIoHandler.startSsl(this.ioSession);

					issueOpenGet();
				}
				return;
			}
			String contentType = contentTypeHeader.getValueAsString();

			// Parses the content type and tolerates a header name before a colon. text/json;
			// charset=utf-8 gives media type text/json and charset utf-8; without a charset
			// parameter, UTF-8 is assumed.
			int colon = contentType.indexOf(':');
			int semicolon = contentType.indexOf(';', colon);
			String charset = "UTF-8";
			String mediaType;
			if (semicolon == -1) {
				mediaType = contentType.substring(colon + 1).trim();
			}
			else {
				mediaType = contentType.substring(colon + 1, semicolon)
						.trim();

				String parameter = contentType.substring(semicolon + 1).trim();
				if (parameter.toLowerCase().startsWith("charset=")) {
					charset = parameter.substring(8).replace("\"", "").trim();
				}
			}

			switch (status) {
			case 200:
				this.openGetProxyScheme = null;
				this.openGetServerScheme = null;
				this.openGetProxyAuthAttempts = 0;
				this.openGetServerAuthAttempts = 0;
				// After a successful poll, the password is kept only when relogin will need it.
				if (!reloginEnabled) {
					this.password = null;
				}

				if ("text/json".equals(mediaType)) {
					String content = "";
					try {
						content = new String(httpResponse.getContent(), charset);
						// Rewrites backslashes so the text parses as JSON. A backslash-quote stays
						// an escaped quote, unless it is followed by }} or by a comma, a space and
						// the next field's quote; then the backslash is doubled and the quote
						// closes the string. A backslash-r followed by backslash-n stays a CRLF
						// escape. Every other backslash is doubled, so dom\name parses as
						// dom\name.
						if (backslashWorkaround) {
							// re-escape backslashes the server leaves unescaped so the JSON parser accepts the content
							StringBuilder escaped = new StringBuilder();
							int pos = 0;
							while (pos < content.length()) {
								char ch = content.charAt(pos);
								if (ch == '\\') {
									switch (content.charAt(pos + 1)) {
									case '"': {
										int nextQuote = content.indexOf('"', pos + 2);
										boolean beforeObjectEnd = (content
												.indexOf("}}", pos) == pos + 2)
												&& (nextQuote - pos < 4);
										boolean beforeNextField = (content
												.indexOf(", ", pos) == pos + 2)
												&& (nextQuote - pos == 4);
										if (!beforeObjectEnd && !beforeNextField) {
											escaped.append("\\");
										} else {
											escaped.append("\\\\");
										}
										pos++;
										continue;
									}
									case 'r':
										if (content.indexOf("\\n", pos) == pos + 2) {
											escaped.append("\\r\\n");
											pos += 4;
											continue;
										}
										escaped.append("\\\\");
										pos++;
										continue;
									default:
										escaped.append("\\\\");
										pos++;
										continue;
									}
								}
								escaped.append(ch);
								pos++;
							}
							content = escaped.toString();
						}

						JsonObject json = new JsonObject(content);

						StringBuilder logMessage = new StringBuilder();
						logMessage.append("\n");
						logMessage.append(
								abbreviateResponse(json).toString(2));

						log(LogService.LEVEL_ALL, "CWA Server -> IM Proxy", logMessage.toString());
						if (json.has("Events")) {
							JsonArray events = json.getJsonArray("Events");

							Vector aclEvents = new Vector();
							boolean hasContactEvent = false;
							// Before login completes, ACL events are held back until the rest of
							// the batch is applied, so block states find contacts added in the
							// same batch; they are applied only when that batch holds a contact
							// event.
							for (int index = 0; index < events.length(); index++) {
								JsonObject event = events.getJsonObject(index);
								hasContactEvent |= event.has("contactEvent");
								if (!this.loginCompleted && event.has("aclEvent")) {
									aclEvents.add(event);
								}
								else handleServerEvents(event);

							}

							// The combined login response is sent once, for the first batch with a
							// contact event; a PacketTooBigException there reports 120 and ends
							// polling.
							refreshDefaultGroups();
							if (hasContactEvent && (!this.loginCompleted))
								try {
									for (JsonObject event : (Vector<JsonObject>) aclEvents) {
										handleServerEvents(event);
									}
									sendCombinedLoginResponse();

									this.loginCompleted = true;
								} catch (PacketTooBigException e) {
									this.serverListener.sendToUser(
											120, null, "", "");
									closeHttpConnection();

									throw new CwaException();
								}
							// The next poll uses any timeout set in this batch, and the timeout
							// then goes back to 0 for later polls.
							issueOpenGet();
							this.queryTimeout = 0;
							break;
						} else {
							log(LogService.LEVEL_ERROR, Logger2.getResource("CWA_INVALID_JSON_CONTENT"),
									mediaType
											+ ' ' + content);

							this.serverListener.sendToUser(
									301, null, "", "");
							closeHttpConnection();

							throw new CwaException();
						}

					} catch (UnsupportedEncodingException e) {
						Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);

						this.serverListener.sendToUser(
								300, null, "", "");
						closeHttpConnection();

						throw new CwaException();
					} catch (ParseException e) {
						log(LogService.LEVEL_ERROR, Logger2.getResource("CWA_INVALID_JSON_CONTENT"),
								mediaType
										+ ' ' + content);

						log(LogService.LEVEL_ERROR, Logger2.getResource("CWA_INVALID_JSON_CONTENT"),
								e.getMessage());

						this.serverListener.sendToUser(
								301, null, "", "");
						closeHttpConnection();

						throw new CwaException();
					} catch (BadRequestException e) {
						// Raised by the SessionUpdateEvent check; the session is logged out.
						this.serverListener.sendToUser(
								103, null, "", "");
						onLogout(null);
						closeHttpConnection();

						throw new CwaException();
					} catch (Exception e) {
						Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);

						this.serverListener.sendToUser(
								300, null, "", "");
						closeHttpConnection();

						throw new CwaException();
					}

				}
				else {
					log(LogService.LEVEL_ERROR, Logger2.getResource("CWA_INVALID_CONTENT_TYPE"),
							mediaType);

					this.serverListener.sendToUser(
							301, null, "", "");
					closeHttpConnection();

					throw new CwaException();
				}
			case 401: {
				// Only a 401 with the phrase Access Denied is answered, using the first matching
				// challenge. Negotiate is allowed while openGetServerAuthAttempts is at most 2,
				// and a further one is logged and followed by relogin. Kerberos and Basic are
				// allowed only at 0, and NTLM at most 1 unless the proxy scheme is NTLM.
				// sendAsyncPoll uses the chosen scheme on the next poll.
				String statusPhrase = httpResponse.getStatusPhrase();
				if ((statusPhrase != null) && ("Access Denied".equalsIgnoreCase(statusPhrase))) {
					HttpHeader header = httpResponse.getHeader("WWW-Authenticate");
					if (header != null) {
						do {
							String challenge = header.getValueAsString();

							if (challenge.startsWith("Negotiate")) {
								if (this.openGetServerAuthAttempts <= 2) {
									if (this.openGetServerScheme == null) {
										this.openGetServerScheme = AuthPolicy.getAuthScheme("Negotiate");

										this.openGetServerAuthAttempts = 0;
									}
									this.openGetServerScheme.processChallenge(challenge);
									break;
								}
								log(LogService.LEVEL_INFO,
										Logger2.getResource("CWA_FAILED_KERBEROS_TICKET_EXPIRED"),
										"");

								relogin();
								return;
							}
							if (challenge.startsWith("Kerberos")) {
								if (this.openGetServerAuthAttempts <= 0) {
									if (this.openGetServerScheme == null) {
										this.openGetServerScheme = AuthPolicy.getAuthScheme("Kerberos");

										this.openGetServerAuthAttempts = 0;
									}
									this.openGetServerScheme.processChallenge(challenge);
									break;
								}
								throw new LoginException();
							}
							if (((this.openGetProxyScheme == null) || (!this.openGetProxyScheme.getSchemeName()
									.equals("NTLM")))
									&& (challenge.startsWith("NTLM")))
							{
								if (this.openGetServerAuthAttempts <= 1) {
									if (this.openGetServerScheme == null) {
										this.openGetServerScheme = AuthPolicy.getAuthScheme("NTLM");

										this.openGetServerAuthAttempts = 0;
									}
									this.openGetServerScheme.processChallenge(challenge);
									break;
								}
								throw new LoginException();
							}
							if (challenge.startsWith("Basic")) {
								if (this.openGetServerAuthAttempts <= 0) {
									if (this.openGetServerScheme == null) {
										this.openGetServerScheme = AuthPolicy.getAuthScheme("Basic");

										this.openGetServerAuthAttempts = 0;
									}
									this.openGetServerScheme.processChallenge(challenge);
									break;
								}
								throw new LoginException();
							}
							header = header.getNextHeader();
						}
						while (header != null);

						this.openGetServerAuthAttempts += 1;
						issueOpenGet();
					}
				}
				break;
			}
			case 407: {
				if (this.https) {
					// Over HTTPS a proxy challenge means the CONNECT must be sent again. If the
					// proxy closes the connection, the socket is dropped so that the next poll
					// reconnects, which also resets the attempt counters.
					this.tunnelPending = true;
					HttpHeader connectionHeader = httpResponse.getHeader("Connection");
					if ((connectionHeader != null)
							&& ("close".equalsIgnoreCase(connectionHeader.getValueAsString()))) {
						closeHttpConnection();
					}
				}

				// NTLM may be answered twice and Basic once before a LoginException; the chosen
				// scheme supplies Proxy-Authorization on the next poll.
				HttpHeader header = httpResponse.getHeader("Proxy-Authenticate");
				if (header != null) {
					do {
						String challenge = header.getValueAsString();
						if (challenge.startsWith("NTLM")) {
							if (this.openGetProxyAuthAttempts <= 1) {
								if (this.openGetProxyScheme == null) {
									this.openGetProxyScheme = AuthPolicy.getAuthScheme("NTLM");

									this.openGetProxyAuthAttempts = 0;
								}
								this.openGetProxyScheme.processChallenge(challenge);
								break;
							}
							throw new LoginException();
						}
						if (challenge.startsWith("Basic")) {
							if (this.openGetProxyAuthAttempts <= 0) {
								if (this.openGetProxyScheme == null) {
									this.openGetProxyScheme = AuthPolicy.getAuthScheme("Basic");

									this.openGetProxyAuthAttempts = 0;
								}
								this.openGetProxyScheme.processChallenge(challenge);
								break;
							}
							throw new LoginException();
						}
						header = header.getNextHeader();
					}
					while (header != null);

					this.openGetProxyAuthAttempts += 1;
					issueOpenGet();
				}

				break;
			}
			case 482:
			case 488:
				this.openGetProxyScheme = null;
				this.openGetServerScheme = null;
				relogin();
				break;
			default:
				this.openGetProxyScheme = null;
				this.openGetServerScheme = null;
				this.serverListener.sendToUser(
						300, null, "", "");
				closeHttpConnection();

				throw new CwaException();
			}
		}
	}

	/**
	 * With relogin enabled, the stored credentials are sent again through onLoginRequest with
	 * transport 255 and reloginPending set, so the contact list is resent rather than a fresh
	 * login reply. Otherwise the session is ended with 303.
	 */
	private void relogin() {
		if (reloginEnabled) {
			this.reloginPending = true;
			onLoginRequest(this.userId, this.password, 255,
					this.host, this.account);
		} else {
			kickout(303);
		}
	}

	@Override
	public void kickout(int reason) {
		this.serverListener.sendStatus(reason, null);
		releaseResource();
	}

	/**
	 * Writes a hand-built HTTP/1.1 request to the poll socket: the request line, Host, the given
	 * headers and a blank line, each ending in CRLF and encoded as ISO-8859-1. GET /p with header
	 * A: 1 gives GET /p HTTP/1.1, Host, A: 1 and an empty line. Nothing is sent when no socket is
	 * open.
	 */
	private final void doMethod(String httpMethod, String hostname, String path, Map request_headers)
			throws UnsupportedEncodingException {
		StringBuilder request = new StringBuilder(httpMethod
				.toUpperCase()).append(' ');
		request.append(path).append(" HTTP/1.1\r\n");

		request.append("Host: ").append(hostname)
				.append("\r\n");

		if ((request_headers != null) && (request_headers.size() > 0)) {
			for (Iterator iterator = request_headers.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();

				String name = (String) entry.getKey();
				String value = (String) entry.getValue();
				request.append(name).append(": ")
						.append(value).append("\r\n");
			}
		}
		request.append("\r\n");
		log(LogService.LEVEL_ALL, "OPEN GET URL", path);

		if (this.ioSession != null)
			this.ioSession.write(ByteBuffer.wrap(request.toString()
					.getBytes("ISO-8859-1")));
	}

	/**
	 * Returns a copy with the first method's Message replaced by ..., for logging without message
	 * text. The original is returned when there is nothing to mask or copying fails.
	 */
	private JsonObject abbreviateRequest(JsonObject request) {
		try {
			JsonObject copy = new JsonObject(request.toString());
			if (!copy.has("methods")) {
				return request;
			}

			JsonArray methods = copy.getJsonArray("methods");
			if (methods.length() <= 0) {
				return request;
			}

			JsonObject method = methods.getJsonObject(0);
			if (!method.has("Message")) {
				return request;
			}

			method.put("Message", "...");
			return copy;
		} catch (Exception ignored) {
		}
		return request;
	}

	/**
	 * Masks the message of the first imEvent that has one and returns that copy immediately.
	 */
	private JsonObject abbreviateResponse(JsonObject response) {
		try {
			JsonObject copy = new JsonObject(response.toString());

			if (copy.has("Events")) {
				JsonArray events = copy.getJsonArray("Events");
				for (int i = 0; i < events.length(); i++) {
					JsonObject event = events.getJsonObject(i);
					if (event.has("imEvent")) {
						JsonObject imEvent = event.getJsonObject("imEvent");
						if (imEvent.has("message")) {
							imEvent.put("message", "...");
							return copy;
						}
					}
				}
			}
		}
		catch (Exception ignored) {
		}
		return response;
	}

	/**
	 * Schedules run after queryTimeout milliseconds, only while logged in; the new handle replaces
	 * openGetFuture, so cancelFutureJob stops the latest one.
	 */
	private synchronized void issueOpenGet() {
		if (this.loggedIn) {
			this.openGetTargetTime = (System.currentTimeMillis() + this.queryTimeout);

			this.openGetFuture = CwaService.getScheduledExecutor().schedule(this,
					this.queryTimeout, TimeUnit.MILLISECONDS);
		}
	}

	public boolean isHttps() {
		return this.https;
	}

	public long nextRequestId() {
		return this.requestIdCounter.incrementAndGet();
	}

	/**
	 * A non-empty note wins. An empty or missing note falls back to the out-of-office text when
	 * there is one; with none, the note is returned as is. Examples: busy and away give busy,
	 * empty and away give away, null and null give null.
	 */
	private String chooseStatusText(String sipStatus, String autoReply) {
		String statusText = null;
		if (autoReply != null)
			if (sipStatus != null)
				statusText = sipStatus.length() != 0 ? sipStatus : autoReply;
			else {
				statusText = autoReply;
			}
		else {
			statusText = sipStatus;
		}
		return statusText;
	}

	/**
	 * Fills address-book slots 5, 6, 7 and 9 from work, home, mobile and other; missing values are
	 * added as null.
	 */
	private ValueIndex setupAddressBook(String at_work, String at_home, String mobile, String other) {
		ValueIndex addressBook = new ValueIndex();

		addressBook.add(5, extractAddressPart(at_work));
		addressBook.add(6, extractAddressPart(at_home));
		addressBook.add(7, extractAddressPart(mobile));
		addressBook.add(9, extractAddressPart(other));

		return addressBook;
	}

	/**
	 * Returns the part after the first colon or semicolon: tel:123;ext=4 splits into tel, 123 and
	 * ext=4 and gives 123. A value with no separator is returned whole, and null or empty gives
	 * null.
	 */
	private String extractAddressPart(String value) {
		String part = null;
		if ((value != null) && (value.length() != 0)) {
			String[] parts = value.split(":|;");
			if (parts.length == 1)
				part = parts[0];
			else {
				if (parts.length > 1) {
					part = parts[1];
				}
			}
		}
		return part;
	}

	/**
	 * Reports only a change of outcome across all sessions, inside monitorLock. The flags flip
	 * only when the monitor service is initialized, so an unreported result is tried again on the
	 * next call. Errors from monitoring are ignored.
	 */
	private void reportToMonitoring(OperationResult oResult, int reason, String message) {
		if (((oResult == OperationResult.SUCCESS) && (!successReported)) || (
				(oResult != OperationResult.SUCCESS) && (!failureReported)))
			synchronized (monitorLock) {
				try {
					if (((MonitorService) IPProxyServiceApplication.getServiceBroker().acquireService(
							"Monitor")).isInitialized()) {
						StatisticsLogger.logConnectionEvents(ServiceType.CWA_2005, RimPublicProperties.getInstance()
								.getProperty("improxy.host"), oResult, reason, message);

						if (oResult == OperationResult.SUCCESS) {
							successReported = true;
							failureReported = false;
						} else {
							successReported = false;
							failureReported = true;
						}
					}
				} catch (Throwable ignored) {
				}
			}
	}

	public static boolean isValidAddress(String address)
	{
		String domain = address;

		String localPart = null;int i = 0;
		int atIndex = address.indexOf('@', 0);
		if ((atIndex > 0) && (atIndex != address.length() - 1)) {
			localPart = address.substring(0, atIndex);
			domain = address.substring(atIndex + 1);
		} else {
			return false;
		}

		String characters = "\t\n\r ";int length = characters.length();
		for (i = 0; i < length; i++) {
			if (address.indexOf(characters.charAt(i)) > -1) {
				return false;
			}

		}

		characters = "\"(),:;<>@[\\]";length = characters.length();
		for (i = 0; i < length; i++) {
			if (localPart.indexOf(characters.charAt(i)) > -1) {
				return false;
			}

		}

		characters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.-";
		if (domain != null) {
			i = 0;
			for (length = domain.length(); i < length; i++) {
				if (characters.indexOf(domain.charAt(i)) < 0) {
					return false;
				}
			}
		}

		return true;
	}
}
