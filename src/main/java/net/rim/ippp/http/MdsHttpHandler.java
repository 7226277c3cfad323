/*
 * Relays one HTTP exchange between a device connection and an origin or proxy server. A request is
 * read from the device by setup, or handed in through doRequest or handleServlet, rewritten by
 * prepareRequest and sent over an HttpConnection2. The reply then passes through dispatchResponse,
 * cookie handling, size limits, transcoding and an Accept check, is written back, and the handler
 * closes. Replies with status 401 or 407 drive a GSS or Basic sign-on exchange whose state
 * (pending flags, saved challenges, mechanism lists, timeouts) lives in the per-device
 * DeviceStorage, so it carries across requests. One of the init methods or setup must run before
 * doRequest so that serverConnection, storage and the streams exist; static settings are read once
 * from RimPublicProperties and shared by all instances.
 */
package net.rim.ippp.http;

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
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.net.ssl.SSLException;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.ippp.platform.base.common.compression.CompressionVersionLookup;
import net.rim.ippp.channel.TcpConnection;
import net.rim.ippp.threading.JobRunner2;
import net.rim.ippp.util.HexUtil;
import net.rim.ippp.impl.core.gss.GssManagerProvider;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.utility.transport.http.TransportException;
import net.rim.ippp.platform.base.gateway.mds.net.context.ConnectionContext;
import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.ippp.protocol.http.ContentSniffer;
import net.rim.ippp.protocol.http.HttpConnection2;
import net.rim.ippp.proxy.server.gateway.core.connection.handler.HttpExchange;
import net.rim.ippp.proxy.server.gateway.core.connection.handler.Haltable;
import net.rim.ippp.platform.base.gateway.mds.service.handler.protocol.ssl.CertificateMismatchException;
import net.rim.ippp.platform.base.gateway.mds.service.handler.protocol.ssl.ServerProtocolException;
import net.rim.ippp.platform.base.gateway.mds.service.handler.protocol.ssl.CertificateRequiredException;
import net.rim.ippp.http2.AccessLogger;
import net.rim.ippp.http2.HttpLogger;
import net.rim.ippp.http2.HttpLogResources;
import net.rim.ippp.stream.error.CodedIOException;
import net.rim.ippp.stream.Connection2;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderDeviceIOException;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.MaximumReadSizeExceededException;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.utilities.base64.Base64;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

/**
 * <p>Description: This class handles and implements the various http handling methods.</p>
 */
public class MdsHttpHandler implements HttpExchange, Runnable, Haltable
{


    /**
     * Bytes held back from the size limiter's available count before the body length is compared:
     * with 10000 bytes available, a body of 7952 bytes or more is replaced by a 413 in
     * checkTruncation.
     */
    private static final int BUFFER_RESERVE = 2048;

    public static final String HTTP_1_PREFIX = "HTTP/1.";
    public static final String HTTP_1_0 = "HTTP/1.0";
    public static final String HTTP_1_1 = "HTTP/1.1";

    /**
     * Message carried by the CodedIOException that doRequest throws when the server connection
     * reports that a certificate is required.
     */
    public static final String INSECURE_SSL_MESSAGE = "Access Denied: Insecure SSL Request";

    // Cause codes used to close the device connection
    public static final byte CAUSE_INSECURE_SSL = 125;
    /**
     * doRequest maps CertificateRequiredException to 125, CertificateMismatchException to 126,
     * ServerProtocolException to -128 and any other SSLException to 124, and throws instead of
     * answering the device.
     */
    public static final byte CAUSE_CERT_MISMATCH = 126;
    public static final byte CAUSE_SERVER_PROTOCOL = -128;
    public static final byte CAUSE_SSL_ERROR = 124;

    /**
     * Name of the thread that ran run2; close appends it to the name of a
     * ConnectionsInputStreamesReader thread so that both names appear in the stop log.
     */
    public String threadName;

    /**
     * Cleared by close. Once it is false, doRequest returns its empty response at once and never
     * writes to the device stream.
     */
    public boolean running = true;


    private DataInputStream inputStream;
    private DataOutputStream outputStream;

    /**
     * Per-device store keyed by the connection name, or by null in initFromRequest; sign-on state,
     * cookies, trust flags and profile data all persist here from one request to the next.
     */
    public DeviceStorageInterface storage;

    private Connection2 connection;

    /**
     * Target URL built by prepareRequest; buildOriginKey and resumeAuthentication read it, so they
     * depend on prepareRequest having run first.
     */
    public URL url;
    /**
     * Set from properties during initialization, but a request can clear it through an x-rim-via
     * cookie=1 attribute or a profile version of 3008000 or higher.
     */
    public boolean cookieSupport;
    public boolean authSupport = true;
    /**
     * True when bit 0 of the SRP.capability property is set, so a value of 3 gives true and 2
     * gives false; it decides which identifier goes into the Rim-device-id header.
     */
    public static boolean srpCapability;
    /**
     * Milliseconds added to the current time for sign-on timeout records; initialization
     * overwrites it from properties.
     */
    public long authTimeout = 3600000;     // 1 hour
    public String transcoderName;

    /**
     * Accept value after prepareRequest has filtered and trimmed it; transcodeResponse builds its
     * list of target media types from this value.
     */
    public String combinedAccept;
    /**
     * Transcoder named by the device's Content-Transcoder header. When set, transcodeResponse
     * hands the response straight to it; transcodeChain also uses this field and nulls it after
     * each step.
     */
    public HttpContentTranscoder transcoder;

    private int baseRetries = 3;
    /**
     * Retry budget for handleAuthenticate: 6 times 3 gives 18, it drops by one per exchange, and
     * reaching 0 forces a give-up. applyEtag restores it to 18 after any 2xx reply.
     */
    private int authRetries = 6 * baseRetries;
    /**
     * Default socket timeouts in milliseconds, used when the matching properties are absent.
     */
    public static int deviceConnectionTimeout = 120000;
    public static int serverConnectionTimeout = 120000;
    /**
     * Whether the server leg uses TLS. prepareRequest sets it when the Host port is a configured
     * HTTPS port and no profile header is present, and never clears it.
     */
    public boolean secure = false;
    
    /**
     * Created anew by each init method and by setup; close disconnects it.
     */
    public HttpConnection2 serverConnection;
    public HttpRequest request;
    /**
     * Copy of the device's Accept value taken before processAcceptHeader widens it; the final
     * Accept check in doRequest prefers this copy over the rewritten header.
     */
    public HttpHeader originalAccept;
    /**
     * Context for the current authentication leg. proxyContext and originContext keep the last
     * established contexts, so the next challenge of the same kind continues them instead of
     * starting over.
     */
    private GSSContext authContext;
    private GSSContext originContext;
    private GSSContext proxyContext;
    private HttpResponse authResponse;

    public String deviceId;
    public int deviceType;

    public ServerContext sizeLimiter;

    /**
     * Captures a model name and three version numbers from a profile header URL; a match with the
     * parts 4, 2 and 1 gives deviceVersion 4002001 in prepareRequest.
     */
    private static Pattern UA_PROFILE_PATTERN = Pattern.compile(
            "http://www\\.blackberry\\.net/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");
    /**
     * Host patterns for which device identity headers are added. The list stays empty unless the
     * header property is configured, and matchesDomain then returns false for every host.
     */
    private static Vector<Pattern> domainPatterns = null;
    /**
     * Bit set built from the header property: pin adds FLAG_PIN (1) and email adds FLAG_EMAIL (2),
     * so "pin, email" gives 3.
     */
    public static byte headerFlags = 0x00;
    public static final int FLAG_PIN = 0x01;
    public static final int FLAG_EMAIL = 0x02;
    public static String PIN_HEADER_NAME = "pin";
    public static String EMAIL_HEADER_NAME = "email";
    /**
     * Ports whose requests are treated as HTTPS, filled once by the static block.
     */
    public static Vector httpsPorts = null;
    private static String userAgentPrefix = "MDSRuntime";
    private HashSet acceptedTypes;

    /**
     * The last three statuses seen by handleAuthenticate, oldest first; they detect repeating 401
     * and 407 loops and are cleared after a redirect.
     */
    private int statusOne = 0;
    private int statusTwo = 0;
    private int statusThree = 0;

    /**
     * Proxy credentials copied from the server connection after the request is sent; a Subject is
     * built from them when no signed-on Subject exists for the proxy key.
     */
    public String proxyUser;
    public String proxyPassword;

    /**
     * Reads shared settings once per class load, so later property changes do not reach running
     * handlers.
     */
    static
    {
        RimPublicProperties rpp = RimPublicProperties.getInstance();
        srpCapability = (RimPublicProperties.getInstance().getIntProperty(
                "SRP.capability", 0) & 0x01) == 0x01;
        HttpLogger.setLogging(rpp.getBooleanProperty(
                "application.handler.http.logging", false));

        userAgentPrefix = rpp.getProperty("RE.userAgent", "MDSRuntime");

        // Parsing stops at the first entry that is not an integer and keeps the entries before it:
        // "443,x,8443" yields only 443. Spaces around a number also make Integer.valueOf fail.
        httpsPorts = new Vector();
        String httpsPortsString = rpp.getProperty(
                "application.handler.https.ports");
        if (httpsPortsString != null)
        {
            String[] ports = httpsPortsString.split(",");
            try
            {
                for (int i = 0; i < ports.length; i++)
                {
                    httpsPorts.add(Integer.valueOf(ports[i]));
                }
            }
            catch (NumberFormatException nfe)
            {
            }
        }

        // Takes the default Kerberos realm and NTLM domain from the MDS_Default login
        // configuration; handleAuthenticate passes them to the device in an x-rim-authenticate
        // header.
        try
        {
            Configuration conf = Configuration.getConfiguration();
            AppConfigurationEntry[] configs = conf.getAppConfigurationEntry(
                    "MDS_Default");
            for (int i = 0; (configs != null) && (i < configs.length); i++)
            {
                if (configs[i].getLoginModuleName().equals(
                        "com.sun.security.auth.module.Krb5LoginModule"))
                {
                    kerberosRealm = (String)configs[i].getOptions().get(
                            "defaultUserRealm");
                }

                if (configs[i].getLoginModuleName().equals(
                        "net.rim.security.auth.module.ntlm.NtlmLoginModule"))
                {
                    ntlmDomain = (String)configs[i].getOptions().get(
                            "defaultUserDomain");
                }
            }
        }
        catch (SecurityException e)
        {
            // Catch any errors loading Configuration, this will fail if Security
            // Manager has denied access to Login Config, default to empty realm
            kerberosRealm = null;
            ntlmDomain = null;
        }

        // Domain patterns are built only when identity headers are configured; when no domain
        // property is set, a single .* pattern admits every host.
        domainPatterns = new Vector();
        String headerName = rpp.getProperty("application.handler.http.header");
        if (headerName != null)
        {
            String[] names = headerName.split(",");
            for (int i = 0; i < names.length; i++)
            {
                if (names[i].trim().equals(PIN_HEADER_NAME))
                {
                    headerFlags |= FLAG_PIN;
                }
                else if (names[i].trim().equals(EMAIL_HEADER_NAME))
                {
                    headerFlags |= FLAG_EMAIL;
                }
            }

            String headerDomains = rpp.getProperty(
                    "application.handler.http.header.domain");
            if (headerDomains == null)
            {
                domainPatterns.addElement(Pattern.compile(".*"));
            }
            else
            {
                // Domains are separated by semicolons, so a single pattern may contain commas.
                // Invalid patterns are logged and skipped rather than failing the class load.
                String[] domains = headerDomains.split(";");
                for (int i = 0; i < domains.length; i++)
                {
                    try
                    {
                        domainPatterns.addElement(Pattern.compile(
                                domains[i].trim()));
                    }
                    catch (PatternSyntaxException e)
                    {
                        ProxyLogger.log(4, e.getMessage());
                    }
                }
            }
        }
    }

    public boolean matchesDomain(String domain)
    {
        if ((domainPatterns == null) || (domainPatterns.isEmpty()))
        {
            return false;
        }

        Iterator it = domainPatterns.iterator();
        while (it.hasNext())
        {
            Pattern pattern = (Pattern)it.next();

            Matcher matcher = pattern.matcher(domain);
            if (matcher.matches())
            {
                return true;
            }
        }

        return false;
    }

    public MdsHttpHandler()
    {
        // The accepted-types set starts empty, so nothing is transcoded until prepareRequest adds
        // types.
        this.acceptedTypes = new HashSet(4);
    }

    /**
     * Always builds a fresh request; getRequest2 returns the request currently being processed.
     */
    public HttpRequest getRequest()
    {
        return new HttpRequest();
    }

    public HttpRequest getRequest2()
    {
        return this.request;
    }

    public void setRequest(HttpRequest request)
    {
        this.request = request;
    }

    public boolean isSecure()
    {
        return this.secure;
    }

    /**
     * In servlet mode the response wraps the servlet response. Otherwise it writes to the device
     * output stream and leaves out the fields the current request excludes.
     */
    public HttpResponse getResponse()
    {
        if (servletResponse != null)
        {
            return new HttpResponse(servletResponse);
        }
        HttpResponse response = new HttpResponse();
        if (request != null)
        {
            response.setExcludeFields(request.getExcludeFields());
        }
        response.setDeviceOutputStream(outputStream);
        return response;
    }

    /**
     * Does nothing unless cookie support is on and a CookieStore record exists; the store chooses
     * cookies for the request using the secure flag.
     */
    public void addCookies(HttpRequest request) throws IOException
    {
        if (this.cookieSupport)
        {
            DeviceStorageRecord record = storage.get("CookieStore");
            if (record != null)
            {
                CookieStore2 cs = (CookieStore2)record.getData();
                cs.prepareCookieHeader(request, secure);
            }
        }
    }



