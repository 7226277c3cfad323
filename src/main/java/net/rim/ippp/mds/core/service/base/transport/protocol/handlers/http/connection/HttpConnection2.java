/*
 * Opens one HTTP or HTTPS connection to a target host, either directly or through an HTTP proxy
 * from a resolver, writes an HttpRequest and reads back an HttpResponse that it then
 * post-processes. sendRequest picks the scheme, checks the URL policy and resolves host and port.
 * It then tries each enabled proxy through connectViaProxies before falling back to a direct
 * connect, and finally writes the request. readResponse parses the reply, adds SSL session headers
 * and runs processResponse, which dispatches on the status class; continue and redirect handling
 * reinitialize the same response object and recurse back into processResponse. Socket, streams,
 * current request and redirect budget are per-instance state, while socket factories, hostname
 * verifier and configuration flags are static and set once at class load; sendRequest must precede
 * readResponse because both reading and writing require the connected flag.
 */
package net.rim.ippp.mds.core.service.base.transport.protocol.handlers.http.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.impl.core.http.proxy.HostProxy;
import net.rim.ippp.impl.core.http.proxy.ProxyResolverHolder;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.utility.transport.http.TransportException;
import net.rim.ippp.mds.core.service.base.transport.UrlAccessPolicy;
import net.rim.ippp.mds.core.service.base.transport.protocol.common.ssl.CertificateEncoder;
import net.rim.ippp.mds.core.service.base.transport.protocol.common.ssl.CertificateMismatchException;
import net.rim.ippp.mds.core.service.base.transport.protocol.common.ssl.CertificateRequiredException;
import net.rim.ippp.mds.core.service.base.transport.protocol.common.ssl.ServerProtocolException;
import net.rim.ippp.http2.AccessLogger;
import net.rim.ippp.http2.HttpLogResources;
import net.rim.ippp.http2.HttpLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.utilities.base64.Base64;

public class HttpConnection2 implements ProtocolConstants {
   private static final String invalidRequestMessage = ProxyLogger.getResource("INVALID_HTTPREQUEST");
   private static final String connectionNotOpenedMessage = ProxyLogger.getResource("HTTPCONNECTION_NOT_OPENED");
   private static final String invalidProxyMessage = ProxyLogger.getResource("INVALID_HTTP_PROXY");
   /**
    * Same value that readMaxRedirects falls back to when the redirect property is missing or not a
    * number.
    */
   private static final int defaultMaxRedirects = 20;
   public static final String proxyNotAvailableMessage = ProxyLogger.getResource("HTTP_PROXY_NOT_AVAILABLE");
   public static final String cannotEstablishTunnelMessage = ProxyLogger.getResource("CANNOT_ESTABLISH_HTTP_TUNNEL");
   public static final String certificateChainNotAvailableMessage = ProxyLogger.getResource("CERTIFICATE_CHAIN_NOT_AVAILABLE");
   public static final String invalidProxyResponseMessage = ProxyLogger.getResource("INVALID_HTTP_PROXY_RESPONSE");
   public static final String unexpectedProxyResponseMessage = ProxyLogger.getResource("UNEXPECTED_HTTP_PROXY_RESPONSE");
   public static final String httpsScheme = "https";
   public static final String httpsToHttpsWarning = "https-https warning";
   public static final String httpsToHttpWarning = "https-http warning";
   public static final String HTTP_VERSION_10 = "HTTP/1.0";
   public static final String HEADER_TERMINATOR = "\r\n\r\n";
   public static final char CARRIAGE_RETURN = '\r';
   public static final char LINE_FEED = '\n';
   /**
    * Together with trustAllCertificates it selects the trust-all factory; when false, an
    * unverifiable server yields CertificateRequiredException instead of a
    * CertificateMismatchException carrying the chain.
    */
   private boolean checkCertificates = false;
   private boolean trustAllCertificates = false;
   /**
    * Latches after the first setCheckCertificates call, so later calls cannot change
    * checkCertificates.
    */
   private boolean certificatesConfigured = false;
   private static SSLSocketFactory defaultSocketFactory;
   /**
    * Remains null if the TLS context could not be initialized in initSocketFactories.
    */
   private static SSLSocketFactory trustAllSocketFactory;
   /**
    * Set by sendRequest from the request URL scheme; it selects SSL sockets in openConnection and
    * the default port 443 rather than 80 in resolvePort.
    */
   private boolean secureConnection;
   /**
    * The proxy in use for the current connection, or null for a direct connection;
    * connectViaProxies leaves it null when no proxy could be reached.
    */
   private HostProxy proxy = null;
   private List<Proxy> proxies = null;
   private String hostName;
   private int port;
   private Socket socket;
   private BufferedInputStream inputStream;
   private BufferedOutputStream outputStream;
   /**
    * Set only by connect after openConnection succeeds and cleared by disconnect; readResponse and
    * writeRequest refuse to work while it is false.
    */
   private boolean connected;
   private int soTimeout;
   /**
    * Class-wide default that each new instance copies into followRedirects when it is constructed.
    */
   private static boolean handleRedirect;
   /**
    * handleRedirect can clear this when a redirect response sets cookies but cookie support is
    * off, which stops later redirects on this instance from being followed.
    */
   private boolean followRedirects;
   /**
    * The request last written; handleRedirect rewrites it in place before resending it to the
    * redirect target.
    */
   private HttpRequest request;
   /**
    * Loaded once in the constructor and decremented on every redirect attempt; when it reaches
    * zero, handleRedirect throws instead of following.
    */
   private int remainingRedirects;
   private boolean cookieSupport;
   /**
    * Set only when a redirect is followed; applyContentLocation then reports this URL as the
    * response's Content-Location.
    */
   private URL currentUrl;
   private static HostnameVerifier hostnameVerifier;
   private String mdsName;
   private int mdsPort;
   private static int outputBufferSize;
   private boolean redirected = false;
   /**
    * Captured from an HTTPS request and replayed on the CONNECT request in place of Basic
    * credentials built from the proxy configuration.
    */
   private HttpHeader proxyAuthorization;
   private static boolean besMode;
   /**
    * Must match the whole stored device profile value; when it matches and no redirect occurred,
    * applyContentLocation strips Content-Location unless keepContentLocation is set.
    */
   private static Pattern deviceProfilePattern = Pattern.compile("http://www\\.blackberry\\.net/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");
   private static boolean keepContentLocation;

