/*
 * Serves one device connection as an HTTP proxy. run reads the device's request, replays it to the
 * target host through Apache Commons HttpClient, and writes the host's answer back on the same
 * connection before closing both streams. The constructor reads fixed settings, and attach must
 * then bind the connection, the target host and port, and the per-device storage; setSecure
 * chooses the https path before run. Redirects are followed in a loop that rewrites the host,
 * port, scheme and redirect-budget fields in place. Cookies, pending authentication challenges and
 * per-host certificate choices persist between requests as records in device storage.
 */
package net.rim.ippp.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.channel.TcpChannel;
import net.rim.ippp.connection.Connection2;
import net.rim.ippp.connection.errors.ProtocolException;
import net.rim.ippp.http.HttpLogging.HttpLog;
import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.http.logging.HttpLogAttributes;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.proxy.selector.ProxyEntry;
import net.rim.ippp.proxy.selector.ProxyProviderFactory;
import net.rim.ippp.push.protocol.HttpProtocolHandler;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.SSLTrustAllProtocolSocketFactory;
import net.rim.web.utilities.base64.Base64;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Class implements behavior required to receive and process HTTP requests, and
 * send responses back to device.
 */
public class HttpHandler implements HttpProtocolHandler {

    /**
     * Set per connection in attach. When true, run strips Set-Cookie and Set-Cookie2 from
     * responses, and the cookies stay in the HttpState kept in device storage.
     */
    public boolean cookieSupport = false;

    public boolean authenticationSupport = false;

    public long authenticationTimeout = 3600000; //1 hour

    /**
     * Default device-side timeout in milliseconds for attach. It is also the lifetime of an
     * AuthorizationPending record, so a device has two minutes to answer a challenge.
     */
    public static final int connectionTimeout = 120000; // 2 mins

    /**
     * Default for the HttpClient connection timeout toward the host, in milliseconds, used when
     * the server timeout property is absent.
     */
    public static final int serverConnectionTimeout = 120000; // 2 mins

    /**
     * When true, run logs each request received and each response written to the device, error
     * pages included.
     */
    public boolean loggingEnabled;

    /**
     * Filled by lookupServers at the start of each run with the proxy entries selected for the
     * request URL.
     */
    private ProxyEntry[] servers = null;

    /**
     * Redirect budget read once in the constructor. run lowers this field itself by one for each
     * redirect it follows, so the remaining count is held on the handler.
     */
    public int maxRedirects;

    /**
     * Both streams come from the connection in attach; stop closes them once a response has been
     * written.
     */
    public DataInputStream inputStream;

    public DataOutputStream outputStream;

    /**
     * Per-device store looked up in attach from the connection's name. run keeps the HttpState,
     * AuthorizationPending and InstanceTrustStore records in it between requests.
     */
    public DeviceStorageInterface deviceStorage;

    public Connection2 connection;

    public int channelId;

    public String deviceId;

    /**
     * Target host and port start from the TcpChannel given to attach and are overwritten by run
     * with each redirect target.
     */
    public String host;

    public int port;

    /**
     * Chooses https over http toward the host. It also stops HttpClient from following redirects
     * itself unless the request asks, and run recomputes it from the scheme of each redirect URL.
     */
    public boolean secure = false;

    public boolean verbose = false;

    public RimPublicProperties properties;

    /**
     * Last request read by run. newResponse copies its exclude fields into every response, so it
     * must be stored before any response is built.
     */
    public HttpRequest request;

    /**
     * Read once in the constructor. Only when it is true may run use httpsProtocol, and only then
     * does a failed handshake lead to a report of the server's certificate chain instead of an
     * access-denied error.
     */
    private boolean allowUntrustedServer = false;

    /**
     * Built once and shared by every handler instance. httpsProtocol wraps this factory under the
     * https scheme with default port 443, and run decides per request whether to use it.
     */
    private static SSLTrustAllProtocolSocketFactory trustAllSocketFactory = new SSLTrustAllProtocolSocketFactory();

    private static Protocol httpsProtocol =
            new Protocol("https", trustAllSocketFactory, 443);

    private static final String accessDeniedMessage =
            "Access Denied: Insecure SSL Request";

