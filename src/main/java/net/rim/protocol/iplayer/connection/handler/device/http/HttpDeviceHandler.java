/*
 * Forwards HTTP requests from a device to origin servers and returns the response. fetch builds a
 * GET from a URL and passes it to handleRequest. handleRequest runs prepareRequest to rewrite
 * headers, resolve the target URL and apply authentication and cookies, sends the request through
 * the transport, and turns connection failures into error responses. processResponse then applies
 * cookies, status handling and optional transcoding, and stop is called after each request.
 * configure must run before use, because it creates the transport and loads the per-device storage
 * that later steps read and update.
 */
package net.rim.protocol.iplayer.connection.handler.device.http;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.PrivilegedActionException;
import java.util.HashSet;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpConnection2;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.security.tls.TlsContexts;
import net.rim.security.trust.TrustException;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.jobpool.JobThread;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.ietf.jgss.GSSException;
import net.rim.shared.service.log.LogService;

/**
 * This class implements an HTTP protocol handler, which redirects requests 
 * from the BlackBerry device to an HTTP server.
 */
public class HttpDeviceHandler extends DeviceHttpHandler
{
    private final String deviceId2;
    /**
     * Fixed at construction. When false, the Content-Transcoder header, Accept filtering and
     * response transcoding are all skipped.
     */
    private final boolean transcodingEnabled;
    
    /**
     * Constructor with transcoding disabled.
     */
    public HttpDeviceHandler (String id)
    {
        this(id, false);
    }
    
    /**
     * Constructor allows transcoding to be enabled or disabled.
     */
    public HttpDeviceHandler ( String id, boolean trans )
    {
        deviceId2 = id;
        transcodingEnabled = trans;
    }
    
    /**
     * This method handles the GET requests coming from the BlackBerry device.
     * @param url URL provided with the GET request.
     * @param acceptString String of accept fields.
     * @throws IOException If I/O error occurs.
     * @return Retrieved representation
     */
    public HttpResponse get2(final URL url, String acceptString) 
        throws IOException
    {
        return fetch(url, acceptString, null);
    }
    
