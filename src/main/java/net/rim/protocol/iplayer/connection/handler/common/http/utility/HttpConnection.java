/*
 * Opens an HTTP or HTTPS connection to the host named in a request, either directly or through one
 * of the proxies configured for its URL, then sends the request and reads the reply.
 * open(HttpRequest) picks the scheme, runs the authorization check and tries each proxy through
 * openViaProxy. If every proxy fails it opens a direct connection, then calls send. For HTTPS
 * through a proxy, openSSLTunnel sends a CONNECT and the SSL socket is layered on that tunnel,
 * after which certVerification checks the peer. getHttpResponse reads the reply and passes it to
 * responseHandler, which dispatches by status class and may follow redirects or skip interim 100
 * replies. All of these share one socket, its buffered streams and the stored request, so calls
 * must go open, then getHttpResponse, then close.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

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
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.DeviceInitiatedConnection;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLogger;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogConstants;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogger;
import net.rim.protocol.iplayer.connection.handler.device.https.CertificateUtilities;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLHostVerifierException;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLInsecureRequestException;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLVerificationException;
import net.rim.protocol.iplayer.exception.ProxyException;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.httpproxy.HttpProxy;
import net.rim.web.httpproxy.HttpProxyManager;
import net.rim.web.httpproxy.ManualHttpProxyConfiguration;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.utilities.base64.Base64;

/**
 * HttpConnection is an HTTP/HTTPS connection to a server, made either
 * directly or through a proxy.
 */
public class HttpConnection implements ProtocolConstants
{
    // localized resources
    private static final String EXCEPTION_MSG_INVALID_HTTP_REQUEST = IPLayerLogger.getResource("INVALID_HTTPREQUEST");
    private static final String EXCEPTION_MSG_HTTPCONNECTION_NOT_OPENED = IPLayerLogger.getResource("HTTPCONNECTION_NOT_OPENED");
    private static final String EXCEPTION_MSG_INVALID_HTTP_PROXY = IPLayerLogger.getResource("INVALID_HTTP_PROXY");

    /**
     * Message texts are looked up once by key through IPLayerLogger when the class loads, and are
     * shared by every instance and by callers that build the same exceptions.
     */
    public static final String EXCEPTION_MSG_SSL_TUNNEL_INVALID_PROXY_HOST = IPLayerLogger.getResource("HTTP_PROXY_NOT_AVAILABLE");
    public static final String EXCEPTION_MSG_SSL_TUNNEL_NOT_ESTABLISHED = IPLayerLogger.getResource("CANNOT_ESTABLISH_HTTP_TUNNEL");
    public static final String EXCEPTION_MSG_SSL_CERT_CHAIN_NOT_AVAILABLE = IPLayerLogger.getResource("CERTIFICATE_CHAIN_NOT_AVAILABLE");

    public static final String EXCEPTION_MSG_SSL_TUNNEL_INVALID_PROXY_RESPONSE = IPLayerLogger.getResource("INVALID_HTTP_PROXY_RESPONSE");
    public static final String EXCEPTION_MSG_SSL_TUNNEL_INVALID_PROXY_EOF = IPLayerLogger.getResource("UNEXPECTED_HTTP_PROXY_RESPONSE");

    /**
     * Compared with URL.getProtocol(), which gives the scheme in lowercase, to decide whether a
     * request or a redirect target is HTTPS.
     */
    public static final String CONST_HTTPS_PROTOCOL = "https";
    /**
     * These values go into an x-rim-redirect-https header: the first marks a followed
     * https-to-https redirect, the second an https-to-http redirect that was refused.
     */
    public static final String HTTPS_HTTPS = "https-https warning";
    public static final String HTTPS_HTTP = "https-http warning";

    /**
     * Version token on the CONNECT request line sent to a proxy, so the tunnel request is always
     * HTTP/1.0 whatever the device request uses.
     */
    public static final String HTTP_HEAD = "HTTP/1.0";
    public static final String END = "\r\n\r\n";
    /**
     * CR and LF end each header line of the CONNECT request, and a final pair ends its header
     * block.
     */
    public static final char CR = 0x0D;
    public static final char LF = 0x0A;
    /**
     * Redirect budget used when the Http.conn.maxNumOfRedirect property is absent or not a
     * parsable integer.
     */
    private static final int DEFAULT_HTTP_CONN_MAX_REDIRECT = 20;
    /**
     * Trust-all takes effect only when both this flag and instanceCertTrustAll are true. This one
     * is an instance field that setGlobalCertTrustAll can set only once per object, guarded by
     * initializedGlobalParam.
     */
    private boolean globalCertTrustAll = false;
    private boolean instanceCertTrustAll = false;
    private boolean initializedGlobalParam = false;

    /**
     * Destination host and port set by open(HttpRequest) and used by open(). The host is trimmed
     * or null, and the port has already been passed through fixUrlPort.
     */
    private String instanceHostName;
    private int instancePortNumber;
    /**
     * Socket to the server, or to the proxy for plain HTTP through a proxy. createServerConnection
     * replaces it on every new connection, redirects included, and the two buffered streams always
     * wrap the current socket.
     */
    private Socket aSocket;
    private BufferedInputStream aSocketBufferedInputStream;
    private BufferedOutputStream aSocketBufferedOutputStream;
    /**
     * Set by open() after a successful connection and cleared by close(). send and getHttpResponse
     * throw an IOException while it is false.
     */
    private boolean opened;
    /**
     * Read timeout in milliseconds applied to each new socket. Zero, the default, makes
     * Socket.setSoTimeout wait without limit.
     */
    private int timeOut;
    /**
     * Set from the request URL's scheme in open(HttpRequest), or by setSecureConnection. It
     * decides the socket type, the default port in fixUrlPort and which redirect schemes handle302
     * accepts.
     */
    private boolean httpsConnection;
    /**
     * Shared default copied into instanceFollowRedirection when an object is built. It is read
     * from a property at class load and defaults to true.
     */
    private static boolean globalFollowRedirection;
    /**
     * Checked by handler300ResponseSet before any redirect is followed. handle302 clears it when
     * cookies are disabled and a redirect response sets a cookie.
     */
    private boolean instanceFollowRedirection;
    /**
     * Last request given to send. handle302 rewrites and resends this same object, and
     * responseHandler reads its method and URL for the access log, so send must run before any
     * response is dispatched.
     */
    private HttpRequest request;
    /**
     * Redirects this object may still follow. handle302 decrements it on every redirect it handles
     * and throws at zero. It is set only in the constructor, so the count spans all requests made
     * on this object.
     */
    private int maxNumberOfRedirections;
    private boolean useCookies;
    /**
     * Target of the most recently followed redirect. While it is set, handler200ResponseSet writes
     * it into the Content-Location header of 2xx responses.
     */
    private URL lastURL;
    private HttpHeader upProxyCnntHeader;
    /**
     * Set by handle302 once a redirected request has been sent. It is cleared only through
     * setRedirectionOccurred.
     */
    private boolean hasRedirectionOccurred = false;
    /**
     * Key used for per-device storage (the stored user agent and the cookie store), for
     * authorization checks and for logging. When it is null or empty, the storage lookups are
     * skipped.
     */
    private String pinString;
    private int connectionId;

    /**
     * HTTP/HTTPS proxies to try, and the one currently in use
     */
    private HttpProxy currentProxy = null;
    /**
     * Candidate proxies for the current request. Only the type of the first entry decides
     * isProxyTunnel. When every proxy fails, open(HttpRequest) replaces the list with
     * HttpProxy.EXCLUDE_PROXY_ARRAY.
     */
    private HttpProxy[] proxies = null;

    /**
     * Buffer size of each socket output stream, read once from a property with 4096 as the
     * default.
     */
    private static int outputBufferSize;

    /**
     * Static, so it is shared by all instances, and replacing it through setHostnameVerifier
     * affects every later host check in certVerification.
     */
    private static HostnameVerifier hostnameVerifier;

    /**
     * Basic authentication header for proxy authorization
     */
    private HttpHeader proxyAuthHeader;

