/*
 * Relays one device HTTP request to an origin server and sends the processed response back to the
 * device. A request comes in through accept (device streams), initializeStreams, or initialize2
 * with service (servlet). handleRequest then runs prepareRequest to rewrite headers, fetches
 * through HttpConnection2, and maps network failures to error responses. processResponse handles
 * cookies, routes the status through dispatchByStatus (which may loop through
 * handleAuthentication), transcodes the content and enforces size limits. Per-device state such as
 * cookies, sign-on responses, trust hosts and device version lives in DeviceStorage records shared
 * between requests from the same device.
 */
package net.rim.protocol.iplayer.connection.handler.device.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.SSLException;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.file.content.transcoder.ConcurrencyThrottle;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderDeviceIOException;
import net.rim.protocol.http.content.transcoder.HttpStaleContentTranscoderDeviceIOException;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerResources;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpConnection2;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.ContentSniffer;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogLabels;
import net.rim.protocol.iplayer.connection.handler.Disposable;
import net.rim.protocol.iplayer.connection.handler.GssAuthAction;
import net.rim.protocol.iplayer.connection.handler.HttpAuthHandler;
import net.rim.protocol.iplayer.connection.handler.SubjectCache;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.protocol.iplayer.response.HttpResponseException;
import net.rim.security.tls.TlsContexts;
import net.rim.security.trust.TrustException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.utility.Pair;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.httpcompression.CodebookCache;
import net.rim.utility.jobpool.JobThread;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.mime.MimeTypes;
import net.rim.utility.text.Text;
import net.rim.utility.transport.protocol.TcpProtocol;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.MaximumReadSizeExceededException;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.utilities.base64.Base64;

import org.ietf.jgss.GSSException;

/**
 * One instance serves one device request. The request, URL, transport and authentication counters
 * are per-instance fields that later steps read after earlier steps set them, so calls must follow
 * the order handleRequest uses.
 */
public class DeviceHttpHandler extends HttpAuthHandler implements Runnable, Disposable {
  /**
   * Name of the thread that ran start; stop appends it to the monitor thread's name in its log
   * lines.
   */
  protected String currentThreadName;
  /**
   * Also used by truncateIfNeeded as the number of bytes held back from the send budget.
   */
  private static final int bufferSize = 2048;
  private DataInputStream inputStream;
  private DataOutputStream outputStream;
  private StreamConnection deviceConnection;
  protected URL url;
  protected boolean cookieSupport;
  /**
   * Starts true but is overwritten from configuration by each initializer, and can be turned off
   * per request by the passthrough header.
   */
  protected boolean authSupport = true;
  /**
   * Set true by handleRequest before fetching, and cleared only when the server-side transcoder
   * builds the whole response, so processResponse knows whether transcodeContent still has to run.
   */
  protected boolean ucsTranscoding;
  /**
   * Loaded once in the static block from bit 0 of SRP.capability; when set, the device PIN rather
   * than the raw device id goes into Rim-device-id.
   */
  protected static boolean srpCapability;
  protected String transcoderName;
  protected String acceptHeaderValue;
  protected HttpContentTranscoder transcoder;
  private final int maxAuthAttempts = 3;
  /**
   * Authentication passes left before handleAuthentication gives up; each pass subtracts one, and
   * handleSuccess restores it to 18.
   */
  private int authRetriesLeft = 18;
  protected static int deviceTimeout = 120000;
  protected static int serverTimeout = 120000;
  /**
   * First part of the Via header value after mdsPrefix; the static block replaces it in relay
   * mode.
   */
  protected static String viaPrefix = "MDS_";
  /**
   * Holds the configured Via protocol plus a trailing space, or stays empty when none is
   * configured.
   */
  protected static String mdsPrefix = "";
  protected HttpConnection2 httpTransport;
  protected HttpRequest currentRequest;
  /**
   * Copy of the device's Accept header taken before filterAcceptHeader rewrites it, so
   * handleRequest can check the response type against what the device really asked for.
   */
  protected HttpHeader originalAccept;
  protected boolean running = true;
  private HttpServletResponse servletResponse;
  protected boolean secure = false;
  protected String deviceId;
  protected int connectionId;
  protected AbstractConnection connection;
  /**
   * Four groups (make, major, minor, micro) are read by prepareRequest to build the device version
   * number.
   */
  private static Pattern uaProfilePattern = Pattern
            .compile("http://www\\.devices\\.example/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");
  /**
   * Host patterns that decide which hosts receive the device-identity headers; filled only when
   * identity headers are configured.
   */
  private static Vector headerDomainPatterns = null;
  /**
   * Bit set built from the configured header names: 1 selects the PIN header, 2 the email header,
   * 4 the GUID header.
   */
  protected static byte headerFlags = 0x0;
  final static int HEADER_FLAG_PIN = 1;
  final static int HEADER_FLAG_EMAIL = 2;
  final static int HEADER_FLAG_GUID = 4;
  protected static String PIN = "pin";
  protected static String emailHeaderKey = "email";
  protected static String guidHeaderKey = "guid";
  /**
   * Ports which, when named in the Host header of a request without a profile header, switch the
   * request to HTTPS.
   */
  protected static Vector httpsPorts = null;
  private static String userAgentMatch = "MDSRuntime";
  /**
   * Configured delay in milliseconds used as the lower bound of continueDelay and returned by
   * getTimeout.
   */
  private static long pendingMsgTimeout = 0L;
  /**
   * While true, touch may send the device an interim 100 Continue; every response-processing step
   * clears it.
   */
  private boolean continuePending = false;
  /**
   * This initializer runs at construction, after the static block, so every instance starts with
   * the configured pendingMsgTimeout.
   */
  private long continueDelay = pendingMsgTimeout;
  /**
   * Lets isExpired report a handshake timeout only once per instance.
   */
  private boolean handshakeCheckPending = true;
  private final long handshakeTimeout;
  /**
   * Set while handleAuthentication re-dispatches a response obtained with an impersonation token,
   * so a second 401 in that pass does not start impersonation again.
   */
  private boolean impersonating = false;
  private Boolean closed = new Boolean(false);
  private final Set acceptedTypes;
  /**
   * Set once accept has read the request; from then on isExpired never reports expiry.
   */
  protected boolean started = false;
  protected static final ReentrantLock authorityLock = new ReentrantLock();
  /**
   * Authority last seen from a request whose User-Agent is the runtime's own; shared by all
   * instances and read or written only while holding authorityLock.
   */
  protected static String lastAuthority = null;

  static {
    // Reads all static configuration once per class load: Via prefixes, capability bits, logging,
    // HTTPS ports, pending-message timeout and identity-header settings.
    String viaProtocol = ProtocolUtilities.getHttpViaProtocol();
    if ((viaProtocol != null) && (viaProtocol.length() > 0))
      mdsPrefix = viaProtocol + " ";
    if (MDSMode.isRELAY())
      viaPrefix = "BISB_";
    RimPublicProperties rpp = RimPublicProperties.getInstance();

    // Only bit 0 of the integer property counts; for example, a value of 3 enables it and a value
    // of 2 does not.
    srpCapability = ((RimPublicProperties.getInstance().getIntProperty("SRP.capability", 0) & 0x1) == 1);
    HttpLog.setLogging(rpp.getBooleanProperty("application.handler.http.logging", false));
    userAgentMatch = rpp.getProperty("RE.userAgent", "MDSRuntime");

    httpsPorts = new Vector();
    String confPorts = rpp.getProperty("application.handler.https.ports");
    if (confPorts != null) {
      // Ports are comma-separated. The first entry that is not a number ends parsing, so
      // "443,x,8443" keeps only 443.
      String[] ports = confPorts.split(",");
      try {
        for (int i = 0; i < ports.length; i++)
          httpsPorts.add(Integer.valueOf(ports[i]));
      } catch (NumberFormatException nfe) {
      }
    }
    pendingMsgTimeout = rpp.getLongProperty("application.handler.http.PendingMsgTimeout", 8000L);

    headerDomainPatterns = new Vector();
    String headers = rpp.getProperty("application.handler.http.header");
    if (headers != null) {
      // Names are compared to "pin", "email" and "guid" after trimming; an unknown name adds no
      // bit.
      String[] httpHeaders = headers.split(",");
      for (String part : httpHeaders)
        if (part.trim().equals(PIN))
          headerFlags = (byte)(headerFlags | 0x1);
        else if (part.trim().equals(emailHeaderKey))
          headerFlags = (byte)(headerFlags | 0x2);
        else if (part.trim().equals(guidHeaderKey))
          headerFlags = (byte)(headerFlags | 0x4);

      // Only read when identity headers are configured. Without a domain list the single pattern
      // ".*" matches every host.
      String httpDomains = rpp.getProperty("application.handler.http.header.domain");
      if (httpDomains == null)
        headerDomainPatterns.addElement(Pattern.compile(".*"));
      else {
        // Domains are separated by semicolons, and each entry is a regular expression; an entry
        // that does not compile is logged and skipped while the rest are kept.
        String[] domains = httpDomains.split(";");
        for (String domain : domains)
          try {
            headerDomainPatterns.addElement(Pattern.compile(domain.trim()));
          } catch (PatternSyntaxException pse) {
            LogHelper.log(LogService.LEVEL_DEBUG, pse.getMessage());
          }
      }
    }
  }

  public DeviceHttpHandler()
  {
    // Initial capacity only; the set grows as prepareRequest adds types.
    this.acceptedTypes = new HashSet(4);

    // Defaults to 500 ms; zero or a negative value turns the handshake check in isExpired off.
    this.handshakeTimeout = RimPublicProperties.getInstance().getLongProperty("IPPP.connection.HandshakeResponseTimeout", 500L);
  }