    /**
     * Byte codes carried by the ProtocolException that run throws. sslErrorCode is for SSL
     * failures and unverified peers, insecureErrorCode is for a failed handshake when untrusted
     * servers are not allowed, and certificateErrorCode is used when the server's chain is
     * reported.
     */
    private static final byte sslErrorCode = (byte) 0x7C;

    private static final byte insecureErrorCode = (byte) 0x7D;

    private static final byte certificateErrorCode = (byte) 0x7E;

    private static final byte unknownErrorCode = (byte) 0x80;

    /**
     * Constructor.
     */
    public HttpHandler() {
        // Settings read here stay fixed for the handler's life; attach reads the per-connection
        // ones.
        this.properties = RimPublicProperties.getInstance();

        this.loggingEnabled =
                this.properties.getBooleanProperty("application.handler.http.logging", false);

        this.allowUntrustedServer =
                this.properties.getBooleanProperty("application.handler.https.allowUntrustedServer",
                        false);

        this.deviceStorage = null;

        // The budget defaults to 20 redirects when the property is absent.
        this.maxRedirects =
                this.properties.getIntProperty("Http.conn.maxNumOfRedirect", 20);
    }

    /**
     * Attach a connection and its protocol element to this handler.
     * 
     * @param connection
     *            The connection to service.
     * @param protocol
     *            The protocol element carrying the target host and port.
     */
    public void attach(Connection2 connection, ProtocolElement protocol) {
        // The per-connection settings are read only when the properties object exists; the stream
        // and storage lookups after this block run either way.
        if (this.properties != null) {
            this.connection = connection;
            // The protocol element must be a TcpChannel; otherwise this cast throws
            // ClassCastException before any field except the connection has been set.
            TcpChannel channel = (TcpChannel)protocol;
            this.host = channel.getHost();
            this.port = channel.getPort();

            this.cookieSupport =
                    properties.getBooleanProperty("application.handler.http.CookieSupport",
                                                  false);

            this.authenticationSupport =
                    properties.getBooleanProperty("application.handler.http.AuthenticationSupport",
                                                  false);

            this.authenticationTimeout =
                    properties.getLongProperty("application.handler.http.AuthenticationTimeout",
                                               3600000);

            // The device-side timeout is applied to the connection itself and defaults to
            // connectionTimeout.
            this.connection.setTimeOut2(properties.getIntProperty("application.handler.http.device.connection.timeout",
                                                                  connectionTimeout));

        }

        this.inputStream = this.connection.getInputStream();
        this.outputStream = this.connection.getOutputStream();
        this.channelId = this.connection.getId();
        // The connection's name serves as the device id. Connections sharing a name therefore
        // share one device storage, and with it their cookies, pending challenges and remembered
        // hosts.
        this.deviceId = this.connection.getName();
        this.deviceStorage = DeviceStorage.getDeviceStorageFor(this.deviceId);
    }