    /**
     * Runs once per class load. It builds both SSL socket factories before the verifier and
     * properties are set, so every instance uses the same factories and defaults.
     */
    static
    {
        secureSocketFactoryInitializer();
        hostnameVerifier = new DefaulHostnameVerifier();
        globalFollowRedirection = RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.handleRedirect", true/*Default is true*/ );
        outputBufferSize = RimPublicProperties.getInstance().getIntProperty("application.handler.http.outputbuffer.size", 4096);
    }

    /**
     * Initialize default and trust-all SSL socket factories.
     */
    private static void secureSocketFactoryInitializer()
    {
        // Platform default factory, which checks server certificates against the JVM's configured
        // trust store during the handshake.
        defaultFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

        // Trust manager whose check methods return without throwing for any chain, and which
        // reports no accepted issuers. It backs trustAllFactory.
        TrustManager[] trustAllCerts = new TrustManager[]
        {
            new X509TrustManager()
            {
                // An empty issuer array means no certificate authority is named to the peer.
                public X509Certificate[] getAcceptedIssuers()
                {
                    return new X509Certificate[ 0 ];
                }


                public boolean isClientTrusted( X509Certificate[] x509Certificate )
                {
                    return true;
                }


                public boolean isServerTrusted( X509Certificate[] x509Certificate )
                {
                    return true;
                }


                public void checkClientTrusted( X509Certificate[] x509Certificate, String s ) throws CertificateException
                {
                    // trust all
                }


                public void checkClientTrusted( X509Certificate[] x509Certificate ) throws CertificateException
                {
                    checkClientTrusted( x509Certificate, null );
                }


                public void checkServerTrusted( X509Certificate[] x509Certificate, String s ) throws CertificateException
                {
                    // trust all
                }


                public void checkServerTrusted( X509Certificate[] x509Certificate ) throws CertificateException
                {
                    checkServerTrusted( x509Certificate, null );
                }
            }
        };


        SSLContext sc;

        // Install the all-trusting trust manager
        try
        {
            // If either exception below is thrown, the failure is ignored and trustAllFactory
            // keeps its null default.
            sc = SSLContext.getInstance( "TLS" );
            sc.init( null, trustAllCerts, null );
            trustAllFactory = sc.getSocketFactory();
        }
        catch ( NoSuchAlgorithmException e )
        {
            // Ignore exception
        }
        catch ( KeyManagementException ex )
        {
            // Ignore exception
        }
    }


    /**
     * Both are assigned by secureSocketFactoryInitializer. trustAllFactory is used when both
     * trust-all flags hold, and in certVerification's fallback when only the global flag holds.
     */
    private static SSLSocketFactory defaultFactory, trustAllFactory;


    /**
     * Create HttpConnection set it up to not make the request instantly.
     */
    public HttpConnection()
    {
        // The redirect budget and cookie use come from properties read per instance. Redirect
        // following is copied from the static default at construction, so a later
        // setGlobalFollowRedirection call leaves existing objects unchanged.
        initMaxNumOfRedirect();

        useCookies = RimPublicProperties.getInstance().getBooleanProperty( "application.handler.http.CookieSupport", false );

        instanceFollowRedirection = globalFollowRedirection;
    }


    /**
     * Close the HttpConnection.
     *
     * @throws IOException
     *             If an I/O error occurs.
     */
    public void close() throws IOException
    {
        if ( opened )
        {
            // Does nothing unless opened is true. Closing the socket also closes its underlying
            // streams. The wrappers are then closed and all three references dropped, so the next
            // open starts from a new socket.
            aSocket.close();

            aSocketBufferedInputStream.close();
            aSocketBufferedOutputStream.close();

            aSocket = null;
            aSocketBufferedInputStream = null;
            aSocketBufferedOutputStream = null;

            opened = false;
        }
    }


    /**
     * Open a tunnel over a proxy and send a CONNECT request.
     *
     * @param host
     *            hostname of destination server.
     * @param port
     *            port number of destination server.
     * @throws IOException
     *             socket communication errors.
     * @throws SSLInsecureRequestException
     *             SSL non-secure exception
     * @throws SSLVerificationException
     *             SSL verification exception
     * @return Socket connection to HTTPS endpoint via tunnel
     */
    private Socket openSSLTunnel( String host, int port ) throws IOException, SSLVerificationException, SSLInsecureRequestException
    {
        // Connect to the proxy.  There is no option for going directly to the destination without proxy.
        Socket sslProxySocket;
        // Plain socket to the proxy's HTTPS port, which is its secure port, or its ordinary port
        // when the secure port is -1. It carries the CONNECT exchange and then becomes the layer
        // beneath the SSL socket.
        sslProxySocket = new Socket( getProxyHostName(), getProxyHttpsPortNumber() );

        // Data that goes over the plain http connection.
        StringBuffer sblProxyConnect;
        // Callers tunnel only for HTTPS, so a URL without a port (-1) becomes 443 here. For
        // example, host h with no port produces the line CONNECT h:443 HTTP/1.0.
        port = fixUrlPort( port );

        // Add CONNECT
        sblProxyConnect = new StringBuffer();
        sblProxyConnect.append( "CONNECT" ).append( ' ' ).append( host ).append( ':' ).append( port ).append( ' ' ).append( HTTP_HEAD ).append( "\r\n" );

        // Add the device's User-Agent, if one is stored
        if ( pinString != null && pinString.length() > 0 )
        {
            // A user agent previously stored for this device under the UserAgent key is forwarded
            // to the proxy on the CONNECT request.
            DeviceStorageInterface deviceStorageInterface = DeviceStorage.getDeviceStorageFor( pinString );
            DeviceStorageRecord userAgentRecord = deviceStorageInterface.get( "UserAgent" );
            if ( userAgentRecord != null )
            {
                sblProxyConnect.append( "User-Agent" ).append( ": " ).append( (String) userAgentRecord.getData() ).append( "\r\n" );
            }
        }

        // Add Host header.
        sblProxyConnect.append( "Host" ).append( ": " ).append( host ).append( "\r\n" );
        // The body length is declared as zero because the CONNECT request carries no content, and
        // Keep-Alive asks the proxy to hold the connection open for the tunneled traffic.
        sblProxyConnect.append( "Content-Length" ).append( ": " ).append( "0" ).append( CR ).append( LF );
        sblProxyConnect.append( "Proxy-Connection" ).append( ": " ).append( "Keep-Alive" ).append( CR ).append( LF );

        // Use the stored proxy authorization header, or build one from the proxy credentials.
        String basicUser = null;
        String basicPass = null;
        // A Proxy-Authorization header copied from the device's HTTPS request in open(HttpRequest)
        // takes precedence over any configured credentials.
        if ( proxyAuthHeader != null )
        {
            sblProxyConnect.append( "Proxy-Authorization" ).append( ": " ).append( proxyAuthHeader.getValueAsString() ).append( CR ).append( LF );
        }
        else
        {
            // If the current proxy has a username but a null password, the password becomes empty,
            // which then suppresses the Basic header, because both parts must be non-empty.
            if ( getProxyUsername() != null )
            {
                basicUser = getProxyUsername();
                basicPass = getProxyPassword();
                if ( basicPass == null )
                {
                    basicPass = "";
                }
            }
            else
            {
                // Fall back to the credentials of the static proxy configured for this server
                String besName = RimPublicProperties.getInstance().getProperty( "BESName" );
                // If the current proxy has no username, the credentials come from the static proxy
                // that the manual configuration holds for this server's BESName property.
                ManualHttpProxyConfiguration manualHttpProxyConfiguration = (ManualHttpProxyConfiguration) HttpProxyManager.getInstance().getHttpProxyConfiguration( 1 );
                HttpProxy cueProxy = manualHttpProxyConfiguration.getStaticProxy( besName );
                basicUser = cueProxy.getUsername();
                basicPass = cueProxy.getPassword();
            }
            // The header is sent only when both user and password are non-empty. For example, user
            // u and password p give the value Basic followed by the Base64 encoding of u:p.
            if ( basicUser != null && basicUser.length() > 0 && basicPass != null && basicPass.length() > 0 )
            {
                // Encoded in Base64
                String value = Base64.encode( basicUser + ":" + basicPass );
                sblProxyConnect.append( "Proxy-Authorization" ).append( ": " ).append( "Basic" ).append( ' ' ).append( value ).append( CR ).append( LF );
            }
        }
        sblProxyConnect.append( CR ).append( LF );

        // Send CONNECT request.
        sslProxySocket.getOutputStream().write( sblProxyConnect.toString().getBytes() );
        // getBytes uses the platform default charset. The flush pushes the whole CONNECT request
        // out before the blocking read of the reply.
        sslProxySocket.getOutputStream().flush();

        // Get the response from the proxy
        HttpResponse httpResponse = null;
        try
        {
            // Parses the proxy's reply straight from the socket. Any parsing failure is rethrown
            // as an IOException that keeps only the original message.
            httpResponse = new HttpResponse( sslProxySocket, false );
        }
        catch ( Exception ex )
        {
            // Reading the proxy response failed
            throw new IOException( ex.getMessage() );
        }
        HttpHandlerLogger.log( 4, HttpHandlerLogConstants.Value_ReceivedFromServer, httpResponse, pinString, connectionId );

        // Look for what kind of response we got
        switch ( httpResponse.getStatusAsInt() )
        {
        // A 200 reply means the tunnel is up, so the same socket is returned and the SSL handshake
        // can run over it.
        case 200:
            return sslProxySocket;
        case 407:
            // Proxy Authentication is required, find out what kind of authentication is required and
            // populate the ProxyException so user can react with approprate authentication method.
            HttpHeader prxyAuth = httpResponse.getHeader( "Proxy-Authenticate" );
            String authentication = "";
            // Only basic authentication is supported.
            while ( prxyAuth != null )
            {
                authentication = prxyAuth.getValueAsString();
                if ( authentication.toLowerCase().startsWith( "Basic".toLowerCase() ) )
                {
                    ProxyException pxError = new ProxyException();
                    pxError.setBasicRealm( authentication );
                    throw pxError;
                }
                prxyAuth = prxyAuth.getNextHeader();
            }
            // No basic authentication was offered, nonetheless report the proxy response status to the user.
            throw new ProxyException();
        default:
            // Not OK, we can't handle other responses yet.
            throw new IOException( IPLayerLogger.getResource( "UNEXPECTED_RESPONSE_FROM_PROXY" ) + " " + httpResponse.getStatusAsInt() + " " + httpResponse.getStatusPhrase() );
        }
    }


