/*
 * Sends HTTP and HTTPS requests for a device, either directly or through proxies picked by the
 * active proxy provider, and reads back responses with redirects, interim 100 responses and TLS
 * details handled. A caller sets options, then calls sendRequest. It derives the scheme, target
 * host and port from the request, fetches a proxy list, connects (trying proxies in order and
 * falling back to a direct connection) and writes the request. receiveResponse then parses the
 * reply and runs processResponse, which may follow redirects by reconnecting and resending on the
 * same instance. HTTPS through a proxy goes over a CONNECT tunnel wrapped in TLS. The socket, its
 * buffered streams, the connected flag, the stored request and the redirect budget are
 * per-instance state shared by all these steps, so one instance serves one exchange at a time.
 */
package net.rim.ippp.http.proxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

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
import net.rim.ippp.platform.service.core.lowerlayer.errors.DetailedIOException;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.push2.DeviceConnection;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate.CertificateChainException;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate.CertificateFormatter;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate.CertificateParseException;
import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate.ChainValidationException;
import net.rim.ippp.log.AccessLog;
import net.rim.ippp.log.HttpLog;
import net.rim.ippp.log.HttpLogAttributes;
import net.rim.ippp.proxy.selector.ManualProxyProvider;
import net.rim.ippp.proxy.selector.ProxyEntry;
import net.rim.ippp.proxy.selector.ProxyProviderFactory;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.utilities.base64.Base64;

public class HttpProxyConnection implements ProtocolConstants
{
   /**
    * Resource strings are looked up once, when the class loads.
    */
   private static final String MSG_INVALID_HTTP_REQUEST = LogHelper.getResource("INVALID_HTTPREQUEST");
   private static final String MSG_CONNECTION_NOT_OPENED = LogHelper.getResource("HTTPCONNECTION_NOT_OPENED");
   private static final String MSG_INVALID_HTTP_PROXY = LogHelper.getResource("INVALID_HTTP_PROXY");

   /**
    * Used when the Http.conn.maxNumOfRedirect property is missing or not a whole int; see
    * readRedirectLimit.
    */
   private static final int DEFAULT_MAX_REDIRECTS = 20;

   public static final String MSG_PROXY_NOT_AVAILABLE = LogHelper.getResource("HTTP_PROXY_NOT_AVAILABLE");
   public static final String MSG_TUNNEL_FAILED = LogHelper.getResource("CANNOT_ESTABLISH_HTTP_TUNNEL");
   public static final String MSG_CERTIFICATE_CHAIN_NOT_AVAILABLE = LogHelper.getResource("CERTIFICATE_CHAIN_NOT_AVAILABLE");
   public static final String MSG_INVALID_PROXY_RESPONSE = LogHelper.getResource("INVALID_HTTP_PROXY_RESPONSE");
   public static final String MSG_UNEXPECTED_PROXY_RESPONSE = LogHelper.getResource("UNEXPECTED_HTTP_PROXY_RESPONSE");

   public static final String SCHEME_HTTPS = "https";
   public static final String WARNING_HTTPS_TO_HTTPS = "https-https warning";
   public static final String WARNING_HTTPS_TO_HTTP = "https-http warning";
   public static final String HTTP_VERSION_10 = "HTTP/1.0";
   public static final String HEADER_END = "\r\n\r\n";

   public static final char CR = '\015';

   public static final char LF = '\012';

   /**
    * Together with lenientTls, this selects the accept-all socket factory in createSslSocket, and
    * on its own it enables the certificate fallback in verifyServerCertificate; setAllowUntrusted
    * writes it only once per instance.
    */
   private boolean allowUntrusted = false;
   private boolean lenientTls = false;
   /**
    * Set by the first setAllowUntrusted call so that later calls cannot change allowUntrusted.
    */
   private boolean untrustedSet = false;

   /**
    * Shared by all instances and filled by initSocketFactories in the first static block, which
    * runs before the other static blocks.
    */
   private static SSLSocketFactory defaultSocketFactory;
   private static SSLSocketFactory trustAllSocketFactory;
   static
   {
      initSocketFactories();
   }

   /**
    * True when the current destination uses https; sendRequest sets it, and resolvePort reads it,
    * so default ports and the socket type follow it.
    */
   private boolean secure;
   /**
    * The proxy being tried or in use; while it is null, the proxy getters return null or -1.
    */
   private ProxyEntry currentProxy = null;
   /**
    * Proxy list from the active provider for the current URL; only the first entry's type decides
    * isProxied.
    */
   private ProxyEntry[] proxies = null;
   private String instanceHost;
   /**
    * Already passed through resolvePort by sendRequest, so -1 has become 443 or 80.
    */
   private int instancePort;
   private Socket socket;
   private BufferedInputStream inputStream;
   private BufferedOutputStream outputStream;
   /**
    * Set only by ensureConnected after a successful connect and cleared by closeConnection;
    * receiveResponse and writeRequest throw while it is false.
    */
   private boolean connected;
   /**
    * Socket read timeout in milliseconds, passed to setSoTimeout; left at 0, reads wait without
    * limit.
    */
   private int timeout;

   /**
    * Class-wide default that the constructor copies into followRedirects, so setHandleRedirect
    * affects only instances created afterwards.
    */
   private static boolean handleRedirect;
   private boolean followRedirects;
   /**
    * The last request written by writeRequest; processResponse and the redirect logic read and
    * rewrite it, so a response must not be processed before a request has been written.
    */
   private HttpRequest request;
   /**
    * Counts down once per redirect attempt and is loaded only in the constructor, so the limit
    * spans every request made on this instance.
    */
   private int redirectsLeft;
   private boolean cookieSupport;
   /**
    * URL reached by the most recent followed redirect; applyContentLocation stamps it into 2xx
    * responses.
    */
   private URL currentUrl;
   private HttpHeader proxyConnectionHeader;
   private static HostnameVerifier hostnameVerifier;
   /**
    * Key into device storage for the user agent and cookie records, also passed to logging and URL
    * authorization.
    */
   private String storeName;
   private int logId;
   private boolean redirected = false;