  /**
   * Uses Matcher.matches, so a pattern must cover the whole host name, not just part of it. An
   * empty or missing pattern list gives false, so no identity headers are added.
   */
  protected boolean matchesHeaderDomain(String host)
  {
    if ((headerDomainPatterns != null) && (!headerDomainPatterns.isEmpty())) {
      Iterator it = headerDomainPatterns.iterator();
      while (it.hasNext()) {
        Pattern domain = (Pattern)it.next();
        if (domain.matcher(host).matches())
          return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public HttpRequest getRequest() {
    return new HttpRequest();
  }

  public HttpRequest getRequest2() {
    return this.currentRequest;
  }

  public void setRequest(HttpRequest newRequest) {
    this.currentRequest = newRequest;
  }

  public boolean isSecure() {
    return this.secure;
  }

  @Override
  public HttpResponse getResponse()
  {
    if (this.servletResponse != null) {
      return new HttpResponse(this.servletResponse);
    }
    HttpResponse newResponse = new HttpResponse();
    if (this.currentRequest != null) {
      newResponse.setExcludeFields(this.currentRequest.getExcludeFields());
    }
    newResponse.setDeviceOutputStream(this.outputStream);
    return newResponse;
  }

  /**
   * Adds the stored cookies to the outgoing request only when cookie support is on and the device
   * already has a cookie store; the secure flag lets the store choose which cookies apply.
   */
  protected void addCookies(HttpRequest request)
  {
    if (this.cookieSupport) {
      DeviceStorageRecord cookieRecord = this.storage.get("CookieStore");
      if (cookieRecord != null) {
        CookieStore2 cookieStore = (CookieStore2)cookieRecord.getData();
        cookieStore.prepareCookieHeader(request, this.secure);
      }
    }
  }

  /**
   * Handles a 100 Continue. If the interim response already carried a body without a
   * Content-Length, those bytes are parsed again as the real response and dispatched. Otherwise
   * the next response is read from the transport and replaces this one only if it is valid. A
   * failed read leaves the 100 response in place.
   */
  private void processBufferedResponse(HttpResponse response)
  {
    try {
      byte[] content = response.getContent();
      int len = content == null ? 0 : content.length;
      if ((len > 0) && (!response.hasHeader("Content-Length"))) {
        ByteArrayInputStream bStream = new ByteArrayInputStream(content);
        response.resetState();
        response.initialize(bStream);
        dispatchByStatus(response);
      } else
        try {
          HttpResponse newResponse = this.httpTransport.readResponse();
          if (newResponse.isValid())
            response.copyFrom(newResponse);
        } catch (IOException eio) {
          HttpLog.logStackTraceOfThrowable(eio);
        }
    } catch (Throwable t) {
      t.fillInStackTrace();
      HttpLog.logStackTraceOfThrowable(t);
      sendServerError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"));
    }
  }

  private void handleSwitchingProtocols(HttpResponse response)
  {
  }

  /**
   * Handles a 401 or 407 in up to two stages. First, when Kerberos applies, it tries one
   * impersonated Negotiate retry. Otherwise it runs a GSS challenge and response with the server
   * or proxy, resends the request with the new Authorization header, and dispatches the new
   * response again. Status history fields decide when to stop. On failure the stored sign-on
   * response is restored for the device.
   */
  private void handleAuthentication(HttpResponse response, boolean isProxy)
  {
    if (!isProxy)
    {
      // The impersonation retry runs only once per dispatch chain, because impersonating stays
      // true while the retried response is dispatched.
      if ((!this.impersonating) && (DeviceConnection.isKerberosEnabled()) && (DeviceConnection.isIntegratedAuthorized(this.deviceId, this.url)))
      {
        byte[] input = null;
        try {
          // The bytes fetched for the device become the Negotiate token; if the fetch fails, input
          // stays null and the normal challenge path below runs.
          input = DeviceConnection.fetchRemoteBytes(this.currentRequest.getURL(), this.deviceId);
        } catch (IOException e) {
          SharedLogger.log(LogService.LEVEL_DEBUG, "Failed to get the url, user impersonation not done");
        }

        if (input != null)
          try {
            String value = new String(Base64.encode(input));

            this.currentRequest.setHeader(new HttpHeader("Authorization", "Negotiate " + value));
            HttpResponse tempResponse = getResponse();
            this.httpTransport.prepareRequest(this.currentRequest);
            tempResponse.copyFrom(this.httpTransport.readResponse());
            // A retry that ends in a server error (500 or higher) is dropped, and the device keeps
            // the original 401 response.
            if (tempResponse.getStatusAsInt() < 500) {
              response.copyFrom(tempResponse);
            }
            this.impersonating = true;
            dispatchByStatus(response);
            this.impersonating = false;
            return;
          }
          catch (Throwable t) {
            t.fillInStackTrace();
            HttpLog.logStackTraceOfThrowable(t);
            sendServerError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"));
            return;
          }
      }
    }
    // With authentication support off, the challenge goes to the device unchanged.
    if (!this.authSupport) {
      return;
    }

    boolean throwException = false;
    String key = null;
    DeviceStorageRecord authenticationPending = null;
    String issuedFor;
    try {
      String challenge = "WWW-Authenticate";
      String authorization = "Authorization";
      if (isProxy) {
        challenge = "Proxy-Authenticate";
        authorization = "Proxy-Authorization";
        // For a proxy the key is authHost, which handleRequest builds as "HOST@address:port"
        // before processResponse runs; for an origin it is built from the request URL.
        key = this.authHost;
        issuedFor = "PROXY";
        this.clientContext = this.proxyContext;
      } else {
        key = buildHostKey(this.url);
        issuedFor = "ORIGIN";
        this.clientContext = this.serverContext;
      }
      // Expires timeoutMillis after now. It is stored whenever this pass ends without a finished
      // handshake, telling later requests that a sign-on for this target is still pending.
      authenticationPending = new DeviceStorageRecord(System.currentTimeMillis() + this.timeoutMillis, "AutenthicationPending", issuedFor);

      HttpHeader authHeader = response.getHeader(challenge);
      // A 401 or 407 without a challenge header cannot be answered. The device gets the cached
      // sign-on response for this key, if any.
      if (authHeader == null) {
        DeviceStorageRecord record = this.storage.get("INIT_SIGNON_" + key);
        if (record != null) {
          HttpResponse cachedResponse = (HttpResponse)record.getData();
          response.copyFrom(cachedResponse);
        }
        this.storage.add(authenticationPending);
        return;
      }

      String authName = authHeader.getValueAsString();
      // Set once a new security context has been established for this request
      boolean doAuthSucceed = false;
      GssAuthAction gssAuth = new GssAuthAction(this, key, this.deviceId, this.connectionId, this.secure);
      byte[] token = gssAuth.decodeToken(authHeader);
      String token64 = null;

      // An existing context means this is a follow-up round. The server's token continues it, and
      // an index error from a bad token is sent on as an empty token.
      if ((this.clientContext != null) && (token != null)) {
        try {
          byte[] tokBytes = this.clientContext.initSecContext(token, 0, token.length);
          token64 = new String(Base64.encode(tokBytes));
        }
        catch (ArrayIndexOutOfBoundsException e) {
          token64 = "";
        }
      } else {
        // First round: the challenge is saved and a 401 or 407 response for the device is built
        // from it, with a domain hint and the chosen scheme recorded in storage.
        String challengeToken = gssAuth.saveChallenge(authHeader);
        HttpResponse newResponse = gssAuth.createUnauthorizedResponse(this.currentRequest.getURL(), challenge, challengeToken);
        if (authHeader != null) {
          if ("Negotiate".equalsIgnoreCase(authName)) {
            // The domain hint prefers the Kerberos realm, then the NTLM domain, and is sent empty
            // when neither is configured.
            if ((this.defaultKerberosRealm != null) && (this.defaultKerberosRealm.length() > 0))
              newResponse.putHeader(new HttpHeader("x-rim-authenticate", "domain=" + this.defaultKerberosRealm));
            else if ((this.defaultNtlmDomain != null) && (this.defaultNtlmDomain.length() > 0))
              newResponse.putHeader(new HttpHeader("x-rim-authenticate", "domain=" + this.defaultNtlmDomain));
            else
              newResponse.putHeader(new HttpHeader("x-rim-authenticate", "domain="));
            if (isProxy)
              this.storage.add(new DeviceStorageRecord(System.currentTimeMillis() + this.timeoutMillis, "ProxyAuthenticationType", 
                authName));
            else
              this.storage.add(new DeviceStorageRecord(System.currentTimeMillis() + this.timeoutMillis, "ContentAuthenticationType", 
                authName));
          }
          else if ("NTLM".equalsIgnoreCase(authName)) {
            if ((this.defaultNtlmDomain != null) && (this.defaultNtlmDomain.length() > 0))
              newResponse.putHeader(new HttpHeader("x-rim-authenticate", "domain=" + this.defaultNtlmDomain));
            else {
              newResponse.putHeader(new HttpHeader("x-rim-authenticate", "domain="));
            }
            if (isProxy)
              this.storage.add(new DeviceStorageRecord(System.currentTimeMillis() + this.timeoutMillis, "ProxyAuthenticationType", 
                authName));
            else
              this.storage.add(new DeviceStorageRecord(System.currentTimeMillis() + this.timeoutMillis, "ContentAuthenticationType", 
                authName));
          }
          else if (authName.toLowerCase().startsWith("Basic".toLowerCase())) {
            if (isProxy)
              this.storage.add(new DeviceStorageRecord(System.currentTimeMillis() + this.timeoutMillis, "ProxyAuthenticationType", "Basic"));
            else {
              this.storage.add(new DeviceStorageRecord(System.currentTimeMillis() + this.timeoutMillis, "ContentAuthenticationType", "Basic"));
            }
          }
        }
        // When cookie support is off the device manages its own cookies, so the server's
        // Set-Cookie and Set-Cookie2 headers are carried over into the replacement response.
        if (this.cookieSupport) {
          response.copyFrom(newResponse);
        } else {
          HttpHeader origCookieHeader = response.getHeader("Set-Cookie");
          HttpHeader origCookie2Header = response.getHeader("Set-Cookie2");
          response.copyFrom(newResponse);
          if (origCookieHeader != null)
            response.setHeader(origCookieHeader);
          if (origCookie2Header != null)
            response.setHeader(origCookie2Header);
        }
        this.response = getResponse();
        this.response.copyFrom(newResponse);
        // Kept under "INIT_SIGNON_" plus the key so later requests and failure paths can resend
        // the same challenge to the device.
        DeviceStorageRecord newRecord = new DeviceStorageRecord("INIT_SIGNON_" + key, newResponse);
        this.storage.add(newRecord);
        Subject subject = null;
        if (isProxy)
          subject = gssAuth.login(this.url, key, this.authScheme, this.authRealm);
        else {
          subject = gssAuth.login(this.url, key, null, null);
        }

        // No credentials are available, so the device gets the challenge. For a proxy, the URL and
        // proxy pair are remembered under "LastProxy" so a later request can reuse them.
        if (subject == null) {
          this.storage.add(authenticationPending);
          if (isProxy) {
            DeviceStorageInterface ds = DeviceStorage.getDeviceStorageFor(this.deviceId);
            DeviceStorageRecord dsr = ds.get("LastProxy");
            Pair proxy = new Pair(this.url, this.httpTransport.getProxy());
            if (dsr == null)
              ds.add(new DeviceStorageRecord("LastProxy", proxy));
            else {
              dsr.setData(proxy);
            }
          }
          return;
        }

        // Running gssAuth under the subject is expected to set clientContext; a null context
        // afterwards is reported as a failure.
        Subject.doAs(subject, gssAuth);
        if (this.clientContext == null) {
          String exceptionText = LogHelper.getResource("NULL_GSS_CONTEXT");
          throw new Exception(exceptionText);
        }

        if (isProxy) {
          this.proxyContext = this.clientContext;
        } else {
          this.serverContext = this.clientContext;
        }

        // The initial token is made without server input, and the new context is saved as the
        // proxy or server context for later rounds.
        byte[] tokBytes = this.clientContext.initSecContext(null, 0, 0);
        doAuthSucceed = true;
        token64 = new String(Base64.encode(tokBytes));
      }

      if (this.currentRequest.hasHeader(authorization))
        this.currentRequest.removeHeader(authorization);
      String headerValue = gssAuth.selectedMechanism() + " " + token64;
      HttpHeader newHeader = new HttpHeader(authorization, headerValue);
      this.currentRequest.putHeader(newHeader);
      // Any scheme other than Basic needs the handshake to stay on one connection, so Keep-Alive
      // replaces any Connection (and, for a proxy, Proxy-Connection) value.
      if (!headerValue.toLowerCase().startsWith("basic ")) {
        if (this.currentRequest.hasHeader("Connection")) {
          this.currentRequest.removeHeader("Connection");
        }
        newHeader = new HttpHeader("Connection", "Keep-Alive");
        this.currentRequest.putHeader(newHeader);

        if (isProxy) {
          if (this.currentRequest.hasHeader("Proxy-Connection")) {
            this.currentRequest.removeHeader("Proxy-Connection");
          }
          newHeader = new HttpHeader("Proxy-Connection", "Keep-Alive");
          this.currentRequest.putHeader(newHeader);
        }
      }

      this.httpTransport.setSecure(this.secure);
      // A new context sends through prepareRequest while a continued one uses sendRequest; both
      // are followed by readResponse below.
      if (doAuthSucceed) {
        this.httpTransport.prepareRequest(this.currentRequest);
      } else {
        this.httpTransport.sendRequest(this.currentRequest);
      }

      HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.sentToServerLabel, this.currentRequest, this.deviceId, this.connectionId, this.secure);
      response.copyFrom(this.httpTransport.readResponse());
      HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.receivedFromServerLabel, response, this.currentRequest, this.deviceId, this.connectionId, 
        this.secure, this.closed);
      // After a redirect the status history is cleared so 401s from the new target are counted
      // from zero.
      if (this.httpTransport.isRedirected()) {
        this.httpTransport.setRedirected(false);
        this.retryCount = 0;
        this.errorCount = 0;
        this.attemptCount = 0;
      }

      // Give up when the last statuses show the same challenge repeating, or when retries run out
      int value = response.getStatusAsInt();
      // Statuses are read as a window: retryCount, errorCount and attemptCount hold the three
      // previous statuses, oldest first. With credentials from configuration, or for a proxy, it
      // stops after four 401s in a row, after four 407s in a row (only the last three are
      // compared), after the sequence 407, 401, 401, 407, or when authRetriesLeft reaches 0. An
      // origin request without configured credentials stops on two 401s in a row.
      if (this.credentialsFromConfig) {
        if (((this.retryCount == 401) && (this.retryCount == this.errorCount) && (this.errorCount == this.attemptCount) && (this.attemptCount == value)) || ((this.errorCount == 407) && 
          (this.errorCount == this.attemptCount) && (this.attemptCount == value)) || ((this.retryCount == 407) && 
          (this.errorCount == 401) && (this.attemptCount == 401) && (value == 407)) || 
          (this.authRetriesLeft == 0))
        {
          throwException = true;
        }
      }
      else if ((isProxy) && (((this.retryCount == 401) && (this.retryCount == this.errorCount) && (this.errorCount == this.attemptCount) && (this.attemptCount == value)) || ((this.errorCount == 407) && 
        (this.errorCount == this.attemptCount) && (this.attemptCount == value)) || ((this.retryCount == 407) && 
        (this.errorCount == 401) && (this.attemptCount == 401) && (value == 407)) || 
        (this.authRetriesLeft == 0)) || 
        (!isProxy) && (((this.attemptCount == 401) && (value == 401)) || 
        (this.authRetriesLeft == 0)))
      {
        throwException = true;
      }

      // Moves the window along one step; for example, history 0, 0, 401 with a new 401 becomes 0,
      // 401, 401.
      this.retryCount = this.errorCount;
      this.errorCount = this.attemptCount;
      this.attemptCount = value;
      this.authRetriesLeft -= 1;
    }
    catch (PrivilegedActionException e)
    {
      throwException = true;
    } catch (GSSException e) {
      throwException = true;
    } catch (HttpResponseException e) {
      throwException = true;
    } catch (Throwable e) {
      e.fillInStackTrace();
      throwException = true;
      HttpLog.logStackTraceOfThrowable(e);
      sendServerError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"));
    }

    // On giving up, the cached subject and context for this key are dropped so the next attempt
    // starts fresh. The device gets the stored challenge, and a failure is counted only if a
    // request was marked pending.
    if (throwException)
    {
      SubjectCache cache = SubjectCache.getSessionCache(this.storage, false);
      if (cache != null) {
        cache.remove(key);
      }
      this.clientContext = null;
      DeviceStorageRecord record = this.storage.get("INIT_SIGNON_" + key);
      if (record != null) {
        HttpResponse cachedResponse = (HttpResponse)record.getData();
        response.copyFrom(cachedResponse);
      }
      this.storage.add(authenticationPending);

      if (this.storage.get("RequestPending") != null) {
        StatisticsLogger.increment("DeviceAuthenticationFailures");
      }
      return;
    }

    dispatchByStatus(response);
  }

  /**
   * A 101 Switching Protocols response is passed to handleSwitchingProtocols, which does nothing.
   * Any other 1xx is left unchanged.
   */
  private void handleInformational(HttpResponse response)
  {
    switch (response.getStatusAsInt()) {
    case 100:
      processBufferedResponse(response);
      break;
    case 101:
      handleSwitchingProtocols(response);
    }

    this.storage.remove("LastProxy");
  }

  /**
   * A 2xx response ends authentication, so the retry budget is refilled, any remembered proxy is
   * dropped, and stray challenge headers are removed before the device sees them.
   */
  private void handleSuccess(HttpResponse response)
  {
    this.authRetriesLeft = 18;
    this.storage.remove("LastProxy");

    if (response.hasHeader("WWW-Authenticate")) {
      response.removeHeader("WWW-Authenticate");
    }
    if (response.hasHeader("Proxy-Authenticate")) {
      response.removeHeader("Proxy-Authenticate");
    }

    // Tag the content with a SHA-1 based ETag and answer 304 when the device already holds it
    if (response.getStatusAsInt() == 200) {
      // The quoted ETag is 40 uppercase hex digits for the 20 SHA-1 bytes; a byte 0x0A gives "0A",
      // because single-digit parts are padded with a zero. The HexFormatter result is replaced by
      // this string.
      String hexDigits = null;
      MessageDigest digester = null;
      try {
        digester = MessageDigest.getInstance("SHA-1");
        byte[] content = response.getContent();
        if ((digester != null) && (content != null) && (content.length > 0)) {
          byte[] hash = digester.digest(content);
          hexDigits = HexFormatter.toHex(hash).toString();
          StringBuilder sb = new StringBuilder();
          sb.append('"');
          for (int i = 0; i < hash.length; i++) {
            String part = Integer.toHexString(hash[i] & 0xFF).toUpperCase();
            switch (part.length()) {
            case 1:
              sb.append('0');
              sb.append(part);
              break;
            case 2:
              sb.append(part);
              break;
            }
          }

          sb.append('"');
          hexDigits = sb.toString();
        }
      } catch (NoSuchAlgorithmException nsae) {
      }
      // If the device sends the same value in x-rim-if-None-Match, the body is replaced by an
      // empty 304. The ETag header is added either way.
      if (hexDigits != null) {
        HttpHeader header = this.currentRequest.getHeader("x-rim-if-None-Match");
        if ((header != null) && (hexDigits.equals(header.getValue()))) {
          response.setStatus(304);
          response.setContent(null);
          if (response.hasHeader("Content-Type"))
            response.removeHeader("Content-Type");
          if (response.hasHeader("Content-Length"))
            response.removeHeader("Content-Length");
        }
        response.putHeader(new HttpHeader("x-rim-etag", hexDigits));
      }
    }
    reportHealth(1);
  }
  private void handleRedirect(HttpResponse response) {
    this.storage.remove("LastProxy");
  }
  /**
   * 400 and 404 count as errors and report the pool unhealthy. 401 and 407 go to authentication,
   * and only 407 keeps "LastProxy" so the proxy can be reused. Any other 4xx reports unhealthy
   * without counting.
   */
  private void handleClientError(HttpResponse response) {
    switch (response.getStatusAsInt()) {
    case 400:
      StatisticsLogger.increment("HTTP_400_404_500_Errors");
      this.storage.remove("LastProxy");
      reportHealth(0);
      break;
    case 401:
      handleAuthentication(response, false);
      this.storage.remove("LastProxy");
      break;
    case 404:
      StatisticsLogger.increment("HTTP_400_404_500_Errors");
      this.storage.remove("LastProxy");
      reportHealth(0);
      break;
    case 407:
      handleAuthentication(response, true);
      break;
    default:
      this.storage.remove("LastProxy");
      reportHealth(0);
    }
  }

  private void handleServerError(HttpResponse response) {
    StatisticsLogger.increment("HTTP_400_404_500_Errors");
    this.storage.remove("LastProxy");
    reportHealth(0);
  }

  /**
   * Sets up the servlet path without device streams: it configures the transport from properties
   * and uses the storage returned for a null device id. Must be called before service.
   */
  public void initialize2(HttpRequest request, String host, int port, String deviceIdentifier, int connId)
  {
    RimPublicProperties rpp = RimPublicProperties.getInstance();
    setDeviceIdentificationString(deviceIdentifier);
    setConnectionId(connId);

    if (rpp != null) {
      this.httpTransport = new HttpConnection2();
      this.httpTransport.setSecure(this.secure);
      this.httpTransport.setInstanceHostname(host);
      this.httpTransport.setInstancePort(port);
      this.httpTransport.setTimeOut(rpp.getIntProperty("application.handler.http.server.connection.timeout", serverTimeout));
      // The connect timeout defaults to 7000 ms, and the connection timeout defaults to
      // serverTimeout (120000 ms).
      this.httpTransport.setConnectTimeout(RimPublicProperties.getInstance().getIntProperty("application.handler.http.server.connect.timeout", 7000));

      this.cookieSupport = rpp.getBooleanProperty("application.handler.http.CookieSupport", false);
      this.authSupport = rpp.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
      // Authentication records default to expiring one hour (3600000 ms) after creation.
      this.timeoutMillis = rpp.getLongProperty("application.handler.http.AuthenticationTimeout", 3600000L);
    } else {
      this.cookieSupport = false;
      this.authSupport = false;
    }
    this.storage = DeviceStorage.getDeviceStorageFor(null);
  }

  /**
   * Same setup as accept, but the caller provides the streams and reads the request; the server
   * host and port come from the packet protocol, and the connection id is the device connection's
   * port.
   */
  public void initializeStreams(DataInputStream in, DataOutputStream out, Connection2 con, PacketProtocol pp)
  {
    RimPublicProperties pp2 = RimPublicProperties.getInstance();

    if (pp2 != null) {
      TcpProtocol tcpp = (TcpProtocol)pp;
      this.httpTransport = new HttpConnection2();
      this.httpTransport.setSecure(this.secure);

      this.httpTransport.setInstanceHostname(tcpp.getHostAddress());
      this.httpTransport.setInstancePort(tcpp.getPortNumber());
      this.httpTransport.setTimeOut(pp2.getIntProperty("application.handler.http.server.connection.timeout", serverTimeout));
      this.httpTransport.setConnectTimeout(RimPublicProperties.getInstance().getIntProperty("application.handler.http.server.connect.timeout", 7000));

      this.cookieSupport = pp2.getBooleanProperty("application.handler.http.CookieSupport", false);
      this.authSupport = pp2.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
      this.timeoutMillis = pp2.getLongProperty("application.handler.http.AuthenticationTimeout", 3600000L);
    } else {
      this.cookieSupport = false;
      this.authSupport = false;
    }
    this.deviceConnection = ((StreamConnection)con);
    this.storage = DeviceStorage.getDeviceStorageFor(this.deviceConnection.getDeviceIdentificationString());
    this.inputStream = in;
    this.outputStream = out;
    this.connectionId = this.deviceConnection.getPort();
    this.deviceId = this.deviceConnection.getDeviceIdentificationString();
  }

  /**
   * Device path: configures the transport and the device timeout, then reads the request from the
   * device stream. started is set only after the read succeeds, so a failed read still lets
   * isExpired report a handshake timeout.
   */
  @Override
  public void accept(Connection2 con, PacketProtocol pp, AbstractConnection connection)
    throws IOException
  {
    RimPublicProperties rpp = RimPublicProperties.getInstance();

    if (rpp != null) {
      this.deviceConnection = ((StreamConnection)con);
      TcpProtocol tcpp = (TcpProtocol)pp;
      this.httpTransport = new HttpConnection2();
      this.httpTransport.setSecure(this.secure);

      this.httpTransport.setInstanceHostname(tcpp.getHostAddress());
      this.httpTransport.setInstancePort(tcpp.getPortNumber());
      this.httpTransport.setTimeOut(rpp.getIntProperty("application.handler.http.server.connection.timeout", serverTimeout));
      this.httpTransport.setConnectTimeout(RimPublicProperties.getInstance().getIntProperty("application.handler.http.server.connect.timeout", 7000));

      this.cookieSupport = rpp.getBooleanProperty("application.handler.http.CookieSupport", false);
      this.authSupport = rpp.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
      this.timeoutMillis = rpp.getLongProperty("application.handler.http.AuthenticationTimeout", 3600000L);
      this.deviceConnection.setTimeOut(rpp.getIntProperty("application.handler.http.device.connection.timeout", deviceTimeout));
    } else {
      this.cookieSupport = false;
      this.authSupport = false;
    }
    this.storage = DeviceStorage.getDeviceStorageFor(this.deviceConnection.getDeviceIdentificationString());
    this.inputStream = this.deviceConnection.getDataInput();
    this.outputStream = this.deviceConnection.getDataOutput();
    this.connectionId = this.deviceConnection.getPort();
    this.deviceId = this.deviceConnection.getDeviceIdentificationString();

    this.connection = connection;

    this.currentRequest = getRequest();
    readRequest(this.currentRequest, this.inputStream);
    this.started = true;
  }

  /**
   * Sends the device the stored sign-on challenge for this key if there is one, otherwise an empty
   * 401.
   */
  protected void restoreOrUnauthorized(HttpResponse response, String host)
  {
    DeviceStorageRecord authenticationRecord = this.storage.get("INIT_SIGNON_" + host);
    if (authenticationRecord != null) {
      HttpResponse authResponse = (HttpResponse)authenticationRecord.getData();
      response.copyFrom(authResponse);
    } else {
      response.resetState();
      response.setVersion("HTTP/1.0");
      response.setStatus(401);
      response.setContentType("text/plain");
      response.setContentLength(0);
      response.setContent(null);
    }
  }

  protected void sendBadRequest(HttpResponse response, String statusLine)
  {
    sendError(response, statusLine, 400);
  }

  protected void sendForbidden(HttpResponse response, String statusLine)
  {
    sendError(response, statusLine, 403);
  }

  protected void sendServerError(HttpResponse response, String statusLine)
  {
    sendError(response, statusLine, 500);
  }

  private void sendNotAcceptable(HttpResponse response, String statusLine) {
    sendError(response, statusLine, 406);
  }

  private void sendBadGateway(HttpResponse response) {
    sendError(response, null, 502);
  }

  /**
   * Resets the response to a plain-text HTTP/1.0 error; the status line becomes the body, encoded
   * with the platform's default charset, and a null line gives an empty body with length 0.
   */
  private void sendError(HttpResponse response, String statusLine, int statusCode)
  {
    response.resetState();
    response.setVersion("HTTP/1.0");
    response.setStatus(statusCode);
    response.setContentType("text/plain");
    if (statusLine != null) {
      byte[] content = statusLine.getBytes();
      response.setContentLength(content.length);
      response.setContent(content);
    } else {
      response.setContentLength(0);
      response.setContent(null);
    }
  }

  protected void filterAcceptHeader(HttpRequest request)
  {
    boolean addWildCards = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.acceptAll", true);

    HttpHeader header = request.getHeader("Accept");
    if (header == null) {
      return;
    }

    String val = header.getCombinedValues();
    // The original values are saved here and in x-rim-original-accept before any line is changed.
    this.originalAccept = new HttpHeader(header.getName(), val);
    request.setHeader(new HttpHeader("x-rim-original-accept", val));

    while (header != null) {
      boolean added = false;

      String temp = header.getValue();
      if (temp != null) {
        MediaTypesOrderedList orderedList = new MediaTypesOrderedList();

        String fullAccept = temp.trim();
        orderedList.add(fullAccept);

        StringTokenizer tok1 = new StringTokenizer(fullAccept, ",");
        while (tok1.hasMoreTokens()) {
          String specificAccept = tok1.nextToken().trim();
          MediaType mType = new MediaType(specificAccept);

          String hookToTypes = HttpContentTranscodersList.getAcceptLineFor(mType);
          if (hookToTypes != null) {
            StringTokenizer tok2 = new StringTokenizer(hookToTypes, ",");
            while (tok2.hasMoreTokens()) {
              String typeValue = tok2.nextToken().trim();
              if (isTypeAccepted(typeValue)) {
                if (addWildCards) {
                  if (!added) {
                    if (!orderedList.hasMediaRange("*/*")) {
                      orderedList.add("*/*;q=0.001");
                    }
                    added = true;
                  }
                }
                else
                  orderedList.add(typeValue);
              }
            }
          }
        }
        header.setValue(orderedList.toString());
      }
      header = header.getNextHeader();
    }
  }
  /**
   * Returns null when the request should be sent to the server, or a ready error response for the
   * device. On the way it sets the URL and secure flag, adds or removes identity headers, records
   * device details in storage, and selects transcoding, Accept filtering, authentication and
   * cookies.
   */
  private HttpResponse prepareRequest(HttpRequest request) throws MalformedURLException, PrivilegedActionException, GSSException, HttpContentTranscoderException {
    if (request.isValid()) {
      request.setSecure(this.secure);

      HttpHeader header = request.getHeader("x-rim-conttime");
      HttpResponse response;
      if (header != null) {
        String val = header.getValue().trim();
        if (val.length() != 0) {
          try {
            // The device's delay is reduced by 2000 ms but never falls below pendingMsgTimeout;
            // for example, with the default 8000, a value of 30000 gives 28000, and 5000 gives
            // 8000.
            this.continueDelay = Math.max(Integer.parseInt(val) - 2000, pendingMsgTimeout);
            this.continuePending = (this.continueDelay > 0L);
          } catch (NumberFormatException nfe) {
          }
        }
      }
      HttpHeader hostHeader = request.getHeader("Host");
      HttpHeader profileHeader = request.getHeader("profile");

      if (hostHeader != null) {
        String val = hostHeader.getValue().trim();
        if (val.length() != 0) {
          String host = this.httpTransport.getInstanceHostname();
          int port = this.httpTransport.getInstancePort();
          // "host:8443" splits into host and port 8443. Without a port the transport's instance
          // port is kept. A non-numeric port throws NumberFormatException, which handleRequest
          // maps to a 500.
          StringTokenizer tok = new StringTokenizer(val, ":");
          if (tok.hasMoreTokens()) {
            host = tok.nextToken();
            if (tok.hasMoreTokens()) {
              port = Integer.parseInt(tok.nextToken());
              // A port listed in httpsPorts makes the request HTTPS only when the device sent no
              // profile header.
              if ((profileHeader == null) && (httpsPorts.contains(new Integer(port)))) {
                this.secure = true;
                this.httpTransport.setSecure(true);
              }
            }
          }
          if (this.secure)
            this.url = new URL("https", host, port, request.getRequestURI());
          else {
            this.url = new URL("http", host, port, request.getRequestURI());
          }

          if ((!Text.isNullOrEmpty(this.deviceId)) && (host != null) && (matchesHeaderDomain(host))) {
            boolean pinNeeded = (headerFlags & 0x1) != 0;
            boolean emailNeeded = (headerFlags & 0x2) != 0;
            boolean guidNeeded = (headerFlags & 0x4) != 0;
            String email = null;

            // If no email is mapped for the device, the PIN header is sent in its place.
            if (emailNeeded) {
              email = DeviceMappings.getInstance().getEmail2(this.deviceId);
              if (email == null)
                pinNeeded = true;
              else {
                request.putHeader(new HttpHeader("Rim-device-email", email));
              }
            }
            if (pinNeeded) {
              if (srpCapability) {
                String pin = DeviceMappings.getInstance().getRecord(this.deviceId).getPIN();
                request.putHeader(new HttpHeader("Rim-device-id", pin));
              } else {
                request.putHeader(new HttpHeader("Rim-device-id", this.deviceId));
              }
            }
            if (guidNeeded)
              request.putHeader(new HttpHeader("Rim-device-guid", RimPublicProperties.getInstance().getProperty("SRP.GUID")));
          } else {
            // Hosts outside the configured domains, or requests without a device id, have these
            // headers removed so identity headers from the device are not passed on.
            request.removeHeader("Rim-device-id");
            request.removeHeader("Rim-device-email");
          }
        } else {
          this.url = new URL(request.getRequestURI());
        }
      } else {
        this.url = new URL(request.getRequestURI());
      }
      // Unless the device asked otherwise, the server connection is closed after this response.
      if (!request.hasHeader("Connection")) {
        request.setHeader(new HttpHeader("Connection", "close"));
      }
      if (request.hasHeader("x-rim-request-priority")) {
        if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
          SharedLogger.log(LogService.LEVEL_ALL, "Priority header for connectionId: " + getConnectionId());
        }
        this.deviceConnection.setPriority(true);
      }
      if (this.secure) {
        if (request.hasHeader("Host")) {
          String hostValue = request.getHeader("Host").getValue();
          DeviceStorageRecord trustStore = this.storage.get("InstanceTrustStore");
          HashSet hostTrusts = null;
          // A trust-all request adds its host to a set that lives in storage for a short time; a
          // later request to a host in that set inherits trust-all.
          if (request.getInstanceCertTrustAll())
          {
            if (trustStore == null) {
              hostTrusts = new HashSet(3);

              Calendar cal = Calendar.getInstance();
              // Calendar field 12 is MINUTE, so the record expires one minute after it is created.
              cal.add(12, 1);
              DeviceStorageRecord record = new DeviceStorageRecord(cal.getTimeInMillis(), "InstanceTrustStore", hostTrusts);
              this.storage.add(record);
            } else {
              hostTrusts = (HashSet)trustStore.getData();
            }
            hostTrusts.add(hostValue);
          }
          else if ((trustStore != null) && (((HashSet)trustStore.getData()).contains(hostValue))) {
            request.setInstanceCertTrustAll(true);
          }
        }

        HttpHeader httpsRedirectHeader = request.getHeader("x-rim-redirect-https");
        // With a profile header and no x-rim-redirect-https, HTTPS redirects are returned to the
        // device instead of being followed.
        if ((profileHeader != null) && (httpsRedirectHeader == null)) {
          this.httpTransport.setFollowRedirects(false);
        } else {
          this.httpTransport.setFollowRedirects(true);
          request.removeHeader("x-rim-redirect-https");
        }
        this.httpTransport.setTrustAll(request.getInstanceCertTrustAll());
      }
      HttpHeader acceptHeader = request.getHeader("Accept");
      if (acceptHeader != null) {
        this.acceptHeaderValue = acceptHeader.getCombinedValues();
        if (this.acceptHeaderValue != null) {
          if (this.acceptHeaderValue.length() == 0) {
            this.acceptHeaderValue = "*/*";
            request.putHeader(new HttpHeader("Accept", this.acceptHeaderValue));
          } else if (MimeTypes.isFilterConfigured()) {
            StringBuilder sb = new StringBuilder();
            String[] values = this.acceptHeaderValue.split(",");

            for (String type : values) {
              if (MimeTypes.isUnacceptable(type)) {
                if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL))
                  HttpLog.log(LogService.LEVEL_ALL, "removing media type " + type);
              }
              else {
                sb.append(type.trim());
                sb.append(',');
              }
            }
            int size = sb.length();
            if (size == 0)
              this.acceptHeaderValue = "*/*";
            else if (sb.charAt(size - 1) == ',')
            {
              sb.deleteCharAt(size - 1);
              this.acceptHeaderValue = sb.toString();
            } else {
              this.acceptHeaderValue = sb.toString();
            }
            request.putHeader(new HttpHeader("Accept", this.acceptHeaderValue));
          }
        }

      }
      else
      {
        this.acceptHeaderValue = "*/*";
        request.putHeader(new HttpHeader("Accept", this.acceptHeaderValue));
      }