    /**
     * This method checks if the received request URL is a valid HTTP URL, and in that case, proceeds and handles the request.
     * @param url URL provided with the GET request.
     * @param acceptString String of accept fields.
     * @param headers Request whose headers are copied, or null.
     * @throws IOException If I/O error occurs.
     * @return Retrieved representation
     */
    public HttpResponse fetch(final URL url, String acceptString, HttpRequest headers) throws IOException
    {
        // Check if the URL is a valid one. If yes, set the necessary properties 
        // to process the request.
        String protocol = url.getProtocol();
        
        // Only http and https are accepted, compared without regard to case. Any other scheme
        // fails before the transport is touched.
        if ( !"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol) )
        {
            throw new IOException(HttpLog.getResource("INVALID_RESOURCE_URI_SCHEME") + " " + protocol);
        }
        
        // The scheme sets the secure flag, which prepareRequest later uses to pick the URL scheme
        // and the https-only trust and redirect handling.
        secure = "https".equalsIgnoreCase(protocol);
        httpTransport.setSecure(secure);
        
        HttpRequest request = getRequest();
        
        // Copy headers from caller
        if ( headers != null )
        {
            // Caller headers are copied first, so the Host, Accept and User-Agent values below are
            // applied after them.
            request.copyHeadersFrom(headers, true);
        }
        
        request.setMethod("GET");
        // A version already present on the request is kept; only a missing one defaults to
        // HTTP/1.1.
        if ( request.getVersion() == null )
        {
            request.setVersion("HTTP/1.1");
        }
        
        String path = url.getPath();
        String query = url.getQuery();
        String ref = url.getRef();
        
        //  Re-build URL path so that the reference is OK as well
        if ( query != null && query.length() > 0 )
        {
            path += "?" + query;
        }
        
        if ( ref != null && ref.length() > 0 )
        {
            path += "#" + ref;
        }
        
        request.setRequestURI(path);
        // Host carries the URL authority, including any port; prepareRequest later splits it back
        // into hostname and port.
        request.setHeader(new HttpHeader("Host", url.getAuthority()));
        request.setHeader(new HttpHeader("Accept", acceptString));
        request.setHeader(new HttpHeader("User-Agent", "MDS_" + Version.getVersionString()));
        
        //need to remove proxy-authorization
        request.removeHeader("Proxy-Authorization");
        // With both credential headers removed, prepareRequest finds no authorization header and
        // skips its authentication step for fetched URLs.
        request.removeHeader("Authorization");
      
        return handleRequest(request);
    }

    @Override
    public HttpResponse handleRequest(HttpRequest request) throws IOException
    {
        // Kept in a field because processResponse reads it later when parsing cookies.
        currentRequest = request;

        // Add HTTP request/URI information on the current working
        // thread to aid in debugging thread state.
        //
        Thread thread = Thread.currentThread();
        if (thread instanceof JobThread)
        {
            JobThread jobThread = (JobThread) thread;
            StringBuilder builder = new StringBuilder();

            builder.append(currentRequest.getMethod());
            builder.append(' ');
            builder.append(secure ? "https://" : "http://");
            builder.append(currentRequest.getRemoteHost());
            builder.append(currentRequest.getRequestURI());
          
            jobThread.setJobName(builder.toString());
        }
        
        HttpResponse response = getResponse();
        try {
	        // This return happens inside the try, so a handler that is not running hands back the
	        // blank response without contacting any server, processing the response or calling
	        // stop.
	        if ( !running )
	        {
	            return response;
	        }
	        
	        if ( deviceId == null )
	        {
	            // Normalized to empty so the transport storage key and later string use never see
	            // null.
	            deviceId = "";
	        }
	        
	        // A non-null result here is an error reply already built by prepareRequest, and it is
	        // passed on without contacting the server.
	        response = prepareRequest(currentRequest);
	        
	        if ( response == null )
	        {
		        currentRequest.setSecure(httpTransport.isSecure());
		        
		        // The device id is set as the transport's storage key before the transport
		        // prepares the request.
		        httpTransport.setStorageKey(deviceId);
		        httpTransport.prepareRequest(currentRequest);
		        authScheme = httpTransport.getProxyUsername();
		        authRealm = httpTransport.getProxyPassword();
		
		        // A fresh response receives a copy of what the transport read. An invalid result
		        // becomes a server error naming the target host.
		        response = getResponse();
		        response.copyFrom(httpTransport.readResponse());
	        	
		        if ( !response.isValid() )
		        {
		            sendServerError(response, LogHelper.getResource("BAD_RESPONSE")+ " [" + httpTransport.getInstanceHostname() + "]");
		        }
	        }
	    }
        //  If one of these exceptions is thrown, it generally means there
        //  was a problem opening the socket connection.
        catch (UnknownHostException e)
        {
            response = getResponse();
            // When a proxy is configured the failure is blamed on it, logged as a warning and
            // reported without details. Otherwise the reply names the origin host and port.
            if ( httpTransport.isHttpProxy() )
            {
                HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_HTTP_PROXY")+ ": " + 
                              LogHelper.getResource("UNKNOWN_HOST")+ " " + httpTransport.getProxyHostname() + ":" + httpTransport.getProxyPort());
                sendBadRequest(response,LogHelper.getResource("INVALID_HTTP_PROXY"));
            }
            else
            {
                sendBadRequest(response, LogHelper.getResource("UNKNOWN_HOST") +" " +httpTransport.getInstanceHostname()+ ":" + httpTransport.getInstancePort());
            }
        }
        catch (NoRouteToHostException e)
        {
            response = getResponse();
            // An unreachable route is treated exactly like an unknown host.
            if ( httpTransport.isHttpProxy() )
            {
                HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_HTTP_PROXY")+ ": " + 
                              LogHelper.getResource("UNKNOWN_HOST")+ " " + httpTransport.getProxyHostname() + ":" + httpTransport.getProxyPort());
                sendBadRequest(response, LogHelper.getResource("INVALID_HTTP_PROXY"));
            }
            else
            {
                sendBadRequest(response, LogHelper.getResource("UNKNOWN_HOST") +" " + httpTransport.getInstanceHostname()+ ":" + httpTransport.getInstancePort());
            }
        }
        catch (ConnectException e)
        {
            response = getResponse();
            // A refused connection follows the same proxy-or-origin split, with a
            // connection-refused message.
            if ( httpTransport.isHttpProxy() )
            {
                HttpLog.log(LogService.LEVEL_WARN, LogHelper.getResource("INVALID_HTTP_PROXY")+ ": " + 
                              LogHelper.getResource("CONNECTION_REFUSED") + " " + httpTransport.getProxyHostname() + ":" + httpTransport.getProxyPort());
                sendBadRequest(response, LogHelper.getResource("INVALID_HTTP_PROXY"));
            }
            else
            {
                sendBadRequest(response, LogHelper.getResource("CONNECTION_REFUSED") + " " + httpTransport.getInstanceHostname()+ ":" + httpTransport.getInstancePort());
            }
        }
        catch (SocketException e)
        {
            // Other socket errors are reported with their own message, with no proxy distinction.
            response = getResponse();
            sendBadRequest(response, LogHelper.getResource("SOCKET_EXCEPTION") + " " + e.getMessage());
        }
        //  The wrapped cause may be one of the exceptions handled above.
        catch (PrivilegedActionException e)
        {
            response = getResponse();
            // The transport's failure may arrive wrapped in a privileged action. The cause is
            // unwrapped and mapped like the direct cases, but the reply always names the origin
            // host, never the proxy.
            Exception cause = e.getException();
            if ( cause instanceof UnknownHostException
                    || cause instanceof NoRouteToHostException )
            {
                sendBadRequest(response, LogHelper.getResource("UNKNOWN_HOST") +" " +httpTransport.getInstanceHostname()+ ":" + httpTransport.getInstancePort());
            }
            else if ( cause instanceof ConnectException )
            {
                sendBadRequest(response, LogHelper.getResource("CONNECTION_REFUSED")+ " " + httpTransport.getInstanceHostname()+ ":" + httpTransport.getInstancePort());
            }
            else
            {
                // Causes that are not recognized become a server error, and both the wrapper's and
                // the cause's stack traces are logged.
                sendServerError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION")+ " " + cause.getMessage());
                HttpLog.logStackTraceOfThrowable(e);
                HttpLog.logStackTraceOfThrowable(cause);
            }
        }
        catch (TrustException e)
        {
            // Trust and TLS failures are not turned into replies. They are converted to TLS alert
            // exceptions and thrown to the caller, which skips the response processing below.
            throw TlsContexts.toTlsAlert(e);
        }
        catch (SSLException e)
        {
            // This catch must stay ahead of the IOException catch: SSLException is an IOException
            // and would otherwise be reported as a socket error.
            throw TlsContexts.toTlsAlertFromException(e);
        }
        catch (IOException e)
        {
            response = getResponse();
            // Any remaining I/O failure, including a MalformedURLException from prepareRequest,
            // becomes a bad-request reply.
            sendBadRequest(response, LogHelper.getResource("SOCKET_EXCEPTION")+ " " + e.getMessage());
        }
        catch (SecurityException e)
        {
            // Security refusals are logged at debug level with the device id, and the message is
            // returned to the device.
            HttpLog.log(LogService.LEVEL_DEBUG, deviceId + ' ' + e.getMessage());
            response = getResponse();
            sendBadRequest(response, e.getMessage());
        }
        catch (Throwable e)
        {
            e.fillInStackTrace();
            HttpLog.logStackTraceOfThrowable(e);
            response = getResponse();
            // Anything else, such as a NumberFormatException from a bad Host port, becomes a
            // generic server error.
            sendServerError(response, LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"));
        }
        
        // Runs for successful and mapped-error replies alike. The proxy host is resolved to an
        // address, and when lookup fails the name itself is used.
        proxyHostname = httpTransport.getProxyHostname();
        String ipAddress;
        
        try
        {
            ipAddress = InetAddress.getByName(proxyHostname).getHostAddress();
        }
        catch (Exception t)
        {
            ipAddress = proxyHostname;
        }

        authHost = "HOST@" + (ipAddress != null ? ipAddress : "") + ":" + httpTransport.getProxyPort();
        
        processResponse(response);
        // stop is called after every completed request, in line with the Connection: close header
        // that prepareRequest adds.
        stop();
        return response;
    }
    
