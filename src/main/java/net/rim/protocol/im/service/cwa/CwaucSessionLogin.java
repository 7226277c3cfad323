/*
 * Runs one device user's instant-messaging session against a CWA web server over HTTP.
 * onLoginRequest logs on by integrated HTTP authentication, which processHttpClientRequest
 * answers, or by a forms logon, then initiates a session that yields the sid and the CWA-Ticket.
 * Device commands become XML requests that sendRequest posts to the command handler, and
 * processCwaResponses reads the replies. Events arrive on an OPEN GET long poll sent as raw HTTP
 * over a MINA IoSession; processOpenGetResponse handles each reply and schedules the next poll
 * through issueOpenGet. The handleEvent and handleResponse overloads are reached by reflection;
 * they update sessionStore and notify serverListener.
 */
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
import java.security.GeneralSecurityException;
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
import java.net.Proxy;
import java.net.URI;
import java.util.Hashtable;
import net.rim.web.httpproxy.HttpProxySelector;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import java.security.PrivilegedActionException;
import java.util.Arrays;
import java.util.Iterator;
import net.rim.utility.transport.http.EnhancedHttpClient;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.ietf.jgss.GSSException;
import sun.security.krb5.KrbException;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import net.rim.device.im.packet.BaseItem;
import net.rim.device.im.packet.ValueIndex;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.protocol.im.service.PresenceInfo;
import net.rim.utility.formatting.HexFormatter;
import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Cookie;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.RuntimeIOException;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaEvents;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaFailureType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestFailedResponseType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaResponses;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.UnmarshalException;
import javax.xml.transform.stream.StreamSource;
import net.rim.utility.transport.http.StreamedHttpResponse;
import net.rim.web.retrieval.protocol.HttpHeader;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.cookie.CookieSpec;
import org.apache.mina.common.ByteBuffer;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaCategoryEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaComposingState;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaComposingStateReceivedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaImSessionReceivedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaInitiateImSessionAcceptedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaInviteFailedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaMediaSessionState;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaMediaSessionStateType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaMessageReceivedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaMessageType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaParticipantType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUserCategoryListEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUserPresenceEventType;
import com.microsoft.schemas._2006._09.sip.contactcard.ContactCard;
import com.microsoft.schemas._2006._09.sip.contactcard.IdentityType;
import com.microsoft.schemas._2006._09.sip.contactcard.LCIDType;
import com.microsoft.schemas._2006._09.sip.contactcard.NameType;
import com.microsoft.schemas._2006._09.sip.contactcard.PhoneType;
import com.microsoft.schemas._2006._09.sip.note.Note;
import com.microsoft.schemas._2006._09.sip.state.ActivityType;
import com.microsoft.schemas._2006._09.sip.state.MachineState;
import com.microsoft.schemas._2006._09.sip.state.StateType;
import net.rim.protocol.im.service.ImService;
import java.util.LinkedList;
import org.w3c.dom.Element;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaConfigurationsEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContactGroupAction;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContactGroupEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaEventBaseType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaLocationProfilesEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaPresenceSubscriptionState;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaPresenceSubscriptionStateEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestSucceededEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSelfPresenceEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSubscriberType;
import com.microsoft.schemas._2006._09.sip.options.userinformation.PhoneInformationType;
import com.microsoft.schemas._2006._09.sip.options.userinformation.UserInformation;
import javax.xml.datatype.XMLGregorianCalendar;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaAddGroupRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContactRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContactType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContainerListEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContainerMember;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaContainerMemberType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaDeleteGroupRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaGroupIdType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaGroupType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaInitiateImSessionType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaInitiateSessionRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaLogonRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestAcceptedType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestBaseType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestFailedEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaRequestSucceededType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaResponseBaseType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSearchRecordType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSearchResultsEventType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaSessionSecurityMode;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUpdateGroupRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUriListType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUriRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUpdateContainerRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaUriListRequestType;
import com.microsoft.schemas._2006._09.rtc.cwa.CwaVoIPTerminateType;
import com.microsoft.schemas._2006._09.rtc.cwa.VoIPTerminateActionType;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import lombok.SneakyThrows;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.service.ocwa.ProxyException;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.monitor.ServiceType;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import net.rim.shared.service.log.LogService;

/*
 * IM proxy session that signs in to an OCS 2007 server through its CWA command channel.
 */
public class CwaucSessionLogin extends AbstractImSession implements Runnable, EventListener {
    /**
     * Format string for outgoing IMs. buildInitiateImSessionRequest and buildSendMessageRequest
     * repeat the same literal inline instead of using this constant, so a change here must be made
     * in those places as well.
     */
    private final static String imFormatHeader = "X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22";
    private final static String contentTypeXml = "text/xml";
	private static final String domainRegex = "[\\w+-.]+[\\.[\\w+-.]]+";
	private static final String strictUserRegex = "[\\w!\"#$%&'()+,-./<=>?[\\\\]^`{|}~]+";
	private static final String accountNameRegex = "[\\w!#$%&'()-.^`{}~ \u00a0]+";
	private static final Pattern strictEmailPattern = Pattern.compile("[\\w!\"#$%&'()+,-./<=>?[\\\\]^`{|}~]+@[\\w+-.]+[\\.[\\w+-.]]+");
	/**
	 * Accepts an account in address form whose user part may also contain spaces and non-breaking
	 * spaces. It is the looser of the two account shapes that checkLoginData allows.
	 */
	private static final Pattern looseEmailPattern = Pattern.compile("[\\w!#$%&'()-.^`{}~ \u00a0]+@[\\w+-.]+[\\.[\\w+-.]]+");
	private static final Pattern domainBackslashUserPattern = Pattern.compile("[\\w+-.]+[\\.[\\w+-.]]+\\\\[\\w!#$%&'()-.^`{}~ \u00a0]+");
	/**
	 * A word-only domain label, a backslash, then a user name. In onLoginRequest a match for this
	 * pattern allows a fallback account built on the full server domain to be stored in
	 * sessionCookie.
	 */
	private static final Pattern backslashAccountPattern = Pattern.compile("\\w+\\\\[\\w!#$%&'()-.^`{}~ \u00a0]+");
	/**
	 * CWA host from improxy.host, "localhost" by default. It is used for baseUrl, the Host header
	 * and socket of the OPEN GET, cookie parsing and the credentials given to EnhancedHttpClient.
	 */
	private final String host2;
	private final int port;

	// set from improxy.host.loadbalanced
	private final boolean verboseLogging;
	/**
	 * Static, so it is shared by every session. Once the NTLM handling in processHttpClientRequest
	 * sets it, this session and every session constructed later use a private HttpClient instead
	 * of the shared one.
	 */
	private static boolean noSharedHttpClient = false;
	/**
	 * improxy.transport, 1 by default. The value 1 selects HTTPS and port 443; any other value
	 * selects plain HTTP and port 80, unless improxy.port overrides the port.
	 */
	private final int transportType;

	/**
	 * Optional improxy.userdomain. When the device sends no account, onLoginRequest builds the
	 * account and the authentication domain from this value. The form it takes (trailing
	 * backslash, leading '@' or a bare domain) decides how.
	 */
	private final String userDomain;

	/**
	 * Last AckId received in an events document. sendOpenGetRequest puts it in the OPEN GET URL.
	 * init resets it to zero for each login.
	 */
	private BigInteger ackId;

    /**
     * Handle of the run() task that issueOpenGet scheduled most recently. cancelFutureJob cancels
     * it when the session is released.
     */
    private ScheduledFuture pendingTask;
	/**
	 * Counts proxy-authentication rounds (407) for the current command request in
	 * processHttpClientRequest. Each new request resets it to 0, and so do a 200 and a 401
	 * response. NTLM allows two rounds and Basic allows one.
	 */
	private int errorCount;
	/**
	 * Proxy-authentication rounds (407) on the OPEN GET channel. processOpenGetResponse allows two
	 * NTLM rounds or one Basic round. It is reset when a new proxy connection is made and when a
	 * poll succeeds.
	 */
	private int connectAttempts;
	/**
	 * Server-authentication rounds (401) for the current command request. processHttpClientRequest
	 * increments it each time it sets an Authorization header, and refuses a third Negotiate or
	 * NTLM round or a second Basic round.
	 */
	private int authAttempts;
	/**
	 * Server-authentication rounds on the OPEN GET. Negotiate may repeat while the count is at
	 * most 2, NTLM while it is at most 1, and Kerberos and Basic only while it is 0.
	 */
	private int authAttempts2;
	
	private final boolean https;
	private final String baseUrl;
	private final String commandUrl;
	/**
	 * Contact list, groups and conversation state of the logged-in user. signinAndInitiateSession
	 * creates it only once the server has granted a sid greater than zero. Most device commands
	 * and event handlers dereference it without a null check.
	 */
	ContactList sessionStore;
	/**
	 * MINA connection that carries the raw OPEN GET requests, either directly to the CWA host or
	 * to the HTTP proxy. It is null until the first poll, and closeHttpConnection sets it back to
	 * null so that the next poll reconnects.
	 */
	private IoSession ioSession;
    private boolean forceNtlm;

    /**
     * improxy.relogin, read once for all sessions. It decides whether relogin logs on again or
     * kicks the user out, and whether the password survives the first successful poll.
     */
    private static boolean reloginEnabled;
	/**
	 * When false, isForbidden returns false for every address and the domain list below is not
	 * consulted.
	 */
	private static boolean filterForbiddenDomains;
	private static Set forbiddenDomains;

	/**
	 * Conference ids this session asked the server to terminate, because the inviter was
	 * forbidden. The next CONNECTED or TERMINATED state event for such an id removes it from this
	 * list and is otherwise ignored.
	 */
	private final List pendingRequests;
	/**
	 * Initialised to false. When it is true, sendCombinedLoginResponse sends the contact list and
	 * the presences as two packets and then clears it; otherwise one combined packet is sent.
	 */
	private boolean busy;

	private String serverDomain;
	private String userName;

	/**
	 * Delay in milliseconds before the next OPEN GET. The request-accepted response and each
	 * events document's PollWaitTime set it; processOpenGetResponse zeroes it after scheduling a
	 * poll, and init resets it.
	 */
	private long pollWaitMillis = 0L;
	private long pollId = -1L;
	/**
	 * Maps Math.abs(iconUri.hashCode()) to the icon URI. The presence handler stores the hash on
	 * the contact, and onOriginIconRequest turns the hash the device sends back into a URL to
	 * fetch.
	 */
	private final Map iconUrisByHash = Collections.synchronizedMap(new HashMap());

	/**
	 * Static cache shared by all sessions, mapping an icon URI to its downloaded bytes. Only
	 * successful PNG downloads within ICON_SIZE_LIMIT are stored, so a failed fetch is tried again
	 * on the next request.
	 */
	private static Map iconCache = Collections.synchronizedMap(new HashMap());
	private HttpClient httpClient;
	/**
	 * Client taken from IMLayerSettings by the first session that needs a shared client.
	 * sharedClientCreated ensures its parameters are set up only once.
	 */
	private static HttpClient sharedHttpClient;
	private static boolean sharedClientCreated = false;
	/**
	 * Created only in the constructor's HTTPS and load-balanced branch, with a single-entry
	 * session cache. ImIoHandler.startSslWithContext uses it to start TLS on the OPEN GET
	 * connection.
	 */
	private SSLContext sslContext;
	private SSLSessionContext sslSessionContext;
	/**
	 * The same object as hostConfig. selectProxy sets the proxy on it, and every executeMethod
	 * call passes it in.
	 */
	private final HostConfiguration hostConfiguration;
	/**
	 * Cookies and HTTPS proxy credentials for command requests. Its cookies are also copied by
	 * hand onto the raw OPEN GET. init replaces it; formsBasedAuthentication keeps it across its
	 * own init call.
	 */
	private HttpState httpState;
	private String proxyUsername;
	private String proxyPassword;
	private String proxyDomain;
	private String credentialRealm;
	private String domain;
	private AuthenticatedProxy activeProxy;
	/**
	 * Once set, Negotiate challenges are passed over and a later scheme in the header list is used
	 * instead. processHttpClientRequest sets it when a Kerberos failure falls back to NTLM
	 * successfully before login; init clears it.
	 */
	private boolean formsOnly = false;
    /**
     * When true, sendOpenGetRequest sends a CONNECT to the proxy instead of the GET. It is set for
     * HTTPS on a fresh proxy connection or after a 407, and cleared when the proxy answers
     * "Connection established".
     */
    private boolean integratedAuthFailed;
	/**
	 * Proxy scheme built from a 407 on the OPEN GET. When it is set, sendOpenGetRequest adds a
	 * Proxy-Authorization header computed from proxySubject. A 200 poll and a relogin clear it.
	 */
	private AuthScheme proxyAuthScheme;
	/**
	 * Server scheme built from a 401 on the OPEN GET. When it is set, sendOpenGetRequest
	 * recomputes the Authorization header for every poll. A successful poll clears it.
	 */
	private AuthScheme authScheme;
	/**
	 * JAAS subject filled by the first server challenge of a login. Later rounds reuse it without
	 * authenticating again. init sets it to null.
	 */
	private Subject subject;
	/**
	 * Subject for proxy authentication. It is filled once and, unlike subject, is not cleared by
	 * init, so later logins of this session reuse it.
	 */
	private Subject proxySubject;
	private static Header connectionCloseHeader;
	/**
	 * Set when the forms logon is attempted. processHttpClientRequest then treats any
	 * WWW-Authenticate challenge as a CwaException. init does not clear it.
	 */
	private boolean formsAuthentication;
	/**
	 * OPEN GETs sent since init. If more than 10 have been sent and the login response is still
	 * not out, processOpenGetResponse aborts the login with 103.
	 */
	private int getCount;

	/**
	 * Number of attempts sendRequest makes when a command POST fails to connect or times out.
	 */
	private static final int maxRetries = 3;
	/**
	 * Records which initial events have arrived (authenticated, connected, session started,
	 * bound). isComplete() allows the combined login response, and the access-level passes check
	 * the other states.
	 */
	private LoginTracker syncState;
	/**
	 * Value of the last CWA-Ticket response header. Every command POST and OPEN GET sends it back.
	 * signinAndInitiateSession fails when the logon leaves it null.
	 */
	private String cwaTicket;
	/**
	 * Server session id. It is zero until the initiate-session response sets it, and every request
	 * after the logon carries it. A value greater than zero is taken as an established session.
	 */
	private BigInteger sid;
	
	/**
	 * Sid sent with the initiate-session request, and the value init restores. Comparisons against
	 * it decide whether a session exists.
	 */
	private static final BigInteger zeroId = new BigInteger("0");
    /**
     * Source of request ids. init creates it at 0, so the first id from nextRidStr after a login
     * is "1".
     */
    private AtomicLong nextId;
    /**
     * Despite the name, the key is the conference id (a Long) and the value is the rid of the
     * request that started it. On TERMINATED the entry is removed and the rid is used to drop the
     * matching cookiesByKey entry.
     */
    private final Map confIdsByRid = Collections.synchronizedMap(new HashMap());
    /**
     * Conference id mapped to its latest IM session state. It is filled and emptied by the
     * conference handler.
     */
    private final Map activeSessions = Collections.synchronizedMap(new HashMap());
	/**
	 * signInData from the logon's request-succeeded response. It is set to null when the response
	 * URI differs from userId, and in that case signinAndInitiateSession refuses the login.
	 */
	private String signInData;
	/**
	 * Eid of the last failed response, recorded by handleResponse(CwaRequestFailedResponseType).
	 */
	private Long lastActivityTime;

    /**
     * improxy.cwa.formsbaseonly.testing. When it is true, onLoginRequest skips integrated
     * authentication and goes straight to the forms logon.
     */
    private static boolean formsOnlyTesting = false;
    /**
     * Initialised to false. When it is true, integrated logon failures are rethrown to the outer
     * handlers instead of falling back to the forms logon.
     */
    private static boolean throwOnFailure = false;
    /**
     * Initialised to false. When it is true, maskMessageContent returns the XML unchanged, so IM
     * text appears in the logs.
     */
    private static boolean forbidRetry = false;
    private static boolean logEnabled = false;
	private Integer lastStatusCode;
	/**
	 * Id of the container whose members include the FEDERATED member type.
	 * getDefaultPresenceContainerId uses it as the default for federated and public-cloud
	 * contacts.
	 */
	private Integer defaultContainerId;
	
	/**
	 * Package names of the JAXB-generated classes. The static initializer passes the same literals
	 * to JAXBContext.newInstance instead of these constants.
	 */
	private static final String cwaPackage = "com.microsoft.schemas._2006._09.rtc.cwa";
	private static final String contactCardPackage = "com.microsoft.schemas._2006._09.sip.contactcard";
	private static final String statePackage = "com.microsoft.schemas._2006._09.sip.state";
	private static final String notePackage = "com.microsoft.schemas._2006._09.sip.note";
	private static final String userInfoPackage = "com.microsoft.schemas._2006._09.sip.options.userinformation";
	/**
	 * Built once per class load. If creating it fails the error is only logged, so it and the
	 * contexts after it stay null.
	 */
	private static JAXBContext cwaContext;
	private static JAXBContext contactCardContext;
	private static JAXBContext stateContext;
	private static JAXBContext noteContext;
	private static JAXBContext userInfoContext;
	/**
	 * Per-session unmarshaller for CWA documents. unmarshalStream is synchronized because a JAXB
	 * Unmarshaller must not be used by two threads at once.
	 */
	private Unmarshaller unmarshaller;
	/**
	 * Per-session marshaller. marshalRequest is synchronized because it switches the
	 * formatted-output property around each marshal.
	 */
	private Marshaller marshaller;
	private final ObjectFactory objectFactory;
	
	/**
	 * Key "EventClass:category:instance", for example "CwaSelfPresenceEventType:state:0", mapped
	 * to the last publish time seen. isRepeated uses it to detect re-sent categories.
	 */
	private final Map lastPublishTimes = Collections.synchronizedMap(new HashMap());

	/**
	 * Conference id mapped to the escalation mode string. An "escalated" mode turns the
	 * conversation into a group conversation on the device.
	 */
	private final Map escalationModes = Collections.synchronizedMap(new HashMap());

	/**
	 * Rid of an initiate-IM request mapped to the device conversation id. The accepted event uses
	 * the rid to attach the new conference to that conversation.
	 */
	private final Map cookiesByKey = Collections.synchronizedMap(new HashMap());

	/**
	 * Conference ids whose first message was already delivered together with the invitation. The
	 * next MessageReceived for the id is skipped once, and the id is removed from the list at the
	 * same time.
	 */
	private final List pendingEchoConferenceIds = Collections.synchronizedList(new ArrayList());

	/**
	 * Becomes true when a contact-group event contains the group with the English other-contacts
	 * id. Until then every contact-group event sends an AddGroup request for "~". init does not
	 * reset it.
	 */
	private boolean initialized = false;
	/**
	 * Subscribers event that arrived before the contact groups were known. Only the latest one is
	 * kept, and the contact-group handler replays it.
	 */
	CwaSubscribersEventType pendingSubscribersEvent;
	
	/**
	 * Last non-persistent presence state sent by the device. The value 0 means active, which
	 * isDeviceActive and the OPEN GET UA flag rely on.
	 */
	private int lastDeviceState = 0;
	static {
        // Sent on icon downloads so that each fetch closes its own connection instead of staying
        // in the keep-alive pool.
        connectionCloseHeader = new Header("Connection", "close");
        
        CwaService cwaService = CwaService.getInstance();
        // Class-level settings, read once when the class loads and shared by every session.
        reloginEnabled = cwaService.getBooleanProperty("improxy.relogin", false);
        filterForbiddenDomains = cwaService.getBooleanProperty("improxy.filterforbiddendomains", false);
        // One domain literal is always in the set. improxy.forbiddendomains adds more entries.
        forbiddenDomains = new HashSet();
        forbiddenDomains.add("jp.aol.com");
        String domainList = cwaService.getProperty("improxy.forbiddendomains");
        if(domainList != null)
        {
            // Spaces are removed, the list is split on commas and empty items are skipped. For
            // example " a.com, ,b.org" yields "a.com" and "b.org".
            domainList = domainList.replaceAll(" ", "");
            String domains[] = domainList.split(",");
            for(int i = 0; i < domains.length; i++)
                if(domains[i].length() > 0)
                    forbiddenDomains.add(domains[i]);

        }

        // The five contexts are created in order. An exception stops the sequence, leaves the
        // later contexts null and is only logged.
        try
        {
            cwaContext = JAXBContext.newInstance("com.microsoft.schemas._2006._09.rtc.cwa");
            contactCardContext = JAXBContext.newInstance("com.microsoft.schemas._2006._09.sip.contactcard");
            stateContext = JAXBContext.newInstance("com.microsoft.schemas._2006._09.sip.state");
            noteContext = JAXBContext.newInstance("com.microsoft.schemas._2006._09.sip.note");
            userInfoContext = JAXBContext.newInstance("com.microsoft.schemas._2006._09.sip.options.userinformation");
            if(Logger2.isVerbose())
            {
                Logger2.logLines(LogService.LEVEL_ALL, new String[] {
                    "JAXB Environment (cwa) = ", "com.microsoft.schemas._2006._09.rtc.cwa\n" + cwaContext
                });
                Logger2.logLines(LogService.LEVEL_ALL, new String[] {
                    "JAXB Environment (sip) = ", (new StringBuilder("com.microsoft.schemas._2006._09.sip.contactcard\n")).append(contactCardContext).append("\n").append("com.microsoft.schemas._2006._09.sip.state").append("\n").append(stateContext).append("\n").append("com.microsoft.schemas._2006._09.sip.note").append("\n").append(noteContext).append("\n").append("com.microsoft.schemas._2006._09.sip.options.userinformation").append("\n").append(userInfoContext).toString()
                });
            }
        }
        catch(JAXBException e)
        {
            Logger2.logLines(LogService.LEVEL_ERROR, new String[] {
                "JAXBException for com.microsoft.schemas._2006._09.rtc.cwa", e.getMessage()
            });
        }
        // Read after the JAXB setup, so a JAXB failure does not prevent this flag from being read.
        formsOnlyTesting = cwaService.getBooleanProperty("improxy.cwa.formsbaseonly.testing", false);
    }
    /**
     * Serializes reportToMonitoring across sessions, because the flags it reads and writes are
     * static.
     */
    private static Object monitorLock = new Object();
    private static boolean monitorEnabledDeclared = false;
    /**
     * In reportToMonitoring this records that a success has been reported since the last failure;
     * it has no other role in the shown code.
     */
    private static boolean staticInitDone = false;
    /**
     * Static. Set once an expanded-domain integrated retry succeeds; later logon failures then log
     * CWA_FAILED_LOGIN instead of CWA_FAILED_INTEGRATED_AUTHENTICATION.
     */
    private static boolean integratedAuthSucceeded = false;

    /**
     * Reads the connection settings, picks which HttpClient this session uses, and prepares the
     * JAXB marshaller. No network traffic happens until onLoginRequest.
     */
    public CwaucSessionLogin(String connectionId, String devicePin, PacketProcessorThread packetProcessor)
    {
        deviceIdentification = devicePin;
        // Every packet sent back to the device goes through serverListener, which is this
        // ImRequestSender bound to the connection id and the packet processor.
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
        
        // There are four client choices. HTTPS with improxy.host.loadbalanced gets a private
        // client with its own SSL context. Load-balanced or noSharedHttpClient gets a private
        // plain client. The first other session takes the shared client and configures it. Later
        // sessions reuse the shared client as it is.
        if(https && verboseLogging)
        {
            // The true flag makes SimpleHttpConnectionManager close the connection after each use,
            // so each request opens a new TLS connection within this session's SSL context.
            SimpleHttpConnectionManager connectionManager = new SimpleHttpConnectionManager(true);
            try
            {
                sslContext = TlsContexts.createSSLContext();
                sslSessionContext = sslContext.getClientSessionContext();
                // A one-entry cache with timeout 0, which means no expiry, keeps at most one
                // reusable TLS session. The SSL session ids are logged around each request in
                // verbose mode.
                sslSessionContext.setSessionCacheSize(1);
                sslSessionContext.setSessionTimeout(0);
                log(LogService.LEVEL_ALL, "SSL context established", (new StringBuilder("SSLContext@")).append(Integer.toHexString(sslContext.hashCode())).append(", SSLSessionContext@").append(Integer.toHexString(sslSessionContext.hashCode())).toString());
            }
            catch(NoSuchAlgorithmException e) { }
            catch(KeyManagementException e) { }
            catch(IOException | GeneralSecurityException e) { }
            // If any step above threw, the exception was swallowed and sslContext is still null
            // when it is handed to SslConnectionParams.
            connectionManager.setParams(new SslConnectionParams(sslContext));
            httpClient = new HttpClient(connectionManager);
            setupHttpClientParams();
        } else
        if(verboseLogging || noSharedHttpClient)
        {
            // false keeps connections open between requests, which lets multi-round NTLM
            // handshakes stay on one connection.
            SimpleHttpConnectionManager connectionManager = new SimpleHttpConnectionManager(false);
            httpClient = new HttpClient(connectionManager);
            setupHttpClientParams();
        } else
        if(!sharedClientCreated)
        {
            // The shared client is configured only here, by the first session. Later sessions take
            // sharedHttpClient without calling setupHttpClientParams again.
            httpClient = sharedHttpClient = IMLayerSettings.getHttpClient();
            setupHttpClientParams();
            sharedClientCreated = true;
        } else
        {
            httpClient = sharedHttpClient;
        }
        // Both fields refer to one HostConfiguration. selectProxy writes the proxy into
        // hostConfig, and processHttpClientRequest passes the same object to executeMethod.
        hostConfig = hostConfiguration = new HostConfiguration();
        
        setServerCapability(32);
        setServerCapability(4096);
        setServerCapability(1024);
        setServerCapability(16384);
        log(LogService.LEVEL_INFO, "IM server information", (new StringBuilder("OCS2007/Office Communicator, ")).append(host2).append(":").append(port).toString());
        log(LogService.LEVEL_INFO, "CWA Command Channel", commandUrl);
        // Each session gets its own marshaller and unmarshaller from the shared context. When the
        // static init failed, cwaContext is null at this point.
        objectFactory = new ObjectFactory();
        
        try
        {
            unmarshaller = cwaContext.createUnmarshaller();
            marshaller = cwaContext.createMarshaller();
        }
        catch(JAXBException e)
        {
            log(LogService.LEVEL_ERROR, "JAXBException for com.microsoft.schemas._2006._09.rtc.cwa", e.getMessage());
        }
    }
	
    /**
     * Sets client-wide parameters. On the shared client they affect every session that uses it.
     */
    private void setupHttpClientParams() {
        HttpClientParams httpClientParams = httpClient.getParams();
        StringBuffer buf = new StringBuffer("MDS_");
        buf.append(Version.getVersionString());
        buf.append(" (MSIE)");
        // User agent "MDS_" plus the product version and a fixed suffix in parentheses.
        httpClientParams.setParameter("http.useragent", buf.toString());
        // Disables the Expect: 100-continue handshake, so POST bodies go out without waiting for
        // an interim response.
        httpClientParams.setParameter("http.protocol.expect-continue", Boolean.FALSE);
        // Scheme order HttpClient uses when it answers challenges itself, which happens only where
        // setDoAuthentication(true) is used, such as icon downloads and HTTPS proxy
        // authentication. NTLM is preferred over Basic.
        ArrayList authPrefs = new ArrayList(4);
        authPrefs.add("NTLM");
        authPrefs.add("Basic");
        httpClientParams.setParameter("http.auth.scheme-priority", authPrefs);
    }