      this.acceptHeaderValue = this.acceptHeaderValue.trim();

      // Gateway properties and the x-rim-via value are kept in device storage and replaced only
      // when they change.
      HttpHeader headerPairs = request.getHeader("x-rim-gw-properties");
      if (headerPairs != null) {
        String pairs = headerPairs.getValue();
        DeviceStorageRecord gwRecord = this.storage.get("GWProperties");
        if ((gwRecord == null) || (!((String)gwRecord.getData()).equals(pairs)))
          this.storage
            .add(new DeviceStorageRecord("GWProperties", 
            pairs));
      }
      HttpHeader viaHeader = request.getHeader("x-rim-via");
      Matcher uaProfileMatcher;
      if (viaHeader != null) {
        String viaValue = viaHeader.getValue();
        DeviceStorageRecord record = this.storage.get("RimVia");
        if ((record == null) || (!((String)record.getData()).equals(viaValue))) {
          this.storage.add(new DeviceStorageRecord("RimVia", viaValue));
        }
        // The attributes between the parentheses are separated by semicolons. redir=1 stops
        // redirects from being followed and cookie=1 turns cookie support off.
        int openPar = viaValue.indexOf("(");
        int closePar = viaValue.indexOf(")");
        if ((openPar != -1) && (closePar != -1)) {
          String rimVia = viaValue.substring(openPar + 1, closePar);
          this.httpTransport.setFollowRedirects(!"1".equals(ProtocolUtilities.getAttributeValue(rimVia, "redir", ";")));
          this.cookieSupport = (!"1".equals(ProtocolUtilities.getAttributeValue(rimVia, "cookie", ";")));
        }
      }
      String userAgentStr = null;
      HttpHeader userAgent = request.getHeader("User-Agent");
      // The Via value is mdsPrefix, viaPrefix and the version; a request whose User-Agent equals
      // the configured match string also gets ",<prefix>host:port" for the configured web server
      // listener.
      StringBuilder via = new StringBuilder(mdsPrefix).append(viaPrefix).append(Version.getVersionString());
      if (userAgent != null) {
        userAgentStr = userAgent.getValueAsString().trim();

        DeviceStorageRecord record = this.storage.get("UserAgent");
        if ((record == null) || (!((String)record.getData()).equals(userAgentStr)))
          this.storage
            .add(new DeviceStorageRecord("UserAgent", 
            userAgentStr));
        if (userAgentMatch.equalsIgnoreCase(userAgentStr)) {
          String host = RimPublicProperties.getInstance().getProperty("WebServer.listen.host");
          String portStr = RimPublicProperties.getInstance().getProperty("WebServer.listen.port");
          if (host != null) {
            via.append(',').append(mdsPrefix).append(host);
            if (portStr != null)
              via.append(':').append(portStr);
          }
        }
      }
      request.setHeader(new HttpHeader("Via", via.toString()));
      HttpHeader ucsHint = request.getHeader("x-rim-transcode-content");