   /**
    * Proxy-Authorization header taken from an https request by sendRequest and copied as-is into
    * the CONNECT request.
    */
   private HttpHeader proxyAuthorization;

   static
   {
      hostnameVerifier = new PeerHostnameVerifier();
   }

   /**
    * Buffer size in bytes for the output stream that connectTo creates.
    */
   private static int outputBufferSize;

   static
   {
      // Both properties are read once, when the class loads; their defaults are true and 4096.
      handleRedirect = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.handleRedirect", true);
      outputBufferSize = RimPublicProperties.getInstance().getIntProperty("application.handler.http.outputbuffer.size", 4096);
   }

   /**
    * We create 2 socket factories, one is just the default factory, the other trusts all certificates.
    * We use the second one only if the handler is set to allow untrusted certificates.
    */
   private static void initSocketFactories()
   {
      // The platform default factory performs the usual certificate chain checks; hostname
      // checking is added per socket by enableHostnameVerification.
      defaultSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
      // Every check method returns without throwing and no issuers are listed, so a socket from
      // trustAllSocketFactory completes the handshake whatever chain the server sends.
      TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager()
      {
         @Override
         public X509Certificate[] getAcceptedIssuers()
         {
            return new X509Certificate[0];
         }

         public boolean acceptsCertificates(X509Certificate[] arg0)
         {
            return true;
         }

         public boolean acceptsChain(X509Certificate[] arg0)
         {
            return true;
         }

         public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException
         {
         }

         public void checkClientTrustedChain(X509Certificate[] arg0) throws CertificateException
         {
            checkClientTrusted(arg0, null);
         }

         public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException
         {
         }

         public void checkServerTrustedChain(X509Certificate[] arg0) throws CertificateException
         {
            checkServerTrusted(arg0, null);
         }
      }};
      try
      {
         // A fresh TLS context with the default key managers and random source; only the trust
         // managers are replaced.
         SSLContext tlsv1 = SSLContext.getInstance("TLS");
         tlsv1.init(null, trustAllCerts, null);
         trustAllSocketFactory = tlsv1.getSocketFactory();
      }
      catch (NoSuchAlgorithmException e)
      {} catch (KeyManagementException e)
      {}
   }

   public HttpProxyConnection()
   {
      // Loads the redirect budget and the cookie setting; a new connection stays unconnected,
      // unproxied and not secure until sendRequest runs.
      readRedirectLimit();
      cookieSupport = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.CookieSupport", false);
      followRedirects = handleRedirect;
   }

   public void closeConnection() throws IOException
   {
      // Does nothing when not connected, so a second call returns without any work.
      if (connected)
      {
         socket.close();
         inputStream.close();
         outputStream.close();

         // Nulling the fields tells connectTo that there is no old socket to close.
         socket = null;
         inputStream = null;
         outputStream = null;

         connected = false;
      }
   }

   /**
    * Opens a HTTP tunnel between the client and the final server.
    *
    * @param instanceHost - final server host name
    * @param instancePort - final server port number
    * @return a Socket used to communicate with the target server
    */
   private Socket openTunnel(String instanceHost, int instancePort) throws IOException, CertificateChainException, CertificateParseException
   {
      // The tunnel goes to the proxy's https port when one is set, otherwise to its plain port;
      // see getEffectivePort.
      Socket tunnel = new Socket(getProxyHost(), getEffectivePort());
      // A target port of -1 becomes 443 here, because tunnels are opened only on the secure path.
      instancePort = resolvePort(instancePort);

      StringBuffer tunnelRequest = new StringBuffer();
      // Builds an HTTP/1.0 CONNECT request whose target is host:port, for example CONNECT
      // host:443, followed by headers that each end in CRLF.
      tunnelRequest.append("CONNECT").append(' ').append(instanceHost).append(':').append(instancePort).append(' ')
         .append("HTTP/1.0").append("\r\n");

      // User-Agent is added only when device storage for this store holds a UserAgent record.
      if (storeName != null && storeName.length() > 0)
      {
         DeviceStorageRecord dR = DeviceStorage.getDeviceStorageFor(storeName).get("UserAgent");
         if (dR != null)
         {
            String userAgent = (String) dR.getData();
            tunnelRequest.append("User-Agent").append(": ").append(userAgent).append("\r\n");
         }
      }

      tunnelRequest.append("Host").append(": ").append(instanceHost).append("\r\n");
      tunnelRequest.append("Content-Length").append(": 0").append("\r\n");
      tunnelRequest.append("Proxy-Connection").append(": ").append("Keep-Alive").append("\r\n");

      String username = null;
      String password = null;
      // Credentials are chosen in this order: the header captured from the request; otherwise the
      // current proxy's user and password; otherwise those of the default proxy from provider 1
      // for this BES name.
      if (proxyAuthorization != null)
      {
         tunnelRequest.append("Proxy-Authorization").append(": ").append(proxyAuthorization.getValueAsString()).append("\r\n");
      }
      else
      {
         if (getProxyUser() != null)
         {
            username = getProxyUser();
            password = getProxyPassword();
            // A missing password becomes empty, and that suppresses the Basic header below,
            // because both parts must be non-empty.
            if (password == null)
            {
               password = "";
            }
         }
         else
         {
            String besName = RimPublicProperties.getInstance().getProperty("BESName");
            ManualProxyProvider provider;
            provider = (ManualProxyProvider) ProxyProviderFactory.getInstance().getProvider(1);
            ProxyEntry defaultProxy = provider.getDefaultProxy(besName);
            username = defaultProxy.getUser();
            password = defaultProxy.getPassword();
         }

         if (username != null && username.length() > 0)
         {
            if (password != null && password.length() > 0)
            {
               // Basic credentials are the Base64 of user:password, so user u with password p
               // sends the Base64 of the text u:p.
               String proxyAuthStr = Base64.encode(username + ":" + password);
               tunnelRequest.append("Proxy-Authorization").append(": ").append("Basic").append(' ')
                  .append(proxyAuthStr).append("\r\n");
            }
         }
      }
      // The blank line ends the header block; the proxy answers before any TLS bytes are sent.
      tunnelRequest.append("\r\n");
      // getBytes uses the platform default charset.
      tunnel.getOutputStream().write(tunnelRequest.toString().getBytes());
      tunnel.getOutputStream().flush();
      HttpResponse response = null;
      try
      {
         // Any parse failure, whatever its type, is rethrown as an IOException with the same
         // message.
         response = new HttpResponse(tunnel, false);
      }
      catch (Exception ex)
      {
         throw new IOException(ex.getMessage());

      }
      HttpLog.log(4, HttpLogAttributes.receivedFromServer, response, this.storeName, this.logId);
      int responseCode = response.getStatusAsInt();
      // Only status 200 returns the tunnel; every other status throws.
      switch (responseCode)
      {
         case 200:
            // Do nothing HTTP tunnel is established
            break;
         // For 407, the chained Proxy-Authenticate headers are walked. The first value that starts
         // with basic, in any case, becomes the detail message of a DetailedIOException. Without
         // such a header, a DetailedIOException with no detail is thrown.
         case 407:
            HttpHeader authenticate = response.getHeader("Proxy-Authenticate");

            String authScheme = "";
            while (authenticate != null)
            {
               String value = authenticate.getValueAsString();
               if (value.toLowerCase().startsWith("Basic".toLowerCase()))
               {
                  DetailedIOException dtIOException = new DetailedIOException();
                  dtIOException.setDetailMessage(value);
                  throw dtIOException;
               }
               else
               {
                  authenticate = authenticate.getNextHeader();
               }
            }
            throw new DetailedIOException();
         default:
            // Any other status, for example 403, gives an IOException that carries the code and
            // the reason phrase.
            throw new IOException(LogHelper.getResource("UNEXPECTED_RESPONSE_FROM_PROXY") + " " + responseCode + " " + response.getStatusPhrase());
      }
      return tunnel;
   }

   /**
    * Returns normally only when the session has a peer chain. getSession starts the handshake if
    * needed, and a failed handshake yields a session with no verified peer, which the catch
    * detects. The connection is then closed. Unless untrusted servers are allowed,
    * CertificateParseException is thrown. When they are allowed, a second connection is made with
    * the accept-all factory just to fetch the server's chain, which is handed to the caller inside
    * CertificateChainException with host and port. The probe socket is closed before each
    * exception.
    */
   private void verifyServerCertificate(SSLSocket secureSocket, String instanceHost, int instancePort) throws IOException, CertificateParseException,
      CertificateChainException, ChainValidationException
   {
      X509Certificate[] peerCertificates = null;
      try
      {
         peerCertificates = (X509Certificate[]) secureSocket.getSession().getPeerCertificates();
      }
      catch (SSLPeerUnverifiedException ex)
      {
         closeConnection();
         if (allowUntrusted == false)
         {
            throw new CertificateParseException();
         }
         else
         {
            SSLSocket untrustedSocket = null;
            if (isProxied())
            {
               Socket tunnel = openTunnel(instanceHost, instancePort);
               untrustedSocket = (SSLSocket) trustAllSocketFactory.createSocket(tunnel, getProxyHost(), getEffectivePort(), true);
            }
            else
            {
               untrustedSocket = (SSLSocket) trustAllSocketFactory.createSocket(instanceHost, instancePort);
            }
            try
            {
               peerCertificates = (X509Certificate[]) untrustedSocket.getSession().getPeerCertificates();
            }
            catch (SSLPeerUnverifiedException e)
            {
               // If even the accept-all connection has no peer chain, the result depends on
               // lenient mode or the hostname verifier: SSLException with the chain-not-available
               // message when either holds, ChainValidationException otherwise.
               if (lenientTls && allowUntrusted || hostnameVerifier.verify(instanceHost, untrustedSocket.getSession()))
               {
                  untrustedSocket.close();
                  throw new SSLException(MSG_CERTIFICATE_CHAIN_NOT_AVAILABLE);
               }
               else
               {
                  untrustedSocket.close();
                  throw new ChainValidationException();
               }
            }
            untrustedSocket.close();
            throw new CertificateChainException(peerCertificates, instanceHost, instancePort);
         }
      }
   }

   /**
    * Picks the factory by lenientTls and allowUntrusted together. When both are true, the
    * accept-all factory is used with no hostname check; in every other case, the default factory
    * is used with HTTPS endpoint identification. Proxied sockets are layered over a CONNECT tunnel
    * with autoClose true, so closing the TLS socket also closes the tunnel.
    */
   private Socket createSslSocket(String instanceHost, int instancePort) throws IOException, CertificateParseException, CertificateChainException,
      ChainValidationException
   {
      SSLSocket secureSocket = null;
      if (isProxied())
      {
         if (lenientTls && allowUntrusted)
         {
            Socket tunnel = openTunnel(instanceHost, instancePort);
            secureSocket = (SSLSocket) trustAllSocketFactory.createSocket(tunnel, instanceHost, instancePort, true);
         }
         else
         {
            Socket tunnel = openTunnel(instanceHost, instancePort);
            secureSocket = (SSLSocket) defaultSocketFactory.createSocket(tunnel, instanceHost, instancePort, true);
            enableHostnameVerification(secureSocket);
         }
      }
      else
      {
         if (lenientTls && allowUntrusted)
         {
            secureSocket = (SSLSocket) trustAllSocketFactory.createSocket(instanceHost, instancePort);
         }
         else
         {
            secureSocket = (SSLSocket) defaultSocketFactory.createSocket(instanceHost, instancePort);
            enableHostnameVerification(secureSocket);
         }
      }
      // Runs on every path, including the accept-all one, and throws instead of returning when no
      // peer chain is available.
      verifyServerCertificate(secureSocket, instanceHost, instancePort);
      return secureSocket;
   }

   private static void enableHostnameVerification(SSLSocket secureSocket)
   {
      // The parameters are changed and then written back. Setting the algorithm to HTTPS makes the
      // handshake also check the server name against the certificate.
      SSLParameters params = secureSocket.getSSLParameters();
      params.setEndpointIdentificationAlgorithm("HTTPS");
      secureSocket.setSSLParameters(params);
   }

   private void connectTo(String instanceHost, int instancePort) throws IOException, CertificateParseException, CertificateChainException, ChainValidationException
   {
      // A proxied setup needs a current proxy host; the target host is required in every case.
      if (isProxied())
      {
         if (getProxyHost() == null)
         {
            throw new IOException(LogHelper.getResource("PROXYHOSTNAME_NULL"));
         }
      }

      if (instanceHost == null)
      {
         throw new IOException(LogHelper.getResource("TARGETHOSTNAME_NULL"));
      }

      // Replaces any previous socket, which is how followRedirect and resendRequest reconnect on
      // the same instance; the connected flag is not changed here.
      if (socket != null)
      {
         inputStream.close();
         outputStream.close();
         socket.close();
         socket = null;
      }

      // Plain http through a proxy talks to the proxy's plain port and sends absolute URIs (see
      // writeRequest); https always goes through createSslSocket, which opens a tunnel when
      // proxied.
      if (!secure)
      {
         if (isProxied())
         {
            socket = new Socket(getProxyHost().trim(), getProxyPort());
            HttpLog.log(4, LogHelper.getResource("USE_HTTP_PROXY") + " " + getProxyHost() + ":" + getProxyPort());
         }
         else
         {
            socket = new Socket(instanceHost.trim(), resolvePort(instancePort));
         }
      }
      else
      {
         socket = createSslSocket(instanceHost, resolvePort(instancePort));
         if (isProxied())
         {
            HttpLog.log(4, LogHelper.getResource("USE_HTTPS_PROXY") + " " + getProxyHost() + ":" + getEffectivePort());
         }
      }
      // The timeout applies to every later read, including response parsing in receiveResponse.
      socket.setSoTimeout(getTimeout());
      inputStream = new BufferedInputStream(socket.getInputStream());
      outputStream = new BufferedOutputStream(socket.getOutputStream(), outputBufferSize);
   }

   /**
    * Maps -1, which URL.getPort returns when no port is written, to 443 when secure and 80
    * otherwise; any other value comes back unchanged, so 8080 stays 8080.
    */
   private int resolvePort(int instancePort)
   {
      if (instancePort == -1)
      {
         instancePort = secure ? 443 : 80;
      }
      return instancePort;
   }

   public String getProxyHost()
   {
      return currentProxy == null ? null : currentProxy.getHost();
   }

   public int getProxyPort()
   {
      return currentProxy == null ? -1 : currentProxy.getPort();
   }

   /**
    * Returns the proxy's https port when it has one (any value but -1), otherwise its plain port,
    * and -1 when there is no current proxy; used for tunnels and for secure logging.
    */
   public int getEffectivePort()
   {
      if (currentProxy == null)
      {
         return -1;
      }
      if (currentProxy.getHttpsPort() == -1)
      {
         return currentProxy.getPort();
      }
      else
      {
         return currentProxy.getHttpsPort();
      }
   }

   public String getProxyUser()
   {
      return currentProxy == null ? null : currentProxy.getUser();
   }

   public String getProxyPassword()
   {
      return currentProxy == null ? null : currentProxy.getPassword();
   }

   /**
    * Parses one response from the buffered stream, then removes any Proxy-Connection header and
    * keeps it. On TLS connections it adds the x-rim-ssl headers. It then runs processResponse, so
    * the returned object may already hold a followed redirect or the final response after a 100.
    */
   public HttpResponse receiveResponse() throws IOException, CertificateParseException, CertificateChainException, ChainValidationException
   {
      if (connected)
      {
         HttpResponse response = new HttpResponse();
         response.initialize(inputStream);

         // Check for the header Proxy-Connection.
         // If one is present remove it from the response
         // and save it.
         HttpHeader tmpHeader = response.getHeader("Proxy-Connection");
         if (tmpHeader != null)
         {
            proxyConnectionHeader = tmpHeader;
            response.removeHeader(tmpHeader);
         }

         // Only the leaf certificate at index 0 is formatted, and only when the chain is
         // non-empty; the cipher suite and protocol come from the same session.
         if (secure && socket instanceof SSLSocket)
         {
            SSLSession session = ((SSLSocket) socket).getSession();
            // getPeerCertificates throws SSLPeerUnverifiedException, which is an IOException, when
            // the peer is not verified.
            X509Certificate[] peerCertificates = (X509Certificate[]) session.getPeerCertificates();
            String protocol = session.getProtocol();
            String suite = session.getCipherSuite();

            if (peerCertificates != null && peerCertificates.length >= 1)
            {
               String certificate = CertificateFormatter.format(new X509Certificate[]{peerCertificates[0]});
               response.putHeader(new HttpHeader("x-rim-ssl-certificate", certificate));
            }
            response.putHeader(new HttpHeader("x-rim-ssl-ciphersuite", suite));
            response.putHeader(new HttpHeader("x-rim-ssl-protocol", protocol));
         }

         processResponse(response);
         if (request != null)
         {
            // The request's excluded fields travel with the response; this is skipped if no
            // request has been written.
            response.setExcludeFields(request.getExcludeFields());
         }
         return response;
      }
      else
      {
         throw new IOException(MSG_CONNECTION_NOT_OPENED);
      }
   }

   public String getInstanceHost()
   {
      return instanceHost;
   }

   public int getInstancePort()
   {
      return instancePort;
   }

   public int getTimeout()
   {
      return timeout;
   }

   /**
    * Follows one redirect on the same instance. It decides whether the Location is acceptable,
    * rewrites the stored request, reconnects and resends, refills the same response object, then
    * calls processResponse, which may recurse into another redirect. A refused scheme change, or
    * cookies without cookie support, returns with the 3xx response unchanged; every other problem
    * ends in an IOException.
    */
   private void followRedirect(HttpResponse response) throws IOException, CertificateParseException, CertificateChainException, ChainValidationException, SecurityException
   {
      HttpLog.log(4, HttpLogAttributes.receivedFromServer, response, this.storeName, this.logId);
      DeviceStorageInterface devStorage;
      DeviceStorageRecord drecord;
      CookieStore2 cookieStore2 = null;
      // With cookie support and a store name, the store's CookieStore record is reused, or created
      // and registered on first use.
      if (cookieSupport && storeName != null && storeName.length() > 0)
      {
         devStorage = DeviceStorage.getDeviceStorageFor(storeName);
         drecord = devStorage.get("CookieStore");
         if (drecord == null)
         {
            cookieStore2 = new CookieStore2(storeName);
            drecord = new DeviceStorageRecord("CookieStore", cookieStore2);
            devStorage.add(drecord);
         }
         else
         {
            cookieStore2 = (CookieStore2) drecord.getData();
         }
      }
      else
      {
         // Without cookie support, a response that sets cookies is not followed, and
         // followRedirects stays off for this instance until setFollowRedirects changes it, so
         // later 3xx responses are returned as they are too.
         if (!cookieSupport && (response.hasHeader("Set-Cookie") || response.hasHeader("Set-Cookie2")))
         {
            followRedirects = false;
            return;
         }
      }

      String errorString = null;

      // the redirection limit has been reached
      if (redirectsLeft == 0)
      {
         // With the default budget of 20, the first 20 redirects are followed and the next one
         // ends in this error.
         errorString = LogHelper.getResource("NUM_OF_HOST_REDIRECTIONS");
      }
      else
      {
         URL urlOldHost = request.getURL(secure);
         URL urlNewHost = null;
         if (cookieStore2 != null)
         {
            // Cookies from the 3xx response are recorded before the request is rewritten, so
            // prepareCookieHeader below can send them to the new location.
            cookieStore2.parseSetCookieHeader(request, response);
         }
         if (urlOldHost != null)
         {
            HttpHeader h = response.getHeader("Location");
            if (h != null)
            {
               String location = h.getValue();
               if (location != null)
               {
                  // A plain connection never moves to https and a secure one never moves to http.
                  // Absolute URLs of the same scheme are used as written, and anything else is
                  // resolved against the old URL: Location next against the path /dir/page gives
                  // /dir/next on the same host.
                  if (!secure)
                  {
                     if (location.toLowerCase().startsWith(SCHEME_HTTPS + "://"))
                     {
                        HttpLog.log(4, LogHelper.getResource("NO_MDS_REDIRECT") + ' ' + location);
                        return; // do not follow
                     }
                     else if (location.toLowerCase().startsWith("http://"))
                     {
                        urlNewHost = new URL(location);
                     }
                     else
                     { // the URL is relative
                        urlNewHost = new URL(urlOldHost, location);
                     }
                  }
                  else
                  { // connection is SSL
                     if (location.toLowerCase().startsWith("http://"))
                     {
                        // The warning header lets the client see why the https-to-http redirect
                        // was not followed.
                        response.putHeader(new HttpHeader("x-rim-redirect-https", WARNING_HTTPS_TO_HTTP));
                        HttpLog.log(4, LogHelper.getResource("NO_MDS_REDIRECT") + ' ' + location);
                        return; // do not follow
                     }
                     else if (location.toLowerCase().startsWith(SCHEME_HTTPS + "://"))
                     {
                        urlNewHost = new URL(location);
                     }
                     else
                     {
                        urlNewHost = new URL(urlOldHost, location);
                     }
                  }
                  String newHost = urlNewHost.getHost();
                  // The port is resolved by the current secure flag, so an http Location without a
                  // port gives 80 and a Host value like host:80.
                  int newPort = resolvePort(urlNewHost.getPort());

                  // the migrated host must be using the same protocol
                  if (urlOldHost.getProtocol().equals(urlNewHost.getProtocol()))
                  {
                     // the request carries a Host header: turn it into a GET
                     // aimed at the new host
                     if (request.hasHeader("Host"))
                     {
                        // Whatever the status code, a request with a Host header becomes a
                        // bodyless GET without content headers, and its Host header names the new
                        // host and the resolved port.
                        request.setMethod("GET");
                        request.setContent(null);
                        request.removeHeader("content-type");
                        request.removeHeader("content-length");
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(newHost).append(':').append(newPort);
                        request.putHeader(new HttpHeader("Host", buffer.toString()));
                        // Through a proxy the absolute URL is needed; directly, only the path and
                        // query from getFile are sent.
                        if (isProxied())
                        {
                           request.setRequestURI(urlNewHost.toExternalForm());
                        }
                        else
                        {
                           request.setRequestURI(urlNewHost.getFile());
                        }
                     }
                     else
                     {
                        // no Host header, send the absolute URL
                        request.setRequestURI(urlNewHost.toExternalForm());

                     }
                     // Kept so that a later 2xx response gets a matching Content-Location.
                     currentUrl = urlNewHost;

                     if (cookieStore2 != null)
                     {
                        cookieStore2.prepareCookieHeader(request, secure);
                     }

                     redirected = true;
                     HttpLog.log(4, LogHelper.getResource("REDIRECT_TO") + " " + newHost + ":" + newPort + request.getRequestURI());
                     HttpLog.log(4, HttpLogAttributes.sentToServer, request, storeName, logId);
                     // The new URL is authorized, with the resolved port, before any connection is
                     // made.
                     DeviceConnection.authorizeUrl(storeName, new URL(urlNewHost.getProtocol(), newHost, newPort, request.getRequestURI()));
                     // connectTo closes the old socket and replaces both streams; connected stays
                     // true, so writing and reading continue against the new host.
                     connectTo(newHost, newPort);
                     request.sendTransmission(outputStream);
                     outputStream.flush();
                     try
                     {
                        // The same response object is refilled, so the caller's reference ends up
                        // holding the redirected response.
                        response.initialize(inputStream);
                        if (secure && urlNewHost.getProtocol().equals(SCHEME_HTTPS))
                        {
                           response.putHeader(new HttpHeader("x-rim-redirect-https", WARNING_HTTPS_TO_HTTPS));
                        }
                     }
                     catch (Exception e)
                     {
                        // A failure while reading the new response becomes the redirect error,
                        // thrown after the counter is decremented.
                        errorString = LogHelper.getResource("REDIRECTION_CONNECTION") + "\n" + e.toString();
                     }
                  }
                  else
                  { // protocol differs
                     errorString = " " + LogHelper.getResource("ILLEGAL_REDIRECTION") + " [" + urlOldHost.getProtocol() + " !=  " + urlNewHost.getProtocol() + "]";
                  }
               }
               else
               { // Location header has no value
                  errorString = " " + LogHelper.getResource("ILLEGAL_REDIRECTION_HEADER");
               }
            }
            else
            { // no redirects location header
               errorString = " " + LogHelper.getResource("ILLEGAL_REDIRECTION_LOCATION");
            }
         }
         else
         { // no originating location
            errorString = " " + LogHelper.getResource("ILLEGAL_REDIRECTION_URL");
         }
         // Every attempt that gets this far uses one unit of the budget, whether it succeeded or
         // not.
         redirectsLeft--;
      }
      if (errorString != null)
      {
         throw new IOException(errorString);
      }
      else
      {
         // Processing the new response may follow a further redirect, bounded by redirectsLeft.
         processResponse(response);
      }
   }

   /**
    * Reconnects to the stored request's URL and sends it again with Content-Length set to the full
    * content size. The reply is parsed into the given response object and then processed. The
    * content must be present, because its length is read.
    */
   private void resendRequest(HttpResponse response) throws IOException, CertificateParseException, CertificateChainException, ChainValidationException
   {
      URL url = request.getURL(secure);
      connectTo(url.getHost(), url.getPort());
      request.setContentLength(request.getContent().length); // the complete Content is sent
      request.sendTransmission(outputStream);
      outputStream.flush();
      // read the new response
      response.initialize(inputStream);
      processResponse(response);
   }

   /**
    * For a 100 response with no leftover body, waits for the next response and copies it into the
    * caller's object. A body without a Content-Length header is reparsed as the real response. A
    * body with that header is treated as part of the interim response, and the next response is
    * read. The loop runs at most twice and always returns.
    */
   private void handleContinue(HttpResponse response) throws IOException, CertificateParseException, CertificateChainException, ChainValidationException
   {
      // 100 is interim response and requires more action
      if (response.getStatusAsInt() == 100)
      {
         int contentLength = 0;
         byte[] content = response.getContent();
         contentLength = content == null ? 0 : content.length;

         while (true)
         {
            if (contentLength == 0)
            {
               // wait for the actual response
               HttpResponse finalResponse = receiveResponse();
               // An invalid final response leaves the 100 response in place.
               if (finalResponse.isValid())
               {
                  // delivering the final response to the application
                  response.resetState();
                  // resetState followed by copyFrom keeps the caller's reference valid while
                  // replacing its contents.
                  response.copyFrom(finalResponse);
                  processResponse(response);
               }
               // one receiveResponse() call will do,
               // should leave this method in any case
               return;
            }

            // we have found response content
            if (response.hasHeader("Content-Length") == false)
            {
               // the "continue" response has no content length header, but
               // it contains the real response,
               // just reinitialize the response and continue
               ByteArrayInputStream compositeStream = new ByteArrayInputStream(content);
               response.resetState();
               response.initialize(compositeStream);
               processResponse(response);
               return;
            }

            // the content belongs to the interim response, read the next one
            contentLength = 0;
         }
      }
   }

   /**
    * Only after a followed redirect, when currentUrl is set, does a 2xx response get
    * Content-Location set to the redirect target, either overwriting the existing value or adding
    * the header; otherwise the response is unchanged.
    */
   private void applyContentLocation(HttpResponse response) throws IOException
   {
      if (currentUrl != null)
      {
         String location = currentUrl.toExternalForm();

         // check if the response already has a "Content-Location"
         HttpHeader contentLocation = null;
         if (response.hasHeader("Content-Location"))
         {
            contentLocation = response.getHeader("Content-Location");
         }

         if (contentLocation != null)
         {
            // updated to the URL reached by redirection
            contentLocation.setValue(location);
            response.putHeader(contentLocation);
         }
         else
         {
            // if it does not, create a header holding the url of the page
            if (location != null && location.length() > 0)
            {
               contentLocation = new HttpHeader("Content-Location", location);
               response.putHeader(contentLocation);
            }
         }
      }
   }

   /**
    * Follows 301, 302, 303, 305 and 307 when followRedirects is on; 300, 304 and other 3xx
    * statuses pass through unchanged.
    */
   private void handleRedirectStatus(HttpResponse response) throws IOException, CertificateParseException, CertificateChainException, ChainValidationException
   {
      // manage possible http redirects
      if (followRedirects)
      {
         switch (response.getStatusAsInt())
         {
            case 301:
            case 302:
            case 303:
               followRedirect(response);
               break;
            case 305:
               followRedirect(response);
               break;
            case 307:
               followRedirect(response);
               break;
            default:
               break;
         }
      }
   }

   private void handleClientError(HttpResponse response) throws IOException
   {
   }

   private void handleServerError(HttpResponse response) throws IOException
   {
   }

   /**
    * checks to see whether two URLs refer to the same host
    *
    * @param url1 one URL
    * @param url2 the other
    * @return true if the host names are equal or resolve to the same address
    */
   private static boolean isSameHost(URL url1, URL url2)
   {
      String host1 = url1.getHost();
      String host2 = url2.getHost();

      if (host1 == null)
      {
         return host2 == null;
      }
      else if (host2 == null)
      {
         return false;
      }
      else if (host1.equalsIgnoreCase(host2))
      {
         return true;
      }
      else
      {
         // Different names are resolved and compared by address; a failed lookup or a refused
         // permission counts as different hosts. The one-element array only holds the result.
         boolean[] result = new boolean[]{false};
         try
         {
            result[0] = InetAddress.getByName(host1).equals(InetAddress.getByName(host2));
         }
         catch (UnknownHostException ignore)
         {
         }
         catch (SecurityException ignore)
         {
         }
         return result[0];
      }
   }

   public boolean isAllowUntrusted()
   {
      return allowUntrusted;
   }

   public static boolean isHandleRedirect()
   {
      return handleRedirect;
   }

   /**
    * True only when the first proxy entry has type 2; an absent or empty list means a direct
    * connection.
    */
   public boolean isProxied()
   {
      if (proxies == null || proxies.length == 0)
      {
         return false;
      }
      switch (proxies[0].getType())
      {
         case 2:
            return true;
         default:
            return false;
      }
   }

   public boolean isFollowRedirects()
   {
      return followRedirects;
   }

   public boolean isLenientTls()
   {
      return lenientTls;
   }

   private void ensureConnected() throws IOException, CertificateParseException, CertificateChainException, ChainValidationException
   {
      // connected is set only after connectTo returns, so a failed attempt leaves it false and
      // connectViaProxies can try the next proxy.
      if (!connected)
      {
         connectTo(getInstanceHost(), getInstancePort());
         connected = true;
      }
   }

   /**
    * Starts a new exchange: closes any open connection, derives the scheme, host and port from the
    * request, fetches the proxy list for the URL, connects and writes the request. The response is
    * read afterwards with receiveResponse.
    */
   public void sendRequest(HttpRequest newRequest) throws IOException, CertificateParseException, CertificateChainException, ChainValidationException, SecurityException
   {
      if (connected)
      {
         closeConnection();
      }
      if (newRequest == null)
      {
         throw new IOException(LogHelper.getResource("NEWREQUEST_NULL"));
      }
      // getURL depends on the secure flag, so the URL is read once to find the scheme and again
      // once secure matches it.
      URL destinationUrl = newRequest.getURL(secure);
      if (destinationUrl.getProtocol().equals(SCHEME_HTTPS))
      {
         secure = true;
         // keep the proxy credentials for the tunnel
         proxyAuthorization = newRequest.getHeader("Proxy-Authorization");
      }
      else
      {
         secure = false;
      }
      destinationUrl = newRequest.getURL(secure);
      // Authorization happens before any connection attempt.
      DeviceConnection.authorizeUrl(storeName, destinationUrl);

      // Save the original host name.
      setInstanceHost(destinationUrl.getHost());
      if (getInstanceHost() == null)
      {
         throw new IOException(LogHelper.getResource("INSTANCEHOSTNAME_NULL"));
      }

      // A URL without a port gives 443 or 80 here.
      setInstancePort(resolvePort(destinationUrl.getPort()));
      
      String besName = RimPublicProperties.getInstance().getProperty("BESName");
      
      // The list comes from the active provider for this BES name and the full URL; it must have a
      // first entry, because that entry's type is read next.
      proxies = ProxyProviderFactory.getInstance().getActiveProvider().getProxies(besName, destinationUrl.toExternalForm());
      
      // Case 2 has no break, so after the proxies are tried, control falls into default. If a
      // proxy connected, ensureConnected sees connected true and does nothing. If all of them
      // failed, the list has been replaced by ProxyEntry.NONE_ARRAY, and ensureConnected connects
      // with that list.
      switch (proxies[0].getType())
      {
         case 2:
            if (!connectViaProxies())
            {
               // no proxy connected all proxies disabled,
               // connect directly
               proxies = ProxyEntry.NONE_ARRAY;
               HttpLog.log(2, LogHelper.getResource("PROXY_FAILED_CONNECT_DIRECT"));
            }
         default:
            ensureConnected();
            break;
      }
      writeRequest(newRequest);
   }

   /**
    * Attempts to connect to the available HTTP proxies.
    * Disables the proxy on failure and keeps on trying.
    *
    * @return true on first success, false if all proxies connections fail.
    * @throws IOException
    */
   private boolean connectViaProxies() throws IOException, CertificateParseException, CertificateChainException, ChainValidationException
   {

      // Tries the proxies in list order and marks the one that works as enabled. An unknown host,
      // no route or a refused connection disables that proxy and moves on; any other failure, such
      // as a tunnel error or a certificate exception, propagates and ends the search.
      for (int i = 0; i < proxies.length; i++)
      {
         currentProxy = proxies[i];
         try
         {
            ensureConnected();
            currentProxy.setEnabled(true);
            return true;
         }
         catch (UnknownHostException e)
         {
            currentProxy.setEnabled(false);
            HttpLog.log(2, MSG_INVALID_HTTP_PROXY + ": " + LogHelper.getResource("UNKNOWN_HOST") + " " + proxies[i].getHost() + ":" + proxies[i].getPort());
         }
         catch (NoRouteToHostException e)
         {
            currentProxy.setEnabled(false);
            HttpLog.log(2, MSG_INVALID_HTTP_PROXY + ": " + LogHelper.getResource("UNKNOWN_HOST") + " " + proxies[i].getHost() + ":" + proxies[i].getPort());
         }
         catch (ConnectException e)
         {
            currentProxy.setEnabled(false);
            HttpLog.log(2, MSG_INVALID_HTTP_PROXY + ": " + LogHelper.getResource("CONNECTION_REFUSED") + " " + proxies[i].getHost() + ":" + proxies[i].getPort());
         }
      }
      return false;
   }

   private boolean samePort(int p1, int p2)
   {
      // Compares after resolving -1, so on a secure connection -1 and 443 count as the same port.
      return resolvePort(p1) == resolvePort(p2);
   }

   private void processResponse(HttpResponse response) throws IOException, CertificateParseException, CertificateChainException, ChainValidationException
   {
      // Records the exchange in the access log using the stored request, then dispatches on the
      // status class: 302/100 is 3, so it goes to handleRedirectStatus. Statuses below 100, or 600
      // and above, throw an IOException.
      int status = response.getStatusAsInt();
      AccessLog.getInstance().logUrl(this.storeName, request.getMethod(), request.getURL(), status);
      switch (status / 100)
      {
         case 1:
            handleContinue(response);
            break;
         case 2:
            applyContentLocation(response);
            break;
         case 3:
            handleRedirectStatus(response);
            break;
         case 4:
            handleClientError(response);
            break;
         case 5:
            handleServerError(response);
            break;
         default:
            throw new IOException(LogHelper.getResource("INVALID_RESPONSE_CODE") + "[" + status + "]");
      }
   }

   public void writeRequest(HttpRequest newRequest) throws IOException
   {
      // Needs an open connection and a valid request; the request is stored before sending so that
      // processResponse can use it.
      if (connected)
      {
         if (newRequest.isValid())
         {
            request = newRequest;
            // Through a proxy the Connection header is dropped. Plain http also needs the absolute
            // URL as the request target, while https keeps its form because it travels inside the
            // tunnel.
            if (isProxied())
            {
               newRequest.removeHeader("Connection");
               if (!secure)
               {
                  // the proxy needs the absolute URL
                  newRequest.setRequestURI(newRequest.getURL().toExternalForm());
               }
            }
            newRequest.sendTransmission(outputStream);
            outputStream.flush();
         }
         else
         {
            throw new IOException(MSG_INVALID_HTTP_REQUEST);
         }
      }
      else
      {
         throw new IOException(MSG_CONNECTION_NOT_OPENED);
      }
   }

   public static void setHandleRedirect(boolean handleRedirect)
   {
      // Changes only the class default; existing instances keep their followRedirects value.
      HttpProxyConnection.handleRedirect = handleRedirect;
   }

   public void setFollowRedirects(boolean followRedirects)
   {
      this.followRedirects = followRedirects;
   }

   public void setInstanceHost(String newInstanceHost)
   {
      // Strip any whitespace
      if (newInstanceHost != null)
      {
         // Blank names become null, which sendRequest and connectTo reject.
         newInstanceHost = newInstanceHost.trim();
         if (newInstanceHost.length() == 0)
         {
            newInstanceHost = null;
         }
      }

      // Save the host name
      this.instanceHost = newInstanceHost;
   }

   public void setInstancePort(int newInstancePort)
   {
      this.instancePort = newInstancePort;
   }

   public void setTimeout(int newTimeout)
   {
      timeout = newTimeout;
   }


   public void setSecure(boolean secure)
   {
      // sendRequest overwrites this value from the scheme of the request URL.
      this.secure = secure;
   }

   public void setLenientTls(boolean lenientTls)
   {
      this.lenientTls = lenientTls;
   }

   public void setAllowUntrusted(boolean allowUntrusted)
   {
      // Only the first call on an instance takes effect; later calls are ignored.
      if (!this.untrustedSet)
      {
         this.allowUntrusted = allowUntrusted;
         this.untrustedSet = true;
      }
   }

   public static void setHostnameVerifier(HostnameVerifier hostnameVerifier)
   {
      // Static, so it replaces the verifier for all instances; verifyServerCertificate consults
      // it.
      HttpProxyConnection.hostnameVerifier = hostnameVerifier;
   }

   public static HostnameVerifier getHostnameVerifier()
   {
      return hostnameVerifier;
   }

   private void readRedirectLimit()
   {
      try
      {
         // The default is passed as text, so a missing property parses to 20; a non-numeric value,
         // or one outside the int range, also falls back to 20.
         redirectsLeft = Integer.parseInt(RimPublicProperties.getInstance().getProperty("Http.conn.maxNumOfRedirect", Long.toString(DEFAULT_MAX_REDIRECTS)));
      }
      catch (NumberFormatException e)
      {
         redirectsLeft = DEFAULT_MAX_REDIRECTS;
      }
   }


   public void setStoreName(String storeName)
   {
      this.storeName = storeName;
   }

   public String getStoreName()
   {
      return this.storeName;
   }

   public int getLogId()
   {
      return logId;
   }

   public void setLogId(int logId)
   {
      this.logId = logId;
   }

   public boolean isCookieSupport()
   {
      return cookieSupport;
   }

   public void setCookieSupport(boolean cookieSupport)
   {
      this.cookieSupport = cookieSupport;
   }

   public boolean isRedirected()
   {
      return redirected;
   }

   public void setRedirected(boolean redirected)
   {
      // followRedirect sets this flag to true and nothing in this class clears it, so callers
      // reset it here.
      this.redirected = redirected;
   }
}