    /**
     * Asking for the peer chain forces the handshake. The host name is then checked unless both
     * trust-all flags are set. If the peer is unverified, a second connection through
     * trustAllFactory is made only to read the chain, and this path always ends in an exception
     * for the caller to act on.
     */
    private void certVerification( SSLSocket sslSocket, String host, int port ) throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException
    {
        try
        {
            // Security checks by getting server certificates first
            X509Certificate[] certChain = (X509Certificate[]) sslSocket.getSession().getPeerCertificates();
            // The host check is skipped only when both the instance and the global trust-all flags
            // are true. A mismatch closes the socket and throws SSLHostVerifierException.
            if ( !( instanceCertTrustAll && globalCertTrustAll ) && !hostnameVerifier.verify( host, sslSocket.getSession() ) )
            {
                sslSocket.close();
                throw new SSLHostVerifierException();
            }
        }
        catch ( SSLPeerUnverifiedException peerUnverifiedError )
        {
            // Need certificate for checking
            close();

            // if not trust all, throw unsecure connection exception
            if ( !globalCertTrustAll )
            {
                // Without global trust-all, an unverified peer is reported at once as an insecure
                // request, and no second connection is tried.
                throw new SSLInsecureRequestException();
            }

            // Client need to make decision if we should continue
            if ( isProxyTunnel() )
            {
                // Over proxy connection
                Socket sslProxySocket = openSSLTunnel( host, port );
                sslSocket = (SSLSocket) trustAllFactory.createSocket( sslProxySocket, host, port, true );
            }
            else
            {
                sslSocket = (SSLSocket) trustAllFactory.createSocket( host, port );
            }

            // Empty default, so the exception below still carries an array if reading the chain
            // fails.
            X509Certificate certificateChain[] = new X509Certificate[ 0 ];
            try
            {
                certificateChain = (X509Certificate[]) sslSocket.getSession().getPeerCertificates();
            }
            catch ( SSLPeerUnverifiedException certChainUnverifiedError )
            {
                // If both global and instance trust all is true, then the client knows no certificate is available.
                if ( ( instanceCertTrustAll && globalCertTrustAll ) || hostnameVerifier.verify( host, sslSocket.getSession() ) )
                {
                    // Client decided to continue
                    sslSocket.close();
                    throw new SSLException( EXCEPTION_MSG_SSL_CERT_CHAIN_NOT_AVAILABLE );
                }
                sslSocket.close();
                throw new SSLHostVerifierException();
            }

            // With the chain in hand, the probing socket is closed, and the chain, host and port
            // reach the caller inside SSLVerificationException.
            sslSocket.close();
            throw new SSLVerificationException( certificateChain, host, port );
        }
    }


    /**
     * Create an SSL connection to the server.
     *
     * @param host
     *            the SSL endpoint to use.
     * @param port
     *            the port number to use for the connection.
     * @return an SSL socket connection to the specified endpoint.
     * @throws IOException
     *             communication errors.
     * @throws SSLInsecureRequestException
     *             When the https connection is non-secure
     * @throws SSLVerificationException
     *             SSL verification exception
     */
    private Socket createSecureServerConnection( String host, int port ) throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException
    {
        // trustAllFactory is used only when both trust-all flags are true, otherwise
        // defaultFactory. The final true on the layered calls makes closing the SSL socket also
        // close the tunnel socket beneath it.
        SSLSocket sslSocket;

        if ( isProxyTunnel() )
        {
            // Over proxy connection
            if ( instanceCertTrustAll && globalCertTrustAll )
            {
                Socket sslProxySocket = openSSLTunnel( host, port );
                sslSocket = (SSLSocket) trustAllFactory.createSocket( sslProxySocket, host, port, true );
            }
            else
            {
                Socket sslProxySocket = openSSLTunnel( host, port );
                sslSocket = (SSLSocket) defaultFactory.createSocket( sslProxySocket, host, port, true );
            }
        }
        else
        {
            if ( instanceCertTrustAll && globalCertTrustAll )
            {
                sslSocket = (SSLSocket) trustAllFactory.createSocket( host, port );
            }
            else
            {
                sslSocket = (SSLSocket) defaultFactory.createSocket( host, port );
            }
        }

        // Performs SSL certificate verification
        certVerification( sslSocket, host, port );

        return sslSocket;
    }


