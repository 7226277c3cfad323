/*
 * Opens and drives one HTTP or HTTPS exchange with an origin server for a device session, either
 * directly or through configured HTTP proxies, using a CONNECT tunnel when the target is secure.
 * connect() takes the secure flag from the request's scheme, resolves the host and port, builds
 * the candidate proxy list, opens a socket through tryProxies() or directly, then sendRequest()
 * writes the request. getResponse() reads the reply and passes it to dispatchResponse(), which
 * routes it by status class and may follow redirects or 100 Continue replies by reconnecting and
 * refilling the same response object. The socket, streams, connected flag, current request, secure
 * flag and chosen proxy are shared instance state, so connect() must run before getResponse().
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.ConnectionContext;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogEvent;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogger;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpStatistics;
import net.rim.protocol.iplayer.connection.handler.device.https.DomainNameMismatchException;
import net.rim.protocol.iplayer.connection.handler.device.https.EncryptionUtility;
import net.rim.protocol.iplayer.connection.handler.device.https.UntrustedCertificateException;
import net.rim.protocol.iplayer.connection.handler.device.https.UntrustedServerException;
import net.rim.protocol.iplayer.exception.ProxyResponseException;
import net.rim.protocol.iplayer.resource.IPLayerLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.ConfigurationKeys;
import net.rim.utility.MimeSignature;
import net.rim.utility.transport.ip.HostnameUtil;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.httpproxy.ConfiguredProxy;
import net.rim.web.httpproxy.ProxyManager;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.server.servlets.SecurIDServlet;
import net.rim.web.utilities.base64.Base64;

public class HttpConnection implements ProtocolConstants{
    /**
     * Resource messages are looked up once when the class loads and reused as exception and log
     * text.
     */
    private static final String invalidRequestError = IPLayerLogger.getResource("INVALID_HTTPREQUEST");
    private static final String notOpenedError = IPLayerLogger.getResource("HTTPCONNECTION_NOT_OPENED");
    private static final String invalidProxyError = IPLayerLogger.getResource("INVALID_HTTP_PROXY");
    /**
     * Redirect budget used when the property is missing or is not a valid integer.
     */
    private static final int defaultMaxRedirects = 20;
    public static final String proxyUnavailableError = IPLayerLogger.getResource("HTTP_PROXY_NOT_AVAILABLE");
    public static final String tunnelFailedError = IPLayerLogger.getResource("CANNOT_ESTABLISH_HTTP_TUNNEL");
    public static final String certChainUnavailableError = IPLayerLogger.getResource("CERTIFICATE_CHAIN_NOT_AVAILABLE");
    public static final String invalidProxyResponseError = IPLayerLogger.getResource("INVALID_HTTP_PROXY_RESPONSE");
    public static final String unexpectedProxyResponseError = IPLayerLogger.getResource("UNEXPECTED_HTTP_PROXY_RESPONSE");
    public static final String HTTPS_SCHEME = "https";
    public static final String httpsToHttpsWarning = "https-https warning";
    public static final String httpsToHttpWarning = "https-http warning";
    public static final String HTTP_10_VERSION = "HTTP/1.0";
    public static final String HEADER_TERMINATOR = "\r\n\r\n";
    public static final char CARRIAGE_RETURN = '\r';
    public static final char LINE_FEED = '\n';
    /**
     * Read again by connect() for each secure request; when true, a failed certificate or hostname
     * check reconnects once to collect the server chain for the thrown exception instead of only
     * refusing.
     */
    private boolean allowUntrustedServer = false;
    private boolean trustAllCerts = false;
    /**
     * Both factories are shared by all instances and built once in the static block;
     * defaultSocketFactory uses the JVM's default trust settings.
     */
    private static SSLSocketFactory defaultSocketFactory;
    private static SSLSocketFactory trustAllSocketFactory;
    private boolean secure;
    /**
     * True when HostnameUtil classes the URL as an RSA screen URL; such requests use a plain
     * socket even when secure is set.
     */
    protected boolean rsaScreenRequest;
    /**
     * Proxy in use for the current connection, or null for a direct connection; all proxy getters
     * read through it.
     */
    private ConfiguredProxy proxy = null;
    /**
     * Candidate proxies for the current URL, filled by connect() and walked in order by
     * tryProxies().
     */
    private List proxyList = null;
    private String instanceHostname;
    private int instancePort;
    private Socket socket;
    private BufferedInputStream inputStream;
    private BufferedOutputStream outputStream;
    /**
     * Set only by open() after the socket is up and cleared only by close(); redirects swap the
     * socket underneath without touching it.
     */
    private boolean connected;
    private int timeOut;
    private int connectTimeout;
    /**
     * Class-wide default, copied into followRedirects when each instance is constructed.
     */
    private static boolean handleRedirect;
    private boolean followRedirects;
    private long startTime;
    private HttpRequest request;
    /**
     * Counts down once per redirect attempt that passes the budget check; at zero the next
     * redirect fails with an IOException.
     */
    private int redirectsLeft;
    private boolean cookieSupport;
    /**
     * Set to the final target after a redirect so applyContentLocation can report where the
     * content actually came from.
     */
    private URL currentUrl;
    private static HostnameVerifier hostnameVerifier;
    private String storageId;
    private int connectionId;
    private static int outputBufferSize;
    private boolean redirected = false;
    /**
     * Copied from the device's https request and sent unchanged on the proxy CONNECT, taking
     * precedence over configured proxy credentials.
     */
    private HttpHeader proxyAuthHeader;
    /**
     * When true, a proxy that fails at connection level is marked inactive so later connections
     * skip it.
     */
    private static boolean besMode;
    /**
     * A device profile that matches this pattern has Content-Location headers stripped from
     * successful responses, subject to the SecurID exception in applyContentLocation.
     */
    private static Pattern uaProfilePattern = Pattern
            .compile("http://www\\.blackberry\\.net/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");
    /**
     * When true, Content-Location headers are left untouched for responses that were not
     * redirected.
     */
    private static boolean keepContentLocation;
    /**
     * When true, a failing proxy is logged and the next proxy or a direct connection is tried;
     * when false the failure is rethrown.
     */
    private static boolean proxyUseDirectIfFailed;

    static {
        // The SSL factories and hostname verifier are prepared before any property is read, so
        // they exist even if property loading throws.
        initSslFactories();
        hostnameVerifier = new LenientHostnameVerifier();

        RimPublicProperties rimPublicProperties = RimPublicProperties.getInstance();
        // Defaults: redirects are followed, the output buffer is 4096 bytes, Content-Location is
        // not kept, and a direct connection is used after proxy failure.
        handleRedirect = rimPublicProperties.getBooleanProperty("application.handler.http.handleRedirect", true);
        outputBufferSize = rimPublicProperties.getIntProperty("application.handler.http.outputbuffer.size", 4096);
        besMode = MDSMode.isBES();
        HttpConnection.keepContentLocation = rimPublicProperties
                .getBooleanProperty("application.handler.http.keepContentLocationHeader", false);
        HttpConnection.proxyUseDirectIfFailed = rimPublicProperties
                .getBooleanProperty("application.handler.http.proxyUseDirectIfFailed", true);
    }

    /**
     * Builds the two shared TLS factories. The trust-all factory comes from a TLS context
     * initialised with null key managers and a null random source, so the JSSE defaults fill
     * those, while trust decisions go to the single TrustAllManager.
     */
    private static void initSslFactories() {
        defaultSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        TrustManager[] trustAllCerts = new TrustManager[] {new TrustAllManager()};
        SSLContext sslc;
        try {
            sslc = SSLContext.getInstance("TLS");
            sslc.init(null, trustAllCerts, null);
            trustAllSocketFactory = sslc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            ;
        } catch (KeyManagementException kme) {
            ;
        }
    }

    /**
     * Each instance starts with a fresh redirect budget and cookie setting; startTime is taken
     * once here, so every statistics record for this instance measures time from construction, not
     * from the latest request.
     */
    public HttpConnection() {
        super();

        loadMaxRedirects();

        cookieSupport = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.CookieSupport", false);
        followRedirects = handleRedirect;
        startTime = System.currentTimeMillis();
    }

    /**
     * Does nothing unless open() has succeeded. It closes the socket before the buffered streams
     * and nulls each one, so a second call, or a call after a failed connect, is harmless.
     */
    public void close() throws IOException {
        if (connected) {
            if (socket != null) {
                socket.close();
                socket = null;
            }

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            connected = false;
        }
    }
    
    /**
     * Connects to the current proxy within connectTimeout, sends an HTTP/1.0 CONNECT for
     * destHost:destPort and returns the socket only on a 200 reply. The local connected flag
     * shadows the field and only records whether the socket is handed back; the finally block
     * closes the socket on every other outcome, including thrown exceptions.
     */
    private Socket openProxyTunnel(String destHost, int destPort) throws IOException, ProxyResponseException {
        Socket sock = null;
        boolean connected = false;

        try {
            sock = new Socket();
            SocketAddress ipProxySocketAddress = new InetSocketAddress(getProxyHostname().trim(), getProxyPort());
            sock.connect(ipProxySocketAddress, this.connectTimeout);

            // A port of -1 becomes 443 when secure and 80 otherwise, so a URL without a port
            // yields a request line such as CONNECT host:443 HTTP/1.0.
            destPort = defaultPort(destPort);

            StringBuffer requestStr = new StringBuffer();
            requestStr.append("CONNECT").append(' ').append(destHost).append(':').append(destPort).append(' ')
                    .append(HTTP_10_VERSION).append("\r\n");

            // The device's stored UserAgent record, if any, is forwarded to the proxy; without a
            // storage id no User-Agent header is sent.
            if (this.storageId != null && this.storageId.length() > 0) {
                DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(this.storageId);
                DeviceStorageRecord rec = deviceStorage.get("UserAgent");
                if (rec != null) {
                    requestStr.append("User-Agent").append(": ")
                            .append((String) rec.getData()).append("\r\n");
                }
            }
            requestStr.append("Host").append(": ").append(destHost).append("\r\n");
            requestStr.append("Content-Length").append(": ").append('0').append("\r\n");
            requestStr.append("Proxy-Connection").append(": ")
                    .append("Keep-Alive").append("\r\n");

            String username = null;
            String password = null;
            // A Proxy-Authorization header copied from the device request wins. Otherwise Basic
            // credentials are built from the configured proxy, but only when both username and
            // password are non-empty; a null password becomes empty and so suppresses the header.
            // For user u and password p the value is Basic followed by Base64 of u:p.
            if (proxyAuthHeader != null) {
                requestStr.append("Proxy-Authorization").append(": ")
                        .append(proxyAuthHeader.getValueAsString()).append("\r\n");
            } else {
                if (getProxyUsername() != null) {
                    username = getProxyUsername();
                    password = getProxyPassword();
                    if (password == null)
                        password = "";
                }
                if (username != null && username.length() > 0 && password != null && password.length() > 0) {                
                    String encodedValue = Base64.encode(username + ":" + password);
                    requestStr.append("Proxy-Authorization").append(": ")
                            .append("Basic").append(' ').append(encodedValue).append("\r\n");
                }
            }

            // The empty line ends the header block; the proxy does not reply until it sees it.
            requestStr.append("\r\n");

            sock.getOutputStream().write(requestStr.toString().getBytes());
            sock.getOutputStream().flush();

            HttpResponse httpResp;
            try {
                // Any parsing failure is rethrown as an IOException carrying only the original
                // message, so callers see one exception type.
                httpResp = new HttpResponse(sock, false);
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }

            HttpLogger.logResponse(4, HttpLogEvent.RESPONSE, httpResp, this.request, storageId, this.connectionId,
                    this.secure);
            
            int respCode = httpResp.getStatusAsInt();
            // 200 means the tunnel is open. 407 becomes a ProxyResponseException that carries the
            // first Basic challenge, matched case-insensitively, when there is one. Any other
            // status becomes a ProxyResponseException with just the code.
            switch (respCode) {
                case 200:
                    connected = true;
                    return sock;
                case 407:
                    HttpHeader httpHeaders = httpResp.getHeader("Proxy-Authenticate");
                    String respVal = "";
                    // Headers with the same name are chained, so every Proxy-Authenticate value is
                    // inspected until a Basic one is found.
                    while (httpHeaders != null) {
                        respVal = httpHeaders.getValueAsString();
                        if (respVal.toLowerCase().startsWith("Basic".toLowerCase())) {
                            ProxyResponseException proxyException = new ProxyResponseException();
                            proxyException.setStatusCode(respCode);
                            proxyException.setAuthenticateChallenge(respVal);
                            throw proxyException;
                        }
                        httpHeaders = httpHeaders.getNextHeader();
                    }
                    ProxyResponseException proxyException = new ProxyResponseException();
                    proxyException.setStatusCode(respCode);
                    throw proxyException;
                default:
                    ProxyResponseException exception = new ProxyResponseException();
                    exception.setStatusCode(respCode);
                    throw exception;
            }
        } finally {
            if (!connected && sock != null) {
                sock.close();
            }
        }
    }

    /**
     * Checks the TLS session on a socket made by the default factory. getPeerCertificates throws
     * when the peer is unverified, leaving certChainOk false; the hostname verifier runs only
     * after a chain was obtained. On either failure the connection is closed and an exception
     * chosen from allowUntrustedServer and the preventUnmatchedDomainName property, which defaults
     * to true.
     */
    private void verifySslSession(SSLSocket sslSock, String destHost, int destPort) throws IOException,
            UntrustedCertificateException, DomainNameMismatchException, UntrustedServerException {
        boolean certChainOk = false;
        boolean hostnameOk = false;
        X509Certificate[] serverCertChain;

        try {
            serverCertChain = (X509Certificate[]) sslSock.getSession().getPeerCertificates();
            certChainOk = true;
            hostnameOk = hostnameVerifier.verify(destHost, sslSock.getSession());
        } catch (SSLPeerUnverifiedException sslExceptions) {
            ;
        }
        if (!certChainOk || !hostnameOk) {
            close();
            // A second handshake with the trust-all factory, direct or through a fresh tunnel, is
            // used only to read the server's chain so UntrustedCertificateException can carry it;
            // that socket is closed before any exception is thrown.
            if (allowUntrustedServer) {
                // Reconnect trusting any certificate only to obtain the server's chain for the error
                SSLSocket sslSocketToUntrustedServer;
                if (hasHttpProxy()) {
                    sslSocketToUntrustedServer = (SSLSocket) trustAllSocketFactory.createSocket(
                            openProxyTunnel(destHost, destPort), destHost, destPort, true);
                } else {
                    sslSocketToUntrustedServer = (SSLSocket) SocketConnector2.createSocketWithFactory(
                            trustAllSocketFactory, destHost, destPort);
                }

                serverCertChain = new X509Certificate[0];
                try {
                    serverCertChain = (X509Certificate[]) sslSocketToUntrustedServer.getSession()
                            .getPeerCertificates();
                } catch (SSLPeerUnverifiedException sslEx) {
                    sslSocketToUntrustedServer.close();
                    throw new SSLException(certChainUnavailableError);
                }

                sslSocketToUntrustedServer.close();
                // A bad chain takes precedence over a hostname mismatch. A mismatch alone becomes
                // UntrustedServerException while preventUnmatchedDomainName is true, and
                // DomainNameMismatchException otherwise.
                if (!certChainOk) {
                    throw new UntrustedCertificateException(serverCertChain, destHost, destPort);
                } else if (!hostnameOk) {
                    if (RimPublicProperties.getInstance().getMDSConfiguration()
                            .getBooleanProperty("application.handler.tls.preventUnmatchedDomainName", true)) {
                        throw new UntrustedServerException();
                    } else {
                        throw new DomainNameMismatchException();
                    }
                }
            } else {
                throw new UntrustedServerException();
            }
        }
    }

    /**
     * Chooses among four socket shapes: tunnelled or direct, and trust-all or default trust. The
     * trust-all factory is used only when both trustAllCerts and allowUntrustedServer are true,
     * and then verification is skipped. For a tunnel, TLS is layered over the CONNECT socket with
     * autoClose true, so closing the TLS socket also closes the tunnel.
     */
    private Socket createSslSocket(String destHost, int destPort) throws IOException, UntrustedCertificateException,
            DomainNameMismatchException, UntrustedServerException {
        boolean trustedServer = false;
        SSLSocket sslsock;

        if (hasHttpProxy()) {
            if (trustAllCerts && allowUntrustedServer) {
                sslsock = (SSLSocket) trustAllSocketFactory.createSocket(openProxyTunnel(destHost, destPort),
                        destHost, destPort, true);
                trustedServer = true;
            } else {
                sslsock = (SSLSocket) defaultSocketFactory.createSocket(openProxyTunnel(destHost, destPort),
                        destHost, destPort, true);
            }
        } else if (trustAllCerts && allowUntrustedServer) {
            sslsock = (SSLSocket) SocketConnector2.createSocketWithFactory(trustAllSocketFactory,
                    destHost, destPort);
            trustedServer = true;
        } else {
            sslsock = (SSLSocket) SocketConnector2.createSocketWithFactory(defaultSocketFactory,
                    destHost, destPort);
        }

        if (!trustedServer) {
            verifySslSession(sslsock, destHost, destPort);
        }

        return sslsock;

    }

    /**
     * Connect socket to remote server
     * 
     * @param destHost :
     *                server hostname
     * @param destPort :
     *                server port
     * 
     * @exception java.io.IOException
     *                - if the connection is unable to be established
     */
    private void connectSocket(String destHost, int destPort) throws IOException, UntrustedCertificateException,
            DomainNameMismatchException, UntrustedServerException {
        // Validate the connection parameters

        if (hasHttpProxy()) {
            // A proxy hostname is required only when the proxy is of HTTP type; other proxy types
            // never reach the proxy code paths.
            if (getProxyHostname() == null) {
                throw new IOException(IPLayerLogger.getResource("PROXYHOSTNAME_NULL"));
            }
        }

        if (destHost == null) {
            throw new IOException(IPLayerLogger.getResource("TARGETHOSTNAME_NULL"));
        }

        // Close any active socket
        if (socket != null) {
            // Any earlier socket, such as the one used before a redirect, is torn down here
            // without clearing connected, so the connection keeps counting as open while it moves
            // to the new host.
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            socket.close();
            socket = null;
        }

        // Determine appropriate socket - SSL or Plain
        if (secure && !rsaScreenRequest) {
            // Attempt to open SSL socket to destination server
            socket = createSslSocket(destHost, defaultPort(destPort));
            // The log line is written after a successful TLS handshake, so a failed handshake is
            // never logged as proxy use.
            if (hasHttpProxy())
                HttpLogger.log(4, IPLayerLogger.getResource("USE_HTTPS_PROXY") + " " + getProxyHostname() + ":"
                        + getProxyPort());
        } else {
            // For plain requests through a proxy only the proxy is contacted here; sendRequest
            // later switches the request line to an absolute URI so the proxy can route it.
            if (hasHttpProxy()) {
                // Attempt to open plain socket to proxy server
                socket = new Socket();
                SocketAddress ipProxySocketAddress = new InetSocketAddress(getProxyHostname().trim(), getProxyPort());
                socket.connect(ipProxySocketAddress, this.connectTimeout);

                HttpLogger.log(4, IPLayerLogger.getResource("USE_HTTP_PROXY") + " " + getProxyHostname() + ":"
                        + getProxyPort());
            } else {
                socket = SocketConnector2.createSocket(destHost.trim(), defaultPort(destPort));
            }
        }

        // Set the socket timeout and open input and output streams
        int timeout = getTimeOut();
        // The read timeout comes from the latest setTimeOut value; under java.net.Socket rules, 0
        // means reads wait indefinitely.
        socket.setSoTimeout(timeout);
        inputStream = new BufferedInputStream(socket.getInputStream());
        // Output is buffered with the configured size, so callers of sendTransmission must flush
        // before expecting a reply.
        outputStream = new BufferedOutputStream(socket.getOutputStream(), outputBufferSize);
    }

    /**
     * Maps -1, the value URL.getPort returns when no port is given, to 443 when the connection is
     * secure and to 80 otherwise; any other value is returned unchanged. The decision uses the
     * current secure field, not the URL's scheme.
     */
    private int defaultPort(int port) {
        // If no port provided, use default http or https port
        if (port == -1) {
            if (secure) {
                port = 443;
            } else {
                port = 80;
            }
        }
        return port;
    }
    
    /**
     * The proxy getters return null, or -1 for the port, while no proxy is selected.
     */
    public String getProxyHostname() {
        return proxy == null ? null : proxy.getHostname();
    }
    
    public int getProxyPort() {
        return proxy == null ? -1 : proxy.getPort();
    }
    
    public String getProxyUsername() {
        return proxy == null ? null : proxy.getUsername();
    }
    
    public String getProxyPassword() {
        return proxy == null ? null : proxy.getPassword();
    }
    
    /**
     * Retrieve a response from an HTTP connection
     * 
     * @return The http response received from the server
     * @exception java.io.IOException
     *                if the connection is not open
     */
    public HttpResponse getResponse() throws IOException, UntrustedCertificateException,
            DomainNameMismatchException, UntrustedServerException {
        // Check that the connection is open
        if (connected) {
            // Retrieve response from server
            HttpResponse response = new HttpResponse();
            // Reads the reply from the current connection's stream, which after a redirect may
            // belong to a different host than the one first opened.
            response.initialize(inputStream);

            // If a proxy connection header is present, remove it from the
            // headers before the
            // response is forwarded

            HttpHeader proxyConnection = response.getHeader("Proxy-Connection");
            // The hop-by-hop Proxy-Connection header is dropped before the response is passed on.
            if (proxyConnection != null) {
                response.removeHeader(proxyConnection);
            }

            // TLS details are attached only when the live socket really is an SSLSocket; RSA
            // screen requests and plain sockets add no TLS headers.
            if (secure && !rsaScreenRequest && (this.socket instanceof SSLSocket)) {
                SSLSession sslSession = ((SSLSocket) socket).getSession();
                X509Certificate[] serverCertChain = (X509Certificate[]) sslSession.getPeerCertificates();
                String protocol = sslSession.getProtocol();
                String cipher = sslSession.getCipherSuite();

                if (serverCertChain != null && serverCertChain.length >= 1) {
                    // Only the server's own certificate is passed on
                    String certString = EncryptionUtility
                            .encodeCertificates(new X509Certificate[] {serverCertChain[0]});
                    // Only the server's own certificate, the first element of the chain, is
                    // encoded; intermediate certificates are not forwarded.
                    response.putHeader(new HttpHeader("x-rim-ssl-certificate", certString));
                }

                response.putHeader(new HttpHeader("x-rim-ssl-ciphersuite", cipher));
                response.putHeader(new HttpHeader("x-rim-ssl-protocol", protocol));
            }

            // Dispatch may refill this same object in place after a redirect or a 100 Continue, so
            // what is returned reflects the final reply.
            dispatchResponse(response);

            if (request != null)
                response.setExcludeFields(request.getExcludeFields());

            // Cutting the chain after the first Content-Length header keeps only the first value
            // when the server sent several.
            HttpHeader contentLenghtHeader = response.getHeader("Content-Length");
            if (contentLenghtHeader != null) {
                contentLenghtHeader.setNextHeader(null);
            }

            return response;
        }
        // Reached whenever open() has not succeeded or close() has since run.
        throw new IOException(notOpenedError);
    }

    public String getInstanceHostname() {
        return instanceHostname;
    }

    public int getInstancePort() {
        return instancePort;
    }

    public int getTimeOut() {
        return timeOut;
    }

    /**
     * Follows one redirect by rewriting the stored request, reconnecting and re-reading into the
     * same response. The early returns leave the 3xx response for the caller to pass on unchanged
     * and consume no redirect budget. Otherwise the budget is decremented, and any error becomes
     * an IOException.
     */
    private void followRedirect(HttpResponse response) throws IOException, UntrustedCertificateException,
            DomainNameMismatchException, UntrustedServerException {
        HttpLogger.logResponse(4, HttpLogEvent.RESPONSE, response, request, storageId, this.connectionId,
                this.secure);
        CookieStore2 cookieStore = null;
        // The session's cookie store is created on first use and kept in device storage under
        // CookieStore, so later connections with the same storage id share it.
        if (cookieSupport && storageId != null && storageId.length() > 0) {
            DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(storageId);
            DeviceStorageRecord rec = deviceStorage.get("CookieStore");
            if (rec == null) {
                cookieStore = new CookieStore2(storageId);
                deviceStorage.add(new DeviceStorageRecord("CookieStore", cookieStore));
            } else {
                cookieStore = (CookieStore2) rec.getData();
            }
        } else if (!cookieSupport
                && (response.hasHeader("Set-Cookie") || response.hasHeader("Set-Cookie2"))) {
            // Without cookie support the redirect is left to the client
            followRedirects = false;
            return;
        }

        // Check number of redirects remaining before attempting
        // redirection
        String errorMessage = null;

        // redirectsLeft starts from the configured maximum, 20 by default, so with the default the
        // twenty-first redirect in one connection fails.
        if (redirectsLeft == 0) {
            errorMessage = IPLayerLogger.getResource("NUM_OF_HOST_REDIRECTIONS");
        } else {
            URL originalUrl = request.getURL(secure);
            URL target = null;

            // Attempt to retrieve and parse the Location header

            if (cookieStore != null) {
                // Cookies set by the redirect response are recorded before the next hop so that
                // prepareCookieHeader can send them to the target.
                cookieStore.parseSetCookieHeader(request, response); // analyse all the Set-Cookie and Set-Cookie2 headers
            }

            if (originalUrl != null) {
                HttpHeader locationHeader = response.getHeader("Location");
                if (locationHeader != null) {
                    String targetString = locationHeader.getValue();
                    if (targetString != null) {
                        // A plain request never follows a redirect to https; an absolute http
                        // Location is used as is, and a relative one such as ../x is resolved
                        // against the request URL.
                        if (!secure) {
                            String val = targetString.toLowerCase();
                            if (val.startsWith("https://")) {
                                HttpLogger.log(4, IPLayerLogger.getResource("NO_MDS_REDIRECT") + ' '
                                        + targetString);
                                return;
                            } else {
                                if (val.startsWith("http://")) {
                                    target = new URL(targetString);
                                } else {
                                    // relative URI
                                    target = new URL(originalUrl, targetString);
                                }
                            }
                        } else {
                            // A secure request never downgrades to http. The response gets the
                            // https-to-http warning header and is returned to the caller
                            // unfollowed.
                            if (targetString.toLowerCase().startsWith("http://")) {
                                response.putHeader(new HttpHeader("x-rim-redirect-https",
                                        httpsToHttpWarning));
                                HttpLogger.log(4, IPLayerLogger.getResource("NO_MDS_REDIRECT") + ' '
                                        + targetString);
                                return;
                            }

                            if (targetString.toLowerCase().startsWith("https://")) {
                                target = new URL(targetString);
                            } else {
                                // relative URI
                                target = new URL(originalUrl, targetString);
                            }
                        }
                        String hostname = target.getHost();

                        // A target without a port gets the default for the current secure flag, so
                        // a secure redirect with no port connects to 443.
                        int defaultPort = defaultPort(target.getPort());

                        if (originalUrl.getProtocol().equals(target.getProtocol())) {
                            // With a Host header the request is reissued as a bodyless GET with
                            // Host set to host:port, for example host:443. Through a proxy the
                            // absolute URI is sent; otherwise only the path and query. Without a
                            // Host header only the request URI changes.
                            if (request.hasHeader("Host")) {
                                // Redirect as a GET without body to the new host
                                request.setMethod("GET");
                                request.setContent(null);
                                request.removeHeader("content-type");
                                request.removeHeader("content-length");

                                StringBuffer hostHeader = new StringBuffer();
                                hostHeader.append(hostname).append(':').append(defaultPort);

                                request.putHeader(new HttpHeader("Host", hostHeader.toString()));

                                if (hasHttpProxy()) {
                                    request.setRequestURI(target.toExternalForm());
                                } else {
                                    request.setRequestURI(target.getFile());
                                }
                            } else {
                                request.setRequestURI(target.toExternalForm());
                            }

                            this.currentUrl = target;
                            if (cookieStore != null) {
                                // Adds whatever stored cookies match the new URL to the rewritten
                                // request.
                                cookieStore.prepareCookieHeader(request, secure);
                            }

                            redirected = true;
                            // A redirection is necessary, send the request to
                            // the subsequent URL
                            HttpLogger.log(4, IPLayerLogger.getResource("REDIRECT_TO") + " "
                                    + target.toExternalForm());
                            HttpLogger.logRequest(4, HttpLogEvent.REQUEST, request, storageId, this.connectionId,
                                    this.secure);
                            // The target is registered under the storage id before connecting, so
                            // the session's connection context records the new URL even if the
                            // connection fails.
                            ConnectionContext.registerUrl(storageId, target);
                            // Only the socket and streams are replaced; the proxy chosen for the
                            // first hop is reused, and the new socket is secure whenever the
                            // original request was.
                            connectSocket(hostname, defaultPort);
                            request.sendTransmission(outputStream);
                            // Mark a redirect between secure URLs in the response
                            try {
                                
                                // The existing response object is refilled from the new stream, so
                                // the caller's reference now holds the redirect target's reply.
                                response.initialize(inputStream);
                                // A followed https-to-https redirect is flagged with the warning
                                // header so the device can tell the content came from another
                                // secure URL.
                                if (secure && target.getProtocol().equals(HTTPS_SCHEME)) {
                                    response.putHeader(new HttpHeader("x-rim-redirect-https",
                                            httpsToHttpsWarning));
                                }
                                
                            } catch (Exception e) {
                                errorMessage = IPLayerLogger
                                        .getResource("REDIRECTION_CONNECTION")
                                        + "\n" + e.toString();
                            }
                        } else {
                            errorMessage = ' ' + IPLayerLogger.getResource("ILLEGAL_REDIRECTION") + " ["
                                    + originalUrl.getProtocol() + " !=  " + target.getProtocol() + ']';
                        }
                    } else {
                        errorMessage = ' ' + IPLayerLogger.getResource("ILLEGAL_REDIRECTION_HEADER");
                    }
                } else {
                    errorMessage = ' ' + IPLayerLogger.getResource("ILLEGAL_REDIRECTION_LOCATION");
                }
            } else {
                errorMessage = ' ' + IPLayerLogger.getResource("ILLEGAL_REDIRECTION_URL");
            }

            // The budget is consumed by every attempt that got past the zero check, including
            // failed ones.
            redirectsLeft--;
        }

        // On success the new reply goes back through dispatch, so a chain of redirects recurses
        // here until a non-3xx reply arrives or the budget reaches zero.
        if (errorMessage != null) {
            throw new IOException(errorMessage);
        } else {
            // Dispatch the response after the redirect
            dispatchResponse(response);
        }
    }

    /**
     * Resend the current request on a new connection and process the response.
     * 
     * @param response -
     *                The HTTP response to fill with the new response
     * 
     * @exception java.io.IOException -
     *                If the request cannot be reconnected
     */
    private void resendRequest(HttpResponse response) throws IOException, UntrustedCertificateException,
            DomainNameMismatchException, UntrustedServerException {
        URL url = request.getURL(secure);
        // Reconnects with the current proxy and secure settings; a URL without a port is mapped to
        // 80 or 443 further down by defaultPort.
        connectSocket(url.getHost(), url.getPort());

        // Content-Length is reset from the stored body's length so the resent request matches the
        // body actually written.
        request.setContentLength(request.getContent().length);

        request.sendTransmission(outputStream);
        outputStream.flush();

        response.initialize(inputStream);

        dispatchResponse(response);
    }

    /**
     * Process a Continue response. If it carries content but no Content-Length
     * header, that content is parsed as the final response; otherwise the next
     * response is read from the connection.
     * 
     * @param response -
     *                The continue response received from the server
     * @exception java.io.IOException -
     *                if there is a problem with the http connection
     */
    private void handleContinue(HttpResponse response) throws IOException,
            UntrustedCertificateException, DomainNameMismatchException, UntrustedServerException {
        // Only status 100 is handled; other 1xx codes are returned unchanged.
        if (response.getStatusAsInt() == 100) {
            byte[] content = response.getContent();
            int contentLength = content == null ? 0 : content.length;
            // The loop body always returns, so it acts as an if: when there is no body or a
            // Content-Length is present, the next reply is read from the connection and, if valid,
            // copied into this response and dispatched.
            for (; contentLength == 0 || (response.hasHeader("Content-Length")); contentLength = 0) {
                // Expect the next response to be normal and then exit the
                // loop so
                // the response is forwarded
                HttpResponse secondResponse = getResponse();
                if (secondResponse.isValid()) {
                    response.resetState();
                    response.copyFrom(secondResponse);
                    dispatchResponse(response);
                }
                return;
            }

            // Otherwise the 100 response's body bytes are taken to be the final reply and are
            // parsed again as a complete response.
            ByteArrayInputStream bais = new ByteArrayInputStream(content);
            response.resetState();
            response.initialize(bais);
            dispatchResponse(response);
        }
    }

    /**
     * After a redirect, Content-Location is set or overwritten with the final URL. Without a
     * redirect, and only when keepContentLocation is false, a device whose stored profile matches
     * uaProfilePattern loses Content-Location. It keeps it only in SecurID mode when the value
     * starts, case-insensitively, with the SecurID host and port.
     */
    private void applyContentLocation(HttpResponse response) {
        if (this.currentUrl != null) {
            String url = this.currentUrl.toExternalForm();
            HttpHeader contentLocationHeader = null;
            // hasHeader is checked first so that a response without the header falls through to
            // adding a new one.
            if (response.hasHeader("Content-Location")) {
                contentLocationHeader = response.getHeader("Content-Location");
            }

            if (contentLocationHeader != null) {
                contentLocationHeader.setValue(url);
                response.putHeader(contentLocationHeader);
            } else {
                // An empty URL string is not added as a header.
                if (url != null && url.length() > 0) {
                    response.putHeader(new HttpHeader("Content-Location", url));
                }
            }
        } else if (!HttpConnection.keepContentLocation) {
            if (storageId != null && storageId.length() > 0) {
                DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(storageId);
                DeviceStorageRecord rec = deviceStorage.get("DeviceProfile");
                if (rec != null) {
                    String deviceProfile = (String) rec.getData();
                    if (HttpConnection.uaProfilePattern.matcher(deviceProfile).matches()) {
                        HttpHeader originalContentLocationHeader = response
                                .getHeader("Content-Location");
                        if (originalContentLocationHeader != null) {
                            if (ConnectionContext.getSecurIdMode() != 0) {
                                String securIdHostPort = SecurIDServlet.getSecurIDHostPort();
                                if (securIdHostPort != null) {
                                    String analyzedIAMAgentHostname = securIdHostPort.toLowerCase();
                                    String originalContentLocation = originalContentLocationHeader
                                            .getValue();
                                    if (originalContentLocation != null) {
                                        if (!originalContentLocation.toLowerCase().startsWith(
                                                analyzedIAMAgentHostname)) {
                                            response.removeHeader("Content-Location");
                                        }
                                    } else {
                                        response.removeHeader("Content-Location");
                                    }
                                } else {
                                    response.removeHeader("Content-Location");
                                }
                            } else {
                                response.removeHeader("Content-Location");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing is followed when followRedirects is off. 301, 302, 303 and 305 are always followed;
     * 307 is followed only for GET and HEAD, so other methods get the 307 back unchanged. Other
     * 3xx codes, such as 304, are passed on as is.
     */
    private void handleRedirectStatus(HttpResponse response) throws IOException,
            UntrustedCertificateException, DomainNameMismatchException, UntrustedServerException {
        if (followRedirects) {
            switch (response.getStatusAsInt()) {
                case 301:
                case 302:
                case 303:
                    followRedirect(response);
                    break;
                case 305:
                    followRedirect(response);
                    break;
                case 307:
                    String method = request.getMethod();
                    if ((!"GET".equals(method)) && (!"HEAD".equals(method))) {
                        break;
                    }
                    followRedirect(response);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleClientError(HttpResponse response) {
    }

    private void handleServerError(HttpResponse response) {
    }

    /**
     * Hosts match when the names are equal ignoring case, or when both names resolve to equal
     * InetAddress values. Two null hosts match; a lookup failure or a SecurityException counts as
     * a mismatch. The fallback resolves through DNS and can block.
     */
    private static boolean sameHost(URL originalUrl, URL targetUrl) {
        boolean result = false;
        String originalHost = originalUrl.getHost();
        String targetHost = targetUrl.getHost();

        if (originalHost == null) {
            result = (targetHost == null);
        } else if (targetHost == null) {
            result = false;
        } else {
            if (originalHost.equalsIgnoreCase(targetHost)) {
                result = true;
            } else {
                try {
                    InetAddress addrOriginal = InetAddress.getByName(originalHost);
                    InetAddress addrTarget = InetAddress.getByName(targetHost);
                    result = addrOriginal.equals(addrTarget);
                } catch (UnknownHostException e) {
                    result = false;
                } catch (SecurityException e1) {
                    result = false;
                }
            }
        }
        return result;
    }

    public static boolean isHandleRedirect() {
        return handleRedirect;
    }

    /**
     * Only proxies of type Proxy.Type.HTTP count; a proxy of any other type leads to a direct
     * connection in every branch.
     */
    public boolean hasHttpProxy() {
        return proxy != null && proxy.type() == Proxy.Type.HTTP;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean isTrustAllCerts() {
        return trustAllCerts;
    }

    /**
     * Open this HTTP connection. This will establish a connection to the host
     * 
     * @exception java.io.IOException
     *                if an I/O error occurs while trying to open the
     *                connection.
     */
    private void open() throws IOException, UntrustedCertificateException, DomainNameMismatchException,
            UntrustedServerException {
        // connected is set only after connectSocket returns, so a failed attempt leaves it false
        // and tryProxies can retry with the next proxy.
        if (!connected) {
            connectSocket(getInstanceHostname(), getInstancePort());

            connected = true;
        }
    }

    /**
     * Connect the session. This will establish a connection to the host, and
     * initialize all instance variables required for the session. The first
     * line of the request is then sent fully, and each of the headers are also
     * sent.
     * 
     * @param newRequest -
     *                The HTTP request for the new connection
     * @exception java.io.IOException -
     *                if there is a problem with the http connection
     * @exception java.io.IOException -
     *                if the request is missing or has no host
     */
    public void connect(HttpRequest newRequest) throws IOException, UntrustedCertificateException,
            DomainNameMismatchException, UntrustedServerException {

        // Reusing an instance closes the previous socket first; the redirect budget and cookie
        // settings are not reset.
        if (connected)
            close();

        if (newRequest == null) {
            throw new IOException(IPLayerLogger.getResource("NEWREQUEST_NULL"));
        } else {
            // Is this a secure connection?
            URL url;
            String proto = newRequest.getURL(secure).getProtocol();

            if (proto.equals("https")) {
                secure = true;
                // The Proxy-Authorization header is captured only for https requests, where it is
                // replayed on the CONNECT; on plain requests it stays in the request sent to the
                // proxy.
                proxyAuthHeader = newRequest.getHeader("Proxy-Authorization");
            } else {
                secure = false;
            }

            url = newRequest.getURL(secure);

            if (HostnameUtil.isRsaScreenUrl(url)) {
                rsaScreenRequest = true;
                HttpLogger.log(4, " rsaScreenRequest = true, URL path = " + url.getPath());
            } else {
                rsaScreenRequest = false;
                HttpLogger.log(4, "rsaScreenRequest = false");
            }

            // Retrieves the value of this property if
            // this.secure == true
            if (secure) {
                // The setting is looked up for this specific URL in the HTTPS handler
                // configuration; for plain requests the previous value is left in place.
                allowUntrustedServer = RimPublicProperties.getInstance().getMDSConfiguration()
                        .getConfig(ConfigurationKeys.HTTPS_HANDLER, url.toString())
                        .getMDSPropertyConverter()
                        .getBooleanProperty("application.handler.https.allowUntrustedServer", false);
            }

            ConnectionContext.registerUrl(storageId, url);

            // setInstanceHostname trims the host and turns a blank one into null, which is
            // rejected next.
            setInstanceHostname(url.getHost());
            if (this.getInstanceHostname() == null) {
                throw new IOException(IPLayerLogger.getResource("INSTANCEHOSTNAME_NULL"));
            }
            setInstancePort(defaultPort(url.getPort()));

            // If the session's LastProxy record pairs this exact URL with a proxy, only that proxy
            // is tried. Otherwise the registry supplies every proxy configured for this MDS name
            // and URL.
            if (storageId != null && storageId.length() > 0) {
                DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(storageId);
                DeviceStorageRecord rec = deviceStorage.get("LastProxy");
                if (rec != null) {
                    MimeSignature ms = (MimeSignature) rec.getData();
                    URL cached = (URL) ms.getFirst();
                    ConfiguredProxy cachedProxy = (ConfiguredProxy) ms.getSecond();
                    if (cachedProxy != null && url.equals(cached)) {
                        if (proxyList == null) {
                            proxyList = new ArrayList();
                        } else {
                            proxyList.clear();
                        }
                        proxyList.add(cachedProxy);
                    } else {
                        proxyList = new ArrayList(ProxyManager.getInstance().getProxyRegistry()
                                .getProxies(RimPublicProperties.getInstance().getProperty("MDSName"), url));
                    }
                } else {
                    proxyList = new ArrayList(ProxyManager.getInstance().getProxyRegistry()
                            .getProxies(RimPublicProperties.getInstance().getProperty("MDSName"), url));
                }
            } else {
                proxyList = new ArrayList(ProxyManager.getInstance().getProxyRegistry()
                        .getProxies(RimPublicProperties.getInstance().getProperty("MDSName"), url));
            }

            // A direct open() is attempted only when no proxy connected; tryProxies rethrows when
            // falling back is disabled.
            if (!tryProxies()) {
                open();
            }
            sendRequest(newRequest);
        }
    }


    /**
     * Walks the candidates in order, skipping anything that is not a ConfiguredProxy as well as
     * inactive ones. The first successful open() marks its proxy active and returns true.
     * Connection-level failures are logged, mark the proxy inactive only in BES mode, and move on
     * unless proxyUseDirectIfFailed is false. Proxy replies, SSL errors and trust failures
     * propagate immediately without trying other proxies.
     */
    private boolean tryProxies() throws IOException, UntrustedCertificateException, DomainNameMismatchException,
            UntrustedServerException {
        for (Iterator it = this.proxyList.iterator(); it.hasNext();) {
            Proxy proxyTried = (Proxy)it.next();
            
            if (! (proxyTried instanceof ConfiguredProxy)) {
                continue;
            }
            
            // The field is set before the active check because open() and connectSocket read the
            // proxy through it.
            this.proxy = (ConfiguredProxy)proxyTried;
            
            if (this.proxy.isActive()) {
                try {
                    open();
                    this.proxy.setActive(true);
                    return true;
                } catch (UnknownHostException e) {
                    if (besMode) {
                        this.proxy.setActive(false);
                    }
                    HttpLogger.log(2, invalidProxyError + ": " + IPLayerLogger.getResource("UNKNOWN_HOST") + " "
                            + this.proxy.getHostname() + ":" + this.proxy.getPort());
                    if (!proxyUseDirectIfFailed) {
                        throw e;
                    }
                } catch (NoRouteToHostException e) {
                    if (besMode) {
                        this.proxy.setActive(false);
                    }
                    HttpLogger.log(2, invalidProxyError + ": "
                            + IPLayerLogger.getResource("UNKNOWN_HOST") + " "
                            + this.proxy.getHostname() + ":" + this.proxy.getPort());
                    if (!proxyUseDirectIfFailed) {
                        throw e;
                    }
                } catch (ConnectException e) {
                    if (besMode) {
                        this.proxy.setActive(false);
                    }
                    HttpLogger.log(2, invalidProxyError
                            + ": " + IPLayerLogger.getResource("CONNECTION_REFUSED") + " "
                            + this.proxy.getHostname() + ":" + this.proxy.getPort());
                    if (!proxyUseDirectIfFailed) {
                        throw e;
                    }
                } catch (ProxyResponseException e) {
                    throw e;
                } catch (UntrustedServerException e) {
                    throw e;
                } catch (DomainNameMismatchException e) {
                    throw e;
                } catch (UntrustedCertificateException e) {
                    throw e;
                } catch (SSLException e) {
                    throw e;
                } catch (Exception e) {
                    if (besMode) {
                        this.proxy.setActive(false);
                    }
                    HttpLogger.log(2,
                            invalidProxyError + ": " + e.getClass().getName() + " "
                                    + e.getMessage() + " " + this.proxy.getHostname() + ":"
                                    + this.proxy.getPort());
                    if (!proxyUseDirectIfFailed) {
                        throw e;
                    }
                }
            }
        }
        
        // With fallback allowed the proxy is cleared so open() connects directly, and the cached
        // LastProxy record is dropped so the next connect() consults the registry again.
        if (proxyUseDirectIfFailed) {
            this.proxy = null;
            DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(storageId);
            deviceStorage.remove("LastProxy");
        }
        return false;
    }
    
    /**
     * Both ports are normalised with defaultPort first, so on a secure connection -1 and 443
     * compare as equal.
     */
    private boolean samePort(int port1, int port2) {
        port1 = defaultPort(port1);
        port2 = defaultPort(port2);
        return (port1 == port2);
    }

    /**
     * Every dispatch, including each step of a redirect or continue chain, records a statistics
     * entry whose duration is measured from construction.
     */
    private void dispatchResponse(HttpResponse response) throws IOException, UntrustedCertificateException,
            DomainNameMismatchException, UntrustedServerException {
        int status = response.getStatusAsInt();
        HttpStatistics.getInstance().recordTransaction(this.storageId + ':' + this.connectionId, request.getMethod(),
                request.getURL(), status, System.currentTimeMillis() - startTime, response.getContentLength(),
                response.getContentType(), getProxyHostname());
        // The status class is the hundreds digit, so 302 goes to case 3. Anything outside 100 to
        // 599, such as 99 or 600, fails with an IOException.
        switch (status / 100) {
            case 1:
                // 1xx: Informational
                handleContinue(response);
                break;
            case 2:
                // 2xx: Successful
                applyContentLocation(response);
                break;
            case 3:
                // 3xx: Redirection
                handleRedirectStatus(response);
                break;
            // The 4xx and 5xx handlers leave the response as it is.
            case 4:
                // 4xx: Client Error
                handleClientError(response);
                break;
            case 5:
                // 5xx: Server Error
                handleServerError(response);
                break;
            default:
                throw new IOException(IPLayerLogger.getResource("INVALID_RESPONSE_CODE") + '[' + status + ']');
        }
    }

    /**
     * Requires an open connection and a valid request. The request is kept for later redirect and
     * statistics handling. Through an HTTP proxy the Connection header is removed, and plain or
     * RSA screen requests use an absolute URI; tunnelled TLS requests keep origin-form because the
     * proxy only sees the CONNECT.
     */
    public void sendRequest(HttpRequest newRequest) throws IOException {

        if (connected) {
            if (newRequest.isValid()) {
                request = newRequest;
                if (hasHttpProxy()) {
                    // Remove Connection header
                    request.removeHeader("Connection");
                    // Change URL request to absolute for proxied request
                    if (!secure || rsaScreenRequest) {
                        request.setRequestURI(request.getURL().toExternalForm());
                    }
                }
                request.sendTransmission(outputStream);
                // The buffered stream is flushed so the whole request reaches the server before
                // getResponse blocks reading.
                outputStream.flush();
            } else {
                throw new IOException(invalidRequestError);
            }
        } else {
            throw new IOException(notOpenedError);
        }
    }

    /**
     * Changes the class-wide default, which only affects instances constructed afterwards;
     * existing instances keep their own followRedirects.
     */
    public static void setHandleRedirect(boolean handleRedirect) {
        HttpConnection.handleRedirect = handleRedirect;
    }

    public void setFollowRedirects(boolean value) {
        followRedirects = value;
    }

    public void setStorageId(String id) {
        storageId = id;
    }

    /**
     * Leading and trailing whitespace is removed, and a host that is empty after trimming is
     * stored as null.
     */
    public void setInstanceHostname(final String destHost) {
        String hostname = destHost;
        if (hostname != null) {
            hostname = hostname.trim();
            if (hostname.length() == 0) {
                hostname = null;
            }
        }
        instanceHostname = hostname;
    }

    public void setInstancePort(int destPort) {
        instancePort = destPort;
    }

    /**
     * Takes effect when the next socket is created, including sockets opened for redirects.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * connect() overwrites this from the request's scheme; the value also decides which default
     * port defaultPort supplies.
     */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Has an effect only together with allowUntrustedServer, which connect() reads from
     * configuration for secure requests.
     */
    public void setTrustAllCerts(boolean trustAllCerts) {
        this.trustAllCerts = trustAllCerts;
    }

    /**
     * Replaces the verifier for every instance, including connections already in progress that
     * have not yet verified their session.
     */
    public static void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        HttpConnection.hostnameVerifier = hostnameVerifier;
    }

    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    /**
     * Parses the configured maximum; a non-numeric value falls back to 20.
     */
    private void loadMaxRedirects() {
        try {
            redirectsLeft = Integer.parseInt(RimPublicProperties.getInstance().getProperty("Http.conn.maxNumOfRedirect",
                    Long.toString(defaultMaxRedirects)));
        } catch (NumberFormatException e) {
            redirectsLeft = defaultMaxRedirects;
        }
    }

    public String getStorageId() {
        return storageId;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(int connectionId) {
        this.connectionId = connectionId;
    }

    public boolean isCookieSupport() {
        return cookieSupport;
    }

    public void setCookieSupport(boolean cookieSupport) {
        this.cookieSupport = cookieSupport;
    }
    
    /**
     * Becomes true once a redirect has been followed and is only cleared through setRedirected.
     */
    public boolean isRedirected() {
        return redirected;
    }

    public void setRedirected(boolean redirected) {
        this.redirected = redirected;
    }

    /**
     * Null while the connection is direct, including after tryProxies falls back to a direct
     * connection.
     */
    public ConfiguredProxy getProxy() {
        return proxy;
    }
    
}
