/*
 * Opens one HTTP or HTTPS exchange at a time, sends an HttpRequest and returns the HttpResponse
 * after handling it by status class. prepareRequest is the entry point. It sets the secure and
 * rsaScreen flags from the URL, builds the proxy list from device storage or the proxy resolver,
 * connects through the first proxy that answers (or directly), and then calls sendRequest. The
 * caller next calls readResponse, which adds TLS session headers and passes the response to
 * dispatchResponse. That method may follow redirects, read past a 100 Continue, or rewrite
 * Content-Location, reusing the same socket, streams, request and redirect budget held in instance
 * fields.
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
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogLabels;
import net.rim.protocol.iplayer.connection.handler.device.https.CertificateNames;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerResources;
import net.rim.protocol.iplayer.response.HttpResponseException;
import net.rim.security.tls.TlsContexts;
import net.rim.security.trust.TrustException;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.utility.Pair;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.ip.HostnameUtil;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.ProxyResolverHolder;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.server.servlets.SecurIDServlet;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

public class HttpConnection2 implements ProtocolConstants {
	/**
	 * Resolved once at class load; the keys name text resources, so the message text depends on
	 * the resource bundle in use.
	 */
	private static final String invalidRequestError = LogHelper.getResource("INVALID_HTTPREQUEST");
	private static final String connectionNotOpenedError = LogHelper.getResource("HTTPCONNECTION_NOT_OPENED");
	private static final String invalidProxyError = LogHelper.getResource("INVALID_HTTP_PROXY");
	
	// default number of redirections is 20				
	private static final int defaultMaxRedirects = 20;
    public static final String proxyNotAvailableError = LogHelper.getResource("HTTP_PROXY_NOT_AVAILABLE");
    public static final String tunnelFailedError = LogHelper.getResource("CANNOT_ESTABLISH_HTTP_TUNNEL");
    public static final String certificateChainUnavailableError = LogHelper.getResource("CERTIFICATE_CHAIN_NOT_AVAILABLE");
    public static final String invalidProxyResponseError = LogHelper.getResource("INVALID_HTTP_PROXY_RESPONSE");
    public static final String unexpectedProxyResponseError = LogHelper.getResource("UNEXPECTED_HTTP_PROXY_RESPONSE");
    public static final String HTTPS_SCHEME = "https";
    public static final String HTTPS_TO_HTTPS_WARNING = "https-https warning";
    public static final String HTTPS_TO_HTTP_WARNING = "https-http warning";
    public static final String HTTP_VERSION_10 = "HTTP/1.0";
    public static final String HEADER_END = "\r\n\r\n";
    public static final char CR = (char) 13;
    public static final char LF = (char) 10;
    
    /**
     * Set from per-URL HTTPS configuration in prepareRequest; the trust-all socket factory is
     * chosen only when this and trustAll are both true.
     */
    private boolean allowUntrustedServer = false;
    private boolean trustAll = false;
 	/**
 	 * Built once in the static initializer and left null if creation fails, in which case
 	 * createTlsSocket throws an IOException rather than opening a socket.
 	 */
 	private static SSLSocketFactory tlsSocketFactory ;
 	private static SSLSocketFactory trustAllSocketFactory;

	private boolean secure;
	/**
	 * When true, an https URL is still sent over a plain socket with no TLS, and through an HTTP
	 * proxy the request uses the absolute URI.
	 */
	protected boolean rsaScreenRequest;
	/**
	 * The proxy currently in use; null means a direct connection. tryProxies assigns it before
	 * each connection attempt, so connect reads it indirectly through isHttpProxy and the getProxy
	 * accessors.
	 */
	private AuthenticatedProxy proxy = null;
	/**
	 * Candidate proxies for the current request, rebuilt on every prepareRequest call.
	 */
	private List proxyList = null;
	/**
	 * Target host and port used by open(); the port is already resolved from -1 to 80 or 443 by
	 * prepareRequest.
	 */
	private String instanceHostname;
	private int instancePort;
	private Socket socket;
	private BufferedInputStream inputStream;
	private BufferedOutputStream outputStream;
	/**
	 * Set only by open() and cleared only by close(); sendRequest and readResponse throw an
	 * IOException while it is false.
	 */
	private boolean connected;
	/**
	 * Socket read timeout in milliseconds, applied in connect after every socket is created.
	 */
	private int timeOut;
	/**
	 * Used only for the two proxy connections (tunnel and plain proxy); direct sockets are created
	 * by SocketConnector2 without it.
	 */
	private int connectTimeout;
	/**
	 * Static default copied into followRedirects by the constructor, so setHandleRedirect affects
	 * only instances created afterwards.
	 */
	private static boolean handleRedirect;
	private boolean followRedirects;
	/**
	 * Construction time; the access log records elapsed time from here, so a redirected exchange
	 * reports the total time across all hops.
	 */
	private final long startTime;
	/**
	 * The request most recently sent; followRedirect rewrites it in place and dispatchResponse
	 * reads its method and URL for logging.
	 */
	private HttpRequest request;
	/**
	 * Redirect budget for this instance, read from configuration at construction and decremented
	 * once per redirect attempt that reaches the Location check.
	 */
	private int remainingRedirects;
	private boolean cookieSupport;
	/**
	 * Set when a redirect is followed; handleSuccess then forces Content-Location to this URL so
	 * the client learns where the content came from.
	 */
	private URL currentUrl;
	private static HostnameVerifier hostnameVerifier;
	/**
	 * Key into per-device storage; when null or empty, the user-agent, cookie, last-proxy and
	 * profile lookups are skipped.
	 */
	private String storageKey; 
	private int connectionId;
	private static int outputBufferSize;
	private boolean redirected = false;
	/**
	 * Copied from an https request's own Proxy-Authorization header and replayed verbatim on the
	 * CONNECT, taking priority over configured proxy credentials.
	 */
	private HttpHeader proxyAuthorization;
	private static boolean besMode;

	/**
	 * Only whether the stored device profile matches this pattern as a whole is used; the capture
	 * groups are never read.
	 */
	private static Pattern userAgentProfilePattern = Pattern.compile("http://www\\.blackberry\\.net/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");
	/**
	 * When true, handleSuccess leaves Content-Location untouched for requests that were not
	 * redirected.
	 */
	private static boolean keepContentLocation;
	/**
	 * When true, failure of every proxy falls back to a direct connection; when false, the failure
	 * is thrown to the caller.
	 */
	private static boolean proxyDirectIfFailed;

	static {
		// Runs first so both socket factories exist, or are null, before any instance can open a
		// TLS socket.
		initSocketFactories();

		hostnameVerifier = new CertificateHostnameVerifier();
		RimPublicProperties instance = RimPublicProperties.getInstance();
		// Each property falls back to the literal default given, e.g. an output buffer of 4096
		// bytes when unset.
		handleRedirect = instance.getBooleanProperty("application.handler.http.handleRedirect", true);
		outputBufferSize = instance.getIntProperty("application.handler.http.outputbuffer.size", 4096);
		besMode = MDSMode.isBES();
		keepContentLocation = instance.getBooleanProperty("application.handler.http.keepContentLocationHeader", false);
		proxyDirectIfFailed = instance.getBooleanProperty("application.handler.http.proxyUseDirectIfFailed", true);
	}

	/**
	 * The two factories are built in separate try blocks, so failure of one still leaves the other
	 * usable; the first catch takes any Exception, the second only GeneralSecurityException.
	 */
	private static void initSocketFactories() {
		try {
			SSLContext tlsCtx = TlsContexts.createSSLContext();
			tlsSocketFactory = tlsCtx.getSocketFactory();
		}
		catch (Exception ex) {
			// A null factory is the signal createTlsSocket checks before opening a socket.
			tlsSocketFactory = null;
			if (HttpLog.isLoggingEnabled(LogService.LEVEL_ERROR)) {
				PaneLogAttribute logAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
				logAttr.appendPair(HandlerResources.handlerText, "HTTP");
				logAttr.appendPair(HttpLogLabels.eventKey, "Failed to initialize TLS socket factory");
				logAttr.appendPair(HttpLogLabels.errorMsgKey, ex.toString());
				HttpLog.log(LogService.LEVEL_ERROR, logAttr);
				HttpLog.log(LogService.LEVEL_ERROR, ex);
			}
		}
		try {
			SSLContext trustAllSSLContext = TlsContexts.createTrustAllSslContext();
			trustAllSocketFactory = trustAllSSLContext.getSocketFactory();
		}
		catch (GeneralSecurityException ex) {
			if (HttpLog.isLoggingEnabled(LogService.LEVEL_ERROR)) {
				PaneLogAttribute logAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
				logAttr.appendPair(HandlerResources.handlerText, "HTTP");
				logAttr.appendPair(HttpLogLabels.eventKey, "Failed to initialize 'trust all' TLS socket factory");
				logAttr.appendPair(HttpLogLabels.errorMsgKey, ex.toString());
				HttpLog.log(LogService.LEVEL_ERROR, logAttr);
				HttpLog.log(LogService.LEVEL_ERROR, ex);
			}
		}
	}
	/**
	 * Reads the redirect budget and cookie setting from configuration and copies the static
	 * redirect default, so each instance starts with its own settings.
	 */
	public HttpConnection2() {		
		initRedirectLimit();
		cookieSupport = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.CookieSupport", false);
		followRedirects = handleRedirect;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Does nothing unless connected; fields are nulled so a later connect does not close the same
	 * socket and streams a second time.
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
	 * Opens a tunnel to the target host through the HTTP proxy with a CONNECT request.
	 */
	private Socket createTunnelSocket(String hostname, int port) throws IOException, TrustException {
	       // Connects to the proxy and sends, for example, "CONNECT example.com:443 HTTP/1.0" with
	       // Host, Content-Length 0 and Proxy-Connection headers, then parses the proxy's reply
	       // from the raw socket. On 200 the plain socket is returned for TLS to be layered on;
	       // every other outcome closes it in the finally block.
	       Socket s = null;
	       boolean success = false;
	       try {
	               s = new Socket();
	               InetSocketAddress inetSocketAddress = new InetSocketAddress(getProxyHostname().trim(), getProxyPort());
	               s.connect(inetSocketAddress, connectTimeout);
	               port = resolvePort(port);
	               StringBuilder strBuffer = new StringBuilder();
	               strBuffer.append("CONNECT").append(' ').append(hostname).append(':').append(port)
	                   .append(' ').append(HTTP_VERSION_10).append("\r\n");
	
	               // Get the user agent string for this connection to send to the
	               // proxy server
	               if (this.storageKey != null && this.storageKey.length() > 0) {
	                   // The device's stored user agent, if any, is forwarded so the proxy sees
	                   // the same client identity as the origin server.
	                   DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(this.storageKey);
	                   DeviceStorageRecord rec = dsi.get("UserAgent");
	                   if (rec != null) {
	                       strBuffer.append("User-Agent").append(": ").append((String) rec.getData())
	                           .append("\r\n");
	                   }
	               }
	
	               strBuffer.append("Host").append(": ").append(hostname).append("\r\n");
	               strBuffer.append("Content-Length").append(": ").append("0").append("\r\n");
	               strBuffer.append("Proxy-Connection").append(": ").append("Keep-Alive").append("\r\n");
	               String username = null;
	               String password = null;
	               // A Proxy-Authorization header taken from the client request is sent as is;
	               // configured credentials are used only when there is none.
	               if (proxyAuthorization != null) {
	                   strBuffer.append("Proxy-Authorization").append(": ").append(
	                           proxyAuthorization.getValueAsString()).append("\r\n");
	               } else {
	                   if (getProxyUsername() != null) {
	                       username = getProxyUsername();
	                       password = getProxyPassword();
	                       if (password == null) {
	                           password = "";
	                       }
	                   }
	                   // Basic credentials are sent only when both username and password are
	                   // non-empty, so a configured user with a null or empty password sends no
	                   // header.
	                   if (username != null && username.length() > 0 && password != null && password.length() > 0) {
	                       // Joined as user:password, e.g. "u" and "p" give "u:p", before Base64
	                       // encoding.
	                       String userAuth = username + ':' + password;
	                       userAuth = Base64.encode(userAuth);
	                       strBuffer.append("Proxy-Authorization").append(": ").append("Basic").append(' ')
	                           .append(userAuth).append("\r\n");
	                   }
	               }
	               strBuffer.append("\r\n");
	
	               // the CONNECT header is written straight to the socket, without the request buffer
	               s.getOutputStream().write(strBuffer.toString().getBytes());
	               s.getOutputStream().flush();
	               HttpResponse httpResponse = null;
	               try {
	                   // Any parse failure is rethrown as a plain IOException carrying only the
	                   // message, so callers deal with IOException and not the parser's types.
	                   httpResponse = new HttpResponse(s, false);
	               } catch (Exception cfe) {
	                   IOException ioException = new IOException(cfe.getMessage());
	                   throw ioException;
	               }
	               HttpLog.logTransmission(LogService.LEVEL_DEBUG,
	                                       HttpLogLabels.receivedFromServerLabel, httpResponse, this.request,
	                                       this.storageKey, this.connectionId, this.secure);
	               int responseCode = httpResponse.getStatusAsInt();
	               // The success flag is set only for 200, so the finally block closes the socket
	               // for every other status and for any exception.
	               switch (responseCode) {
	               case 200:
	                   success = true;
	                   return s;
	               case 407:
	                   // Walks the chained Proxy-Authenticate headers; the first Basic challenge
	                   // (case-insensitive) is returned as the exception's error text so the
	                   // caller can prompt for credentials.
	                   HttpHeader authentication = httpResponse.getHeader("Proxy-Authenticate");
	                   String realm = "";
	                   while (authentication != null) {
	                       String auth = authentication.getValueAsString();
	                       if (auth.toLowerCase().startsWith("Basic".toLowerCase())) {
	                           HttpResponseException httpResponseException = new HttpResponseException();
	                           httpResponseException.setResponseCode(responseCode);
	                           httpResponseException.setErrorText(auth);
	                           throw httpResponseException;
	                       }
	                       authentication = authentication.getNextHeader();
	                   }
	                   // No Basic challenge was found, so the 407 is reported with its code only.
	                   HttpResponseException httpResponseException = new HttpResponseException();
	                   httpResponseException.setResponseCode(responseCode);
	                   throw httpResponseException;
	               // Any other proxy status, e.g. 403 or 502, becomes an HttpResponseException
	               // carrying that code.
	               default:
	                   HttpResponseException httpResponseException2 = new HttpResponseException();
	                   httpResponseException2.setResponseCode(responseCode);
	                   throw httpResponseException2;
	               }
	       }
	       finally {
	           if (!success) {
	               if (s != null) s.close();
	           }
	       }
	   }

	/**
	 * Through an HTTP proxy, TLS is layered over the CONNECT tunnel with autoClose true, so
	 * closing the TLS socket also closes the tunnel. Otherwise the factory opens the TLS socket
	 * directly to the host. The handshake then runs before the socket is returned.
	 */
	private Socket createTlsSocket(String hostname, int port) throws IOException, TrustException {
		Socket socket;
		// The trust-all factory is picked only when both the caller's trustAll and the configured
		// allowUntrustedServer are true.
		boolean trust = trustAll && allowUntrustedServer;
	       
        if (isHttpProxy()) {
            SSLSocketFactory factory = null;
            if(trust) {
                factory = trustAllSocketFactory;
            }
            else {
                factory = tlsSocketFactory;
            }
            
            // Null here means the static initializer failed to build this factory.
            if (factory == null) {
                throw new IOException("MDS failed to create TLS socket, contact service administrator");
            }

            socket = factory.createSocket(createTunnelSocket(hostname, port),
                                              hostname,port,true); 
        }
        else {  
            SSLSocketFactory factory = null;
            if(trust) {
                factory = trustAllSocketFactory;
            }
            else {
                factory = tlsSocketFactory;
            }
            
            if (factory == null) {
                throw new IOException("MDS failed to create TLS socket, contact service administrator");
            }
            socket = (SSLSocket)SocketConnector2.createSocketFromFactory(factory, hostname, port);
		}

		// If the handshake fails, the new socket is closed and any error from it is swallowed, so the
		// handshake exception is the one that propagates.
		boolean success = false;
		try {
			TlsContexts.performHandshake((SSLSocket) socket, hostname, port, trustAll, allowUntrustedServer);
			success = true;
		}
		finally {
			if (!success) {
				try {
					socket.close();
				}
				catch (Exception ignore) {
				}
			}
		}
		return socket;
	}

	/**
	 * Opens the socket to the target host, directly or through the configured proxy.
	 */
	private void connect(String hostname, int port) throws IOException, TrustException {
		// Also called by followRedirect on an already connected instance, which is why any
		// existing socket and streams are closed first. It then picks one of three paths: TLS
		// (direct or tunnelled), plain to the HTTP proxy, or plain direct.
		if (isHttpProxy() && getProxyHostname() == null)
			throw new IOException(LogHelper.getResource("PROXYHOSTNAME_NULL"));
		if (hostname == null)
			throw new IOException(LogHelper.getResource("TARGETHOSTNAME_NULL"));

		if (socket != null) {
			if (inputStream != null)
				inputStream.close();
			if (outputStream != null)
				outputStream.close();
			socket.close();
			socket = null;
		}

		// An rsaScreen request skips TLS even when the URL is https and goes to the plain branch.
		if (secure && !rsaScreenRequest) {
			socket = createTlsSocket(hostname, resolvePort(port));

			if(isHttpProxy() )
				HttpLog.log(LogService.LEVEL_DEBUG, LogHelper.getResource("USE_HTTPS_PROXY") + " " + getProxyHostname() + ":" + getProxyPort());
		}
		else {
			// The socket goes to the proxy itself; the target host reaches it only through the
			// absolute request URI set in sendRequest.
			if (isHttpProxy() ) {
				socket = new Socket();
				InetSocketAddress inetSocketAddress = new InetSocketAddress(getProxyHostname().trim(), getProxyPort());
				socket.connect(inetSocketAddress, connectTimeout);	
					
				HttpLog.log(LogService.LEVEL_DEBUG, LogHelper.getResource("USE_HTTP_PROXY") + " " + getProxyHostname() + ":" + getProxyPort());
			}
			else {
					socket = SocketConnector2.createSocket(hostname.trim(), resolvePort(port));
			}
		}

		// Applied to every path, so readResponse blocks at most timeOut milliseconds per read; by
		// the Socket contract, zero means no limit.
		socket.setSoTimeout(getTimeOut());
		inputStream = new BufferedInputStream(socket.getInputStream());
		// Writes are buffered up to outputBufferSize bytes, so sendRequest must flush before
		// reading a reply.
		outputStream = new BufferedOutputStream(socket.getOutputStream(), outputBufferSize);
	}

	private int resolvePort(int port) {
		if (port == -1) {
			if (secure)
				return 443;
			else 
				return 80;
		}
		return port;
	}


	// Proxy

	public String getProxyHostname() { 
	    // The proxy accessors return null or -1 while no proxy is selected, so a direct connection
	    // logs and reports a null proxy host.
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



	public boolean isSecure() { 
	    return secure; 
	} 

	/**
	 * Parses the next response from the buffered stream, adds TLS details when the socket is TLS,
	 * then runs dispatchResponse. That call may replace the response's contents by following a
	 * redirect or reading past a 100 Continue before it is returned.
	 */
	public HttpResponse readResponse() throws IOException, TrustException {
		if (connected) {
			HttpResponse httpResponse = new HttpResponse();
			httpResponse.initialize(inputStream);
			// Proxy-Connection is hop-by-hop; drop it before passing the response on
			HttpHeader proxyConnection = httpResponse.getHeader("Proxy-Connection");
			if (proxyConnection != null)
				httpResponse.removeHeader(proxyConnection);
			// Only a real TLS socket has a session; rsaScreen and plain requests skip these
			// headers.
			if (secure && !rsaScreenRequest && (socket instanceof SSLSocket )) {
				SSLSocket sslSocket = (SSLSocket) socket;
				SSLSession session = sslSocket.getSession();
				X509Certificate[] certArray = (X509Certificate[]) session.getPeerCertificates();
				String cipherSuite = session.getCipherSuite();
				String sslProtocol = session.getProtocol();

				// Only the first certificate of the peer chain, the server's own, is rendered into
				// the header.
				if ((certArray != null) && (certArray.length >= 1)) {
					X509Certificate[] cert0 = { certArray[0] };
					String certStr = CertificateNames.toCertificateString(cert0);
					httpResponse.putHeader(new HttpHeader("x-rim-ssl-certificate", certStr));
				}

				httpResponse.putHeader(new HttpHeader("x-rim-ssl-ciphersuite", cipherSuite));
				httpResponse.putHeader(new HttpHeader("x-rim-ssl-protocol", sslProtocol));

			}

			// Dispatch runs before the exclude fields are copied, so a redirected or continued
			// response also receives the original request's exclusions.
			dispatchResponse(httpResponse);
			if (request != null)
				httpResponse.setExcludeFields(request.getExcludeFields());
			// Cutting the header chain after the first Content-Length leaves a single length value
			// if the server sent duplicates.
			HttpHeader h = httpResponse.getHeader("Content-Length");
			if (h != null)
				h.setNextHeader(null);
		

			return httpResponse;
		}
		else {
			throw new IOException(connectionNotOpenedError);
		}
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
	 * Called for a followable 3xx. It updates cookies, resolves Location against the original URL,
	 * turns the request into a bodiless GET, reconnects, resends, parses the new reply into the
	 * same response object and dispatches it again. Further 3xx replies recurse through
	 * dispatchResponse until the budget runs out. An early return leaves the 3xx response
	 * untouched for the caller.
	 */
	private void followRedirect(HttpResponse response) throws IOException, TrustException {
		HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.receivedFromServerLabel, response,  this.request,this.storageKey, this.connectionId, this.secure);

		// POST requests from SharePoint are not redirected
		if (request.getMethod().equals("POST") && request.hasHeader("user-agent")
				&& request.getHeader("user-agent").equals("SharePoint")) {
			// Disabling followRedirects also stops any later redirect on this instance.
			followRedirects = false;
			return;
		}

		// The cookie store lives in device storage under "CookieStore" and is created on first
		// use, so cookies persist across connections for the same device.
		CookieStore2 cookieStore  = null; 
		if(cookieSupport && this.storageKey != null && this.storageKey.length() > 0) {
			DeviceStorageInterface dsi  = DeviceStorage.getDeviceStorageFor(this.storageKey);
			DeviceStorageRecord record  = dsi.get("CookieStore");  
			if (record == null) {
				cookieStore  = new CookieStore2(storageKey); 
			
				dsi.add(new DeviceStorageRecord("CookieStore", cookieStore));
			}
			else {
				cookieStore = (CookieStore2)record.getData(); 
			}
		}
		else if(cookieSupport == false){
			// Without cookie support, a redirect that sets cookies is not followed, so the client
			// receives the Set-Cookie headers itself.
			if (response.hasHeader("Set-Cookie") || response.hasHeader("Set-Cookie2")) {
				followRedirects = false;
				return;
			}
		}
		String exceptionPhrase = null;
		// A budget of 0 ends the chain with an IOException; e.g. with the default of 20, the 21st
		// redirect in a chain fails.
		if (remainingRedirects == 0) {
			 exceptionPhrase = LogHelper.getResource("NUM_OF_HOST_REDIRECTIONS");
		}
		else {
			URL originalUrl = request.getURL();
			if (cookieStore != null) {
				cookieStore.parseSetCookieHeader(request, response);
			}
			if (originalUrl != null) { 
				HttpHeader hLocation = response.getHeader("Location");
				if (hLocation == null)
					exceptionPhrase = " " + LogHelper.getResource("ILLEGAL_REDIRECTION_LOCATION");
				else {
					String newLocation = hLocation.getValue();
					URL url = null;
					if (newLocation != null) {
						// A change of scheme is never followed: https to http returns the 3xx with
						// a warning header, and http to https returns it unchanged.
						if (secure == true) {
							if (newLocation.toLowerCase().startsWith("http://")) {
								response.putHeader(new HttpHeader("x-rim-redirect-https",HTTPS_TO_HTTP_WARNING));
								// return immediately so that the http protocol can pass the
								// response to client.
								HttpLog.log(LogService.LEVEL_DEBUG, LogHelper.getResource("NO_MDS_REDIRECT") + ' ' + newLocation);
								return;
							}
							if (newLocation.toLowerCase().startsWith("https://")) {
								url = new URL(newLocation); 
							}
							else {
								// relative location
								url = new URL(originalUrl, newLocation);
							}
						}
						else {
							if (newLocation.toLowerCase().startsWith("https://")) {
								HttpLog.log(LogService.LEVEL_DEBUG, LogHelper.getResource("NO_MDS_REDIRECT") + ' ' + newLocation);
								return;
							}
							if (newLocation.toLowerCase().startsWith("http://")) {
								url = new URL(newLocation); 
							}
							else {
								// relative location
								url = new URL(originalUrl, newLocation);
							}
						}

						String newHost = url.getHost();
						int newPort = resolvePort(url.getPort());
			
						// Relative Locations resolve against the original request URL, not against
						// currentUrl.
						if(originalUrl.getProtocol().equals(url.getProtocol()) == true) {
							if(request.hasHeader("Host")) {
								// the redirected request is always sent as a GET without a body
								request.setMethod("GET") ;  
								// Method, body, content type and length are reset together;
								// leaving Content-Length would describe a body that is no longer
								// sent.
								request.setContent(null);
								request.removeHeader("content-type");
								request.removeHeader("content-length");

								// The Host header always carries an explicit port, e.g.
								// "a.example:443".
								StringBuilder host = new StringBuilder();
								host.append(newHost).append(':').append(newPort); 
								request.putHeader(new HttpHeader("Host", host.toString()));
								// A proxy needs the absolute URI, while a direct origin server
								// gets only the path and query from URL.getFile.
								if(isHttpProxy()){  
									request.setRequestURI(url.toExternalForm());
								}else{
									request.setRequestURI(url.getFile());
								}
							}
							else {
								request.setRequestURI(url.toExternalForm());
							}

							// save the address currently to be followed for use with relative redirects
							this.currentUrl = url;
							// Cookies are chosen for the new URL after the request URI has been
							// rewritten.
							if (cookieStore != null) {
								cookieStore.prepareCookieHeader(request, secure); 
							}
							redirected = true; 
							// connect() should close previous socket and open a new one.
							HttpLog.log(LogService.LEVEL_DEBUG, LogHelper.getResource("REDIRECT_TO") + " " + url.toExternalForm());
							HttpLog.logTransmission(LogService.LEVEL_DEBUG, HttpLogLabels.sentToServerLabel, request, this.storageKey, this.connectionId, this.secure);
		  
							// The redirect target passes the same authorization call as the
							// original URL in prepareRequest before any socket is opened.
							DeviceConnection.authorizeUrl(storageKey, url);
							// Reuses the current proxy field; proxy selection is not repeated for
							// the new host.
							connect(newHost, newPort);
							// resend the request and see if everything is ok.
							request.sendTransmission(outputStream);  
							// The new reply overwrites the existing response object, so the
							// caller's reference sees the final hop.
							try {
								response.initialize(inputStream);  
								if (secure && url.getProtocol().equals(HTTPS_SCHEME)) {
									response.putHeader(new HttpHeader("x-rim-redirect-https", HTTPS_TO_HTTPS_WARNING));
								}
	
							}
							catch (Exception e) {
								// A read failure is turned into an exception phrase rather than
								// thrown, so the budget is still decremented below.
								exceptionPhrase = LogHelper.getResource("REDIRECTION_CONNECTION") + "\n" + e.toString();
							}
						}
						else {
							exceptionPhrase = " " + LogHelper.getResource("ILLEGAL_REDIRECTION") + " [" + originalUrl.getProtocol() + " !=  " + url.getProtocol() +"]";
						}
					}
					else {
						exceptionPhrase = " " + LogHelper.getResource("ILLEGAL_REDIRECTION_HEADER");
					}
				}
			}
			else {
				exceptionPhrase = " " + LogHelper.getResource("ILLEGAL_REDIRECTION_URL");
			}
			// Decremented for every attempt that reaches this point, including those that end in
			// an error phrase.
			remainingRedirects--;
		}
		// if any exceptions occurred during redirection throw IOException.
		if (exceptionPhrase != null)
			throw new IOException(exceptionPhrase);
		// Dispatching again handles the new status: a 2xx sets Content-Location from currentUrl,
		// and another 3xx recurses.
		dispatchResponse(response);
	}

	/**
	 * Reconnects, resends the current request and dispatches the new response.
	 */
	private void resendRequest(HttpResponse response) throws IOException, TrustException {
		URL url = request.getURL();
		connect(url.getHost(), url.getPort());
		// resend request.
		request.setContentLength(request.getContent().length);
		request.sendTransmission(outputStream);
		outputStream.flush();
		// retrieve response
		response.initialize(inputStream); 
		dispatchResponse(response);
	}

	private void handleContinue(HttpResponse response) throws IOException, TrustException {
		int responseCode = response.getStatusAsInt();
		// Only 100 is handled; other 1xx codes, such as 101, return without further reading.
		if (responseCode == 100) {
			byte[] content = response.getContent();
			int contentLen = (content == null) ? 0 : content.length;
			while (true) {
				if (contentLen == 0) {
					// read the final response that follows the interim one
					HttpResponse response2 = readResponse();
					// readResponse also dispatches the final response before it is copied back
					// into the caller's object.
					if (response2.isValid()) {
						response.resetState();
						response.copyFrom(response2);
						dispatchResponse(response);
					}
					return;
				}
				// Leftover bytes in an interim response with no Content-Length are taken to be the
				// final response and parsed from memory.
				if (!response.hasHeader("Content-Length")) {
					// the final response came along with the interim one; parse it from the leftover bytes
					ByteArrayInputStream contentLessStream = new ByteArrayInputStream(content);
					response.resetState();
					response.initialize(contentLessStream);
					dispatchResponse(response);
					return;
				}
				// With a Content-Length present, the bytes are dropped and the next pass reads the
				// final response from the socket.
				contentLen = 0;
			}
		}
	}

	private void handleSuccess(HttpResponse response) {
		/*
		 * The content-location of the response is set to the URL that
		 * actually generated the response.
		 */
		if(currentUrl != null ) {  
			// After a redirect, Content-Location is replaced or added with the last URL followed,
			// whatever the server sent.
			String locationVal =  currentUrl.toExternalForm();
			HttpHeader hContentLocation = null;
			if(response.hasHeader("Content-Location")){
				hContentLocation = response.getHeader("Content-Location");
			}

			if(hContentLocation != null ) {
				hContentLocation.setValue(locationVal);
				response.putHeader(hContentLocation);
			}else{
				if(locationVal != null && locationVal.length() > 0) {
					response.putHeader(new HttpHeader("Content-Location", locationVal));
				}
			}

		} 
		else if(!keepContentLocation){
			// For requests that were not redirected, Content-Location may be removed, and only for
			// devices whose stored profile matches the pattern.
			if (storageKey != null && storageKey.length() > 0) {
				DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(storageKey);
				DeviceStorageRecord rec = dsi.get("DeviceProfile");
				if (rec != null) {
					String profile = (String) rec.getData();
					Matcher matcher = userAgentProfilePattern.matcher(profile);
					if (matcher.matches()) {
						// this is a uaprofile profile - the Content-Location is kept only
						// for a SecurID request to the SecurID host and port
						HttpHeader hContentLocation = response.getHeader("Content-Location");
						if (hContentLocation != null) {
							// A Content-Location is kept only when the auth retry count is
							// non-zero and the location starts, case-insensitively, with the
							// configured host and port; e.g. with "h:80", "h:80/a" is kept and
							// "h:81/a" is removed.
							int securIdMode =  DeviceConnection.getAuthRetryCount();
							if (securIdMode != 0) {
								String securIdHostPort = SecurIDServlet.getSecurIDHostPort();
								if (securIdHostPort != null) {
									securIdHostPort = securIdHostPort.toLowerCase();
									String locationVal = hContentLocation.getValue();
									if (locationVal != null) {
										locationVal = locationVal.toLowerCase();
										if (!locationVal.startsWith(securIdHostPort)) {
											response.removeHeader("Content-Location");
										}
									}
									else {
										response.removeHeader("Content-Location");
									}
								}   else {
									response.removeHeader("Content-Location");
								}
							}
							else {
								response.removeHeader("Content-Location");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A redirect is followed only when followRedirects is on and the status is one of the listed
	 * codes. Others, such as 300 and 304, reach the caller unchanged.
	 */
	private void handleRedirection(HttpResponse response) throws IOException, TrustException {
		if (followRedirects) {
			boolean redirect = false;
			int responseCode =  response.getStatusAsInt() ;
			switch (responseCode) {
			// A 307 for POST or other methods is returned to the client, since following it would
			// have to repeat the original method and body.
			case 307:
				// a temporary redirect is followed only for GET and HEAD
				String method = request.getMethod();
				if ("GET".equals(method) || "HEAD".equals(method))
					redirect = true;
				break;
			// These are always followed, and followRedirect turns the request into a GET.
			case 301:
			case 302:
			case 303:
				redirect = true;
				break;

			case 305:
				// Use Proxy
				redirect = true;
				break;
			}
			if (redirect) {
				followRedirect(response);
			}
		}
	}

	private void handleClientError(HttpResponse response) { }

	private void handleServerError(HttpResponse response) {

	}

	private static boolean isSameHost(URL oldUrl, URL newUrl) {
		String oldHost = oldUrl.getHost();
		String newHost = newUrl.getHost();
		if (oldHost == null) {
			return newHost == null;
		}
		if (newHost == null) {
			return false;
		}
		if (oldHost.equalsIgnoreCase(newHost)) {
			return true;
		}
		boolean result = false;
		try {
			result = InetAddress.getByName(oldHost).equals(InetAddress.getByName(newHost));
		}
		catch (UnknownHostException e) {
		}
		catch (SecurityException e) {
		}
		return result;
	}
	/**
	 * Accessor method to return the value of the global static variable handleRedirect.
	 *
	 * @return boolean    True/False value.
	 */
	public static boolean isHandleRedirect() {
		return handleRedirect;
	}
	/**
	 * Only an HTTP-type proxy counts; any other proxy type is treated as a direct connection.
	 */
	public boolean isHttpProxy() {
		return proxy != null && proxy.type() == Proxy.Type.HTTP;
	}
	public boolean isFollowRedirects() {
		return followRedirects;
	}
	public boolean isTrustAll() {
		return trustAll;
	}

	/**
	 * Idempotent; it connects to the instance host and port through whichever proxy field is
	 * current.
	 */
	private void open() throws IOException, TrustException {
		if (!connected) {
			connect(getInstanceHostname(), getInstancePort());
			connected = true;
		}
	}

	/**
	 * Must be called before readResponse. It closes any earlier connection, sets the secure and
	 * rsaScreen flags from the URL, resolves host, port and proxies, connects, and sends the
	 * request.
	 */
	public void prepareRequest(HttpRequest request) throws IOException, TrustException {
		if (this.connected) {
			close();
		}

		if (request == null)
			throw new IOException(LogHelper.getResource("NEWREQUEST_NULL"));

		// The scheme alone decides secure, overwriting any value set earlier through setSecure.
		if (request.getURL().getProtocol().equals(HttpConnection2.HTTPS_SCHEME)) {
			secure = true; 
			proxyAuthorization = request.getHeader("Proxy-Authorization");
		}
		else {
			secure = false;
		}

		URL url = request.getURL(); 
		if (HostnameUtil.isRsaScreenUrl(url)) {
			rsaScreenRequest = true;
			HttpLog.log(LogService.LEVEL_DEBUG, " rsaScreenRequest = true, URL path = " + url.getPath());
		}
		else {
			rsaScreenRequest = false;
			HttpLog.log(LogService.LEVEL_DEBUG, "rsaScreenRequest = false");
		}

		// The per-URL HTTPS configuration decides whether an untrusted server certificate may be
		// accepted for this request.
		if (secure) {
			allowUntrustedServer = RimPublicProperties.getInstance().getMDSConfiguration()
					.getConfig(ProtocolType.HTTPS, url.toString())
					.getMDSPropertyConverter()
					.getBooleanProperty("application.handler.https.allowUntrustedServer", false);
		}

		DeviceConnection.authorizeUrl(storageKey, url);

		setInstanceHostname(url.getHost());
		if (getInstanceHostname() == null) {
			throw new IOException(LogHelper.getResource("INSTANCEHOSTNAME_NULL"));
		}
		int urlPort = url.getPort();
		setInstancePort(resolvePort(urlPort));
		// "LastProxy" holds a (URL, proxy) pair; the stored proxy is reused only when the stored
		// URL equals the new one, otherwise the resolver is asked again.
		if (storageKey != null && storageKey.length() > 0) {
			DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(storageKey);
			DeviceStorageRecord rec = dsi.get("LastProxy");
			if (rec != null) {
				Pair lastRequest = (Pair) rec.getData();
				URL lastURL = (URL) lastRequest.getFirst();
				AuthenticatedProxy lastProxy = (AuthenticatedProxy) lastRequest.getSecond();
				if (lastProxy != null && url.equals(lastURL)) {
					if (proxyList == null) {
						proxyList = new ArrayList();
					}
					else {
						proxyList.clear();
					}
					proxyList.add(lastProxy);
				}
				else {
					proxyList = new ArrayList(ProxyResolverHolder.getInstance().getResolver().findProxies(
							RimPublicProperties.getInstance().getProperty("MDSName"),
							url));
				}
			}
			else {
				proxyList = new ArrayList(ProxyResolverHolder.getInstance().getResolver().findProxies(RimPublicProperties.getInstance().getProperty("MDSName"),
						url));
			}
		}
		else {
			proxyList = new ArrayList(ProxyResolverHolder.getInstance().getResolver().findProxies(RimPublicProperties.getInstance().getProperty("MDSName"),
					url));
		}

		// When no proxy connects and tryProxies does not throw, the request goes directly to the
		// target host.
		if (!this.tryProxies()) {
			this.open();  
		}

		// Sending here means a successful prepareRequest leaves the request on the wire and
		// readResponse can follow.
		sendRequest(request);
	}

	/**
	 * Attempt to connect to the proxies. Return true if a connection is made.
	 *
	 * @return boolean    True if connection is established.
	 */
	private boolean tryProxies() throws IOException, TrustException {
	    // Counts every AuthenticatedProxy reached, inactive ones included, so the final-candidate
	    // test works. E.g. with [inactive A, failing B] and no direct fallback, B is number 2 of
	    // 2, so its exception is thrown.
	    int proxyNumber = 0;
	    int listSize = proxyList.size();
	    
	    // Each candidate becomes the current proxy before open() runs, since connect reads the
	    // proxy field to decide how to connect.
	    for (Iterator it = proxyList.iterator(); it.hasNext();) {
	        Proxy aproxy = (Proxy)it.next();
	        if (aproxy instanceof AuthenticatedProxy){
	            proxy = (AuthenticatedProxy)aproxy;
	        }
	        else {
	            continue;
	        }

            proxyNumber++;
            
            // Inactive proxies are skipped without a connection attempt; only besMode marks a
            // failed proxy inactive for later calls.
            if (proxy.isActive() == false) {
                continue;
            }
	        
	        try {
	            this.open(); 
	            
	            // A proxy that connects is marked active again and the loop stops at the first
	            // success.
	            proxy.setActive(true);
	            return true;
	        }
	        catch (UnknownHostException e) {
	            if (besMode) {
	                proxy.setActive(false);
	            }
	            HttpLog.log(LogService.LEVEL_WARN, invalidProxyError + ": " + LogHelper.getResource("UNKNOWN_HOST") + " " + proxy.getHostname() + ":"
	                    + proxy.getPort());

                if(!proxyDirectIfFailed && proxyNumber == listSize) {
                    throw e;
                }
	        }
	        catch (NoRouteToHostException e) {
	            if (besMode) {
	                proxy.setActive(false);
	            }
	            HttpLog.log(LogService.LEVEL_WARN, invalidProxyError + ": " + LogHelper.getResource("UNKNOWN_HOST") + " " + proxy.getHostname() + ":"
	                    + proxy.getPort());

                if(!proxyDirectIfFailed && proxyNumber == listSize) {
                    throw e;
                }
	        }
	        catch (ConnectException e) {
	            if (besMode) {
	                proxy.setActive(false);
	            }
	            HttpLog.log(LogService.LEVEL_WARN, invalidProxyError + ": " + LogHelper.getResource("CONNECTION_REFUSED") + " " + proxy.getHostname()
	                    + ":" + proxy.getPort());
	            if(!proxyDirectIfFailed && proxyNumber == listSize) {
	                throw e;
	            }
	        }
	        catch (HttpResponseException httpResponseException) {
	            // Proxy status, trust and TLS failures are rethrown at once without trying the
	            // remaining proxies or a direct connection.
	            throw httpResponseException;
	        }
	        catch (TrustException e) {
	            throw e;
	        }
	        catch (SSLException e) {
	            throw e;
	        }
	        catch (Exception e) {
	            if (besMode) {
	                proxy.setActive(false);
	            }
	            HttpLog.log(LogService.LEVEL_WARN, invalidProxyError + ": " + e.getClass().getName() + ' ' + e.getMessage() + ' ' + proxy.getHostname()
	                    + ":" + proxy.getPort());
	            if(!proxyDirectIfFailed && proxyNumber == listSize) {
	                throw e;
	            }
	        }
	    } // end for
	    
	    // With direct fallback enabled, the proxy is cleared so the following open() connects
	    // directly, and the remembered proxy is dropped from device storage.
	    if (proxyDirectIfFailed) {
	        proxy = null;
	        DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(this.storageKey);
	        dsi.remove("LastProxy");
	    }
	    else if (proxyNumber == listSize) {
	        // Reached only when the last candidate failed without throwing, so the caller gets a
	        // ConnectException instead of a direct attempt.
	        throw new ConnectException(invalidProxyError);
	    }

	    return false;
	} 

	private boolean samePort(int p1, int p2) {
		return resolvePort(p1) == resolvePort(p2);
	}

	/**
	 * Writes one access-log entry per call, so a redirect chain logs one line per hop. It then
	 * routes on the hundreds digit, e.g. 302 / 100 = 3 goes to handleRedirection.
	 */
	private void dispatchResponse(HttpResponse response) throws IOException, TrustException {
		int responseCode = response.getStatusAsInt();
		AccessLoggerFactory.getInstance().logAccess(
				this.storageKey+":"+this.connectionId, 
				this.request.getMethod(), 
				this.request.getURL(), 
				responseCode, 
				System.currentTimeMillis() - startTime, 
				response.getContentLength(), 
				response.getContentType(),
				getProxyHostname());

		switch (responseCode / 100) {
		// 1xx Informational: Request received, continuing process
		//	100	Continue
		//	101	Switching Protocols

		case 1:	
			handleContinue(response);
			break;

			// 2xx Success: The action was successfully received, understood and accepted
			// 200	OK
			// 201	Created
			// 202	Accepted
			// 203	Non-Authoritative Information
			// 204	No Content
			// 205	Reset Content
			// 206	Partial Content

		case 2:
			handleSuccess(response);
			break;

			// 3xx Redirection: Further action must be taken in order to complete the request
			// 300	Multiple Choices
			// 301	Moved Permanently
			// 302	Found
			// 303	See Other
			// 304	Not Modified
			// 305	Use Proxy
			// 307	Temporary Redirecion

		case 3:
			handleRedirection(response);
			break;

			// 4xx Client Error: The request contains bad syntax or cannot be fulfilled
			// 400	Bad Request
			// 401	Unauthorized
			// 402	Payment Required
			// 403	Forbidden
			// 404	Not Found
			// 405	Method Not Allowed
			// 406	Not Acceptable
			// 407	Proxy Authentication Required
			// 408	Request Timeout
			// 409	Conflict
			// 410	Gone
			// 411	Length Required
			// 412	Precondition Failed
			// 413	Request Entity Too Large
			// 414	Request-URI Too Long
			// 415	Unsupported Media Type
			// 416	Requested Range Not Satisfiable
			// 417	Expectation Failed
			// Request should not be retransmitted unchanged

		case 4:
			handleClientError(response);
			break;

			// 5xx Server Error: The server failed to fulfill an apparently valid request
			// 500	Internal Server Error
			// 501	Not Implemented
			// 502	Bad Gateway
			// 503	Service Unavailable
			// 504	Gateway Timeout
			// 505	HTTP Version Not Supported
		case 5:
			handleServerError(response);
			break;

		// Codes outside 100 to 599 are rejected as an IOException with the code appended.
		default: throw new IOException(LogHelper.getResource("INVALID_RESPONSE_CODE") + "[" + responseCode + "]");
		}
	}

	/**
	 * Stores the request for later dispatch and redirect handling, adjusts it for an HTTP proxy,
	 * then writes and flushes it.
	 */
	public void sendRequest(HttpRequest request) throws IOException {
		if (connected) {
			if (request.isValid()) {
				this.request = request;


				// Need to change the request header if we send to a proxy
				if (isHttpProxy()) {
					// The Connection header is removed when going through an HTTP proxy.
					this.request.removeHeader("Connection"); 
					// Plain and rsaScreen requests through the proxy need the absolute URI; inside
					// a TLS tunnel the request keeps its original URI.
					if (!secure || this.rsaScreenRequest) {
						this.request.setRequestURI(this.request.getURL().toExternalForm());					
					}
				}


				this.request.sendTransmission(outputStream);
				outputStream.flush();
			}
			else {
				throw new IOException(invalidRequestError);
			}
		}
		else {
			throw new IOException(connectionNotOpenedError);
		}
	}


	/**
	 * Changes the static default only; existing instances keep their own followRedirects value.
	 */
	public static void setHandleRedirect(boolean handleRedirect) { HttpConnection2.handleRedirect = handleRedirect;}
	public void setFollowRedirects(boolean followRedirect) { this.followRedirects = followRedirect;}

	/**
	 * Surrounding spaces are trimmed and a blank name becomes null, e.g. "  " gives null, which
	 * prepareRequest then rejects with an IOException.
	 */
	public void setInstanceHostname(String instanceHostname) { 
		if (instanceHostname != null) {
			instanceHostname = instanceHostname.trim();
			if (instanceHostname.length() == 0) {
				instanceHostname = null;
			}
		}
		this.instanceHostname = instanceHostname;
	}
	public void setInstancePort(int instancePort) {this.instancePort = instancePort;}

	public void setTimeOut(int timeOut) {this.timeOut = timeOut;} 
	public void setConnectTimeout(int connectTimeout) {this.connectTimeout = connectTimeout;}
	public void setSecure(boolean secure) { this.secure = secure;}

	public void setTrustAll(boolean trustAll) { this.trustAll = trustAll;}
	public static void setHostnameVerifier(HostnameVerifier hv) { hostnameVerifier = hv;}
	public static HostnameVerifier getHostnameVerifier() { return hostnameVerifier; }

	/**
	 * A missing property uses "20"; a non-numeric value such as "abc" also falls back to 20.
	 */
	private void initRedirectLimit() {
		try {
			remainingRedirects = Integer.parseInt(RimPublicProperties.getInstance().getProperty("Http.conn.maxNumOfRedirect",
					Long.toString(defaultMaxRedirects)));
		}
		catch (NumberFormatException ex) {
			remainingRedirects = defaultMaxRedirects;
		}
	}

	public void setStorageKey(String storageKey)
	{ 
	    this.storageKey = storageKey;
	}

	public String getStorageKey()
	{ 
	    return storageKey;
	}

	public int getConnectionId() 
	{ 
	    return connectionId; 
	}
	public void setConnectionId(int id) { connectionId = id; } 
	public boolean isCookieSupport() { 
	    return cookieSupport; 
	}
	public void setCookieSupport(boolean cookieSupport) { this.cookieSupport = cookieSupport;}
	/**
	 * Set to true by followRedirect and reset only through setRedirected.
	 */
	public boolean isRedirected() { 
	    return redirected; 
	} 
	public void setRedirected(boolean redirected) { 
	    this.redirected = redirected; 
	}
	/**
	 * After prepareRequest, the proxy actually used, or null when the connection went directly.
	 */
	public AuthenticatedProxy getProxy() {
		return proxy;
	}
}