    /**
     * Internal method to create a connection to the destination server.
     *
     * @param host
     *            the destination host name.
     * @param port
     *            the destination port.
     * @throws IOException
     *             communication errors
     * @throws SSLInsecureRequestException
     *             SSL non-secure exception
     * @throws SSLVerificationException
     *             SSL verification exception
     */
    private void createServerConnection( String host, int port ) throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException
    {
        // Validate our requestedHost info.
        if ( isProxyTunnel() && getProxyHostName() == null )
        {
            // Proxy mode needs a proxy host name. This is checked before any existing socket is
            // touched, so a failure leaves the old connection in place.
            throw new IOException( IPLayerLogger.getResource( "PROXYHOSTNAME_NULL" ) );
        }
        if ( host == null )
        {
            throw new IOException( IPLayerLogger.getResource( "TARGETHOSTNAME_NULL" ) );
        }

        // Close our existing connection in case there is already a stale one.
        if ( aSocket != null )
        {
            // A socket left over from an earlier connection, such as before following a redirect,
            // is closed together with its streams before a new one is made.
            aSocketBufferedInputStream.close();
            aSocketBufferedOutputStream.close();
            aSocket.close();

            aSocket = null;
        }

        // Plain HTTP through a proxy connects to the proxy's ordinary port. The destination then
        // appears only in the request, which send turns into an absolute URI.
        if ( !httpsConnection )
        {
            if ( isProxyTunnel() )
            {
                aSocket = new Socket( // Proxy host name
                getProxyHostName().trim(),
                // Proxy port number
                getProxyPortNumber() );
                HttpHandlerLogger.log( 4, IPLayerLogger.getResource( "USE_HTTP_PROXY" ) + " " + getProxyHostName() + ":" + getProxyPortNumber() );
            }
            else
            {
                // Target host name
                aSocket = new Socket( host.trim(),
                // Target host port
                port = fixUrlPort( port ) );
            }
        }
        else
        // HTTPS connection
        {
            // Create a secure socket connection using the security provider defined.
            aSocket = createSecureServerConnection( host, port = fixUrlPort( port ) );

            if ( isProxyTunnel() )
            {
                HttpHandlerLogger.log( 4, IPLayerLogger.getResource( "USE_HTTPS_PROXY" ) + " " + getProxyHostName() + ":" + getProxyHttpsPortNumber() );
            }
        }

        // Set the timeout on the socket.
        aSocket.setSoTimeout( getTimeOut() );

        // Get the i/o streams.
        aSocketBufferedInputStream = new BufferedInputStream( aSocket.getInputStream() );
        // Output is buffered up to outputBufferSize bytes, so every send must flush before a reply
        // can be expected.
        aSocketBufferedOutputStream = new java.io.BufferedOutputStream( aSocket.getOutputStream(), outputBufferSize );
    }


    /**
     * Convenience method for fixing the input port number in cases
     * where the URL has no port number set (-1); the protocol's
     * default port is used instead.
     *
     * @param portnumber
     *            Original port to fix.
     * @return Fixed port number.
     */
    private int fixUrlPort( final int portnumber )
    {
        // A port of -1 becomes 443 when httpsConnection is set and 80 otherwise. Any other value,
        // including 0, passes through unchanged, so httpsConnection must already be decided before
        // this is called.
        int fixport = portnumber;
        if ( fixport == -1 )
        {
            if ( httpsConnection )
            {
                fixport = 443;
            }
            else
            {
                fixport = 80;
            }
        }
        return fixport;
    }


    /**
     * Get host name associated with the current Proxy.
     *
     * @return current proxy host name, or return null while no Proxy found.
     */
    public String getProxyHostName()
    {
        return currentProxy == null ? null : currentProxy.getHostname();
    }


    /**
     * Get port number associated with the current Proxy.
     *
     * @return current proxy port number, or return -1 while no Proxy found.
     */
    public int getProxyPortNumber()
    {
        return currentProxy == null ? -1 : currentProxy.getPort();
    }


    /**
     * Get HTTPS port number associated with the current Proxy.
     *
     * @return current proxy port number, or return -1 while no Proxy found.
     */
    public int getProxyHttpsPortNumber()
    {
        // Falls back to the plain port when the proxy has no secure port. For example, a secure
        // port of -1 with port 8080 gives 8080.
        return ( currentProxy == null ) ? -1 : ( ( currentProxy.getSecurePort() == -1 ) ? currentProxy.getPort() : currentProxy.getSecurePort() );
    }


    /**
     * Get Username associated with the current Proxy.
     *
     * @return current proxy Username, or return null while no Proxy found.
     */
    protected String getProxyUsername()
    {
        return currentProxy == null ? null : currentProxy.getUsername();
    }


    /**
     * Get Password associated with the current Proxy.
     *
     * @return current proxy Password, or return null while no Proxy found.
     */
    protected String getProxyPassword()
    {
        return currentProxy == null ? null : currentProxy.getPassword();
    }


    /**
     * Return HttpResponse from the HttpConnection.
     *
     * @return the response from the server.
     * @throws IOException
     *             communication errors.
     * @throws SSLInsecureRequestException
     *             SSL non-secure exception
     * @throws SSLVerificationException
     *             SSL verifcation exception
     */
    public HttpResponse getHttpResponse() throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException
    {
        if ( opened )
        {
            HttpResponse response = new HttpResponse();
            // Reads the status line, headers and body from the current socket's buffered stream.
            // opened must be true, or the else branch throws.
            response.initialize( aSocketBufferedInputStream );

            // The Proxy-Connection header is moved out of the response into upProxyCnntHeader, so
            // the caller never sees it.
            HttpHeader borrowed = response.getHeader( "Proxy-Connection" );
            if ( borrowed != null )
            {
                upProxyCnntHeader = borrowed;
                response.removeHeader( borrowed );
            }

            // For HTTPS, session details are added as x-rim-ssl headers. Only the leaf
            // certificate, element 0 of the chain, is converted and attached.
            if ( httpsConnection && ( aSocket instanceof SSLSocket ) )
            {
                SSLSession sslSession = ( (SSLSocket) aSocket ).getSession();
                X509Certificate[] certificateChain = (X509Certificate[]) sslSession.getPeerCertificates();
                String protocol = sslSession.getProtocol();
                String cipherSuite = sslSession.getCipherSuite();

                // If certificate chain is available
                if ( certificateChain != null && certificateChain.length >= 1 )
                {
                    // Convert the certificate to base64 String
                    X509Certificate[] chain = new X509Certificate[] { certificateChain[ 0 ] };
                    String x509CertificateBase64String = CertificateUtilities.convert( chain );

                    // Add as http header
                    response.putHeader( new HttpHeader( "x-rim-ssl-certificate", x509CertificateBase64String ) );
                }

                // Add the cipherSuite and protocol to the response as headers
                response.putHeader( new HttpHeader( "x-rim-ssl-ciphersuite", cipherSuite ) );
                response.putHeader( new HttpHeader( "x-rim-ssl-protocol", protocol ) );
            }

            // Dispatch may replace the response contents in place, for example after following a
            // redirect, so the caller receives the final result in this same object.
            responseHandler( response );
            if ( request != null )
            {
                // Exclude fields are copied from the stored request, which is null only if send
                // has not run.
                response.setExcludeFields( request.getExcludeFields() );
            }
            return response;
        }
        else
        {
            throw new IOException( EXCEPTION_MSG_HTTPCONNECTION_NOT_OPENED );
        }

    }


    /**
     * Return the instance host name
     *
     * @return the host name as a string.
     */
    public String getInstanceHostName()
    {
        return instanceHostName;
    }


    /**
     * Return the instance host port number
     *
     * @return the host port number as an int.
     */
    public int getInstancePortNumber()
    {
        return instancePortNumber;
    }


    /**
     * Return the amount of time in milliseconds before connection times out.
     *
     * @return the timout value in milliseconds.
     */
    public int getTimeOut()
    {
        return timeOut;
    }


