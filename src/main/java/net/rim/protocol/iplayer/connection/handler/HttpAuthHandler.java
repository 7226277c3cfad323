/*
 * Carries the shared state of HTTP connection handlers that answer authentication challenges with
 * GSS security contexts, and performs one step of that handshake. authenticate reads handshake
 * records from the per-device DeviceStorage, keeps a per-header deadline, then uses a
 * GssAuthAction to build a service principal, log in a Subject and create a client context inside
 * Subject.doAs. The first token of that context replaces the request's authorization header. The
 * static initializer reads the default Kerberos realm and NTLM domain from the "MDS_Default" login
 * configuration and registers an HTML transcoding throttle.
 */
package net.rim.protocol.iplayer.connection.handler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.security.PrivilegedActionException;
import java.util.Date;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.file.content.transcoder.ConcurrencyThrottle;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.Pair;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.utilities.base64.Base64;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import net.rim.shared.service.log.LogService;

/**
 * GssAuthAction reads and writes storage, clientContext, proxyHostname and credentialsFromConfig
 * directly, so these fields form the state shared between the two classes during a handshake.
 */
public abstract class HttpAuthHandler
    extends AbstractConnectionHandler
    implements HttpConnectionHandler
{
    /**
     * authenticate dereferences this with no null check, so a subclass must assign it before the
     * first call.
     */
    protected DeviceStorage storage;

    /**
     * Set only when a "LastProxy" record exists; otherwise the value left by an earlier call is
     * reused as the proxy host key, and it may still be null.
     */
    protected String authHost;

    /**
     * GssAuthAction uses this to build the realm of a Basic Proxy-Authenticate challenge, so it
     * reflects the last proxy seen by authenticate.
     */
    protected String proxyHostname;

    /** Whether we're using credentials from the config file to authenticate */
    protected boolean credentialsFromConfig = false;

    protected String authScheme;

    protected String authRealm;

    protected int retryCount = 0;

    protected int errorCount = 0;

    protected int attemptCount = 0;

    /**
     * If Kerberos is configured for MDS_Default in the login configuration,
     * this contains the Kerberos default realm.
     */
    protected static String defaultKerberosRealm;

    /**
     * If NTLM is configured for MDS_Default in the login configuration,
     * this contains the NTLM default domain.
     */
    protected static String defaultNtlmDomain;

    /**
     * Assigned by GssAuthAction.run while it runs under Subject.doAs; authenticate checks it for
     * null right after doAs to decide whether a token can be produced.
     */
    protected GSSContext clientContext;

    /**
     * Receives clientContext when the handshake targets the origin server (Authorization header).
     */
    protected GSSContext serverContext;

    /**
     * Receives clientContext when the handshake targets a proxy (Proxy-Authorization header).
     */
    protected GSSContext proxyContext;

    protected HttpResponse response;

    /**
     * Added to the current time to set both the "RequestPending" expiry and the Timeout_ deadlines
     * in authenticate.
     */
    protected long timeoutMillis = 60 * 60 * 1000;  // (default 1 hr = 3.6e6 ms)

    //////////////////////////////////////////////////////////////////////
    // static data
    //////////////////////////////////////////////////////////////////////

    static
    {
        // A SecurityException from reading the login configuration clears both defaults rather
        // than leaving one set from a partial pass.
        try
        {
            AppConfigurationEntry[] entries =
                Configuration.getConfiguration().getAppConfigurationEntry("MDS_Default");

            // A missing "MDS_Default" entry returns null and leaves both defaults null; if several
            // entries name the same module, the last one wins.
            for (int i = 0; entries != null && i < entries.length; i++)
            {
                if (entries[i].getLoginModuleName().equals("com.sun.security.auth.module.Krb5LoginModule"))
                {
                    //get default kerberos realm
                    defaultKerberosRealm = (String)entries[i].getOptions().get("defaultUserRealm");
                }
                else if (entries[i].getLoginModuleName().equals("net.rim.security.auth.module.ntlm.NtlmLoginModule"))
                {
                    //get default ntlm domain
                    defaultNtlmDomain = (String)entries[i].getOptions().get("defaultUserDomain");
                }
            }
        }
        catch (SecurityException e)
        {
            defaultKerberosRealm = null;
            defaultNtlmDomain = null;
        }

        //Register the "vnd.rim.html" content type with the ConcurrencyThrottle
        //and get the maxTranscoderInvocations and set it on the
        //ConcurrencyThrottle, for transcoding vnd.rim.html content.
        ConcurrencyThrottle.register("vnd.rim.html",
                                     RimPublicProperties.getInstance()
                                         .getIntProperty("transcoder.max.concurrent.invocations.per.device.vnd.rim.html",
                                                         6), "DeviceConcurrentHtmlTranscoderInvocations");
    }

    //////////////////////////////////////////////////////////////////////
    // construction
    //////////////////////////////////////////////////////////////////////

    public HttpAuthHandler()
    {
    }

    public abstract long getTimeout();

    /**
     * Builds the host key "HTTP@address:port" for the URL.
     */
    public static String buildHostKey(URL url)
    {
        String host = url.getHost();

        try
        {
            // If the lookup fails the hostname is kept as given, so one server can yield either a
            // name-based or an address-based key.
            host = InetAddress.getByName(host).getHostAddress();
        }
        catch (IOException e)
        {
        }

        int port = url.getPort();

        if (port <= 0)
        {
            port = url.getDefaultPort();
        }

        return "HTTP" + "@" + host + ":"
                          + port;
    }

    /**
     * Continues a pending HTTP authentication handshake by replacing the
     * authorization header of the request with a freshly generated token.
     * Returns the auth host key if authentication could not proceed,
     * otherwise null.
    */
    public String authenticate(String logContext,
                               int logLevel,
                               boolean logEnabled,
                               URL url,
                               HttpHeader authChallenge,
                               HttpRequest request) throws PrivilegedActionException, GSSException
    {
        //The existence of this record signifies that we've
        //initiated an authentication handshake.
        DeviceStorageRecord oldRec = storage.get("AutenthicationPending");

        String authHostKey = null;

        // The pending record exists only while a handshake is under way; without it, only the
        // passthrough rule at the end applies.
        if (oldRec != null) //authentication is already pending
        {
            String authHeaderName = null;

            //Retrieve the auth host.
            String pendingHdr = (String)oldRec.getData();

            // The stored marker "PROXY" selects Proxy-Authorization; any other value is treated as
            // origin-server authentication.
            if (pendingHdr.equals("PROXY"))//break out proxy host and port
            {
                authHeaderName = "Proxy-Authorization";
                DeviceStorageRecord proxyMapRec =
                    storage.get("LastProxy");
                if (proxyMapRec != null)
                {
                    Pair proxyMap = (Pair)proxyMapRec.getData();
                    AuthenticatedProxy authenProxy = (AuthenticatedProxy)proxyMap.getSecond();
                    proxyHostname = authenProxy.getHostname();
                    String dottedAddress = null;

                    try
                    {
                        InetAddress ia = InetAddress.getByName(proxyHostname);
                        dottedAddress = ia.getHostAddress();
                    }
                    catch (Exception e)
                    {
                        // An unresolvable proxy name falls back to the hostname itself, so the key
                        // is still built.
                        dottedAddress = proxyHostname;
                    }

                    authHost = "HOST" + "@" + (dottedAddress != null
                                               ? dottedAddress : "") + ":"
                               + authenProxy.getPort();
                }
                authHostKey = authHost;
            }
            else //authorization -- just create the key from the url
            {
                authHeaderName = "Authorization";
                authHostKey = buildHostKey(url);
            }

            String lastUrlStr = null;
            // Starts true so a missing "LastURL" record counts as a new URL.
            boolean urlUpdated = true;

            //Get the last URL
            DeviceStorageRecord lastUrlRecord = storage.get("LastURL");

            if (lastUrlRecord != null)
            {
                lastUrlStr = ((String)lastUrlRecord.getData());
                urlUpdated = !(lastUrlStr.equals(url.toString()));
            }

            // Update the lastUrl with the current URL for use
            // in subsequent requests:
            if (urlUpdated)
            {
                storage.add(
                    new DeviceStorageRecord("LastURL",
                                            url.toString()));
            }

            // update timestamp for pending auth request
            storage.add(
                new DeviceStorageRecord(System.currentTimeMillis() + timeoutMillis,
                                        "RequestPending",
                                        null));

            String proxyAuthenticationType = null;
            String contentAuthenticationType = null;

            DeviceStorageRecord pxyAuthRec = storage.get("ProxyAuthenticationType");
            DeviceStorageRecord contentAuthRec = storage.get("ContentAuthenticationType");
            if (pxyAuthRec != null)
            {
                proxyAuthenticationType =
                    (String)pxyAuthRec.getData();
            }

            if (contentAuthRec != null)
            {
                contentAuthenticationType = (String)contentAuthRec.getData();
            }

            String authString = authChallenge.getValue();

            // For a value like "Negotiate abc", authString becomes "abc"; a value with no space
            // stays whole and skips the deadline bookkeeping below.
            int spacePos = authString.indexOf(" ");

            if (spacePos != -1)
            {
                authString = authString.substring(spacePos + 1);

                long now = System.currentTimeMillis();
                // One deadline per header name, i.e. "Timeout_Authorization" or
                // "Timeout_Proxy-Authorization", so proxy and server handshakes expire separately.
                String key = new String("Timeout" + "_"
                                        + authHeaderName);
                Date currentTime = new Date(now);

                if (!storage.contains(key))
                {
                    //if this is the first time, add the record
                    long nextTimeout = now + timeoutMillis;
                    DeviceStorageRecord nextTimeoutRecord = new DeviceStorageRecord(key,
                        new Date(nextTimeout));
                    storage.add(nextTimeoutRecord);
                }
                else
                {
                    // If the timeout for the same URL has elapsed while
                    // authentication is incomplete, drop the pending
                    // authentication.
                    if ((pxyAuthRec == null
                         || contentAuthRec == null) && !urlUpdated
                        && currentTime.after(
                        (Date)storage.get(key).getData()))
                    {
                        // Reached only when one of the two authentication type records is missing,
                        // the URL is unchanged and the deadline has passed; both records are
                        // removed and null is returned with the request left as it was.
                        HttpLog.log(LogService.LEVEL_DEBUG,
                                    " -----------------------------credentials expired before completing.  Auth timeout should be increased.");
                        storage.remove(key);
                        storage.remove(oldRec);
                        return null;
                    }

                    // Each call that gets here pushes the deadline forward, so only a gap longer
                    // than timeoutMillis between calls for the same URL expires it.
                    long nextTimeout = now + timeoutMillis;
                    DeviceStorageRecord nextTimeoutRecord = new DeviceStorageRecord(key,
                        new Date(nextTimeout));
                    storage.add(nextTimeoutRecord);
                    // else allow authentication to continue
                }
            }

            //begin or restart the negotiation
            GssAuthAction gssAuthAction = new GssAuthAction(this, authHostKey,
                                                            logContext,
                                                            logLevel, logEnabled);

            // A false result returns the host key to signal that authentication could not proceed;
            // the pending record stays, so a later call can retry.
            if (true != HttpAuthenticator.authenticate(gssAuthAction.buildServicePrincipal(),
                                                       authString, authHostKey,
                                                       storage))
            {
                return authHostKey;
            }

            // Null username and password make login read credentials from the MDS configuration
            // for this URL and cache the Subject under this key and principal.
            Subject clientSubject = gssAuthAction.login(url, authHostKey, null, null);

            if (clientSubject == null)
            {
                return authHostKey;
            }

            // Runs GssAuthAction.run with the Subject's credentials; that method sets
            // clientContext, or returns early without a new one when no stored scheme list exists
            // for the key.
            Subject.doAs(clientSubject, gssAuthAction); // throws PrivilegedActionException

            if (clientContext == null)
            {
                return authHostKey;
            }

            // The header name chosen above decides which field keeps the new context.
            if (authHeaderName.equals("Proxy-Authorization"))
            {
                proxyContext = clientContext;
            }
            else
            {
                serverContext = clientContext;
            }

            // produce the initial token
            byte[] tokenResp = clientContext.initSecContext(null, 0, 0); // throws GSSException
            // Passing an empty input produces the first token of the context, which is
            // Base64-encoded for the header.
            String asciiToken = new String(Base64.encode(tokenResp));
            // selectedMechanism maps the negotiated mechanism back to the scheme name stored for
            // this key, giving a value such as "Negotiate <token>".
            String authHeaderValue = gssAuthAction.selectedMechanism() + " " + asciiToken;

            // Basic content authentication without Basic proxy authentication:
            // if the generated token differs from the auth string of the
            // received request, the received auth header takes precedence.
            if (!"Basic".equalsIgnoreCase(
                proxyAuthenticationType)
                && "Basic".equalsIgnoreCase(
                contentAuthenticationType) && authString != null
                && authString.length() > 0 && !authString.equals(asciiToken))
            {
                // Here the received header value is sent unchanged instead of the generated token.
                authHeaderValue = authChallenge.getValue();
            }

            HttpHeader h = new HttpHeader(authHeaderName, authHeaderValue);

            // Removes the header named by the incoming challenge, then adds the new one under
            // authHeaderName, which may be a different name.
            request.removeHeader(authChallenge.getName());
            request.putHeader(h);

            // Non-Basic schemes take several round trips on one connection, so any existing
            // Connection header is replaced with Keep-Alive.
            if (!authHeaderValue.toLowerCase().startsWith("basic "))
            {
                if (request.hasHeader("Connection"))
                {
                    request.removeHeader("Connection");
                }
                request.putHeader(new HttpHeader("Connection",
                                                 "Keep-Alive"));
            }
            // The pending record is removed only on this path; every early failure return above
            // leaves it in place.
            storage.remove(oldRec);
            return null; //normal completion
        }
        else if (RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.AuthorizationHeader.Passthrough",
                                                                      false) == false)
        {
            // With no handshake pending, the Authorization header is stripped unless passthrough
            // is enabled; Proxy-Authorization is not touched.
            request.removeHeader("Authorization");
        }
        return null;
    }
}