    /**
     * Replaces a 100 Continue reply with the real one. With no body, the next response is read
     * from the server; with a body and no Content-Length, the body is parsed again as a complete
     * response and dispatched again.
     */
    private void handle100(HttpResponse response)
    {
        try
        {

            byte[] bytes = response.getContent();
            int size = (bytes == null) ? 0 : bytes.length;

            while (true)
            {
                if (size == 0)
                {
                    // There is no content in the initial response, so execute
                    // another read to try to get the next response from the server

                    try
                    {
                        // Only a valid follow-up response replaces the 100; otherwise the 100
                        // stays as the result.
                        HttpResponse r2 = serverConnection.readResponse();
                        if (r2.isValid())
                        {
                            response.copyFrom(r2);
                        }
                        return;
                    }
                    catch (IOException e)
                    {
                        HttpLogger.logStackTraceOfThrowable(e);
                        return;
                    }
                }

                if (!response.hasHeader("Content-Length"))
                {
                    // No Content-Length: parse the content received so far
                    // as the response and dispatch it

                    ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                    response.resetState();

                    response.initialize(in);

                    dispatchResponse(response);
                    return;
                }

                // A body that has a Content-Length is treated as belonging to the 100 itself, so
                // the loop goes back and reads the next response.
                size = 0;
            }
        }
        catch (Throwable e)
        {
            // Any failure turns the response into a 500 for the device.
            e.fillInStackTrace();
            HttpLogger.logStackTraceOfThrowable(e);
            
            sendServerError(response, ProxyLogger.getResource(
                    "UNKNOWN_MDS_EXCEPTION"));
        }
    }

    /**
     * Leaves a 101 reply as it was received.
     */
    private void handle101(HttpResponse response)
    {
        // Switching protocols is not handled
    }

    /**
     * Answers a 401 or 407 on the device's behalf. If a security context is under way, the
     * server's token is fed into it. Otherwise the challenge is recorded, a Basic challenge is
     * saved for the device, and a new context is started from the cached sign-on Subject. The
     * request is then resent with a new Authorization header and the reply is dispatched again, so
     * this method recurses through dispatchResponse until the server accepts, the status history
     * shows a loop, or the budget runs out.
     */
    private void handleAuthenticate(HttpResponse response, boolean isProxy)
    {
        final String WWW_AUTHENTICATE = "WWW-Authenticate";
        final String PROXY_AUTHENTICATE = "Proxy-Authenticate";
        final String WWW_AUTHORIZATION = "Authorization";
        final String PROXY_AUTHORIZATION = "Proxy-Authorization";

        // With authentication support off, the server's challenge reaches the device unchanged.
        if (!authSupport)
        {
            return;
        }

        boolean giveUp = false;

        // "storageKey" is the key with which the authentication information
        //   itself will be stored. Its value depends upon whether this is
        //   a proxy challenge or an origin challenge. If this is a proxy
        //   challenge, the "proxyKey" value will be used. If it is an
        //   origin challenge, the storageKey is created using the URL
        //   protocol and IP address.

        String storageKey          = null;
        String pendingRequestKey   = null;
        String authenticateHdrName = null;
        String authorizationHdrName = null;
        DeviceStorageRecord timeoutRecord = null;

        try
        {
            authenticateHdrName  = isProxy ? PROXY_AUTHENTICATE : WWW_AUTHENTICATE;
            authorizationHdrName = (isProxy) ? PROXY_AUTHORIZATION : WWW_AUTHORIZATION;
            // Proxy challenges use the static proxyKey and continue proxyContext; origin
            // challenges are keyed by protocol and resolved address and continue originContext.
            if (isProxy)
            {
                storageKey        = proxyKey;
                pendingRequestKey = "PROXY";
                authContext       = proxyContext;
            }
            else
            {
                storageKey        = buildOriginKey();
                pendingRequestKey = "ORIGIN";
                authContext       = originContext;
            }

            long curTim = (System.currentTimeMillis() + authTimeout);
            Date curTimeout = new Date(curTim);
            
            // Stored whenever the exchange stops early or gives up, so that resumeAuthentication
            // knows a sign-on is pending and for which side.
            timeoutRecord = new DeviceStorageRecord(
                    "AutenthicationPending", pendingRequestKey);

            // Get challenge

            HttpHeader challenge = response.getHeader(authenticateHdrName);

            if (challenge == null)
            {
                // We're about to send another signon challenge so replace
                // the original signon response that started all of this
                // in the first place.

                DeviceStorageRecord rec4 = storage.get("INIT_SIGNON_" + storageKey);
                // A Basic challenge saved in an earlier round replaces this reply, which has no
                // challenge header.
                if (rec4 != null)
                {
                    HttpResponse r4 = (HttpResponse)rec4.getData();
                    response.copyFrom(r4);
                }
                storage.add(timeoutRecord);
                return;
            }

            String type = challenge.getValueAsString();
            boolean usePipelining = false;

            // Process the current challenge

            SecContextInitiator  initiator = new SecContextInitiator(storageKey);
            String               token     = null;

            // Null when the challenge has no space, as with a bare mechanism name; a challenge
            // made of a mechanism name, a space and a token yields the decoded token bytes.
            byte[] bytes = initiator.decodeToken(challenge);

            token = null;
            // A live context together with a server token means a multi-leg exchange is in
            // progress: the token goes into the context and its reply token is sent back.
            if ((authContext != null) && (bytes != null))
            {
                try
                {
                    bytes = authContext.initSecContext(bytes, 0, bytes.length);
                    token = new String(Base64.encode(bytes));
                }
                catch (ArrayIndexOutOfBoundsException ae)
                {
                    // An index error while the token is processed leaves an empty token, so the
                    // resent header carries only the mechanism name.
                    token = "";
                }
            }
            else
            {
                HttpResponse r2 = null;
                // parseChallenge stores the offered mechanisms under this key and returns any
                // Basic realm; the device later receives a Basic 401 built from that realm.
                r2 = initiator.buildChallengeResponse(authenticateHdrName, initiator.parseChallenge(challenge));

                if (challenge != null)
                {
                    // For Negotiate the device is told the default domain, with the Kerberos realm
                    // preferred over the NTLM domain: a realm EXAMPLE.COM gives
                    // x-rim-authenticate: domain=EXAMPLE.COM. The type is stored for
                    // resumeAuthentication.
                    if ("Negotiate".equalsIgnoreCase(type))
                    {
                        if ((kerberosRealm != null) && (kerberosRealm.length() > 0))
                        {
                            r2.putHeader(new HttpHeader("x-rim-authenticate", "domain=" +
                                                       kerberosRealm));
                        }
                        else if ((ntlmDomain != null) && (ntlmDomain.length() > 0))
                        {
                            r2.putHeader(new HttpHeader("x-rim-authenticate", "domain=" +
                                                       ntlmDomain));
                        }
                        else
                        {
                            r2.putHeader(new HttpHeader("x-rim-authenticate", "domain="));
                        }

                        if (isProxy)
                        {
                            storage.add(new DeviceStorageRecord("ProxyAuthenticationType", type));
                        }
                        else
                        {
                            storage.add(new DeviceStorageRecord("ContentAuthenticationType", type));
                        }
                    }
                    else if ("NTLM".equalsIgnoreCase(type))
                    {
                        // NTLM uses only the NTLM domain; an empty domain= is still sent when none
                        // is configured.
                        if ((ntlmDomain != null) && (ntlmDomain.length() > 0))
                        {
                            r2.putHeader(new HttpHeader("x-rim-authenticate", "domain=" +
                                                       ntlmDomain));
                        }
                        else
                        {
                            r2.putHeader(new HttpHeader("x-rim-authenticate", "domain="));
                        }

                        if (isProxy)
                        {
                            storage.add(new DeviceStorageRecord("ProxyAuthenticationType", type));
                        }
                        else
                        {
                            storage.add(new DeviceStorageRecord("ContentAuthenticationType", type));
                        }
                    }
                    else if (type.toLowerCase().startsWith("Basic".toLowerCase()))
                    {
                        // A Basic challenge is recorded as the plain name Basic, whatever text
                        // follows it.
                        if (isProxy)
                        {
                           storage.add(new DeviceStorageRecord("ProxyAuthenticationType", "Basic"));
                        }
                        else
                        {
                           storage.add(new DeviceStorageRecord("ContentAuthenticationType", "Basic"));
                        }
                    }
                }
                // Without cookie support the device must still see the server's cookies, so the
                // Set-Cookie headers survive the replacement of the response.
                if (cookieSupport)
                {
                    response.copyFrom(r2);
                }
                else
                {
                    // Preserve any Set-Cookie headers sent from the server

                    HttpHeader setCookies = response.getHeader("Set-Cookie");
                    HttpHeader setCookies2 = response.getHeader("Set-Cookie2");
                    response.copyFrom(r2);
                    if (setCookies != null)
                    {
                        response.setHeader(setCookies);
                    }
                    if (setCookies2 != null)
                    {
                        response.setHeader(setCookies2);
                    }
                }
                authResponse = getResponse();
                authResponse.copyFrom(r2);

                //Define and save the record for signon
                final DeviceStorageRecord rec2 = new DeviceStorageRecord(
                        "INIT_SIGNON_" + storageKey, r2);
                // Saved so that later rounds, give-ups and sendSignOnChallenge can all send the
                // device this same challenge.
                storage.add(rec2);

                // Search thru the signon cache, find a signon that matches the key

                Subject subject  = null;
                // Only the proxy side falls back to the credentials read from the server
                // connection.
                if (isProxy)
                    subject  = initiator.findSubject(storageKey, proxyUser, proxyPassword);
                else
                    subject  = initiator.findSubject(storageKey, null, null);

                //  Create the authentication client context

                if (subject == null)
                {
                    // With no cached sign-on, the device receives the Basic challenge now held in
                    // the response, and the pending record marks the sign-on as open.
                    storage.add(timeoutRecord);
                    return;
                }

                // run creates the context and stores it through setAuthContext; if no context
                // results, the exception below makes the attempt end as an unknown error.
                Subject.doAs(subject, initiator);
                if (authContext == null)
                {
                    String s = ProxyLogger.getResource("NULL_GSS_CONTEXT");
                    throw new Exception(s);
                }

                if (isProxy)
                    proxyContext = authContext;
                else
                    originContext = authContext;
                // First leg of a new context, started with no input token; this path sends the
                // request with sendRequest instead of writeRequest.
                bytes = authContext.initSecContext(null, 0, 0);
                usePipelining = true;
                token = new String(Base64.encode(bytes));
            }


            String authString = null;

            // If there's an authentication header, remove it since we're to replace
            // it with a new one containing the appropriate authentication data

            if (request.hasHeader(authorizationHdrName))
            {
                request.removeHeader(authorizationHdrName);
            }

            // Construct the authentication header

            authString = initiator.selectMechanism() + " " + token;
            HttpHeader authHeader = new HttpHeader(authorizationHdrName, authString);

            // Add or replace the current authentication header with the header
            // just created

            request.putHeader(authHeader);
            // Connection-based mechanisms need the same connection for the next leg, so Keep-Alive
            // replaces any Connection header; a Basic header leaves these headers alone.
            if (!authString.toLowerCase().startsWith("basic "))
            {
                // Add the "Connection: Keep-Alive" header if it is not present
                if (request.hasHeader("Connection"))
                {
                    request.removeHeader("Connection");
                }
                HttpHeader connHeader = new HttpHeader("Connection", "Keep-Alive");
                request.putHeader(connHeader);

                if (isProxy)
                {
                    if (request.hasHeader("Proxy-Connection"))

                    {
                        request.removeHeader("Proxy-Connection");
                    }
                    HttpHeader proxyConnHeader = new HttpHeader("Proxy-Connection", "Keep-Alive");
                    request.putHeader(proxyConnHeader);
                }
            }

            // Stream the request out, hopefully now gonna be authenticated

            serverConnection.setSecureConnection(secure);

            if (usePipelining)
            {
                serverConnection.sendRequest(request);
            }
            else
            {
                serverConnection.writeRequest(request);
            }
            // The server's answer replaces the response in place and is dispatched again at the
            // end of the method.
            response.copyFrom(serverConnection.readResponse());

            // A redirect starts a new target, so the status history used for loop detection is
            // cleared.
            if (serverConnection.isRedirected())
            {
                // Clear authentication attempt count
                serverConnection.setRedirected(false);
                statusOne = 0;
                statusTwo = 0;
                statusThree = 0;
            }

            int status = response.getStatusAsInt();

            // The exchange stops on four 401s in a row, three 407s in a row, the sequence 407,
            // 401, 401, 407, or an exhausted budget. For example, previous statuses 401, 401, 401
            // followed by a new 401 stop it.
            if (((statusOne == 401) && (statusOne == statusTwo) &&
                 (statusTwo == statusThree) && (statusThree == status)) ||
                ((statusTwo == 407) && (statusTwo == statusThree) &&
                 (statusThree == status)) ||
                ((statusOne == 407) && (statusTwo == 401) &&
                 (statusThree == 401) && (status == 407)) ||
                (authRetries == 0))
            {
                // Bad or incomplete username/password
                giveUp = true;
            }

            // Shifts the window: the oldest status drops out and the new status becomes
            // statusThree.
            statusOne = statusTwo;
            statusTwo = statusThree;
            statusThree = status;

            authRetries--;

        }
        catch (PrivilegedActionException pae)
        {
            // Security and transport failures give up quietly, and the device gets the original
            // challenge back.
            giveUp = true;
        }
        catch (GSSException gsse)
        {
            giveUp = true;
        }
        catch (TransportException te)
        {
            giveUp = true;
        }
        catch (Throwable e)
        {
            e.fillInStackTrace();
            giveUp = true;
            HttpLogger.logStackTraceOfThrowable(e);
            
            sendServerError(response, ProxyLogger.getResource(
                    "UNKNOWN_MDS_EXCEPTION"));
        }

        // An error occurred authenticating so give up, remove the signon and
        // rebuild the original response

        if (giveUp)
        {
            // Giving up forgets the cached sign-on for this key, drops the context, restores the
            // saved challenge and marks the sign-on as pending again.
            SignOnCache  signOnCache = SignOnCache.getInstance(storage, false);
            if (signOnCache != null)
            {
                signOnCache.remove(storageKey);
            }
            authContext = null;
            DeviceStorageRecord rec3 = storage.get("INIT_SIGNON_" + storageKey);
            if (rec3 != null)
            {
                HttpResponse r3 = (HttpResponse)rec3.getData();
                response.copyFrom(r3);
            }
            storage.add(timeoutRecord);
            // A RequestPending record means the device had already sent credentials, so the
            // failure is counted.
            Object o = storage.get("RequestPending");

            if (o != null)
            {
                StatisticsLogger.increment("DeviceAuthenticationFailures");
            }
            return;
        }

        // The reply to the resent request goes through full dispatch, which may enter this method
        // again for another leg.
        dispatchResponse(response);
    }