    /**
     * Follows a redirect response.
     *
     * @param response
     *            the http response to be handled.
     * @throws IOException
     *             communication errors.
     * @throws SSLInsecureRequestException
     *             SSL non-secure exception
     * @throws SSLVerificationException
     *             SSL verification exception
     * @throws SecurityException
     *             if the application does not allow such access
     */
    private void handle302( HttpResponse response ) throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException, SecurityException
    {
        // Logs the redirect response, then loads or creates the device's cookie store when cookies
        // are enabled and a device key is set.
        HttpHandlerLogger.log( 4, HttpHandlerLogConstants.Value_ReceivedFromServer, response, pinString, connectionId );
        CookieStore2 cookieStore2 = null;
        if ( useCookies && ( pinString != null ) && ( pinString.length() > 0 ) )
        {
            DeviceStorageInterface deviceStorageInterface = DeviceStorage.getDeviceStorageFor( pinString );
            DeviceStorageRecord cookieStoreRecord = deviceStorageInterface.get( "CookieStore" );

            // On first use the store is created and saved, so later redirects for the same device
            // share one store.
            if ( cookieStoreRecord == null )
            {
                cookieStore2 = new CookieStore2( pinString );
                deviceStorageInterface.add( new DeviceStorageRecord( "CookieStore", cookieStore2 ) );
            }
            else
            {
                cookieStore2 = (CookieStore2) cookieStoreRecord.getData();
            }
        }
        else if ( !useCookies && ( response.hasHeader( "Set-Cookie" ) || response.hasHeader( "Set-Cookie2" ) ) )
        {
            // Cookie support is disabled and the redirect response sets a cookie,
            // so turn off redirection handling for this connection.
            instanceFollowRedirection = false;
            // Returning here hands the caller the redirect response itself, and
            // instanceFollowRedirection stays false for later responses on this object.
            return;
        }

        String message = null;
        URL baseURL;

        // With the budget spent, no connection is made, and the message set here is thrown as an
        // IOException at the end.
        if ( maxNumberOfRedirections == 0 )
        {
            // We surpass the maximum number of redirections allowed.
            message = IPLayerLogger.getResource( "NUM_OF_HOST_REDIRECTIONS" );
        }
        else
        {
            // To allow relative redirections, we must keep the base url from the initial request.
            baseURL = request.getURL( httpsConnection );
            HttpHeader locationHeader = null;
            String headerLocation = null;

            if ( cookieStore2 != null )
            {
                // Cookies set by the redirect response are stored before the next request is
                // built, so the cookie header prepared later includes them.
                cookieStore2.parseSetCookieHeader( request, response );
            }

            if ( baseURL == null )
            {
                message = " " + IPLayerLogger.getResource( "ILLEGAL_REDIRECTION_URL" );
            }
            else if ( ( locationHeader = response.getHeader( "Location" ) ) == null )
            {
                // To allow redirection, the Location header is required.
                message = " " + IPLayerLogger.getResource( "ILLEGAL_REDIRECTION_LOCATION" );
            }
            else if ( ( headerLocation = locationHeader.getValue() ) == null )
            {
                // Null header location.
                message = " " + IPLayerLogger.getResource( "ILLEGAL_REDIRECTION_HEADER" );
            }
            else
            {
                URL redirectURL;

                // Make sure the protocol for the URL is valid based on whether it is https or not
                if ( !httpsConnection )
                {
                    // On a plain HTTP connection, an https Location is not followed, and the
                    // caller gets the redirect response unchanged.
                    if ( headerLocation.toLowerCase().startsWith( "https://" ) )
                    {
                        HttpHandlerLogger.log( 4, IPLayerLogger.getResource( "NO_MDS_REDIRECT" ) + ' ' + headerLocation );
                        // We will not attempt to redirect to an invalid location. We simply return.
                        // TODO - should we notify the server of redirection failure?
                        return;
                    }
                    else if ( headerLocation.toLowerCase().startsWith( "http://" ) )
                    {
                        redirectURL = new URL( headerLocation );
                    }
                    else
                    {
                        // A relative value is resolved against the base, so base path /a/b with
                        // Location c gives /a/c on the same host.
                        redirectURL = new URL( baseURL, headerLocation );
                    }
                }
                else
                {
                    if ( headerLocation.toLowerCase().startsWith( "http://" ) )
                    {
                        // Mark the response with a warning about the https to http redirection.
                        response.putHeader( new HttpHeader( "x-rim-redirect-https", HTTPS_HTTP ) );
                        HttpHandlerLogger.log( 4, IPLayerLogger.getResource( "NO_MDS_REDIRECT" ) + ' ' + headerLocation );
                        // We will not attempt to redirect to an invalid location. We simply return.
                        return;
                    }
                    else if ( headerLocation.toLowerCase().startsWith( "https://" ) )
                    {
                        redirectURL = new URL( headerLocation );
                    }
                    else
                    {
                        redirectURL = new URL( baseURL, headerLocation );

                    }
                }

                int newServerPortNum;
                String newServerHost = redirectURL.getHost();

                // Fix the port number for the destination server
                newServerPortNum = fixUrlPort( redirectURL.getPort() );

                // We only follow redirections that keep the protocol.
                if ( baseURL.getProtocol().equals( redirectURL.getProtocol() ) )
                {
                    // If a redirection header, we need to delete 'content-type', 'content-length'...
                    // also check if a Host header is already set in the original  request
                    if ( request.hasHeader( "Host" ) )
                    {
                        // With a Host header, the request becomes a GET without a body addressed
                        // to the new host and port. For example, target host h with no port over
                        // HTTP gives Host: h:80.
                        request.setMethod( "GET" );
                        request.setContent( null );

                        request.removeHeader( "content-type" );

                        // The content is dropped, so remove 'content-length' too.
                        request.removeHeader( "content-length" );

                        // Construct a new Host info
                        StringBuffer sblHost = new StringBuffer();
                        sblHost.append( newServerHost ).append( ':' ).append( newServerPortNum );

                        // Host header will be | host name : Port Num |
                        request.putHeader( new HttpHeader( "Host", sblHost.toString() ) );

                        // Through a proxy the request line needs the absolute URL. Directly, only
                        // the path and query are sent, because the host is in the Host header.
                        if ( isProxyTunnel() )
                        {
                            // This http request would go through proxy, so need full URL.
                            // If redirection occurs and url changes, request URI would be changed
                            request.setRequestURI( redirectURL.toExternalForm() );
                        }
                        else
                        {
                            // The host info is in the Host header, so get the path + file info from the uri.
                            // If redirection occurs and url changes, request URI would be changed
                            request.setRequestURI( redirectURL.getFile() );
                        }
                    }
                    // The request doesn't have a Host header, it must be a pure HTTP/1.0 request
                    else
                    {
                        // Use the full URL as request URI.
                        request.setRequestURI( redirectURL.toExternalForm() );
                    }

                    // If redirection occurs and url changes, lastURL would be latest one.
                    // cookie host could be changed (if it is initialized as device host name) in this case
                    lastURL = redirectURL;
                    // lastURL is what handler200ResponseSet later writes into Content-Location.
                    // The cookie header is then rebuilt for the new target.
                    if ( cookieStore2 != null )
                    {
                        cookieStore2.prepareCookieHeader( request, httpsConnection );
                    }

                    hasRedirectionOccurred = true;
                    HttpHandlerLogger.log( 4, IPLayerLogger.getResource( "REDIRECT_TO" ) + " " + newServerHost + ":" + newServerPortNum + request.getRequestURI() );

                    // Logged before the authorization check, and the check on the redirect URL
                    // runs before any connection to the new host is made.
                    HttpHandlerLogger.log( 4, HttpHandlerLogConstants.Value_SentToServer, request, pinString, connectionId );

                    // CS Rule also needs to be checked before sending the request to the CS.
                    DeviceInitiatedConnection.isRequestAuthorized( pinString, new URL( redirectURL.getProtocol(), newServerHost, newServerPortNum, request.getRequestURI() ) );

                    // open a connection and send the request
                    createServerConnection( newServerHost, newServerPortNum );
                    // createServerConnection replaced the socket and its streams, so the reply
                    // below is read from the redirect target.
                    request.sendTransmission( aSocketBufferedOutputStream );

                    try
                    {
                        // Read the response to the redirected request. It may be
                        // a redirection response, but that is ok, we're done and
                        // can simply return it in response
                        response.initialize( aSocketBufferedInputStream );

                        // A followed https-to-https redirect is marked with the matching warning
                        // header.
                        if ( httpsConnection && redirectURL.getProtocol().equals( CONST_HTTPS_PROTOCOL ) )
                        {
                            response.putHeader( new HttpHeader( "x-rim-redirect-https", HTTPS_HTTPS ) );
                        }
                    }
                    catch ( Exception e )
                    {
                        // Reading the redirected response failed
                        message = IPLayerLogger.getResource( "REDIRECTION_CONNECTION" ) + "\n" + e.toString();
                    }
                }
                else
                {
                    // The redirection request is not the same protocol as the base URL.
                    message = " " + IPLayerLogger.getResource( "ILLEGAL_REDIRECTION" ) + " [" + baseURL.getProtocol() + " !=  " + redirectURL.getProtocol() + "]";
                }
            }

            // Decrement the number of redirections.
            maxNumberOfRedirections--;
        }

        // An error message from any branch above becomes an IOException. Otherwise the new
        // response is dispatched again, so a chain of redirects recurses until it ends. With the
        // default of 20, the 21st redirect in a row fails.
        if ( message != null )
        {
            // This is an unexpected and error situations - stop here an throw an exception
            throw new IOException( message );
        }
        else
        {
            // We are allowed to follow redirection, create a HTTP Response
            responseHandler( response );
        }

    }