   /**
    * Runs once from the static initializer; any exception from building the TLS context is
    * swallowed, leaving only the default factory usable.
    */
   private static void initSocketFactories() {
      defaultSocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
      // Accepts any server certificate; used when all certificates are to be trusted
      // and to fetch chains that the default trust store rejects.
      TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
         public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         }

         // Returning without throwing is how an X509TrustManager accepts a chain, so every server
         // chain passes.
         public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
         }

         public void checkServerCertificates(X509Certificate[] chain) throws CertificateException {
            this.checkServerCertificates(chain);
         }

         public void checkClientCertificates(X509Certificate[] chain) throws CertificateException {
            this.checkClientTrusted(chain, (String)null);
         }

         public boolean trustClientCertificates(X509Certificate[] certs) {
            return true;
         }

         public boolean trustServerCertificates(X509Certificate[] certs) {
            return true;
         }

         // An empty array means no issuer list is offered to the peer.
         public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
         }
      }};

      try {
         SSLContext sc = SSLContext.getInstance("TLS");
         // Null key managers and a null random source leave both to the JSSE defaults; only the
         // trust manager is replaced.
         sc.init(null, trustAllCerts, null);
         trustAllSocketFactory = sc.getSocketFactory();
      } catch (NoSuchAlgorithmException | KeyManagementException e) {
         ;
      }

   }

   /**
    * The redirect budget is read first; followRedirects copies the static default, so a later
    * setHandleRedirect call only affects instances created after it.
    */
   public HttpConnection2() {
      this.readMaxRedirects();
      this.cookieSupport = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.CookieSupport", false);
      this.followRedirects = handleRedirect;
   }

   /**
    * Does nothing when not connected; otherwise it closes the socket and both streams and drops
    * the references so a later connect opens fresh ones.
    */
   public void disconnect() throws IOException {
      if(this.connected) {
         this.socket.close();
         this.inputStream.close();
         this.outputStream.close();
         this.socket = null;
         this.inputStream = null;
         this.outputStream = null;
         this.connected = false;
      }

   }

   /**
    * Opens a plain socket to the proxy and sends an HTTP/1.0 CONNECT, then parses the proxy reply;
    * on status 200 it returns that socket so an SSL socket can be layered over the tunnel.
    */
   private Socket openProxyTunnel(String targetHost, int targetPort) throws IOException, CertificateMismatchException, CertificateRequiredException {
      Socket socket = new Socket(this.getProxyHost(), this.getProxyPortNumber());
      targetPort = this.resolvePort(targetPort);
      StringBuffer requestBuffer = new StringBuffer();
      requestBuffer.append("CONNECT").append(' ').append(targetHost).append(':').append(targetPort).append(' ').append("HTTP/1.0").append("\r\n");
      String userAgent = null;
      DeviceStorageInterface deviceStorage;
      DeviceStorageRecord record;
      // The User-Agent header is added only when an MDS name is set and the device storage holds a
      // UserAgent record for it.
      if(this.mdsName != null && this.mdsName.length() > 0) {
         deviceStorage = DeviceStorage.getDeviceStorageFor(this.mdsName);
         record = deviceStorage.get("UserAgent");
         if(record != null) {
            userAgent = (String)record.getData();
            requestBuffer.append("User-Agent").append(": ").append(userAgent).append("\r\n");
         }
      }

      requestBuffer.append("Host").append(": ").append(targetHost).append("\r\n");
      requestBuffer.append("Content-Length").append(": ").append("0").append("\r\n");
      requestBuffer.append("Proxy-Connection").append(": ").append("Keep-Alive").append("\r\n");
      String proxyUserName = null;
      String proxyPassword = null;
      // A Proxy-Authorization header taken from the request wins; otherwise Basic credentials are
      // built only when both user and password are non-empty, so a null password becomes "" and no
      // header is sent.
      if(this.proxyAuthorization != null) {
         requestBuffer.append("Proxy-Authorization").append(": ").append(this.proxyAuthorization.getValueAsString()).append("\r\n");
      } else {
         if(this.getProxyUser() != null) {
            proxyUserName = this.getProxyUser();
            proxyPassword = this.getProxyPassword();
            if(proxyPassword == null) {
               proxyPassword = "";
            }
         }

         if(proxyUserName != null && proxyUserName.length() > 0 && proxyPassword != null && proxyPassword.length() > 0) {
            // For example, user "u" and password "p" send the Base64 encoding of "u:p" after
            // "Basic ".
            String auth = Base64.encode(proxyUserName + ":" + proxyPassword);
            requestBuffer.append("Proxy-Authorization").append(": ").append("Basic").append(' ').append(auth).append("\r\n");
         }
      }

      // The empty line ends the header block; Content-Length 0 tells the proxy that no body
      // follows.
      requestBuffer.append("\r\n");
      socket.getOutputStream().write(requestBuffer.toString().getBytes());
      socket.getOutputStream().flush();
      HttpResponse response = null;

      try {
         // Any failure while parsing the proxy reply is rethrown as an IOException carrying the
         // original message.
         response = new HttpResponse(socket, false);
      } catch (Exception e) {
         throw new IOException(e.getMessage());
      }

      HttpLogger.log(4, HttpLogResources.receivedFromServerLabel, response, this.mdsName, this.mdsPort, this.secureConnection);
      switch(response.getStatusAsInt()) {
      case 200:
         return socket;
      case 407:
         HttpHeader proxyAuthenticate = response.getHeader("Proxy-Authenticate");
         String basicRealm = "";

         // Walks the chain of Proxy-Authenticate headers; the first Basic challenge is thrown as
         // the TransportException detail, and if no header or no Basic challenge is found, a
         // TransportException without detail is thrown.
         while(true) {
            if(proxyAuthenticate == null) {
               throw new TransportException();
            }

            String authenticate = proxyAuthenticate.getValueAsString();
            if(authenticate.toLowerCase().startsWith("Basic".toLowerCase())) {
               TransportException authFailed = new TransportException();
               authFailed.setDetail(authenticate);
               throw authFailed;
            }

            proxyAuthenticate = proxyAuthenticate.getNextHeader();
         }
      default:
         throw new IOException(ProxyLogger.getResource("UNEXPECTED_RESPONSE_FROM_PROXY") + " " + response.getStatusAsInt() + " " + response.getStatusPhrase());
      }
   }

   /**
    * getSession runs the handshake; if the handshake fails, the session it returns is invalid and
    * getPeerCertificates throws SSLPeerUnverifiedException, which is the only failure handled
    * here.
    */
   private void verifyServerCertificate(SSLSocket socket, String targetHost, int targetPort) throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException {
      try {
         SSLSession session = socket.getSession();
         X509Certificate[] cert = (X509Certificate[])((X509Certificate[])session.getPeerCertificates());
      } catch (SSLPeerUnverifiedException unverified) {
         this.disconnect();
         // Without certificate checking the caller just learns that a certificate is required;
         // with checking, a second connection fetches the chain so it can be handed back inside
         // CertificateMismatchException.
         if(!this.checkCertificates) {
            throw new CertificateRequiredException();
         } else {
            // Reconnect without verification to obtain the server's chain
            SSLSocket trustingSocket;
            if(this.isUsingProxy()) {
               // The retry goes through a fresh CONNECT tunnel, because the first socket was
               // closed by disconnect.
               trustingSocket = (SSLSocket)trustAllSocketFactory.createSocket(this.openProxyTunnel(targetHost, targetPort), this.getProxyHost(), this.getProxyPortNumber(), true);
            } else {
               trustingSocket = (SSLSocket)trustAllSocketFactory.createSocket(targetHost, targetPort);
            }

            X509Certificate[] peerCertificates;

            try {
               peerCertificates = (X509Certificate[])((X509Certificate[])trustingSocket.getSession().getPeerCertificates());
            } catch (SSLPeerUnverifiedException e) {
               // If even the trusting socket yields no chain, an SSLException is raised when both
               // trust flags are set or the static hostnameVerifier accepts the session; otherwise
               // a ServerProtocolException is raised.
               if(this.trustAllCertificates && this.checkCertificates || hostnameVerifier.verify(targetHost, trustingSocket.getSession())) {
                  trustingSocket.close();
                  throw new SSLException(certificateChainNotAvailableMessage);
               }

               trustingSocket.close();
               throw new ServerProtocolException();
            }

            trustingSocket.close();
            throw new CertificateMismatchException(peerCertificates, targetHost, targetPort);
         }
      }
   }

   /**
    * The trust-all factory is used only when trustAllCertificates and checkCertificates are both
    * true; every other case uses the default factory with endpoint identification turned on.
    * Through a proxy, the SSL socket wraps the tunnel socket with autoClose true, so closing it
    * also closes the tunnel.
    */
   private Socket createSslSocket(String targetHost, int targetPort) throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException {
      SSLSocket socket;
      if(this.isUsingProxy()) {
         if(this.trustAllCertificates && this.checkCertificates) {
            socket = (SSLSocket)trustAllSocketFactory.createSocket(this.openProxyTunnel(targetHost, targetPort), targetHost, targetPort, true);
         } else {
            socket = (SSLSocket)defaultSocketFactory.createSocket(this.openProxyTunnel(targetHost, targetPort), targetHost, targetPort, true);
            enableHostnameCheck(socket);
         }
      } else if(this.trustAllCertificates && this.checkCertificates) {
         socket = (SSLSocket)trustAllSocketFactory.createSocket(targetHost, targetPort);
      } else {
         socket = (SSLSocket)defaultSocketFactory.createSocket(targetHost, targetPort);
         enableHostnameCheck(socket);
      }

      // Every socket is verified before it is returned, so callers only receive a socket whose
      // peer certificates were obtained.
      this.verifyServerCertificate(socket, targetHost, targetPort);
      return socket;
   }

   /**
    * The "HTTPS" endpoint identification algorithm makes JSSE compare the certificate names with
    * the target host during the handshake, so a mismatch fails the handshake.
    */
   private static void enableHostnameCheck(SSLSocket socket) {
      SSLParameters params = socket.getSSLParameters();
      params.setEndpointIdentificationAlgorithm("HTTPS");
      socket.setSSLParameters(params);
   }

   /**
    * The proxy host and target host must both be non-null; any previous socket is closed first,
    * which lets redirects and resends reuse this method on a live instance.
    */
   private void openConnection(String targetHost, int targetPort) throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException {
      if(this.isUsingProxy() && this.getProxyHost() == null) {
         throw new IOException(ProxyLogger.getResource("PROXYHOSTNAME_NULL"));
      } else if(targetHost == null) {
         throw new IOException(ProxyLogger.getResource("TARGETHOSTNAME_NULL"));
      } else {
         if(this.socket != null) {
            this.inputStream.close();
            this.outputStream.close();
            this.socket.close();
            this.socket = null;
         }

         if(!this.secureConnection) {
            if(this.isUsingProxy()) {
               // Plain HTTP through a proxy connects to the proxy itself, and writeRequest then
               // puts the absolute URL in the request line; HTTPS instead always tunnels through
               // CONNECT in createSslSocket.
               this.socket = new Socket(this.getProxyHost().trim(), this.getProxyPort());
               HttpLogger.log(4, ProxyLogger.getResource("USE_HTTP_PROXY") + " " + this.getProxyHost() + ":" + this.getProxyPort());
            } else {
               this.socket = new Socket(targetHost.trim(), this.resolvePort(targetPort));
            }
         } else {
            this.socket = this.createSslSocket(targetHost, this.resolvePort(targetPort));
            if(this.isUsingProxy()) {
               HttpLogger.log(4, ProxyLogger.getResource("USE_HTTPS_PROXY") + " " + this.getProxyHost() + ":" + this.getProxyPortNumber());
            }
         }

         // The read timeout is applied after connecting; the field's default of 0 means reads
         // never time out.
         this.socket.setSoTimeout(this.getSoTimeout());
         this.inputStream = new BufferedInputStream(this.socket.getInputStream());
         // The buffer size comes from static configuration and defaults to 4096 bytes; bytes only
         // reach the socket on flush or when the buffer fills.
         this.outputStream = new BufferedOutputStream(this.socket.getOutputStream(), outputBufferSize);
      }
   }

   /**
    * URL.getPort returns -1 when no port is given; the default follows secureConnection, not the
    * URL's own scheme, so -1 gives 443 on a secure connection and 80 otherwise.
    */
   private int resolvePort(int port) {
      if(port == -1) {
         port = this.secureConnection?443:80;
      }

      return port;
   }

   public String getProxyHost() {
      return this.proxy == null?null:this.proxy.getHost();
   }

   public int getProxyPort() {
      return this.proxy == null?-1:this.proxy.getPort();
   }

   public int getProxyPortNumber() {
      return this.proxy == null?-1:this.proxy.getPort();
   }

   public String getProxyUser() {
      return this.proxy == null?null:this.proxy.getUsername();
   }

   public String getProxyPassword() {
      return this.proxy == null?null:this.proxy.getPassword();
   }

   /**
    * Parses a response from the open stream, removes the hop-by-hop Proxy-Connection header and,
    * on SSL sockets, adds headers for the encoded leaf certificate, the cipher suite and the
    * protocol. processResponse may then follow redirects or continues, replacing the contents of
    * the same response object.
    */
   public HttpResponse readResponse() throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException {
      if(this.connected) {
         HttpResponse response = new HttpResponse();
         response.initialize(this.inputStream);
         HttpHeader proxyConnection = response.getHeader("Proxy-Connection");
         if(proxyConnection != null) {
            response.removeHeader(proxyConnection);
         }

         if(this.secureConnection && this.socket instanceof SSLSocket) {
            SSLSession session = ((SSLSocket)this.socket).getSession();
            X509Certificate[] chain = (X509Certificate[])((X509Certificate[])session.getPeerCertificates());
            String protocol = session.getProtocol();
            String cipherSuite = session.getCipherSuite();
            String encodedCertificate;
            if(chain != null && chain.length >= 1) {
               // Only the first certificate in the chain, the server's own, is encoded into the
               // header.
               encodedCertificate = CertificateEncoder.encode(new X509Certificate[]{chain[0]});
               response.putHeader(new HttpHeader("x-rim-ssl-certificate", encodedCertificate));
            }

            response.putHeader(new HttpHeader("x-rim-ssl-ciphersuite", cipherSuite));
            response.putHeader(new HttpHeader("x-rim-ssl-protocol", protocol));
         }

         this.processResponse(response);
         if(this.request != null) {
            // The request's exclude fields are copied only after processing, so they apply to
            // whatever response redirects finally produced.
            response.setExcludeFields(this.request.getExcludeFields());
         }

         return response;
      } else {
         throw new IOException(connectionNotOpenedMessage);
      }
   }

   public String getHostName() {
      return this.hostName;
   }

   public int getPort() {
      return this.port;
   }

   public int getSoTimeout() {
      return this.soTimeout;
   }

   /**
    * Follows one redirect by rewriting the stored request, reconnecting and reparsing into the
    * same response object, then recurses through processResponse. If cookie support is on and an
    * MDS name is set, the per-device cookie store is fetched from device storage or created there.
    */
   private void handleRedirect(HttpResponse response) throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException, SecurityException {
      HttpLogger.log(4, HttpLogResources.receivedFromServerLabel, response, this.mdsName, this.mdsPort, this.secureConnection);
      CookieStore2 cookieStore2 = null;
      if(this.cookieSupport && this.mdsName != null && this.mdsName.length() > 0) {
         DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(this.mdsName);
         DeviceStorageRecord record = deviceStorage.get("CookieStore");
         if(record == null) {
            cookieStore2 = new CookieStore2(this.mdsName);
            deviceStorage.add(new DeviceStorageRecord("CookieStore", cookieStore2));
         } else {
            cookieStore2 = (CookieStore2)record.getData();
         }
      } else if(!this.cookieSupport && (response.hasHeader("Set-Cookie") || response.hasHeader("Set-Cookie2"))) {
         this.followRedirects = false;
         return;
      }

      String errorMessage = null;
      // When the budget is exhausted, an IOException is thrown instead of following the redirect;
      // for example, with a budget of 20 the twenty-first consecutive redirect fails.
      if(this.remainingRedirects == 0) {
         errorMessage = ProxyLogger.getResource("NUM_OF_HOST_REDIRECTIONS");
      } else {
         URL url = this.request.getURL(this.secureConnection);
         HttpHeader location = null;
         if(cookieStore2 != null) {
            cookieStore2.parseSetCookieHeader(this.request, response);
         }

         if(url != null) {
            location = response.getHeader("Location");
            if(location != null) {
               String httpS_location = location.getValue();
               if(httpS_location != null) {
                  URL newSocket;
                  String file;
                  if(!this.secureConnection) {
                     if(httpS_location.toLowerCase().startsWith("https://")) {
                        HttpLogger.log(4, ProxyLogger.getResource("NO_MDS_REDIRECT") + ' ' + httpS_location);
                        return;
                     }

                     if(httpS_location.toLowerCase().startsWith("http://")) {
                        newSocket = new URL(httpS_location);
                     } else {
                        newSocket = new URL(url, httpS_location);
                     }
                  } else {
                     if(httpS_location.toLowerCase().startsWith("http://")) {
                        response.putHeader(new HttpHeader("x-rim-redirect-https", "https-http warning"));
                        HttpLogger.log(4, ProxyLogger.getResource("NO_MDS_REDIRECT") + ' ' + httpS_location);
                        return;
                     }

                     if(httpS_location.toLowerCase().startsWith("https://")) {
                        newSocket = new URL(httpS_location);
                     } else {
                        newSocket = new URL(url, httpS_location);
                     }
                  }

                  file = newSocket.getHost();
                  int newPort = this.resolvePort(newSocket.getPort());
                  if(url.getProtocol().equals(newSocket.getProtocol())) {
                     StringBuffer host;
                     // A request carrying Host is rewritten to a bodiless GET whose Host value is
                     // "host:port" with the resolved port, for example "b:80". Its request URI is
                     // the absolute URL through a proxy and path plus query otherwise; a request
                     // without Host always gets the absolute URL.
                     if(this.request.hasHeader("Host")) {
                        this.request.setMethod("GET");
                        this.request.setContent((byte[])null);
                        this.request.removeHeader("content-type");
                        this.request.removeHeader("content-length");
                        host = new StringBuffer();
                        host.append(file).append(':').append(newPort);
                        this.request.putHeader(new HttpHeader("Host", host.toString()));
                        if(this.isUsingProxy()) {
                           this.request.setRequestURI(newSocket.toExternalForm());
                        } else {
                           this.request.setRequestURI(newSocket.getFile());
                        }
                     } else {
                        this.request.setRequestURI(newSocket.toExternalForm());
                     }

                     this.currentUrl = newSocket;
                     if(cookieStore2 != null) {
                        cookieStore2.prepareCookieHeader(this.request, this.secureConnection);
                     }

                     this.redirected = true;
                     HttpLogger.log(4, ProxyLogger.getResource("REDIRECT_TO") + " " + newSocket.toExternalForm());
                     HttpLogger.log(4, HttpLogResources.sentToServerLabel, this.request, this.mdsName, this.mdsPort, this.secureConnection);
                     // The URL access policy is checked before the new connection is opened, so a
                     // redirect cannot reach a URL that sendRequest would have rejected.
                     UrlAccessPolicy.check(this.mdsName, newSocket);
                     this.openConnection(file, newPort);
                     this.request.sendTransmission(this.outputStream);

                     try {
                        // The same response object is reinitialized from the new stream; a failure
                        // is recorded as the error message and thrown only after the budget is
                        // decremented.
                        response.initialize(this.inputStream);
                        if(this.secureConnection && newSocket.getProtocol().equals("https")) {
                           response.putHeader(new HttpHeader("x-rim-redirect-https", "https-https warning"));
                        }
                     } catch (Exception e) {
                        errorMessage = ProxyLogger.getResource("REDIRECTION_CONNECTION") + "\n" + e.toString();
                     }
                  } else {
                     errorMessage = " " + ProxyLogger.getResource("ILLEGAL_REDIRECTION") + " [" + url.getProtocol() + " !=  " + newSocket.getProtocol() + "]";
                  }
               } else {
                  errorMessage = " " + ProxyLogger.getResource("ILLEGAL_REDIRECTION_HEADER");
               }
            } else {
               errorMessage = " " + ProxyLogger.getResource("ILLEGAL_REDIRECTION_LOCATION");
            }
         } else {
            errorMessage = " " + ProxyLogger.getResource("ILLEGAL_REDIRECTION_URL");
         }

         // One redirect is consumed per attempt, whether it succeeded or ended in an error
         // message.
         --this.remainingRedirects;
      }

      if(errorMessage != null) {
         throw new IOException(errorMessage);
      } else {
         // Recursing lets the new status be handled too, so redirect chains are followed until a
         // non-redirect response arrives or the budget runs out.
         this.processResponse(response);
      }
   }

   /**
    * Reconnects to the stored request's URL, resets Content-Length from the body length (the
    * content must be non-null) and sends the request again. It then parses and processes the new
    * reply into the same response object.
    */
   private void resendRequest(HttpResponse response) throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException {
      URL url = this.request.getURL(this.secureConnection);
      this.openConnection(url.getHost(), url.getPort());
      this.request.setContentLength(this.request.getContent().length);
      this.request.sendTransmission(this.outputStream);
      this.outputStream.flush();
      response.initialize(this.inputStream);
      this.processResponse(response);
   }

   /**
    * Only status 100 is handled; any other 1xx response is returned unchanged.
    */
   private void handleContinue(HttpResponse response) throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException {
      if(response.getStatusAsInt() == 100) {
         byte[] bytes = response.getContent();
         int length = bytes == null?0:bytes.length;
         // A body without Content-Length already holds the final response
         if(length != 0 && !response.hasHeader("Content-Length")) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            response.resetState();
            response.initialize(inputStream);
            this.processResponse(response);
            return;
         }

         // Otherwise the next response is read from the connection, and if it is valid, it is
         // copied into the caller's response object and processed.
         HttpResponse finalResponse = this.readResponse();
         if(finalResponse.isValid()) {
            response.resetState();
            response.copyFrom(finalResponse);
            this.processResponse(response);
         }
      }
   }

   /**
    * After a followed redirect, Content-Location is set to the final URL, overwriting any value
    * the server sent. Without a redirect, the header is removed when the stored device profile
    * matches deviceProfilePattern and keepContentLocation is off.
    */
   private void applyContentLocation(HttpResponse response) throws IOException {
      if(this.currentUrl != null) {
         String contentLocationValue = this.currentUrl.toExternalForm();
         HttpHeader contentLocationHeader = null;
         if(response.hasHeader("Content-Location")) {
            contentLocationHeader = response.getHeader("Content-Location");
         }

         if(contentLocationHeader != null) {
            contentLocationHeader.setValue(contentLocationValue);
            response.putHeader(contentLocationHeader);
         } else if(contentLocationValue != null && contentLocationValue.length() > 0) {
            response.putHeader(new HttpHeader("Content-Location", contentLocationValue));
         }
      } else if(!keepContentLocation && this.mdsName != null && this.mdsName.length() > 0) {
         DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(this.mdsName);
         DeviceStorageRecord record = deviceStorage.get("DeviceProfile");
         if(record != null) {
            String profile = (String)record.getData();
            if(deviceProfilePattern.matcher(profile).matches()) {
               response.removeHeader("Content-Location");
            }
         }
      }

   }

   /**
    * Only runs when following is enabled; 301, 302, 303 and 305 are always followed. 307 is
    * followed only for GET and HEAD because handleRedirect can turn the request into a GET, which
    * would change any other method. Other 3xx codes such as 304 are returned as they are.
    */
   private void handleRedirectStatus(HttpResponse response) throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException {
      if(this.followRedirects) {
         switch(response.getStatusAsInt()) {
         case 301:
         case 302:
         case 303:
            this.handleRedirect(response);
            break;
         case 305:
            this.handleRedirect(response);
            break;
         case 307:
            String method = this.request.getMethod();
            if("GET".equals(method) || "HEAD".equals(method)) {
               this.handleRedirect(response);
            }
            break;
         default:
            break;
         }
      }

   }

   private void handleClientError(HttpResponse response) throws IOException {
   }

   private void handleServerError(HttpResponse response) throws IOException {
   }

   /**
    * Null hosts match only each other; otherwise names are compared ignoring case, and then by
    * resolving both to addresses. Lookup or permission failures count as different hosts, so
    * "Host" and "host" match without any lookup.
    */
   private static boolean isSameHost(URL url1, URL url2) {
      String host1 = url1.getHost();
      String host2 = url2.getHost();
      if(host1 == null) {
         return host2 == null;
      } else if(host2 == null) {
         return false;
      } else if(host1.equalsIgnoreCase(host2)) {
         return true;
      } else {
         boolean sameAddress = false;

         try {
            InetAddress inetAddress1 = InetAddress.getByName(host1);
            InetAddress inetAddress2 = InetAddress.getByName(host2);
            sameAddress = inetAddress1.equals(inetAddress2);
         } catch (UnknownHostException e) {
            ;
         } catch (SecurityException e) {
            ;
         }

         return sameAddress;
      }
   }

   public boolean isCheckCertificates() {
      return this.checkCertificates;
   }

   public static boolean isHandleRedirect() {
      return handleRedirect;
   }

   /**
    * Only proxies of type HTTP count; a stored proxy of any other type leaves connections direct.
    */
   public boolean isUsingProxy() {
      return this.proxy != null && this.proxy.type() == Proxy.Type.HTTP;
   }

   public boolean isFollowRedirects() {
      return this.followRedirects;
   }

   public boolean isTrustAllCertificates() {
      return this.trustAllCertificates;
   }

   /**
    * Does nothing while connected; connected is set only after openConnection returns, so a
    * throwing attempt leaves it false and connectViaProxies can try the next proxy.
    */
   private void connect() throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException {
      if(!this.connected) {
         this.openConnection(this.getHostName(), this.getPort());
         this.connected = true;
      }

   }

   /**
    * Any previous connection is dropped first, and the scheme is then taken from the new request.
    * Proxy-Authorization is captured only for HTTPS, where it is replayed on CONNECT. The URL
    * policy check happens before any network activity.
    */
   public void sendRequest(HttpRequest newRequest) throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException, SecurityException {
      if(this.connected) {
         this.disconnect();
      }

      if(newRequest == null) {
         throw new IOException(ProxyLogger.getResource("NEWREQUEST_NULL"));
      } else {
         if(newRequest.getURL(this.secureConnection).getProtocol().equals("https")) {
            this.secureConnection = true;
            this.proxyAuthorization = newRequest.getHeader("Proxy-Authorization");
         } else {
            this.secureConnection = false;
         }

         URL url = newRequest.getURL(this.secureConnection);
         UrlAccessPolicy.check(this.mdsName, url);
         this.setHostName(url.getHost());
         if(this.getHostName() == null) {
            throw new IOException(ProxyLogger.getResource("INSTANCEHOSTNAME_NULL"));
         } else {
            // A URL without a port gets 443 or 80 here, so the stored port is never -1.
            this.setPort(this.resolvePort(url.getPort()));
            String mds_name = RimPublicProperties.getInstance().getProperty("MDSName");
            // Proxies are selected with the MDSName property value, which is separate from this
            // instance's mdsName field.
            this.proxies = ProxyResolverHolder.getInstance().getResolver().select(mds_name, url);
            // When no proxy can be reached, the connection falls back to a direct connect to the
            // target.
            if(!this.connectViaProxies()) {
               this.connect();
            }

            this.writeRequest(newRequest);
         }
      }
   }

   /**
    * Tries resolver proxies in order, considering only enabled HostProxy entries; the first one
    * that connects is marked enabled and kept. Each failure is logged at level 2, and when besMode
    * is set the failing proxy is also disabled. With an empty list or no success, proxy is reset
    * to null and false is returned.
    */
   private boolean connectViaProxies() throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException {
      for(Proxy p : this.proxies) {
         if(p instanceof HostProxy) {
            this.proxy = (HostProxy)p;
            if(this.proxy.isEnabled()) {
               try {
                  this.connect();
                  this.proxy.setEnabled(true);
                  return true;
               } catch (UnknownHostException e) {
                  if(besMode) {
                     this.proxy.setEnabled(false);
                  }

                  HttpLogger.log(2, invalidProxyMessage + ": " + ProxyLogger.getResource("UNKNOWN_HOST") + " " + this.proxy.getHost() + ":" + this.proxy.getPort());
               } catch (NoRouteToHostException e) {
                  if(besMode) {
                     this.proxy.setEnabled(false);
                  }

                  HttpLogger.log(2, invalidProxyMessage + ": " + ProxyLogger.getResource("UNKNOWN_HOST") + " " + this.proxy.getHost() + ":" + this.proxy.getPort());
               } catch (ConnectException e) {
                  if(besMode) {
                     this.proxy.setEnabled(false);
                  }

                  HttpLogger.log(2, invalidProxyMessage + ": " + ProxyLogger.getResource("CONNECTION_REFUSED") + " " + this.proxy.getHost() + ":" + this.proxy.getPort());
               } catch (Exception e) {
                  if(besMode) {
                     this.proxy.setEnabled(false);
                  }

                  HttpLogger.log(2, invalidProxyMessage + ": " + e.getMessage() + " " + this.proxy.getHost() + ":" + this.proxy.getPort());
               }
            }
         }
      }

      this.proxy = null;
      return false;
   }

   /**
    * Both ports are defaulted before comparing, so -1 and 443 are equal on a secure connection.
    */
   private boolean isSamePort(int port1, int port2) {
      return this.resolvePort(port1) == this.resolvePort(port2);
   }

   /**
    * Logs the access, then dispatches on the status class, for example 302 / 100 = 3. 4xx and 5xx
    * responses pass back unchanged, and a status outside 100 to 599 raises an IOException.
    */
   private void processResponse(HttpResponse response) throws IOException, CertificateRequiredException, CertificateMismatchException, ServerProtocolException {
      int statusCode = response.getStatusAsInt();
      AccessLogger.getInstance().log(this.mdsName, this.request.getMethod(), this.request.getURL(), statusCode);
      switch(statusCode / 100) {
      case 1:
         this.handleContinue(response);
         return;
      case 2:
         this.applyContentLocation(response);
         return;
      case 3:
         this.handleRedirectStatus(response);
         return;
      case 4:
         this.handleClientError(response);
         return;
      case 5:
         this.handleServerError(response);
         return;
      default:
         throw new IOException(ProxyLogger.getResource("INVALID_RESPONSE_CODE") + "[" + statusCode + "]");
      }
   }

   /**
    * The connection must be open and the request valid; a request passed here becomes the one
    * later redirects rewrite.
    */
   public void writeRequest(HttpRequest newRequest) throws IOException {
      if(this.connected) {
         if(newRequest.isValid()) {
            this.request = newRequest;
            // Through a proxy, the Connection header is dropped. Plain HTTP switches to the
            // absolute URL because the proxy needs the full target, while HTTPS keeps the
            // origin-form URI inside the tunnel.
            if(this.isUsingProxy()) {
               this.request.removeHeader("Connection");
               if(!this.secureConnection) {
                  this.request.setRequestURI(this.request.getURL().toExternalForm());
               }
            }

            this.request.sendTransmission(this.outputStream);
            this.outputStream.flush();
         } else {
            throw new IOException(invalidRequestMessage);
         }
      } else {
         throw new IOException(connectionNotOpenedMessage);
      }
   }

   public static void setHandleRedirect(boolean handleRedirect1) {
      handleRedirect = handleRedirect1;
   }

   public void setFollowRedirects(boolean followRedirects1) {
      this.followRedirects = followRedirects1;
   }

   /**
    * Trims the name and turns a blank name into null, so sendRequest's null check also rejects
    * host names made only of whitespace.
    */
   public void setHostName(String hostName) {
      if(hostName != null) {
         hostName = hostName.trim();
         if(hostName.length() == 0) {
            hostName = null;
         }
      }

      this.hostName = hostName;
   }

   public void setPort(int port) {
      this.port = port;
   }

   public void setSoTimeout(int soTimeout) {
      this.soTimeout = soTimeout;
   }

   public void setSecureConnection(boolean secureConnection) {
      this.secureConnection = secureConnection;
   }

   public void setMdsPort(int mdsPort) {
      this.mdsPort = mdsPort;
   }

   public void setTrustAllCertificates(boolean trustAllCertificate) {
      this.trustAllCertificates = trustAllCertificate;
   }

   /**
    * Only the first call takes effect; certificatesConfigured blocks every later change.
    */
   public void setCheckCertificates(boolean checkCertificate) {
      if(!this.certificatesConfigured) {
         this.checkCertificates = checkCertificate;
         this.certificatesConfigured = true;
      }

   }

   public static void setHostnameVerifier(HostnameVerifier hv) {
      hostnameVerifier = hv;
   }

   public static HostnameVerifier getHostnameVerifier() {
      return hostnameVerifier;
   }

   /**
    * Reads the limit from configuration with "20" as the default, and also falls back to 20 when
    * the value is not an integer.
    */
   private void readMaxRedirects() {
      try {
         this.remainingRedirects = Integer.parseInt(RimPublicProperties.getInstance().getProperty("Http.conn.maxNumOfRedirect", Long.toString(20L)));
      } catch (NumberFormatException e) {
         this.remainingRedirects = 20;
      }

   }

   public void setMdsName(String mdsName) {
      this.mdsName = mdsName;
   }

   public String getMdsName() {
      return this.mdsName;
   }

   public int getMdsPort() {
      return this.mdsPort;
   }

   public void setCookieSupport(boolean cookieSupport) {
      this.cookieSupport = cookieSupport;
   }

   public boolean isCookieSupport() {
      return this.cookieSupport;
   }

   public boolean isRedirected() {
      return this.redirected;
   }

   public void setRedirected(boolean redirected) {
      this.redirected = redirected;
   }

   static {
      // The socket factories are built before anything else, and all static configuration is read
      // once at class load, so later property changes do not affect the class.
      initSocketFactories();
      hostnameVerifier = new TrustAllHostnameVerifier();
      handleRedirect = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.handleRedirect", true);
      outputBufferSize = RimPublicProperties.getInstance().getIntProperty("application.handler.http.outputbuffer.size", 4096);
      // besMode is true only when the MDSMode system property equals the literal checked here; it
      // decides whether connectViaProxies disables proxies that fail.
      besMode = "BES".equals(System.getProperty("MDSMode"));
      keepContentLocation = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.keepContentLocationHeader", false);
   }
}