    /**
     * Only 100 and 101 get handling; any other 1xx reply passes through unchanged.
     */
    private void handle1xx(HttpResponse response)
    {
        switch (response.getStatusAsInt())
        {
            case 100:
                handle100(response);
                break;
            case 101:
                handle101(response);
                break;
        }
    }

    /**
     * Compares incoming request's etag with our current calculated one. If it
     * matches, sets response code to unmodified. If not, then set the etag header
     * for future checks.
     */
    private void applyEtag(HttpResponse response)
    {
        // Reset authentication retry count for the next request.

        authRetries = 6 * baseRetries;

        // Authenticate headers are removed from every 2xx reply, so the device never sees a
        // challenge left over from the sign-on exchange.
        if (response.hasHeader("WWW-Authenticate"))
        {
            response.removeHeader("WWW-Authenticate");
        }
        if (response.hasHeader("Proxy-Authenticate"))
        {
            response.removeHeader("Proxy-Authenticate");
        }


        // Only a 200 with a non-empty body gets an entity tag: the SHA-1 of the body written as
        // uppercase hex in quotes, which is 40 digits for the 20 digest bytes.
        if (response.getStatusAsInt() == 200)
        {
            String eTag = null;
            MessageDigest md = null;
            try
            {
                md = MessageDigest.getInstance("SHA-1");
                byte[] content = response.getContent();
                if ((md != null) && (content != null) && (content.length > 0))
                {
                    byte[] digest = md.digest(content);
                    eTag = HexUtil.toSpacedHexWrapped(digest).toString();
                    StringBuffer buf = new StringBuffer();
                    buf.append('\"');
                    for (int i=0; i<digest.length; i++)
                    {
                        // Each byte becomes two digits: 0x0A gives "A", which is padded to "0A",
                        // and 0xFF gives "FF".
                        String b = Integer.toHexString(digest[i] & 0xFF).toUpperCase();
                        switch(b.length())
                        {

                            case 1:
                                buf.append('0');
                                buf.append(b);
                                break;
                            case 2:
                                buf.append(b);
                                break;
                            default:
                                break;
                        }
                    }
                    buf.append('\"');
                    eTag = buf.toString();
                }
            }
            catch (NoSuchAlgorithmException e)
            {
            }

            // When the device's x-rim-if-None-Match equals the tag, the body and its type and
            // length headers are dropped and the status becomes 304; the x-rim-etag header is
            // attached either way.
            if (eTag != null)
            {
                HttpHeader ifNoneMatch = request.getHeader("x-rim-if-None-Match");
                if ((ifNoneMatch != null) && eTag.equals(ifNoneMatch.getValue()))
                {
                    // etag matched
                    response.setStatus(304);
                    response.setContent(null);
                    if (response.hasHeader("Content-Type"))
                    {
                        response.removeHeader("Content-Type");
                    }
                    if (response.hasHeader("Content-Length"))
                    {
                        response.removeHeader("Content-Length");
                    }
                }
                response.putHeader(new HttpHeader("x-rim-etag", eTag));
            }
        }
    }

    private void handle3xx(HttpResponse response)
    {
        // Redirection responses need no extra handling
    }

    /**
     * Status 400 and 404 are counted, 401 and 407 start the sign-on exchange, and any other 4xx
     * passes through unchanged.
     */
    private void handle4xx(HttpResponse response)
    {
        switch (response.getStatusAsInt())
        {
            case 400:
                StatisticsLogger.increment("HTTP_400_404_500_Errors");
                break;
            case 404:
                StatisticsLogger.increment("HTTP_400_404_500_Errors");
                break;
            case 401:
                // Exchange any WWW-Authenticate challenge
                handleAuthenticate(response, false);
                break;
            case 407:
                // Exchange any Proxy-Authenticate challenge
                handleAuthenticate(response, true);
                break;
        }
    }

    /**
     * Every 5xx is counted under the same statistic as 400 and 404.
     */
    private void handle5xx(HttpResponse response)
    {
        StatisticsLogger.increment("HTTP_400_404_500_Errors");
    }

 /**
  * Initializes the handler for a request.
  * @param req the HttpRequest object from which initialize the handler
  * @param deviceId host name for the server connection
  * @param servicePort port for the server connection
  * @param connectionDeviceId MDS connection id of the request
  * @param connectionDeviceType MDS connection device type of the request
  */
    public void initFromRequest (HttpRequest req, String deviceId,
                                 int servicePort, String connectionDeviceId,
                                 int connectionDeviceType)
    {
        // The parameter named deviceId is the server host name, while connectionDeviceId becomes
        // the handler's deviceId.
        RimPublicProperties props = RimPublicProperties.getInstance();
        setDeviceId(connectionDeviceId);
        setDeviceType(connectionDeviceType);

        // Without properties, cookie and authentication support are turned off and no server
        // connection is created.
        if (props != null)
        {
            serverConnection = new HttpConnection2();
            serverConnection.setSecureConnection(secure);
            serverConnection.setHostName(deviceId);
            serverConnection.setPort(servicePort);
            serverConnection.setSoTimeout(
                props.getIntProperty("application.handler.http.server.connection.timeout",
                                     serverConnectionTimeout));
            serverConnection.setCheckCertificates(
                props.getBooleanProperty(
                    "application.handler.https.allowUntrustedServer",
                    false));
            serverConnection.setSoTimeout(
                props.getIntProperty("application.handler.http.server.connection.timeout",
                                     serverConnectionTimeout));
            this.cookieSupport =
                props.getBooleanProperty(
                    "application.handler.http.CookieSupport", false);
            this.authSupport =
                props.getBooleanProperty(
                    "application.handler.http.AuthenticationSupport", false);
            this.authTimeout =
                props.getLongProperty(
                    "application.handler.http.AuthenticationTimeout", 3600000);
        }
        else
        {
            this.cookieSupport = false;
            this.authSupport = false;
        }

        // Storage is looked up with a null key because there is no device connection here;
        // connection stays null, so doRequest keeps the deviceId given.
        this.storage = DeviceStorage.getDeviceStorageFor(null);
    }

    /**
     * Initializes the handler and sets the IO streams for further operations.
     * @param in DataInputStream object from which the request will be read
     * @param out DataOutputStream object through which the response will be written
     * @param incConn device connection
     * @param ctxt ConnectionContext object representing the server for this com exchange
     */
    public void initFromStreams (
        DataInputStream in, DataOutputStream out, Connection2 incConn,
        ConnectionContext ctxt)
    {
        RimPublicProperties props = RimPublicProperties.getInstance();

        if (props != null)
        {
            // The context must be a TcpConnection; its host and port become the server target.
            TcpConnection tcpConn = (TcpConnection)ctxt;

            serverConnection = new HttpConnection2();
            serverConnection.setSecureConnection(secure);
            serverConnection.setHostName(tcpConn.getHost());
            serverConnection.setPort(tcpConn.getPort());
            serverConnection.setCheckCertificates(
                props.getBooleanProperty(
                    "application.handler.https.allowUntrustedServer",
                    false));
            serverConnection.setSoTimeout(
                props.getIntProperty("application.handler.http.server.connection.timeout",
                                     serverConnectionTimeout));

            this.cookieSupport =
                props.getBooleanProperty(
                    "application.handler.http.CookieSupport", false);
            this.authSupport =
                props.getBooleanProperty(
                    "application.handler.http.AuthenticationSupport", false);
            this.authTimeout =
                props.getLongProperty(
                    "application.handler.http.AuthenticationTimeout", 3600000);
        }
        else
        {
            this.cookieSupport = false;
            this.authSupport = false;
        }

        // deviceId and deviceType are taken from the connection, overriding any values set
        // earlier.
        this.connection = incConn;
        this.storage = DeviceStorage.getDeviceStorageFor(connection.getName());

        this.inputStream = in;
        this.outputStream = out;

        deviceType = connection.getId();
        deviceId = connection.getName();
    }

    /**
     * Initializes the handler from the device connection and reads the request.
     * @param incConn device connection supplying the IO streams
     * @param ctxt ConnectionContext object representing the server for this com exchange
     * @param serverContext context limiting the response size
     */
    public void setup (Connection2 incConn, ConnectionContext ctxt,
                       ServerContext serverContext)
        throws IOException
    {
        RimPublicProperties props = RimPublicProperties.getInstance();

        if (props != null)
        {
            this.connection = incConn;
            TcpConnection tcpConn = (TcpConnection)ctxt;

            serverConnection = new HttpConnection2();
            serverConnection.setSecureConnection(secure);
            serverConnection.setHostName(tcpConn.getHost());
            serverConnection.setPort(tcpConn.getPort());
            serverConnection.setCheckCertificates(
                props.getBooleanProperty(
                    "application.handler.https.allowUntrustedServer",
                    false));
            serverConnection.setSoTimeout(
                props.getIntProperty("application.handler.http.server.connection.timeout",
                                     serverConnectionTimeout));

            this.cookieSupport =
                props.getBooleanProperty(
                    "application.handler.http.CookieSupport", false);
            this.authSupport =
                props.getBooleanProperty(
                    "application.handler.http.AuthenticationSupport", false);
            this.authTimeout =
                props.getLongProperty(
                    "application.handler.http.AuthenticationTimeout", 3600000);

            // Only setup applies a device-side timeout to the connection.
            this.connection.setTimeout(
                props.getIntProperty("application.handler.http.device.connection.timeout",
                                     deviceConnectionTimeout));
        }
        else
        {
            this.cookieSupport = false;
            this.authSupport = false;
        }

        this.storage = DeviceStorage.getDeviceStorageFor(connection.getName());
        this.inputStream = this.connection.getDataInput();
        this.outputStream = this.connection.getDataOutput();

        deviceType = this.connection.getId();
        deviceId = this.connection.getName();

        this.sizeLimiter = serverContext;

        // The request is read last, after the streams and storage are in place, so run can process
        // it straight away.
        request = this.getRequest();
        readRequest(request, inputStream);
    }

    /**
     * Send a 401 response to the device along with any data needed to perform
     * the authentication process.
     */

    public void sendSignOnChallenge(HttpResponse response, String storageKey)
    {
        HttpResponse r;

        // Prefers the Basic challenge that handleAuthenticate saved for this key; otherwise it
        // builds an empty HTTP/1.0 401.
        DeviceStorageRecord rec = storage.get("INIT_SIGNON_" + storageKey);
        if (rec != null)
        {
            r = (HttpResponse)rec.getData();
            response.copyFrom(r);
        }
        else
        {
            response.resetState();
            response.setVersion(HTTP_1_0);
            response.setStatus(401);
            response.setContentType("text/plain");
            response.setContentLength(0);
            response.setContent(null);
        }
    }

    /**
     * Discards whatever the response held and writes an HTTP/1.0 400 whose body is the message
     * bytes in the platform default charset, with Content-Length to match; a null message gives an
     * empty body.
     */
    public void sendBadRequest(HttpResponse response, String msg)
    {
        response.resetState();
        response.setVersion(HTTP_1_0);
        response.setStatus(400);
        response.setContentType("text/plain");
        if (msg != null)
        {
            byte[] messageContent = msg.getBytes();
            response.setContentLength(messageContent.length);
            response.setContent(messageContent);
        }
        else
        {
            response.setContentLength(0);
            response.setContent(null);
        }
    }

    /**
     * Builds a reply the same way as sendBadRequest, but with status 403.
     */
    public void sendForbidden(HttpResponse response, String msg)
    {
        response.resetState();
        response.setVersion(HTTP_1_0);
        response.setStatus(403);
        response.setContentType("text/plain");
        if (msg != null)
        {
            byte[] messageContent = msg.getBytes();
            response.setContentLength(messageContent.length);
            response.setContent(messageContent);
        }
        else
        {
            response.setContentLength(0);
            response.setContent(null);
        }
    }

    /**
     * Builds a reply the same way as sendBadRequest, but with status 500; the catch blocks use it
     * for unexpected failures.
     */
    public void sendServerError(HttpResponse response, String msg)
    {
        response.resetState();
        response.setVersion(HTTP_1_0);
        response.setStatus(500);
        response.setContentType("text/plain");
        if (msg != null)
        {
            byte[] messageContent = msg.getBytes();
            response.setContentLength(messageContent.length);
            response.setContent(messageContent);
        }
        else
        {
            response.setContentLength(0);
            response.setContent(null);
        }
    }

    /**
     * Builds a reply the same way as sendBadRequest, but with status 406; it is used when a
     * content type is disallowed or not acceptable.
     */
    private void sendNotAcceptable(HttpResponse response, String dplm)
    {
        response.resetState();
        response.setVersion(HTTP_1_0);
        response.setStatus(406);
        response.setContentType("text/plain");
        if (dplm != null)
        {
            byte[] messageContent = dplm.getBytes();
            response.setContentLength(messageContent.length);
            response.setContent(messageContent);
        }
        else
        {
            response.setContentLength(0);
            response.setContent(null);
        }
    }