    /**
     * Resends the request with a content length.
     *
     * @param response
     *            the http response to be handled.
     * @throws IOException
     *             communication errors.
     * @throws SSLInsecureRequestException
     *             SSL non-secure exception
     * @throws SSLVerificationException
     *             SSL verification exception
     */
    private void handle411( HttpResponse response ) throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException
    {
        // reconnect - 411 requires a content length.
        URL url = request.getURL( httpsConnection );

        // open a connection and send the request
        createServerConnection( url.getHost(), url.getPort() );

        // set the request content-length
        request.setContentLength( request.getContent().length );

        // resend the request
        request.sendTransmission( aSocketBufferedOutputStream );
        aSocketBufferedOutputStream.flush();

        // Read the response.
        response.initialize( aSocketBufferedInputStream );
        responseHandler( response );
    }


    /**
     * This method handle 1xx response set
     *
     * @param response
     *            the http response to be handled.
     * @throws IOException
     *             communication errors.
     * @throws SSLInsecureRequestException
     *             SSL non-secure exception
     * @throws SSLVerificationException
     *             SSL verification exception
     */
    private void handler100ResponseSet( HttpResponse response ) throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException
    {
        // We need to do the best we can to handle this response.
        if ( response.getStatusAsInt() == 100 )
        {
            // Before moving on, if for some Reason, We have a real response body.
            // We will handle it like a normal one.   Because This is a special
            // case, this will overwrite any data sent in a previous response.
            byte[] savedResponse = response.getContent();
            // A 100 reply that already holds body bytes but has no Content-Length is taken to
            // contain the real response, and those bytes are parsed again as a complete response.
            int responseLen = ( savedResponse == null ) ? 0 : savedResponse.length;
            boolean bNeedToNormalHandle = ( responseLen != 0 );
            if ( !response.hasHeader( "Content-Length" ) && bNeedToNormalHandle )
            {
                ByteArrayInputStream bais;
                bais = new ByteArrayInputStream( savedResponse );
                // simulate the initialize() method with a possibly preinitialized response.
                response.resetState();
                // resetState clears the earlier parse, so initialize fills the same object from
                // the saved bytes before normal dispatch.
                response.initialize( bais );
                // Correct the Key/Handlers as we do for normal responses.
                responseHandler( response );
                return;
            }

            // Create a new response so we can overwrite the old one.

            HttpResponse newResponse = getHttpResponse();

            // getHttpResponse reads the next reply from the socket. An invalid follow-up leaves
            // the original 100 response as it was.
            if ( newResponse.isValid() )
            {
                // Reset the old response
                response.resetState();
                // 'Copy' the new response into it.
                response.copyFrom( newResponse );
                // now go through the standard response handling.
                responseHandler( response );
            }
            // Other 1xx codes leave the response unchanged.
            return;
        }
        // Any other code in the 100 continue range should be ignored.
    }


    /**
     * This method handle 2xx response set
     *
     * @param response
     *            the http response to be handled.
     * @throws IOException
     *             communication errors.
     */
    private void handler200ResponseSet( HttpResponse response ) throws IOException
    {
        // If a redirect happened, the response carries the redirect URL in a
        // Content-Location header.
        // When the response has no Content-Location header, we add one and set
        // its value to the redirect URL.
        // When the response already has a Content-Location header, we replace the
        // value.

        if ( lastURL != null )
        {
            // After a followed redirect, Content-Location is set to the final URL, replacing any
            // value the server sent.
            String newContentLocation = lastURL.toExternalForm();
            HttpHeader oldContentLocation = response.hasHeader( "Content-Location" ) ? response.getHeader( "Content-Location" ) : null;

            // Set a new value into Content-Location header.
            if ( oldContentLocation != null )
            {
                // The existing header object is updated and put back on the response.
                oldContentLocation.setValue( newContentLocation );
                response.putHeader( oldContentLocation );
            }
            // Otherwise, add a new Content-Location header with the new value.
            else
            {
                if ( ( newContentLocation != null ) && ( newContentLocation.length() > 0 ) )
                {
                    HttpHeader cnntLocHeader = new HttpHeader( "Content-Location", newContentLocation );
                    response.putHeader( cnntLocHeader );
                }
            }
        }
    }


    /**
     * This method handle 3xx response set
     *
     * @param response
     *            the http response to be handled.
     * @throws IOException
     *             communication errors.
     * @throws SSLInsecureRequestException
     *             SSL non-secure exception
     * @throws SSLVerificationException
     *             SSL verification exception
     */
    private void handler300ResponseSet( HttpResponse response ) throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException
    {
        // With redirection off, every 3xx response is returned to the caller unchanged.
        if ( !instanceFollowRedirection )
        {
            return;
        }

        switch ( response.getStatusAsInt() )
        {
        // 301, 302, 303, 305 and 307 are all followed the same way through handle302. Other 3xx
        // codes are returned unchanged.
        case 302:
        case 303:
        case 301:
            handle302( response );
            break;
        case 305:
            // proxy redirect.
            handle302( response );
            break;
        case 307:
            handle302( response );
            break;
        default:
            // don't know how to handle any other return codes in the 300 group...
            break;
        }
    }


    /**
     * This method handle 4xx response set
     *
     * @param response
     *            the http response to be handled.
     * @throws IOException
     *             communication errors.
     */
    private void handler400ResponseSet( HttpResponse response ) throws IOException
    {
        // 4xx errors are not handled at this layer.
    }


    /**
     * This method handles the 5xx response set.
     *
     * @param response
     *            the http response to be handled.
     * @throws IOException
     *             communication errors.
     */
    private void handler500ResponseSet( HttpResponse response ) throws IOException
    {
        // 5xx errors are not handled at this layer.
    }


    /**
     * Returns true if the host of <code>url1</code> equals the name of
     * host of <code>url2</code>. Two hosts are the same if:
     *
     * <ul>
     * <li>Both hosts are null.</li>
     * <li>If the names of both hosts have the same hostname.</li>
     * <li>If the IP Address of both hosts are the same.</li>
     * </ul>
     *
     * @param url1
     *            The first URL whose host should be compared.
     * @param url2
     *            The second URL whose host should be compared.
     * @return True if both hosts are like each other.
     */
    private static boolean HostsEquals( URL url1, URL url2 )
    {
        final String firstHost = url1.getHost();
        final String secondHost = url2.getHost();

        // Both are null
        if ( firstHost == null )
        {
            return ( secondHost == null ) ? true : false;
        }
        else if ( secondHost == null )
        {
            // One of them is null but not the other
            return false;
        }

        // Both are same host name
        if ( firstHost.equalsIgnoreCase( secondHost ) )
        {
            return true;
        }

        // Different host names but same ip address
        final boolean[] sameHosts =
        { false };

        try
        {
            final InetAddress addr1 = InetAddress.getByName( firstHost );
            final InetAddress addr2 = InetAddress.getByName( secondHost );
            sameHosts[ 0 ] = addr1.equals( addr2 );
        }
        catch ( UnknownHostException e )
        {
            // If unknown host exception is thrown, then the described case
            // (equals hosts) will be definitely false.
        }
        catch ( SecurityException e )
        {
            // The lookup is not allowed, so the hosts are treated as different.
        }
        return sameHosts[ 0 ];
    }


    /**
     * If true this object will accept any server SSL certificates
     * even if the certificates are not trusted.
     *
     * @return global certtrustall.
     */
    public boolean isGlobalCertTrustAll()
    {
        return globalCertTrustAll;
    }


    /**
     * Returns true if HTTP Object currently is set to support
     * HTTP redirection.
     *
     * @return boolean
     */
    public static boolean isGlobalFollowRedirection()
    {
        return globalFollowRedirection;
    }