      if (profileHeader != null) {
        String profileUrl = profileHeader.getValue();
        DeviceStorageRecord record = this.storage.get("DeviceProfile");
        if ((record == null) || (!((String)record.getData()).equals(profileUrl))) {
          this.storage.add(new DeviceStorageRecord("DeviceProfile", profileUrl));
        }
        uaProfileMatcher = uaProfilePattern.matcher(profileUrl);
        // The version number packs major, minor and micro as major*1000000 + minor*1000 + micro;
        // for example 4.5.0 gives 4005000, and 3.6.1 gives 3006001.
        if (uaProfileMatcher.matches()) {
          int count = uaProfileMatcher.groupCount();
          if (count == 4) {
            String make = uaProfileMatcher.group(1);
            int major = Integer.parseInt(uaProfileMatcher.group(2));
            int minor = Integer.parseInt(uaProfileMatcher.group(3));
            int micro = Integer.parseInt(uaProfileMatcher.group(4));
            // The compression code is stored once per device and not recomputed on later requests.
            if (!this.storage.contains("CompressionVersion")) {
              int version = CodebookCache.getInstance().compressionCodeFor(major, minor, micro);
              DeviceStorageRecord cRecord = new DeviceStorageRecord("CompressionVersion", new Integer(version));
              this.storage.add(cRecord);
            }
            int version = major * 1000000 + minor * 1000 + micro;
            DeviceStorageRecord vRecord = new DeviceStorageRecord("DeviceVersion", new Integer(version));
            this.storage.add(vRecord);
            // From 3006001 on, the device names its transcodable types in the hint header. Older
            // versions accept every type, and from 3008000 on, cookies and redirects are left to
            // the device.
            if ((version >= 3006001) && (ucsHint != null))
              addAcceptedTypes(ucsHint.getValueAsString());
            else if (version < 3006001) {
              this.acceptedTypes.add("*/*");
            }
            if (version >= 3008000) {
              this.cookieSupport = false;
              this.httpTransport.setFollowRedirects(false);
            }
          }
        } else if (ucsHint != null)
          addAcceptedTypes(ucsHint.getValueAsString());
      }
      else if (ucsHint != null)
        addAcceptedTypes(ucsHint.getValueAsString());
      else if ((userAgentStr != null) && (userAgentStr.startsWith("BlackBerry"))) {
        this.acceptedTypes.add("*/*");
      }
      // The transcoder named in Content-Transcoder is removed from the request, converts the
      // request before it is sent, and turns off Accept filtering.
      HttpHeader cTranscoder = request.getHeader("Content-Transcoder");
      if (cTranscoder != null) {
        request.removeHeader(cTranscoder);
        this.transcoderName = cTranscoder.getValue();
        if (this.transcoderName == null) {
          response = getResponse();
          sendBadRequest(response, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + this.transcoderName + "]");
          return response;
        }

      }