    public void processAcceptHeader(HttpRequest request)
    {
        boolean acceptAll = RimPublicProperties.getInstance().getBooleanProperty(
            "application.handler.http.acceptAll", true);

        HttpHeader acceptHdr = request.getHeader("Accept");
        String acceptHdrValue = acceptHdr.getCombinedValues();
        // The value before widening is kept both in originalAccept, for the final Accept check,
        // and in an x-rim-original-accept header sent to the server.
        originalAccept = new HttpHeader(acceptHdr.getName(), acceptHdrValue);

        HttpHeader rimHeader = new HttpHeader("x-rim-original-accept",
                                              acceptHdrValue);
        request.setHeader(rimHeader);

        HttpHeader hdr = acceptHdr;

        while (hdr != null)
        {
            boolean addedFinal = false;
            String headerValue  = hdr.getValue();
            if (headerValue != null)
            {
                MediaTypesOrderedList typesList = new MediaTypesOrderedList();

                headerValue = headerValue.trim();
                typesList.add(headerValue);
                StringTokenizer tokenizer = new StringTokenizer(headerValue, ",");
                while (tokenizer.hasMoreTokens())
                {
                    String token = tokenizer.nextToken().trim();
                    MediaType submittedType = new MediaType(token);
                    String acceptedTypes =
                        HttpContentTranscodersList.getAcceptLineFor(submittedType);
                    if (acceptedTypes != null)
                    {
                        StringTokenizer innertokenizer = new StringTokenizer(acceptedTypes, ",");
                        while (innertokenizer.hasMoreTokens())
                        {
                            String mediaTypeToken = innertokenizer.nextToken().trim();
                            if (isTypeAccepted(mediaTypeToken))
                            {
                                if (acceptAll)
                                {
                                    if (!addedFinal)
                                    {
                                        if (!typesList.hasMediaRange("*/*"))
                                            typesList.add("*/*;q=0.001");
                                        addedFinal = true;
                                    }
                                }
                                else
                                    typesList.add(mediaTypeToken);
                            }
                        }
                    }
                }
                hdr.setValue(typesList.toString());
            }
            hdr = hdr.getNextHeader();
        }
    }