    /**
     * Implements run method for this HTTP handler.
     * 
     * @exception IOException
     *                thrown if either input or output streams are unavailable.
     */
    public void run() throws IOException {

        // Create a new HTTP request.
        HttpRequest request = newRequest();

        // Read request from input stream.
        readRequest(request, this.inputStream);

        // Save off this request.
        this.request = request;

        // The request is logged only after it has been read and saved, so a read failure leaves
        // nothing logged.
        if (this.loggingEnabled) {
            HttpLog.log(4,
                        HttpLogAttributes.receivedFromDeviceKey, request,
                        this.deviceId, this.channelId);
        }

        // Now, get set to make a request of the host platform server..
        HttpClient client = new HttpClient();

        // A fresh client is made for every run; only its state, restored from device storage
        // below, carries over between requests.
        client.setConnectionTimeout(this.properties.getIntProperty("application.handler.http.server.connection.timeout",
                                                                   serverConnectionTimeout));

        // Create a URL object with this reference.
        URL url = request.getURL(this.secure);

        // Proxy entries are chosen from the URL as first requested; redirect targets reached later
        // in this run are not looked up.
        lookupServers(url.toString());

        // Check for an existing Http state object.
        DeviceStorageRecord httpStateRecord =
                this.deviceStorage.get("HttpState");

        // Initialize.
        HttpState httpState = null;

        // A stored HttpState brings back the cookies and credentials of earlier requests from this
        // device; without one, the request starts with an empty state.
        if (httpStateRecord != null) {
            httpState = (HttpState)httpStateRecord.getData();
        } else {
            httpState = new HttpState();
        }

        try {

            // Initialize.
            boolean followRedirects = true;

            // With followRedirects false, HttpClient hands 3xx responses back and the loop below
            // follows them itself. The marker header is removed so it is not forwarded to the
            // host.
            if (this.secure) {
                followRedirects = false;

                if (request.getHeader("x-rim-redirect-https") != null) {
                    followRedirects = true;
                    request.removeHeader("x-rim-redirect-https");
                }
            }

            HttpHeader acceptHeader = request.getHeader("Accept");

            String accept = null;

            if (acceptHeader != null) {
                accept = acceptHeader.getCombinedValues();

                if (accept != null && accept.length() == 0) {
                    accept = "*/*";
                    request.putHeader(new HttpHeader("Accept", accept));
                }
            } else {
                accept = "*/*";
                request.putHeader(new HttpHeader("Accept", accept));
            }

            // The trimmed value is kept for transcode at the end. The negotiator built next
            // rewrites the request's Accept header before the headers are copied into the method.
            accept = accept.trim();

            // Process supported formats and wildcards
            AcceptNegotiator negotiator = new AcceptNegotiator(request);

            // Rewrite the Accept header.
            negotiator.rewriteAcceptHeader();

            // Check for a pending authorization ...
            DeviceStorageRecord authorizationPending =
                    this.deviceStorage.get("AuthorizationPending");

            // Check for an authorization header.
            HttpHeader authorizationHeader = request.getHeader("Authorization");

            // Initialize.
            String encodedCredentials = null;

            String decodedCredentials = null;

            String username = null;

            String password = null;

            String headerName = null;

            String parameters = null;

            Credentials credentials = null;

            // A pending record exists only if an earlier run got a 401 or 407 and stored the
            // challenge less than two minutes ago. The device's Authorization header itself is
            // never forwarded. Its user name and password reach the host only as HttpState
            // credentials built for that pending challenge, and are dropped when none is pending.
            // The pending record is removed after use whether or not an element matched, so each
            // stored challenge is answered at most once.
            if (authorizationHeader != null) {

                String authorizationValue = authorizationHeader.getValue();

                // Advance past the scheme name on the Authorization header.
                int sp = authorizationValue.indexOf(' ');

                // Everything after the first space is Base64-decoded and split at the first colon:
                // decoded text "user:pa:ss" gives username "user" and password "pa:ss".
                encodedCredentials = authorizationValue.substring(sp + 1);

                decodedCredentials =
                        new String(Base64.decode(encodedCredentials.toCharArray()));

                username =
                        decodedCredentials.substring(0, decodedCredentials.indexOf(':'));

                password =
                        decodedCredentials.substring(decodedCredentials.indexOf(':') +
                                                     1);

                // Remove the Authorization header.
                request.removeHeader("Authorization");

                // If an authentication challenge is pending, build the
                // credentials that answer it.
                if (authorizationPending != null) {

                    // Retrieve the current header.
                    Header currentHeader =
                            (Header)authorizationPending.getData();

                    // Extract the authenticate header values..
                    headerName = currentHeader.getName();

                    // The first element named NTLM, or whose lower-cased name starts with "basic
                    // ", chooses the credential type. parameters keeps the value of the last
                    // element examined and is later passed as the realm, with a null host.
                    HeaderElement[] elements = currentHeader.getValues();

                    for (int i = 0; i < elements.length; i++) {
                        String name = elements[i].getName();
                        parameters = elements[i].getValue();

                        if (name.equalsIgnoreCase("NTLM")) {
                            // Initialize.
                            String userDomain = "";
                            String user = username;

                            // Search for backslash char in user string.
                            int indx = -1;

                            // If the username contains a domain parse it out.
                            if ((indx = user.indexOf('\\')) != -1) {

                                // Get the domain portion of the username.
                                userDomain = user.substring(0, indx);

                                // Get the username portion of the username.
                                user = user.substring((indx + 1));

                                // Check for @ sign too.
                            } else if ((indx = user.indexOf('@')) != -1) {

                                // Get the domain portion of the username.
                                userDomain = user.substring((indx + 1));

                                // Get the username portion of the username.
                                user = user.substring(0, indx);
                            }

                            // Create per-host credentials using updated
                            // username.
                            credentials =
                                    new NTCredentials(user, password, "", userDomain);

                            // Reset.
                            followRedirects = false;

                            break;
                        } else if (name.toLowerCase().startsWith("basic ")) {
                            credentials =
                                    new UsernamePasswordCredentials(username,
                                                                    password);
                            break;
                        }
                    }

                    // Remove the authorization pending record from device
                    // storage.
                    this.deviceStorage.remove(authorizationPending);
                }
            }

            // Set the updated state into the request client.
            client.setState(httpState);

            // initialize
            boolean redirectEncountered = false;

            HttpMethod method = null;

            // The state was attached to the client before this loop, so every request in a
            // redirect chain shares the same cookies and credentials. Each pass builds a new
            // method and HostConfiguration from the current url, host, port and scheme, because
            // the previous method's connection is released on redirect.
            do {
                redirectEncountered = false;

                HostConfiguration hostConfig = new HostConfiguration();

                // Method names are matched case-insensitively. Any other name, for example DELETE,
                // raises an IOException that the outer catch turns into an error page.
                String methodName = request.getMethod();

                // Create a new HTTP method based on the request.
                if (methodName.equalsIgnoreCase("GET")) {
                    method = new GetMethod(url.toString());
                } else if (methodName.equalsIgnoreCase("POST")) {
                    method = new PostMethod(url.toString());
                } else if (methodName.equalsIgnoreCase("PUT")) {
                    method = new PutMethod(url.toString());
                } else if (methodName.equalsIgnoreCase("OPTIONS")) {
                    method = new OptionsMethod(url.toString());
                } else if (methodName.equalsIgnoreCase("HEAD")) {
                    method = new HeadMethod(url.toString());
                } else {
                    throw new IOException("Unknown method: " + methodName);
                }

                method.setFollowRedirects(followRedirects);

                // Add request headers to HTTP method.
                Enumeration headers = request.getHeaders();

                // Every request header is copied, including the rewritten Accept and, after a
                // redirect, the new Host.
                while (headers.hasMoreElements()) {
                    HttpHeader header = (HttpHeader)headers.nextElement();
                    method.addRequestHeader(header.getName(), header.getValue());
                }

                // Add the credentials to the HTTP state.
                if (headerName != null) {
                    // Credentials are set again on each pass, going to the proxy side or the
                    // server side of the state according to which challenge header was pending.
                    // Other header names add none.
                    if (headerName.equalsIgnoreCase("Proxy-Authenticate")) {
                        httpState.setProxyCredentials(parameters,
                                                      null,
                                                      credentials);
                    } else if (headerName.equalsIgnoreCase("WWW-Authenticate")) {
                        httpState.setCredentials(parameters, null, credentials);
                    }
                }

                // Process the content of the incoming request ...
                byte[] requestContent = request.getContent();

                // Set content into the method.
                if (requestContent != null && method instanceof PostMethod) {
                    // Only POST and PUT carry the device's body. Each pass wraps the same bytes in
                    // a fresh stream, so a redirected request can send them again.
                    PostMethod postMethod = (PostMethod)method;
                    postMethod.setRequestBody(new ByteArrayInputStream(requestContent));
                } else if (requestContent != null && method instanceof PutMethod) {
                    PutMethod putMethod = (PutMethod)method;
                    putMethod.setRequestBody(new ByteArrayInputStream(requestContent));
                }

                // Configure for secure transport ...
                if (this.secure) {

                    // Host header values flagged trust-all are remembered per device. If the
                    // request carries the flag, its Host is added to the set; otherwise a Host
                    // already in the set gets the flag set on the request. For example, a flagged
                    // request to a.example lets a later unflagged request to a.example be flagged
                    // too.
                    if (request.hasHeader("Host")) {

                        HttpHeader host = request.getHeader("Host");
                        String instance = host.getValue();

                        // Get the trust store.
                        DeviceStorageRecord trustStore =
                                this.deviceStorage.get("InstanceTrustStore");

                        HashSet storage = null;

                        if (request.getInstanceCertTrustAll()) {

                            if (trustStore == null) {

                                // Create a new container.
                                storage = new HashSet(3);

                                // The trust-store record expires one day from now.
                                Calendar c = Calendar.getInstance();
                                c.add(Calendar.DATE, 1);

                                DeviceStorageRecord deviceStorageRecord =
                                        new DeviceStorageRecord(c.getTime(),
                                                                "InstanceTrustStore",
                                                                storage);

                                // Adds a record to the device storage.
                                this.deviceStorage.add(deviceStorageRecord);

                            } else {
                                storage = (HashSet)trustStore.getData();
                            }

                            // Add the instance value to the storage.
                            storage.add(instance);
                        } else {

                            if (trustStore != null) {
                                storage = (HashSet)trustStore.getData();

                                if (storage.contains(instance)) {
                                    request.setInstanceCertTrustAll(true);
                                }
                            }
                        }
                    }

                    // The shared httpsProtocol is used only when the setting allows untrusted
                    // servers and the request is flagged trust-all; otherwise the default https
                    // handling applies.
                    if (this.allowUntrustedServer &&
                        request.getInstanceCertTrustAll()) {
                        hostConfig.setHost(this.host, this.port, httpsProtocol);
                    } else {
                        hostConfig.setHost(this.host, this.port, "https");
                    }
                } else {
                    hostConfig.setHost(this.host, this.port, "http");
                }

                if (this.verbose) {

                }

                // After execution, url is taken from the method, so redirects HttpClient followed
                // itself are reflected in later Location resolution and in Content-Location.
                try {

                    // Send request to server and set response to method object
                    client.executeMethod(hostConfig, method);

                    // Come up to date with what we've been redirected to.
                    url = new URL(method.getURI().toString());

                } catch (UnknownHostException unknownHostException) {

                    // Network failures before any response become a text error page to the device
                    // and end run; sendErrorResponse also closes the streams. These subclass
                    // catches must precede the IOException branch, as Java requires.
                    String text =
                            LogHelper.getResource("UNKNOWN_HOST") + " " +
                            url.toString();

                    // Send error page back to device.
                    sendErrorResponse(text);

                    // Not rethrown.
                    return;

                } catch (java.net.NoRouteToHostException noRouteException) {

                    String text =
                            LogHelper.getResource("UNKNOWN_HOST") + " " +
                            url.toString();

                    // Send error page back to device.
                    sendErrorResponse(text);

                    // Not rethrown.
                    return;

                } catch (java.net.ConnectException connectException) {

                    String text =
                            LogHelper.getResource("CONNECTION_REFUSED") + " " +
                            url.toString();

                    // Send error page back to device.
                    sendErrorResponse(text);

                    // Not rethrown.
                    return;

                } catch (java.net.SocketException socketException) {

                    String text =
                            LogHelper.getResource("SOCKET_EXCEPTION") + " " +
                            socketException.getMessage();

                    // Send error page back to device.
                    sendErrorResponse(text);

                    // Not rethrown.
                    return;

                } catch (SSLHandshakeException sslHandshakeException) {

                    // With untrusted servers disallowed, a failed handshake ends at once with
                    // insecureErrorCode and the fixed access-denied text.
                    if (!this.allowUntrustedServer) {
                        throw new ProtocolException(insecureErrorCode,
                                                    accessDeniedMessage);
                    }

                    // Create a socket using the trust all socket factory
                    SSLSocket sslSocket =
                            (SSLSocket)trustAllSocketFactory.createSocket(this.host, this.port);

                    // A second connection through the shared factory retrieves the peer chain so
                    // it can be reported; an unverified peer yields sslErrorCode instead.
                    Certificate[] chain;

                    try {

                        // Attempt to retrieve the certificate chain.
                        chain = sslSocket.getSession().getPeerCertificates();
                    } catch (SSLPeerUnverifiedException sslPeerUnverifiedException) {
                        throw new ProtocolException(sslErrorCode,
                                                    sslPeerUnverifiedException.getMessage());
                    }

                    // Every handshake failure therefore leaves run as a ProtocolException, and the
                    // request is not retried here.
                    throw new ProtocolException(certificateErrorCode,
                                                new CertificateChainException((X509Certificate[])chain,
                                                                              this.host,
                                                                              this.port).toString());

                } catch (SSLException sslException) {

                    // Other SSL failures carry the exception's own message under sslErrorCode.
                    throw new ProtocolException(sslErrorCode,
                                                sslException.getMessage());

                } catch (IOException ioException) {

                    String text =
                            LogHelper.getResource("SOCKET_EXCEPTION") + " " +
                            url.toString() + " " + ioException.getMessage();

                    // Send error page back to device.
                    sendErrorResponse(text);

                    // Not rethrown.
                    return;

                } catch (Throwable anyOtherException) {

                    // Log the diagnostic info.
                    anyOtherException.fillInStackTrace();
                    // Any other throwable, runtime errors included, is logged and answered with a
                    // generic error page.
                    HttpLog.logException(anyOtherException);

                    // Send error page back to device.
                    sendErrorResponse(LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"));

                    // Not rethrown.
                    return;
                }

                // Update some state ...
                int statusCode = method.getStatusLine().getStatusCode();

                // Only 301, 302, 303 and 307 with a Location header are followed here. Any other
                // status, or a redirect without Location, ends the loop, and that response goes to
                // the device as it is.
                switch (statusCode) {
                    case 301:
                    case 302:
                    case 303:
                    case 307:

                        // Get the location header.
                        Header location = method.getResponseHeader("location");

                        // Process ...
                        if (location != null) {

                            // Rebuild the URL.
                            url = new URL(url, location.getValue());

                            // Update the host.
                            this.host = url.getHost();

                            // The scheme follows the new URL.
                            this.secure = "https".equalsIgnoreCase(url.getProtocol());

                            // Update the port.
                            this.port = url.getPort();
                            this.port =
                                    (this.port == -1 ? (this.secure ? 443 : 80) : this.port);

                            // Update the host header ...
                            request.putHeader(new HttpHeader("Host", this.host));

                            // Update the URI
                            request.setRequestURI(url.getFile());

                            // Set the flag.
                            redirectEncountered = true;

                            // Release the connection.
                            method.releaseConnection();

                            // Updates the value of maxRedirects
                            this.maxRedirects = this.maxRedirects - 1;
                        }
                }
            } // End of the while loop ..

            while (redirectEncountered == true && this.maxRedirects > 0);

            // Throw a new IO exception if too many redirects.
            if (redirectEncountered == true && this.maxRedirects == 0) {
                // The loop stops once the budget reaches zero. With 20 left, the twentieth
                // redirect response lowers it to 0 and lands here without being followed, and the
                // outer catch sends the message as an error page.
                String text = LogHelper.getResource("NUM_OF_HOST_REDIRECTIONS");
                throw new IOException(text);
            }

            // Create new response.
            HttpResponse response = newResponse();

            // Get the status code, error message.
            int statusCode = method.getStatusLine().getStatusCode();
            // The method from the final pass supplies the status line and headers of the response
            // sent to the device.
            String reason = method.getStatusLine().getReasonPhrase();

            // Set the response status code, and reason.
            response.setStatus(statusCode, reason);

            // Retrieve the response headers set.
            Header[] httpHeaders = method.getResponseHeaders();

            // Transfer-Encoding is dropped because the body is passed on whole from
            // getResponseBody, not in the host's framing.
            for (int i = 0; i < httpHeaders.length; i++) {

                String name = httpHeaders[i].getName();

                // Skip the transfer-encoding header.
                if (!name.equalsIgnoreCase("transfer-encoding")) {
                    response.setHeader(new HttpHeader(name, httpHeaders[i].getValue()));
                }
            }

            // Check if the server response is 401 or 407..
            switch (statusCode) {
                // The challenge is stored as AuthorizationPending for two minutes, so the device's
                // retry with an Authorization header can be matched to it.
                case 401:
                case 407:

                    Header currentHeader = null;

                    // Check for 401.
                    if (statusCode == 401) {
                        currentHeader =
                                method.getResponseHeader("www-authenticate");
                    } else {
                        currentHeader =
                                method.getResponseHeader("proxy-authenticate");
                    }

                    // Store the challenge as a pending authorization.
                    if (currentHeader != null) {
                        // Get the date 2 minutes beyond "now".
                        Date expirationDate =
                                new Date(System.currentTimeMillis() +
                                         connectionTimeout);

                        // Create a new device storage object to hold the
                        // pertinent authentication information.
                        DeviceStorageRecord pendingAuthentication =
                                new DeviceStorageRecord(expirationDate,
                                                        "AuthorizationPending",
                                                        currentHeader);

                        // Add the "pending authentication" to the device
                        // store.
                        this.deviceStorage.add(pendingAuthentication);
                    }

                    // The device always sees a Basic challenge under www-authenticate, even for a
                    // 407 or an NTLM host. The realm is the value of the last element that has
                    // one, otherwise the request host: a bare "NTLM" from h.example gives Basic
                    // realm="h.example".
                    HeaderElement[] elements =
                            currentHeader != null ? currentHeader.getValues() : new HeaderElement[0];

                    String realm = null;

                    for (int i = 0; i < elements.length; i++) {
                        String type = elements[i].getName();
                        String value = elements[i].getValue();

                        // Pick up realm.
                        if (value != null) {
                            realm = value;
                        }
                    }

                    // If a realm was not found, then use the host as the realm.
                    if (realm == null) {
                        realm = method.getURI().getHost();
                    }

                    // Replace the challenge with a Basic one.
                    response.removeHeader("www-authenticate");
                    response.removeHeader("proxy-authenticate");
                    response.setHeader(new HttpHeader("www-authenticate",
                                                      "Basic realm=\"" + realm +
                                                      "\""));

                    break;
            }

            // Remove cookie headers when cookie support is enabled.
            if (this.cookieSupport) {
                // Cookies stay in the HttpState saved below, so the handler keeps them for the
                // device instead of passing them on.
                response.removeHeader("set-cookie");
                response.removeHeader("set-cookie2");
            }

            // Reset the Content-Location header.
            HttpHeader contentLocation = null;

            // Content-Location always ends up as the last URL fetched, so after redirects the
            // device learns where the content came from.
            if (response.hasHeader("Content-Location")) {
                contentLocation = response.getHeader("Content-Location");
            }

            // The URL field contains the most recent URL ...
            if (contentLocation != null) {
                contentLocation.setValue(url.toExternalForm());
                response.putHeader(contentLocation);
            } else {
                response.putHeader(new HttpHeader("Content-Location",
                                                  url.toExternalForm()));
            }

            // Store off the HTTP state in device storage.
            httpState = client.getState();

            // create a new device storage record for this state and store it.
            Calendar c = Calendar.getInstance();
            // The client's state, including cookies gathered in this run, is saved for two hours
            // under the key the next run reads.
            c.add(Calendar.HOUR, 2); // 2 hours

            DeviceStorageRecord newHttpState =
                    new DeviceStorageRecord(c.getTime(), "HttpState", httpState);

            this.deviceStorage.add(newHttpState);

            // Extract the response content ...
            byte[] responseContent = method.getResponseBody();

            // Set content on the response.
            response.setContent(responseContent);

            // Process content if necessary.
            if (response.hasContent()) {

                // Transcode/rewrite content.
                negotiator.transcode(response, accept, url, this.deviceId,
                                     this.channelId);
            }

            // Truncate the response if necessary.
            truncateResponse(response);

            // Write the response to device.
            writeResponse(response, this.outputStream);

            // Log the reply.
            if (this.loggingEnabled) {
                HttpLog.log(4,
                            HttpLogAttributes.sentToDeviceKey, response,
                            this.deviceId, this.channelId);
            }

            // The streams are closed only after the response has been transcoded, truncated if
            // needed, written and logged.
            stop();

        } catch (ProtocolException protocolException) {
            // A ProtocolException from the SSL branches is rethrown unchanged, so the caller
            // receives its code rather than an error page.
            throw protocolException;
        } catch (IOException ioException) {

            // Other IOExceptions, including the unknown-method and too-many-redirects cases,
            // become an error page. The finally closes the streams even if sending the page fails.
            ioException.printStackTrace();

            try {
                // Send error page back to device.
                sendErrorResponse(LogHelper.getResource("SOCKET_EXCEPTION") +
                                  " " + ioException.getMessage());
            } finally {
                stop();
            }
        }
    }

    /**
     * Creates a new HttpRequest object.
     * 
     * @return HttpRequest object constructed to handle this server.
     */
    public HttpRequest newRequest() {
        // Factory hook for the request object; run calls it once per request.
        return new HttpRequest();
    }

    /**
     * Creates a new HttpResponse object.
     * 
     * @return HttpResponse object constructed to handle this server.
     */
    public HttpResponse newResponse() {
        // Exclude fields come from the saved request when there is one, and the device output
        // stream is attached before the response is returned.
        HttpResponse response = new HttpResponse();
        if (this.request != null) {
            response.setExcludeFields(this.request.getExcludeFields());
        }
        response.setDeviceOutputStream(this.outputStream);

        return response;
    }

    /**
     * Read request from stream.
     * 
     * @param request
     *            HTTP request to fill from the stream
     */
    public void readRequest(HttpRequest request, InputStream is) throws IOException {
        request.readFromStream(is);
    }

    /**
     * Write response to stream.
     * 
     * @param response
     *            HTTP response to write
     */
    public void writeResponse(HttpResponse response, OutputStream os) throws IOException {
        response.sendTransmission(os);
    }

    /**
     * Stops the handler.
     */
    public void stop() throws IOException {
        // Output is closed before input; the null checks cover a handler stopped before attach.
        if (this.outputStream != null) {
            this.outputStream.close();
        }

        if (this.inputStream != null) {
            this.inputStream.close();
        }
    }

    /**
     * Sets the secure flag.
     */
    public void setSecure(boolean bSecure) {
        this.secure = bSecure;
    }

    /**
     * Sends the error response back to the device.
     * 
     * @param message
     *            The error message to include in the body of the error response
     *            message.
     * @throws IOException
     */
    private void sendErrorResponse(String message) throws IOException {

        HttpResponse response = newResponse();

        // Error pages always use HTTP/1.0, status 400 and text/plain. The message is encoded with
        // the platform default charset, and a null message gives an empty body.
        response.setVersion("HTTP/1.0");
        response.setStatus(400);
        response.setContentType("text/plain");

        if (message != null) {
            byte[] content = message.getBytes();
            response.setContentLength(content.length);
            response.setContent(content);
        } else {
            response.setContentLength(0);
            response.setContent(null);
        }

        writeResponse(response, this.outputStream);

        if (this.loggingEnabled) {
            HttpLog.log(4,
                        HttpLogAttributes.sentToDeviceKey, response,
                        this.deviceId, this.channelId);
        }

        // Both streams are closed here, so callers return right after calling this.
        stop();
    }

    private void lookupServers(String reference) throws IOException {
        // Asks the active proxy provider for the entries that match the BESName property and the
        // reference URL.
        String besName = properties.getProperty("BESName");
        this.servers =
                ProxyProviderFactory.getInstance().getActiveProvider().selectProxies(besName,
                                                                                     reference);
    }

    private void truncateResponse(HttpResponse response) {

        // The limit in bytes is the configured kilobytes times 1024, minus 2048: the default 128
        // gives 131072 - 2048 = 129024.
        int size =
                (1024 * RimPublicProperties.getInstance().getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend",
                                                                         128));
        size = size - 2048;

        byte[] responseContent = response.getContent();

        // Truncates only if the response from the Server is too big.
        if (responseContent != null && size <= responseContent.length) {
            // A body at or above the limit, for example 129024 bytes under the default, is
            // replaced by an HTTP/1.0 413 text page and counted as a truncated connection; smaller
            // bodies pass untouched.
            StatisticsLogger.increment("ConnectionsTruncated");

            response.resetState();

            response.setVersion("HTTP/1.0");
            response.setStatus(413);
            response.setContentType("text/plain");

            String message = LogHelper.getResource("HTTP_STATUS_413");
            byte[] content = message.getBytes();

            response.setContentLength(content.length);
            response.setContent(content);
        }
    }
}