    /**
     * Returns null when the request is ready to send, or an error response that handleRequest
     * returns unchanged. Along the way it sets url, acceptHeaderValue, the transcoder fields and
     * the cookie and authentication flags on the handler.
     */
    private HttpResponse prepareRequest(HttpRequest request) throws MalformedURLException, PrivilegedActionException, GSSException, HttpContentTranscoderException
    {
        if ( request.isValid() )
        {
            String hostname, authority;
            int port;
            
            HttpHeader hostHeader = request.getHeader("Host");
            // A non-blank Host header names the target, with the transport's instance host and
            // port as defaults. If Host is missing or blank, the request URI must itself be
            // absolute, or MalformedURLException reaches handleRequest as an I/O bad-request
            // reply.
            if ( hostHeader != null )
            {
                authority = hostHeader.getValue().trim();
                
                if ( authority.length() != 0 )
                {
                    hostname = httpTransport.getInstanceHostname();
                    port = httpTransport.getInstancePort();
                
                    // Example: "example.com:8443" yields host example.com and port 8443, while
                    // "example.com" keeps the default port. A non-numeric port throws
                    // NumberFormatException.
                    StringTokenizer badGuy = new StringTokenizer(authority, ":");
                    if ( badGuy.hasMoreTokens() )
                    {
                        hostname = badGuy.nextToken();
                        
                        if ( badGuy.hasMoreTokens() )
                        {
                            port = Integer.parseInt(badGuy.nextToken());
                        }
                    }
                    
                    if ( secure )
                    {
                        url = new URL("https", hostname, port, request.getRequestURI());
                    }
                    else
                    {
                        url = new URL("http", hostname, port, request.getRequestURI());
                    }
                    
                    // Device identity headers go only to hosts that matchesHeaderDomain accepts.
                    // For other hosts, any device id or email headers the client sent are removed.
                    if ( deviceId != null && deviceId.length() != 0 && hostname != null 
                            && matchesHeaderDomain(hostname) )
                    {
                        // check which device headers to add
                        boolean test = (headerFlags & 0x01) != 0;
                        boolean email = (headerFlags & 0x02) != 0;
                        boolean guid = (headerFlags & 0x04) != 0;
                        String uemail = null;

                        // email of device, falls back to the device id
                        if ( email )
                        {
                            uemail = DeviceMappings.getInstance().getEmail2(deviceId);
                            if ( uemail == null )
                            {
                                test = true;
                            }
                            else
                            {
                                HttpHeader rhd1 = new HttpHeader("Rim-device-email", uemail);
                                request.putHeader(rhd1);
                            }
                        }
                        
                        // deviceId
                        if ( test )
                        {
                            HttpHeader rhd2 = new HttpHeader("Rim-device-id", deviceId);
                            request.putHeader(rhd2);
                        }
                        
                        // guid
                        if ( guid )
                        {
                            HttpHeader rhd3 = new HttpHeader("Rim-device-guid", RimPublicProperties.getInstance().getProperty("SRP.GUID"));
                            request.putHeader(rhd3);
                        }
                    }
                    else
                    {
                        // Remove device headers on non-domain traffic
                        request.removeHeader("Rim-device-id");
                        request.removeHeader("Rim-device-email");
                    }
                }
                else
                {
                    // Empty host header, should be considered an absolute request
                    url = new URL(request.getRequestURI());
                }
            }
            else
            {
                // No host header, should be considered an absolute request
                url = new URL(request.getRequestURI());
            }
            
            // We are sending back only 1-request per connection, so we should set Connection: close
            
            if ( !request.hasHeader("Connection") )
            {
                // Each connection carries a single request, so Connection: close is added unless
                // the client already set a Connection value.
                HttpHeader connectionHeader = new HttpHeader("Connection", "close");
                request.setHeader(connectionHeader);
            }
            
            request.setHeader(new HttpHeader("Via", viaPrefix + mdsPrefix + Version.getVersionString()));
            
            if ( secure )
            {
                // For https, if the exact Host value, port included, is in the device's
                // InstanceTrustStore set, the request is marked to trust the server certificate.
                if ( request.hasHeader("Host") )
                {
                    String key = request.getHeader("Host").getValue();
    
                    // Pick up trusted servers from the device storage
                    DeviceStorageRecord storeRec = storage.get("InstanceTrustStore");
    
                    if ( storeRec != null && ((HashSet) storeRec.getData()).contains(key) )
                    {
                        // Set request to trust cert
                        request.setInstanceCertTrustAll(true);
                    }
                }
    
                // only allow redirection if x-rim-redirect-https exists in headers
                if ( request.getHeader("x-rim-redirect-https") == null )
                    httpTransport.setFollowRedirects(false);
                else
                {
                    // Over https, redirects are followed only when the client sends
                    // x-rim-redirect-https. That marker header is stripped so it is not forwarded.
                    httpTransport.setFollowRedirects(true);
                    request.removeHeader("x-rim-redirect-https");
                }
                
                // Plain http never reaches this point, so it leaves the transport's trust setting
                // untouched.
                httpTransport.setTrustAll(request.getInstanceCertTrustAll());
            }
    
            HttpHeader acceptHeader = request.getHeader("Accept");
            if ( acceptHeader != null )
            {
                acceptHeaderValue = acceptHeader.getCombinedValues();
    
                if ( acceptHeaderValue != null && acceptHeaderValue.length() == 0 )
                {
                    // do not allow empty field for Accept
                    acceptHeaderValue = "*/*";
                    HttpHeader theHeader = new HttpHeader("Accept", acceptHeaderValue);
                    request.putHeader(theHeader);
                }
                else if ( cookieSupport
                        && (acceptHeaderValue.indexOf("application/x-javascript") >= 0 || acceptHeaderValue.indexOf("application/vnd.rim.jscriptc") >= 0) )
                {
                    // cookies can cause problems with javascripts
                    cookieSupport = false;
                }
            }
            else
            {
                acceptHeaderValue = "*/*";
                HttpHeader theHeader = new HttpHeader("Accept", acceptHeaderValue);
                request.putHeader(theHeader);
            }
    
            acceptHeaderValue = acceptHeaderValue.trim();
    
            // store the x-rim-gw-properties in devicestorage
            HttpHeader gwHeader = request.getHeader("x-rim-gw-properties");
            if ( gwHeader != null )
            {
                String key = gwHeader.getValue();
    
                // A new record is added only when none is stored yet or the stored string differs
                // from the header value.
                DeviceStorageRecord gwRec = storage.get("GWProperties");
                if ( gwRec == null || !((String) gwRec.getData()).equals(key) )
                {
                    gwRec = new DeviceStorageRecord("GWProperties", key);
                    storage.add(gwRec);
                }
            }
            
            if ( transcodingEnabled )
            {
	            // check for Content-Transcoder header 
	            HttpHeader transcoderHeader = request.getHeader("Content-Transcoder");
	            if ( transcoderHeader != null )
	            {
	                // The header is consumed here and not forwarded; its value names the
	                // transcoder.
	                request.removeHeader(transcoderHeader);
	                
	                transcoderName = transcoderHeader.getValue();
	                if ( transcoderName == null )
	                {
	                    HttpResponse badResponse = getResponse();
	                    sendBadRequest(badResponse, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST")+ "[" + transcoderName + "]");
	                    return badResponse;
	                }
	            }
	            
	            String trans = null; 
	            if ( transcoderName != null ) 
	            { 
	                trans = transcoderName; 
	            } 
	
	            if ( trans != null ) 
	            { 
	                // An unknown transcoder name is answered with a bad request. Otherwise the
	                // transcoder is given the target URL and may rewrite the outgoing request.
	                transcoder = HttpContentTranscodersList.create(trans); 
	                
	                if ( transcoder == null ) 
	                { 
	                    HttpResponse response = getResponse();
	                    sendBadRequest(response, LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST")+ "[" + trans + "]");
	                    return response;
	                } 
	    
	                transcoder.setURL(url);
	                transcoder.transcodeDevice(request, null);
	            } 
	            
	            // build the HTTP Accept header for non-transcoded requests.
	            if ( transcoderName == null )
	            {
	                // Requests without a transcoder have their Accept header filtered instead.
	                filterAcceptHeader(request);
	            }
            }
    
            // A true x-rim-authentication-passthrough turns authentication off and false turns it
            // on, overriding the configured default. Authorization takes precedence over
            // Proxy-Authorization.
            HttpHeader authHeader = null;
            // check the authentication passthrough flag
            if ( request.hasHeader("x-rim-authentication-passthrough") )
                authSupport = !(request.getHeader("x-rim-authentication-passthrough").getValueAsBoolean());
            // check origin host authorization       
            if ( request.hasHeader("Authorization") )
            {
                authHeader = request.getHeader("Authorization");
            }
            else if ( request.hasHeader("Proxy-Authorization") )
            {
                authHeader = request.getHeader("Proxy-Authorization");
            }
    
            // authenticate if header is set
            if ( authHeader != null && authSupport )
            {
                // authenticate returns fault text on failure. In that case restoreOrUnauthorized
                // builds the reply and the request is never sent.
                String fault = authenticate(authHeader, request);
    
                if ( fault != null )
                {
                    HttpResponse badResponse = getResponse();
                    restoreOrUnauthorized(badResponse, fault);
                    return badResponse;
                }
            }
            
            // Runs after the Accept check, which may already have cleared cookieSupport.
            addCookies(request);
        }
        else
        {
            HttpResponse response = getResponse();
            // A request that fails validation gets a bad-request reply naming the device id.
            sendBadRequest(response,LogHelper.getResource("BAD_REQUEST_BB")+ " [" + deviceId + "]");
            return response;
        }
        
        return null;
    }
    
    private void processResponse(HttpResponse response)
            throws IOException
    {
        // With cookie support on, the device's cookie store is created in storage on first use and
        // reused afterwards.
        DeviceStorageRecord csRec = storage.get("CookieStore");
        CookieStore2 cs = null;
        if ( cookieSupport )
        {
            if ( csRec == null )
            {
                // save cookie store in storage
                cs = new CookieStore2(deviceId);
                csRec = new DeviceStorageRecord("CookieStore", cs);
                storage.add(csRec);
            }
            cs = (CookieStore2) csRec.getData();
            // Set-Cookie headers go into the store and are removed both before and after
            // dispatchByStatus, so the device never receives them.
            cs.parseSetCookieHeader(currentRequest, response);
            response.removeHeader("set-cookie");
            response.removeHeader("set-cookie2");
        }
    
        dispatchByStatus(response);
    
        // handle any set-cookies
        if ( cookieSupport )
        {
            cs.parseSetCookieHeader(currentRequest, response);
            response.removeHeader("set-cookie");
            response.removeHeader("set-cookie2");
        }
    
        // Transcoding is only activated when body is detected,
        // this will prevent cases where servers forget to set 
        // the content length.
        if ( transcodingEnabled && response.hasContent() )
        {
            transcodeContent(response);
        }
    }
    
    /* Method to initialize the handler
     */
    public void initialize()
    {
        // no device identifier
        configure(null, 0);
    }
    
    
    /**
     * Must run before any request. It creates the transport, reads timeouts and feature flags from
     * configuration, and loads the device's storage. Without configuration, no transport is
     * created and running is not set. Storage is fetched in both cases, with a null device id when
     * called from initialize.
     */
    public void configure(String deviceIdentification, int connectionId)
    {
        RimPublicProperties config = RimPublicProperties.getInstance();
        
        setDeviceIdentificationString(deviceIdentification);
        setConnectionId(connectionId);
        
        if ( config != null )
        {            
            // http configs
            httpTransport = new HttpConnection2();
            // secure carries over from the handler's current state; fetch sets it again for each
            // request.
            httpTransport.setSecure(secure);
            running = true;

            // See if we need to set a custom system timeout value
            httpTransport.setTimeOut(config.getIntProperty("application.handler.http.server.connection.timeout", serverTimeout));
            // The read timeout defaults to serverTimeout and the connect timeout to 7000. The
            // authentication timeout defaults to 60 * 60 * 1000 = 3,600,000, one hour in
            // milliseconds.
            httpTransport.setConnectTimeout(RimPublicProperties.getInstance().getIntProperty("application.handler.http.server.connect.timeout", 7000));
            cookieSupport = config.getBooleanProperty("application.handler.http.CookieSupport", false);
            authSupport = config.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
            timeoutMillis = config.getLongProperty("application.handler.http.AuthenticationTimeout", 60 * 60 * 1000);
        }
        else
        {
            // if there is no configuration files, then lets set these to false
            cookieSupport = false;
            authSupport = false; // it won't do anything if this is false
        }

        // get storage for the device
        storage = DeviceStorage.getDeviceStorageFor(deviceIdentification);
    }

    public void setTimeout(final int timeOut)
    {
        // Valid only after configure has created the transport, as is setConnectTimeout.
        httpTransport.setTimeOut(timeOut);
    }

    
    public void setConnectTimeout(final int connectTimeout)
    {
        httpTransport.setConnectTimeout(connectTimeout);
    }

}