    /**
     * Rewrites the request before it goes to the server and returns null when it should be sent. A
     * non-null return is a locally built reply (a 400 for an invalid request or unknown
     * transcoder, or a sign-on challenge) that doRequest uses instead of contacting the server. It
     * also sets url, secure, combinedAccept, acceptedTypes and the transcoder, and updates several
     * per-device storage records.
     */
    private HttpResponse prepareRequest(HttpRequest request)
            throws MalformedURLException, UnknownHostException, IOException,
                   LoginException, HttpContentTranscoderException,
                   GSSException, PrivilegedActionException
    {
        HttpResponse response = null;
        // Parse the request

        if (request.isValid() == false)
        {
            response = getResponse();
            sendBadRequest(response, ProxyLogger.getResource(
                    "BAD_REQUEST_BB") + " [" + deviceId + "]");
            return response;
        }
        else
        {
            // Parse out the target
            HttpHeader hostHeader = request.getHeader("Host");
            HttpHeader rimProfileHeader = request.getHeader("profile");

            if (hostHeader != null)
            {
                // A Host value such as "example.com:8443" splits into host and port; without a
                // port the server connection's configured port stays.
                String hostHeaderValue = hostHeader.getValue().trim();

                if (hostHeaderValue.length() != 0)
                {
                    // Create an HTTP connection to the target

                    String host = serverConnection.getHostName();
                    int port = serverConnection.getPort();

                    StringTokenizer st = new StringTokenizer(hostHeaderValue, ":");
                    if (st.hasMoreTokens())
                    {
                        host = st.nextToken();

                        if (st.hasMoreTokens())
                        {
                            // A port that is not numeric throws NumberFormatException, which the
                            // catch-all in doRequest turns into a 500.
                            port = Integer.parseInt(st.nextToken());
                            // A configured HTTPS port switches this handler to TLS unless the
                            // device sent a profile header.
                            if ((rimProfileHeader == null) && (httpsPorts.contains(new Integer(port))))
                            {
                                secure = true;
                                serverConnection.setSecureConnection(true);
                            }
                        }
                    }
                    if (secure)
                    {
                        url = new URL("https", host, port, request.getRequestURI());
                    }
                    else
                    {
                        url = new URL("http", host, port, request.getRequestURI());
                    }

                    // Identity headers are added only when a device id is known and the host
                    // matches one of the configured domain patterns.
                    if ((deviceId != null) && (deviceId.length() != 0) && (host != null) && matchesDomain(host))
                    {
                        boolean sendPin = (headerFlags & FLAG_PIN) != 0;
                        boolean sendEmail = ((headerFlags & FLAG_EMAIL) != 0);

                        String emailAddress = null;
                        if (sendEmail)
                        {
                            // The value returned by getPinForKey is sent as Rim-device-email; when
                            // it is null, the id header is sent instead.
                            emailAddress = MappingCache.getInstance().getPinForKey(deviceId);
                            if (emailAddress == null)
                            {
                                sendPin = true;
                            }
                            else
                            {
                                request.putHeader(new HttpHeader("Rim-device-email", emailAddress));
                            }
                        }

                        if (sendPin)
                        {
                            HttpHeader deviceIdHeader = null;
                            // With SRP capability the header carries the device id from the
                            // mapping record; otherwise it carries the handler's deviceId.
                            if (srpCapability)
                            {
                                String deviceIDString = MappingCache.getInstance().getDeviceRecord(deviceId).getDeviceId();
                                deviceIdHeader = new HttpHeader("Rim-device-id", deviceIDString);
                            }
                            else
                            {
                                deviceIdHeader = new HttpHeader("Rim-device-id", deviceId);
                            }
                            request.putHeader(deviceIdHeader);
                        }
                    }
                }
                else
                {
                    // An empty or missing Host header requires an absolute request URI; a relative
                    // URI throws MalformedURLException here.
                    url = new URL(request.getRequestURI());
                }
            }
            else
            {
                url = new URL(request.getRequestURI());
            }

            // Put a header stating that the connection will be closed
            // after the transmission
            if (!request.hasHeader("Connection"))
            {
                request.setHeader(new HttpHeader("Connection",
                                                 "close"));
            }

            // A priority header marks the device connection as disconnected.
            if (request.hasHeader("x-rim-request-priority"))
            {
                SharedLogger.log(100,
                                 "Priority header for connectionId: " +
                                 getDeviceType());
                connection.setDisconnected(true);
            }

            if (secure)
            {
                // For HTTPS, a trust-all choice is remembered per host in an InstanceTrustStore
                // set that expires one minute after it is created, and a later request to a
                // remembered host inherits the choice; doRequest also removes the record after
                // every exchange.
                if (request.hasHeader("Host"))
                {
                    // Remember or apply the trust-all flag for this host
                    String site = request.getHeader("Host").getValue();
                    DeviceStorageRecord hostRecord = storage.get("InstanceTrustStore");
                    HashSet hosts = null;
                    if (request.getInstanceCertTrustAll())
                    {
                        if (hostRecord == null)
                        {
                            hosts = new HashSet(3);
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.MINUTE, 1);
                            DeviceStorageRecord flagRecord = new
                                    DeviceStorageRecord(calendar.getTime(),
                                    "InstanceTrustStore", hosts);
                            storage.add(flagRecord);
                        }
                        else
                        {
                            hosts = (HashSet)hostRecord.getData();
                        }

                        hosts.add(site);
                    }
                    else if ((hostRecord != null) && ((HashSet)hostRecord.getData()).contains(site))
                    {
                        // Set the trust-all bit if the host was trusted before
                        request.setInstanceCertTrustAll(true);
                    }
                }

                HttpHeader rimRedirectHeader = request.getHeader("x-rim-redirect-https");

                // A profile request without x-rim-redirect-https does not follow redirects;
                // otherwise redirects are followed and the marker header is stripped before
                // sending.
                if ((rimProfileHeader != null) && (rimRedirectHeader == null))
                {
                    serverConnection.setFollowRedirects(false);
                }
                else
                {
                    serverConnection.setFollowRedirects(true);
                    request.removeHeader("x-rim-redirect-https");
                }
                serverConnection.setTrustAllCertificates(request.getInstanceCertTrustAll());
            }

            // Handle the Accept: header, possibly changing its value

            HttpHeader acceptHeader = request.getHeader("Accept");
            if (acceptHeader != null)
            {
                combinedAccept = acceptHeader.getCombinedValues();

                if (combinedAccept != null)
                {
                    if (combinedAccept.length() == 0)
                    {
                        combinedAccept = "*/*";
                        request.putHeader(new HttpHeader("Accept", combinedAccept));
                    }
                    else if (IPLayerSharedData.areUnacceptedTypes())
                    {
                        StringBuilder acceptField = new StringBuilder();
                        String[] acceptTypes = combinedAccept.split(",");
                        for (int j = 0; j < acceptTypes.length; j++)
                        {
                            String next = acceptTypes[j];
                            if (IPLayerSharedData.disallowType(next))
                            {
                                HttpLogger.log(100,
                                               "removing media type " + next);
                            }
                            else
                            {
                                acceptField.append(next.trim());
                                acceptField.append(',');
                            }
                        }
                        // Strips the trailing comma that the loop leaves behind.
                        int i = acceptField.length();
                        if (i == 0)
                        {
                            combinedAccept = "*/*";
                        }
                        else if (acceptField.charAt(i - 1) == ',')
                        {
                            acceptField.deleteCharAt(i - 1);
                            combinedAccept = acceptField.toString();
                        }
                        else
                        {
                            combinedAccept = acceptField.toString();
                        }
                        request.putHeader(new HttpHeader("Accept", combinedAccept));
                    }
                }
            }
            else
            {
                combinedAccept = "*/*";
                request.putHeader(new HttpHeader("Accept", combinedAccept));
            }
            combinedAccept = combinedAccept.trim();

            // Handle gateway properties
            HttpHeader gwHeader = request.getHeader("x-rim-gw-properties");
            // Gateway properties and the x-rim-via value are cached per device and replaced only
            // when the value changes.
            if (gwHeader != null)
            {
                String gwValue = gwHeader.getValue();
                DeviceStorageRecord gwRecord = storage.get("GWProperties");
                if ((gwRecord == null) || (!((String)gwRecord.getData()).equals(gwValue)))
                {
                    gwRecord = new DeviceStorageRecord("GWProperties", gwValue);
                    storage.add(gwRecord);
                }
            }

            // Handle X-RIM-VIA
            HttpHeader rimViaHeader = request.getHeader("x-rim-via");
            if (rimViaHeader != null)
            {
                String rimViaValue = rimViaHeader.getValue();
                DeviceStorageRecord rimViaRecord = storage.get("RimVia");

                if ((rimViaRecord == null) || (!((String)rimViaRecord.getData()).equals(rimViaValue)))
                {
                    rimViaRecord = new DeviceStorageRecord("RimVia", rimViaValue);
                    storage.add(rimViaRecord);
                }

                // Attributes are read from the part in parentheses, separated by semicolons:
                // "(redir=1;cookie=1)" turns off both redirect following and cookie support, while
                // any other value or a missing attribute turns both on.
                int start = rimViaValue.indexOf("(");
                int stop = rimViaValue.indexOf(")");

                if ((start == -1) || (stop == -1))
                {
                }
                else
                {
                    String properties = rimViaValue.substring(start + 1, stop);
                    String value = ProtocolUtilities.getAttributeValue(properties, "redir", ";");
                    this.serverConnection.setFollowRedirects(!"1".equals(
                            value));

                    // do the same for cookies

                    value = ProtocolUtilities.getAttributeValue(properties, "cookie", ";");
                    this.cookieSupport = !("1".equals(value));
                }
            }

            // Handle User-Agent:
            HttpHeader userAgentHeader = null;
            String userAgent = null;
            userAgentHeader = request.getHeader("User-Agent");
            // The Via header always names this server and version. When the User-Agent equals
            // userAgentPrefix, ignoring case, the configured web server host and port are
            // appended: host h and port 8080 add " h:8080".
            StringBuffer viaHeaderBuffer = new StringBuffer("MDS_").append(Version.getVersionString());

            if (userAgentHeader != null)
            {
                userAgent = userAgentHeader.getValueAsString().trim();

                DeviceStorageRecord userAgentRecord = storage.get("UserAgent");

                if ((userAgentRecord == null) || (!((String)userAgentRecord.getData()).equals(userAgent)))
                {
                    userAgentRecord = new DeviceStorageRecord("UserAgent", userAgent);
                    storage.add(userAgentRecord);
                }

                if (userAgentPrefix.equalsIgnoreCase(userAgent))
                {
                    String host = RimPublicProperties.getInstance().getProperty("WebServer.listen.host");
                    String port = RimPublicProperties.getInstance().getProperty("WebServer.listen.port");
                    if (host != null)
                    {
                        viaHeaderBuffer.append(' ').append(host);
                        if (port != null)
                        {
                            viaHeaderBuffer.append(':').append(port);
                        }
                    }
                }
            }

            request.setHeader(new HttpHeader("Via", viaHeaderBuffer.toString()));

            // Handle x-rim-transcode-content:
            HttpHeader transcodeContentHeader = request.getHeader("x-rim-transcode-content");

            // A profile header records the device profile. When the header matches the profile
            // pattern, the compression version is stored once per device and the device version on
            // every request.
            if (rimProfileHeader != null)
            {
                String profile = rimProfileHeader.getValue();
                DeviceStorageRecord deviceProfileRecord = storage.get("DeviceProfile");

                if ((deviceProfileRecord == null) || (!((String)deviceProfileRecord.getData()).equals(profile)))
                {
                    deviceProfileRecord = new DeviceStorageRecord("DeviceProfile", profile);
                    storage.add(deviceProfileRecord);
                }

                Matcher mat = UA_PROFILE_PATTERN.matcher(profile);
                if (mat.matches())
                {
                    if (mat.groupCount() == 4)
                    {
                        String model = mat.group(1);
                        int major = Integer.parseInt(mat.group(2));
                        int minor = Integer.parseInt(mat.group(3));
                        int micro = Integer.parseInt(mat.group(4));

                        if (!storage.contains("CompressionVersion"))
                        {
                            int compressionVersion = CompressionVersionLookup.getInstance().lookup(major, minor, micro);
                            DeviceStorageRecord compressionVersionRecord = new DeviceStorageRecord("CompressionVersion", new Integer(compressionVersion));
                            storage.add(compressionVersionRecord);
                        }

                        // Version 4.2.1 gives 4002001, and 3006001 stands for 3.6.1. Below that
                        // value every type may be transcoded, and 3008000 or more turns off cookie
                        // support and redirect following for this request.
                        int deviceVersion = (major * 1000000) + (minor * 1000) + micro;

                        DeviceStorageRecord topLevelVersionRecord = new DeviceStorageRecord("DeviceVersion", new Integer(deviceVersion));
                        storage.add(topLevelVersionRecord);

                        // From 3006001 on, only the types named in x-rim-transcode-content are
                        // transcoded; with no such header, acceptedTypes stays as it is.
                        if ((deviceVersion >= 3006001) && (transcodeContentHeader != null))
                        {
                            addAcceptedTypes(transcodeContentHeader.getValueAsString());
                        }
                        else if (deviceVersion < 3006001)
                        {
                            this.acceptedTypes.add("*/*");
                        }

                        if (deviceVersion >= 3008000)
                        {
                            this.cookieSupport = false;
                            this.serverConnection.setFollowRedirects(false);
                        }
                    }
                }
                else if (transcodeContentHeader != null)
                {
                    addAcceptedTypes(transcodeContentHeader.getValueAsString());
                }
            }
            else if (transcodeContentHeader != null)
            {
                addAcceptedTypes(transcodeContentHeader.getValueAsString());
            }
            else if ((userAgent != null) && (userAgent.startsWith("BlackBerry")))
            {
                // With no profile or transcode header, a user agent that starts with this fixed
                // prefix may have any type transcoded.
                this.acceptedTypes.add("*/*");
            }

            // A Content-Transcoder header is removed from the request and names the transcoder to
            // use; a name that does not exist gets a 400.
            HttpHeader transcoderHeader = request.getHeader("Content-Transcoder");
            if (transcoderHeader != null)
            {
                // delete the transcoderhdr
                request.removeHeader(transcoderHeader);

                this.transcoderName = transcoderHeader.getValue();

                // if the transcoder requested  is not supported
                if (this.transcoderName == null)
                {
                    response = getResponse();
                    sendBadRequest(response, ProxyLogger.getResource(
                            "TRANSCODER_DOES_NOT_EXIST") + "[" +
                                           this.transcoderName + "]");
                    return response;
                }
            }

            String transcoderNameStr = null;

            // initialize the transcoder
            if (this.transcoderName != null)
            {
                transcoderNameStr = this.transcoderName;
            }

            if (transcoderNameStr != null)
            {
                this.transcoder =
                        HttpContentTranscodersList.create(transcoderNameStr);

                if (transcoder == null)
                {
                    response = getResponse();
                    sendBadRequest(response, ProxyLogger.getResource(
                            "TRANSCODER_DOES_NOT_EXIST") + "[" + transcoderNameStr + "]");
                    return response;
                }
                else
                {

                    // set the URL, then transcode the request coming
                    // from the device
                    this.transcoder.setURL(url);
                    // The chosen transcoder also rewrites the outgoing request, and in this mode
                    // processAcceptHeader is skipped.
                    transcoder.transcodeDevice(request, null);
                }
            }

            if (this.transcoderName == null)
            {
                // if no transcoding is allowed processAcceptHeader
                processAcceptHeader(request);
            }

            // Authorization checking
            HttpHeader authHeader = null;
            if (request.hasHeader("Authorization"))
            {
                authHeader = request.getHeader("Authorization");
            }
            else if (request.hasHeader("Proxy-Authorization"))
            {
                authHeader = request.getHeader("Proxy-Authorization");
            }

            // Credentials from the device continue a pending sign-on. A non-null key from
            // resumeAuthentication means the device must sign on again, so the saved challenge is
            // returned at once.
            if ((authHeader != null) && (authSupport))
            {
                String authKey = null;
                authKey = resumeAuthentication(authHeader, request);

                // No good credentials, sign-on must occur so return the
                // AUTHENTICATE response to the device now

                if (authKey != null)
                {
                    response = getResponse();
                    sendSignOnChallenge(response, authKey);
                    return response;
                }
            }

            // Null tells doRequest to send the request to the server.
            addCookies(request);
            return null;
        }
    }

    /**
      *  Filters and processes the response: a disallowed content type gets a
      *  406 response; otherwise cookies are managed, the response is
      *  dispatched, size limits are applied and the content is transcoded.
      */

    private void filterContent(HttpResponse response) throws IOException
    {
        String contentType = null;
        HttpHeader contentTypeHeader = response.getHeader("Content-Type");

        // Without a Content-Type, the type is guessed from the body so that the disallow check
        // still applies.
        if (contentTypeHeader != null)
        {
            contentType = contentTypeHeader.getValue();
        }
        else
        {
            // determine the content type from the data
            contentType = ContentSniffer.sniff(response.getContent());
        }

        // now the second action is to see if the contentType is disallowed
        // in this case we are sending a 406 and we're done
        if (IPLayerSharedData.disallowType(contentType))
        {
            StringBuffer sb = new StringBuffer();
            sb.append(response.getStatusAsInt()).append(
                    ": " + ProxyLogger.getResource("ACCEPT_CONTENT") + " [").append(
                    contentType).append(
                    ']');
            sendNotAcceptable(response, sb.toString());
        }
        else
        {
            // Server cookies are stored before dispatch and again after it, because an
            // authentication exchange inside dispatchResponse can replace the response with one
            // carrying new Set-Cookie headers; both times the headers are stripped, so the device
            // never sees them.
            DeviceStorageRecord rec = storage.get("CookieStore");
            CookieStore2 cs = null;

            if (cookieSupport)
            {
                if (rec == null)
                {
                    cs = new CookieStore2(deviceId);
                    rec = new DeviceStorageRecord("CookieStore", cs);
                    storage.add(rec);
                }
                else
                {
                    cs = (CookieStore2)rec.getData();
                }

                cs.parseSetCookieHeader(request, response);

                // remove these cookie headers from response as they will not
                // be needed ever since MDSRuntime is managing them

                response.removeHeader("set-cookie");
                response.removeHeader("set-cookie2");
            }





            dispatchResponse(response);

            if (cookieSupport)
            {
               cs.parseSetCookieHeader(request, response);

               // remove these cookie headers from response as they will not
               // be needed ever since MDSRuntime is managing them

               response.removeHeader("set-cookie");
               response.removeHeader("set-cookie2");
            }

            // The size limit is set from the content type before transcoding and again afterwards,
            // since transcoding may change the type; truncation is checked only when the content
            // has not already been sent.
            applyMaxSize(response);

            if (response.hasContent() == true)
            {
                // Transcode the response content

                transcodeResponse(response);

            }
            // if the response content has not been sent yet, check whether
            // it exceeds the size limit

            if (response.isContentSent() == false)
            {
                applyMaxSize(response);
                checkTruncation(response);
            }
        }
    }

    /**
     * Sets the limiter from the per-type maximum in kilobytes, so 64 gives 65536 bytes. A maximum
     * of zero or no Content-Type leaves the current limit in place.
     */
    public void applyMaxSize(HttpResponse response)
    {
        HttpHeader contentTypeHeader = response.getHeader("Content-Type");

        if (contentTypeHeader != null)
        {
            String contentType = contentTypeHeader.getValue();
            int maxContentSize = IPLayerSharedData.getMaxKBytes(contentType) * 1024;
            if (maxContentSize > 0)
            {
                this.sizeLimiter.setLimit(maxContentSize);
            }
        }

    }

    /**
     * Replaces the response with a 413 when the body length reaches the available bytes minus
     * BUFFER_RESERVE. A response with no body is never truncated; when fewer than 2048 bytes
     * remain, any body is truncated.
     */
    public void checkTruncation(HttpResponse response)
    {
        int remaining = this.sizeLimiter.getAvailableBytes();
        remaining = remaining - BUFFER_RESERVE;
        byte[] content = response.getContent();

        if ((content != null) &&
            (remaining <= content.length))
        {
            sendTruncated(response);
        }
    }

    /**
     * Counts the event and rebuilds the response as an HTTP/1.0 413 whose body is the resource
     * text.
     */
    public void sendTruncated(HttpResponse response)
    {
        StatisticsLogger.increment("ConnectionsTruncated");
        response.resetState();
        response.setVersion("HTTP/1.0");
        response.setStatus(413);
        response.setContentType("text/plain");
        byte[] bytes = ProxyLogger.getResource("HTTP_STATUS_413").getBytes();
        response.setContentLength(bytes.length);
        response.setContent(bytes);
    }

    /**
     * Call the appropriate response handler and populate the response with data
     * from the server
     */

    public void dispatchResponse(HttpResponse response)
    {
        // dispatch the handling of the various responses that were received
        // as a result.

        int code = response.getStatusAsInt();

        // The hundreds digit picks the handler, so 404 gives 4; codes outside 100 to 599 become a
        // 500 naming the code.
        switch (code / 100)
        {
            case 1:
                handle1xx(response);
                break;
            case 2:
                applyEtag(response);
                break;
            case 3:
                handle3xx(response);
                break;
            case 4:
                handle4xx(response);
                break;
            case 5:
                handle5xx(response);
                break;
            default:
                StringBuffer sb = new StringBuffer();
                sb.append(ProxyLogger.getResource("INVALID_RESPONSE_CODE") +
                          "[").append(code).append(']');
                sendServerError(response, sb.toString());
                break;
        }
    }

    /**
     *  Processes the request; if an exception is thrown the streams are
     *  closed and the exception is logged.
     */
    public void run()
    {
        try
        {
            run2();
        }
        catch (Throwable tw)
        {
            // Failures while closing are ignored, so the throwable that is logged is the original
            // one.
            try
            {
                inputStream.close();
                outputStream.close();
            }
            catch (Throwable tw2)
            {
            }
            finally
            {
                tw.fillInStackTrace();
                HttpLogger.logStackTraceOfThrowable(tw);
            }
        }
    }

    /**
     * Runs after filtering, so a response left invalid by any earlier step is replaced by a 500
     * before the Accept check.
     */
    private void validateResponse(HttpResponse response)
    {
        if (response != null)
        {
            if (!response.isValid())
            {
                sendServerError(response, ProxyLogger.getResource(
                        "INVALID_RESPONSE"));
            }
        }
        else
        {
            sendServerError(getResponse(), ProxyLogger.getResource(
                    "NULL_RESPONSE"));
        }
    }

    /**
     * Set only by handleServlet; it switches getResponse to wrap the servlet response.
     */
    private HttpServletResponse servletResponse;

    public HttpResponse handleServlet(HttpRequest req,
            HttpServletResponse response)
            throws IOException
    {
        this.servletResponse = response;
        return doRequest(req);
    }

    /**
     * Processes one request from start to finish and returns the reply. Network and protocol
     * failures become local 400, 403, 407, 413 or 500 replies, while SSL failures are rethrown as
     * CodedIOException so the device connection closes with a cause code. The response then passes
     * through filterContent, validation and an Accept check, is written to the device unless the
     * handler has been closed, and the handler is closed.
     */
    public HttpResponse doRequest(HttpRequest req)
            throws IOException
    {
        HttpResponse response = null;
        this.request = req;

        Thread thread = Thread.currentThread();
        if (thread instanceof JobRunner2)
        {
            JobRunner2 runner = (JobRunner2)thread;
            StringBuilder sb = new StringBuilder();
            sb.append(request.getMethod());
            sb.append(' ');
            sb.append(secure ? "https://" : "http://");
            sb.append(request.getRemoteHost());
            sb.append(request.getRequestURI());
            runner.setJobName(sb.toString());
        }

        response = getResponse();
        try
        {
            // Parse the HTTP data
            if (!running)
                return response;

            // With a device connection, the identity is refreshed from it; otherwise a null
            // deviceId becomes empty so that logging and string building work.
            if (this.connection != null)
            {
                this.deviceId = connection.getName();
                this.deviceType = connection.getId();
            }
            else
            {
                if (deviceId == null)
                {
                    deviceId = "";
                }
            }

            HttpLogger.log(4,
                           HttpLogResources.receivedFromDeviceLabel,
                           request,
                           deviceId,
                           deviceType,
                           secure);

            // try to read everything

            response = prepareRequest(request);

            // no response was generated yet, so send the request to the server
            if (response == null)
            {
                // Print out the request headers to logger
                HttpLogger.log(4,
                               HttpLogResources.sentToServerLabel,
                               request,
                               deviceId,
                               deviceType,
                               secure);

                // Stream the request out to the server
                this.serverConnection.setMdsName(this.deviceId);
                // The device identity is passed to the server connection before the request is
                // sent.
                this.serverConnection.setMdsPort(this.deviceType);
                this.serverConnection.sendRequest(request);
                
                // Proxy credentials are captured after sending so that handleAuthenticate can use
                // them for a 407.
                proxyUser = this.serverConnection.getProxyUser();
                proxyPassword = this.serverConnection.getProxyPassword();

                // Read the response
                response = getResponse();
                response.copyFrom(this.serverConnection.readResponse());

                if (this.servletResponse != null)
                {
                    response.setServletResponse(this.servletResponse);
                }
                // A server reply that cannot be parsed becomes a 500 naming the server host.
                if (!response.isValid())
                {
                    sendServerError(response, ProxyLogger.getResource(
                            "BAD_RESPONSE") + " [" + this.serverConnection.getHostName()
                                               + "]");
                }
            }

            // Print out the response headers to the logger

            HttpLogger.log(4,
                           HttpLogResources.receivedFromServerLabel,
                           response,
                           deviceId,
                           deviceType,
                           secure);

        }
        catch (UnknownHostException unknownHostException)
        {
            // Failed host lookups, missing routes and refused connections are logged with status
            // -1 and answered with 400. When a proxy is in use, the device only learns that the
            // proxy is invalid, while the details go to the log.
            AccessLogger.getInstance().log(this.deviceId,
                                           request.getMethod(),
                                           request.getURL(),
                                           -1);
            response = getResponse();
            if (serverConnection.isUsingProxy())
            {
                HttpLogger.log(2,
                               ProxyLogger.getResource("INVALID_HTTP_PROXY")
                               + ": " + ProxyLogger.getResource("UNKNOWN_HOST") + " " +
                               serverConnection.getProxyHost() + ":" +
                               serverConnection.getProxyPort());
                sendBadRequest(response, ProxyLogger.getResource(
                        "INVALID_HTTP_PROXY"));
            }
            else
            {
                sendBadRequest(response, ProxyLogger.getResource(
                        "UNKNOWN_HOST") + " " +
                               serverConnection.getHostName() + ":" +
                               serverConnection.getPort());
            }
        }
        catch (NoRouteToHostException noRouteToHostException)
        {
            AccessLogger.getInstance().log(this.deviceId,
                                           request.getMethod(),
                                           request.getURL(),
                                           -1);
            response = getResponse();
            if (serverConnection.isUsingProxy())
            {
                HttpLogger.log(2,
                               ProxyLogger.getResource("INVALID_HTTP_PROXY")
                               + ": " + ProxyLogger.getResource("UNKNOWN_HOST") + " " +
                               serverConnection.getProxyHost() + ":" +
                               serverConnection.getProxyPort());
                sendBadRequest(response, ProxyLogger.getResource(
                        "INVALID_HTTP_PROXY"));
            }
            else
            {
                sendBadRequest(response, ProxyLogger.getResource(
                        "UNKNOWN_HOST") + " " +
                               serverConnection.getHostName() + ":" +
                               serverConnection.getPort());
            }
        }
        catch (ConnectException connectException)
        {
            AccessLogger.getInstance().log(this.deviceId,
                                           request.getMethod(),
                                           request.getURL(),
                                           -1);
            response = getResponse();
            if (serverConnection.isUsingProxy())
            {
                HttpLogger.log(2,
                               ProxyLogger.getResource("INVALID_HTTP_PROXY")
                               + ": " + ProxyLogger.getResource("CONNECTION_REFUSED") + " " +
                               serverConnection.getProxyHost() + ":" +
                               serverConnection.getProxyPort());
                sendBadRequest(response, ProxyLogger.getResource(
                        "INVALID_HTTP_PROXY"));
            }
            else
            {
                sendBadRequest(response, ProxyLogger.getResource(
                        "CONNECTION_REFUSED") + " " +
                               serverConnection.getHostName() + ":" +
                               serverConnection.getPort());
            }
        }
        catch (SocketException socketException)
        {
            // Any other socket error gives a 400 with the exception message; the more specific
            // socket exceptions are caught above.
            response = getResponse();
            sendBadRequest(response, ProxyLogger.getResource(
                    "SOCKET_EXCEPTION") + " " + socketException.getMessage());
        }
        catch (PrivilegedActionException pae)
        {
            // With JAAS the exceptions thrown by network connections get
            // wrapped inside of the PrivilegedActionException by the the
            // Subject.doAs() method.  The exception must be extracted from
            // the PrivilegedActionException to determine the cause of the
            // connection failure.
            response = getResponse();
            // The wrapped cause decides the reply the same way as the direct catches, but without
            // the proxy distinction.
            Exception e = pae.getException();
            if ((e instanceof UnknownHostException) || (e instanceof NoRouteToHostException))
            {
                sendBadRequest(response, ProxyLogger.getResource(
                        "UNKNOWN_HOST") + " " + serverConnection.getHostName() + ":" +
                               serverConnection.getPort());
            }
            else if (e instanceof ConnectException)
            {
                sendBadRequest(response, ProxyLogger.getResource(
                        "CONNECTION_REFUSED") + " " +
                               serverConnection.getHostName() + ":" +
                               serverConnection.getPort());
            }
            else
            {
                sendServerError(response, ProxyLogger.getResource(
                        "UNKNOWN_MDS_EXCEPTION") +
                                " " + e.getMessage());
                HttpLogger.logStackTraceOfThrowable(pae);
                HttpLogger.logStackTraceOfThrowable(e);
            }
        }
        catch (CertificateRequiredException cre)
        {
            // Close the connection with the matching cause code
            throw new CodedIOException(CAUSE_INSECURE_SSL, INSECURE_SSL_MESSAGE);
        }
        catch (ServerProtocolException spe)
        {
            // Close the connection with the matching cause code
            throw new CodedIOException(CAUSE_SERVER_PROTOCOL, spe.toString());
        }
        catch (CertificateMismatchException cme)
        {
            // Close the connection with the matching cause code
            throw new CodedIOException(CAUSE_CERT_MISMATCH, cme.toString());
        }
        catch (SSLException ssle)
        {
            // Close the connection with the matching cause code
            throw new CodedIOException(CAUSE_SSL_ERROR, ssle.getMessage());
        }
        catch (TransportException e)
        {
            // A TransportException with detail becomes a 407 carrying that detail as
            // Proxy-Authenticate; without detail, a 400 is sent.
            response = getResponse();
            String realm = e.getDetail();
            if (realm != null)
            {
                response.resetState();
                response.setVersion(HTTP_1_0);
                response.setStatus(407);
                response.putHeader(new HttpHeader("Proxy-Authenticate", realm));
            }
            else
            {
                HttpLogger.log(2, ProxyLogger.getResource("HTTPS_PROXY_NOT_BASIC"));
                sendBadRequest(response, ProxyLogger.getResource("HTTPS_PROXY_NOT_BASIC"));
            }
        }
        catch (MaximumReadSizeExceededException e)
        {
            // A server reply too large to read is answered with a 413.
            response = getResponse();
            sendTruncated(response);
        }
        catch (IOException ex)
        {
            HttpLogger.logStackTraceOfThrowable(ex);
            response = getResponse();
            sendBadRequest(response, ex.getMessage());
        }
        catch (SecurityException se)
        {
            // A SecurityException becomes a 403 carrying its message; a bad URL pattern below
            // gives a 403 naming the target URL.
            HttpLogger.log(4,
                           deviceId + ' ' + se.getMessage());
            response = getResponse();
            sendForbidden(response, se.getMessage());
        }
        catch (PatternSyntaxException pse)
        {
            HttpLogger.log(2,
                           ProxyLogger.getResource("INVALID_URL_PATTERN") + " " +
                           pse.getMessage());
            response = getResponse();
            sendForbidden(response, ProxyLogger.getResource(
                    "NOT_AUTHORIZED") + " " + url.toString());
        }
        catch (Throwable throwable)
        {
            throwable.fillInStackTrace();
            HttpLogger.logStackTraceOfThrowable(throwable);
            
            response = getResponse();
            sendServerError(response, ProxyLogger.getResource(
                    "UNKNOWN_MDS_EXCEPTION"));
        }

        // Proxy host p gives the key HOST@p, and with no proxy the key is HOST@.
        proxyRealm = serverConnection.getProxyHost();
        proxyKey = "HOST@" + ((proxyRealm != null) ? proxyRealm : "");

        // Make sure the response can be written to the device
        if (response.getDeviceOutputStream() == null)
        {
            // Makes sure the device stream is attached before filtering and writing.
            response.setDeviceOutputStream(this.outputStream);
        }
        // filter all the content and in case everything is OK
        // initate filtering and decide about the further course of action.

        filterContent(response);

        // validate the response and send error
        validateResponse(response);

        // The exchange is finished, so the RequestPending record set by resumeAuthentication is
        // cleared.
        storage.remove("RequestPending");

        // Check the content type of the response against the Accept header
        boolean responseAccepted = false;
        String contentType = null;

        HttpHeader contentTypeHeader = response.getHeader("Content-Type");

        // Parameters are cut from the content type, so "text/html; charset=utf-8" becomes
        // "text/html".
        if (contentTypeHeader != null)
        {
            contentType = contentTypeHeader.getValue();
            if (contentType != null)
            {
                int idx = contentType.indexOf(";");
                if (idx > 0)
                {
                    contentType = contentType.substring(0, idx).trim();
                }
            }
        }

        HttpHeader accept = null;
        String val = null;

        // The check uses the device's own Accept list, not the widened one.
        if (originalAccept != null)
        {
            accept = originalAccept;
        }
        else
        {
            accept = request.getHeader("Accept");
        }

        int status = response.getStatusAsInt();
        status = status / 100;

        // Only 2xx replies that have both an Accept header and a content type are checked.
        if (    (accept == null) ||
                (contentType == null) ||
                (status != 2)
            )
        {
            responseAccepted = true;
        }

        while ((accept != null) && (!responseAccepted) && (contentType != null))
        {
            val = accept.getValue();

            StringTokenizer st = new StringTokenizer(val, ",");

            while (st.hasMoreTokens())
            {
                String tok = st.nextToken().trim();

                int idxSemiColon = tok.indexOf(';');
                if (idxSemiColon != -1)
                {
                    tok = tok.substring(0, idxSemiColon).trim();
                }

                if (tok.equals("*/*"))
                {
                    responseAccepted = true;
                    break;
                }
                else if (tok.equalsIgnoreCase(contentType))
                {
                    responseAccepted = true;
                    break;
                }
            }
            accept = accept.getNextHeader();
        }

        // A type that is not accepted replaces the response with a 406 naming the original status
        // and the type.
        if (!responseAccepted)
        {

            StringBuffer sb = new StringBuffer();
            sb.append(response.getStatusAsInt()).append(
                    ": " + ProxyLogger.getResource("ACCEPT_CONTENT") + " [").append(
                    contentType).append(
                    ']');
            sendNotAcceptable(response, sb.toString());
        }

        // Nothing is written once close has cleared running.
        if ((outputStream != null)
            && (running)
           )
        {
            // Stream the response into the device output stream
            writeResponse(response, outputStream);

            // Print the response headers if they are being logged
            HttpLogger.log(4,
                           HttpLogResources.sentToDeviceLabel,
                           response,
                           deviceId,
                           deviceType,
                           secure);
        }

        // Closing disconnects the server connection and closes both device streams, so a handler
        // serves one exchange.
        close();

        // Trust-all choices made during this exchange are dropped once it ends.
        DeviceStorageRecord previouslyAzured = storage.get(
                "InstanceTrustStore");
        if (previouslyAzured != null)
        {
            storage.remove(previouslyAzured);
        }

        return response;
    }

    /**
     * Records the thread name and processes the current request.
     * @throws IOException if the request cannot be processed
     */
    public void run2()
        throws IOException
    {
        threadName = Thread.currentThread().getName();
        ProxyLogger.log("HTTP Thread: " + threadName + " started");

        // The request must already be set, by setup or setRequest.
        doRequest(request);

    }

    /**
     * Synchronized so only one caller tears the handler down at a time; running is cleared first
     * so that doRequest skips the device write.
     */
    public synchronized void close() throws IOException
    {
        String threadName = Thread.currentThread().getName();

        // A reader thread named R gets the handler's thread name appended, so the log shows R-W
        // when the handler ran on thread W.
        if ((threadName != null) &&
            (threadName.startsWith("ConnectionsInputStreamesReader")))
        {
            threadName += (this.threadName == null ? "" : ("-" + this.threadName));
        }

        ProxyLogger.log("HTTP Thread: " + threadName + " stopping");
        try
        {
                this.running = false;
                transcoder = null;
                if (serverConnection != null)
                    serverConnection.disconnect();
                if (this.outputStream != null)
                    this.outputStream.close();
                if (this.inputStream != null)
                    this.inputStream.close();
        }
        finally
        {
            ProxyLogger.log("HTTP Thread: " + threadName + " stopped");
        }
    }

    /**
     * Transcodes a response that has content and passes the device id to transcoders in an
     * x-rim-deviceid request header. A device-chosen transcoder runs alone. Otherwise the type
     * comes from the header or is sniffed, only types in acceptedTypes go on, and the best
     * transcoder is chosen by weighing the first match for the Accept ranges against the default
     * transcoder for the type. With no transcoder, the content must already match Accept;
     * otherwise the response becomes a 406, or loses its body when the status is 301 to 505.
     */
    public void transcodeResponse(HttpResponse response)
            throws IOException
    {
        if (response.getDeviceOutputStream() == null)
        {
            response.setDeviceOutputStream(outputStream);
        }

        // Place header to indicate the device ID to the transcoder
        request.setHeader(new HttpHeader("x-rim-deviceid",
                                         this.deviceId));

        if (transcoder == null)
        {
            // The response has content, determine and apply any necessary
            // transcoding for the source

            // Set the content type and sniff the data if necessary
            String contentTypeName = null;
            HttpHeader contentType = response.getHeader("Content-Type");
            if (contentType != null)
            {
                contentTypeName = contentType.getValue();
            }

            byte[] source = response.getContent();
            // Content declared as WML that fails the WML sniff test is typed from the data
            // instead; WMLScript is exempt from this check.
            if ((contentTypeName!= null) && contentTypeName.toLowerCase().startsWith("text/vnd.wap.wml") &&
                !contentTypeName.toLowerCase().startsWith("text/vnd.wap.wmlscript") &&
                !ContentSniffer.isWmlContent(source))
            {
                // Declared as WML but the data is not WML: determine the
                // type from the data instead

                contentTypeName = null;
            }

            if ((contentTypeName == null) && ((source == null) || (source.length == 0)))
            {
                // There is no content to be transcoded because there
                // is no content or info for the transcoder

                return;
            }

            if (contentTypeName == null)
            {
                contentTypeName = ContentSniffer.sniff(source);
                if (contentTypeName == null)
                {
                    // Could not determine the type of this data

                    return;
                }
                // Add a content-type header with the content type found

                response.setHeader(new HttpHeader("Content-Type",
                        contentTypeName));
            }
            else
            {
                // Remove the parameter portion of the content type
                // used for transcoding

                int sc = contentTypeName.indexOf(';');
                // Parameters are dropped for matching, so "text/html;charset=x" gives "text/html".
                if (sc != -1)
                {
                    contentTypeName = contentTypeName.substring(0, sc).trim();
                }
            }

            // Only transcode content types accepted for transcoding

            if (!isTypeAccepted(contentTypeName))
            {
                return;
            }

            MediaType sourceMedia = new MediaType(contentTypeName);
            MediaTypesOrderedList targetMedias = new MediaTypesOrderedList();
            targetMedias.add(combinedAccept);

            // Determine the best transcoder for the response

            String bestTranscoder = null;
            MediaType bestTarget = null;

            // Accept ranges are tried in MediaTypesOrderedList's order, and the first range with a
            // transcoder from the source type wins.
            Iterator iter = targetMedias.getOrderedList().iterator();
            String ctypeV = sourceMedia.getMediaRange().toString();
            while ((iter.hasNext()))
            {
                String targetMediaString = ((MediaType)iter.next()).getMediaRange().toString();
                bestTranscoder = HttpContentTranscodersList.
                        getContentTranscoder(deviceId, ctypeV, targetMediaString);
                if (bestTranscoder != null)
                {
                    break;
                }
            }

            // A priority defaults to 1.0 when a transcoder exists and to 0.0 when none does; the
            // default transcoder for the type counts only if the list gives it a next transcoder.
            BigDecimal targetQ = HttpContentTranscodersList.getPriority(bestTranscoder, ctypeV);
            if (targetQ == null)
            {
                targetQ = new BigDecimal((bestTranscoder == null) ? 0.0 : 1.0);
            }

            String defaultTranscoder = HttpContentTranscodersList.getContentTranscoder(deviceId, ctypeV);

            if (HttpContentTranscodersList.getNextTranscoder(defaultTranscoder) == null)
            {
                defaultTranscoder = null;
            }

            BigDecimal defaultQ = HttpContentTranscodersList.getPriority(defaultTranscoder, ctypeV);
            if (defaultQ == null)
            {
                defaultQ = new BigDecimal((defaultTranscoder == null) ? 0.0 : 1.0);
            }
            // The default wins only with a strictly higher priority: 0.5 for the Accept-based
            // choice against 1.0 for the default picks the default, and equal priorities keep the
            // Accept-based choice.
            if (targetQ.compareTo(defaultQ) == -1)
            {
                bestTranscoder = defaultTranscoder;
            }

            if (bestTranscoder == null)
            {
                // No transcoder for this media type: check whether the
                // client accepts the content as it is

                if (bestTarget == null)
                {
                    bestTarget = targetMedias.getMatchMediaTypeFor(sourceMedia);
                }

                if (bestTarget == null)
                {
                    // There is no suitable content type for the client (406)

                    // Content of 301-505 responses is dropped instead
                    int statusCode  = response.getStatusAsInt();

                    // Statuses from 301 to 505 keep their status but lose body, type and length;
                    // every other status, including 200, becomes a 406.
                    if (statusCode < 301 || statusCode > 505)
                    {
                        StringBuffer sb = new StringBuffer();
                        sb.append(statusCode).append(
                                ": " + ProxyLogger.getResource("ACCEPT_CONTENT") + " [").
                                append(sourceMedia).append(
                                ']');
                                // Send the content-unsupported response

                        sendNotAcceptable(response, sb.toString());
                    } else
                    {
                        if (response.hasHeader("Content-Type"))
                        {
                            response.removeHeader("Content-Type");
                        }
                        if (response.hasHeader("Content-Length"))
                        {
                            response.removeHeader("Content-Length");
                        }

                        response.setContent(null);

                    }
                }
            }
            else
            {
                // There is a transcoder for the response content

                transcodeChain(response, sourceMedia, bestTranscoder, targetMedias);
            }
        }
        else
        {
            // A transcoder was set by the originating device, transcode
            // without any extra processing

            try
            {
                // Any failure of the device-chosen transcoder becomes a 500.
                transcoder.transcodeServer(request, response);
            }
            catch (Throwable t)
            {
                t.fillInStackTrace();
                HttpLogger.logStackTraceOfThrowable(t);
                sendServerError(response, ProxyLogger.getResource(
                        "UNKNOWN_MDS_EXCEPTION"));
            }
        }
    }

    /**
     * Runs transcoders one after another, each changing the response in place. After each step,
     * the next transcoder named by the list is tried while the response still has a Content-Type
     * and that name has not run before. If the final type matches no Accept range, the body and
     * Content-Type saved at the start are restored.
     */
    private void transcodeChain(HttpResponse response, MediaType sourceMedia,
                                String transcoderName,
                                MediaTypesOrderedList targetMedias)
        throws IOException, MalformedURLException
    {
        // The original bytes are copied before any step changes them; content must be present,
        // which filterContent checks before it calls transcodeResponse.
        byte[] source = response.getContent();
        byte[] backup = new byte[source.length];
        System.arraycopy(source, 0, backup, 0, backup.length);
        HttpHeader contentType = null;

        try
        {
            // The original Content-Type header is cloned for the same restore.
            contentType = (HttpHeader)response.getHeader(
                    "Content-Type").clone();
        }
        catch (CloneNotSupportedException ex)
        {
            ex.printStackTrace();
        }

        boolean iterate = false;
        List transcoders = new ArrayList();

        do
        {
            if (transcoder == null)
            {
                this.transcoder = HttpContentTranscodersList.
                        create(transcoderName);
            }

            if (transcoder != null)
            {
                // For an HTTPS request, pass the https URL to the transcoder

                URL serverURL = request.getURL();
                // For HTTPS, the transcoder sees an https URL with the same host, port and path.
                if (secure)
                {
                    serverURL =
                            new URL("https", serverURL.getHost(),
                                    serverURL.getPort(), serverURL.getFile());
                }

                this.transcoder.setURL(serverURL);

                try
                {
                    if (HttpLogger.isLogging())
                    {
                        String pin = null;
                        String userId = null;

                        // Log entries carry the PIN and user id from the mapping cache when they
                        // are known; the request entry falls back to the raw deviceId.
                        if ((deviceId != null) && (deviceId.length() > 0))
                        {
                            MappingCache cac = MappingCache.getInstance();
                            pin = cac.getPinOrNull(deviceId, false);
                            userId = cac.getUserIdOrNull(deviceId, false);
                        }

                        PaneLogAttribute attr = new PaneLogAttribute();

                        attr.append(HttpLogResources.httpTranscoderLabel, transcoderName);
                        attr.add(HttpLogResources.operationKey, HttpLogResources.requestValue);
                        if (pin != null)
                        {
                            attr.add(HttpLogResources.pinKey, pin);
                        }
                        if (userId != null)
                        {
                            attr.add(HttpLogResources.userIdKey, userId);
                        }
                        if ((pin == null) && (userId == null) && (deviceId != null))
                        {
                            attr.add(HttpLogResources.pinKey, deviceId);
                        }
                        attr.add(HttpLogResources.deviceTypeKey, deviceType);

                        HttpLogger.log(4, attr);

                        transcoder.transcodeServer(request, response);

                        attr.reset();

                        attr.append(HttpLogResources.httpTranscoderLabel, transcoderName);
                        attr.add(HttpLogResources.operationKey, HttpLogResources.responseValue);
                        if (pin != null)
                        {
                            attr.add(HttpLogResources.pinKey, pin);
                        }
                        if (userId != null)
                        {
                            attr.add(HttpLogResources.userIdKey, userId);
                        }
                        attr.add(HttpLogResources.deviceTypeKey, deviceType);

                        HttpLogger.log(4, attr);
                    }
                    else
                    {
                        transcoder.transcodeServer(request, response);
                    }

                    transcoders.add(transcoderName);
                }
                catch (HttpContentTranscoderDeviceIOException de)
                {
                    // Device IO errors from a transcoder end the exchange with the transcoder's
                    // own cause code.
                    throw new CodedIOException(de.getExceptionCode(),
                                                de.getMessage());
                }
                catch (Throwable t)
                {
                    // Transcoding failed: drop the content of 3xx and 4xx responses
                    int statusCode = response.getStatusAsInt();

                    // Any other failure leaves the response as it was, except that replies from
                    // 301 to 499 lose their body.
                    if (statusCode >= 301 && statusCode < 500)
                    {
                        response.setContentLength(0);
                        response.setContent(null);
                    }
                }
                // Cleared so that the next step creates its own transcoder.
                this.transcoder = null;
            }
            else
            {
                StringBuffer sb = new StringBuffer();

                sb.append("Transcoder[").append(transcoderName)
                        .append("] " + ProxyLogger.getResource("CANNOT_LOAD") + " [").append(
                                sourceMedia)
                        .append(']');

                sendServerError(response, sb.toString());
            }

            transcoderName = HttpContentTranscodersList.getNextTranscoder(transcoderName);

            HttpHeader responseContentType = response.getHeader(
                    "Content-Type");

            // The names already run prevent cycles: a chain A, B, A stops after B.
            if ((responseContentType != null) && (transcoderName != null) && (!transcoders.contains(transcoderName)))
            {
                iterate = true;
            }
            else
            {
                iterate = false;
            }
        }
        while (iterate);

        HttpHeader responseContentType = response.getHeader(
                "Content-Type");

        // If the result matches none of the Accept ranges, the transcoding is undone and the event
        // is logged.
        if (responseContentType != null)
        {
            MediaType mediaType = new MediaType(responseContentType.getValue());
            MediaType targetMediaType = targetMedias.getMatchMediaTypeFor(mediaType);
            if (targetMediaType == null)
            {
                if (HttpLogger.isLogging())
                {
                    String pin = null;
                    String userId = null;

                    if ((deviceId != null) && (deviceId.length() > 0))
                    {
                        MappingCache cac = MappingCache.getInstance();
                        pin = cac.getPinOrNull(deviceId, false);
                        userId = cac.getUserIdOrNull(deviceId, false);
                    }

                    PaneLogAttribute attr = new PaneLogAttribute();

                    attr.add(HttpLogResources.operationKey,
                             HttpLogResources.contentRestoredLabel + " [" +
                             responseContentType.getValue() + "->" +
                             contentType.getValue() + "]");
                    if (pin != null)
                    {
                        attr.add(HttpLogResources.pinKey, pin);
                    }
                    if (userId != null)
                    {
                        attr.add(HttpLogResources.userIdKey, userId);
                    }
                    if ((pin == null) && (userId == null) && (deviceId != null))
                    {
                        attr.add(HttpLogResources.pinKey, deviceId);
                    }
                    attr.add(HttpLogResources.deviceTypeKey, deviceType);

                    HttpLogger.log(4, attr);
                }
                response.setContent(backup);
                response.setContentLength(backup.length);
                response.setHeader(contentType);
            }
        }
    }

    public void readRequest(HttpRequest request, InputStream in)
            throws IOException
    {
        request.readFromStream(in);
    }

    public void writeResponse(HttpResponse response, OutputStream out)
            throws IOException
    {
        response.sendTransmission(out);
    }

    //Constants
    private static final String SIGNON_KEY = "InitSignOn-413C5459-523E-4706-83A1-F280AD04144A";
    /**
     * Static storage key for the proxy sign-on, made of HOST@ and the proxy host; doRequest sets
     * it after every request, so all handlers share the latest value.
     */
    public static String proxyKey;
    public static String proxyRealm;

    /**
     * Requested lifetime passed to createContext for every new context.
     */
    private static final int CONTEXT_LIFETIME_MS = 1000 * 60 * 20;  // 20 minutes

    /**
     * Read once by the static block; null when no matching login module exists or the
     * configuration cannot be loaded.
     */
    private static String kerberosRealm;
    private static String ntlmDomain;

    public static final String DOMAIN_PARAM = "domain=";

    /**
     * Works with the mechanism list stored per key in the SIGNON_KEY map, where element 0 holds
     * the Basic realm or the placeholder "realm" and the remaining elements are mechanism names in
     * challenge order. run, executed through Subject.doAs, builds the GSS context from that list
     * and stores it on the enclosing handler.
     */
    private class SecContextInitiator implements PrivilegedExceptionAction
    {
        private String host;

        public SecContextInitiator(String host)
        {
            this.host = host;
        }

        public Object run() throws GSSException
        {
            DeviceStorageRecord rec = storage.get(SIGNON_KEY);
            Oid[] authMechs = null;

            // Without a stored map, the credential is created with null mechanisms; a stored map
            // that has no entry for this key ends run without creating a context.
            if (rec != null)
            {
                Map signons = (Map)rec.getData();
                if (signons == null)
                    return null;

                Vector vec = (Vector)signons.get(host);

                if (vec == null)
                    return null;

                authMechs = toOids(vec);
            }

            GSSManager mgr = GssManagerProvider.getInstance();

            GSSName servicePrincipal = mgr.createName(host,
                    GSSName.NT_HOSTBASED_SERVICE);


            // An initiate-only credential with a lifetime of 1000000 seconds; the null name
            // selects the default principal of the Subject running this action.
            GSSCredential cred = mgr.createCredential(null,
                    1000000, authMechs,
                    GSSCredential.INITIATE_ONLY);


            setAuthContext(MdsHttpHandler.this,
                    mgr.createContext(servicePrincipal, null, cred,
                CONTEXT_LIFETIME_MS));

            // For the log, the first mechanism OID is shown by name when it is one of the two
            // mapped here; any other OID is logged as its dotted string.
            if (HttpLogger.isLogging() && (cred != null))
            {
                Oid[] mechs = cred.getMechs();
                if ((mechs != null) && (mechs.length > 0))
                {
                    String mechs0 = mechs[0].toString();

                    if ("1.2.840.113554.1.2.2".equals(mechs0))
                    {
                        mechs0 = "Kerberos";
                    }
                    else if ("1.3.6.1.4.1.311.2.2.10".equals(mechs0))
                    {
                        mechs0 = "NTLM";
                    }

                    if ((mechs0 != null) && (mechs0.length() > 0))
                    {
                        HttpLogger.log(4,
                                       HttpLogResources.authenticatedWithLabel +
                                       mechs0,
                                       request,
                                       deviceId,
                                       deviceType,
                                       secure);
                    }
                }
            }
            return null;
        }

        /**
         * Collects the mechanism names from every challenge header into the list for this key and
         * returns the Basic realm text, or null. The headers Negotiate and Basic realm="x" give
         * the list realm="x", Negotiate, Basic and return realm="x".
         */
        public String parseChallenge(HttpHeader header)
        {
            String realm = null;
            Vector mechs = new Vector(6);

            // Add a place to remember the realm, plus for Basic

            mechs.add("realm");

            while (header != null)
            {
                String headerVal = header.getValue();
                String val = null;
                int idx = headerVal.indexOf(' ');

                String mech = (idx != -1) ? headerVal.substring(0, idx) : headerVal;
                val = (idx != -1) ? headerVal.substring(idx).trim() : null;

                // A Basic challenge replaces the placeholder with its realm text and is stored
                // under the exact name Basic.
                if (mech.equalsIgnoreCase("Basic"))
                {
                    realm = val;
                    mechs.remove(0);
                    mechs.add(0, realm);
                    mech = "Basic";
                } 

                mechs.add(mech);

                header = header.getNextHeader();
            }

            // A list holding only the placeholder means there were no headers, so nothing is
            // stored.
            if (mechs.size() < 2)
                return null;

            DeviceStorageRecord rec = storage.get(SIGNON_KEY);
            Map signons = null;

            if (rec == null)
            {
                signons = new HashMap();
            }
            else
            {
                signons = (Map)rec.getData();
            }

            // The new list replaces any earlier one for this key, and the map is written back as a
            // new record.
            signons.put(host, mechs);

            DeviceStorageRecord newRec = new DeviceStorageRecord(SIGNON_KEY,
                    signons);

            storage.add(newRec);

            return realm;
        }

        /**
         * Always produces an HTTP/1.0 401 with WWW-Authenticate, even for proxy challenges. The
         * realm comes from the server's Basic challenge, or else Proxy: followed by the proxy
         * host, or else the request authority, giving for example Basic realm="host:8080".
         */
        public HttpResponse buildChallengeResponse(String name, String realm)
        {
            String challengeString = null;
            if (realm != null)
            {
                challengeString = "Basic " + realm;
            }
            else if (name.equalsIgnoreCase("Proxy-Authenticate"))
            {
                challengeString = "Basic realm=\"Proxy: " + proxyRealm + "\"";
            }
            else
            {
                try
                {
                    challengeString = "Basic realm=\"" + request.getURL().getAuthority() + '"';
                }
                catch (IOException e)
                {
                }
            }

            HttpResponse newResponse = getResponse();
            newResponse.resetState();
            newResponse.setVersion(HTTP_1_0);
            newResponse.setStatus(401);
            newResponse.putHeader(new HttpHeader("WWW-Authenticate", challengeString));

            return newResponse;
        }

        /**
         * Looks up the signed-on Subject for the key; only the proxy key falls back to a Subject
         * built from the given user and password.
         */
        public Subject findSubject(String storageKey, String user, String password)
        {
            Subject subject = null;

            // If there is no record, there's no signon so indicate
            // referral should occur

            SignOnCache  signOnCache = SignOnCache.getInstance(storage, false);
            if (signOnCache != null)
            {
                subject = signOnCache.getSubject(storageKey);
            }
            if ((subject == null) && storageKey.equalsIgnoreCase(proxyKey))
            {
                // No locally stored credentials exist for a proxy, use the
                // given proxy credentials

                subject = AuthMechanisms.createSubject(user, password);
            }

            return subject;
        }

        /**
         * Base64-decodes everything after the first space, so "Negotiate abc=" decodes "abc="; a
         * value with no space gives null.
         */
        public byte[] decodeToken(HttpHeader header)
        {
            String headerVal = header.getValue();
            int idx = headerVal.indexOf(' ');
            byte[] bytes = null;

            if (idx != -1)
            {
                String hdrVal = headerVal.substring(idx + 1);
                bytes = Base64.decode(hdrVal.toCharArray());
            }

            return bytes;
        }

        /**
         * Joins the mechanism names after element 0 onto HTTP with underscores: realm, Negotiate,
         * NTLM gives HTTP_Negotiate_NTLM. Returns null when no list is stored for the key.
         */
        private String buildServicePrincipal()
        {
            DeviceStorageRecord rec = storage.get(SIGNON_KEY);

            if (rec == null)
                return null;

            Map signons = (Map)rec.getData();
            if (signons == null)
                return null;

            Vector vec = (Vector)signons.get(host);
            if (vec == null)
                return null;

            StringBuffer sb = new StringBuffer("HTTP");
            Iterator iter = vec.iterator();
            String realm = (String)iter.next();
            while (iter.hasNext())
            {
                String val = (String)iter.next();
                sb.append("_" + val);
            }

            return sb.toString();
        }

        /**
         * Maps each stored mechanism name to its OIDs through AuthMechanisms, skipping element 0
         * and names with no entry, and keeps each OID only once; the array is empty when nothing
         * matches.
         */
        public Oid[] toOids(Vector vec) throws GSSException
        {
            ArrayList mechsFound = new ArrayList(3);
            Oid[] authMechs;

            Iterator iter = vec.iterator();
            String realm = (String)iter.next();
            while (iter.hasNext())
            {
                String val = (String)iter.next();
                if (val.equalsIgnoreCase("Basic"))
                    val = "Basic";

                ArrayList list = (ArrayList)AuthMechanisms.oidsByMechanism.get(val);
                if (list != null)
                {
                    Iterator iter2 = list.iterator();
                    while (iter2.hasNext())
                    {
                        String oidVal = (String)iter2.next();

                        Oid oid = new Oid(oidVal);
                        if (!mechsFound.contains(oid))
                            mechsFound.add(oid);
                    }
                }
            }

            authMechs = new Oid[mechsFound.size()];
            mechsFound.toArray(authMechs);
            return authMechs;
        }

        /**
         * Returns the first stored mechanism name whose OID list contains the mechanism of the
         * established context; it becomes the scheme word of the Authorization header. Returns
         * null when no record is stored or no name matches.
         */
        public String selectMechanism() throws GSSException
        {
            String mechOid = getAuthContext(MdsHttpHandler.this).getMech().toString();
            String mech = null;

            DeviceStorageRecord rec = storage.get(SIGNON_KEY);

            if (rec == null)
                return null;

            Map signons = (Map)rec.getData();
            Vector vec = (Vector)signons.get(host);
            Iterator iter = vec.iterator();
            String realm = (String)iter.next();
            while (iter.hasNext())
            {
                String tmp = (String)iter.next();

                ArrayList list = (ArrayList)AuthMechanisms.oidsByMechanism.get(tmp);
                if (list != null)
                {
                    Iterator iter2 = list.iterator();
                    while (iter2.hasNext())
                    {
                        if (mechOid.equals(((String)iter2.next())))
                        {
                            mech = tmp;
                            break;
                        }
                    }
                }
                if (null != mech)
                    break;
            }

            return mech;
        }

        /**
         * Static access to the private principal builder, used by resumeAuthentication.
         */
        public static String principalOf(SecContextInitiator init)
        {
            return init.buildServicePrincipal();
        }
    }

    /**
     * Handles credentials that the device sends back after a sign-on challenge. It returns null
     * when the request may go ahead: either no sign-on is pending and the Authorization header is
     * dropped, or the header has been replaced with a fresh token from a new security context. It
     * returns the sign-on key when the device must be challenged again. Along the way it tracks
     * the last URL, marks RequestPending and maintains a per-header timeout record.
     */
    public String resumeAuthentication(HttpHeader authHdr, HttpRequest request)
            throws UnknownHostException, IOException, LoginException,
            PrivilegedActionException, GSSException
    {
        boolean freshStart = true;

        // If there is no pending signOn operation, ignore the authorization
        // by removing it from the request. There is no signOn so re-submission
        // should occur

        DeviceStorageRecord rec = storage.get("AutenthicationPending");
        if (rec == null)
        {
            request.removeHeader("Authorization");
            return null;
        }

        // A sign on is pending, determine if it was for PROXY or an
        // ORIGIN server so the correct header can be created. The
        // "proKey" variable represents either the proxyKey or
        // originKey depending upon the key name originally stored

        String proKey = null;
        String authorizationHdrName = null;

        // The pending record holds PROXY or ORIGIN, as written by handleAuthenticate.
        if (((String)rec.getData()).equals("PROXY"))
        {
            authorizationHdrName = "Proxy-Authorization";
            proKey = proxyKey;
        }
        else
        {
            authorizationHdrName = "Authorization";
            proKey = buildOriginKey();
        }

        // Check whether the last request was for the same URL

        DeviceStorageRecord urlRec = storage.get("LastURL");

        // The same URL as last time counts as a continuation; a new URL is a fresh start and is
        // remembered.
        if (urlRec != null)
        {
            freshStart = !((String)urlRec.getData()).equals(url.toString());
        }

        if (freshStart)
        {
            storage.add(new DeviceStorageRecord("LastURL", url.toString()));
        }

        // Marks that the device supplied credentials; doRequest clears the mark, and
        // handleAuthenticate counts failures while it exists.
        storage.add(new DeviceStorageRecord("RequestPending", null));

        DeviceStorageRecord proxyRec = storage.get("ProxyAuthenticationType");
        DeviceStorageRecord origRec = storage.get("ContentAuthenticationType");
        String proxyName = null;
        String origName = null;

        if (proxyRec != null)
            proxyName = (String)proxyRec.getData();

        if (origRec != null)
            origName = (String)origRec.getData();

        String auth = authHdr.getValue();

        int idx = auth.indexOf(" ");
        // Everything after the first space is the device's token; a header with no space keeps its
        // full value.
        if (idx != -1)
        {
            // Current authentication token from header
            auth = auth.substring(idx + 1);

            // Check for previous authentication timeout - if it's expired
            // the token is dropped and the timeout record removed.

            String timeoutKey = new String("Timeout_" + authorizationHdrName);
            long curTim = System.currentTimeMillis();

            // When a timeout record exists, one of the two authentication types is unknown and the
            // URL repeats, an expired deadline blanks the token and removes the record, while a
            // live one moves to now plus authTimeout. In every other case the deadline is set to
            // now plus authTimeout, which is 3600000 ms ahead by default.
            if (storage.contains(timeoutKey))
            {
                if (((proxyRec == null) || (origRec == null)) && (!freshStart))
                {
                    Object old = storage.get(timeoutKey).getData();
                    Date oldTimeout = (Date)old;

                    Date curTimeout = new Date(curTim);

                    if (curTimeout.after(oldTimeout))
                    {
                        // Remove old authentication and sign on requests
                        auth = "";
                        storage.remove(timeoutKey);
                    }
                    else
                    {
                        // Request original timeout did not expire resume the process
                        // with an updated time, setup future expiration
                        storage.add(new DeviceStorageRecord(timeoutKey, new Date(
                                curTim + authTimeout)));
                    }
                }
                else
                {
                    // Reset timeout to (curtime + authTimeout)
                    storage.add(new DeviceStorageRecord(timeoutKey, new Date(curTim + authTimeout)));
                }
            }
            else
            {
                // Authentication timeout for this authentication has not been set yet.
                // Set to the future expiration.
                storage.add(new DeviceStorageRecord(timeoutKey, new Date(
                        curTim + authTimeout)));
            }
        }

        SecContextInitiator initiator = new SecContextInitiator(proKey);

        // checkAuthorization decides from the principal string, token, key and storage whether to
        // go on; a false result sends the device the challenge again.
        boolean resume = AuthMechanisms.checkAuthorization(SecContextInitiator
                .principalOf(initiator), auth, proKey, storage);


        if (!resume)
        {
            return proKey;
        }

        // Credential see if a value was returned, if nothing was
        // returned referral should occur

        Subject subject = initiator.findSubject(proKey, null, null);
        if (subject == null)
        {
            return proKey;
        }

        // Respond with an appropriate authorization header

        Subject.doAs(subject, initiator);

        // run under the Subject sets authContext; without a context, the device is challenged
        // again.
        if (authContext == null)
        {
            return proKey;
        }

        if (authorizationHdrName.equals("Proxy-Authorization"))
            proxyContext = authContext;
        else
            originContext = authContext;
        // The new context is started with an empty input token, and the stored mechanism name
        // becomes the header's scheme word.
        byte[] bytes = authContext.initSecContext(null, 0, 0);
        String newToken = new String(Base64.encode(bytes));
        String authVal = initiator.selectMechanism() + " " + newToken;

        // Keep the device's Basic credentials when the origin uses Basic
        // and the proxy does not
        if (    !"Basic".equalsIgnoreCase(proxyName) &&
             "Basic".equalsIgnoreCase(origName) &&
             (auth != null) && (auth.length() != 0) &&
             (!auth.equals(newToken))
             )
        {
            // The device's own Basic header is kept when the origin asked for Basic, the proxy did
            // not, and the device sent a non-empty token that differs from the new one.
            authVal = authHdr.getValue(); // basic auth
        }

        // The stale header is removed under the name the device used, so an Authorization header
        // can be replaced by Proxy-Authorization.
        HttpHeader newHdr = new HttpHeader(authorizationHdrName, authVal);

        // Replace the previous authorization header - it is stale

        request.removeHeader(authHdr.getName());
        request.putHeader(newHdr);

        if (!authVal.toLowerCase().startsWith("basic "))
        {
            if (request.hasHeader("Connection"))
            {
                request.removeHeader("Connection");
            }
            request.putHeader(new HttpHeader("Connection", "Keep-Alive"));
        }

        // The pending authentication has been handled

        storage.remove(rec);
        // Removing the pending record above ends the sign-on; null lets the request go on.
        return null;
    }

    // Set/Get device Id and type for this handler
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceType(int deviceType)
    {
        this.deviceType = deviceType;
    }

    public int getDeviceType()
    {
        return deviceType;
    }

    /**
     * Does nothing.
     */
    public void halt()
            throws SecurityException
    {
    }

    /**
     * Splits on commas and trims each entry, so " text/html, ,image/png" adds text/html and
     * image/png and skips the blank entry.
     */
    private void addAcceptedTypes(String types)
    {
        String[] typesArray = types.split(",");
        for (int i = 0; i < typesArray.length; i++)
        {
            String val = typesArray[i].trim();
            if (val.length() > 0)
            {
                acceptedTypes.add(val);
            }
        }
    }

    private boolean isTypeAccepted(String type)
    {
        if (this.acceptedTypes.contains("*/*"))
        {
            return true;
        }
        else if (this.acceptedTypes.contains(type))
        {
            return true;
        }
        return false;
    }

    /**
     * Static accessors let the inner SecContextInitiator read and write the enclosing handler's
     * context.
     */
    public static GSSContext setAuthContext(MdsHttpHandler instance,
            GSSContext authContext)
    {
        instance.authContext = authContext;
        return authContext;
    }

    public static GSSContext getAuthContext(MdsHttpHandler instance)
    {
        return instance.authContext;
    }

    private String buildOriginKey()
    {
        String authority = null;
        authority = url.getHost();
        try
        {
            authority = InetAddress.getByName(authority).getHostAddress();
        }
        catch (IOException e)
        {
        }
        return url.getProtocol() + '@' + authority;
    }
}