    /**
     * Boolean check for proxy tunnelling.
     *
     * @return true flag for proxy tunnel, false for no proxy tunnel.
     */
    public boolean isProxyTunnel()
    {
        // An empty or missing list means a direct connection. Only the first proxy's type is
        // examined, and a type of 2 selects proxy mode here.
        if ( ( proxies == null ) || ( proxies.length == 0 ) )
        {
            return false;
        }
        switch ( proxies[ 0 ].getType() )
        {
        case 2:
            return true;
        default:
            return false;
        }
    }


    /**
     * Returns true if HTTP Object currently is set to support
     * HTTP redirection.
     *
     * @return boolean
     */
    public boolean isInstanceFollowRedirection()
    {
        return instanceFollowRedirection;
    }


    /**
     * If true this object will accept any server SSL certificates
     * even if the certificates are not trusted.
     *
     * @return instance certtrustall.
     */
    public boolean isInstanceTrustAll()
    {
        return instanceCertTrustAll;
    }


    /**
     * Open the HttpConnection and get ready to send commands and recieve responses.
     *
     * @throws IOException
     *             If an I/O error occurs.
     * @throws SSLInsecureRequestException
     *             SSL non-secure exception
     * @throws SSLVerificationException
     *             SSL verification exception
     */
    private void open() throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException
    {
        // If previously opened, don't reopen - should we throw exception?
        if ( !opened )
        {
            // Connects to the instance host and port, or to the current proxy when isProxyTunnel
            // holds. If it throws, opened stays false, so openViaProxy can move on to the next
            // proxy.
            createServerConnection( // Destination host.
                    getInstanceHostName(),
                    // Port to connect.
                    getInstancePortNumber() );
            opened = true;
        }
    }


    /**
     * open base method for Direct/Proxy connection.
     *
     * @param newRequest
     *            HttpRequest
     * @throws IOException
     *             communication errors.
     * @throws SSLInsecureRequestException
     *             SSL non-secure exception
     * @throws SSLVerificationException
     *             SSL verifcation exception
     * @throws SecurityException
     *             if the Application does not allow to such access
     */
    public void open( HttpRequest newRequest ) throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException, SecurityException
    {
        // If previously opened, make sure it's closed.
        if ( opened )
        {
            // Any earlier connection is dropped, so each request starts on a new socket.
            close();
        }

        // Before getting into a long complicated process, make sure we have a
        // non-null request to send.
        if ( newRequest == null )
        {
            throw new IOException( IPLayerLogger.getResource( "NEWREQUEST_NULL" ) );
        }

        URL url;
        // decide whether this is an HTTPS Connection
        url = newRequest.getURL( httpsConnection );
        // The URL is first asked for with the previous flag to learn the scheme, then asked for
        // again once httpsConnection has been decided, because getURL takes that flag.
        if ( url.getProtocol().equals( CONST_HTTPS_PROTOCOL ) )
        {
            httpsConnection = true;

            // Kept so that openSSLTunnel can send the device's own proxy credentials on the
            // CONNECT request.
            proxyAuthHeader = newRequest.getHeader( "Proxy-Authorization" );
        }
        else
        {
            httpsConnection = false;
        }

        url = newRequest.getURL( httpsConnection );
        // Do the CS rules check before sending the solicited application request
        DeviceInitiatedConnection.isRequestAuthorized( pinString, url );

        // Now that we have the url to go to, in any case set the destination host
        // as the host name info in the URL.
        setInstanceHostName( url.getHost() );

        // setInstanceHostName turns blank hosts into null, and a null host is rejected here before
        // any socket is opened.
        if ( getInstanceHostName() == null )
        {
            throw new IOException( IPLayerLogger.getResource( "INSTANCEHOSTNAME_NULL" ) );
        }
        else
        {
            // Use the protocol's default port if the URL has none.
            setInstancePortNumber( fixUrlPort( url.getPort() ) );
        }

        // Get the active HTTP proxy.
        String besName = RimPublicProperties.getInstance().getProperty( "BESName" );
        // proxies[0] is read directly below, so getProxies is expected to return at least one
        // entry for this server name and URL.
        proxies = HttpProxyManager.getInstance().getActiveHttpProxyConfiguration().getProxies( besName, url.toExternalForm() );
        // For type 2 each proxy is tried in order. When all of them fail, the list becomes the
        // exclude array and control falls through to a direct open.
        switch ( proxies[ 0 ].getType() )
        {
        case 2:
            if ( openViaProxy() )
            {
                break;
            }
            //If no proxy works, we cannot have any proxies so just set the array to no-proxy
            //and fall through.
            proxies = HttpProxy.EXCLUDE_PROXY_ARRAY;
            // No break: the fall through into the default case is what makes the direct
            // connection.
            HttpHandlerLogger.log( 2, IPLayerLogger.getResource( "PROXY_FAILED_CONNECT_DIRECT" ) );
        default:
            // Otherwise connect to the server directly.
            open();
        }

        // Send the request now that the endpoint is open and ready.
        send( newRequest );
    }


    /**
     * Tries proxies in list order, making each one current before calling open(). The first that
     * connects is marked active and kept. Only an unknown host, no route and a refused connection
     * move on to the next proxy; any other exception propagates.
     */
    private boolean openViaProxy() throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException
    {
        //Try all the proxies.
        for ( int i = 0; i < proxies.length; i++ )
        {
            // Set before open(), because createServerConnection reads the proxy host and ports
            // through currentProxy.
            currentProxy = proxies[ i ];
            try
            {
                open();
                //Mark it as active
                currentProxy.setActive( true );
                return true;
            }
            catch ( UnknownHostException e )
            {
                currentProxy.setActive( false );
                HttpHandlerLogger.log( 2, EXCEPTION_MSG_INVALID_HTTP_PROXY + ": " + IPLayerLogger.getResource( "UNKNOWN_HOST" ) + " " + proxies[ i ].getHostname() + ":" + proxies[ i ].getPort() );
            }
            catch ( NoRouteToHostException e )
            {
                currentProxy.setActive( false );
                HttpHandlerLogger.log( 2, EXCEPTION_MSG_INVALID_HTTP_PROXY + ": " + IPLayerLogger.getResource( "UNKNOWN_HOST" ) + " " + proxies[ i ].getHostname() + ":" + proxies[ i ].getPort() );
            }
            catch ( ConnectException e )
            {
                currentProxy.setActive( false );
                HttpHandlerLogger.log( 2, EXCEPTION_MSG_INVALID_HTTP_PROXY + ": " + IPLayerLogger.getResource( "CONNECTION_REFUSED" ) + " " + proxies[ i ].getHostname() + ":" + proxies[ i ].getPort() );
            }
        }
        // Every proxy failed, and each was marked inactive. currentProxy still refers to the last
        // one tried.
        return false;
    }


    /**
     * Returns true if both portNumber1 and portNumber2 indicates the same
     * port number.
     *
     * @param portNumber1
     *            Number of the first port.
     * @param portNumber2
     *            Number of the second port.
     * @return true if both portNumber1 and portNumber2 indicates the same
     *         port number.
     */
    private boolean portsEquals( int portNumber1, int portNumber2 )
    {
        portNumber1 = fixUrlPort( portNumber1 );
        portNumber2 = fixUrlPort( portNumber2 );

        return ( portNumber1 == portNumber2 ) ? true : false;
    }


    /**
     * Dispatches the response to the handler for its status class.
     *
     * @param response
     *            the response received from the server.
     * @throws IOException
     *             communication errors.
     * @throws SSLInsecureRequestException
     *             SSL non-secure exception
     * @throws SSLVerificationException
     *             SSL verifcation exception
     */
    private void responseHandler( HttpResponse response ) throws IOException, SSLInsecureRequestException, SSLVerificationException, SSLHostVerifierException
    {
        // Dispatches on the status class, so 302 / 100 = 3 goes to handler300ResponseSet. Each
        // access is logged first from the stored request, so send must have run.
        int stat = response.getStatusAsInt();
        AccessLogger.getInstance().log( pinString, request.getMethod(), request.getURL(), stat );
        switch ( stat / 100 )
        {
        case 1:
            // 100's mean hold on
            handler100ResponseSet( response );
            break;
        case 2:
            // 200's mean your OK, also may have some data.
            handler200ResponseSet( response );
            break;
        case 3:
            // 300's mean something moved, or changed, or, we need to talk to another machine.
            handler300ResponseSet( response );
            break;
        case 4:
            // some kind of user error in the request.
            handler400ResponseSet( response );
            break;
        case 5:
            // something went wrong at the server - handle the error.
            handler500ResponseSet( response );
            break;
        // Any status outside 100 to 599 raises an IOException carrying the code.
        default: /* any other status class is reported as an error */
                throw new IOException( IPLayerLogger.getResource( "INVALID_RESPONSE_CODE" ) + "[" + stat + "]" );
        }
    }