      String transcoderToUse = null;

      if (this.transcoderName != null) {
        transcoderToUse = this.transcoderName;
      }
      if (transcoderToUse != null) {
        this.transcoder = HttpContentTranscodersList.create(transcoderToUse);
        if (this.transcoder == null) {
          response = getResponse();
          sendBadRequest(response, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") + "[" + transcoderToUse + "]");
          return response;
        }

        this.transcoder.setURL(this.url);
        this.transcoder.transcodeDevice(request, null);
      }

      if (this.transcoderName == null) {
        filterAcceptHeader(request);
      }
      HttpHeader authHeader = null;

      // A true passthrough header turns proxy-side authentication off for this request.
      if (request.hasHeader("x-rim-authentication-passthrough")) {
        this.authSupport = (!request.getHeader("x-rim-authentication-passthrough").getValueAsBoolean());
      }
      if (request.hasHeader("Authorization"))
        authHeader = request.getHeader("Authorization");
      else if (request.hasHeader("Proxy-Authorization")) {
        authHeader = request.getHeader("Proxy-Authorization");
      }
      // A non-null key from authenticate means the device must be answered now, either with the
      // stored sign-on response or with an empty 401, without contacting the server.
      if ((authHeader != null) && (this.authSupport)) {
        String newKey = authenticate(authHeader, request);
        if (newKey != null) {
          response = getResponse();
          restoreOrUnauthorized(response, newKey);
          return response;
        }
      }

      addCookies(request);
    } else {
      HttpResponse response = getResponse();
      sendBadRequest(response, LogHelper.getResource("BAD_REQUEST_BB") + " [" + this.deviceId + "]");
      return response;
    }
    return null;
  }

  /**
   * Applies the handler's rules to the server response before it is sent. Only the first
   * Content-Type value is kept, and when there is none the type is sniffed from the body. An
   * unacceptable type becomes a 406. Cookies are stored, the status is dispatched, then size
   * limits and transcoding follow.
   */
  private void processResponse(HttpResponse response) throws IOException {
    this.continuePending = false;
    HttpHeader header = response.getHeader("Content-Type");
    String type = null;
    if (header != null) {
      type = header.getValue();
      if (header.getNextHeader() != null) {
        header.setNextHeader(null);
        if (HttpLog.isLoggingEnabled(LogService.LEVEL_ALL))
          HttpLog.log(LogService.LEVEL_ALL, "dropping other content-type header values");
      }
    }
    else {
      type = ContentSniffer.detectContentType(response.getContent());
    }

    if (MimeTypes.isUnacceptable(type)) {
      StringBuilder sb = new StringBuilder();
      sb.append(response.getStatusAsInt()).append(new StringBuilder(": ").append(ResourceKeys.acceptContentKey).append(" [").toString()).append(type).append(']');
      sendNotAcceptable(response, sb.toString());
      return;
    }
    DeviceStorageRecord cookieRecord = this.storage.get("CookieStore");
    CookieStore2 cookieStore = null;

    // Cookies are parsed before dispatch and again after, because an authentication retry inside
    // dispatchByStatus may replace the response with one that sets new cookies; both times they
    // are removed so only the stored cookies reach the device.
    if (this.cookieSupport) {
      if (cookieRecord == null) {
        cookieStore = new CookieStore2(this.deviceId);
        cookieRecord = new DeviceStorageRecord("CookieStore", cookieStore);
        this.storage.add(cookieRecord);
      }
      cookieStore = (CookieStore2)cookieRecord.getData();

      cookieStore.parseSetCookieHeader(this.currentRequest, response);
      response.removeHeader("set-cookie");
      response.removeHeader("set-cookie2");
    }

    dispatchByStatus(response);

    if (this.cookieSupport) {
      cookieStore.parseSetCookieHeader(this.currentRequest, response);
      response.removeHeader("set-cookie");
      response.removeHeader("set-cookie2");
    }

    // Runs before transcoding and again after it, because transcoding can change the content type
    // and therefore the limit.
    applyContentTypeLimit(response);

    if ((this.ucsTranscoding) && (response.hasContent()))
      transcodeContent(response);
    if (!response.isContentSent()) {
      applyContentTypeLimit(response);
      truncateIfNeeded(response);
    }
  }

  protected void applyContentTypeLimit(HttpResponse response) {
    HttpHeader header = response.getHeader("Content-Type");
    // a request from a servlet (initialize2) has no device connection and so no device limit
    if (header != null && this.connection != null) {
      // The configured limit is in kilobytes; for example 64 sets 65536 bytes, and a limit of zero
      // leaves the connection unchanged.
      int bytesToSend = MimeTypes.getMaxSendKBytes(header.getValue()) * 1024;
      if (bytesToSend > 0)
        this.connection.setStatus(bytesToSend);
    }
  }

  // Answers 413 when the body does not fit into the connection's limit, less room for headers
  protected void truncateIfNeeded(HttpResponse response)
  {
    if (this.connection == null) {
      return;
    }
    // The value from getRetryCount, less 2048 bytes, is the budget. For example, 10000 leaves
    // 7952, so an 8000-byte body is replaced with a 413. Without a body, the Content-Length header
    // is compared instead.
    int bytesPossibly = this.connection.getRetryCount();
    bytesPossibly -= 2048;

    byte[] content = response.getContent();
    if (content == null) {
      if (bytesPossibly > response.getContentLength())
        return;
    }
    else if (bytesPossibly > content.length)
    {
      return;
    }

    sendTruncated(response);
  }

  protected void sendTruncated(HttpResponse response)
  {
    StatisticsLogger.increment("ConnectionsTruncated");
    response.resetState();
    response.setVersion("HTTP/1.0");
    response.setStatus(413);
    response.setContentType("text/plain");
    byte[] content = LogHelper.getResource("HTTP_STATUS_413").getBytes();
    response.setContentLength(content.length);
    response.setContent(content);
  }

  /**
   * Routes by status class, so for example 404 / 100 gives 4. A status outside 100 to 599, or a
   * 6xx, becomes a 500 naming the bad code.
   */
  protected void dispatchByStatus(HttpResponse response)
  {
    this.continuePending = false;
    int status = response.getStatusAsInt();
    switch (status / 100) {
    case 1:
      handleInformational(response);
      break;
    case 2:
      handleSuccess(response); break;
    case 3:
      handleRedirect(response); break;
    case 4:
      handleClientError(response); break;
    case 5:
      handleServerError(response); break;
    default:
      StringBuilder sb = new StringBuilder();
      sb.append(new StringBuilder().append(ResourceKeys.invalidResponseCodeKey).append("[").toString()).append(status).append(']');
      sendServerError(response, sb.toString());
    }
  }

  /**
   * Entry point for a job thread. If handling throws, the device streams are closed before the
   * error is logged.
   */
  @Override
  public void run()
  {
    try {
      start();
    } catch (Throwable thr) {
      try {
        this.inputStream.close();
        this.outputStream.close();
      } catch (Throwable thr2) {
      } finally {
        thr.fillInStackTrace();
        HttpLog.logStackTraceOfThrowable(thr);
      }
    }
  }

  /**
   * Turns a missing or invalid response into a 500. For a null response the error goes into a
   * fresh response, and the caller's response is unchanged.
   */
  private void validateResponse(HttpResponse response) {
    this.continuePending = false;
    if (response != null) {
      if (!response.isValid())
        sendServerError(response, LogHelper.getResource("INVALID_RESPONSE"));
    } else
      sendServerError(getResponse(), LogHelper.getResource("NULL_RESPONSE"));
  }

  /**
   * Servlet entry point: remembers the servlet response so getResponse wraps it, then runs the
   * shared request flow.
   */
  public HttpResponse service(HttpRequest request, HttpServletResponse response)
    throws IOException
  {
    this.servletResponse = response;

    return handleRequest(request);
  }

  /**
   * Runs the whole exchange: prepares the request, fetches it or lets the UCS transcoder build it,
   * and maps network failures to error responses. It then processes the response, checks it
   * against the device's Accept, sends it and stops the handler. On any path the caller gets the
   * final response.
   */
  public HttpResponse handleRequest(HttpRequest request) throws IOException
  {
    this.currentRequest = request;
    long startTime = System.currentTimeMillis();
    HttpResponse response = getResponse();
    try {
      // After stop, running is false, so a late call returns an empty response without contacting
      // the server.
      if (!this.running) {
        return response;
      }
      if (this.deviceConnection != null) {
        this.deviceId = this.deviceConnection.getDeviceIdentificationString();
        this.connectionId = this.deviceConnection.getPort();
      }
      else if (this.deviceId == null) {
        this.deviceId = "";
      }

      if (this.currentRequest == null) {
        HttpLog.log(LogService.LEVEL_DEBUG, "null request " + this.deviceId);
        response = null;

        return response;
      }

      Thread thread = Thread.currentThread();
      // On a pooled job thread the job is named after the method and URL, which shows which
      // request the thread is serving.
      if ((thread instanceof JobThread)) {
        JobThread jobThread = (JobThread)thread;
        StringBuilder sb = new StringBuilder();
        sb.append(this.currentRequest.getMethod());
        sb.append(' ');
        sb.append(this.secure ? "https://" : "http://");
        sb.append(this.currentRequest.getRemoteHost());
        sb.append(this.currentRequest.getRequestURI());
        jobThread.setJobName(sb.toString());
      }
      HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.receivedFromDeviceLabel, this.currentRequest, this.deviceId, this.connectionId, this.secure);

      response = prepareRequest(this.currentRequest);
      if (response == null) {
        HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.sentToServerLabel, this.currentRequest, this.deviceId, this.connectionId, this.secure);
        HttpHeader ucsEnabled = request.getHeader("x-rim-ucs-meta");
        boolean ucsFailed = true;
        // Set before the UCS attempt, so processResponse transcodes the fetched response unless
        // the UCS transcoder fully builds it.
        this.ucsTranscoding = true;
        if (ucsEnabled != null) {
          this.transcoder = HttpContentTranscodersList.create("vnd.rim.ucs");
          if (this.transcoder != null) {
            response = getResponse();
            try {
              request.setHeader(new HttpHeader("x-rim-deviceid", this.deviceId));
              if ((this.deviceId != null) && (!this.deviceId.isEmpty())) {
                DeviceMappings dm = DeviceMappings.getInstance();
                this.currentRequest.setHeader(new HttpHeader("x-rim-devicepin", dm.lookupPin(this.deviceId, false)));
              }
              response.setTranscoded(true);
              response.setVersion("HTTP/1.0");
              response.setStatus(200);
              response.setContentType("application/vnd.rim.ucs");
              this.transcoder.transcodeServer(request, response);
              response.setHeader(new HttpHeader("Cache-Control", "No-Cache"));
              ucsFailed = false;
              this.ucsTranscoding = false;
            } catch (HttpStaleContentTranscoderDeviceIOException hscd) {
              this.ucsTranscoding = true;
            }
          }
        }

        if (ucsFailed) {
          this.httpTransport.setStorageKey(this.deviceId);
          this.httpTransport.setConnectionId(this.connectionId);

          this.httpTransport.prepareRequest(this.currentRequest);
          // The proxy credentials read from the transport are what handleAuthentication passes to
          // the proxy login.
          this.authScheme = this.httpTransport.getProxyUsername();
          this.authRealm = this.httpTransport.getProxyPassword();
          response = getResponse();
          response.copyFrom(this.httpTransport.readResponse());

          if (this.servletResponse != null) {
            response.setServletResponse(this.servletResponse);
          }
          if (!response.isValid())
            sendServerError(response, LogHelper.getResource("BAD_RESPONSE") + " [" + this.httpTransport.getInstanceHostname() + "]");
        }
      }
      HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.receivedFromServerLabel, response, this.currentRequest, this.deviceId, this.connectionId, 
        this.secure, this.closed);
    } catch (UnknownHostException uhe) {
      AccessLoggerFactory.getInstance().logAccess(
        this.deviceId + ":" + this.connectionId, 
        this.currentRequest
        .getMethod(), this.currentRequest.getURL(), -1, System.currentTimeMillis() - startTime, -1, "", this.httpTransport.getProxyHostname());

      response = getResponse();
      if (this.httpTransport.isHttpProxy()) {
        HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_HTTP_PROXY") + ": " + LogHelper.getResource("UNKNOWN_HOST") + " " + this.httpTransport.getProxyHostname() + ":" + this.httpTransport.getProxyPort());

        sendBadRequest(response, LogHelper.getResource("INVALID_HTTP_PROXY"));
      } else {
        sendBadRequest(response, LogHelper.getResource("UNKNOWN_HOST") + " " + this.httpTransport.getInstanceHostname() + ":" + 
          this.httpTransport.getInstancePort());
      }
    } catch (NoRouteToHostException nrthe) {
      AccessLoggerFactory.getInstance().logAccess(
        this.deviceId + ":" + this.connectionId, 
        this.currentRequest
        .getMethod(), this.currentRequest.getURL(), -2, System.currentTimeMillis() - startTime, -1, "", this.httpTransport.getProxyHostname());

      response = getResponse();
      if (this.httpTransport.isHttpProxy()) {
        HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_HTTP_PROXY") + ": " + LogHelper.getResource("UNKNOWN_HOST") + " " + this.httpTransport.getProxyHostname() + ":" + this.httpTransport.getProxyPort());

        sendBadRequest(response, LogHelper.getResource("INVALID_HTTP_PROXY"));
      } else {
        sendBadRequest(response, LogHelper.getResource("UNKNOWN_HOST") + " " + this.httpTransport.getInstanceHostname() + ":" + 
          this.httpTransport.getInstancePort());
      }
    } catch (ConnectException ce) {
      AccessLoggerFactory.getInstance().logAccess(
        this.deviceId + ":" + this.connectionId, 
        this.currentRequest
        .getMethod(), this.currentRequest.getURL(), -3, System.currentTimeMillis() - startTime, -1, "", this.httpTransport.getProxyHostname());

      response = getResponse();
      if (this.httpTransport.isHttpProxy()) {
        HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_HTTP_PROXY") + ": " + LogHelper.getResource("CONNECTION_REFUSED") + " " + this.httpTransport.getProxyHostname() + ":" + this.httpTransport.getProxyPort());

        sendBadRequest(response, LogHelper.getResource("INVALID_HTTP_PROXY"));
      } else {
        sendBadRequest(response, LogHelper.getResource("CONNECTION_REFUSED") + " " + this.httpTransport.getInstanceHostname() + ":" + 
          this.httpTransport.getInstancePort());
      }
    } catch (SocketTimeoutException ste) {
      AccessLoggerFactory.getInstance().logAccess(
        this.deviceId + ":" + this.connectionId, 
        this.currentRequest
        .getMethod(), this.currentRequest.getURL(), -4, System.currentTimeMillis() - startTime, -1, "", this.httpTransport.getProxyHostname());

      response = getResponse();
      if (this.httpTransport.isHttpProxy()) {
        HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_HTTP_PROXY") + ": " + LogHelper.getResource("CONNECTION_TIMED_OUT") + " " + this.httpTransport.getProxyHostname() + ":" + this.httpTransport.getProxyPort());

        sendBadRequest(response, LogHelper.getResource("INVALID_HTTP_PROXY"));
      } else {
        sendBadRequest(response, LogHelper.getResource("CONNECTION_TIMED_OUT") + " " + this.httpTransport.getInstanceHostname() + ":" + 
          this.httpTransport.getInstancePort());
      }
    } catch (SocketException se) {
      AccessLoggerFactory.getInstance().logAccess(
        this.deviceId + ":" + this.connectionId, 
        this.currentRequest
        .getMethod(), this.currentRequest.getURL(), -5, System.currentTimeMillis() - startTime, -1, "", this.httpTransport.getProxyHostname());

      response = getResponse();
      sendBadRequest(response, LogHelper.getResource("SOCKET_EXCEPTION") + " " + se.getMessage());
    }
    catch (PrivilegedActionException e) {
      response = getResponse();
      Exception ex = e.getException();
      if (((ex instanceof UnknownHostException)) || ((ex instanceof NoRouteToHostException)))
      {
        sendBadRequest(response, LogHelper.getResource("UNKNOWN_HOST") + " " + this.httpTransport.getInstanceHostname() + ":" + 
          this.httpTransport.getInstancePort());
      } else if ((ex instanceof ConnectException))
        sendBadRequest(response, LogHelper.getResource("CONNECTION_REFUSED") + " " + this.httpTransport.getInstanceHostname() + ":" + 
          this.httpTransport.getInstancePort());
      else {
        sendServerError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION") + " " + ex.getMessage());
        HttpLog.logStackTraceOfThrowable(e);
        HttpLog.logStackTraceOfThrowable(ex);
      }
    } catch (TrustException r) {
      throw TlsContexts.toTlsAlert(r);
    } catch (SSLException re) {
      throw TlsContexts.toTlsAlertFromException(re);
    } catch (HttpResponseException b) {
      response = getResponse();
      switch (b.getResponseCode()) {
      case 502:
        sendBadGateway(response);
        break;
      // A 407 from a proxy with challenge text is passed to the device as a bare 407 with that
      // challenge; without text it becomes a 400.
      case 407:
        String msg = b.getErrorText();
        if (msg != null) {
          response.resetState();
          response.setVersion("HTTP/1.0");
          response.setStatus(407);
          response.putHeader(new HttpHeader("Proxy-Authenticate", msg));
        } else {
          HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("HTTPS_PROXY_NOT_BASIC"));
          sendBadRequest(response, LogHelper.getResource("HTTPS_PROXY_NOT_BASIC"));
        }
        break;
      default:
        HttpLog.log(LogService.LEVEL_WARN, "unknown proxy response " + b.getResponseCode());
        sendBadRequest(response, "unknown proxy response " + b.getResponseCode());
      }

    } catch (MaximumReadSizeExceededException mrse) {
      response = getResponse();
      sendTruncated(response);
    } catch (IOException i) {
      HttpLog.logStackTraceOfThrowable(i);
      response = getResponse();
      sendBadRequest(response, i.getMessage());
    } catch (SecurityException s) {
      HttpLog.log(LogService.LEVEL_DEBUG, new StringBuilder().append(this.deviceId).append(' ').append(s.getMessage()).toString());
      response = getResponse();
      sendForbidden(response, s.getMessage());
    } catch (PatternSyntaxException pse) {
      HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_URL_PATTERN") + " " + pse.getMessage());
      response = getResponse();
      String exText = LogHelper.getResource("NOT_AUTHORIZED");
      sendForbidden(response, exText + " " + this.url.toString());
    } catch (Throwable thr) {
      thr.fillInStackTrace();
      HttpLog.logStackTraceOfThrowable(thr);
      response = getResponse();
      sendServerError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"));
    }
    // Set after every outcome, because proxy authentication inside processResponse uses authHost
    // as its key. The proxy host is resolved to an address when possible, otherwise the raw name
    // is used.
    this.proxyHostname = this.httpTransport.getProxyHostname();
    String proxyHostname;
    try {
      proxyHostname = InetAddress.getByName(this.proxyHostname).getHostAddress();
    }
    catch (Exception e)
    {
      proxyHostname = this.proxyHostname;
    }
    this.authHost = new StringBuilder().append("HOST@").append(proxyHostname != null ? proxyHostname : "").append(":").append(this.httpTransport.getProxyPort()).toString();
    if (response.getDeviceOutputStream() == null) {
      response.setDeviceOutputStream(this.outputStream);
    }
    try {
    processResponse(response);
    validateResponse(response);

    // Reaching this point clears the pending mark, so later authentication failures are not
    // counted as device failures.
    this.storage.remove("RequestPending");
    boolean acceptHit = false;
    HttpHeader responseHeader = response.getHeader("Content-Type");
    String contentType = null;
    if (responseHeader != null) {
      contentType = responseHeader.getValue();
      if (contentType != null) {
        // Parameters are dropped before comparing, so "text/html; charset=utf-8" is checked as
        // "text/html".
        int index = contentType.indexOf(";");
        if (index > 0) {
          contentType = contentType.substring(0, index).trim();
        }
      }
    }
    String normalizedAccept = null;
    HttpHeader acceptHeader;
    if (this.originalAccept != null)
      acceptHeader = this.originalAccept;
    else {
      acceptHeader = this.currentRequest.getHeader("Accept");
    }

    // Only successful responses with a content type are checked against the device's Accept header
    int responseStatus = response.getStatusAsInt();
    if ((acceptHeader == null) || (contentType == null) || (responseStatus / 100 != 2)) {
      acceptHit = true;
    }
    while ((acceptHeader != null) && (!acceptHit) && (contentType != null)) {
      String temp = acceptHeader.getValue();
      StringTokenizer tok = new StringTokenizer(temp, ",");
      while (tok.hasMoreTokens()) {
        normalizedAccept = tok.nextToken().trim();
        int semicolon = normalizedAccept.indexOf(';');
        if (semicolon != -1)
          normalizedAccept = normalizedAccept.substring(0, semicolon).trim();
        if (normalizedAccept.equals("*/*")) {
          acceptHit = true;
          break;
        }

        if (normalizedAccept.equalsIgnoreCase(contentType)) {
          acceptHit = true;
          break;
        }
      }
      acceptHeader = acceptHeader.getNextHeader();
    }

    if (!acceptHit) {
      StringBuilder sb = new StringBuilder();
      sb.append(response.getStatusAsInt()).append(new StringBuilder(": ").append(LogHelper.getResource("ACCEPT_CONTENT")).append(" [").toString()).append(contentType).append(']');
      sendNotAcceptable(response, sb.toString());
    }

    // Nothing is sent once the handler has stopped or when there is no device stream, as in the
    // servlet path.
    if ((this.outputStream != null) && (this.running)) {
      sendResponse(response, this.outputStream);
      HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.sentToDeviceLabel, response, this.currentRequest, this.deviceId, this.connectionId, 
        this.secure, this.closed);
    }

    } catch (Throwable t) {
      // Only the server connection is closed here. The device streams stay open, so the caller
      // can still report the error to the device on them.
      if (this.httpTransport != null) {
        this.httpTransport.close();
        this.closed = true;
      }
      throw t;
    }
    // On success the handler stops, closing the transport and the device streams, and the
    // short-lived trust-all host set is dropped so it does not carry over.
    stop();
    DeviceStorageRecord trustStore = this.storage.get("InstanceTrustStore");
    if (trustStore != null) {
      this.storage.remove(trustStore);
    }
    return response;
  }

  /**
   * Only active in BES mode. A request whose User-Agent is the runtime's own records its authority
   * and always reports the state. Other requests report only when their authority equals the last
   * one recorded, so pool health follows that one target; state 0 also logs a warning.
   */
  private void reportHealth(int state)
  {
    if (MDSMode.isBES()) {
      HttpHeader userAgent = this.currentRequest.getHeader("User-Agent");

      if ((userAgent != null) && ("MDSRuntime".equals(userAgent.getValueAsString()))) {
        try {
          authorityLock.lock();
          lastAuthority = this.url.getAuthority();
        } finally {
          authorityLock.unlock();
        }

        HealthMonitor.getInstance().connect("MDSIS_POOL_AVAILABLE", 0, state);
        if (state == 0)
          HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("MDSIS_HEALTH_MASK_OFF"));
      } else {
        boolean sameAuthority = false;
        try {
          authorityLock.lock();
          sameAuthority = this.url.getAuthority().equalsIgnoreCase(lastAuthority);
        } finally {
          authorityLock.unlock();
        }
        if (sameAuthority) {
          HealthMonitor.getInstance().connect("MDSIS_POOL_AVAILABLE", 0, state);
          if (state == 0)
            HttpLog.log(LogService.LEVEL_WARN, HttpLog.getResource("MDSIS_HEALTH_MASK_OFF"));
        }
      }
    }
  }

  @Override
  public void start() throws IOException
  {
    this.currentThreadName = Thread.currentThread().getName();
    LogHelper.log("HTTP Thread: " + this.currentThreadName + " started");
    handleRequest(this.currentRequest);
  }

  @Override
  public synchronized void stop() throws IOException {
    String threadName = Thread.currentThread().getName();
    // When the monitor thread stops a handler, the request thread's name is appended so both
    // appear in the log.
    if ((threadName != null) && (threadName.startsWith("ConnectionsMonitor"))) {
      threadName = threadName + (this.currentThreadName == null ? "" : new StringBuilder().append("-").append(this.currentThreadName).toString());
    }
    LogHelper.log("HTTP Thread: " + threadName + " stopping");
    try {
      this.running = false;
      this.transcoder = null;
      if (this.httpTransport != null) {
        this.httpTransport.close();
        this.closed = true;
      }

      if (this.outputStream != null) {
        this.outputStream.close();
      }

      if (this.inputStream != null) {
        this.inputStream.close();
      }

    }
    finally
    {
      LogHelper.log("HTTP Thread: " + threadName + " stopped");
    }
  }

  /**
   * Converts the server response for the device. A transcoder picked earlier runs directly.
   * Otherwise the content type is found or sniffed, no-transform and accepted types are checked,
   * and a transcoder chain is chosen from the Accept list. That chain runs under a concurrency
   * throttle. If no chain applies and nothing in Accept matches, the body is dropped or a 406 is
   * returned.
   */
  protected void transcodeContent(HttpResponse response) throws IOException
  {
    if (response.getDeviceOutputStream() == null) {
      response.setDeviceOutputStream(this.outputStream);
    }

    // The device id, PIN and connection id are passed in request headers so the transcoder can
    // tell which device and connection the content is for.
    this.currentRequest.setHeader(new HttpHeader("x-rim-deviceid", this.deviceId));
    if ((this.deviceId != null) && (!this.deviceId.isEmpty())) {
      DeviceMappings dm = DeviceMappings.getInstance();
      this.currentRequest.setHeader(new HttpHeader("x-rim-devicepin", dm.lookupPin(this.deviceId, false)));
    }
    if (this.deviceConnection != null) {
      this.currentRequest.setHeader(new HttpHeader("x-rim-connectionid", String.valueOf(this.deviceConnection.getPort())));
    }
    if (this.transcoder != null) {
      try {
        this.transcoder.transcodeServer(this.currentRequest, response);
      } catch (Throwable t) {
        t.fillInStackTrace();
        HttpLog.logStackTraceOfThrowable(t);
        sendServerError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"));
      }

    }
    else
    {
      String requestedType = null;
      HttpHeader header = response.getHeader("Content-Type");
      if (header != null)
        requestedType = header.getValue();
      byte[] content = response.getContent();

      // A body declared as WML that does not look like WML is treated as untyped and sniffed
      // again; WMLScript keeps its declared type.
      if ((requestedType != null) && (requestedType.toLowerCase().startsWith("text/vnd.wap.wml")) && (!requestedType.toLowerCase().startsWith("text/vnd.wap.wmlscript")) && 
        (!ContentSniffer.isWml(content))) {
        requestedType = null;
      }

      if ((requestedType == null) && ((content == null) || (content.length == 0)))
      {
        return;
      }
      if (requestedType == null) {
        requestedType = ContentSniffer.detectContentType(content);
        if (requestedType == null) {
          return;
        }
        response.setHeader(new HttpHeader("Content-Type", requestedType));
      } else {
        // 59 is the code of ';', so parameters are cut off the media type.
        int semicolon = requestedType.indexOf(59);
        if (semicolon != -1) {
          requestedType = requestedType.substring(0, semicolon).trim();
        }
      }
      // A no-transform response is left unchanged unless its type is configured to ignore that
      // directive.
      if (ProtocolUtilities.isNoTransform(response)) {
        if (!MimeTypes.isTransformIgnored(requestedType)) {
          return;
        }
      }
      if (!isTypeAccepted(requestedType)) {
        return;
      }

      MediaType reqType = new MediaType(requestedType);
      String transcoderToUse = null;
      MediaTypesOrderedList acceptList = new MediaTypesOrderedList();
      acceptList.add(this.acceptHeaderValue);

      Iterator iter = acceptList.getOrderedList().iterator();
      String reqTypeRange = reqType.getMediaRange().toString();
      // The Accept entries are tried in their ordered list sequence, and the first entry with a
      // transcoder for this content type wins.
      while (iter.hasNext()) {
        MediaType acceptType = (MediaType)iter.next();
        String acceptTypeRange = acceptType.getMediaRange().toString();
        transcoderToUse = HttpContentTranscodersList.getContentTranscoder(this.deviceId, reqTypeRange, acceptTypeRange);
        if (transcoderToUse != null) {
          break;
        }
      }

      // Prefer the type's default transcoder chain when it ranks above the accept-driven one
      BigDecimal priority1 = HttpContentTranscodersList.getPriority(transcoderToUse, reqTypeRange);
      if (priority1 == null) {
        // A missing priority counts as 1.0 for a found transcoder and 0.0 for none; the default
        // chain is considered only when it has a next step, and it replaces the first choice only
        // when its priority is strictly higher.
        priority1 = new BigDecimal(transcoderToUse == null ? 0.0 : 1.0);
      }

      String altTranscoder = HttpContentTranscodersList.getContentTranscoder(this.deviceId, reqTypeRange);
      if (HttpContentTranscodersList.getNextTranscoder(altTranscoder) == null) {
        altTranscoder = null;
      }
      BigDecimal priority2 = HttpContentTranscodersList.getPriority(altTranscoder, reqTypeRange);
      if (priority2 == null) {
        priority2 = new BigDecimal(altTranscoder == null ? 0.0 : 1.0);
      }

      if (priority1.compareTo(priority2) == -1) {
        transcoderToUse = altTranscoder;
      }

      if (transcoderToUse == null) {
        MediaType best = acceptList.getMatchMediaTypeFor(reqType);
        if (best == null) {
          int rsCode = response.getStatusAsInt();
          // For statuses 301 to 505 an unconvertible body is simply removed and the status kept;
          // any other status becomes a 406.
          if ((rsCode >= 301) && (rsCode <= 505)) {
            if (response.hasHeader("Content-Type"))
              response.removeHeader("Content-Type");
            if (response.hasHeader("Content-Length"))
              response.removeHeader("Content-Length");
            response.setContent(null);
          } else {
            StringBuilder sb = new StringBuilder();
            sb.append(rsCode).append(new StringBuilder(": ").append(LogHelper.getResource("ACCEPT_CONTENT")).append(" [").toString()).append(reqType).append(']');
            sendNotAcceptable(response, sb.toString());
          }
        }
      }
      else {
        HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.sentToTranscoderLabel, this.currentRequest, this.deviceId, this.connectionId, this.secure);
        // Waits up to the device connection's timeout, or deviceTimeout when there is none, for a
        // slot on this transcoder; failing to get one aborts the request with an IOException.
        if (!ConcurrencyThrottle.acquire(transcoderToUse, this.deviceConnection == null ? deviceTimeout : this.deviceConnection.getTimeOut(), this.deviceId)) {
          throw new IOException("Device could not acquire transcoder lock");
        }
        try
        {
          transcodeWith(response, reqType, transcoderToUse, acceptList);
        } finally {
          ConcurrencyThrottle.release(transcoderToUse, this.deviceId);
        }
        HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.receivedFromTranscoderLabel, response, this.currentRequest, this.deviceId, this.connectionId, 
          this.secure, this.closed);
      }
    }
  }

  /**
   * Runs the named transcoder and then each next one in its chain on the response in place. The
   * chain stops when there is no next step, a step repeats, or the content type disappears. For
   * example, A then B then A stops after B. If the final type matches nothing in acceptList, the
   * original body and Content-Type are put back.
   */
  private void transcodeWith(HttpResponse response, MediaType reqType, String usedTranscoder, MediaTypesOrderedList acceptList) throws IOException {
    HttpHeader origContentTypeHeader = null;
    // The copy taken here, before any step runs, is what gets restored at the end.
    byte[] origResponse = response.getContent();
    byte[] origContent = new byte[origResponse.length];

    System.arraycopy(origResponse, 0, origContent, 0, origContent.length);
    try {
      origContentTypeHeader = (HttpHeader)response.getHeader("Content-Type").clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    List previousTranscoders = new ArrayList();
    boolean multiTranscoding = true;
    // Run the transcoder chain until it ends, repeats or the content type is gone
    do {
      // A transcoder preset by the caller is used for the first step only; after each step the
      // field is cleared so the next one is created by name.
      if (this.transcoder == null) {
        this.transcoder = HttpContentTranscodersList.create(usedTranscoder);
      }
      if (this.transcoder != null) {
        URL currentURL = this.currentRequest.getURL();
        this.transcoder.setURL(currentURL);
        try
        {
          if (HttpLog.isLogging()) {
            String pinValue = null;
            String userIdValue = null;

            if ((this.deviceId != null) && (this.deviceId.length() > 0)) {
              DeviceMappings dm = DeviceMappings.getInstance();
              pinValue = dm.lookupPin(this.deviceId, false);
              userIdValue = dm.lookupUserId(this.deviceId, false);
            }

            PaneLogAttribute startAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
            startAttr.appendPair(HandlerResources.handlerText, "HTTP");
            startAttr.appendPair(HttpLogLabels.transcoderLabel, usedTranscoder);
            startAttr.appendPair(HttpLogLabels.eventLabel, HttpLogLabels.startedLabel);
            if (pinValue != null)
              startAttr.appendPair(HttpLogLabels.devicePinLabel, pinValue);
            if (userIdValue != null)
              startAttr.appendPair(HttpLogLabels.userIdLabel, userIdValue);
            if ((pinValue == null) && (userIdValue == null) && (this.deviceId != null)) {
              startAttr.appendPair(HttpLogLabels.devicePinLabel, this.deviceId);
            }
            startAttr.appendInt(HttpLogLabels.connectionIdLabel, this.connectionId);
            HttpLog.log(LogService.LEVEL_DEBUG, startAttr);

            this.transcoder.transcodeServer(this.currentRequest, response);

            PaneLogAttribute stopAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
            stopAttr.appendPair(HandlerResources.handlerText, "HTTP");
            stopAttr.appendPair(HttpLogLabels.transcoderLabel, usedTranscoder);
            stopAttr.appendPair(HttpLogLabels.eventLabel, HttpLogLabels.stoppedLabel);
            if (pinValue != null)
              stopAttr.appendPair(HttpLogLabels.devicePinLabel, pinValue);
            if (userIdValue != null)
              stopAttr.appendPair(HttpLogLabels.userIdLabel, userIdValue);
            stopAttr.appendInt(HttpLogLabels.connectionIdLabel, this.connectionId);
            HttpLog.log(LogService.LEVEL_DEBUG, stopAttr);
          }
          else {
            this.transcoder.transcodeServer(this.currentRequest, response);
          }
        }
        catch (HttpContentTranscoderDeviceIOException e) {
          throw new IPLayerException(e.getExceptionCode(), e.getMessage());
        } catch (Throwable t) {
          int rsCode = response.getStatusAsInt();
          if ((rsCode >= 301) && (rsCode < 500)) {
            response.setContentLength(0);
            response.setContent(null);
          }
        }
        this.transcoder = null;
      } else {
        StringBuilder sb = new StringBuilder();
        sb.append("Transcoder[").append(usedTranscoder).append(new StringBuilder("] ").append(LogHelper.getResource("CANNOT_LOAD")).append(" [").toString())
          .append(reqType)
          .append(']');
        sendServerError(response, sb.toString());
      }

      previousTranscoders.add(usedTranscoder);
      usedTranscoder = HttpContentTranscodersList.getNextTranscoder(usedTranscoder);
      HttpHeader contentHeader = response.getHeader("Content-Type");
      multiTranscoding = (contentHeader != null) && (usedTranscoder != null) && (!previousTranscoders.contains(usedTranscoder));
    }
    while (multiTranscoding);

    // Restore the original content when the transcoded type is not acceptable to the device
    HttpHeader contentHeader = response.getHeader("Content-Type");
    if ((contentHeader != null) && (acceptList.getMatchMediaTypeFor(new MediaType(contentHeader.getValue())) == null))
    {
      if (HttpLog.isLogging()) {
        String pinValue = null;
        String userIdValue = null;

        if ((this.deviceId != null) && (this.deviceId.length() > 0)) {
          DeviceMappings dm = DeviceMappings.getInstance();
          pinValue = dm.lookupPin(this.deviceId, false);
          userIdValue = dm.lookupUserId(this.deviceId, false);
        }

        PaneLogAttribute attr = new PaneLogAttribute(ResourceKeys.logPrefix);
        attr.appendPair(HandlerResources.handlerText, "HTTP");
        attr.appendPair(HttpLogLabels.eventLabel, HttpLogLabels.contentRestoredLabel + " [" + contentHeader
          .getValue() + 
          "->" + origContentTypeHeader.getValue() + "]");

        if (pinValue != null)
          attr.appendPair(HttpLogLabels.devicePinLabel, pinValue);
        if (userIdValue != null)
          attr.appendPair(HttpLogLabels.userIdLabel, userIdValue);
        if ((pinValue == null) && (userIdValue == null) && (this.deviceId != null)) {
          attr.appendPair(HttpLogLabels.devicePinLabel, this.deviceId);
        }
        attr.appendInt(HttpLogLabels.connectionIdLabel, this.connectionId);
        HttpLog.log(LogService.LEVEL_DEBUG, attr);
      }

      response.setContent(origContent);
      response.setContentLength(origContent.length);
      response.setHeader(origContentTypeHeader);
    }
  }

  protected void readRequest(HttpRequest request, InputStream inStream) throws IOException {
    request.readFromStream(inStream);
  }

  protected void sendResponse(HttpResponse response, OutputStream out) throws IOException {
    response.sendTransmission(out);
  }

  /**
   * Returns true at most once, and only before accept has finished reading the request, when more
   * than handshakeTimeout milliseconds have passed since the given time.
   */
  @Override
  public boolean isExpired(long currentTimeMillis)
  {
    if (this.started) {
      return false;
    }

    if ((this.handshakeCheckPending) && (this.handshakeTimeout > 0L) && (Calendar.getInstance().getTimeInMillis() - currentTimeMillis > this.handshakeTimeout)) {
      this.handshakeCheckPending = false;
      return true;
    }

    return false;
  }

  // Sends an interim 100 Continue when the server has not answered within the delay
  @Override
  public void touch(long currentTimeMillis)
  {
    // Sends at most one interim response while a pending delay is armed. A failed write is ignored
    // and still clears the flag.
    if ((this.continuePending) && (Calendar.getInstance().getTimeInMillis() - currentTimeMillis > this.continueDelay)) {
      HttpResponse response = getResponse();
      response.resetState();
      response.setVersion("HTTP/1.1");
      response.setStatus(100);
      try {
        LogHelper.log("Send: HTTP/1.1 100 Continue: to device for host: " + this.currentRequest.getRemoteHost());
        response.sendTransmission(this.outputStream);
      }
      catch (IOException ex) {
      }
      this.continuePending = false;
    }
  }

  /**
   * Returns null when the request may proceed, or the key whose sign-on state the device must
   * receive instead.
   */
  protected String authenticate(HttpHeader header, HttpRequest request)
    throws PrivilegedActionException, GSSException
  {
    return authenticate(this.deviceId, this.connectionId, this.secure, this.url, header, request);
  }

  public void setDeviceIdentificationString(String newDeviceIdentificationString)
  {
    this.deviceId = newDeviceIdentificationString;
  }

  public String getDeviceIdentificationString() {
    return this.deviceId;
  }

  public void setConnectionId(int newConnectionId) {
    this.connectionId = newConnectionId;
  }

  public int getConnectionId() {
    return this.connectionId;
  }

  @Override
  public void dispose()
  {
  }

  /**
   * Splits the comma list and keeps every non-empty trimmed type; repeated types collapse because
   * the set keeps one copy.
   */
  private void addAcceptedTypes(String s) {
    String[] types = s.split(",");
    int len = types.length;
    for (int i = 0; i < len; i++) {
      String type = types[i].trim();
      if (type.length() > 0)
        this.acceptedTypes.add(type);
    }
  }

  private boolean isTypeAccepted(String contentType)
  {
    if (this.acceptedTypes.contains("*/*")) {
      return true;
    }
    if (this.acceptedTypes.contains(contentType)) {
      return true;
    }
    return false;
  }

  @Override
  public long getTimeout()
  {
    // The same configured value for every instance, by default 8000 ms.
    return pendingMsgTimeout;
  }
}