    /*
     * It checks login data for OCS server.
     */
    protected boolean checkLoginData(final String userId, final String account) {
        // A user id that is not a full address is refused with 110, for example "user" or "user@".
        // onLoginRequest then removes the session.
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

        log(LogService.LEVEL_DEBUG, "Client Version", clientVersion);
        // The device client must advertise capability bit 0x400. Otherwise 126 is sent and the
        // request ends without removing the session.
        if ((getClientCapabilities() & 0x400) == 0) {
            serverListener.sendToUser(126, null, "", "");
            log(LogService.LEVEL_INFO, "User", (new StringBuilder(String.valueOf(aUserId)))
                    .append(", Login request denied; device client is not ")
                    .append("compatible with OCS 2007").toString());
            return;
        }
        // A blank user id is ignored without any reply.
        if (aUserId == null || aUserId.trim().length() == 0) {
            return;
        }
        if (!checkLoginData(aUserId, account)) {
            // checkLoginData has already sent 110, so the only step left is to drop the session
            // from the service.
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            return;
        }
        // Closes any earlier OPEN GET connection and resets the per-login state before the new
        // login values are set. relogin relies on this to start clean.
        closeHttpConnection();
        init();
        userId = aUserId;
        // The user id always contains exactly one '@' here, because strictEmailPattern excludes
        // '@' from the user part.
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
                if (domainName.equals(serverDomain.substring(0,
                        serverDomain.indexOf(46)))) {
                    sessionCookie = serverDomain
                            + "\\"
                            + account.substring(backslashOffset + 1);
                }
            }
        }
        atOffset = this.account.indexOf(64);
        if (atOffset == -1) {
            final int backslashOffset = this.account.indexOf(92);
            userName = this.account.substring(backslashOffset + 1);
            domain = this.account.substring(0, backslashOffset);
        } else {
            userName = this.account.substring(0, atOffset);
            domain = this.account.substring(atOffset + 1);
        }
        log(LogService.LEVEL_INFO, "SIP URI", aUserId);
        log(LogService.LEVEL_INFO, "Account", this.account);

        // The availability value for the requested plan. It travels as the homeCountry argument
        // down to buildInitiateSessionRequest, which publishes it as the initial state when it is
        // non-zero.
        final long statusDuration = PresenceCodes.getStatusDuration(plan);
        // avoid compiler complains about "might not be initialized"
        String attemptdUrl = null;

        // attemptdUrl holds the last logon URL tried, so the catch clauses below can name it in
        // their log messages.
        try {
            // HTTPS with load balancing, or the testing flag, uses only the forms logon. All other
            // cases try integrated authentication on /iwa/logon.html first.
            if (https && verboseLogging || formsOnlyTesting) {
                attemptdUrl = formsBasedAuthentication(password, statusDuration);
            } else {
                attemptdUrl = baseUrl + "/iwa/logon.html";
                log(LogService.LEVEL_ALL, "IM Proxy -> CWA Server", attemptdUrl);
                // Selects a reachable authenticated HTTP proxy, if any, before the first request,
                // so the logon goes through hostConfig with that proxy.
                selectProxy(attemptdUrl);
                PostMethod method = null;
                try {
                    method = new PostMethod(attemptdUrl);
                    // The integrated logon sends an empty logon element. The identity comes from
                    // the HTTP authentication headers, not from the XML body.
                    CwaRequests requests = objectFactory
                            .createCwaRequests();
                    requests.getLogonsAndInitiateSessionsAndTerminateSessions()
                            .add(objectFactory
                                    .createCwaRequestsLogon(buildLogonRequest()));
                    final byte[] bytes = marshalRequest(requests,
                            Logger2.isLoggingEnabled(LogService.LEVEL_ALL));

                    if (Logger2.isVerbose()) {
                        log(LogService.LEVEL_DEBUG, "IM Proxy -> CWA Server",
                                new String(bytes));
                    }

                    method.setRequestEntity(new ByteArrayRequestEntity(bytes));
                    method.addRequestHeader("Content-Type", "");
                    // Stops HttpClient from answering 401 itself. processHttpClientRequest reads
                    // the challenges so it can choose the scheme and fall back from Kerberos to
                    // NTLM.
                    method.setDoAuthentication(false);

                    signinAndInitiateSession(method, statusDuration);
                } catch (final LoginException e) {
                    // Without a distinct fallback account, the failure is logged and the forms
                    // logon is tried, unless throwOnFailure asks for the exception to propagate.
                    if (sessionCookie == null
                            || this.account.equals(sessionCookie)) {
                        if (integratedAuthSucceeded) {
                            log(LogService.LEVEL_INFO, Logger2.getResource("CWA_FAILED_LOGIN"),
                                    attemptdUrl);
                        } else {
                            log(LogService.LEVEL_INFO,
                                    Logger2.getResource("CWA_FAILED_INTEGRATED_AUTHENTICATION"),
                                    attemptdUrl);
                        }
                        if (throwOnFailure) {
                            throw e;
                        }
                        attemptdUrl = formsBasedAuthentication(password,
                                statusDuration);
                    } else {
                        // Second integrated attempt with the expanded account from sessionCookie.
                        // userName and domain are recomputed from it. Success sets the static
                        // integratedAuthSucceeded flag.
                        final String oldAccount = this.account;
                        this.account = sessionCookie;
                        final int backslashOffset = this.account.indexOf(92);
                        userName = this.account
                                .substring(backslashOffset + 1);
                        domain = this.account.substring(0, backslashOffset);
                        log(LogService.LEVEL_INFO, "Login attempt failed, retrying with expanded domain",
                                "");
                        log(LogService.LEVEL_INFO, "SIP URI", aUserId);
                        log(LogService.LEVEL_INFO, "Account", this.account);
                        try {
                            // Reuses the same PostMethod. Its body is still the empty logon
                            // element, so only the credentials derived from userName and domain
                            // change.
                            signinAndInitiateSession(method, statusDuration);
                            if (!integratedAuthSucceeded) {
                                integratedAuthSucceeded = true;
                            }
                        } catch (final LoginException e2) {
                            // The original account is restored before falling back to the forms
                            // logon, which then logs on with it.
                            this.account = oldAccount;
                            if (integratedAuthSucceeded) {
                                log(LogService.LEVEL_INFO, Logger2
                                        .getResource("CWA_FAILED_LOGIN"),
                                        attemptdUrl);
                            } else {
                                log(LogService.LEVEL_INFO,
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
                    // Authentication and logon failures of the integrated path also fall back to
                    // the forms logon, unless throwOnFailure is set.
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
            // Outcome mapping for failures that escape both logon paths. Authentication and
            // LoginException give 102, signon gives 103, refused gives 306, and logon gives 102 or
            // 304. Host, connect and server errors give 302, SSL gives 316, timeout gives 315 and
            // all others give 100. Every clause removes the session.
            serverListener.sendToUser(102, null, "",
                    null);
            CwaService.getInstance().removeSession(
                    deviceIdentification, this);
        } catch (final CwaSignonException ere) {
            log(LogService.LEVEL_INFO, "CWA signon exception for " + attemptdUrl, ere.getMessage());
            serverListener.sendToUser(103, null,
                    "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 103,
                    ere.getMessage());
        } catch (final CwaSignonRefusedException ere) {
            log(LogService.LEVEL_INFO, "CWA signon exception for " + attemptdUrl, ere.getMessage());
            serverListener.sendToUser(306, null,
                    "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
        } catch (final CwaLogonException cwae) {
            // An empty password yields 102. A null or non-empty password yields 304 with a
            // warning.
            if (password != null && password.equals("")) {
                serverListener.sendToUser(102, null,
                        "", null);
            } else {
                log(LogService.LEVEL_WARN, "CWA signon exception for " + attemptdUrl,
                        cwae.getMessage());
                serverListener.sendToUser(304, null,
                        "", null);
            }
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
        } catch (final UnknownHostException uhe) {
            log(LogService.LEVEL_WARN, "UnknownHostException for " + attemptdUrl,
                    uhe.getMessage());
            serverListener.sendToUser(302, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 302,
                    uhe.getMessage());
        } catch (final NoRouteToHostException nrhe) {
            log(LogService.LEVEL_WARN, "NoRouteToHostException for " + attemptdUrl,
                    nrhe.getMessage());
            serverListener.sendToUser(302, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 302,
                    nrhe.getMessage());
        } catch (final ConnectException ce) {
            log(LogService.LEVEL_WARN, "ConnectException for " + attemptdUrl, ce.getMessage());
            serverListener.sendToUser(302, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 302, ce.getMessage());
        } catch (final LoginException re) {
            serverListener.sendToUser(102, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
        } catch (final SSLException ssle) {
            log(LogService.LEVEL_WARN, "SSLException for " + attemptdUrl, ssle.getMessage());
            serverListener.sendToUser(316, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 316,
                    ssle.getMessage());
        } catch (final CwaServerException jpfe) {
            log(LogService.LEVEL_WARN, "CwaServerException for " + attemptdUrl, jpfe.getMessage());
            serverListener.sendToUser(302, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 302,
                    jpfe.getMessage());
        } catch (final ProxyException jpfe) {
            log(LogService.LEVEL_WARN, "ProxyException for " + attemptdUrl, jpfe.getMessage());
            serverListener.sendToUser(100, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 100,
                    jpfe.getMessage());
        } catch (final HttpException he) {
            log(LogService.LEVEL_WARN, "HttpException for " + attemptdUrl, he.getMessage());
            serverListener.sendToUser(100, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 100,
                    he.getMessage());
        } catch (final SocketTimeoutException ste) {
            // This clause comes before the IOException clause, so timeouts get 315 rather than the
            // generic 100. The same ordering keeps CwaServerException and ProxyException ahead of
            // the CwaException and Exception clauses.
            log(LogService.LEVEL_WARN, "SocketTimeoutException for " + attemptdUrl, ste.getMessage());
            serverListener.sendToUser(315, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 315,
                    ste.getMessage());
        } catch (final IOException ioe) {
            log(LogService.LEVEL_WARN, "IOException for " + attemptdUrl, ioe.getMessage());
            serverListener.sendToUser(100, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 100, ioe.getMessage());
        } catch (final CwaException se) {
            log(LogService.LEVEL_WARN, "ServerException for " + attemptdUrl, se.getMessage());
            serverListener.sendToUser(100, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 100, se.getMessage());
        } catch (final Exception ex) {
            log(LogService.LEVEL_WARN, "Exception for " + attemptdUrl, ex.getMessage());
            serverListener.sendToUser(100, null, "", null);
            CwaService.getInstance().removeSession(deviceIdentification,
                    this);
            reportToMonitoring(OperationResult.EXCEPTION, 100, ex.getMessage());
        }
    }

  private boolean contactsSynced;
  private final HostConfiguration hostConfig;
  private String loginUser;
  private String loginPassword;
  private String authDomain;
  private AuthenticatedProxy proxy;

  /**
   * Posts the prepared logon, checks the LogonFailure header, then sends the initiate-session
   * request. When the server grants a sid it marks the session logged in and starts polling. The
   * homeCountry argument is the initial availability from onLoginRequest.
   */
  private void signinAndInitiateSession(final HttpMethod httpMethod, long homeCountry) throws Exception {
    try {
      // Holds the session lock for the whole logon, like sendRequest0, because both share
      // errorCount, authAttempts, httpState and the cwaTicket the response sets.
      synchronized(this) {
        // Fresh challenge counters, so the round limits in processHttpClientRequest apply to this
        // logon alone.
        errorCount = 0;
        authAttempts = 0;
      
        // Returns the body text on a 200 with a positive Content-Length. It returns null when
        // there is no body or when the status was handled without throwing, for example by a
        // relogin.
        final String rsp = (String) processHttpClientRequest(httpMethod, null, null, true);
      
        // a failed logon is reported in the LogonFailure header
        final Header logonFailure = httpMethod.getResponseHeader("LogonFailure");
        // The server reports a rejected logon in this header even when the HTTP status is 200.
        // Codes 2, 11 and 12 map to specific exceptions, and any other code becomes a
        // CwaServerException that carries the number.
        if (logonFailure != null) {
          final int logonFailureErrorCode = convertStringToInt(logonFailure.getValue());
          log(LogService.LEVEL_DEBUG, "CWA Logon Failure code", logonFailureErrorCode);
          switch (logonFailureErrorCode) {
          case 2:
            throw new InvalidCredentialsException();
          case 11:
            throw new AccountLockedException();
          case 12:
            throw new PasswordExpiredException();
          default:
            throw new CwaServerException(logonFailureErrorCode + " (CWA server error code)");
          }
        }
      
        // With a null body the method returns without logging in and without throwing.
        if (rsp != null) {
          // Dispatches the logon responses. handleResponse(CwaRequestSucceededType) sets
          // signInData, and processHttpClientRequest has already stored the CWA-Ticket header.
          processCwaResponses(rsp, null);
          if (cwaTicket == null) {
            throw new CwaServerException("CWA server did not return a cwaTicket in signon response");
          }
        
          // signInData is null when the logon response named a different URI than the requested
          // SIP user. That case ends with kickout(306).
          if (signInData != null) {
            CwaRequests initiateSessionRequest = objectFactory.createCwaRequests();
            // Sent with sid zero because no session exists yet. The RequestAccepted response
            // handled during sendRequest stores the new sid and the poll wait time.
            initiateSessionRequest.setSid(zeroId);
          
            initiateSessionRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsInitiateSession(buildInitiateSessionRequest(homeCountry)));
            sendRequest(initiateSessionRequest);
              
            // loggedIn must be true before issueOpenGet, which schedules nothing otherwise. The
            // new ContactList replaces any list left from an earlier login.
            if (sid != null && sid.compareTo(zeroId) > 0) {
              loggedIn = true;
              reportToMonitoring(OperationResult.SUCCESS, 0, null);
              sessionStore = new ContactList(userId);  
              issueOpenGet();
            }
          } 
          else {
            log(LogService.LEVEL_WARN, "Sign-in Name", userId + ", does not match SIP URI of authenticating user; login failed");
            kickout(306);
          }
        }
      }
    }
    catch (Throwable undeclared) {
      // Passes checked exceptions on unchanged, so the typed catch clauses in onLoginRequest still
      // see them.
      throw rethrow(undeclared);
    }
  }
  
  /**
   * Logs on with account and password inside the XML body on /forms/logon.html. After an
   * invalid-credentials reply it retries once with sessionCookie. It returns the forms URL so the
   * caller can name it in error messages.
   */
  private String formsBasedAuthentication(String password, long homeCountry) {    
    try {
      log(LogService.LEVEL_INFO, "Trying forms based authentication", account);
      // From now on a WWW-Authenticate challenge counts as a failure, because a forms logon
      // expects no HTTP authentication.
      formsAuthentication = true;
      // init() replaces httpState. The old state is put back so that cookies gathered during the
      // integrated attempt survive.
      HttpState hs = httpState;
      init();
      httpState = hs;

      StringBuilder urlBuffer = new StringBuilder();
      urlBuffer.append(baseUrl).append("/forms/logon.html");
      String formsLoginUrl = urlBuffer.toString();
      
      log(LogService.LEVEL_ALL, "IM Proxy -> CWA Server", formsLoginUrl);
      selectProxy(formsLoginUrl);
      
      final PostMethod postMethod = new PostMethod(formsLoginUrl);
      try {
        CwaRequests authenticationRequest = objectFactory.createCwaRequests();
        // Unlike the integrated logon, this request carries the account and the password, so the
        // verbose log below masks the password element.
        authenticationRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsLogon(buildLogonRequest(account, password)));
        byte[] bytes = marshalRequest(authenticationRequest, Logger2.isLoggingEnabled(LogService.LEVEL_ALL));

        if (Logger2.isVerbose()) {
          log(LogService.LEVEL_DEBUG, "IM Proxy -> CWA Server", maskPasswordContent(new String(bytes)));
        }
        
        postMethod.setRequestEntity(new ByteArrayRequestEntity(bytes));
        postMethod.addRequestHeader("Content-Type", "");
        postMethod.setDoAuthentication(false);
        signinAndInitiateSession(postMethod, homeCountry);
      }
      catch (InvalidCredentialsException e) {
        // Only InvalidCredentialsException gets a retry, and only when sessionCookie holds a
        // different account. Any other failure, or a second failure, propagates.
        if (sessionCookie != null && !account.equals(sessionCookie)) {
          log(LogService.LEVEL_INFO, "Trying forms based authentication again with", account);
          account = sessionCookie;
          CwaRequests authenticationRequest = objectFactory.createCwaRequests();
          authenticationRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsLogon(buildLogonRequest(account, password)));
          byte[] bytes = marshalRequest(authenticationRequest, Logger2.isLoggingEnabled(LogService.LEVEL_ALL));
          
          if (Logger2.isVerbose()) {
            log(LogService.LEVEL_DEBUG, "IM Proxy -> CWA Server", maskPasswordContent(new String(bytes)));
          }

          postMethod.setRequestEntity(new ByteArrayRequestEntity(bytes));
          postMethod.addRequestHeader("Content-Type", "");
          postMethod.setDoAuthentication(false);
          // The second attempt reuses postMethod with a new body built for the fallback account.
          signinAndInitiateSession(postMethod, homeCountry);
        }
        else
          throw e;
      }
      
      // Reached only when signinAndInitiateSession returned without throwing.
      return formsLoginUrl;
    }
    catch (Throwable undeclared) {
      // Checked exceptions leave unchanged, so onLoginRequest can tell them apart.
      throw rethrow(undeclared);
    }
  }

  /**
   * Picks the first active authenticated HTTP proxy offered for the URL that answers a HEAD
   * request. It records that proxy and splits its user name into loginUser and authDomain. If none
   * qualifies, hostConfig and these fields keep their earlier values.
   */
  private void selectProxy(final String loginUrl) {
    try {
      // HttpProxySelector decides which proxies apply to this URL. DIRECT and unauthenticated
      // entries are passed over.
      for (Proxy proxy : (List<Proxy>) HttpProxySelector.getInstance().select(new URI(loginUrl))) {
        if ((proxy.type() == Proxy.Type.HTTP) && (proxy instanceof AuthenticatedProxy)) {
          AuthenticatedProxy p = (AuthenticatedProxy) proxy;
          // Proxies already marked inactive are skipped without being probed.
          if (p.isActive()) {
            hostConfig.setProxy(p.getHostname(), p.getPort());
            log(LogService.LEVEL_DEBUG, "use proxy", proxy.toString());
            HeadMethod head = null;
            try {
              head = new HeadMethod(loginUrl);
              // A probe through the proxy. Its status code is ignored; only an IOException
              // disqualifies the proxy.
              httpClient.executeMethod(hostConfig, head, httpState);
            }
            catch (IOException ioe) {
              // Marks the proxy inactive for later selections and removes it from hostConfig
              // before trying the next candidate.
              p.setActive(false);
              hostConfig.setProxyHost(null);
              continue;
            }
            finally {
              if (head != null) {
                head.releaseConnection();
              }
            }

            // From here on processHttpClientRequest and sendOpenGetRequest use this proxy for
            // keep-alive headers, the raw poll connection and proxy credentials.
            this.proxy = p;
            String proxyUserName = this.proxy.getUsername();
            if (proxyUserName != null) {
              int atPos = proxyUserName.indexOf('@');
              if (atPos == -1) {
                int slashPos = proxyUserName.indexOf('\\');
                if (slashPos == -1) {
                  authDomain = null;
                  loginUser = proxyUserName;
                }
                else {
                  authDomain = proxyUserName.substring(0, slashPos);
                  loginUser = proxyUserName.substring(slashPos + 1);
                }
              }
              else {
                loginUser = proxyUserName.substring(0, atPos);
                authDomain = proxyUserName.substring(atPos + 1);
              }
            }
            // When both the proxy user and password are set, the 407 handling authenticates with
            // them instead of the IM user's own credentials.
            loginPassword = this.proxy.getPassword();    
            return;
          }
        }
      }
    }
    catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }
  
  /**
   * Terminates the server session when one exists, then releases local resources even if sending
   * fails.
   */
  @Override
  public void onLogout(String message) {
    try {
      // Without a sid above zero no server session exists, so nothing is sent.
      if (sid != null && sid.compareTo(zeroId) > 0) { 
        CwaRequests terminateSessionRequest = objectFactory.createCwaRequests();
        terminateSessionRequest.setSid(sid);        
        terminateSessionRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsTerminateSession(buildTerminateSessionRequest()));
        sendRequest(terminateSessionRequest);
      }
    } 
    finally {
      // In finally so that the poll task, session registration and connection are released on
      // every path.
      releaseResource();
    }
  }
  
  /**
   * Stops the session locally. Clearing loggedIn first means run() and issueOpenGet schedule no
   * further polls.
   */
  synchronized public void releaseResource() {
    // Reset before the job is cancelled, so a poll already running finds the session logged out.
    loggedIn = false;
    cancelFutureJob();
    CwaService.getInstance().removeSession(deviceIdentification, this);
    closeHttpConnection();
  }

  /**
   * Stops the next scheduled poll and removes cancelled tasks from the shared executor's queue.
   */
  private void cancelFutureJob() {
    if (pendingTask != null) {
      // true allows a poll that is already running to be interrupted.
      pendingTask.cancel(true);
      pendingTask = null;
    }
    // purge drops cancelled tasks from the executor's work queue right away instead of when their
    // delay expires.
    CwaService.getScheduledExecutor().purge();
  }
    
  /**
   * Resets the per-login state before a logon. It does not touch formsAuthentication,
   * proxySubject, authScheme, proxyAuthScheme, initialized, sessionStore or ioSession, which carry
   * over into the next login.
   */
  private void init() {
    loggedIn = false;
    contactsSynced = false;
    formsOnly = false;
    pendingRequests.clear();
    errorCount = 0;
    authAttempts = 0;
    connectAttempts = 0;
    authAttempts2 = 0;
    // The next OPEN GET acknowledges nothing, so the new session starts with AckId=0.
    ackId = zeroId;
    getCount = 0;
    pollWaitMillis = 0L;
    subject = null;
    // A new HttpState drops the cookies and the HTTPS proxy credentials of the previous login.
    httpState = new HttpState();
    syncState = new LoginTracker(this);
    cwaTicket = null;
    sid = zeroId;
    // Restarts request ids, so the first id from nextRidStr is "1".
    nextId = new AtomicLong(0L);
    lastDeviceState = 0;
  }
  
  /**
   * A keep-alive from a device whose session is not logged in ends it with 303.
   */
  @Override
  public void onKeepAlive() {
    if (!isLoggedIn())
      kickout(303);
  }
  
  /**
   * Names the device may not create or target: null, blank, "~" (the group this class creates at
   * startup), and "All Contacts" or "Other Contacts" in any letter case.
   */
  private boolean isGroupInvalid(String iGroupName) {
    return iGroupName == null 
           || iGroupName.trim().length() == 0 
           || "~".equals(iGroupName) 
           || "All Contacts".equalsIgnoreCase(iGroupName) 
           || "Other Contacts".equalsIgnoreCase(iGroupName); 
  }

  // /////////////////////////////////////////////////////////////////////////
  // Group commands
  
  @Override
  public void onAddGroupRequest(final String iGroupName, Boolean iGroupExpanded) {
    // Adds a group, replacing reserved or taken names with "New Group" or a numbered variant. The
    // device is told about each substitution.
    String groupName = iGroupName;
    
    // A reserved name is reported with 121 under its original name and replaced by "New Group".
    if (isGroupInvalid(groupName)) {
      serverListener.sendRequest(121, null, null, groupName, groupName);
      groupName = "New Group";
    }
      
    // pick a group name that is not taken yet
    int index = 0;
    // Finds the first free name. When "Work" is taken, 122 is sent once and then "New Group", "New
    // Group 1", "New Group 2" and so on are tried. Names starting with "New Group" are not
    // reported.
    while (sessionStore.hasGroupNamedIgnoreCase(groupName)) {
      if (!groupName.startsWith("New Group"))  {
        serverListener.sendRequest(122, null, null, groupName, groupName);
      }
      if (index == 0) {
        groupName = "New Group";
      }
      else {
        groupName = "New Group " + index;
      }
      index++;
    }
    
    CwaRequests addGroupRequest = objectFactory.createCwaRequests();
    addGroupRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    addGroupRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsAddGroup(buildAddGroupRequest(groupName)));
    sendRequest(addGroupRequest);
  }

  @Override
  public void onRemoveGroupRequest(String iGroupName, String iCookie) {
    // The default group cannot be removed. The device gets 121 and no request is sent.
    if (iGroupName.equals(CwaConstants.DEFAULT_GROUP)) {
      serverListener.sendDisplayName(121, null, null, iGroupName, iCookie);
      return;
    }
      
    CwaRequests removeGroupRequest = objectFactory.createCwaRequests();
    removeGroupRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    // iGroupName carries the numeric group id. buildDeleteGroupRequest parses it, so a non-numeric
    // value ends in a CwaException.
    removeGroupRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsDeleteGroup(buildDeleteGroupRequest(iGroupName)));
    sendRequest(removeGroupRequest);
  }

  @Override
  public void onRenameGroupRequest(String iOldName, String iCookie, String iNewName) {
    // The default group cannot be renamed. As with removal, iOldName is really the numeric group
    // id that buildUpdateGroupRequest parses.
    if (iOldName.equals(CwaConstants.DEFAULT_GROUP)) {
      serverListener.sendTriple(121, null, null, iOldName, iCookie, iNewName);
      return;
    }
    
    CwaRequests renameGroupRequest = objectFactory.createCwaRequests();
    renameGroupRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    renameGroupRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateGroup(buildUpdateGroupRequest(iOldName, iNewName)));
    sendRequest(renameGroupRequest);    
  }
  
  // /////////////////////////////////////////////////////////////////////////
  // Contact commands
  
  @Override
  public void onAddContactRequest(String contact, String groupId, String categoryId, String restrictedAfk, int redirectMethod, String requestId, Integer presenceAccessLevel) {
    // Accepted only for the default group, or for a known group id whose categoryId names an
    // existing group in any letter case. Any other target gets 121.
    if (groupId != null && (groupId.equals(CwaConstants.DEFAULT_GROUP) || (sessionStore.containsGroup(groupId) && sessionStore.hasGroupNamedIgnoreCase(categoryId)))) {

      // A null contact is refused with 110.
      if (contact == null) {
        serverListener.sendTaggedMessage(110, null, null, null, contact, null, groupId, categoryId, 0, null, null);
        return;
      }
      else if (!CwaImSession.isValidAddress(contact)) {
        serverListener.sendTaggedMessage(110, null, null, null, contact, null, groupId, categoryId, 0, null, null);
        return;
      }
    
      // at most one '@', neither first nor last
      int indexAt1 = contact.indexOf('@');
      // At most one '@', neither first nor last. For example "@x", "a@" and "a@b@c" are refused
      // with 110, while "bob" passes.
      int indexAt2 = contact.lastIndexOf('@');
      if (indexAt1 == 0 || (indexAt1 != -1 && (indexAt1 == contact.length() - 1 || indexAt1 != indexAt2))) {
        serverListener.sendTaggedMessage(110, null, null, null, contact, null, groupId, categoryId, 0, null, null);
        return;
      }

      // add a "local" domain to the buddy address if not provided.
      if (indexAt1 == -1) {
        contact = contact + "@" + serverDomain;
      }
    
      // Already a member: the device gets 111 and then the full contact list again, so it can
      // resynchronise.
      if (sessionStore.isMemberOfGroup(contact, groupId)) {
        serverListener.sendTaggedMessage(111, null, null, null, contact, null, groupId, categoryId, 0, null, null);
        BaseItem[] groups = getClientGroups();
        serverListener.sendContactList(getEtag(groups), groups);
        return;
      }
      
      int atPos = contact.indexOf('@');
      String sipContact = "sip:" + contact.substring(0, atPos + 1) + contact.substring(atPos + 1).toLowerCase();
      
      CwaRequests addContactRequest = objectFactory.createCwaRequests();
      addContactRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId

      // A new contact gets an AddContact request. A contact already known as a conversation
      // participant also gets a presence query in the same batch, and an unsubscribe request is
      // sent on its own before that batch.
      if (sessionStore.getContact(contact) == null) {
        addContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsAddContact(buildAddContactRequest(sipContact, groupId)));
        if (sessionStore.findIdForParticipant(contact) != null) {
          addContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsQueryPresence(buildQueryPresenceRequest(sipContact)));
          List sipAddresses = new ArrayList();
          sipAddresses.add(sipContact);
          CwaRequests unSubscribePresenceRequest = objectFactory.createCwaRequests();
          unSubscribePresenceRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
          unSubscribePresenceRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUnSubscribePresence(buildUnSubscribePresenceRequest(sipAddresses)));
          sendRequest(unSubscribePresenceRequest);
        }  
      }  
      else {
        // contact added to some subgroup(s)
        final Set groups = sessionStore.getGroupMembersMapped(contact);
        // add the new group to existing ones
        groups.add(groupId);
        // An existing contact is re-added with the new group joined to its current groups.
        // buildUpdateContactRequest requires the contact to be in sessionStore.
        addContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsAddContact(buildUpdateContactRequest(sipContact, groups)));
      }
      sendRequest(addContactRequest);     
      return;
    }
    serverListener.sendTaggedMessage(121, null, null, null, contact, null, groupId, categoryId, 0, null, null);
  }

  @Override
  public void onMoveContactRequest(String bpsItem, String bpsGroupId, String newGroupId, String requestId, String newCategoryId) {
    // Moving into a reserved group name is refused with 121.
    if (isGroupInvalid(newGroupId)) {
      serverListener.sendTagged(121, null, null, bpsItem, bpsGroupId, newGroupId, requestId, newCategoryId);
      return;
    }
    
    String contact = "sip:" + bpsItem;    
    
    CwaRequests updateContactRequest = objectFactory.createCwaRequests();
    updateContactRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    
    // contact has been removed from some subgroup and added to another one
    Set groups = sessionStore.getGroupMembersMapped(bpsItem);
    // replace the old group with the new one
    groups.remove(bpsGroupId);
    // The contact's group set with bpsGroupId swapped for newGroupId. buildUpdateContactRequest
    // also adds the default group before sending.
    groups.add(newGroupId);
    updateContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateContact(buildUpdateContactRequest(contact, groups)));
    sendRequest(updateContactRequest);
  }

  @Override
  public void onAcceptContactResponse(String bpsItem, boolean bpsAuthorized, String bpsRequestId, boolean accepted, Integer presenceAccessLevel) {
    // Always acknowledges the subscriber. The container change is added only when the device sent
    // a presence access level.
    CwaRequests acceptContactRequest = objectFactory.createCwaRequests();
    acceptContactRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    acceptContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsAcknowledgeSubscriber(buildAcknowledgeSubscriberRequest(bpsItem)));
    // Without an access level, only the acknowledgement is sent.
    if (presenceAccessLevel == null) {
      Logger2.log(LogService.LEVEL_WARN, "Unexpected AcceptContactResponse packet from device (no presenceAccessLevel)");
    }
    else
      acceptContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateContainer(buildUpdateContainerRequest(bpsItem, getCwaPresenceAccessLevel(presenceAccessLevel))));
    sendRequest(acceptContactRequest);
  }

  @Override
  public void onRemoveContactRequest(String item, String groupId, String requestId, boolean allGroups) {
    // bpsItem-style bare address. The server expects the "sip:" prefix.
    String contact = "sip:" + item;

    CwaRequests removeContactRequest = objectFactory.createCwaRequests();
    removeContactRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
    
    // No group means the contact is deleted from the list. With a group, only that membership is
    // dropped by re-sending the remaining groups, and the default group is always added back.
    if (groupId == null) {
      removeContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsDeleteContact(buildDeleteContactRequest(contact)));
    } else {
      // contact removed from a subgroup - just update the contact
      Set groups = sessionStore.getGroupMembersMapped(item);
      // remove this contact from the particular group
      groups.remove(groupId);
      removeContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateContact(buildUpdateContactRequest(contact, groups)));
    }
    sendRequest(removeContactRequest);
  }

  @Override
  public void onBlockContactRequest(String bpsItem, boolean bpsBlock, int bpsBlockAfk) {
    // Blocking is not sent to the server; the packet is only logged.
    Logger2.log(LogService.LEVEL_WARN, "Received BlockContactRequest packet from device. Not supported by this server.");
  }

  @Override
  public void onSetPresence(boolean isPersistent, int state, String message, String urlFromRequest, Hashtable userLocations, Integer presenceAccessLevel) throws CwaException {
    // Translates a device presence change into one or more self-presence publications. Each XML
    // request is built by hand and sent as UTF-8 bytes, bypassing JAXB. Location publishing
    // depends on presenceAccessLevel.
    try {
      // A persistent state of -1 marks the device active again (lastDeviceState 0) and publishes
      // machine state 3500.
      if (state == -1 && isPersistent) {
        lastDeviceState = 0;
        sendRequest(buildMachineStatePublishSelfPresenceRequest(3500L).getBytes("UTF-8"));
      }
    
      // A non-persistent state is remembered as the device state. isDeviceActive reads it as
      // active only when it is 0.
      if (!isPersistent) {
        lastDeviceState = state;
      }
        
      if (state > -1) {
        String publishSelfPresenceRequest;
        
        // States 14 and 15 publish machine state 5000. State 5 from the device (non-persistent)
        // publishes machine state 15500. Every other state publishes a user state with the note
        // and the custom text.
        if (state != 14 && state != 15) { 
          if (state == 5 && !isPersistent) {
            publishSelfPresenceRequest = buildMachineStatePublishSelfPresenceRequest(15500L);
          }
          else {
            publishSelfPresenceRequest = buildBasicPublishSelfPresenceRequest(state, message == null ? "" : fixTextFromDeviceToServer(message), urlFromRequest);
          }
        }
        else {
          publishSelfPresenceRequest = buildMachineStatePublishSelfPresenceRequest(5000L);
        }
      
        sendRequest(publishSelfPresenceRequest.getBytes("UTF-8"));
      }
    
      // handle location based presence
      if (presenceAccessLevel != null) {
        // Access levels 8 and 1 publish the first location whose tag is 1. Level 4 publishes an
        // empty location, which the builder turns into "none". Any other level publishes no
        // location.
        if (presenceAccessLevel.intValue() != 8 && presenceAccessLevel.intValue() != 1) {
          if (presenceAccessLevel.intValue() == 4) {
            sendRequest(buildLocationPublishSelfPresenceRequest("").getBytes("UTF-8"));
          }
        } 
        else if (userLocations != null && userLocations.size() > 0) {
          // Stops at the first entry tagged 1. Hashtable order decides which entry is reached
          // first, but only tag 1 is ever published.
          for (Object item : userLocations.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Integer thetag = (Integer) entry.getKey();
            String location = (String) entry.getValue();
            if (thetag.intValue() == 1) {
              sendRequest(buildLocationPublishSelfPresenceRequest(location).getBytes("UTF-8"));
              break;
            }
          }
        }
      }
    }
    catch (Exception e) {
      // Any failure becomes a CwaException with the original message only; the cause is not
      // attached.
      throw new CwaException(e.getMessage());
    }
  }
  
  /**
   * Active means the last non-persistent device state was 0. Self-presence handling and the OPEN
   * GET UA flag depend on it.
   */
  private boolean isDeviceActive() {
    return lastDeviceState == 0;
  }

  @Override
  public void onSetAlert(String contact, boolean haveAlert) {
    // The base class records the alert first. The server update is then made only for other
    // contacts, never for the user's own id.
    super.onSetAlert(contact, haveAlert);

    if (!contact.equals(sessionStore.getId())) {
      String fullContact = "sip:" + contact;
      CwaRequests updateContactRequest = objectFactory.createCwaRequests();
      updateContactRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
      try {
        // Re-sends the contact with its current groups and with the tag set to haveAlert. Failures
        // are logged and not passed to the caller.
        updateContactRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateContact(buildUpdateContactRequest(fullContact, haveAlert)));
        sendRequest(updateContactRequest);
      }
      catch (Exception ce) {
        log(LogService.LEVEL_ERROR, "ServerException", ce.getMessage());
      }
    }
  }

  // /////////////////////////////////////////////////////////////////////////
  // Chat commands
  
  @Override
  public void onTyping(String bpsIdentity, boolean isTyping, String bpsSessionKey) {
    // Without a session key the identity's stored attribute is used. Without either, the typing
    // notice is dropped.
    if (bpsSessionKey == null) {
      bpsSessionKey = sessionStore.getAttribute(bpsIdentity);
      if (bpsSessionKey == null) {
        Logger2.log(LogService.LEVEL_DEBUG, Logger2.getResource("CWA_FAILED_REQUEST_TYPING"));
        return;
      }
    }
    // getNameById yields the conference id string, which buildNotifyComposingRequest parses as a
    // Long. An unknown key sends nothing.
    String conversationId = sessionStore.getNameById(bpsSessionKey);
    if (conversationId != null) {
      CwaRequests notifyComposingRequest = objectFactory.createCwaRequests();
      notifyComposingRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
      notifyComposingRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildNotifyComposingRequest(conversationId, isTyping)));
      sendRequest(notifyComposingRequest);
    }
  }
  
  @Override
  public void onMessage(String bpsItem, String bpsSessionKey, String contact, String participantID, String message, Integer nackErrorData) {
    // Messages are dropped silently once the service is shutting down.
    if (CwaService.getInstance().isShutdown()) {
      return;
    }
    // A missing participant id is taken from the contact's stored attribute, and a known one is
    // stored for later messages.
    if (participantID == null) { 
      participantID = sessionStore.getAttribute(contact);
    }
    if (participantID != null && contact != null) {
      sessionStore.putAttribute(contact, participantID);
    }

    Contact user = sessionStore.getContact(contact);
    
    // the contact may not receive messages: drop the message and report an error instead
    if (user != null && (!user.isOnline() || (user.getStatusCode() == 3 && sessionStore.getAttribute(contact) == null))) {
      // A known contact that is offline, or whose status is 3 with no stored participant id,
      // cannot receive the message. The device gets 354 naming the participant id or the
      // participant found for the contact.
      String dropAddress = participantID;
      if (dropAddress == null) {
        dropAddress = sessionStore.findIdForParticipant(contact);
      }
      serverListener.sendNamed(354, dropAddress, null);
      return;
    }
    
    // Maps the participant id to the conference id. null means no conference exists yet for this
    // conversation.
    String conversationId = sessionStore.getNameById(participantID);
    if (conversationId != null) {
      // An invitation not yet accepted is accepted first, so the message that follows is sent into
      // a live session.
      if (sessionStore.isAddressPending(conversationId)) {
        // this session had not been accepted.  Accept it before sending message
        CwaRequests acceptIMSessionRequest = objectFactory.createCwaRequests();
        acceptIMSessionRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
        acceptIMSessionRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildAcceptImSessionRequest(conversationId)));
        sendRequest(acceptIMSessionRequest);
        sessionStore.clearAddressPending(conversationId);
      }
      
      if (message != null && message.length() > 0) {
        // Sent now only when the conference is connected. Otherwise the text is queued, and
        // sendPendingMessages sends it once a CONNECTED state arrives.
        if (sessionStore.isAddressConnected(conversationId)) {
          CwaRequests sendMessageRequest = objectFactory.createCwaRequests();
          sendMessageRequest.setSid(sid); // since this is a Request (and not a Logon) make sure to assign a sessionId
          sendMessageRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildSendMessageRequest(conversationId, fixTextFromDeviceToServer(message))));
          sendRequest(sendMessageRequest);
        }
        else if (message != null && message.length() > 0) {
          // session not ready yet - keep the message for later
          sessionStore.addMessage(participantID, message);
        }
      }
    }
    else if (contact != null && message != null && message.length() > 0) {
      // no conversation yet - start a new one with this message
      CwaRequests initiateIMSessionRequest = objectFactory.createCwaRequests();
      // A new IM session starts with this message as its first text. participantID becomes the
      // conversation id recorded against the request's rid.
      initiateIMSessionRequest.setSid(sid); 
      initiateIMSessionRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildInitiateImSessionRequest(contact, fixTextFromDeviceToServer(message), participantID)));
      sendRequest(initiateIMSessionRequest);
    }
  }

  /**
   * Converts line breaks only when the text has no CRLF at all and at least one LF. "a\nb" becomes
   * "a\r\nb", while "a\r\nb\nc" stays unchanged.
   */
  private String fixTextFromDeviceToServer(String msg) {
    String crnlMsg = msg;
    if (msg.indexOf("\r\n") == -1 && msg.indexOf('\n') != -1) {
      // LF-only line breaks - convert to CRLF
      crnlMsg = msg.replaceAll("\n", "\r\n");
    }
    return crnlMsg;
  }
  
  /**
   * Converts each CRLF to LF. Lone CR and LF characters are kept, so "a\r\nb\rc" becomes
   * "a\nb\rc".
   */
  private String fixTextFromServerToDevice(String msg) {
    String crnlMsg = msg;
    if (msg.indexOf("\r\n") != -1) {
      // CRLF line breaks - convert to LF
      crnlMsg = msg.replaceAll("\r\n", "\n");
    }
    return crnlMsg;
  }
    /**
     * Largest icon in bytes that onOriginIconRequest downloads and caches. Larger icons, or icons
     * of unknown length, are sent to the device as empty.
     */
    private final static int ICON_SIZE_LIMIT = 10240;

    /**
     * Prefix the server expects on user URIs.
     */
    private final static String SIP = "sip:";

    /**
     * Domain used for proxy credentials, set during 407 handling. sendOpenGetRequest reuses it for
     * the OPEN GET's Proxy-Authorization.
     */
    private String authToken;

    @Override
    public void onMultiMessage(String from, String to, String[] otherTo,
            String msg, String hexFontColor, Boolean isVisible, Integer fontStyle) {

        onMessage(from, to, null, msg, hexFontColor, null);
    }

    @Override
    public void onInviteParticipantRequest(String[] conferenceMembers,
            String conferenceId, String caption, String participant, String by) {
        // Conference invites without a conference id are ignored.
        if (conferenceId == null) {
            return;
        }

        // A participant or member whose contact has userData TRUE, which the presence handler sets
        // when the contact has an icon URI, stops the invite with 301.
        Contact cse = sessionStore.findGroupEntry(participant);
        if ((cse != null)
                && (Boolean.TRUE.equals(cse.getUserData()))) {
            serverListener.sendRecord(
                301, null, conferenceId, participant, null);
            return;
        }

        for (int k = 0; k < conferenceMembers.length; k++) {
            cse = sessionStore.findGroupEntry(conferenceMembers[k]);
            if ((cse != null)
                    && (Boolean.TRUE.equals(cse.getUserData()))) {
                serverListener.sendRecord(
                    301, null, conferenceId, participant, null);
                return;
            }
        }

        // With no conference yet, a multi-party IM session starts with the members plus the new
        // participant. The by argument is the opening text and conferenceId the conversation id.
        // For example members [a, b] with participant c invite [a, b, c].
        String cname = sessionStore.getNameById(conferenceId);
        if (cname == null) {
            // new group....
            String[] conferenceMembersNewSize = Arrays.copyOf(
                conferenceMembers, conferenceMembers.length + 1);
            conferenceMembersNewSize[conferenceMembersNewSize.length - 1] =
                participant;
            CwaRequests request = objectFactory.createCwaRequests();
            request.setSid(sid);
            request.getLogonsAndInitiateSessionsAndTerminateSessions()
                    .add(objectFactory.createCwaRequestsConference(
                        buildInitiateImSessionRequest(
                            conferenceMembersNewSize, by, conferenceId)));

            sendRequest(request);
            // Both branches mark the conversation as a group, so later messages and events for it
            // are treated as a multi-party chat.
            sessionStore.markGroup((conferenceId));
        } else {
            // invite request...
            CwaRequests request = objectFactory.createCwaRequests();
            // For an existing conference only the new participant is invited, into the conference
            // named by cname.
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
        // Leaving requires a conference id. Without one a warning is logged and nothing else
        // happens.
        if (conferenceId == null) {
            Logger2.log(LogService.LEVEL_WARN,
                Logger2.getResource("CWA_FAILED_REQUEST_LEAVE_CONVERSATION"));
            return;
        }
        // find cname....
        String groupId = sessionStore.getNameById(conferenceId);
        // The terminate request and an unsubscribe for participants who are not contacts go out as
        // one batch. The local group is removed even when no conference was found.
        if (groupId != null) {
            CwaRequests request = objectFactory.createCwaRequests();
            request.setSid(sid);
            request.getLogonsAndInitiateSessionsAndTerminateSessions()
                    .add(objectFactory.createCwaRequestsConference(
                        buildTerminateImSessionRequest(groupId)));
            // create unsubscribe presence request...
            List participants2 =
                this.sessionStore.getParticipants2(conferenceId);
            // Presence subscriptions are kept for contacts in the list. Only participants absent
            // from sessionStore are unsubscribed.
            if (participants2 != null) {
                List parts = new ArrayList();
                for (Iterator iterator = participants2.iterator(); iterator
                        .hasNext();) {
                    String partUser = (String) iterator.next();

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

        sessionStore.removeGroup(conferenceId);
    }

    @Override
    public void onOriginIconRequest(int iconHash) {
        // Resolves the hash to the icon URI that the presence handler recorded. An unknown hash is
        // answered with an empty byte array.
        String iconUri = (String) iconUrisByHash.get(iconHash);
        if (iconUri == null) {
            serverListener.sendBinary(
                0, null, getEtag(getClientGroups()), iconHash, new byte[0]);
            return;
        }
        // Stays empty unless the cache or a successful download supplies bytes, so the device
        // always gets an answer.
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
                // HttpClient handles authentication and redirects itself for icons, and the
                // connection is closed afterwards.
                get = new GetMethod(iconUri);
                get.setDoAuthentication(true);
                get.setFollowRedirects(true);
                get.addRequestHeader(connectionCloseHeader);
                // icons are PNG files
                get.addRequestHeader("Accept", "image/png");
                int rc = httpClient.executeMethod(get);
                log(LogService.LEVEL_DEBUG, "fetching icon [" + iconUri + "] responce code", rc);
                switch (rc) {
                    case HttpStatus.SC_OK: {
                        Header h = get.getResponseHeader("Content-Type");
                        if (h == null) {
                            Logger2.log(LogService.LEVEL_WARN,
                                "unknown content type for icon " + iconUri);
                        } else if (!"image/png".equals(h.getValue())) {
                            Logger2.log(LogService.LEVEL_WARN,
                                "invalid content type " + h.getValue()
                                        + " for icon " + iconUri);
                        } else {
                            // only icons of known size within the limit are fetched
                            int contentLength = (int) get.getResponseContentLength();
                            // Only a 200 response with content type exactly image/png and a
                            // declared length of at most 10240 bytes is read and cached. Missing
                            // length or a chunked body leaves the icon empty.
                            if (contentLength != -1 && contentLength <= ICON_SIZE_LIMIT) {
                                icon = get.getResponseBody();
                                if (icon != null) {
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
                log(LogService.LEVEL_INFO, "Exception trying to fetch network origin icon at "
                            + iconUri, io.getMessage());
            } finally {
                if (get != null) {
                    get.releaseConnection();
                    get = null;
                }
            }
        }
        serverListener.sendBinary(
            0, null, getEtag(getClientGroups()), iconHash, icon);
    }

    @Override
    public void onUpdateContactRequest(String contactUri, String realName,
            int cs_mstate, Integer presenceAccessLevel, Hashtable roles) {
        // The container update needs an access level, so a request without one is only logged.
        if (presenceAccessLevel == null) {
            Logger2.log(LogService.LEVEL_WARN, 
                "Unexpected UpdateContactRequest packet from device (no presenceAccessLevel); ignored");

            return;
        }

        // Moves the contact into the container matching the device access level, where device
        // level 1 means the blocked container.
        CwaRequests request = objectFactory.createCwaRequests();
        request.setSid(sid);
        request.getLogonsAndInitiateSessionsAndTerminateSessions()
                .add(objectFactory.createCwaRequestsUpdateContainer(
                    buildUpdateContainerRequest(
                        contactUri,
                        getCwaPresenceAccessLevel(presenceAccessLevel))));
        sendRequest(request);
    }

    /**
     * Runs one command-channel request and follows the challenge rounds by calling itself. It
     * returns the body (a String when asStr is true, bytes otherwise) on a 200 response.
     * serverAuth carries the proxy scheme and auth the server scheme between rounds.
     */
    private Object processHttpClientRequest(HttpMethod httpMethod,
            AuthScheme serverAuth, AuthScheme auth, boolean asStr) throws Exception {
        try {
            AuthScheme currServerAuth = serverAuth;
            AuthScheme currAuth = auth;

            // setRequestHeader would not add header if there is one there already
            httpMethod.setRequestHeader("Accept", "text/xml");

            // Attempt the request and process the response
            if (proxy != null && !proxy.type().equals(Proxy.Type.DIRECT)) {
                // Keeps the proxy connection open, because NTLM and Negotiate handshakes are bound
                // to one connection.
                httpMethod.setRequestHeader("Proxy-Connection", "Keep-Alive");
            }

            // Also keeps the server connection open between rounds of the same handshake.
            httpMethod.setRequestHeader("Connection", "Keep-Alive");

            int httpClientResp;
            try {
            	// Diagnostic logging of TLS session ids or cookies, only when load balancing is
            	// configured and logging is verbose or at level 100.
            	if (verboseLogging && 
            		(Logger2.isVerbose() || Logger2.getLevel() == 100)) {
            	    if (https) {
            	        String sslIds = getHttpsSessionIdsAsString();
            	        if (sslIds == null || sslIds.length() == 0) {
            	            sslIds = "none";
            	        }
                    	log(LogService.LEVEL_DEBUG,
                        	"SSL SessionIds before Http Client Request", 
                        	sslIds + ", SSLContext@" + Integer.toHexString(sslContext.hashCode()) 
                           	+ ", SSLSessionContext@" + Integer.toHexString(sslSessionContext.hashCode()));
            	    } else {
                        String cookies = getHttpStateCookiesAsString();
                        log(LogService.LEVEL_DEBUG,
                            "Http Client Request COOKIE",
                                cookies == null ? "null" : cookies);
            	    }
            	}
                
            	// Goes through hostConfig, so through the selected proxy if there is one, and uses
            	// httpState for cookies and proxy credentials.
            	httpClientResp =
                    httpClient.executeMethod(hostConfig, httpMethod, httpState);

            	if (verboseLogging && 
                	(Logger2.isVerbose() || Logger2.getLevel() == 100)) {
            	    if (https) {
            	        String sslIds = getHttpsSessionIdsAsString();
            	        if (sslIds == null || sslIds.length() == 0) {
            	            sslIds = "none";
            	        }
                    	log(LogService.LEVEL_DEBUG,
                        	"SSL SessionIds after Http Client Response", 
                        	sslIds + ", SSLContext@" + Integer.toHexString(sslContext.hashCode()) 
                           	+ ", SSLSessionContext@" + Integer.toHexString(sslSessionContext.hashCode()));
            	    } else {
                        String cookies = getHttpStateCookiesAsString();
                        log(LogService.LEVEL_DEBUG,
                            "Http Client Response COOKIE",
                                cookies == null ? "null" : cookies);
            	    }
            	}

                if ((httpClientResp != HttpStatus.SC_OK) &&
                	(httpClientResp != HttpStatus.SC_UNAUTHORIZED)) {
                    log(LogService.LEVEL_DEBUG,
                        "Http Client Response code", httpClientResp);
                }

                // Success resets both challenge counters.
                if (httpClientResp == HttpStatus.SC_OK) {
                    errorCount = 0;
                    authAttempts = 0;
                    Header h;
                    h = httpMethod.getResponseHeader("Content-Length");
                    Object res = null;

                    // The body is read only when Content-Length is positive. A response without
                    // that header, such as a chunked one, yields null.
                    if (h != null) {
                        String val = h.getValue();
                        int contentLength = convertStringToInt(val);
                        if (contentLength > 0) {
                            if (asStr) {
                                res = httpMethod.getResponseBodyAsString();
                            } else {
                                res = httpMethod.getResponseBody();
                            }

                            // Every response may renew the ticket. The new value replaces the old
                            // one for later requests and polls.
                            h = httpMethod.getResponseHeader("CWA-Ticket");
                            if (h != null && h.getValue().length() > 0) {
                                // keep CWA-Ticket returned by the server
                                cwaTicket = h.getValue();
                                log(LogService.LEVEL_ALL, "CWA-Ticket",
                                     cwaTicket.substring(0, 20) + "..." + 
                                     cwaTicket.substring(cwaTicket.length() - 20));
                            }
                        }
                    }

                    // The finally block still releases the connection after this return, so the
                    // body must be read before returning, as it is above.
                    return res;
                }
            } finally {
                // the connection is released before the response is handled
                httpMethod.releaseConnection();
            }

            switch (httpClientResp) {
                // Server challenge. Headers are scanned in order and the first usable one is
                // taken. Negotiate is used unless formsOnly is set or a non-Basic proxy scheme is
                // active. NTLM is used unless the proxy scheme is NTLM. Basic is used otherwise.
                case HttpStatus.SC_UNAUTHORIZED:
                    errorCount = 0;
                    Header header1[];
                    header1 = httpMethod.getResponseHeaders("WWW-Authenticate");
                    
                    // A 401 without any WWW-Authenticate header skips the scan and fails below
                    // with LoginException.
                    if (header1 != null) {
                        if (formsAuthentication) {
                        	Logger2.log(LogService.LEVEL_WARN, 
                        		"WWW-Authenticate header received for forms based authentication");
                        	// form based login does not require server authentication
                        	throw new CwaException();
                        }

                        for (Header hh : header1) {
                            String val = hh.getValue();
                            // Negotiate is allowed while authAttempts is at most 1, so at most two
                            // Authorization rounds are made.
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

                                    // The flag is static, so this session and every session
                                    // created after it leave the shared client.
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
                                // Basic gets one try only, because a second Basic challenge means
                                // the credentials were refused.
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
                    // No challenge this code can answer.
                    if (currAuth == null) {
                        throw new LoginException();
                    }
                    // Authenticates once per login. The resulting subject is reused for the later
                    // rounds of the same handshake.
                    if (subject == null) {
                        subject = new Subject();
                        try {
                            EnhancedHttpClient.authenticate(
                                subject, currAuth, userName, password, domain);
                        } catch (LoginException e) {
                        	log(LogService.LEVEL_ALL, "LoginException", e.getMessage());
                        	// Unreachable or timed-out authentication servers are only logged, and
                        	// execution goes on to build credentials with the subject.
                        	Throwable t = e.getCause();
                        	if (t instanceof UnknownHostException) {
                                log(LogService.LEVEL_WARN, 
                            		"UnknownHostException", e.getMessage());
                        	} else if (t instanceof SocketTimeoutException) {
                                log(LogService.LEVEL_WARN, 
                            		"SocketTimeoutException", e.getMessage());
                        	} else if (t instanceof KrbException) {
                    			// Kerberos failed: give up for these return codes,
                    			// else retry the request using NTLM
                    			switch (((KrbException) t).returnCode()) {
                    				// Kerberos return codes 6 and 24 end the login. Any other
                    				// Kerberos code switches this login to NTLM.
                    				case 6:
                    				case 24:
                    					throw e;
                    				default:
                                		log(LogService.LEVEL_DEBUG,
                                        	"Retrying using NTLM since Kerberos authentication failed, reason",
                                        	t.getMessage());
                                		
                                		// attempt to login with NTLM authentication mechanism
                                    	currAuth = AuthPolicy.getAuthScheme("NTLM");
                                        // A fresh NTLM scheme primed with a bare "NTLM" challenge,
                                        // so it starts a new handshake.
                                        authAttempts = 0;
                                        currAuth.processChallenge("NTLM");                        		
                                        try {
                                            EnhancedHttpClient.authenticate(
                                                subject, currAuth, userName, password, domain);
                                        	
                                            // skip Negotiate from now on
                                            if (!loggedIn) {
                                                // After NTLM works before login, later Negotiate
                                                // challenges are skipped for this login.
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
                                    	    log(LogService.LEVEL_ALL, "LoginException", e2.getMessage());
                                    	    Throwable t2 = e2.getCause();
                                    	    if (t2 instanceof UnknownHostException) {
                                                log(LogService.LEVEL_WARN, 
                                            		"UnknownHostException", e2.getMessage());
                                            } else if (t2 instanceof SocketTimeoutException) {
                                                log(LogService.LEVEL_WARN, 
                                            		"SocketTimeoutException", e2.getMessage());
                                            }
                                            throw e2;
                                        }
                    			}
                    		}
                        }
                    }                        
                	
                    // Builds credentials from the subject and computes the header value. A
                    // Kerberos failure found inside PrivilegedActionException, GSSException and
                    // KrbException switches to NTLM.
                    try {
                        Credentials ntCredentials =
                            EnhancedHttpClient.createCredentials(
                                currAuth, subject, host2, domain);
                        String authenticationString = null;

                        try {
                            authenticationString =
                                currAuth.authenticate(ntCredentials, null);
                        } catch (AuthenticationException e) {
                        	Throwable t = e.getCause();
                        	
                        	if (t instanceof PrivilegedActionException) {
                        		Throwable t1 = t.getCause();
                    			if (t1 instanceof GSSException) {
                                	Throwable t2 = t1.getCause();
                                	
                                	if (t2 instanceof KrbException) {
                                		// unless the return code is 0, retry with NTLM
                                		switch (((KrbException) t2).returnCode()) {
                                			// Return code 0 leaves authenticationString as the
                                			// failed call left it and goes on.
                                			case 0:
                                				break;
                                			default:
                                				log(LogService.LEVEL_DEBUG,
                                					"Kerberos authentication failed, reason", 
                                					((KrbException) t1.getCause()).krbErrorMessage() 
                                					 + ". Retrying using NTLM.");       
                                				
                                				// attempt to login with NTLM authentication mechanism
                                    			currAuth = AuthPolicy.getAuthScheme("NTLM");
                                                authAttempts = 0;
                                                currAuth.processChallenge("NTLM");

                                                try {
                                            	    ntCredentials =
                                            			EnhancedHttpClient.createCredentials(currAuth, subject, host2, domain);

                                                    // login using new credentials
                                                    EnhancedHttpClient.authenticate(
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
                                            	    log(LogService.LEVEL_ALL, "LoginException", e2.getMessage());
                                            	    Throwable t3 = e2.getCause();
                                            	    if (t3 instanceof UnknownHostException) {
                                                        log(LogService.LEVEL_WARN, 
                                                    		"UnknownHostException", e2.getMessage());
                                                    } else if (t3 instanceof SocketTimeoutException) {
                                                        log(LogService.LEVEL_WARN, 
                                                    		"SocketTimeoutException", e2.getMessage());
                                                    }
                                                    throw e2;
                                                }
                                		}
                                	}
                            	}
                        	}
                        }
                        
                        // Sends the computed Authorization, counts the round, drops any proxy
                        // scheme and header, and repeats the request.
                        httpMethod.setRequestHeader("Authorization",
                            authenticationString);
                        authAttempts++;
                        // attempt authorization again
                        currServerAuth = null;
                        httpMethod.removeRequestHeader("Proxy-Authorization");
                        // Recursion ends on a 200 response, a non-auth status, or when the round
                        // limits above throw.
                        return processHttpClientRequest(
                            httpMethod, currServerAuth, currAuth, asStr);
                    } catch (AuthenticationException e) {
                        // Handle errors
                        String exceptionCauseText = getAuthenticationExceptionCauseText(e);
                        log(LogService.LEVEL_WARN, "AuthenticationException", 
                        	e.getMessage() + ", cause: " + ((exceptionCauseText == null) ? "unknown" : exceptionCauseText));
                        // An authentication failure after login triggers relogin and returns null.
                        // During login it becomes a LoginException.
                        if (loggedIn) {
                            relogin();
                            return null;
                        }
                        throw new LoginException();
                    }

                // Bad request and not found both become BadRequestException.
                case HttpStatus.SC_BAD_REQUEST:
                case HttpStatus.SC_NOT_FOUND:
                    throw new BadRequestException();
                // A server error ends the session with 300. The method then returns null through
                // the break.
                case HttpStatus.SC_INTERNAL_SERVER_ERROR: {
                    log(LogService.LEVEL_ERROR, 
                    	"Http Client Response", "Code 500 from CWA server. ");
                    kickout(300);
                    break;
                }
                // Proxy challenge. NTLM is allowed while errorCount is at most 1 and Basic only at
                // 0. The proxy subject is authenticated once, with the proxy's own account if
                // configured and the IM user's account otherwise.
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

                    // A 407 without NTLM or Basic cannot be answered.
                    if (currServerAuth == null) {
                        throw new NoAuthSchemeException();
                    }
                    if (proxySubject == null) {
                        proxySubject = new Subject();
                        // authToken is authDomain when the proxy user named a domain, and the IM
                        // user's domain otherwise.
                        etoken = authDomain == null ? domain : authDomain;
                        authToken = etoken;
                        if (loginUser != null && loginPassword != null) {
                            EnhancedHttpClient.authenticate(
                                proxySubject, currServerAuth, loginUser,
                                    loginPassword, authDomain);
                        } else {
                            EnhancedHttpClient.authenticate(
                                proxySubject, currServerAuth, userName,
                                    password, authToken);
                        }
                    }
                    Credentials defaultcreds =
                        EnhancedHttpClient.createCredentials(
                            currServerAuth, proxySubject, hostConfig
                                    .getProxyHost(), authToken);
                    // Over HTTPS, HttpClient authenticates the CONNECT tunnel itself from
                    // httpState. Over plain HTTP the header goes straight onto the request.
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
                    // Counts the proxy round before retrying.
                    errorCount++;
                    return processHttpClientRequest(
                        httpMethod, currServerAuth, currAuth, asStr);

                case 482:
                	
                	// The CWA-Ticket is incorrect or was already been taken off the server.
                	// Reset all client states for relogin.                    	
                    log(LogService.LEVEL_WARN, "Http Client Response", 
                    	"Code 482 from CWA server. Possible cause is old or invalid CWA-Ticket. " +
                    	"Last provided ticket was: " + 
                    		cwaTicket.substring(0, 20) + "..." + 
                    		cwaTicket.substring(cwaTicket.length() - 20) +
                    	". RELOGIN REQUIRED.");
                    
                // 482 falls through into this case after its warning, so all three codes start a
                // relogin.
                case 484:
                case 488:
                    relogin();
                    break;
        		// Server clock skew: the session ends with 317.
        		case 492:
        			log(LogService.LEVEL_ERROR, "Http Client Response",
                    	"Code 492 from CWA server. The BBIM server machine clock is not synchronized with CWA and/or IIS machine clock.");
        			kickout(317);
                    break;
        		// Any other status throws instead of retrying, so an unhandled code cannot loop.
        		default: {
                    log(LogService.LEVEL_ERROR, "Http Client Response", 
                    	"Unexpected code from CWA server: " + httpClientResp);

                    StringBuilder sb = new StringBuilder(); 
                    sb.append("processHttpClientRequest(")
                    	.append(httpMethod.getURI().toString())
                    	.append(") returns ")
                    	.append(httpClientResp);
                    Logger2.log(LogService.LEVEL_DEBUG, sb.toString());               
                    
                    // get out of here instead of entering endless loop
                    throw new CwaException("Unexpected/unhandled http client response code from CWA");
                }
            }

            // Reached after the cases that break: 500, 482, 484, 488 and 492.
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
        // Marshals with formatted output when logging at level ALL, then sends the bytes.
        // Marshalling errors become CwaException.
        try {
            try {
                byte[] requestBytes =
                    marshalRequest(request, Logger2
                            .isLoggingEnabled(LogService.LEVEL_ALL));

                sendRequest(requestBytes);
            } catch (JAXBException e) {
                throw new CwaException(e.getMessage());
            }
        } catch (Throwable thrown) {
            // checked exceptions are passed on unchanged
            throw rethrow(thrown);
        }
    }

    /**
     * Despite its name, this holds the wall-clock time in milliseconds at which the next poll is
     * due. run() logs how late the task actually started.
     */
    private long lastEventId = -1;

    /**
     * Makes up to maxRetries attempts. If all of them fail to connect or time out, the session
     * ends with 302. For example three ConnectExceptions call kickout(302).
     */
    public void sendRequest(final byte[] request) {
        boolean sendRequest0 = false;
        int i = maxRetries;
        while (i > 0) {
            sendRequest0 = this.sendRequest0(request);
            if (sendRequest0) {
                break;
            }
            --i;
        }
        // i reaches 0 only when every attempt returned false.
        if (i == 0 && !sendRequest0) {
            this.kickout(302);
        }
    }

    /**
     * One command POST. It returns false only for connect failures and timeouts. Any other
     * exception is logged, and the request counts as sent and is not retried.
     */
    private boolean sendRequest0(final byte[] array) {
        boolean sent = true;
        try {
            // IM text is masked in both log forms. The debug form is flattened to one line.
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
                this.log(LogService.LEVEL_ALL, "IM Proxy -> CWA Server", this.maskMessageContent(new String(array)));
            }
            else if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG) && Logger2.isVerbose()) {
                this.log(LogService.LEVEL_DEBUG, "IM Proxy -> CWA Server", this.maskMessageContent(new String(array)).replace("\n", "").replace("\r", ""));
            }
            final PostMethod postMethod = new PostMethod(this.commandUrl);
            // Identifies the session to the server. A stale ticket produces 482, which starts a
            // relogin.
            postMethod.addRequestHeader("CWA-Ticket", this.cwaTicket);
            postMethod.setRequestEntity(new ByteArrayRequestEntity(array));
            // The challenges are handled in processHttpClientRequest, as for the logon.
            postMethod.setDoAuthentication(false);
            // Serialized with signinAndInitiateSession and with other posts, because all of them
            // share the counters, httpState and cwaTicket.
            synchronized (this) {
                this.errorCount = 0;
                this.authAttempts = 0;
                final String response = (String) this.processHttpClientRequest(postMethod, null, null, true);
                if (response != null) {
                    // The request XML is passed as the requestId, so responseCwaErrorOk can look
                    // inside it for the request kind.
                    this.processCwaResponses(response, new String(array));
                }
            }
        }
        catch (ConnectException ex) {
            sent = false;
            this.log(LogService.LEVEL_WARN, "ConnectException for " + this.commandUrl, ex.getMessage());
        }
        catch (ConnectTimeoutException ex2) {
            sent = false;
            this.log(LogService.LEVEL_WARN, "ConnectTimoutException for " + this.commandUrl, ex2.getMessage());
        }
        catch (SocketTimeoutException ex3) {
            sent = false;
            this.log(LogService.LEVEL_WARN, "SocketTimeoutException for " + this.commandUrl, ex3.getMessage());
        }
        catch (Exception ex4) {
            // Logged only. sent stays true, so sendRequest does not retry.
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_WARN, ex4);
        }
        return sent;
    }

    @Override
    public void run() {
        // Executor entry point for a scheduled poll. It logs how late the task started against
        // lastEventId.
        synchronized (this) {
            this.log(LogService.LEVEL_ALL, "ScheduledExecutor time elapsed since target start time", (int) (System.currentTimeMillis() - this.lastEventId));
        }
        // A logged-out session sends no poll and schedules no further one.
        if (this.loggedIn) {
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            // The raw poll bypasses HttpClient, so the headers it needs, including the ticket and
            // cookies, are assembled here by hand.
            if (this.proxy != null && !this.proxy.type().equals(Proxy.Type.DIRECT)) {
                hashMap.put("Connection", "Keep-Alive");
            }
            hashMap.put("Accept", "text/xml");
            hashMap.put("CWA-Ticket", this.cwaTicket);
            // Cookies gathered by HttpClient and from earlier poll responses are copied onto the
            // raw request.
            final String httpStateCookiesAsString = this.getHttpStateCookiesAsString();
            if (httpStateCookiesAsString != null) {
                hashMap.put("Cookie", httpStateCookiesAsString);
            }
            try {
                // never taken; keeps the catch clause below valid
                if (false) {
                    throw (CwaException) null;
                }
                this.sendOpenGetRequest(hashMap, true);
            }
            catch (CwaException ex) {
                Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, ex);
            }
        }
    }

    /**
     * Flattens the cookies into header form, for example "a=1; b=2; " with a trailing separator.
     * It returns null when there are no cookies.
     */
    private String getHttpStateCookiesAsString() {
        String s = null;
        if (this.httpState.getCookies().length > 0) {
            final StringBuilder sb = new StringBuilder();
            final Cookie[] cookies = this.httpState.getCookies();
            for (int length = cookies.length, i = 0; i < length; ++i) {
                final Cookie cookie = cookies[i];
                // All stored cookies are included, regardless of their domain or path.
                sb.append(cookie.getName()).append('=').append(cookie.getValue()).append("; ");
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Formats the cached TLS session ids for logging, for example "(1) 3fa2...". It returns null
     * without a session context or ids.
     */
    private String getHttpsSessionIdsAsString() {
        String ids = null;
        if (this.sslSessionContext != null) {
            final StringBuilder sb = new StringBuilder();
            final Enumeration<byte[]> iDs = this.sslSessionContext.getIds();
            int count = 0;
            while (iDs.hasMoreElements()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(HexFormatter.toHexString(iDs.nextElement()));
                ++count;
            }
            if (count > 0) {
                ids = "(" + count + ") " + sb.toString();
            }
        }
        return ids;
    }

    /**
     * Sends one OPEN GET over the raw connection, first connecting and, over HTTPS through a
     * proxy, opening a CONNECT tunnel. Header values already in map are overwritten where the same
     * name is put again.
     */
    private void sendOpenGetRequest(final Map map, final boolean mayRetry) {
        String uri = "";
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.host2);
            sb.append(':');
            sb.append(this.port);
            final String hostPort = sb.toString();
            // Origin-form target, for example
            // "/cwa/AsyncDataChannel.ashx?Sid=12345&AckId=7&UA=true".
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("/cwa/AsyncDataChannel.ashx?Sid=");
            sb2.append(this.sid);
            sb2.append("&AckId=");
            sb2.append(this.ackId);
            sb2.append("&UA=");
            // UA is true only when the device is active and not in dormant mode.
            sb2.append(this.isDeviceActive() && !this.isDormantMode() ? "true" : "false");
            uri = sb2.toString();
            // Counted on every attempt. processOpenGetResponse aborts the login when more than 10
            // polls pass before the login response.
            ++this.getCount;
            // After a 401 on the poll, the Authorization header is recomputed for every poll until
            // a successful response clears authScheme.
            if (this.authScheme != null) {
                final Credentials credentials = EnhancedHttpClient.createCredentials(this.authScheme, this.subject, this.host2, this.domain);
                map.put("Authorization", this.authScheme.authenticate(credentials, null));
            }
            // Through an HTTP proxy the socket goes to the proxy address.
            if (this.proxy != null && this.proxy.type() == Proxy.Type.HTTP) {
                map.put("Proxy-Connection", "Keep-Alive");
                if (this.proxyAuthScheme != null) {
                    final Credentials credentials2 = EnhancedHttpClient.createCredentials(this.proxyAuthScheme, this.proxySubject, this.hostConfig.getProxyHost(), this.authToken);
                    map.put("Proxy-Authorization", this.proxyAuthScheme.authenticate(credentials2, null));
                }
                // Reuses the open connection. A new one is made only after closeHttpConnection or
                // at the first poll.
                if (this.ioSession == null) {
                    try {
                        final ConnectFuture connect = CwaService.getConnector().connect(this.proxy.address(), new ImIoHandler(this));
                        connect.join();
                        this.ioSession = connect.getSession();
                    }
                    catch (RuntimeIOException ex) {
                        this.log(LogService.LEVEL_INFO, "Runtime exception from mina - trying again ", ex.getMessage());
                        // One retry of the connect. A second RuntimeIOException reaches the
                        // Exception clause below and starts a relogin.
                        final ConnectFuture connect2 = CwaService.getConnector().connect(this.proxy.address(), new ImIoHandler(this));
                        connect2.join();
                        this.ioSession = connect2.getSession();
                    }
                    // Over HTTPS a fresh proxy connection must first carry a CONNECT to open the
                    // tunnel.
                    if (this.https) {
                        this.integratedAuthFailed = true;
                    }
                    // A new connection starts the proxy and server challenge counts over.
                    this.connectAttempts = 0;
                    this.authAttempts2 = 0;
                }
                // The CONNECT goes to the proxy, so cookie, accept and connection headers meant
                // for the CWA server are removed. The proxy's "Connection established" reply
                // starts TLS and the real GET.
                if (this.integratedAuthFailed) {
                    map.remove("Cookie");
                    map.remove("Cookie2");
                    map.remove("Accept");
                    map.remove("Connection");
                    this.doMethod("CONNECT", hostPort, hostPort, map);
                    return;
                }
                sb2.insert(0, hostPort);
                sb2.insert(0, this.https ? "https://" : "http://");
                uri = sb2.toString();
                this.doMethod("GET", hostPort, uri, map);
            }
            else {
                // Direct connection. Up to 9 guarded connect attempts are made, then one unguarded
                // attempt whose failure starts a relogin. Over HTTPS, TLS starts on the new
                // session before the GET.
                if (this.ioSession == null) {
                    boolean connected = false;
                    int i = 0;
                    while (i < 9) {
                        try {
                            final ConnectFuture connect3 = CwaService.getConnector().connect(new InetSocketAddress(this.host2, this.port), new ImIoHandler(this));
                            connect3.join();
                            this.ioSession = connect3.getSession();
                            connected = true;
                        }
                        catch (RuntimeIOException ex2) {
                            this.log(LogService.LEVEL_INFO, "Runtime exception from mina - trying again ", ex2.getMessage());
                            ++i;
                            continue;
                        }
                        break;
                    }
                    if (!connected) {
                        final ConnectFuture connect4 = CwaService.getConnector().connect(new InetSocketAddress(this.host2, this.port), new ImIoHandler(this));
                        connect4.join();
                        this.ioSession = connect4.getSession();
                    }
                    if (this.https) {
                        ImIoHandler.startSslWithContext(this.ioSession, this.sslContext);
                    }
                }
                // Direct requests use the origin-form path.
                this.doMethod("GET", hostPort, uri, map);
            }
        }
        catch (AuthenticationException ex3) {
            final String authenticationExceptionCauseText = this.getAuthenticationExceptionCauseText(ex3);
            // Only one retry is made: it needs a Kerberos failure over an HTTP proxy while mayRetry is
            // still true, and the retry passes false. The Authorization headers already in map are
            // replaced by put on the retry.
            if (mayRetry && this.proxy != null && this.proxy.type() == Proxy.Type.HTTP && authenticationExceptionCauseText != null && authenticationExceptionCauseText.indexOf("Kerberos") >= 0) {
                this.log(LogService.LEVEL_INFO, "AuthenticationException for " + uri, ex3.getMessage() + ", cause: " + ((authenticationExceptionCauseText == null) ? "unknown" : authenticationExceptionCauseText) + " ... trying again");
                this.sendOpenGetRequest(map, false);
            }
            else {
                this.log(LogService.LEVEL_WARN, "AuthenticationException for " + uri, ex3.getMessage() + ", cause: " + ((authenticationExceptionCauseText == null) ? "unknown" : authenticationExceptionCauseText));
                this.relogin();
            }
        }
        catch (IOException ex4) {
            // Network errors on the poll start a relogin, which ends in kickout(303) when relogin
            // is disabled.
            this.log(LogService.LEVEL_WARN, "IOException for " + uri, ex4.getMessage());
            this.relogin();
        }
        catch (Exception ex5) {
            // Any other failure is logged with its stack trace and also starts a relogin.
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, ex5);
            this.relogin();
        }
    }

    /**
     * Returns the message of the exception wrapped by a PrivilegedActionException, otherwise of
     * the direct cause, or null when there is none. sendOpenGetRequest checks this text for
     * "Kerberos".
     */
    private String getAuthenticationExceptionCauseText(final AuthenticationException ex) {
        String message = null;
        final Throwable cause = ex.getCause();
        // getException returns the checked exception thrown inside the privileged action.
        if (cause instanceof PrivilegedActionException) {
            final Throwable exception = ((PrivilegedActionException) cause).getException();
            if (exception != null) {
                message = exception.getMessage();
            }
        }
        else if (cause != null) {
            message = cause.getMessage();
        }
        return message;
    }

    /**
     * Sends the whole contact state once the initial events are complete: the user's own presence
     * first, then every member. Afterwards it replays each contact's hidden flag as an alert.
     * PacketTooBigException reaches the caller.
     */
    private void sendCombinedLoginResponse() throws CwaException, PacketTooBigException {
        final List<PresenceInfo> list = new ArrayList<PresenceInfo>();
        final PresenceInfo presenceInfo = new PresenceInfo();
        presenceInfo.setContactId(this.sessionStore.getId());
        presenceInfo.setOnline(Boolean.valueOf(this.sessionStore.isOnline()));
        presenceInfo.setBusy(this.sessionStore.isMobile());
        presenceInfo.setPriority(this.sessionStore.getStatusCode());
        presenceInfo.setStatusText(PresenceCodes.toStatusString(this.sessionStore.getStatusCode()));
        presenceInfo.setMessage(this.sessionStore.getStatusText());
        this.setCurrentLocationInPresenceParams(presenceInfo, this.sessionStore.getLocation());
        // The user's own entry comes first in the presence list.
        list.add(presenceInfo);
        final Iterator<Contact> iterator = ((Set<Contact>) this.sessionStore.getAllMembers()).iterator();
        while (iterator.hasNext()) {
            final Contact contact2 = iterator.next();
            final PresenceInfo presenceInfo2 = new PresenceInfo();
            presenceInfo2.setContactId(contact2.getId());
            presenceInfo2.setOnline(Boolean.valueOf(contact2.isOnline()));
            presenceInfo2.setBusy(contact2.isMobile());
            presenceInfo2.setPriority(contact2.getStatusCode());
            presenceInfo2.setStatusText(PresenceCodes.toStatusString(contact2.getStatusCode()));
            presenceInfo2.setMessage(contact2.getStatusText());
            this.setCurrentLocationInPresenceParams(presenceInfo2, contact2.getLocation());
            list.add(presenceInfo2);
        }
        final BaseItem[] clientGroups = this.getClientGroups();
        // busy selects two packets, the contact list and then the presences. Otherwise a single
        // combined packet is sent.
        if (this.busy) {
            this.serverListener.sendContactList(this.getEtag(clientGroups), clientGroups);
            this.serverListener.sendPresences(list);
            this.busy = false;
        }
        else {
            // One packet with the user id, the group etag, the groups and every presence.
            this.serverListener.sendContacts(0, null, this.sessionStore.getId(), "", this.getEtag(clientGroups), clientGroups, list);
        }
        final Iterator<Contact> iterator2 = ((Set<Contact>) this.sessionStore.getAllMembers()).iterator();
        while (iterator2.hasNext()) {
            final Contact contact3 = iterator2.next();
            // Clears the address book that each member carried during sync, then pushes its hidden
            // flag to the base class and the device.
            contact3.setParentGroup((ValueIndex) null);
            super.onSetAlert(contact3.getId(), contact3.isHidden2());
            this.serverListener.onSetAlert(contact3.getId(), contact3.isHidden2());
        }
    }

    /**
     * Current groups as an array. The order follows the map returned by sessionStore.
     */
    private BaseItem[] getClientGroups() {
        final Map groups = this.sessionStore.getGroups();
        return (BaseItem[]) groups.values().toArray(new BaseItem[0]);
    }

    /**
     * Strips a leading "sip:" and keeps the case. Input without the prefix is lower-cased instead.
     * For example "sip:Bob@X" gives "Bob@X", while "Bob@X" gives "bob@x".
     */
    private String removeSip(final String s) {
        if (s == null) {
            return null;
        }
        if (s.startsWith("sip:")) {
            return s.substring(4);
        }
        return s.toLowerCase();
    }

    /**
     * Tests the address's domain against the configured set and two fixed prefix rules. It always
     * returns false while filtering is off.
     */
    private boolean isForbidden(final String s) {
        if (!CwaucSessionLogin.filterForbiddenDomains) {
            return false;
        }
        // indexOf('@') + 1 is 0 when there is no '@', so the whole string is treated as the
        // domain.
        final String substring = s.substring(s.indexOf(64) + 1);
        final String lowerCase = substring.toLowerCase();
        if (CwaucSessionLogin.forbiddenDomains.contains(lowerCase)) {
            return true;
        }
        // The label count selects the prefix rule. "x.y" has 2 labels and "x.y.z" has 3, and each
        // count has its own fixed prefix.
        switch (lowerCase.split("\\.").length) {
            case 2: {
                if (lowerCase.startsWith("aol.")) {
                    return true;
                }
                break;
            }
            case 3: {
                if (lowerCase.startsWith("aol.com.")) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Closes the raw poll connection and waits until the close completes, so the next poll opens a
     * new one.
     */
    private void closeHttpConnection() {
        if (this.ioSession != null) {
            // join blocks until MINA reports the session closed.
            this.ioSession.close().join();
            this.ioSession = null;
        }
    }

  /**
   * Set when a relogin has been started.
   */
  private boolean reloginPending;

  /**
   * Atomic increment, so concurrent builders never share an id. The first id after init is 1.
   */
  private long nextRid() {
    return nextId.incrementAndGet();
  }

  private String nextRidStr() {
    return String.valueOf(nextRid());
  }

  public boolean isHttps() {
    return https;
  }

  /**
   * Handles a response of the raw OPEN GET connection: cookies, proxy tunnel setup, auth
   * challenges, error codes, and on a 200 the event body. Each path either schedules the next
   * poll, starts a relogin, or throws.
   */
  @Override
  public void processOpenGetResponse(Object response) {
    try {
      // Replies arriving after logout, or of another type, are ignored.
      if (!loggedIn || !(response instanceof StreamedHttpResponse)) {
        return;
      }

      StreamedHttpResponse streamedHttpResponse = (StreamedHttpResponse) response;
      int httpCode = streamedHttpResponse.getStatusAsInt();
      String charSet = "UTF-8";
      String contentType = null;

      if (httpCode != 200 && httpCode != 401) {
        log(LogService.LEVEL_DEBUG, "OPEN GET Response code", httpCode);
      }

      // Set-Cookie headers are chained, and each one is parsed with the default cookie spec for
      // this host, port, path "/" and security flag. The cookies go into httpState so that later
      // posts and polls send them.
      HttpHeader header = streamedHttpResponse.getHeader("Set-Cookie");

      if (header != null) {
        CookieSpec cookieSpec = CookiePolicy.getDefaultSpec();

        do {
          String value = header.getValueAsString();
          Cookie[] cookies = cookieSpec.parse(host2, port, "/", https, value);

          for (Cookie cookie : cookies) {
            httpState.addCookie(cookie);
          }

          header = header.getNextHeader();
        }
        while (header != null);
      }

      if (verboseLogging && (Logger2.isVerbose() || Logger2.getLevel() == 100) && !https) {
        String cookies = getHttpStateCookiesAsString();
        log(LogService.LEVEL_DEBUG, "OPEN GET Response COOKIE", (cookies == null) ? "null" : cookies);
      }

      HttpHeader vHeader = streamedHttpResponse.getHeader("Content-Type");

      // A response without Content-Type is the proxy's answer to CONNECT. "Connection established"
      // with 200 starts TLS on the tunnel and polls at once.
      if (vHeader == null) {
        if (httpCode == 200
            && streamedHttpResponse.getStatusPhrase().equals("Connection established")) {
          integratedAuthFailed = false;
          ImIoHandler.startSslWithContext(ioSession, sslContext);
          issueOpenGet();
        }

        // Apart from 401, a response without Content-Type ends here without scheduling another
        // poll.
        if (httpCode != 401) {
          return;
        }
      } else {
        // The media type is read after the first ':' and the charset after "charset=". For example
        // "text/xml; charset=utf-8" gives "text/xml" and "UTF-8". Without ';' the default UTF-8 is
        // kept.
        String headerValue = vHeader.getValueAsString();
        int index = headerValue.indexOf(':');
        int semicolon = headerValue.indexOf(';', index);
        int charset = headerValue.indexOf("charset=", index);

        if (semicolon == -1) {
          contentType = headerValue.substring(index + 1).trim();
        } else {
          // set the content type and character encoding
          contentType = headerValue.substring(index + 1, semicolon).trim();
          charSet = headerValue.substring(charset + 8).trim().toUpperCase();
        }
      }

      switch (httpCode) {
        // Success clears both poll auth schemes and their counters, so the next poll carries no
        // Authorization header.
        case 200:
          authScheme = null;
          proxyAuthScheme = null;
          authAttempts2 = 0;
          connectAttempts = 0;

          // the password is kept only when relogin is enabled
          if (!reloginEnabled) {
            // The password is kept only when relogin may need it again.
            password = null;
          }

          // A non-XML event body ends the session with 301.
          if (!"text/xml".equals(contentType)) {
            log(LogService.LEVEL_ERROR, Logger2.getResource("CWA_INVALID_CONTENT_TYPE"), contentType);
            serverListener.sendToUser(301, null, "", "");
            onLogout(null);
            throw new CwaException();
          }

          break;

        case 401:
          // Only a 401 with reason "Access Denied" is answered. Any other 401 returns without a
          // new poll.
          if ("Access Denied".equalsIgnoreCase(streamedHttpResponse.getStatusPhrase())) {
            // authenticate
            HttpHeader wwwAuthHeader = streamedHttpResponse.getHeader("WWW-Authenticate");

            if (wwwAuthHeader != null) {
              do {
                String value = wwwAuthHeader.getValueAsString();

                // Negotiate is retried while authAttempts2 is at most 2. A third rejection starts
                // a relogin, because the ticket is treated as expired.
                if (value.startsWith("Negotiate") && !formsOnly) {

                  if (authAttempts2 > 2) {
                    // the server has rejected the ticket repeatedly
                    log(LogService.LEVEL_INFO, Logger2.getResource("CWA_FAILED_KERBEROS_TICKET_EXPIRED"),
                        "");

                    relogin();
                    return;
                  }

                  if (authScheme == null) {
                    authScheme = AuthPolicy.getAuthScheme("Negotiate");
                    authAttempts2 = 0;
                  }

                  authScheme.processChallenge(value);
                  break;

                }

                // Kerberos gets one try only.
                if (value.startsWith("Kerberos")) {

                  if (authAttempts2 > 0) {
                    // the server has rejected Kerberos once before
                    throw new LoginException();
                  }

                  if (authScheme == null) {
                    authScheme = AuthPolicy.getAuthScheme("Kerberos");
                    authAttempts2 = 0;
                  }

                  authScheme.processChallenge(value);
                  break;
                }

                // NTLM is used unless the proxy scheme is NTLM, and is allowed while authAttempts2
                // is at most 1.
                if ((proxyAuthScheme == null || !proxyAuthScheme.getSchemeName().equals(
                    AuthPolicy.NTLM))
                    && value.startsWith("NTLM")) {

                  if (authAttempts2 > 1) {
                    throw new LoginException();
                  }

                  if (authScheme == null) {
                    authScheme = AuthPolicy.getAuthScheme(AuthPolicy.NTLM);
                    authAttempts2 = 0;
                  }

                  authScheme.processChallenge(value);
                  break;
                }

                if (value.startsWith("Basic")) {

                  if (authAttempts2 > 0) {
                    throw new LoginException();
                  }

                  if (authScheme == null) {
                    authScheme = AuthPolicy.getAuthScheme(AuthPolicy.BASIC);
                    authAttempts2 = 0;
                  }

                  authScheme.processChallenge(value);
                  break;
                }

                wwwAuthHeader = wwwAuthHeader.getNextHeader();
              }
              while (wwwAuthHeader != null);

              // Counts the round and polls again. sendOpenGetRequest adds the header from
              // authScheme.
              authAttempts2++;

              // reissue the openget request
              issueOpenGet();
              return;
            }
          }
          // A 401 without a WWW-Authenticate header stops polling.
          return;

        case 407:
          // Over HTTPS a 407 means the tunnel must be requested again. A proxy closing the
          // connection forces a reconnect on the next poll.
          if (https) {
            integratedAuthFailed = true;
            vHeader = streamedHttpResponse.getHeader("Connection");

            if (vHeader != null && "close".equalsIgnoreCase(vHeader.getValueAsString())) {
              closeHttpConnection();
            }
          }

          vHeader = streamedHttpResponse.getHeader("Proxy-Authenticate");

          if (vHeader != null) {
            do {
              String value = vHeader.getValueAsString();

              // NTLM is allowed while connectAttempts is at most 1, and Basic only at 0. The
              // chosen scheme is used by the next poll's Proxy-Authorization.
              if (value.startsWith("NTLM")) {

                if (connectAttempts > 1) {
                  throw new LoginException();
                }

                if (proxyAuthScheme == null) {
                  proxyAuthScheme = AuthPolicy.getAuthScheme(AuthPolicy.NTLM);
                  connectAttempts = 0;
                }

                proxyAuthScheme.processChallenge(value);
                break;
              }

              if (value.startsWith("Basic")) {

                if (connectAttempts > 0) {
                  throw new LoginException();
                }

                if (proxyAuthScheme == null) {
                  proxyAuthScheme = AuthPolicy.getAuthScheme(AuthPolicy.BASIC);
                  connectAttempts = 0;
                }

                proxyAuthScheme.processChallenge(value);
                break;
              }

              vHeader = vHeader.getNextHeader();
            }
            while (vHeader != null);

            connectAttempts++;

            // reissue the openget request
            issueOpenGet();
            return;
          }
          // A 407 without Proxy-Authenticate stops polling.
          return;

        // Server clock skew: the device gets 317, the connection is closed and a CwaException ends
        // processing.
        case 492:
          log(LogService.LEVEL_ERROR, "OPEN GET Response",
              "Code 492 from CWA server. The BBIM server machine clock is not synchronized with CWA and/or IIS machine clock.");

          authScheme = null;
          proxyAuthScheme = null;

          serverListener.sendToUser(317, null, "", "");
          closeHttpConnection();
          throw new CwaException("Response code 492 from CWA");

        case 482:
          log(LogService.LEVEL_WARN, "OPEN GET Response",
              "Code 482 from CWA server. Possible cause is old or invalid CWA-Ticket. Last provided ticket was: "
                  + cwaTicket.substring(0, 20) + "..."
                  + cwaTicket.substring(cwaTicket.length() - 20) + ". RELOGIN REQUIRED.");
          // fall through
        case 484:
        case 488:
          // The ticket or session is no longer accepted, so both poll schemes are dropped and a
          // relogin starts.
          authScheme = null;
          proxyAuthScheme = null;

          // the session is no longer valid, try to log back in
          relogin();
          return;

        // Any other status ends processing with 300, a closed connection and a CwaException.
        default:
          log(
              1, "OPEN GET Response",
              "Unexpected HTTP code from CWA server: " + httpCode);

          authScheme = null;
          proxyAuthScheme = null;

          serverListener.sendToUser(300, null, "", "");
          closeHttpConnection();
          throw new CwaException("Unexpected HTTP response from CWA");
      }

      // Only 200 responses reach this point.
      CwaException exception = null;

      try {
        // The poll response may also renew the ticket.
        HttpHeader header1 = streamedHttpResponse.getHeader("CWA-Ticket");

        if (header1 != null && header1.getValue().length() > 0) {
          cwaTicket = header1.getValue();
          log(LogService.LEVEL_ALL, "CWA-Ticket", cwaTicket.substring(0, 20) + "..."
              + cwaTicket.substring(cwaTicket.length() - 20));
        }

        // Decoded with the charset from Content-Type, UTF-8 by default. An unknown charset leads
        // to 300 below.
        String content = new String(streamedHttpResponse.getContent(), charSet);
        processCwaEvents(content);

        // The combined login response goes out once, as soon as the tracker reports all initial
        // events. A packet too big for the device gives 120 and a logout.
        if (!contactsSynced && syncState.isComplete()) {
          try {
            sendCombinedLoginResponse();
            contactsSynced = true;
          } catch (PacketTooBigException e) {
            serverListener.sendToUser(120, null, "", "");
            onLogout(null);
            log(LogService.LEVEL_WARN, "Login Failure",
                "PacketTooBigException, probable cause: contact limit exceeded");
            throw new CwaException("Login response packet too big");
          }
        }

        // The initial events must arrive within about ten polls. After the eleventh poll without
        // them, the login is abandoned with 103.
        if (!contactsSynced && getCount > 10) {
          serverListener.sendToUser(103, null, "", "");
          onLogout(null);
          log(LogService.LEVEL_WARN, "Login Failure",
              "CWA server busy, did not respond with all critical session initiation events in a timely manner");
          throw new CwaException("CWA server not responding during session initiation");
        }

        // reissue the openget request
        issueOpenGet();

        // The next poll was already scheduled with the server's wait. Zeroing here makes any later
        // poll start at once unless a new wait arrives.
        pollWaitMillis = 0;
      }
      // already handled above
      catch (CwaException e) {
        throw e;
      } catch (java.io.UnsupportedEncodingException e) {
        // An unsupported charset ends the session with 300 and a closed connection.
        Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);

        exception = new CwaException("Unsupported encoding exception during OPEN GET processing");
        serverListener.sendToUser(300, null, "", "");
        closeHttpConnection();
        throw exception;
      } catch (Exception e) {
        // Any other failure while processing events also yields 300 and a closed connection.
        Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);

        exception = new CwaException("Unexpected exception during OPEN GET processing");
        serverListener.sendToUser(300, null, "", "");
        closeHttpConnection();
        throw exception;
      }
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Writes a raw HTTP/1.1 request with no body, for example "GET /cwa/... HTTP/1.1", a Host line,
   * one line per header and a blank line. Header order follows the map's iteration.
   */
  private void doMethod(String method, String host, String path, Map params) {
    StringBuilder buf = new StringBuilder(method.toUpperCase());
    buf.append(' ');
    buf.append(path);
    buf.append(" HTTP/1.1\r\n");
    buf.append("Host: ").append(host).append("\r\n");

    // Each entry becomes one "Name: value" line. Keys and values must be Strings.
    if (params != null && params.size() > 0) {

      Map.Entry entry;
      String key;
      String value;
      Iterator iterator = null;
      Set entries = params.entrySet();

      for (iterator = entries.iterator(); iterator.hasNext();) {
        entry = (Map.Entry) iterator.next();
        key = (String) entry.getKey();
        value = (String) entry.getValue();

        buf.append(key).append(": ").append(value).append("\r\n");
      }
    }

    // The blank line ends the header block.
    buf.append("\r\n");

    // Poll URLs are logged at level ALL without headers, or at debug with the cookie when logging
    // is verbose.
    if (params == null) {
      log(LogService.LEVEL_ALL, "OPEN GET URL", path);
    } else if (Logger2.isVerbose() || Logger2.getLevel() == 100) {
      log(LogService.LEVEL_DEBUG, "OPEN GET URL", path + (verboseLogging && !https
          ? ", COOKIE = " + params.get("Cookie") : ""));
    }

    // ISO-8859-1 maps each header character to one byte. Nothing is written when there is no
    // session.
    try {
      if (ioSession != null)
        ioSession.write(ByteBuffer.wrap(buf.toString().getBytes("ISO-8859-1")));
    } catch (UnsupportedEncodingException e) {
      throw rethrow(e);
    }
  }

  /**
   * Hides IM text in logged XML. The match is greedy, so everything from the first <content> to
   * the last </content> becomes one "<content>...</content>".
   */
  private String maskMessageContent(String xml) {
    if (!forbidRetry) {
      return xml.replaceAll("<content>(?s).*</content>", "<content>...</content>");
    }
    return xml;
  }

  /**
   * Same greedy masking for the password element of the forms logon request.
   */
  private String maskPasswordContent(String xml) {
    return xml.replaceAll("<password>(?s).*</password>", "<password>...</password>");
  }

  /**
   * Schedules the next OPEN GET after the current poll wait time.
   */
  private synchronized void issueOpenGet() {
    // Schedules run() after pollWaitMillis while logged in. The previous pendingTask reference is
    // overwritten, so cancelFutureJob cancels only the latest task.
    if (loggedIn) {
      lastEventId = System.currentTimeMillis() + pollWaitMillis;
      // The shared executor runs this session's run(), which sends the next OPEN GET.
      pendingTask = CwaService.getScheduledExecutor().schedule(this, pollWaitMillis, TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Returns the status text unless it is missing or empty, in which case the fallback is returned.
   */
  private String chooseStatusText(String statusText, String fallback) {
    // Callers pass the personal note first and the out-of-office note second. ("hi", "OOF") gives
    // "hi", ("", "OOF") and (null, "OOF") give "OOF", and ("", null) gives "".
    String chosen;

    if (fallback != null) {
      if (statusText != null) {
        chosen = statusText.length() != 0 ? statusText : fallback;
      } else {
        chosen = fallback;
      }
    } else {
      chosen = statusText;
    }

    return chosen;
  }

  /**
   * Parses an events document, records its AckId and poll wait, and dispatches each event in order
   * to handleEvent. Any failure, including a sid mismatch, is logged and drops the rest of the
   * document.
   */
  private void processCwaEvents(String cwaEventXmlPayload) {
    // mask out the IM message content before logging
    String xmlContent = maskMessageContent(cwaEventXmlPayload);

    // The logged copy is masked, but the unmasked payload is what gets parsed.
    logXmlString(xmlContent);
    StreamSource cwaEventXml = new StreamSource(new StringReader(cwaEventXmlPayload));

    try {
      CwaEvents events = (CwaEvents) unmarshalStream(cwaEventXml, CwaEvents.class).getValue();

      // if present, save the ack id in our state variable
      if (events.getAckId() != null) {
        // Stored before the sid check, so even a rejected document advances the acknowledgement.
        ackId = events.getAckId();
      }

      // reject events whose session id is not ours
      if ((events.getSid() != null) && (!events.getSid().equals(sid))) {
        // A document for another session is rejected; the CwaException is caught below and only
        // logged.
        log(LogService.LEVEL_WARN, "Event Processing exception", "This session has id " + sid
            + ", but received events for session id " + events.getSid());
        throw new CwaException();
      }

      // update the session's poll/ping timeout if we received a new value
      if (events.getPollWaitTime() != null) {
        // The server's requested wait before the next poll.
        pollWaitMillis = events.getPollWaitTime();
      }

      /*
       * Everything was valid, so call the appropriate handler for each event in the order received.
       */
      List pollEvents = events.getPollFailedsAndRequestSucceededsAndRequestFaileds();
      Iterator it = pollEvents.iterator();

      while (it.hasNext()) {
        Object event = it.next();

        // invokeHandler picks the handleEvent overload whose parameter type is exactly the event's
        // class.
        invokeHandler("Event", event);

      }
    } catch (Exception e) {
      // parsing exceptions are also logged by unmarshalStream()
      log(LogService.LEVEL_WARN, "Event Processing exception", "processCwaEvents():"
          + " exception processing event: " + cwaEventXmlPayload.substring(0, Math.min(80,
              cwaEventXmlPayload.length()))
          + "..." + "\n" + e.getMessage());
    }
  }

  /**
   * Process a CWA responses XML document. An expected error for the given request is skipped.
   */
  private void processCwaResponses(String cwaResponseXmlPayload, String requestId) {
    // Parses a responses document and dispatches each response to handleResponse. requestId is the
    // XML of the request that produced the responses, or null during the logon.
    logXmlString(cwaResponseXmlPayload);

    StreamSource cwaEventXml = new StreamSource(new StringReader(cwaResponseXmlPayload));

    try {
      CwaResponses event = (CwaResponses) unmarshalStream(cwaEventXml, CwaResponses.class)
          .getValue();

      /*
       * Everything was valid, so call the appropriate handler for each response in the order received.
       */
      List responses = event.getRequestSucceededsAndRequestAcceptedsAndRequestFaileds();
      Iterator it = responses.iterator();

      while (it.hasNext()) {
        JAXBElement eventJaxbElement = (JAXBElement) it.next();

        // A failure the request was expected to produce is skipped instead of handled.
        if (requestId != null && eventJaxbElement.getValue() instanceof CwaRequestFailedResponseType
            && responseCwaErrorOk(requestId, (CwaRequestFailedResponseType) eventJaxbElement.getValue())) {
          // expected error, nothing to handle
        } else {
          invokeHandler("Response", eventJaxbElement.getValue());
        }

      }
    } catch (Exception e) {
      // parsing exceptions are also logged by unmarshalStream()
      log(LogService.LEVEL_WARN, "Response Processing",
          "processCwaResponses(): exception processing response: "
          + cwaResponseXmlPayload.substring(0, Math.min(80, cwaResponseXmlPayload.length()))
          + "..." + "\n" + e.getMessage());
    }

  }

  /**
   * Returns true if this response for the specified request id is OK even though it comes with a CWA error. Returns false if the 'error' object
   * does not exist/is null
   */
  private boolean responseCwaErrorOk(String requestId, CwaRequestFailedResponseType response) {
    // Recognises one harmless failure: a subscribePresence request rejected with code 18102, with
    // "Invalid operation" in the reason and "least 1 new target to add" in the detail. All other
    // cases return false.
    if (requestId != null && response != null) {
      CwaFailureType cwaError;

      if ((cwaError = response.getError()) != null) {
        final String detail = cwaError.getDetail();
        final String reason = cwaError.getReason();

        // a presence subscription without any new target to add is not an error
        if (requestId.indexOf("subscribePresence") >= 0 && cwaError.getCode() == 18102
            && (reason != null && reason.indexOf("Invalid operation") >= 0)
            && (detail != null && detail.indexOf("least 1 new target to add") >= 0)) {
          // The request text contains "subscribePresence", which identifies the request kind.
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Unmarshals the XML into a JAXB element of the given type, logging any failure.
   */
  synchronized private JAXBElement unmarshalStream(StreamSource cwaEventXml, Class cls)
      throws JAXBException {
    // Synchronized because the per-session unmarshaller is shared by the event and response paths.
    // Errors are logged and rethrown unchanged.
    try {
      final JAXBElement jaxbElement = unmarshaller.unmarshal(cwaEventXml, cls);
      return jaxbElement;
    } catch (UnmarshalException e) {
      log(LogService.LEVEL_WARN, "UnmarshalException", "unmarshalStream(): " + e.getMessage());
      throw e;
    } catch (JAXBException e) {
      log(LogService.LEVEL_WARN, "JAXBException", "unmarshalStream(): JAXB ERROR: " + e.getMessage());
      throw e;
    } catch (IllegalArgumentException e) {
      log(LogService.LEVEL_WARN, "IllegalArgumentException", "unmarshalStream(): " + e.getMessage());
      throw e;
    }
  }

  /**
   * Calls the handle method (e.g. handleEvent) whose parameter type is the payload's class.
   */
  private void invokeHandler(String handleWhat, Object payload) {
    // Dispatches payload to the public method named "handle" plus handleWhat whose parameter type
    // is the payload's exact class. Renaming a handler, making it non-public, or declaring it for
    // a superclass only leaves the payload unhandled with a warning.
    try {
      // getMethod matches parameter types exactly, so a CwaRequestAcceptedType reaches
      // handleResponse(CwaRequestAcceptedType), not the base-type overload.
      Method method = this.getClass().getMethod("handle" + handleWhat, new Class[] { payload.getClass() });
      method.invoke(this, new Object[] { payload });
    } catch (NoSuchMethodException e) {
      // A payload class without a handler is logged and ignored.
      log(LogService.LEVEL_WARN, "NoSuchMethodException", "invokeHandler(): handle" + handleWhat
          + "() method does not exist: " + e.getMessage());
    } catch (InvocationTargetException e) {
      // Exceptions thrown by a handler are logged with the first frame of their stack and do not
      // stop the remaining events.
      Throwable targetException = e.getTargetException();
      targetException.printStackTrace();

      StackTraceElement[] traceElements = targetException.getStackTrace();
      log(LogService.LEVEL_WARN, "InvocationTargetException", "invokeHandler(): unexpected exception thrown by target handle"
          + handleWhat + "() method for " + payload.getClass().getSimpleName() + " object: " + e.getTargetException() + " at "
          + traceElements[0].getFileName() + ":" + traceElements[0].getLineNumber());
    } catch (Exception e) {
      log(LogService.LEVEL_WARN, "Exception", "invokeHandler(): exception invoking target handle"
          + handleWhat + "() method: " + e.getMessage());
    }

  }

  /**
   * Do a relogin if enabled; otherwise kick out
   */
  private void relogin() {

    // Logs on again with the stored credentials when relogin is enabled. Otherwise the user is
    // kicked out with 303.
    if (reloginEnabled) {
      reloginPending = true;
      // Plan 255 and the base host field as the tag. onLoginRequest closes the connection and
      // resets the state before logging on.
      onLoginRequest(userId, password, 255, host, account);
    } else {
      kickout(303);
    }
  }

  /**
   * Notifies the listener with the given reason and releases the session's resources.
   */
  @Override
  public void kickout(int reason) {
    // Notifies the device of the reason and releases the session even if notifying fails.
    try {
      serverListener.sendStatus(reason, null);
    } finally {
      releaseResource();
    }
  }
	
	/**
	 * Processes a server-pushed event which reports the status changes for a contact,
	 * passes updates to the client listener for further handling. 
	 */
	public void handleEvent(CwaUserPresenceEventType event) {
		// Applies presence updates for other users. Before the login response it only stores data
		// on contacts; afterwards it sends presence, location, address-book and contact changes to
		// the device. Finally it marks the tracker bound.
		log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" + event.getClass().getSimpleName() + "): processing event " + event.getEid() + ", sid=" + sid);
		final List contacts = event.getUsers();
		
		/* For each user for which data was returned, update client contact list */
		for (Iterator iter = contacts.iterator(); iter.hasNext();) {
			final CwaUserCategoryListEventType contact = (CwaUserCategoryListEventType) iter.next();
			// The address without "sip:" identifies the contact and is the key for the forbidden
			// check.
			final String address = removeSip(contact.getUri());
			final String iconUri = contact.getIconUri();
			
			/* Skip forbidden servers or accounts */
			if(isForbidden(address)) {
				Logger2.log(LogService.LEVEL_DEBUG, "Skipping user presence event received for forbidden uri " + address + ", eid=" + event.getEid() + ", sid=" + sid);
				continue;
			}

			String displayName = null;
			long availability = 0;
			String activityToken = null;
			String activityText = null;
			String location = null;
			String phoneWork = null;
			String phoneHome = null;
			String phoneMobile = null;
			String phoneOther = null;
			boolean addressBookAffected = false;
			boolean notesReceived = false;
			String outOfOfficeNote = null;
			String personalNote = null;
			
			/* Apply all categories */
			for (Iterator catIter = contact.getCwaCategories().iterator(); catIter.hasNext();) {
				final CwaCategoryEventType category = (CwaCategoryEventType) catIter.next();
				final String catName = category.getName();
				// A missing instance counts as 0.
				final int catInstance = category.getInstance() == null ? 0 : category.getInstance().intValue();
				if("contactCard".equals(catName)) {
					addressBookAffected = true;
				}
				
				// The result is ignored. The call still records the category's publish time.
				isRepeated(event, category);
				
				if("contactCard".equals(catName)) {
					switch(catInstance) {
						case 0:
							/* Extract display name */
							displayName = extractDisplayName(category);
							break;
						case 1:
						case 3:
						{
							// Instances 1 and 3 carry the contact card with phone numbers. An
							// instance without a payload is skipped.
							Element any = category.getAny();
							if (any == null) {
								break;
							}
							
		  					/* Extract contact card data */
		  					final ContactCard cc = (ContactCard)unmarshalElement(any, contactCardContext, ContactCard.class).getValue();
		  					// Each known phone type keeps its last number. Other types are
		  					// ignored.
		  					for (Iterator i = cc.getPhones().iterator(); i.hasNext();) {
		  						final PhoneType phone = (PhoneType) i.next();
		  						final String type = phone.getType();
		  						final String number = extractPhoneNumber(phone);
		  						if("work".equals(type)) {
		  							phoneWork = number;
		  						} else if("mobile".equals(type)) {
		  							phoneMobile = number;
		  						} else if("home".equals(type)) {
		  							phoneHome = number;
		  						} else if("other".equals(type)) {
		  							phoneOther = number;
		  						}
		  					}
							break;
						}
						default:
							// Ignore other instances
							break;
					}
				} else if("state".equals(catName)) {
					switch(catInstance) {
						case 0:
						case 1:
						{
							/* Extract availability */
							availability = extractStateAvailability(category);
							
							/* Activity token only for these availability ranges */
							if((availability >= 6000 && availability <= 7499) || (availability >= 15000 && availability <= 17999)) {
								// An activity token is read only for availability 6000 to 7499 or
								// 15000 to 17999, both inclusive. For example 6500 reads the token
								// and 3500 does not.
								activityToken = extractStateActivity(category);
							}
							
							/* Extract activity bar text */
							activityText = extractStateCustomActivity(category);
							
							/* Extract current location */
							location = extractLocation(category);
							break;
						}
						default:
							// Ignore other instances
							break;
					}
				} else if ("note".equals(catName)) {					
					// Notes were present, even if empty, which later forces a status text update.
					notesReceived = true;
					final String [] notes = extractNotes(category);
					if(notes[0] != null) { // OOF
						outOfOfficeNote = notes[0];
					}
					if(notes[1] != null) { // Personal
						personalNote = notes[1];
					}
				} else if ("userInformation".equals(catName)) {
					switch(catInstance){
						default:
							// Nothing is taken from user information
							break;
					}
				} 
			}
			
			/* Handle network domain discrimination */
			ContactDomainType domain = ContactDomainType.UNKNOWN;
			// Maps the server's network classification to ContactDomainType. Unlisted values stay
			// UNKNOWN.
			switch(contact.getSourceNetwork()) {
				case DOMAIN:
					domain = ContactDomainType.DOMAIN;
					break;
				case FEDERATED:
					domain = ContactDomainType.FEDERATED;
					break;
				case PUBLIC_CLOUD:
					domain = ContactDomainType.PUBLIC_CLOUD;
					break;
				case SAME_ENTERPRISE:
					domain = ContactDomainType.SAME_ENTERPRISE;
					break;
				default:
					break;
			}
			
			// Addresses not in the contact list get presence only. The user's own address is
			// ignored here because self presence has its own handler.
			Contact c = sessionStore.findGroupEntry(address);
			if(c == null) {
				/* Contact not in the local store: report presence only */
				if(!sessionStore.getId().equals(address)) {
					// A temporary contact converts the availability into a status code. It is not
					// stored in sessionStore.
					c = new Contact(address);
					PresenceCodes.applyStatusCode(c, availability, activityToken);
					serverListener.sendPresenceWithText(address, c.isOnline(), false, c.getStatusCode(), chooseStatusText(personalNote, outOfOfficeNote), activityText);
					if(!isDormantMode()) {
						serverListener.sendSimple(0, null, address, displayName, null);
					}
				}
			} else {
				boolean dataUpdated = false;
				
				/* Ignore updates for unchanged display names */
				if(displayName != null && ((c.getName().equals(address) && !displayName.equals(address)) || !c.getName().equals(displayName))) {
					// The name changes whenever the incoming display name differs from the stored
					// one.
					c.setName(displayName);
					dataUpdated = true;
				}
				
				/* Signal display of an avatar */
				if(iconUri != null && iconUri.length() > 0) {
					// The hash the device will use to request the icon, remembered in
					// iconUrisByHash. userData TRUE marks the contact as having an icon.
					int iconHash = Math.abs(iconUri.hashCode());
					iconUrisByHash.put(iconHash, iconUri);
					c.setUserData(Boolean.TRUE);
					c.setMessageCount(iconHash);
					dataUpdated = true;
				}
				
				/* Set network domain type, trigger UI update */
				if(c.getAvailabilityType() == ContactDomainType.UNKNOWN) {
					// The domain type and the resulting access level are set once, while the type
					// is still UNKNOWN.
					c.setAvailabilityType(domain);
					// A contact already in a container takes that container's level. Otherwise the
					// default for its domain type is used, and device level 1 means blocked.
					Integer containerId = sessionStore.findSequenceFor(c.getGroup());
					if(containerId == null) {
						containerId = getDefaultPresenceContainerId(c);
					}
					
					c.setSequence(getBbimPresenceAccessLevel(containerId));
					dataUpdated = true;
					
					// After the login response, a contact whose level equals defaultContainerId is
					// added to that container explicitly.
					if(contactsSynced && c.getMaximum() != null && c.getMaximum().equals(defaultContainerId)) {
						CwaRequests requests = objectFactory.createCwaRequests();
						requests.setSid(sid);
						requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsUpdateContainer(buildUpdateContainerRequest(c.getGroup(), c.getMaximum())));
						sendRequest(requests);
					}
				}
				
				final int statusCode = c.getStatusCode();
				final boolean presenceUpdated;
				
				/* Relay presence to listener */
				PresenceCodes.applyStatusCode(c, availability, activityToken);
				// Compares the status code before and after applying the new availability.
				presenceUpdated = statusCode != c.getStatusCode();
				
				String oldStatusText = c.getStatusText();
				
				/* This code handles notes only. */
				String newStatusText = null;
				// The personal note wins over the out-of-office note. Notes without text clear the
				// status text.
				if(notesReceived) {
					newStatusText = chooseStatusText(personalNote, outOfOfficeNote);
					c.setStatusText(newStatusText);
				}

				final String oldLocation = c.getLocation();
				boolean locationUpdated = false;
				// The location is updated when a non-null new value differs from the old one.
				if(location != null && ((oldLocation != null && !oldLocation.equals(location)) || (oldLocation == null))) {
					c.setLocation(location);
					locationUpdated = true;
				}
				
				/* Update status 'custom' text */
				boolean statusTextUpdate = false;
				// The custom activity text is updated only with a non-zero availability and only
				// when it changed, including to null.
				if(availability != 0 && (c.getResource() != null && !c.getResource().equals(activityText) || (c.getResource() == null && activityText != null))) {
					statusTextUpdate = true;
					c.setResource(activityText);
				}

				if(contactsSynced) {
					/* Trigger UI presence if freetext label changes or forced by state value change */
					if(notesReceived && newStatusText == null || (newStatusText != null && !newStatusText.equals(oldStatusText)) || presenceUpdated || statusTextUpdate) {
						// Presence is sent when notes arrived with no text, the note text changed,
						// the status code changed or the custom text changed.
						serverListener.sendPresenceWithText(address, c.isOnline(), false, c.getStatusCode(), c.getStatusText(), c.getResource());
					}
					
					/* Update location */
					if(locationUpdated){
						onUpdateContactCurrentLocation(c);
					}
					if(addressBookAffected) {
						// The address book carries the work, home, mobile and other numbers
						// collected above.
						ValueIndex abProps = setupAddressBook(phoneWork, phoneHome, phoneMobile, phoneOther);
						/* Update address book */
						serverListener.sendValueIndex(address, 4, abProps);
					}
					if(dataUpdated){
						BaseItem[] groups = getClientGroups();
						String etag = getEtag(groups);
						serverListener.sendWithTable(0, null, c.getGroup(), c.getName(), etag, c.getDataType(),c.getMaximum(), null);
					}
				} else {
					if(addressBookAffected) {
						// Before the login response the address book waits on the contact.
						// sendCombinedLoginResponse clears it later.
						c.setParentGroup(setupAddressBook(phoneWork, phoneHome, phoneMobile, phoneOther));
					}
				}
			}
		}
		
		// Every presence event marks the tracker bound. Once the container list has started the
		// session, access levels are computed before the login response.
		this.syncState.markBound();
		if(!contactsSynced && this.syncState.isSessionStarted()) {
			updateContactAccessLevels();
		}
	}

	private void onUpdateContactCurrentLocation(Contact contact) {
		// Sends a presence item carrying only the location for the id returned by
		// contact.getGroup().
		PresenceInfo presenceParams = new PresenceInfo();
		presenceParams.setContactId(contact.getGroup());
		setCurrentLocationInPresenceParams(presenceParams, contact.getLocation());
		serverListener.sendPresenceItem(presenceParams);
	}

	private void setCurrentLocationInPresenceParams(PresenceInfo presenceParams, String location) {
		// An unknown location sends stealth level 4 with attribute 1 set to "". A known one sends
		// level 1 with the location text.
		if(location == null){
			// Location is unknown
			presenceParams.setStealthLevel(4);
			Hashtable currentLocation = new Hashtable();
			currentLocation.put(new Integer(1), ""); // reset attributes
			presenceParams.setAttributes(currentLocation);
		} else {
			presenceParams.setStealthLevel(1);
			Hashtable currentLocation = new Hashtable();
			currentLocation.put(new Integer(1), location);
			presenceParams.setAttributes(currentLocation);			
		}
	}

	/**
	 * Takes the first display name of the first identity, trimmed. It returns null when any part
	 * is missing.
	 */
	private String extractDisplayName(CwaCategoryEventType category) {		
		String displayName = null;
		final Element any = category.getAny();
		if (any != null) {
			final JAXBElement obj = unmarshalElement(any, contactCardContext, ContactCard.class);
			final ContactCard contactCard = (ContactCard) obj.getValue();
			if(contactCard != null) {
				final List i2 = contactCard.getIdentities();
				if(i2.size() > 0) {
					final IdentityType idType = (IdentityType) i2.get(0);
					final NameType nameType = idType.getName();
					if(nameType != null) {
						final List dn = nameType.getDisplayNames();
						if(dn.size() > 0) {
							displayName = ((LCIDType)dn.get(0)).getValue().trim();
						}
					}
				}
			}
		}
		
		return displayName;
	}

	/**
	 * Returns 0 when the category carries no payload.
	 */
	private long extractStateAvailability(CwaCategoryEventType category) {
		long temp = 0;
		final Element any = category.getAny();
		
		if (any != null) {
			/* Extract state data from element */
			final JAXBElement obj = unmarshalElement(any, stateContext, StateType.class);
			final StateType st = (StateType) obj.getValue();
			temp = st.getAvailability();
		}
		
		return temp;
	}
	
	/**
	 * Returns the first non-null activity token, or null.
	 */
	private String extractStateActivity(CwaCategoryEventType category) {
		String temp = null;
		final Element any = category.getAny();
		if (any != null) {
			/* Extract state data from element, return first activity token */
			final JAXBElement obj = unmarshalElement(any, stateContext, StateType.class);
			final StateType st = (StateType) obj.getValue();
				for (Iterator act = st.getActivities().iterator(); act.hasNext();) {
					final ActivityType ac = (ActivityType) act.next();
					temp = ac.getToken();
					if(temp != null) {
						break;
					}
				} // Provide activity token only when available
			}
		return temp;
	}
	
	/**
	 * Returns the first custom text with LCID 1033 across all activities, or null.
	 */
	private String extractStateCustomActivity(CwaCategoryEventType category) {
		String temp = null;
		final Element any = category.getAny();
		if (any != null) {
			/* Extract state data from element */
			final JAXBElement obj = unmarshalElement(any, stateContext, StateType.class);

			/* Use the first en-US (LCID 1033) custom text for freetext */
			final StateType st = (StateType) obj.getValue();
				for (Iterator act = st.getActivities().iterator(); act.hasNext();) {
					final ActivityType ac = (ActivityType) act.next();
					for (Iterator lc = ac.getCustoms().iterator(); lc.hasNext();) {
						final com.microsoft.schemas._2006._09.sip.state.LCIDType c = (com.microsoft.schemas._2006._09.sip.state.LCIDType) lc.next();
						if(c.getLCID().longValue() == 1033) {
							temp = c.getValue();
							break;
						}
					}
					if(temp != null) { // Otherwise continue searching the other activities
						break;
					}
				}
			}
		return temp;
	}
	
	private String extractLocation(CwaCategoryEventType category) {
		String temp = null;
		final Element any = category.getAny();
		if (any != null) {
			/* Extract machine state data from element */
			final JAXBElement obj = unmarshalElement(any, stateContext, MachineState.class);
			final MachineState ms = (MachineState) obj.getValue();
			temp = ms.getEndpointLocation();
		}
		
		// Turns the two custom endpoint tokens into "Home" and "Office", ignoring case.
		// buildLocationPublishSelfPresenceRequest does the reverse. Any other value passes
		// through.
		if("Home_Custom_Endpoint_Location".equalsIgnoreCase(temp))
		{
			temp = "Home";
		}
		else if("Work_Custom_Endpoint_Location".equalsIgnoreCase(temp))
		{
			temp = "Office";
		}
		
		return temp;
	}
	
	/**
	 * Index 0 holds the out-of-office note and index 1 the personal note. A later body of the same
	 * type overwrites an earlier one, and a missing type leaves null.
	 */
	private String[] extractNotes(CwaCategoryEventType category) {
		String [] notes = new String[2];
		final Element any = category.getAny();
		if (any != null) {
			/* Extract note data from element */
			final JAXBElement obj = unmarshalElement(any, noteContext, Note.class);
			final Note n = (Note) obj.getValue();
				for (Iterator body = n.getBodies().iterator(); body.hasNext();) {
					final Note.Body b = (Note.Body) body.next();
					final String type = b.getType();
					if(type.equals("OOF")) {
						notes[0] = b.getValue();
					} else if(type.equals("personal")) {
						notes[1] = b.getValue();
					}
				}
			}
		return notes;
	}
	
	/**
	 * Process conference events, prompts UI for actions
	 */
	public void handleEvent(CwaEvents.Conference event) {
		// Applies one conference event. Several parts may be present at once: escalation,
		// invitation, message, acceptance, invite failure, typing, session state, participant
		// changes and VoIP. They are handled in that order against the same conversation id.
		log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" + event.getClass().getSimpleName() + "): processing event " + event.getEid() + ", sid=" + sid);
		final String confId = String.valueOf(event.getConfId());
		// The device conversation id for this conference, or null when none exists yet. An
		// invitation below may create one that the later parts then use.
		String conversationId = sessionStore.getIdByAddress(confId);
		
		// Store escalation mode of the conference.
		if(event.getEscalationMode() != null){
			// The mode is stored before it is tested, so the test reads the value just stored.
			escalationModes.put(confId, event.getEscalationMode().value());
			// An escalated conference becomes a group conversation, and the device is told who
			// created it.
			if("escalated".equalsIgnoreCase((String)escalationModes.get(confId)) && conversationId != null) {
				sessionStore.markGroup(conversationId);
				// Notify UI with escalation parameters.
				String creator = sessionStore.getContact(conversationId).getAddress();
				if(creator != null) {
					Contact contact = sessionStore.findGroupEntry(creator);
					serverListener.sendArrayPairs(null, null, conversationId, creator, contact == null ? null : contact.getName(), null);
				}
			}
		}
		
		// The state is stored here; the session-state part below acts on it.
		if(event.getImSessionState() != null)
		{
			activeSessions.put(confId, event.getImSessionState().getValue());
		}
		
		final CwaImSessionReceivedType imsrt = event.getImSessionReceived();
		if(imsrt != null) {
			// A session from a forbidden inviter is terminated right away.
			String authName = removeSip(imsrt.getInviter().getUri());
			// A forbidden inviter's session is terminated at once. Its conference id is
			// remembered, so the state events that follow are ignored.
			boolean forbidden = isForbidden(authName);
					
			if(forbidden) {
					pendingRequests.add(confId);
					CwaRequests requests = objectFactory.createCwaRequests();
					requests.setSid(sid);
					requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildTerminateImSessionRequest(confId)));
					sendRequest(requests);
			} else {
				if(conversationId == null) {
					// A new conversation id is created for an incoming invitation. Any opening
					// message is delivered with it.
					conversationId = ImService.generateConversationId();
					/* Extract message and deliver to service processor */
					CwaMessageType message = imsrt.getMessage();
					String text = null;
					if(message != null && (text = message.getContent()) != null) {
						text = fixTextFromServerToDevice(text);
						serverListener.sendMessage(authName, imsrt.getInviter().getName(), null, conversationId, text);
						// The server also reports the opening message as a received message. This
						// entry makes that duplicate skipped once.
						pendingEchoConferenceIds.add(confId); // prime for ignoring subsequent event
					}
				
					// Associate this confId with the conversation	
					sessionStore.addParticipant(conversationId, confId, authName);
					// The inviter's address becomes the conversation's address, which the
					// escalation handling reads as the creator.
					sessionStore.getContact(conversationId).setAddress(authName);
					
					// Inviter not in the contact list
					Contact contact = sessionStore.findGroupEntry(authName);
					// An inviter outside the contact list has its access level sent, unless it is
					// 1, and gets a presence subscription.
					if(contact == null) {
						final Integer containerId = sessionStore.findSequenceFor(authName);
						if(containerId != null) {
							final Integer bbimAccessLevel = getBbimPresenceAccessLevel(containerId);
							if(bbimAccessLevel.intValue() != 1) {
								serverListener.sendWithTable(0, null, authName, imsrt.getInviter().getName(), null, 0,bbimAccessLevel, null);
							}
						}
							
						// Subscribe to the inviter's presence.
						CwaRequests requests = objectFactory.createCwaRequests();
						requests.setSid(sid);
						requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsSubscribePresence(buildSubscribePresenceRequest(imsrt.getInviter().getUri())));
						sendRequest(requests);
					}
				}
			}
		}
		
		/* Deliver received messages */
		final CwaMessageReceivedType message = event.getMessageReceived();
		// remove returns true only for a conference primed by an invitation, so that one duplicate
		// message is skipped.
		if(message != null && !pendingEchoConferenceIds.remove(confId)) { // skip message already delivered with the invite
			String source = removeSip(message.getSender());
			String messageValue = message.getMessage().getContent();
			if(messageValue != null) messageValue = fixTextFromServerToDevice(messageValue);
			Contact contact = sessionStore.findGroupEntry(source);
				
			// Group conversations use the multi-party message packet.
			if(sessionStore.isGroup(conversationId)) {
				serverListener.sendMultiMessage(source, contact == null ? null : contact.getName(), (String[])null, conversationId, messageValue);
			} else {
				serverListener.sendMessage(source, contact == null ? null : contact.getName(), null, conversationId, messageValue);
			}
		}
		
		/* Associate accepted session with the conversation of its request */
		final CwaInitiateImSessionAcceptedType acceptedEvent = event.getInitiateImSessionAccepted();
		// A session this user started was accepted. The rid recorded by
		// buildInitiateImSessionRequest finds the device conversation to attach it to.
		if(acceptedEvent != null) {
			String rid = acceptedEvent.getRid();
			confIdsByRid.put(acceptedEvent.getConfId(), rid);
			String conversationId2 = (String) cookiesByKey.get(rid);
			sessionStore.addParticipant(conversationId2, confId, null);
		}
		
		final CwaInviteFailedType inviteFailed = event.getInviteFailed();
		if(inviteFailed != null) {
			// A participant could not be invited
			if(conversationId != null) {
				// A failed invite is reported with 100 and the sender named in the failed URI,
				// then the conversation is closed on the device.
				serverListener.sendNamed(100, conversationId, removeSip(inviteFailed.getUri()));
				serverListener.sendSingle(conversationId);
			}
		}
		
		/* Notify typing status of one or more conference members */
		final CwaComposingStateReceivedType cst = event.getComposingState();
		if(cst != null) {
			final CwaComposingState val = cst.getValue();
			// The typing flag is true only for COMPOSING.
			if(cst.getValue() != null) {
					final String source = removeSip(cst.getUri());
					serverListener.onTyping(source, val == CwaComposingState.COMPOSING, conversationId);
			}
		}
		
		/* Handle IM session state changes */
		final CwaMediaSessionStateType state = event.getImSessionState();
		if(state != null) {
			final CwaMediaSessionState stateType = state.getValue();
			// CONNECTED flushes the messages queued while the session was being set up, unless
			// this conference is being terminated on purpose.
			if(stateType.equals(CwaMediaSessionState.CONNECTED)) {				
				if(!pendingRequests.remove(confId)) {
					/* Send messages queued for this conference */
					sessionStore.clearAddressPending(confId);
					sessionStore.setAddressConnected(confId);
					sendPendingMessages(confId);
				}
			} else if(stateType.equals(CwaMediaSessionState.CONNECTING)) {
			} else if(stateType.equals(CwaMediaSessionState.TERMINATED)) {
				// TERMINATED: an invitation never accepted closes the device conversation.
				// Otherwise the participants are removed one by one for group conversations or
				// clients of version 20500 and later. The conference's mappings and state are then
				// dropped.
				if(!pendingRequests.remove(confId)) {
					if(sessionStore.isAddressPending(confId)) {
						serverListener.sendSingle(conversationId);
						sessionStore.removeContact(conversationId);
					}else{
						// Clean up the participant list.
						if(sessionStore.isGroup(conversationId) || clientVersion >= 20500) {
							// Iterates over a copy, because removeParticipant changes the list.
							final List list = sessionStore.getParticipants2(conversationId);
							if(list != null) {
								for (Iterator i = new LinkedList(list).iterator(); i.hasNext();) {
									String account = (String) i.next();
									sessionStore.removeParticipant(conversationId, account);
									sessionStore.removeAttribute(account);
									serverListener.sendPair(conversationId, account);
								}
							}
						}
					}
					// Drops the conference from the store and the rid mappings, so late events for
					// it no longer resolve.
					sessionStore.removeAddress(confId);
					
					/* Remove mapping between confId and request id */
					final String test = (String) confIdsByRid.remove(Long.valueOf(event.getConfId()));
					if(test != null) {
						cookiesByKey.remove(test);
					}
					
					/* remove various conference-specific states tracked */
					escalationModes.remove(confId);
					activeSessions.remove(confId);

					// A group conversation is also left explicitly on the server.
					if(sessionStore.isGroup(conversationId)){
						/* Leave the group conference */
						final CwaRequests requests = objectFactory.createCwaRequests();
						requests.setSid(sid);
						requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildTerminateImSessionRequest(confId)));
						sendRequest(requests);
					}
				}
			}
		}
		
		/* Update sendlist */
		final CwaParticipantType participant = event.getParticipant();
		if( participant != null ) {
			String source = removeSip(participant.getUri());
			// New participants join the conversation model. Group conversations announce them to
			// the device.
			if(!sessionStore.hasParticipant(conversationId, source)) {
				sessionStore.addParticipant(conversationId, confId, source);
			}
			if(sessionStore.isGroup(conversationId)){
				Contact contact = sessionStore.findGroupEntry(source);
				serverListener.sendProperty(conversationId, (String)null, (String)null, source, contact == null ? null : contact.getName());
				serverListener.sendRecord(0, null, conversationId, source, null);
			}
			// if source is not in our list
			Contact contact = sessionStore.findGroupEntry(source);
			// A participant outside the contact list gets a presence subscription and, when a
			// container lists it, an access level.
			if(contact == null) {
				CwaRequests requests = objectFactory.createCwaRequests();
				requests.setSid(sid);
				requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsSubscribePresence(buildSubscribePresenceRequest("sip:"+source)));
				sendRequest(requests);
				Integer containerId = sessionStore.findSequenceFor(source);
				if(containerId != null) {
					serverListener.sendWithTable(0, null, source, null, null, 0, getBbimPresenceAccessLevel(containerId), null);
				}
			}
		}
		
		String participant2 = event.getParticipantRemoved();
		if(participant2 != null){
			// Removed participants are reported only for group conversations or clients of version
			// 20500 and later, as in the TERMINATED cleanup.
			if(sessionStore.isGroup(conversationId) || clientVersion >= 20500){
				/* Remove from conversation model */
				String removed = removeSip(participant2);
				sessionStore.removeParticipant(conversationId, removed);
				sessionStore.removeAttribute(removed);
				serverListener.sendPair(conversationId, removed);
			}
		}
		
		/* Terminate any incoming VoIP call */
		if(event.getVoIPReceived() != null) {
			// Incoming VoIP calls are refused with the temporarily-unavailable action.
			CwaRequests requests = objectFactory.createCwaRequests();
			requests.setSid(sid);
			requests.getLogonsAndInitiateSessionsAndTerminateSessions().add(objectFactory.createCwaRequestsConference(buildTerminateVoIPRequest(confId)));
			sendRequest(requests);
		}
	}

  /**
   * Sends the messages that onMessage queued for a conference while it was not yet connected, then
   * clears the queue. rawSipAddress is the conference id.
   */
  private void sendPendingMessages(String rawSipAddress) {

    String sipAddress = sessionStore.getIdByAddress(rawSipAddress);
    List messages = sessionStore.getMessages(sipAddress);
    if ((messages != null) && (messages.size() > 0)) {
      // This yields the conference id string, which buildSendMessageRequest parses as a Long, just
      // as onMessage does.
      String displayName = sessionStore.getNameById(sipAddress);
      for (Iterator it = messages.iterator(); it.hasNext();) {

        String text = (String) it.next();

        CwaRequests cwaRequest = objectFactory.createCwaRequests();
        cwaRequest.setSid(sid);

        CwaRequests.Conference conference = buildSendMessageRequest(displayName, fixTextFromDeviceToServer(text));

        cwaRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(
          objectFactory.createCwaRequestsConference(conference));
        sendRequest(cwaRequest);
      }

      // Cleared after the loop, so the same messages are not sent again on a later CONNECTED
      // event.
      sessionStore.clearMessages(sipAddress);
    }
  }

  // /////////////////////////////////////////////////////////////////////////
  // //////// Notifications
  //
  public void handleEvent(CwaSelfPresenceEventType event) {
    // Applies changes to the user's own presence: status, custom text, display name, notes and
    // phones. After the login response changes go to the device; before it, phones are stored and
    // the tracker is marked authenticated.
    log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event " + event.getEid() +
                              ", sid=" + sid);

    String name = null;
    long availability = 0;
    String activity = null;
    String customActivity = null;
    String work = null;
    String home = null;
    String mobile = null;
    String other = null;
    int newPhones = 0;

    boolean notes = false;
    String note2 = null;
    String note1 = null;

    // Same category extraction as for other users, except that phones come from the
    // userInformation category, instance 0.
    for (CwaCategoryEventType catEvent : event.getCwaCategories()) {
      if (isRepeated(event, catEvent)) {
        // result not acted on; the call still records the publish time
      }
      String category = catEvent.getName();
      int instance = catEvent.getInstance() == null ? 0 : catEvent.getInstance().intValue();
      if ("contactCard".equals(category)) {
        switch (instance) {
          case 0:
            name = extractDisplayName(catEvent);
            break;
          default:
        }
      } else if ("state".equals(category)) {
        switch (instance) {
          case 0:
          case 1:
            availability = extractStateAvailability(catEvent);
            if (((availability >= 6000L) && (availability <= 7499L)) ||
                ((availability >= 15000L) && (availability <= 17999L))) {
              // only look for an activity if the availability indicates it
              activity = extractStateActivity(catEvent);
            }

            customActivity = extractStateCustomActivity(catEvent);

            break;
          default:
        }
      } else if ("note".equals(category)) {
        notes = true;
        String[] text = extractNotes(catEvent);
        if (text[0] != null) {
          note1 = text[0];
        }
        if (text[1] != null) {
          note2 = text[1];
        }

      } else if ("userInformation".equals(category)) {
        switch (instance) {
          case 0:
            Element contactInformation = catEvent.getAny();
            if (contactInformation == null) {
              break;
            }

            UserInformation ui = (UserInformation) unmarshalElement(
              contactInformation, userInfoContext, UserInformation.class).getValue();

            // Any phone entry marks the address book for sending, even when its type is not one of
            // the four known ones.
            for (PhoneInformationType phone : ui.getPhones().getPhones()) {
              newPhones = 1;
              String phoneType = phone.getType();
              String phoneNumber = extractPhoneNumber(phone);

              if ("work".equals(phoneType)) {
                work = phoneNumber;
              } else if ("mobile".equals(phoneType)) {
                mobile = phoneNumber;
              } else if ("home".equals(phoneType)) {
                home = phoneNumber;
              } else if ("other".equals(phoneType)) {
                other = phoneNumber;
              }
            }

            break;
          default:
        }
      }
    }

    // Set to true if any of the attributes we are saving may result
    // in a status change in the UI.

    boolean statusChanged = false;

    // The status is compared before and after applying the new availability.
    boolean onlineFrom = sessionStore.isOnline();
    int codeFrom = sessionStore.getStatusCode();

    PresenceCodes.applyStatusCode(sessionStore, availability, activity);

    boolean onlineTo = sessionStore.isOnline();
    int codeTo = sessionStore.getStatusCode();

    if (onlineFrom != onlineTo) {
      statusChanged = true;
    }
    // A changed code, or an inactive device whose state differs from the new code, counts as a
    // change. The base class then records an alert for the user.
    if ((codeFrom != codeTo) ||
        (!isDeviceActive() && (codeTo != lastDeviceState))) {
      statusChanged = true;
      super.onSetAlert(userId, true); // manufacture an alert when our status changes from an external source
    }

    // User activity
    if (availability != 0) {
      // The custom text is compared only with a non-zero availability, including a change to or
      // from null.
      if (((sessionStore.getResource() != null) &&
           !sessionStore.getResource().equals(customActivity)) ||
          ((sessionStore.getResource() == null) && (customActivity != null))) {
        statusChanged = true;
        sessionStore.setResource(customActivity);
      }
    }

    // Name
    boolean nameChanged = false;
    // A changed display name is stored and, after the login response, sent to the device.
    if (name != null) {
      if (!sessionStore.getDisplayName().equals(name)) {
        nameChanged = true;
        sessionStore.setDisplayName(name);
      }
    }

    // Status text

    if (notes) {
      String oldSt = sessionStore.getStatusText();
      String newSt = chooseStatusText(note2, note1);
      // A null note text always counts as a change, so a cleared note is pushed to the device.
      if ((newSt == null) ||
          ((newSt != null) && !newSt.equals(oldSt))) {
        statusChanged = true;
        sessionStore.setStatusText(newSt);
      }
    }

    // After the login response changes go to the device. Before it, only phones are kept and the
    // tracker records the self presence.
    if (contactsSynced) {
      if (nameChanged) {
        serverListener.sendSimple(0,
                                            null,
                                            sessionStore.getId(),
                                            name,
                                            getEtag(getClientGroups()));
      }

      if (statusChanged) {
        serverListener.sendPresenceWithText(sessionStore.getId(),
                                            sessionStore.isOnline(),
                                            false,
                                            sessionStore.getStatusCode(),
                                            sessionStore.getStatusText(),
                                            sessionStore.getResource());
      }
      if (newPhones != 0) {
        ValueIndex vi = setupAddressBook(work, home, mobile, other);
        serverListener.sendValueIndex(null, 4, vi);
      }
    } else {
      if (newPhones != 0) {
        ValueIndex vi = setupAddressBook(work, home, mobile, other);
        sessionStore.setParentGroup(vi);
      }
      // The first self-presence event marks the tracker authenticated.
      syncState.markAuthenticated();
    }
  }

  /**
   * Returns true when a category arrives with the same publish time as the last one seen for the
   * same event class, name and instance, and records the new time either way. Contact card
   * instance 1 is neither checked nor recorded.
   */
  private boolean isRepeated(CwaEventBaseType baseEvent,
                             CwaCategoryEventType catEvent) {

    String category = catEvent.getName();
    int instance = catEvent.getInstance() == null ? 0 : catEvent.getInstance().intValue();

    if ("contactCard".equalsIgnoreCase(category) &&
        (instance == 1)) {
      return false;
    }

    boolean repeated = false;
    // Categories without a publish time are never reported as repeated.
    XMLGregorianCalendar publishTime = catEvent.getPublishTime();
    if (publishTime != null) {
      // For example "CwaUserPresenceEventType:state:0".
      String key =
        baseEvent.getClass().getSimpleName() + ":" + category + ":" + instance;
      XMLGregorianCalendar savedTime =
        (XMLGregorianCalendar) lastPublishTimes.get(key);
      repeated = ((savedTime != null) && publishTime.equals(savedTime));
      if (repeated) {
        log(LogService.LEVEL_ALL, "CWA Server -> IM Proxy",
          "Possible repeated event: " + key);
      }
      lastPublishTimes.put(key, publishTime);
    }
    return repeated;
  }

  // phone numbers keyed by their address book field
  private ValueIndex setupAddressBook(String workPhone, String homePhone, String mobile , String otherPhone)  {
    // Keys 5, 6, 7 and 9 hold the work, home, mobile and other numbers. Null numbers are stored as
    // given.
    ValueIndex phoneValues = new ValueIndex();

    phoneValues.add(5, workPhone);
    phoneValues.add(6, homePhone);
    phoneValues.add(7, mobile);
    phoneValues.add(9, otherPhone);
    return phoneValues;
  }

  /**
   * Uses the first display string, or null when there is none.
   */
  private String extractPhoneNumber(PhoneInformationType phone) {
    String number = null;
    if ((phone.getDisplayStrings() != null) &&
        (phone.getDisplayStrings().size() > 0)) {
      // The first display string wins.
      number = phone.getDisplayStrings().get(0).getValue();
    }
    return number;
  }

  /**
   * Prefers the first display string. With an empty list it falls back to the URI, and a null
   * display list gives null.
   */
  private String extractPhoneNumber(PhoneType phone) {
    String number = null;
    if (phone.getDisplayStrings() != null) {
      if (phone.getDisplayStrings().size() > 0) {
        number = phone.getDisplayStrings().get(0).getValue();
      } else {
        String text = phone.getUri().getValue();
        if ((text != null) && (text.length() != 0)) {
          // Splits on ':' and ';'. "tel:+15551234;ext=2" gives "+15551234" and "5551234" stays as
          // it is.
          String[] pieces = text.split(":|;");
          if (pieces.length == 1) { // no scheme prefix
            number = pieces[0];
          } else if (pieces.length > 1) { // scheme:number format
            number = pieces[1];
          }
        }
      }
    }
    return number;
  }

  /**
   * Unmarshals a nested payload with a fresh unmarshaller from the given context, so no lock is
   * needed. Failures become CwaException, thrown without being declared.
   */
  private JAXBElement unmarshalElement(Element element,
                                       JAXBContext context, Class valueClass) {
    try {
      JAXBElement jaxbElement = null;
      try {
        Unmarshaller unmarshaller = context.createUnmarshaller();
        jaxbElement = unmarshaller.unmarshal(element, valueClass);
      } catch (UnmarshalException ute) {
        log(LogService.LEVEL_WARN, "UnmarshalException",
          "unmarshalElement(): " + ute.getMessage());
        throw new CwaException(ute.getMessage());
      } catch (JAXBException ex) {
        log(LogService.LEVEL_WARN, "JAXBException",
          "unmarshalElement(): JAXB ERROR: " + ex.getMessage());
        throw new CwaException(ex.getMessage());
      } catch (IllegalArgumentException e) {
        log(LogService.LEVEL_WARN, "IllegalArgumentException",
          "unmarshalElement(): " + e.getMessage());
        throw new CwaException(e.getMessage());
      }
      return jaxbElement;
    } catch (Throwable thrown) {
      // passes the exception on without declaring it
      throw rethrow(thrown);
    }
  }

  /**
   * Only logged.
   */
  public void handleEvent(CwaRequestSucceededEventType event) {
    log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event " + event.getEid() +
        ", rid=" + event.getRid() + ", sid=" + sid);
  }

  /**
   * Handles users who subscribed to this user's presence, once the contact groups are known.
   * Earlier events are stored and replayed later.
   */
  public void handleEvent(CwaSubscribersEventType event) {
    log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event " + event.getEid());
    // Before the contact-group event, the latest subscribers event is parked in
    // pendingSubscribersEvent.
    if (syncState.isConnected()) {
      for (CwaSubscriberType subscriber : event.getSubscribers()) {
        String contactUri = removeSip(subscriber.getUri());
        if (isForbidden(contactUri)) {
          continue;
        }

        Contact contact = sessionStore.findGroupEntry(contactUri);
        // An unacknowledged subscriber outside the list is put to the device for a decision.
        if (contact == null) { // user has not approved yet - present the UI
          if (!subscriber.isAcknowledged()) {
            serverListener.sendContactEntry(contactUri, null, contactUri, 0);
          }
        } else {
          // An unacknowledged subscriber already in the list is acknowledged automatically and
          // placed in the container for the contact's level.
          if (!subscriber.isAcknowledged()) {
            CwaRequests cwaRequest = objectFactory.createCwaRequests();
            cwaRequest.setSid(sid);

            cwaRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(
              objectFactory.createCwaRequestsAcknowledgeSubscriber(
                buildAcknowledgeSubscriberRequest(contactUri)));

            cwaRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(
              objectFactory.createCwaRequestsUpdateContainer(
                buildUpdateContainerRequest(contactUri,
                  getCwaPresenceAccessLevel(sessionStore.findSequenceFor(contact.getGroup())))));
            sendRequest(cwaRequest);
          }
        }
      }
    } else {
      pendingSubscribersEvent = event; // latest overwrites previous
    }

  }

  /**
   * Applies contact and group changes in the order received, so groups listed earlier are known
   * when their contacts are added. It then marks the tracker connected and replays any parked
   * subscribers event.
   */
  public void handleEvent(CwaContactGroupEventType cwaEvent) {
    log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" +
                              cwaEvent.getClass().getSimpleName() + "): processing event " + cwaEvent.getEid() +
                              ", sid=" + sid);

    for (Object groupOrContactObj : cwaEvent.getGroupsAndContacts()) {
      if (groupOrContactObj instanceof CwaContactGroupEventType.Contact) {
        CwaContactGroupEventType.Contact contact =
          (CwaContactGroupEventType.Contact) groupOrContactObj;
        processCwaContactGroupEventContact(contact);
      } else if (groupOrContactObj instanceof
                 CwaContactGroupEventType.Group) {
        CwaContactGroupEventType.Group group =
          (CwaContactGroupEventType.Group) groupOrContactObj;
        processCwaContactGroupEventGroup(group);
      }
    }
    // Until the other-contacts group has been seen, each contact-group event also asks the server
    // to add the "~" group.
    if (!initialized) {
      CwaRequests cwaRequest = objectFactory.createCwaRequests();
      cwaRequest.setSid(sid);
      cwaRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(
        objectFactory.createCwaRequestsAddGroup(
          buildAddGroupRequest("~")));
      sendRequest(cwaRequest);
    }
    // A subscribers event that arrived earlier is handled now, then discarded.
    syncState.markConnected();
    if (pendingSubscribersEvent != null) {
      handleEvent(pendingSubscribersEvent);
      pendingSubscribersEvent = null;
    }
  }

  /**
   * Mirrors one contact change from the server: adds a new contact to known groups, deletes a
   * contact, or computes moves, additions and removals against the local group memberships.
   */
  private void processCwaContactGroupEventContact(
    CwaContactGroupEventType.Contact contact) {
    CwaContactGroupAction action = contact.getAction();
    String address = removeSip(contact.getUri());
    List groupIds = contact.getGroups();

    // Forbidden addresses are ignored.
    if (isForbidden(address)) {
      return;
    }
    Contact persisted = sessionStore.findGroupEntry(address);
    // An ADDED action for a contact that is already stored changes nothing.
    if ((action == CwaContactGroupAction.ADDED) && (persisted == null)) {
      if (groupIds.size() == 0) {
        return; // no group - not representable on the device
      }
      // With several groups, the no-display group is dropped. A single group is kept even if it is
      // that group.
      if (groupIds.size() > 1) {
        groupIds.remove(CwaConstants.NODISPLAY_ID);
      }
      persisted = new Contact(address);
      String[] groupIdArray = new String[groupIds.size()];
      int index = 0;
      for (Iterator it = groupIds.iterator(); it.hasNext();) {
        Integer id = (Integer) it.next();
        String sid = String.valueOf(id.intValue());
        // The server's English other-contacts id is mapped to the id the client uses.
        if (sid.equals(CwaConstants.OTHERCONTACTS_ENGLISH_ID)) {
          sid = CwaConstants.OTHERCONTACTS_GROUP_ID; // reflect the change on the client
        }
        // Groups unknown to the store are logged and skipped, leaving null slots in groupIdArray.
        if (sessionStore.containsGroup(sid)) {
          sessionStore.addToNamedGroup(persisted, "unknown", sid);
          groupIdArray[index++] = sid;
        } else {
          Logger2.log(LogService.LEVEL_WARN,
                      "A contact for an unknown group was encountered: group " +
                      sid + " not found for " + address);
        }
      }
      // After the login response the device gets the new contact and its access level. Before it,
      // the login response carries the contact.
      if (contactsSynced) {
        serverListener.sendTaggedMessages(0, null, getEtag(getClientGroups()), persisted.getName(), address, null,
                    groupIdArray, null, persisted.getDataType(), null, null);

        Integer presenceAccessLevel = sessionStore.findSequenceFor(persisted.getGroup());
        if (presenceAccessLevel == null) {
          presenceAccessLevel = getDefaultPresenceContainerId(persisted);
        }
        persisted.setSequence(getBbimPresenceAccessLevel(
          presenceAccessLevel));
      }
      // The server tag becomes the contact's hidden flag.
      persisted.setHidden(contact.isTag());
    } else if (action == CwaContactGroupAction.DELETED) {
      // The contact leaves every group, and the device is told.
      sessionStore.removeFromAllGroups(persisted);
      serverListener.sendIdentity(0, null, getEtag(getClientGroups()), address, null, null);

      // A federated or public-cloud contact at level 100 is also taken out of that container on
      // the server.
      if (((persisted.getAvailabilityType() == ContactDomainType.FEDERATED) || (persisted.getAvailabilityType() == ContactDomainType.PUBLIC_CLOUD)) &&
          (persisted.getMaximum().equals(100))) {
        CwaRequests cwaRequest = objectFactory.createCwaRequests();
        cwaRequest.setSid(sid);

        cwaRequest.getLogonsAndInitiateSessionsAndTerminateSessions().add(
          objectFactory.createCwaRequestsUpdateContainer(
            buildUpdateContainerRemoveRequest(persisted.getGroup(),
              persisted.getMaximum())));
        sendRequest(cwaRequest);
      }

    } else if (action == CwaContactGroupAction.UPDATED) {
      // Local group ids are Strings, while the server's groupIds are Integers. The comparisons
      // below convert between them.
      Set inGroups = sessionStore.getGroupMembers(address);
      Logger2.log(LogService.LEVEL_ALL, "CONTACT GROUP UPDATED PROCESSING: inGroups=" +
                       inGroups + ",  groupIds=" + groupIds);

      if ((inGroups.size() == 0) && (groupIds.size() > 0)) {
        Logger2.log(LogService.LEVEL_ALL,
                    "CONTACT GROUP UPDATED PROCESSING ****** NOTE: inGroups.size() == 0 && groupIds.size() > 0");
        if (persisted == null) {
          persisted = new Contact(address);
        }
      }

      if (groupIds.size() != 0) {
        if (groupIds.size() > 1) {
          groupIds.remove(CwaConstants.NODISPLAY_ID);
        } else {
          // A lone no-display group is replaced with group 0.
          if (groupIds.remove(CwaConstants.NODISPLAY_ID)) {
            groupIds.add(new Integer(0));
          }
        }

        List addIdList = new ArrayList();
        List removeIdList = new ArrayList();

        // Server groups not held locally are added when known to the store.
        for (Iterator it = groupIds.iterator(); it.hasNext();) {
          Integer id = (Integer) it.next();
          String sid = String.valueOf(id.intValue());
          if (!inGroups.contains(sid)) {
            if (sessionStore.containsGroup(sid)) {
              addIdList.add(sid);
              sessionStore.addToNamedGroup(persisted, "unknown", sid);
            } else {
              Logger2.log(LogService.LEVEL_WARN,
                          "A contact for an unknown group was encountered: group " +
                          sid + " not found");
            }
          }
        }

        // Local groups missing on the server are removed.
        for (Iterator it = inGroups.iterator(); it.hasNext();) {
          String sid = (String) it.next();
          if (!groupIds.contains(convertStringToInt(sid))) {
            removeIdList.add(sid);
            sessionStore.removeFromGroup(persisted, sid);
          }
        }

        // A contact left without groups goes into Other Contacts.
        if (sessionStore.getGroupMembers(address).size() == 0) {
          sessionStore.addToNamedGroup(persisted, "Other Contacts",
                                        CwaConstants.OTHERCONTACTS_GROUP_ID);
          addIdList.add(CwaConstants.OTHERCONTACTS_GROUP_ID);
        }

        Logger2.log(LogService.LEVEL_ALL,
                    "CONTACT GROUP UPDATED PROCESSING: addIdList=" + addIdList +
                    ",  removeIdList=" + removeIdList);
        // One addition with one removal is reported as a move. For example local {"5"} against
        // server [7] moves the contact from 5 to 7. Other combinations are sent as separate add
        // and remove packets.
        if ((addIdList.size() == 1) && (removeIdList.size() == 1)) { // it was a move
          serverListener.sendTagged(0, null, getEtag(getClientGroups()), address, (String) removeIdList.get(0),
                      (String) addIdList.get(0), null, null);
        } else {
          if (addIdList.size() != 0) {
            serverListener.sendTaggedMessages(0, null, getEtag(getClientGroups()), persisted.getName(), address,
                        null, (String[]) addIdList.toArray(new String[] {}),
                        null, persisted.getDataType(), null, null);
          }
          if (removeIdList.size() != 0) {
            serverListener.sendArrays(0, null, getEtag(getClientGroups()), address,
                        (String[]) removeIdList.toArray(new String[] {}), null);
          }
        }
      }

      // A changed tag updates the hidden flag and is pushed as an alert to the base class and the
      // device.
      if (contact.isTag().booleanValue() != persisted.isHidden2()) {
        persisted.setHidden(contact.isTag());
        super.onSetAlert(address, contact.isTag());
        serverListener.onSetAlert(address, contact.isTag());
      }
    }
  }

  /**
   * Mirrors one group change from the server. The English other-contacts group is mapped to the
   * client's id and title.
   */
  private void processCwaContactGroupEventGroup(
    CwaContactGroupEventType.Group group) {
    String externalUri = group.getExternalUri();
    // Distribution groups are ignored.
    if ((externalUri != null) && externalUri.contains("groupType=\"dg\"")) {
      // distribution groups are skipped
      return;
    }
    CwaContactGroupAction action = group.getAction();
    String xid = String.valueOf(group.getId());
    String title = group.getName();
    // Seeing this group ends the "~" group requests in the contact-group handler.
    if (xid.equals(CwaConstants.OTHERCONTACTS_ENGLISH_ID)) {
      initialized = true;
      title = "Other Contacts";
      xid = CwaConstants.OTHERCONTACTS_GROUP_ID;
    }

    // An ADDED group is stored only when unknown, and after the login response the device is told.
    if (action == CwaContactGroupAction.ADDED) {
      if (!sessionStore.containsGroup(xid)) {
        sessionStore.replaceGroup(xid, title);

        if (contactsSynced) {
          serverListener.sendRequest(0, null, getEtag(getClientGroups()), title, xid);
        }
      }
    } else if (action == CwaContactGroupAction.UPDATED) {
      // Renames and deletions are always sent to the device, even before the login response.
      sessionStore.setGroupTitle(xid, title);
      serverListener.sendTriple(0, null, getEtag(getClientGroups()), xid, null, title);
    } else if (action == CwaContactGroupAction.DELETED) {
      sessionStore.removeGroup(xid);
      serverListener.sendDisplayName(0, null, getEtag(getClientGroups()), xid, title);
    }
  }

  public void handleEvent(CwaPresenceSubscriptionStateEventType event) {
    log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event " + event.getEid() +
        ", sid=" + sid);

    Contact persistedContact = null;
    for (Iterator it = event.getUsers().iterator(); it.hasNext();) {
      CwaPresenceSubscriptionStateEventType.User user = (CwaPresenceSubscriptionStateEventType.User) it.next();
      // Only TERMINATED subscriptions are acted on. The contact is shown offline with status 8,
      // and after the login response the device is told.
      if (user.getState() == CwaPresenceSubscriptionState.TERMINATED) {
        String contactUri = removeSip(user.getUri());
        persistedContact = sessionStore.findGroupEntry(contactUri);
        if (persistedContact != null) {
          persistedContact.setOnline(false);
          persistedContact.setStatusCode(8);
          if (contactsSynced) {
            serverListener.sendPresence(contactUri, false, false,
                                                    persistedContact.getStatusCode(), null);
          }
        }
        // Every terminated user marks the tracker bound, even one not in the contact list.
        syncState.markBound();
      }
    }
  }

  public void handleEvent(CwaLocationProfilesEventType event) {
    log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event " + event.getEid() +
        ", sid=" + sid);

    // Only printed at log level 100.
    if (Logger2.getLevel() == 100) {
      System.out.println("  ucLocationProfile=" + event.getUcLocationProfile());
    }
  }

  public void handleEvent(CwaConfigurationsEventType event) {
    log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" +
                              event.getClass().getSimpleName() + "): processing event ");

    // Prints the configuration to standard output, only at log level 100.
    if (Logger2.getLevel() == 100) {
      System.out.println(
        "handleEvent(): processing event - no eid due to bug 289211");
      System.out.println("  imComposingTimers refreshInterval=" +
                         event.getImComposingTimers().getRefreshInterval() +
                         ", timeout=" + event.getImComposingTimers().getTimeout());
      System.out.println("  search defaultFields=" +
                         event.getSearch().getDefaultFields());
      System.out.println("  enableAppearOffline=" +
                         event.isEnableAppearOffline());
      System.out.println("  customAuthLogoffUrl=" +
                         event.getCustomAuthLogoffUrl());
    }
  }
    private boolean sessionEstablished;
    private LoginTracker loginTracker;
    /**
     * Rid of an initiate-IM request mapped to its device conversation id. A failure event for that
     * rid uses it to report to the right conversation.
     */
    private final Map pendingRids = Collections.synchronizedMap(new HashMap());
    /**
     * Id of the container whose members include the SAME_ENTERPRISE member type, used as the
     * default for enterprise contacts.
     */
    private Integer sameEnterpriseContainerId;

    /**
     * Stores the URI members of each access container and notes which containers hold the
     * enterprise and federated member types. It then marks the session started and recomputes
     * access levels when presence is already bound.
     */
    public void handleEvent(CwaContainerListEventType cwaContainerListEventType) {
        log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" + cwaContainerListEventType.getClass().getSimpleName() + "): processing event " + cwaContainerListEventType.getEid() + ", sid=" + this.sid);
        for (CwaContainerListEventType.Container container : (List<CwaContainerListEventType.Container>) (List) cwaContainerListEventType.getContainers()) {
            int id = container.getId();
            List<CwaContainerMemberType> members = container.getMembers();
            ArrayList arrayList = new ArrayList();
            for (CwaContainerMemberType cwaContainerMemberType : members) {
                // URI members are stored without "sip:" under the container id. findSequenceFor
                // later looks contacts up there.
                if (cwaContainerMemberType.getType() == CwaContainerMember.URI) {
                    arrayList.add(removeSip(cwaContainerMemberType.getValue()));
                } else if (cwaContainerMemberType.getType() == CwaContainerMember.SAME_ENTERPRISE) {
                    this.sameEnterpriseContainerId = id;
                } else if (cwaContainerMemberType.getType() == CwaContainerMember.FEDERATED) {
                    this.defaultContainerId = id;
                }
            }
            this.sessionStore.putBuffer(id, arrayList);
        }
        // Recomputed now if presence is already bound or the login response has gone out.
        // Otherwise the presence handler does it when the tracker becomes bound.
        this.syncState.markSessionStarted();
        if (this.contactsSynced || this.syncState.isBound()) {
            updateContactAccessLevels();
            updateNonContactAccessLevels();
        }
    }

    /**
     * Gives each contact the device access level of its container, or of its domain default, and
     * marks a contact blocked when the level is 1. After the login response changes go to the
     * device.
     */
    private void updateContactAccessLevels() {
        for (Contact contact : (Set<Contact>) this.sessionStore.getAllMembers()) {
            Integer findSequenceFor = this.sessionStore.findSequenceFor(contact.getId());
            if (findSequenceFor == null) {
                findSequenceFor = getDefaultPresenceContainerId(contact);
            }
            Integer bbimPresenceAccessLevel = getBbimPresenceAccessLevel(findSequenceFor);
            // The level is updated when it differs from the stored one, or when none was stored.
            if (contact.getMaximum() != null && bbimPresenceAccessLevel != null && contact.getMaximum().compareTo(bbimPresenceAccessLevel) != 0
                    || contact.getMaximum() == null && bbimPresenceAccessLevel != null) {
                contact.setSequence(bbimPresenceAccessLevel);
                // Device level 1 is the blocked level.
                contact.setBlocked(contact.getMaximum().intValue() == 1);
                if (this.contactsSynced) {
                    this.serverListener.sendWithTable(0, null, contact.getId(), null, getEtag(getClientGroups()), contact.getDataType(), contact.getMaximum(), null);
                }
            }
        }
    }

    /**
     * Sends the access level of each conversation participant who is not in the contact list. The
     * level is null when no container lists the participant.
     */
    private void updateNonContactAccessLevels() {
        for (String contactId : (Set<String>) this.sessionStore.getContactIds()) {
            List participants2 = this.sessionStore.getParticipants2(contactId);
            if (participants2 != null) {
                Iterator it = participants2.iterator();
                while (it.hasNext()) {
                    String participant = (String) it.next();
                    if (this.sessionStore.findGroupEntry(participant) == null) {
                        this.serverListener.sendWithTable(0, null, participant, null, null, 0, getBbimPresenceAccessLevel(this.sessionStore.findSequenceFor(participant)), null);
                    }
                }
            }
        }
    }

    /**
     * Looks up the contact by id, then applies the domain-based default.
     */
    private Integer getDefaultPresenceContainerId(String contactId) {
        return getDefaultPresenceContainerId(this.sessionStore.findGroupEntry(contactId));
    }

    /**
     * Enterprise contacts default to the enterprise container. Federated and public-cloud contacts
     * default to defaultContainerId. Any other or unknown contact gets null.
     */
    private Integer getDefaultPresenceContainerId(Contact contact) {
        Integer num = null;
        if (contact != null) {
            if (contact.getAvailabilityType() == ContactDomainType.SAME_ENTERPRISE) {
                num = this.sameEnterpriseContainerId;
            } else if (contact.getAvailabilityType() == ContactDomainType.FEDERATED || contact.getAvailabilityType() == ContactDomainType.PUBLIC_CLOUD) {
                num = this.defaultContainerId;
            }
        }
        return num;
    }

    /**
     * Search results are only printed to standard output.
     */
    public void handleEvent(CwaSearchResultsEventType cwaSearchResultsEventType) {
        log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" + cwaSearchResultsEventType.getClass().getSimpleName() + "): processing event " + cwaSearchResultsEventType.getEid() + ", sid=" + this.sid);
        System.out.println("  moreAvailable(more results of the search are to be returned)=" + (cwaSearchResultsEventType.getMoreAvailable() == null ? "not present" : cwaSearchResultsEventType.getMoreAvailable().value()));
        for (CwaSearchRecordType cwaSearchRecordType : (List<CwaSearchRecordType>) (List) cwaSearchResultsEventType.getUsers()) {
            System.out.println("  Processing user search record for " + cwaSearchRecordType.getDisplayName() + ":");
            System.out.println("    company=" + cwaSearchRecordType.getCompany());
            System.out.println("    title=" + cwaSearchRecordType.getTitle());
            System.out.println("    email=" + cwaSearchRecordType.getEmail());
            System.out.println("    uri=" + cwaSearchRecordType.getUri());
            System.out.println("    (work)phone=" + cwaSearchRecordType.getPhone());
            System.out.println("    cell=" + cwaSearchRecordType.getCellPhone());
            System.out.println("    home=" + cwaSearchRecordType.getHomePhone());
            System.out.println("    other=" + cwaSearchRecordType.getOtherPhone());
            System.out.println("    company=" + cwaSearchRecordType.getCompany());
            System.out.println("    city=" + cwaSearchRecordType.getCity());
            System.out.println("    state=" + cwaSearchRecordType.getState());
            System.out.println("    country=" + cwaSearchRecordType.getCountry());
        }
    }

    /**
     * Reports a failed request to the device. For SIP-level failures (code 18201) the SIP status
     * decides the reply; codes 18301 and 18400 end the session. The conversation comes from
     * pendingRids, so it is null for requests that did not start an IM session.
     */
    public void handleEvent(CwaRequestFailedEventType cwaRequestFailedEventType) {
        log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" + cwaRequestFailedEventType.getClass().getSimpleName() + "): processing event " + cwaRequestFailedEventType.getEid() + ", sid=" + this.sid);
        String rid = cwaRequestFailedEventType.getRid();
        // Log level 2, or 4 for SIP 400 failures whose diagnostics start with 2001 or 4001.
        int i = 2;
        CwaFailureType error = cwaRequestFailedEventType.getError();
        if (error != null && error.getCode() == 18201L) {
            CwaFailureType.SipResponse sipResponse = error.getSipResponse();
            if (sipResponse != null && sipResponse.getCode() == 400 && sipResponse.getMsDiagnostics() != null
                    && (sipResponse.getMsDiagnostics().startsWith("2001") || sipResponse.getMsDiagnostics().startsWith("4001"))) {
                i = 4;
            }
        }
        StringBuilder sb = new StringBuilder(100);
        sb.append(getFormattedCwaFailureString(cwaRequestFailedEventType.getError()));
        sb.append(", rid = ").append(rid);
        sb.append(", eid = ").append(cwaRequestFailedEventType.getEid());
        log(i, "CWA Server -> IM Proxy failure event", sb.toString());
        String conversationId = (String) this.pendingRids.get(rid);
        if (error != null) {
            if (error.getCode() == 18201L) {
                CwaFailureType.SipResponse sipResponse2 = error.getSipResponse();
                if (sipResponse2 != null) {
                    // 404 and 408 send 112 and close the conversation, when one is known.
                    if (sipResponse2.getCode() == 404 || sipResponse2.getCode() == 408) {
                        if (conversationId != null) {
                            this.serverListener.sendNamed(112, conversationId, null);
                            this.serverListener.sendSingle(conversationId);
                        }
                    } else if (sipResponse2.getCode() == 480) {
                        this.serverListener.sendNamed(354, conversationId, null);
                    } else {
                        // SIP 400 is never reported to the device. Diagnostics starting with 2049
                        // are also logged at debug level.
                        if (sipResponse2.getCode() == 400) {
                            if (sipResponse2.getMsDiagnostics() == null || sipResponse2.getMsDiagnostics().startsWith("2000") || !sipResponse2.getMsDiagnostics().startsWith("2049")) {
                                return;
                            }
                            log(LogService.LEVEL_DEBUG, "CWA Server -> IM Proxy failure event", "Incorrect cwaRequest created: duplicate container should not have been specified;error has been ignored");
                            return;
                        }
                        if (sipResponse2.getCode() == 606) {
                            this.serverListener.sendNamed(125, conversationId, null);
                        } else {
                            log(LogService.LEVEL_DEBUG, "CWA Server -> IM Proxy failure event", "Error is undiagnosed/unhandled");
                        }
                    }
                }
            } else if (error.getCode() == 18301L) {
                // 18301 ends the session with 302, and 18400 with 300.
                kickout(302);
            } else if (error.getCode() == 18400L) {
                kickout(300);
            } else {
                // Other failure codes are logged and sent to the device as 100.
                log(LogService.LEVEL_DEBUG, "CWA Server -> IM Proxy failure event", "Error is undiagnosed/unhandled");
                this.serverListener.sendNamed(100, conversationId, null);
            }
        }
    }

    /**
     * Handles a poll failure with code 18100. Before the login response the device gets 304 and
     * the session is released. Afterwards a logged-in session is kicked out with 300. Other codes
     * are ignored.
     */
    public void handleEvent(CwaFailureType cwaFailureType) {
        log(LogService.LEVEL_ALL, "Event Handler", "handleEvent(" + cwaFailureType.getClass().getSimpleName() + ")" + ", sid=" + this.sid);
        switch ((int) cwaFailureType.getCode()) {
            case 18100:
                if (this.contactsSynced) {
                    if (this.loggedIn) {
                        log(LogService.LEVEL_ERROR, "CWA Server -> IM Proxy failure event", new StringBuilder().append("Poll failed on AsynchDataChannel due to '").append(cwaFailureType.getReason()).append("'. ").append("Probable cause: bad/unknown sid").toString());
                        kickout(300);
                        return;
                    }
                    return;
                }
                log(LogService.LEVEL_WARN, "CWA Server -> IM Proxy failure event", getFormattedCwaFailureString(cwaFailureType));
                this.serverListener.sendToUser(304, null, "", null);
                releaseResource();
                return;
            default:
                return;
        }
    }

    /**
     * Fallback for response classes without their own overload; it only logs.
     */
    public void handleResponse(CwaResponseBaseType cwaResponseBaseType) {
        log(LogService.LEVEL_ALL, "Response Handler", "handleResponse(" + cwaResponseBaseType.getClass().getSimpleName() + "): processing response " + cwaResponseBaseType.getRid() + ", sid=" + this.sid);
    }

    /**
     * The initiate-session acceptance carries the new sid and the first poll wait. Other accepted
     * responses leave both unchanged.
     */
    public void handleResponse(CwaRequestAcceptedType cwaRequestAcceptedType) {
        Long sid = cwaRequestAcceptedType.getSid();
        log(LogService.LEVEL_ALL, "Response Handler", "handleResponse(" + cwaRequestAcceptedType.getClass().getSimpleName() + "): processing response " + cwaRequestAcceptedType.getRid() + ", sid=" + (sid == null ? this.sid : sid + " (new)"));
        if (sid != null) {
            this.sid = BigInteger.valueOf(cwaRequestAcceptedType.getSid());
            this.pollWaitMillis = cwaRequestAcceptedType.getPollWaitTime();
        }
    }

    /**
     * The logon success carries signInData. It is kept only when the response URI equals userId,
     * ignoring case.
     */
    public void handleResponse(CwaRequestSucceededType cwaRequestSucceededType) {
        log(LogService.LEVEL_ALL, "Response Handler", "handleResponse(" + cwaRequestSucceededType.getClass().getSimpleName() + "): processing response " + cwaRequestSucceededType.getRid() + ", sid=" + this.sid);
        this.signInData = cwaRequestSucceededType.getSignInData();
        if (!cwaRequestSucceededType.getUri().equalsIgnoreCase(this.userId)) {
            this.signInData = null;
        }
    }

    /**
     * Records the failed response's eid and logs the failure.
     */
    public void handleResponse(CwaRequestFailedResponseType cwaRequestFailedResponseType) {
        this.lastActivityTime = cwaRequestFailedResponseType.getEid();
        log(LogService.LEVEL_ALL, "Response Handler", "handleResponse(" + cwaRequestFailedResponseType.getClass().getSimpleName() + "): processing response " + cwaRequestFailedResponseType.getRid() + ", sid=" + this.sid + ", eid=" + this.lastActivityTime);
        if (cwaRequestFailedResponseType.getError() == null) {
            log(LogService.LEVEL_WARN, "CWA Server -> IM Proxy failure response", cwaRequestFailedResponseType.getClass().getSimpleName() + ", rid = " + cwaRequestFailedResponseType.getRid());
        } else {
            log(LogService.LEVEL_WARN, "CWA Server -> IM Proxy failure response", getFormattedCwaFailureString(cwaRequestFailedResponseType.getError()) + ", rid = " + cwaRequestFailedResponseType.getRid());
        }
    }

    /**
     * A code 18100 failure in a response ends the session with 303.
     */
    public void handleResponse(CwaFailureType cwaFailureType) {
        log(LogService.LEVEL_ALL, "Response Handler", "handleResponse(" + cwaFailureType.getClass().getSimpleName() + ")" + ", sid=" + this.sid);
        log(LogService.LEVEL_WARN, "CWA Server -> IM Proxy failure response ", getFormattedCwaFailureString(cwaFailureType));
        switch ((int) cwaFailureType.getCode()) {
            case 18100:
                kickout(303);
                return;
            default:
                return;
        }
    }

    /**
     * Formats a failure for logs, for example "code=18201, subCode=..., sipResponseCode=404, ...".
     * A null failure gives a fixed text.
     */
    private String getFormattedCwaFailureString(CwaFailureType cwaFailureType) {
        StringBuilder sb = new StringBuilder();
        if (cwaFailureType == null) {
            sb.append("No CwaFailureType object");
        } else {
            sb.append("code=").append(cwaFailureType.getCode());
            sb.append(", subCode=").append(cwaFailureType.getSubCode());
            sb.append(", detail=").append(cwaFailureType.getDetail());
            sb.append(", reason=").append(cwaFailureType.getReason());
            sb.append(", stackTrace=").append(cwaFailureType.getStackTrace());
            CwaFailureType.SipResponse sipResponse = cwaFailureType.getSipResponse();
            if (sipResponse != null) {
                sb.append(", sipResponseCode=").append(sipResponse.getCode());
                sb.append(", sipResponseReason=").append(sipResponse.getReason());
                sb.append(", sipResponseDiagnostics=").append(sipResponse.getMsDiagnostics());
            }
        }
        return sb.toString();
    }

    /**
     * Builds the initiate-session request with security mode PRIVATE, automatic machine-state
     * publishing, the echoed signInData and, when non-zero, the initial availability.
     */
    private CwaInitiateSessionRequestType buildInitiateSessionRequest(long availability) {
        CwaInitiateSessionRequestType createCwaInitiateSessionRequestType = this.objectFactory.createCwaInitiateSessionRequestType();
        // A fixed rid of "1" is used instead of the counter.
        createCwaInitiateSessionRequestType.setRid("1");
        createCwaInitiateSessionRequestType.setSecurityMode(CwaSessionSecurityMode.PRIVATE);
        if (availability != 0) {
            createCwaInitiateSessionRequestType.setUserStateAvailability(availability);
        }
        createCwaInitiateSessionRequestType.setSignInData(this.signInData);
        CwaInitiateSessionRequestType.Options options = new CwaInitiateSessionRequestType.Options();
        options.setAutoPublishMachineState(true);
        createCwaInitiateSessionRequestType.setOptions(options);
        return createCwaInitiateSessionRequestType;
    }

    private CwaRequestBaseType buildTerminateSessionRequest() {
        CwaRequestBaseType createCwaRequestBaseType = this.objectFactory.createCwaRequestBaseType();
        createCwaRequestBaseType.setRid(nextRidStr());
        return createCwaRequestBaseType;
    }

    /**
     * Forms logon request with account and password.
     */
    private CwaLogonRequestType buildLogonRequest(String user, String password) {
        CwaLogonRequestType createCwaLogonRequestType = this.objectFactory.createCwaLogonRequestType();
        createCwaLogonRequestType.setUser(user);
        createCwaLogonRequestType.setPassword(password);
        return createCwaLogonRequestType;
    }

    /**
     * Integrated logon request with no user or password.
     */
    private CwaLogonRequestType buildLogonRequest() {
        return this.objectFactory.createCwaLogonRequestType();
    }

    /**
     * Adds a group by name with the next rid.
     */
    private CwaAddGroupRequestType buildAddGroupRequest(String groupName) {
        CwaAddGroupRequestType createCwaAddGroupRequestType = this.objectFactory.createCwaAddGroupRequestType();
        CwaAddGroupRequestType.Group createCwaAddGroupRequestTypeGroup = this.objectFactory.createCwaAddGroupRequestTypeGroup();
        createCwaAddGroupRequestTypeGroup.setName(groupName);
        createCwaAddGroupRequestType.setGroup(createCwaAddGroupRequestTypeGroup);
        createCwaAddGroupRequestType.setRid(nextRidStr());
        return createCwaAddGroupRequestType;
    }

    /**
     * groupId must be numeric. convertStringToInt throws CwaException otherwise.
     */
    private CwaDeleteGroupRequestType buildDeleteGroupRequest(String groupId) {
        CwaDeleteGroupRequestType createCwaDeleteGroupRequestType = this.objectFactory.createCwaDeleteGroupRequestType();
        CwaGroupIdType createCwaGroupIdType = this.objectFactory.createCwaGroupIdType();
        createCwaGroupIdType.setId(convertStringToInt(groupId));
        createCwaDeleteGroupRequestType.setGroup(createCwaGroupIdType);
        createCwaDeleteGroupRequestType.setRid(nextRidStr());
        return createCwaDeleteGroupRequestType;
    }

    private CwaUpdateGroupRequestType buildUpdateGroupRequest(String groupId, String groupName) {
        CwaUpdateGroupRequestType createCwaUpdateGroupRequestType = this.objectFactory.createCwaUpdateGroupRequestType();
        CwaGroupType createCwaGroupType = this.objectFactory.createCwaGroupType();
        createCwaGroupType.setId(convertStringToInt(groupId));
        createCwaGroupType.setName(groupName);
        createCwaUpdateGroupRequestType.setGroup(createCwaGroupType);
        createCwaUpdateGroupRequestType.setRid(nextRidStr());
        return createCwaUpdateGroupRequestType;
    }

    /**
     * A new contact is subscribed to presence and untagged. It is always in group 1, plus groupId
     * unless that is NO_GROUP_ID.
     */
    private CwaContactRequestType buildAddContactRequest(String uri, String groupId) {
        CwaContactRequestType createCwaContactRequestType = this.objectFactory.createCwaContactRequestType();
        CwaContactType createCwaContactType = this.objectFactory.createCwaContactType();
        createCwaContactType.setSubscribed(true);
        createCwaContactType.setTag(false);
        createCwaContactType.setUri(uri);
        createCwaContactType.setName("");
        createCwaContactType.getGroups().add(1);
        if (!CwaConstants.NO_GROUP_ID.equals(groupId)) {
            createCwaContactType.getGroups().add(Integer.valueOf(convertStringToInt(groupId)));
        }
        createCwaContactRequestType.setContact(createCwaContactType);
        createCwaContactRequestType.setRid(nextRidStr());
        return createCwaContactRequestType;
    }

    /**
     * Re-sends a contact with all of its groups. DEFAULT_GROUP_ID is added to the caller's set
     * itself before conversion, and NO_GROUP_ID is left out.
     */
    private CwaContactRequestType buildUpdateContactRequest(String uri, Set groupIds, boolean hidden) {
        CwaContactRequestType createCwaContactRequestType = this.objectFactory.createCwaContactRequestType();
        CwaContactType createCwaContactType = this.objectFactory.createCwaContactType();
        createCwaContactType.setSubscribed(true);
        createCwaContactType.setTag(hidden);
        createCwaContactType.setUri(uri);
        createCwaContactType.setName("");
        groupIds.add(CwaConstants.DEFAULT_GROUP_ID);
        Iterator it = groupIds.iterator();
        while (it.hasNext()) {
            String groupId = (String) it.next();
            if (!CwaConstants.NO_GROUP_ID.equals(groupId)) {
                createCwaContactType.getGroups().add(Integer.valueOf(convertStringToInt(groupId)));
            }
        }
        createCwaContactRequestType.setContact(createCwaContactType);
        createCwaContactRequestType.setRid(nextRidStr());
        return createCwaContactRequestType;
    }

    /**
     * The contact must exist in sessionStore; its hidden flag is reused. An unknown contact throws
     * CwaException.
     */
    private CwaContactRequestType buildUpdateContactRequest(String uri, Set groupIds) {
        try {
            Contact findGroupEntry = this.sessionStore.findGroupEntry(removeSip(uri));
            if (findGroupEntry == null) {
                throw new CwaException("Attempt to update contact failed - contact not found");
            }
            return buildUpdateContactRequest(uri, groupIds, findGroupEntry.isHidden2());
        } catch (Throwable undeclared$) {
            throw rethrow(undeclared$);
        }
    }

    /**
     * Sends the contact's current groups with the given hidden flag.
     */
    private CwaContactRequestType buildUpdateContactRequest(String uri, boolean hidden) {
        return buildUpdateContactRequest(uri, this.sessionStore.getGroupMembers(removeSip(uri)), hidden);
    }

    private CwaUriRequestType buildDeleteContactRequest(String uri) {
        CwaUriRequestType createCwaUriRequestType = this.objectFactory.createCwaUriRequestType();
        createCwaUriRequestType.setUri(uri);
        createCwaUriRequestType.setRid(nextRidStr());
        return createCwaUriRequestType;
    }

    /**
     * Typing notice for a conference. confId must be numeric.
     */
    private CwaRequests.Conference buildNotifyComposingRequest(String confId, boolean composing) {
        CwaRequests.Conference createCwaRequestsConference = this.objectFactory.createCwaRequestsConference();
        createCwaRequestsConference.setConfId(convertStringToLong(confId));
        createCwaRequestsConference.setRid(nextRidStr());
        createCwaRequestsConference.setNotifyComposing(composing ? CwaComposingState.COMPOSING : CwaComposingState.IDLE);
        return createCwaRequestsConference;
    }

    private CwaRequests.Conference buildTerminateImSessionRequest(String confId) {
        CwaRequests.Conference createCwaRequestsConference = this.objectFactory.createCwaRequestsConference();
        createCwaRequestsConference.setConfId(convertStringToLong(confId));
        createCwaRequestsConference.setRid(nextRidStr());
        // An empty element marks the terminate action.
        createCwaRequestsConference.setTerminateImSession("");
        return createCwaRequestsConference;
    }

    private CwaRequests.Conference buildInitiateImSessionRequest(String participant, String content, String conversationId) {
        return buildInitiateImSessionRequest(new String[]{participant}, content, conversationId);
    }

    /**
     * Starts an IM session with one or more participants. Each participant gets "sip:" and the
     * first message is attached.
     */
    private CwaRequests.Conference buildInitiateImSessionRequest(String[] participants, String content, String conversationId) {
        CwaRequests.Conference createCwaRequestsConference = this.objectFactory.createCwaRequestsConference();
        String nextRidStr = nextRidStr();
        createCwaRequestsConference.setRid(nextRidStr);
        // The rid is recorded before sending, so a failure event for this request can reach the
        // right session and the session the server accepts joins the conversation.
        this.pendingRids.put(nextRidStr, conversationId);
        this.cookiesByKey.put(nextRidStr, conversationId);
        CwaInitiateImSessionType createCwaInitiateImSessionType = this.objectFactory.createCwaInitiateImSessionType();
        CwaUriListType createCwaUriListType = this.objectFactory.createCwaUriListType();
        for (String participant : participants) {
            createCwaUriListType.getUris().add("sip:" + participant);
        }
        createCwaInitiateImSessionType.setUris(createCwaUriListType);
        CwaMessageType createCwaMessageType = this.objectFactory.createCwaMessageType();
        createCwaMessageType.setFormat("X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22");
        createCwaMessageType.setContent(content);
        createCwaInitiateImSessionType.setMessage(createCwaMessageType);
        createCwaRequestsConference.setInitiateImSession(createCwaInitiateImSessionType);
        return createCwaRequestsConference;
    }

    /**
     * Invites participants into an existing conference. confId must be numeric.
     */
    private CwaRequests.Conference buildInviteParticipantsRequest(String[] participants, String confId) {
        CwaRequests.Conference createCwaRequestsConference = this.objectFactory.createCwaRequestsConference();
        createCwaRequestsConference.setConfId(convertStringToLong(confId));
        createCwaRequestsConference.setRid(nextRidStr());
        CwaRequests.Conference.InviteParticipants inviteParticipants = new CwaRequests.Conference.InviteParticipants();
        CwaUriListType createCwaUriListType = this.objectFactory.createCwaUriListType();
        for (String participant : participants) {
            createCwaUriListType.getUris().add("sip:" + participant);
        }
        inviteParticipants.setUris(createCwaUriListType);
        createCwaRequestsConference.setInviteParticipants(inviteParticipants);
        return createCwaRequestsConference;
    }

    private CwaRequests.Conference buildInviteParticipantRequest(String participant, String confId) {
        return buildInviteParticipantsRequest(new String[]{participant}, confId);
    }

    /**
     * Accepts an incoming IM session. An empty element marks the action.
     */
    private CwaRequests.Conference buildAcceptImSessionRequest(String confId) {
        CwaRequests.Conference createCwaRequestsConference = this.objectFactory.createCwaRequestsConference();
        createCwaRequestsConference.setConfId(convertStringToLong(confId));
        createCwaRequestsConference.setRid(nextRidStr());
        createCwaRequestsConference.setAcceptImSession("");
        return createCwaRequestsConference;
    }

  /**
   * Object reference that is used as a lock to synchronize calls to MonitorService to report
   * success/failure during {@link CwaucSessionLogin#reportToMonitoring} method.
   */
  private static Object lock;
  /**
   * Static and shared by all sessions. It is true after a failure has been reported, until a
   * success is reported again.
   */
  private static boolean failureReported;

  /**
   * Builds a conference request that sends an IM.
   *
   * @param buddyId the conference id
   * @param imData The data from incoming IM request
   * @return conference request
   */
  private CwaRequests.Conference buildSendMessageRequest(String buddyId, String imData)
  {
    // Sends a message into conference buddyId, which must be numeric.
    CwaRequests.Conference conference = objectFactory.createCwaRequestsConference();
    Long convoId = convertStringToLong(buddyId);
    conference.setConfId(convoId);
    String rid = nextRidStr();
    conference.setRid(String.valueOf(rid));
    // store Rid in contact store
    String contactId = sessionStore.getIdByAddress(buddyId);
    // Stores the rid as the conversation's contact address.
    sessionStore.setContactAddress(contactId, rid);
    CwaMessageType message = objectFactory.createCwaMessageType();
    message.setFormat("X-MMS-IM-FORMAT:FN=Arial;EF=;CO=0;CS=0;PF=22");

    message.setContent(imData);
    conference.setSendMessage(message);
    return conference;

  }

  /**
   * Builds the updateContainer request that moves a buddy into a container
   *
   * @param buddyId id of buddy to update
   * @param groupId id of group containing buddy
   * @return updateContainer request
   */
  private CwaUpdateContainerRequestType buildUpdateContainerRequest(String buddyId, Integer groupId) {
    // Moves a contact into the container for groupId. It first deletes the contact from the
    // container it is leaving. An unknown contact is first added to Other Contacts and deleted
    // from every other level container.
    CwaUpdateContainerRequestType updateContainer =
        objectFactory.createCwaUpdateContainerRequestType();

    CwaContainerMemberType addMember = objectFactory.createCwaContainerMemberType();
    addMember.setType(CwaContainerMember.URI);
    addMember.setValue("sip:" + buddyId);

    // An unknown contact triggers onAddContactRequest, which sends its own AddContact request
    // before this one is returned.
    Contact contact = sessionStore.findGroupEntry(buddyId);
    if (contact == null) {
      // unknown contact: add it to "Other Contacts" and remove it from the other containers
      onAddContactRequest(buddyId, CwaConstants.OTHER_CONTACTS_GROUP_ID, "Other Contacts", null, 0,
          buddyId, null);
      // Deletes the contact from every level container except the target. For example groupId 200
      // deletes it from 400, 300, 100 and the blocked container.
      for (int i : new int[]{400, 300, 200, 100, CwaConstants.ACCESS_LEVEL_BLOCKED}) {
        if ((groupId == null) || (!groupId.equals(Integer.valueOf(i)))) {
          // do presence level change at the cwa server
          CwaUpdateContainerRequestType.Container container =
              objectFactory.createCwaUpdateContainerRequestTypeContainer();
          container.setId(i);
          container.getAddMembersAndDeleteMembers().add(
              objectFactory.createCwaUpdateContainerRequestTypeContainerDeleteMember(addMember));
          updateContainer.getContainers().add(container);
        }
      }
    } else if ((groupId == null)
        || (!groupId.equals(getCwaPresenceAccessLevel(contact.getMaximum())))) {
      // do presence level change at the cwa server
      CwaUpdateContainerRequestType.Container container =
          objectFactory.createCwaUpdateContainerRequestTypeContainer();
      // A known contact leaves the container of its current level. Device level 1 maps to the
      // blocked container.
      container.setId(getCwaPresenceAccessLevel(contact.getMaximum()));
      container.getAddMembersAndDeleteMembers().add(
          objectFactory.createCwaUpdateContainerRequestTypeContainerDeleteMember(addMember));
      updateContainer.getContainers().add(container);
    }

    CwaUpdateContainerRequestType.Container container =
        objectFactory.createCwaUpdateContainerRequestTypeContainer();
    // The contact is always added to groupId's container, even when the contact is already there.
    container.setId(groupId);
    container.getAddMembersAndDeleteMembers().add(
        objectFactory.createCwaUpdateContainerRequestTypeContainerAddMember(addMember));
    updateContainer.getContainers().add(container);

    updateContainer.setRid(nextRidStr());

    return updateContainer;
  }

  /**
   * Builds the updateContainer request that removes a buddy from a container
   *
   * @param buddyId id of buddy to update
   * @param groupId id of group containing buddy
   * @return updateContainer request
   */
  private CwaUpdateContainerRequestType buildUpdateContainerRemoveRequest(String buddyId,
      Integer groupId) {
    // Removes a contact from the container of a device level, where level 1 means the blocked
    // container.
    CwaUpdateContainerRequestType updateContainer =
        objectFactory.createCwaUpdateContainerRequestType();

    CwaContainerMemberType addMember = objectFactory.createCwaContainerMemberType();
    addMember.setType(CwaContainerMember.URI);
    addMember.setValue("sip:" + buddyId);

    CwaUpdateContainerRequestType.Container container =
        objectFactory.createCwaUpdateContainerRequestTypeContainer();
    container.setId(getCwaPresenceAccessLevel(groupId));
    container.getAddMembersAndDeleteMembers().add(
        objectFactory.createCwaUpdateContainerRequestTypeContainerDeleteMember(addMember));
    updateContainer.getContainers().add(container);

    updateContainer.setRid(nextRidStr());

    return updateContainer;
  }

  /**
   * The URI goes in as given; callers pass the bare address.
   */
  private CwaUriRequestType buildAcknowledgeSubscriberRequest(String buddyId) {
    CwaUriRequestType request = objectFactory.createCwaUriRequestType();
    request.setUri(buddyId);
    request.setRid(nextRidStr());
    return request;
  }

  /**
   * Builds request to subscribe presence for specified buddies.
   *
   * @param buddyId ids of buddies whose presence to subscribe to
   * @return uri list request
   */
  private CwaUriListRequestType buildSubscribePresenceRequest(List buddyId) {
    // Builds a uri-list request from already prefixed URIs with a new rid.
    CwaUriListRequestType request = objectFactory.createCwaUriListRequestType();
    CwaUriListType uriList = new CwaUriListType();
    uriList.getUris().addAll(buddyId);
    request.setUris(uriList);
    request.setRid(nextRidStr());
    return request;
  }

  private CwaUriListRequestType buildSubscribePresenceRequest(String buddyId) {
    List buddyIds = new ArrayList();
    buddyIds.add(buddyId);
    return buildSubscribePresenceRequest(buddyIds);
  }

  /**
   * Builds request to query presence of a buddy.
   *
   * @param buddyId id of buddy whose presence to query
   * @return uri list request
   */
  private CwaUriListRequestType buildQueryPresenceRequest(String buddyId) {
    // Same uri-list shape as a subscribe request. The caller's factory method,
    // createCwaRequestsQueryPresence, decides the request kind.
    List buddyIds = new ArrayList();
    buddyIds.add(buddyId);
    return buildSubscribePresenceRequest(buddyIds);
  }

  /**
   * Builds request to unsubscribe presence of specified buddy(s)
   *
   * @param buddyId ids of buddies
   * @return uri list request
   */
  private CwaUriListRequestType buildUnSubscribePresenceRequest(List buddyId) {
    // Same shape again. The caller wraps it with createCwaRequestsUnSubscribePresence.
    return buildSubscribePresenceRequest(buddyId);
  }

  private CwaUriListRequestType buildUnSubscribePresenceRequest(String buddyId) {
    return buildSubscribePresenceRequest(buddyId);
  }

  /**
   * Builds request to publish self-presence
   */
  private String buildBasicPublishSelfPresenceRequest(int presence, String note, String customMes)
      throws CwaException {
    // Builds a publishSelfPresence document by hand from placeholders. State 13 expires the manual
    // state; any other state publishes a manual user state with its availability and optional
    // custom text. A personal note is always included.
    String req =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<cwaRequests xmlns=\"http://schemas.microsoft.com/2006/09/rtc/cwa\" sid=\"@@sid\">\n"
            + "  <publishSelfPresence rid=\"@@rid\">\n";
    // State 13 sends an expiring state category instead of an availability.
    if (presence == 13) {
      req +=
          "    <cwaCategory name=\"state\" instanceMask=\"536870912\" expires=\"0\"/>\n";
    } else {
      req +=
          "    <cwaCategory instanceMask=\"536870912\" name=\"state\">\n"
              + "      <state xmlns=\"http://schemas.microsoft.com/2006/09/sip/state\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" manual=\"true\" xsi:type=\"userState\">\n"
              + "        <availability>@@availability</availability>\n";
      if (customMes != null) {
        req += "        <activity>\n";
        req += "          <custom LCID=\"1033\">" + escapeXml(customMes) + "</custom>\n";
        req += "        </activity>\n";
      }
      req +=
          "      </state>\n"
              + "    </cwaCategory>\n";
    }
    req +=
        "    <cwaCategory name=\"note\" instanceMask=\"0\">\n"
            + "      <note xmlns=\"http://schemas.microsoft.com/2006/09/sip/note\">\n"
            + "        <body type=\"personal\">@@note</body>\n"
            + "      </note>\n"
            + "    </cwaCategory>\n"
            + "  </publishSelfPresence>\n"
            + "</cwaRequests>";

    // The sid and rid are plain numbers, so replaceFirst needs no quoting for them.
    req = req.replaceFirst("@@sid", String.valueOf(sid));
    req = req.replaceFirst("@@rid", nextRidStr());
    req = req.replaceFirst("@@availability", String.valueOf(PresenceCodes.getStatusDuration(presence)));
    // Note text may contain '$' or '\', which quoteReplacement keeps literal. The custom text
    // above is joined directly, so it needs no quoting.
    req = req.replaceFirst("@@note", Matcher.quoteReplacement(escapeXml(note)));
    return utf8Encode(req);
  }

  /**
   * Escapes the five XML special characters. "a<b & 'c'" becomes "a&lt;b &amp; &apos;c&apos;", and
   * null stays null.
   */
  private static String escapeXml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private String utf8Encode(String req) throws CwaException {
    // Encodes to UTF-8 and decodes back, which returns the same text for input without unpaired
    // surrogates. Failures become CwaException.
    try {
      return new String(req.getBytes("UTF-8"), "UTF-8");
    } catch (Exception e) {
      throw new CwaException(e.getMessage());
    }
  }


  /**
   * Builds request to publish the machine state availability
   */
  private String buildMachineStatePublishSelfPresenceRequest(long availability) throws CwaException {
    // Publishes a machine-state availability, as opposed to a manual user state.
    String req = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
        + "<cwaRequests xmlns=\"http://schemas.microsoft.com/2006/09/rtc/cwa\" sid=\"@@sid\">\n"
        + "  <publishSelfPresence rid=\"@@rid\">\n"
        + "    <cwaCategory instanceMask=\"805306368\" name=\"state\">\n"
        + "      <state xmlns=\"http://schemas.microsoft.com/2006/09/sip/state\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" manual=\"false\" xsi:type=\"machineState\">\n"
        + "        <availability>@@availability</availability>\n"
        + "      </state>\n"
        + "    </cwaCategory>\n"
        + "  </publishSelfPresence>\n"
        + "</cwaRequests>";
    req = req.replaceFirst("@@sid", String.valueOf(sid));
    req = req.replaceFirst("@@rid", nextRidStr());
    req = req.replaceFirst("@@availability", String.valueOf(availability));
    return utf8Encode(req);
  }

  /**
   * Builds request to publish location
   */
  private String buildLocationPublishSelfPresenceRequest(String location) throws CwaException {
    String req = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
        + "<cwaRequests xmlns=\"http://schemas.microsoft.com/2006/09/rtc/cwa\" sid=\"@@sid\">\n"
        + "  <publishSelfPresence rid=\"@@rid\">\n"
        + "    <cwaCategory instanceMask=\"897597802\" name=\"state\">\n"
        + "      <state xmlns=\"http://schemas.microsoft.com/2006/09/sip/state\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" manual=\"true\" xsi:type=\"machineState\">\n"
        + "        <endpointLocation>@@location</endpointLocation>\n"
        + "        <availability>@@availability</availability>\n"
        + "      </state>\n"
        + "    </cwaCategory>\n"
        + "  </publishSelfPresence>\n"
        + "</cwaRequests>";

    req = req.replaceFirst("@@sid", String.valueOf(sid));
    req = req.replaceFirst("@@rid", nextRidStr());
    // "Home" and "Office" become the custom endpoint tokens that extractLocation maps back. An
    // empty location becomes "none".
    if ("Home".equalsIgnoreCase(location)) {
      location = "Home_Custom_EndPoint_Location";
    } else if ("Office".equalsIgnoreCase(location)) {
      location = "Work_Custom_Endpoint_Location";
    } else if ("".equalsIgnoreCase(location)) {
      location = "none";
    }
    req = req.replaceFirst("@@location", Matcher.quoteReplacement(escapeXml(location)));
    req = req.replaceFirst("@@availability", String.valueOf(PresenceCodes.getStatusDuration(sessionStore.getStatusCode())));
    return utf8Encode(req);
  }

  /**
   * Creates a VoIPTerminate request that answers with "temporarily unavailable".
   *
   * @param convoId the conversation id
   * @return the conference request
   */
  private CwaRequests.Conference buildTerminateVoIPRequest(String convoId) {
    // Refuses an incoming VoIP call in a conference.
    CwaRequests.Conference conference = objectFactory.createCwaRequestsConference();
    Long convoIdLong = convertStringToLong(convoId);
    conference.setConfId(convoIdLong);
    String rid2 = nextRidStr();
    conference.setRid(rid2);

    CwaVoIPTerminateType voIPTerminate = objectFactory.createCwaVoIPTerminateType();
    voIPTerminate.setAction(VoIPTerminateActionType.TEMPORARILYUNAVAILABLE);
    conference.setVoIPTerminate(voIPTerminate);
    return conference;
  }

  @SneakyThrows
  private Long convertStringToLong(String id) {
    Long ret = null;
    try {
      ret = Long.valueOf(id);
    } catch (NumberFormatException e) {
      throw new CwaException("NumberFormatException while processing string " + id + ": "
          + e.getMessage());
    }
    return ret;
  }

  /**
   * Same as convertStringToLong, for int ids.
   */
  @SneakyThrows
  private int convertStringToInt(String id) {
    int ret = 0;
    try {
      ret = Integer.parseInt(id);
    } catch (NumberFormatException e) {
      throw new CwaException("NumberFormatException while processing string " + id + ": "
          + e.getMessage());
    }
    return ret;
  }

  /**
   * Maps a device access level to the server's container id. Level 1 becomes ACCESS_LEVEL_BLOCKED,
   * null stays null, and other values pass through.
   */
  private Integer getCwaPresenceAccessLevel(Integer accessLevel) {
    if (accessLevel == null) {
      return null;
    } else if (accessLevel.compareTo(Integer.valueOf(1)) == 0) {
      return CwaConstants.ACCESS_LEVEL_BLOCKED;
    } else {
      return accessLevel;
    }
  }

  /**
   * Inverse of getCwaPresenceAccessLevel. ACCESS_LEVEL_BLOCKED becomes 1, so a round trip returns
   * the original level.
   */
  private Integer getBbimPresenceAccessLevel(Integer accessLevel) {
    if (accessLevel == null) {
      return null;
    } else if (accessLevel.compareTo(CwaConstants.ACCESS_LEVEL_BLOCKED) == 0) {
      return 1;
    } else {
      return accessLevel;
    }
  }

  /**
   * Log xml message
   *
   * @param message xml message to log
   */
  private void logXmlString(String message) {

    // At level ALL the XML is reparsed and pretty-printed, falling back to the raw text on
    // failure. At debug with verbose logging it is flattened to one line.
    if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
      try {
        Document doc = getDocumentFromXmlString(message);
        CodeBook reverseCodeBook = new CodeBook();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        reverseCodeBook.write(doc, baos);
        log(LogService.LEVEL_ALL, "CWA Server -> IM Proxy", baos.toString());
      } catch (Exception e) {
        log(LogService.LEVEL_ALL, "logXmlString() pretty processing failure", e.getMessage());
        log(LogService.LEVEL_ALL, "CWA Server -> IM Proxy", message);
      }
    } else if (Logger2.isLoggingEnabled(LogService.LEVEL_DEBUG) && Logger2.isVerbose()) {
      // cut out all carriage returns/line feeds to format the message into a single line
      message = message.replace("\n", "").replace("\r", "");
      // Flattened to one line so it fits a single log record.
      log(LogService.LEVEL_DEBUG, "CWA Server -> IM Proxy", message);
    }

  }

  /**
   * Parses the input XML string as a Document
   *
   * @param xmlString the string to parse
   * @return the Document or null if there was a parsing error
   */
  private Document getDocumentFromXmlString(String xmlString) {
    // Parses the XML for pretty logging, and returns null after logging any parse error.
    Document document = null;

    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // no DTDs, so no external entities get resolved
      dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder db = dbf.newDocumentBuilder();

      // Bytes are read as UTF-8, matching the declarations in the documents this class builds.
      document = db.parse(new ByteArrayInputStream(xmlString.getBytes("UTF-8")));
      document.getDocumentElement().normalize();
    } catch (SAXParseException spe) {
      log(LogService.LEVEL_ALL, "logXmlString() pretty processing failure", "Parsing error"
          + ", line " + spe.getLineNumber() + ", uri " + spe.getSystemId() + ": "
          + spe.getMessage());
    } catch (SAXException sxe) {
      Throwable e = sxe;
      if (sxe.getException() != null) {
        e = sxe.getException();
      }
      Logger2.logStackTraceOfThrowable(LogService.LEVEL_ALL, e);
    } catch (Throwable pce) {
      Logger2.logStackTraceOfThrowable(LogService.LEVEL_ALL, pce);
    }

    return document;
  }

  /**
   * Marshals the request and strips the namespace prefixes from the result.
   */
  @SneakyThrows
  private synchronized byte[] marshalRequest(CwaRequests cwaRequests, boolean pretty) throws JAXBException {
    // Marshals the request, then removes the namespace prefixes JAXB generates. Formatted output
    // is switched on only for the duration of this call.
    ByteArrayOutputStream baos = null;
    if (pretty) {
      marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
    }

    baos = new ByteArrayOutputStream();
    marshaller.marshal(cwaRequests, baos);

    byte[] data = null;
    data = baos.toByteArray();

    baos = new ByteArrayOutputStream();
    boolean found = false;
    // Byte scan for "nsX:" and ":nsX". Four bytes are dropped at each match. For example
    // "<ns2:cwaRequests xmlns:ns2=" becomes "<cwaRequests xmlns=".
    for (int i = 0; i < data.length; i++) {
      if ((i <= data.length - 4) && (data[i] == 110) && (data[(i + 1)] == 115)
          && (data[(i + 3)] == 58)) { // nsX:
        i += 3;
        found = true;
      } else if ((i <= data.length - 4) && (data[i] == 58) && (data[(i + 1)] == 110)
          && (data[(i + 2)] == 115)) { // :nsX
        i += 3;
        found = true;
      } else {
        baos.write(data[i]);
      }
    }
    // When no prefix was found, the original bytes are returned.
    if (found) {
      data = baos.toByteArray();
    }

    // Restores unformatted output for the next call.
    if (pretty) {
      marshaller.setProperty("jaxb.formatted.output", Boolean.FALSE);
    }

    return data;
  }

  /**
   * Reports a connection result to the monitoring service. A success is reported once until the
   * next failure, and a failure once until the next success. The flags are static, so all sessions
   * share them.
   */
  private void reportToMonitoring(OperationResult result, int resultCode, String operation) {

    // report success once, and failure once until the next success
    if ((result == OperationResult.SUCCESS && staticInitDone == false)
        || (result != OperationResult.SUCCESS && failureReported == false)) {

      // The flags are checked again only through their effect inside the lock, which serializes
      // the report and the flag update.
      synchronized (monitorLock) {
        try {
          MonitorService monitoringService =
              (MonitorService) IPProxyServiceApplication.getServiceBroker().acquireService(
                  "Monitor");
          // Flags are updated only when the report was actually made. With the monitor not
          // initialised, the next call tries again.
          if (monitoringService.isInitialized()) {
            // report to MS
            StatisticsLogger.logConnectionEvents(ServiceType.CWA_2007, RimPublicProperties.getInstance().getProperty("improxy.host"), result, resultCode,
                operation);

            // remember what has been reported already
            if (result == OperationResult.SUCCESS) {
              // For example fail, fail, success, success reports only the first failure and the
              // first success.
              staticInitDone = true;
              failureReported = false;
            } else {
              failureReported = true;
              staticInitDone = false;
            }
          }

        } catch (Throwable r) {
          // failures while reporting to the monitoring service are ignored
        }
      }
    }
  }

    /**
     * Throws the given throwable, checked or not, without declaring it. The return type only lets
     * callers write "throw" in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so callers need no throws clause.
        // Generic erasure removes the cast, and the original throwable escapes unchanged.
        throw (T) thrown;
    }
}