    /**
     * Send the http request.
     *
     * @param request
     *            the request to be sent.
     * @throws IOException
     *             communication errors.
     */
    public void send( HttpRequest request ) throws IOException
    {
        // Requires an open connection and a request whose isValid is true. Otherwise an
        // IOException is thrown and the stored request is left unchanged.
        if ( opened )
        {
            // Make sure we have a valid request to send out.
            if ( request.isValid() )
            {
                // Store it so we can take data off it if an error occurs.
                this.request = request;

                // If we are creating a proxy tunnel, the connection SHOULD NOT be persistent
                if ( isProxyTunnel() )
                {
                    // Through a proxy the Connection header is removed. Plain HTTP also switches
                    // the request line to the absolute URL, while HTTPS keeps the path, since the
                    // tunnel already reaches the server.
                    this.request.removeHeader( "Connection" );
                    // An http request through the proxy needs a full URI
                    // even though Host header is present
                    if ( !httpsConnection )
                    {
                        this.request.setRequestURI( this.request.getURL().toExternalForm() );
                    }
                }

                // send the Request.
                this.request.sendTransmission( aSocketBufferedOutputStream );
                // The output is buffered, so without this flush a short request could stay in the
                // buffer while the caller waits for a reply.
                aSocketBufferedOutputStream.flush();
            }
            else
            {
                throw new IOException( EXCEPTION_MSG_INVALID_HTTP_REQUEST );
            }
        }
        else
        {
            throw new IOException( EXCEPTION_MSG_HTTPCONNECTION_NOT_OPENED );
        }
    }


    /**
     * Set whether new connections follow HTTP redirections by default.
     *
     * @param new_globalFollowRedirection
     *            true if HTTP redirection should be followed by default.
     */
    public static void setGlobalFollowRedirection( boolean new_globalFollowRedirection )
    {
        // Affects only objects built afterwards, because each constructor copies the value once.
        globalFollowRedirection = new_globalFollowRedirection;
    }


    /**
     * Set whether this connection follows HTTP redirections.
     *
     * @param new_instanceFollowRedirection
     *            true if HTTP redirection should be followed
     */
    public void setInstanceFollowRedirection( boolean new_instanceFollowRedirection )
    {
        instanceFollowRedirection = new_instanceFollowRedirection;
    }


    /**
     * Set instance host name for this object
     * @param instanceHostName host name as a string.
     */
    public void setInstanceHostName( String instanceHostName )
    {
        // Clean-Up hostname first
        if ( instanceHostName != null )
        {
            // For example, a blank string becomes null and "h " becomes "h", so callers can test
            // for null alone.
            instanceHostName = instanceHostName.trim();
            if ( instanceHostName.length() == 0 )
            {
                instanceHostName = null;
            }
        }
        this.instanceHostName = instanceHostName;
    }


    /**
     * Set instance port number for this object.
     * @param instancePortNumber port number as an int.
     */
    public void setInstancePortNumber( int instancePortNumber )
    {
        this.instancePortNumber = instancePortNumber;
    }


    /**
     * Set the time out value in milliseconds before the
     * Connection times out.
     * @param timeOut
     *            timeout value in milliseconds.
     */
    public void setTimeOut( int timeOut )
    {
        // Read by createServerConnection, so it must be set before open to apply to the socket.
        this.timeOut = timeOut;
    }


    /**
     * Set the connection type to SSL or not.
     * @param secure
     *            a boolean indicating whether connection is secure.
     */
    public void setSecureConnection( boolean secure )
    {
        // open(HttpRequest) uses the current value to ask for the URL once, then overwrites it
        // from the URL's scheme.
        httpsConnection = secure;
    }


    /**
     * Allow the connection to recieve SSL certificates
     * even if they are not trusted.
     * <P>
     * SHALL true if no trust verification is needed on the SSL certificate chain
     * </P>
     * @param trust
     */
    public void setInstanceTrustAll( boolean trust )
    {
        instanceCertTrustAll = trust;
    }


    /**
     * Allow the connection to recieve or not recieve untrusted SSL certificates.
     * Only the first call takes effect.
     * <P>
     * SHALL true if no trust verification is needed on the SSL certificate chain
     * </P>
     * @param trust
     *            whether this connection accepts all SSL certificates or not.
     */
    public void setGlobalCertTrustAll( boolean trust )
    {
        // Only the first call counts, whatever value it sets. For example, calling with false and
        // then with true leaves false.
        if ( !initializedGlobalParam )
        {
            globalCertTrustAll = trust;
            initializedGlobalParam = true;
        }
    }


    /**
     * Set the hostname verifier used when checking SSL connections.
     * @param verifier
     */
    public static void setHostnameVerifier( HostnameVerifier verifier )
    {
        // Static, so the new verifier applies to every instance from its next certificate check
        // onward.
        hostnameVerifier = verifier;
    }


    /**
     * Return the hostname verifier used when checking SSL connections.
     * @return the hostname verifier.
     */
    public static HostnameVerifier getHostnameVerifier()
    {
        return hostnameVerifier;
    }


    /**
     * Initialize the maxNumberOfRedirections based on RimPublicProperties value.
     */
    private void initMaxNumOfRedirect()
    {
        try
        {
            // The property is read as text with "20" as the default. "5" allows five followed
            // redirects, and a non-numeric value such as "abc" falls back to 20.
            maxNumberOfRedirections = Integer.parseInt( RimPublicProperties.getInstance().getProperty( "Http.conn.maxNumOfRedirect",
                                                                                                       Long.toString( DEFAULT_HTTP_CONN_MAX_REDIRECT ) ) );
        }
        catch ( NumberFormatException numberFormatException )
        {
            maxNumberOfRedirections = DEFAULT_HTTP_CONN_MAX_REDIRECT;
        }
    }


    /**
     * Fetch pinstring
     * @return pinString value
     */
    public String getPinString()
    {
        return pinString;
    }


    /**
     * Allow setting of pinString
     * @param pinString
     *            , a String value that needs to be set
     */
    public void setPinString( String pinString )
    {
        // Should be set before open, so that authorization, storage lookups and logging use the
        // right device.
        this.pinString = pinString;
    }


    /**
     * Fetches the associated Connection ID for this HttpConnection
     * @return the associated Connection ID
     */
    public int getConnectionId()
    {
        return connectionId;
    }


    /**
     * Sets the associated Connection ID for this HttpConnection
     * @param new_connectionId
     *            Connection ID for this HttpConnection
     */
    public void setConnectionId( int new_connectionId )
    {
        connectionId = new_connectionId;
    }


    /**
     * Fetches the value for using Client Cookies in Proxy Connections
     * @return the value for using Client Cookies in Proxy Connections
     */
    public boolean isUseCookies()
    {
        return useCookies;
    }


    /**
     * Sets the value for using Client Cookies in Proxy Connections
     * @param new_useCookies
     *            true if client cookies should be used in a proxy connection
     */
    public void setUseCookies( boolean new_useCookies )
    {
        // Overrides the CookieSupport property read in the constructor. handle302 reads the value
        // on each redirect.
        useCookies = new_useCookies;
    }


    public boolean hasRedirectionOccurred()
    {
        // Stays true after any followed redirect until the caller resets it.
        return hasRedirectionOccurred;
    }


    public void setRedirectionOccurred( boolean new_hasRedirectionOccurred )
    {
        hasRedirectionOccurred = new_hasRedirectionOccurred;
    }
}
