package net.rim.protocol.iplayer.connection.handler.device.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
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
import net.rim.ippp.gss.GssManagerImpl;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderDeviceIOException;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.connection.handler.AuthorizationHandler;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.ContentTypeInterpreter;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpConnection;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLogger;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogConstants;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogger;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLHostVerifierException;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLInsecureRequestException;
import net.rim.protocol.iplayer.connection.handler.device.https.SSLVerificationException;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.device.exception.DeviceIOException;
import net.rim.protocol.iplayer.exception.ProxyException;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.httpcompression.HttpCompressionManager;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.tcp.TCPConnection;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.utilities.base64.Base64;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

////////////////////////////////////////////////////////////////////////////////
/**
 * Core logic for handling an http connection
 */
public class Core implements HttpConnectionHandler, Runnable, AuthorizationHandler
{       
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * List of available transfer codings
     */
    protected static ArrayList listOfTransfareEncodings;

    /**
     * HTTP 1.X protocol particle
     */
    protected final static String HTTP_VERSION_1_PREFIX = "HTTP/1.";

    /**
     * HTTP protocol version 1.0 trailer
     */
    protected final static String HTTP_VERSION_10_TRAILER = "HTTP/1.0";

    /**
     * HTTP protocol version 1.1 trailer
     */
    protected final static String HTTP_VERSION_11_TRAILER = "HTTP/1.1";

    /**
     * Exception information
     */
    protected final static String EXCEPTION_SSL_STATIC_INTERNAL_CERT_ERROR = "Access Denied: Insecure SSL Request";
    protected final static byte EXCEPTION_SSL_STATUS_CODE_INSECURE_REQUSET = 0x7D; //125
    protected final static byte EXCEPTION_SSL_STATUS_CODE_CERT_CHAIN = 0x7E; //126
    protected final static byte EXCEPTION_SSL_STATUS_CODE_HOST_VERIFIER = (byte) 0x80; //-128
    protected final static byte EXCEPTION_SSL_STATUS_CODE_GENERAL = 0x7C; //124

    /**
     * Prefix of the x-rim-authenticate header value.
     */
    protected static final String AUTHENTICATE_PREFIX = "domain=";
    protected String poolThreadName;

    private static final int HEADER_SIZE = 2048;

    /**
     * The following declared DOWN bound Proxy information
     */
    protected static String _downBoundProxyServiceName;
    protected static String _downBoundProxyHostName;

    private DataInputStream deviceInputStream;

    private DataOutputStream deviceOutputStream;

    /**
     *The device storage for this handler
     */
    protected DeviceStorageInterface _storage; // Ex: CookieStore, trusted hosts HashSet.

    /**
     *The Device connection for this handler
     */
    private DeviceConnectionInterface _deviceConnection;
    
    /**
     * URL requested by the application over the current connection
     */
    protected URL url;

    /**
     *true indicates if this handler supports cookies.
     */
    protected boolean _useCookies;

    /**
     *true indicates if this handler supports authentication.
     */
    protected boolean _useAuthentication = true;

    /**
     * Flag indicating whether user names should be passed to the endpoint server in the SRP namespace or in PIN format.    */
    protected static boolean _userIdAddressing = false;

    /**
     * Defines the max time for doing authentication between the device and server.
     */
    protected long _authenticationTimeout = 3600000;//Default to an hour.

    /**
     * Defines the Transcoder name requested by the application
     */
    protected String applicationRequestedTranscoderName;

    /**
     * The String representation of the 'Accept' line
     */
    protected String requestAcceptLine;

    /**
     * Holds a reference to the current content transcoder
     */
    protected HttpContentTranscoder httpContentTranscoder;
    
    /**
     * Maximum number of allowed redirections
     */
    private int maxNumberOfRedirections = 3;

    /**
     * Maximum number of authentication round trips (Content & Proxy)
     */
    private int maxNumberOfAuthentications = 6 * maxNumberOfRedirections;

    /**
     * The default device connection time out 
     */
    protected static int defaultDeviceConnectionTimeOut = 120000;

    /**
     * The default server connection time out 
     */
    protected static int defaultServerConnectionTimeOut = 120000;
    
    /**
     * HTTP client & server connection handler. 
     */
    protected HttpConnection httpConnection;

    /**
     * Received request from the device
     */
    protected HttpRequest request;

    /**
     * The 'Accept' header received from the device before it was modified
     */
    protected HttpHeader deviceAcceptHeader;

    /**
     * Flag indicating whether the thread should continue to process messages
     */
    protected boolean shouldContinue = true;

    /**
     * HTTP/Negotiate(SPNEGO) Definitions
     */
    private static String defaultKerberosRealm;
    private static String defaultNTLMDomain;

    /**
     * Reference to the servlet response connected to this http client
     */
    private HttpServletResponse servletResponse;

    /**
     * Flag for HTTPS vs. HTTP
     */
    protected boolean secureConnection = false;

    /**
     * GSS Context for both client and server
     */
    private GSSContext _gssContext; // this contains either Origin or Proxy
    private GSSContext _gssOriginContext;
    private GSSContext _gssProxyContext;
    
    /**
     * The HTTP 401 sent from origin server in reply to the first request sent to originServer with no auth credential
     */
    private HttpResponse _initSignOnResponse;
    
    /**
     * Device Identification String for this handler
     */
    protected String deviceIdentificationString;

    /**
     * Device connection id string for a connection
     */
    protected int deviceConnectionId;

    /**
     * Device profile (UAProf) matching pattern, i.e. .../uaprof/9000/4.2.1.rdf
     */
    private static Pattern UAProfMatchingPattern =
        Pattern.compile("http://www\\.blackberry\\.net/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf");

    /**
     * Host patterns for which the device headers may be added
     */
    private static Vector hostsToAllowHeader = null;

    /**
     * Filter Values to only allow specific values to be populated as a header
     */
    protected static byte allowHeaderMask = 0x00;

    /**
     * Special Value to check in the commandline to allow the device's PIN to be inserted as a header
     */
    final static int ALLOW_HEADER_PIN = 0x01;

    /**
     * Special Value to check in the commandline to allow the device's email to be inserted as a header
     */
    final static int ALLOW_HEADER_EMAIL = 0x02;

    /** 
     * Constant identifying the literal value 'pin' 
     */
    protected static String PIN = "pin";

    /** 
     * Constant identifying the literal value 'email' 
     */
    protected static String EMAIL = "email";

    /**
     * These are the configured ports treated as SSL ports.
     */
    protected static Vector httpsPorts = null;
    /**true indicates if a proxy credential has been configured. */
    private static boolean proxyCredentialInMDS = false;

    /**
     * Status codes of the last responses received during authentication
     */
    private int last3RC = 0;
    private int last2RC = 0;
    private int lastRC = 0;

    static
    {

        //This static block is used to initalize static members of this class

        RimPublicProperties rp = RimPublicProperties.getInstance();
        _userIdAddressing = (RimPublicProperties.getInstance().getIntProperty("SRP.capability", 0) & 1) == 1;


        HttpHandlerLogger.setLogging(rp.getBooleanProperty(
            "application.handler.http.logging",
            false));
            
        // Read the comma separated list of ports to be treated as HTTPS
        httpsPorts = new Vector();
        final String httpsPortsList = rp.getProperty("application.handler.https.ports");
        if (httpsPortsList != null)
        {
            String[] httpsPortArray = httpsPortsList.split(",");
            try
            {
	            for (int i=0; i<httpsPortArray.length; i++)
    	        {
        	        httpsPorts.add(Integer.valueOf(httpsPortArray[i]));
            	}
            }
            catch (NumberFormatException e)
            {
               //Ignore the remaining entries
            }
        }

       final String proxyUser    = rp.getProperty("application.handler.http.proxyUser");
       final String proxyPass    = rp.getProperty("application.handler.http.proxyPass");
       proxyCredentialInMDS = ((null != proxyUser) && (proxyUser.length() > 0)) &&
          ((null != proxyPass) && (proxyPass.length() > 0)) ? true : false;

        /**
         * Get Negotiate Protocol Information
         */
        try
        {
            // get the default Kerberos realm and NTLM domain from the login configuration
            AppConfigurationEntry[] appConfig =
                Configuration.getConfiguration().getAppConfigurationEntry("MDS_Default");
            for (int i = 0; appConfig != null && i < appConfig.length; i++)
            {
                if (appConfig[i].getLoginModuleName().equals("com.sun.security.auth.module.Krb5LoginModule"))
                {
                    defaultKerberosRealm = (String) appConfig[i].getOptions().get("defaultUserRealm");
                }
                else if (appConfig[i].getLoginModuleName().equals("net.rim.security.auth.module.ntlm.NtlmLoginModule"))
                {
                    defaultNTLMDomain = (String) appConfig[i].getOptions().get("defaultUserDomain");
                }
            }
        }
        catch (SecurityException se)
        {
            defaultKerberosRealm = null;
            defaultNTLMDomain = null;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor
     */
    public Core()
    {
        /**
         * aggregate available transfer coding in an array list 
         */
        listOfTransfareEncodings = new ArrayList();
        listOfTransfareEncodings.add("chunked");

        RimPublicProperties rp = RimPublicProperties.getInstance();

        xRimTranscodeContent = new HashSet(4);  //Most of the time it should only ever contain one or two entries (i.e. - "*/*"
        //Get the set of host filters for which the device headers are added to HTTP requests.
        if (hostsToAllowHeader == null)
        {
            hostsToAllowHeader = new Vector();

            //Get the filter values to determine what to put in the allow header value.
            {
                
                final String allowValues = rp.getProperty("application.handler.http.header");
                if (allowValues != null)
                {
                    //Expect the comma seperated values in any order
                    String[] values = allowValues.split(",");
                    for (int i=0; i<values.length; i++)
                    {
                        if (values[i].equals(PIN))
                        {
                            allowHeaderMask |= ALLOW_HEADER_PIN;
                        }
                        else if (values[i].equals(EMAIL))
                        {
                            allowHeaderMask |= ALLOW_HEADER_EMAIL;
                        }
                    }
                    //Start building up the list of domains to insert the added header to.
                    final String domains = rp.getProperty("application.handler.http.header.domain");
                    hostsToAllowHeader = new Vector();
                    if (domains == null)
                        hostsToAllowHeader.addElement(Pattern.compile(".*"));
                    else 
                    {
                        StringTokenizer st = new StringTokenizer(domains,";");
                        while (st.hasMoreTokens())
                        {
                            try
                            {
                                hostsToAllowHeader.addElement(Pattern.compile((String)st.nextElement()));
                            }
                            catch (PatternSyntaxException pe)
                            {
                                IPLayerLogger.log(4,
                                                  pe.getMessage()
                                                  );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Filter out requests to domains for a new header to be added.
     * @param hostname The hostname to check in the match list
     * @return true if the header should be added, and false if not.
     */
    protected boolean isAllowedHeaderForHost(final String hostname)
    {
        //If in doubt return false.
        if ((hostsToAllowHeader == null) || (hostsToAllowHeader.isEmpty()))
        {
            return false;
        }
        int cnt  = hostsToAllowHeader.size();
        for (int i=0; i<cnt; i++)
        {
            Pattern p = (Pattern) hostsToAllowHeader.elementAt(i);
            Matcher m = p.matcher(hostname);
            if (m.matches())
            {
                return true;
            }
        }
        return false;
    }


    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new HttpRequest
     * @return a new HttpRequest
     */
    public HttpRequest createHttpRequest()
    {
        return (new HttpRequest());
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Getter for HttpRequest held in this handler
     * @return the request
     */
    public HttpRequest getHttpRequest()
    {
        return (request);
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Setter for an HttpRequest to this handler
     * @param req HttpRequest
     */
    public void setHttpRequest(HttpRequest req)
    {
        request = req;
    }

    /**
     * Returns true if we're handling a secure connection.
     */
    public boolean isSecureConnection()
    {
        return secureConnection;
    }

    /**
     * Returns the Http Response object given the instance of this class
     * @return HttpResponse object
     */
    public HttpResponse createHttpResponse()
    {
        if (servletResponse != null)
        {
            return new HttpResponse(servletResponse);
        }
        else
        {
            HttpResponse rsp = new HttpResponse();
            if (request != null)
            {
                rsp.setExcludeFields(request.getExcludeFields());
            }
            rsp.setDeviceOutputStream(deviceOutputStream);
            return rsp;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Method will add any previously received cookies
     * to this request.
     *
     * @param req - this requests HttpRequest
     * @exception java.io.IOException - any I/O error
     */
    protected void attachCookies(HttpRequest req)
        throws IOException
    {
        if (_useCookies)
        {
            DeviceStorageRecord dsr = _storage.get("CookieStore");
            if (dsr != null)
            {
                ((CookieStore2) dsr.getData()).prepareCookieHeader(req, secureConnection);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * HTTP status 100 flow control
     */
    private void handle100(HttpResponse rsp)
    {
        try
        {
            //Read the data in the content
            byte[] data = rsp.getContent();

            int dataSize = (data == null ? 0 : data.length);
            while (true)
            {
                //No usable content: read the next response from the server.
                if (dataSize == 0)
                {
                    try
                    {
                        HttpResponse rsp1 = httpConnection.getHttpResponse();
                        if (rsp1.isValid())
                        {
                            rsp.copyFrom(rsp1);
                        }
                        return;
                    }
                    catch (IOException e1)
                    {
                        HttpHandlerLogger.logStackTraceOfThrowable(e1);
                        //Ignore and return
                        return;
                    }
                }

                //The content holds the following response: re-parse it from a stream wrapping the data.
                if (!rsp.hasHeader("Content-Length"))
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    rsp.resetState();
                    rsp.initialize(bais);
                    //Now recursively call the processing method.
                    responseHandler(rsp);
                    return;
                }
                dataSize = 0;
            }
        }
        catch (Throwable t)
        {
            t.fillInStackTrace();
            HttpHandlerLogger.logStackTraceOfThrowable(t);
            mapInternalServerErrorResponse(rsp, IPLayerLogger.getResource("UNKNOWN_MDS_EXCEPTION"));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * HTTP status 101 switching protocol
     */
    private void handle101(HttpResponse rsp)
    {
    }

    /**
     * Service the 401 response code by starting the authentication process with the backend.
     * @param rsp
     * @param proxy true for a 407 from a proxy
     */
    private void handle401(final HttpResponse rsp, boolean proxy)
    {
        //If we are not configured to performing authentication then return the page.
        if (!_useAuthentication)
        {
            return;
        }
        boolean success = false;

        String serviceName = null;

        DeviceStorageRecord drs = null;
        try
        {
            final String authenticateName = (proxy == true) ? "Proxy-Authenticate" : "WWW-Authenticate";
            final String authOption = (proxy == true) ? "Proxy-Authorization" : "Authorization";

            final String tag;
            if (proxy)
             {
                serviceName = _downBoundProxyServiceName;
                tag ="PROXY";
                _gssContext = _gssProxyContext;
            }
            else
            {
                serviceName = getPeerServiceName();
                tag ="ORIGIN";
                _gssContext = _gssOriginContext;
            }

            new Date(System.currentTimeMillis() + _authenticationTimeout);

            drs = new DeviceStorageRecord("AutenthicationPending", tag);

            HttpHeader wwwAuth = rsp.getHeader(authenticateName);
            
            String credential = null;

            if (wwwAuth == null)
            {
            	// no challenge: return the original 401 response to the app.
            	DeviceStorageRecord drs2 = _storage.get("INIT_SIGNON_" + serviceName);
                if (drs2 != null)
                {
                	rsp.copyFrom((HttpResponse) drs2.getData());
                }
            	_storage.add(drs);
            	return;
            }
            
            final String authenticationType = wwwAuth.getValueAsString();
            
            boolean completed = false;
            SecContextInitiator sci = new SecContextInitiator(serviceName);
            byte[] credential2 = sci.getInToken(wwwAuth);
            if (null != _gssContext &&
                null != credential2)
            {
                try
                {
                    byte[] outToken = _gssContext.initSecContext(credential2, 0, credential2.length);
                    credential = new String(Base64.encode(outToken)); //credential is Base64-encoded GSSString
                }
                catch(ArrayIndexOutOfBoundsException aioobe)
                {
                    credential = "" ;
                }
            }
            else
            {	// the first time authentication
            	
                // 401 response to send when Auth failed
            	final HttpResponse initSignOnRsp = sci.constructInitSignOnResponse(authenticateName, 
            			sci.processOriginalAuthnHeaders(wwwAuth));
            	
                if (wwwAuth != null)
                {
                    if ("Negotiate".equalsIgnoreCase(authenticationType))
                    {
                        if (null != defaultKerberosRealm &&
                        	defaultKerberosRealm.length() > 0)
                        {
                            initSignOnRsp.putHeader(
                                new HttpHeader("x-rim-authenticate", AUTHENTICATE_PREFIX + defaultKerberosRealm));
                        }
                        else if (null != defaultNTLMDomain &&
                                 defaultNTLMDomain.length() > 0)
                        {
                            initSignOnRsp.putHeader(
                                new HttpHeader("x-rim-authenticate", AUTHENTICATE_PREFIX + defaultNTLMDomain));
                        }
                        else
                        {
                            initSignOnRsp.putHeader(
                                new HttpHeader("x-rim-authenticate", AUTHENTICATE_PREFIX));
                        }
                        
                		if(proxy)
                		{
                			_storage.add(new DeviceStorageRecord("ProxyAuthenticationType", authenticationType));
                		}
                		else
                		{
                			_storage.add(new DeviceStorageRecord("ContentAuthenticationType", authenticationType));
                		}
                    }
                    else if ("NTLM".equalsIgnoreCase(authenticationType))
                    {
                        if (null != defaultNTLMDomain &&
                            defaultNTLMDomain.length() > 0)
                        {
                            initSignOnRsp.putHeader(
                                new HttpHeader("x-rim-authenticate", AUTHENTICATE_PREFIX + defaultNTLMDomain));
                        }
                        else
                        {
                            initSignOnRsp.putHeader(
                                new HttpHeader("x-rim-authenticate", AUTHENTICATE_PREFIX));
                        }
                		if(proxy)
                		{
                			_storage.add(new DeviceStorageRecord("ProxyAuthenticationType", authenticationType));
                		}
                		else
                		{
                			_storage.add(new DeviceStorageRecord("ContentAuthenticationType", authenticationType));
                		}
                    }
                    else if ((authenticationType.toLowerCase()).startsWith(("Basic").toLowerCase()))
                    {
                		if(proxy)
                		{
                			_storage.add(new DeviceStorageRecord("ProxyAuthenticationType", "Basic"));
                		}
                		else
                		{
                			_storage.add(new DeviceStorageRecord("ContentAuthenticationType", "Basic"));
                		}
                    }
                }
                rsp.copyFrom(initSignOnRsp);
                _initSignOnResponse = createHttpResponse();
                _initSignOnResponse.copyFrom(initSignOnRsp);
                
                DeviceStorageRecord drs2 = new DeviceStorageRecord(
                		"INIT_SIGNON_" + serviceName, initSignOnRsp);
                _storage.add(drs2);
                
                /**
                 * Get the Subject for the peer service
                 */
                Subject clientSubject = sci.getSubject(serviceName);
                if (null == clientSubject)
                {
                	_storage.add(drs);
                    return;
                }
                // normal 401 scenario
                Subject.doAs(clientSubject, sci);
                if (null == _gssContext)
                {
                    String message = IPLayerLogger.getResource("NULL_GSS_CONTEXT");
                    throw new Exception(message);
                }
                if (proxy == true)
                {
                    _gssProxyContext = _gssContext;
                }
                else
                {
                    _gssOriginContext = _gssContext;
                }
                byte[] initToken =  _gssContext.initSecContext(null, 0, 0);
                completed = true;
                credential = new String(Base64.encode(initToken));
            }
                
            /**
             * Now add the credential to the request.
             */
            if (request.hasHeader(authOption))
            {
                request.removeHeader(authOption);
            }
            String name = sci.getGssContextMechName();
            String cookedCredential = name + " " + credential;
            HttpHeader auth = new HttpHeader(authOption, cookedCredential);
            request.putHeader(auth);
            if (! cookedCredential.toLowerCase().startsWith(("Basic ").toLowerCase()) ) {
               if (request.hasHeader("Connection"))
               {
                   request.removeHeader("Connection");
               }
               HttpHeader ka = new HttpHeader("Connection", "Keep-Alive");
               request.putHeader(ka);
               if (proxy)
               {
                   if (request.hasHeader("Proxy-Connection"))
                   {
                       request.removeHeader("Proxy-Connection");
                   }
                   HttpHeader proxyKA = new HttpHeader("Proxy-Connection", "Keep-Alive");
                   request.putHeader(proxyKA);
               }
            }
            /**
             * Resend the request with the credentials.
             */
            httpConnection.setSecureConnection(secureConnection);
            if (completed == true)
            {
                httpConnection.open(request);
            }
            else
            {
                httpConnection.send(request);
            }
            rsp.copyFrom(httpConnection.getHttpResponse());
            //Reset the status history after a redirection
            if (httpConnection.hasRedirectionOccurred())
            {
                httpConnection.setRedirectionOccurred(false);
                last3RC = 0;
                last2RC = 0;
                lastRC = 0;
            }
            int rc = rsp.getStatusAsInt();
            if (    (            ((last3RC == 401) && (last3RC == last2RC) && (last2RC == lastRC) && (lastRC == rc)) 
                             || ((last2RC == 407) && (last2RC == lastRC) && (lastRC == rc))
                             || ((last3RC == 407) && (last2RC == 401) && (lastRC == 401) && (rc == 407))
                        )
                 || ( maxNumberOfAuthentications == 0)
                )
            {
                //If we found a PERM 401 statuscode then set success to be false and drop through.
                success = false;
            }
            else
            {
                success = true;
            }
            last3RC = last2RC;
            last2RC = lastRC;
            lastRC = rc;
            maxNumberOfAuthentications--;
        }
        catch (PrivilegedActionException pae)
        {
            success = false;
        }
        catch (GSSException e)
        {
            success = false;
        }

        /**
         * ProxyException will get thrown from the connect.
         */
        catch (ProxyException e)
        {
            success = false;
        }
        catch (Throwable t)
        {
            t.fillInStackTrace();
            success = false;
            HttpHandlerLogger.logStackTraceOfThrowable(t);
            mapInternalServerErrorResponse(rsp, IPLayerLogger.getResource("UNKNOWN_MDS_EXCEPTION"));
        }

        if (! success)
        {
            //Remove the subject entry if it exists.
            SubjectCache sc = SubjectCache.getSubjectCache(_storage,false);
            if (sc != null)
            {
                //Clean the subject cache as it was an authentication failure
                sc.remove(serviceName);
            }
            _gssContext = null; // this forces reauthentication when MDS automatically resends requests
            //1) Get the init signon response from the storage object using serviceName tag
            DeviceStorageRecord drs2 = _storage.get("INIT_SIGNON_" + serviceName);
            if (drs2 != null)
            {
                //2) Get the HttpResponse object and copy it into the original (rsp) object.
                rsp.copyFrom((HttpResponse) drs2.getData());
            }
            _storage.add(drs);
            if (_storage.get("RequestPending") != null)
            {
                //Count a failed authentication of the device
                StatisticsLogger.increment("DeviceAuthenticationFailures");
            }
            return;
        }

        /** 
         *  The login was a success: remove the authentication challenges.
         */
        if (rsp.getStatusAsInt() == HttpURLConnection.HTTP_OK)
        {
            if (rsp.hasHeader("WWW-Authenticate"))
            {
                rsp.removeHeader("WWW-Authenticate");
            }
            if (rsp.hasHeader("Proxy-Authenticate"))
            {
                rsp.removeHeader("Proxy-Authenticate");
            }
        }
        responseHandler(rsp);
    }

    /**
     * HTTP status 100, 101
     * @param rsp HttpResponse
     */
    private void handler100ResponseSet(final HttpResponse rsp)
    {
        switch (rsp.getStatusAsInt())
        {
            case 100 :
                handle100(rsp);
                break;
            case 101 :
                handle101(rsp);
                break;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * HTTP status 200
     * @param rsp HttpResponse
     */
    private void handler200ResponseSet(final HttpResponse rsp)
    {
    }

    /**
     * HTTP status 300
     * @param rsp HttpResponse
     */
    private void handler300ResponseSet(final HttpResponse rsp)
    {
    }

    /**
     * HTTP status 400, 401
     * @param rsp HttpResponse
     */
    private void handler400ResponseSet(final HttpResponse rsp)
    {
        switch (rsp.getStatusAsInt())
        {
            case HttpURLConnection.HTTP_BAD_REQUEST :
                StatisticsLogger.increment("HTTP_400_404_500_Errors");
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED :
                handle401(rsp, false);
                break;
            case HttpURLConnection.HTTP_NOT_FOUND :
                StatisticsLogger.increment("HTTP_400_404_500_Errors");
                break;
            case HttpURLConnection.HTTP_PROXY_AUTH :
                handle401(rsp, true);
                break;
        }
    }

    /**
     * HTTP status 500
     * @param rsp HttpResponse
     */
    private void handler500ResponseSet(final HttpResponse rsp)
    {
        StatisticsLogger.increment("HTTP_400_404_500_Errors");
    }

    public void initialize(
        final HttpRequest req,
        final String instanceHostName,
        final int instancePort,
        final String identificationString,
        final int connectionID)
    {
    	RimPublicProperties rp = RimPublicProperties.getInstance();
    	setDeviceIdentificationString(identificationString);
        setDeviceConnectionId(connectionID);
        if (rp != null)
        {
            httpConnection = new HttpConnection();
            httpConnection.setSecureConnection(secureConnection);
            httpConnection.setInstanceHostName(instanceHostName);
            httpConnection.setInstancePortNumber(instancePort);
            httpConnection.setTimeOut(rp.getIntProperty(
                "application.handler.http.server.connection.timeout",
                defaultServerConnectionTimeOut));
            httpConnection.setGlobalCertTrustAll(rp.getBooleanProperty("application.handler.https.allowUntrustedServer", false));
    
            //Read from the peroperties the config values
            httpConnection.setTimeOut(rp.getIntProperty(
                "application.handler.http.server.connection.timeout",
                defaultServerConnectionTimeOut));
    
            //Check for cookie support for this handler
            _useCookies = rp.getBooleanProperty("application.handler.http.CookieSupport", false);
            _useAuthentication = rp.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
    
            //Authentication timeout
            _authenticationTimeout =
                rp.getLongProperty(
                    "application.handler.http.AuthenticationTimeout",
                    1000*60*60); //Default to an hour
        }
        else
        {
            _useCookies = false;
            _useAuthentication = false;
        }

        _storage = DeviceStorage.getDeviceStorageFor(null);

    }

    public void initialize(final DataInputStream rawInput,
                           final DataOutputStream rawOutput,
                           final DeviceConnectionInterface dci,
                           final ProtocolConnection pc
            )
    {
        RimPublicProperties rp = RimPublicProperties.getInstance();

        //Create and initialize Http connection object
        if (rp != null)
        {
            TCPConnection tcp = (TCPConnection)pc;
            httpConnection = new HttpConnection();
            httpConnection.setSecureConnection(secureConnection);
            httpConnection.setInstanceHostName(tcp.getHostAddress());
            httpConnection.setInstancePortNumber(tcp.getPortNumber());
            httpConnection.setGlobalCertTrustAll(rp.getBooleanProperty("application.handler.https.allowUntrustedServer", false));
            httpConnection.setTimeOut(rp.getIntProperty(
                "application.handler.http.server.connection.timeout",
                defaultServerConnectionTimeOut));
            _useCookies = rp.getBooleanProperty("application.handler.http.CookieSupport", false);
            _useAuthentication = rp.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
            _authenticationTimeout = rp.getLongProperty(
                "application.handler.http.AuthenticationTimeout",
                (1000 * 60 * 60));//Default to an hour
        }
        else
        {
            _useCookies = false;
            _useAuthentication = false;
        }
        _deviceConnection = dci;
        _storage = DeviceStorage.getDeviceStorageFor(_deviceConnection.getDeviceIdentificationString());

        //Take in and initialize the device input and output stream
        deviceInputStream = rawInput;
        deviceOutputStream = rawOutput;
        deviceConnectionId = _deviceConnection.getDeviceConnectionId();
        deviceIdentificationString = _deviceConnection.getDeviceIdentificationString();
    }

    /**
     * Initialize with references to important data objects:<ul>
     *  <li>dci - The device connection.
     *  </ul>
     *  @param dci The deviceConnection
     *  @param pc The TCPConnection 
     */
    public void initialize(DeviceConnectionInterface dci, ProtocolConnection pc) 
    throws IOException
    {
        RimPublicProperties rp = RimPublicProperties.getInstance();

        //Create and initialize Http connection object
        if (rp != null)
        {
            _deviceConnection = dci;
            TCPConnection tcp = (TCPConnection)pc;
            httpConnection = new HttpConnection();
            httpConnection.setSecureConnection(secureConnection);
            httpConnection.setInstanceHostName(tcp.getHostAddress());
            httpConnection.setInstancePortNumber(tcp.getPortNumber());
            httpConnection.setGlobalCertTrustAll(rp.getBooleanProperty("application.handler.https.allowUntrustedServer", false));
            httpConnection.setTimeOut(rp.getIntProperty(
                "application.handler.http.server.connection.timeout",
                defaultServerConnectionTimeOut));
            _useCookies = rp.getBooleanProperty("application.handler.http.CookieSupport", false);
            _useAuthentication = rp.getBooleanProperty("application.handler.http.AuthenticationSupport", false);
            _authenticationTimeout = rp.getLongProperty(
                "application.handler.http.AuthenticationTimeout",
                (1000 * 60 * 60));//Default to an hour
            _deviceConnection.setTimeOut(rp.getIntProperty(
                "application.handler.http.device.connection.timeout",
                defaultDeviceConnectionTimeOut));
        }
        else
        {
            _useCookies = false;
            _useAuthentication = false;
        }
        _storage = DeviceStorage.getDeviceStorageFor(_deviceConnection.getDeviceIdentificationString());

        //Take in and initialize the device input and output stream
        deviceInputStream = _deviceConnection.getDataInputStream();
        deviceOutputStream = _deviceConnection.getDataOutputStream();
        deviceConnectionId = _deviceConnection.getDeviceConnectionId();
        deviceIdentificationString = _deviceConnection.getDeviceIdentificationString();

        // Create a request object and read in the Http Request from the device
        request = createHttpRequest();
        readRequest(request, deviceInputStream);
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Used to map server authentication failed response code to 401 with WWW-Authenticate header(s)
     * @param rsp HttpResponse
     * @param serviceName String
     */
    protected void mapFailedLoginResponse(final HttpResponse rsp, final String serviceName)
    {
        //Place the stored init signon response into the response.
        DeviceStorageRecord drs = _storage.get("INIT_SIGNON_" + serviceName);
        rsp.copyFrom((HttpResponse) drs.getData());
     }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Used to map a bad request (400) response
     * @param rsp HttpResponse
     */
    protected void mapBadRequestResponse(final HttpResponse rsp, final String reason)
    {
        rsp.resetState();
        rsp.setVersion(HTTP_VERSION_10_TRAILER);
        rsp.setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
        rsp.setContentType("text/plain");
        if (reason != null)
        {
            //Convert the string using the platform's encoding
            byte[] msg = reason.getBytes();
            rsp.setContentLength(msg.length);
            rsp.setContent(msg);
        }
        else
        {
            rsp.setContentLength(0);
            rsp.setContent(null);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Used to map a forbidden (403) response
     * @param rsp HttpResponse
     */
    protected void mapForbiddenResponse(final HttpResponse rsp, final String reason)
    {
        rsp.resetState();
        rsp.setVersion(HTTP_VERSION_10_TRAILER);
        rsp.setStatus(HttpURLConnection.HTTP_FORBIDDEN);
        rsp.setContentType("text/plain");
        if (reason != null)
        {
            //Convert the string using the platform's encoding
            byte[] msg = reason.getBytes();
            rsp.setContentLength(msg.length);
            rsp.setContent(msg);
        }
        else
        {
            rsp.setContentLength(0);
            rsp.setContent(null);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Used to map server internal error response
     * @param rsp HttpResponse
     */
    protected void mapInternalServerErrorResponse(final HttpResponse rsp, final String reason)
    {
        rsp.resetState();
        rsp.setVersion(HTTP_VERSION_10_TRAILER);
        rsp.setStatus(HttpURLConnection.HTTP_INTERNAL_ERROR);
        rsp.setContentType("text/plain");
        if (reason != null)
        {
            //Convert the string using the platform's encoding
            byte[] msg = reason.getBytes();
            rsp.setContentLength(msg.length);
            rsp.setContent(msg);
        }
        else
        {
            rsp.setContentLength(0);
            rsp.setContent(null);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Used to map a response due to the device did not accept the content type of the response
     * @param rsp HttpResponse
     */
    private void mapNotAcceptableContentTypeResponse(final HttpResponse rsp, final String reason)
    {
        rsp.resetState();
        rsp.setVersion(HTTP_VERSION_10_TRAILER);
        rsp.setStatus(HttpURLConnection.HTTP_NOT_ACCEPTABLE);
        rsp.setContentType("text/plain");
        if (reason != null)
        {
            //Convert the string using the platform's encoding
            byte[] msg = reason.getBytes();
            rsp.setContentLength(msg.length);
            rsp.setContent(msg);
        }
        else
        {
            rsp.setContentLength(0);
            rsp.setContent(null);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Modify the 'Accept' line of the request
     */
    protected void modifyAcceptLine(final HttpRequest req)
    {
        // get the Accept line from the request
        HttpHeader h = req.getHeader("Accept");
        deviceAcceptHeader = new HttpHeader(h.getName(), h.getCombinedValues());

        // Iterate thru all Accept lines
        while (h != null)
        {
            String acceptLine = h.getValue();

            if (acceptLine != null)
            {
                // order the accept line according to supp.q values
                MediaTypesOrderedList mtol = new MediaTypesOrderedList();
                acceptLine = acceptLine.trim();
                mtol.add(acceptLine);

                StringTokenizer acceptLineTokenizer = new StringTokenizer(acceptLine, ",");
                while (acceptLineTokenizer.hasMoreTokens() == true)
                {
                    String mediaRangeStr = acceptLineTokenizer.nextToken().trim();
                    String list = HttpContentTranscodersList.getAcceptLineFor(
                        new MediaType(mediaRangeStr));
                    if (list != null)
                    {
                        StringTokenizer st = new StringTokenizer(list, ",");
                        while (st.hasMoreTokens() == true)
                        {
                            String internalAcceptMedia = st.nextToken().trim(); // trim() is needed
                            if (shouldTranscode(internalAcceptMedia))
                            {
                                mtol.add(internalAcceptMedia);
                            }
                        }
                    }
                }
                h.setValue(mtol.toString());
            }
            h = h.getNextHeader();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Method process the passed request from the device.
     *
     * @param req - The received HttpRequest from the device
     * @return HttpResponse - The response to be sent back to the sender, or null
     *         if the request is to be forwarded to the server
     * @exception java.io.IOException - Thrown for failed stream/connect
     * @exception java.net.MalformedURLException - Empty or invalid URL passed
     * @exception java.net.UnkownHostException - Host could not be resolved
     */
    private HttpResponse processDeviceRequest(HttpRequest req)
        throws MalformedURLException, UnknownHostException, IOException, LoginException, 
        HttpContentTranscoderException, GSSException, PrivilegedActionException
    {
        if (req.isValid())
        {
            // Get the requested URL from the 'Host' header if available
            HttpHeader hostHeader = req.getHeader("Host");
            
            //Get the profile header
            final HttpHeader deviceCaps = req.getHeader("profile");
            
            if (hostHeader != null)
            {
                String hostString = (hostHeader.getValue()).trim();
                if (hostString.length() != 0)
                {
                    String instanceHostName = httpConnection.getInstanceHostName();
                    int instancePort = httpConnection.getInstancePortNumber();
                    StringTokenizer st = new StringTokenizer(hostString,":");

                    if (st.hasMoreTokens())
                    {
                        instanceHostName = st.nextToken();
                        if (st.hasMoreTokens())
                        {
                            instancePort = Integer.parseInt(st.nextToken());
                            //If the request doesn't have a profile header then check if it is an SSL port.
                            if ((deviceCaps == null) && (httpsPorts.contains(new Integer(instancePort))))
                            {
                            	//Set the secure transport
	                            secureConnection = true;
                                if (secureConnection)
                                {
                                    httpConnection.setSecureConnection(true);
                                }
                            }
                        }
                    }
                    // the http connection would create the right protocol URL
                    if (secureConnection)
                    {
                        url = new URL("https",
                                      instanceHostName,
                                      instancePort,
                                      req.getRequestURI());
                    }
                    else
                    {
                        // HTTP transport
                        url = new URL("http",
                                      instanceHostName,
                                      instancePort,
                                      req.getRequestURI());
                    }
                    // add both PIN and email address headers as needed
                    if ((null != deviceIdentificationString) &&
                            (deviceIdentificationString.length() != 0) &&
                            (null != instanceHostName) &&
                            (isAllowedHeaderForHost(instanceHostName)))
                    {
                        boolean addPINHeader = ((allowHeaderMask & ALLOW_HEADER_PIN) != 0)?true:false;
                        boolean addEmailHeader =((allowHeaderMask & ALLOW_HEADER_EMAIL) != 0)?true:false;
                        HttpHeader deviceHeader = null;
                        String emailAddress = null;
                        if (addEmailHeader == true)
                        {
                            emailAddress = (DeviceMappings.getInstance()).getEmail(deviceIdentificationString);
                            if (null == emailAddress)
                            {
                                addPINHeader = true;
                            }
                            else
                            {
                                deviceHeader = new HttpHeader("Rim-device-email", emailAddress);
                                req.putHeader(deviceHeader);
                            }
                        }                            
                        if (addPINHeader == true)
                        {
                            if (_userIdAddressing == true)
                            {
                                String pinString = DeviceMappings.getInstance().getMapping(deviceIdentificationString).getPIN();
                                deviceHeader = new HttpHeader("Rim-device-id", pinString);
                            }
                            else
                            {
                                deviceHeader = new HttpHeader("Rim-device-id", deviceIdentificationString);
                            }
                            req.putHeader(deviceHeader);
                        }
                    }
                }
                else
                {
                    // the url is from DeviceInputStream
                    url = new URL(req.getRequestURI());
                }
            }
            else
            {
                // the url is from DeviceInputStream
                url = new URL(req.getRequestURI());
            }

            // making sure that the Connection header is set to 'close'
            if (!req.hasHeader("Connection"))
            {
                req.setHeader(new HttpHeader("Connection", "close"));
            }
            // HTTP request priority 
            if (req.hasHeader("x-rim-request-priority"))
            {
                SharedLogger.log(5, "Priority header for connectionId: "
                    + getDeviceConnectionId());
                _deviceConnection.setPriority(true);
            }
            req.setHeader(new HttpHeader("Via", "MDS_" + Version.getVersionString()));
            if (secureConnection)
            {
                //DO NOT KEEP A LOCAL COPY OF THE TRUSTED_CERT_HOSTS SET IN MEMORY
                //AS THE CONTENTS COULD CHANGE IN THE STORAGE OBJECT. INSTEAD ALWAYS
                //GET THE DATA FROM THE STORAGE OBJECT TO ENSURE THE LATEST VERSION OF 
                //THE SET.
                if (req.hasHeader("Host"))
                {
                    String nextHost = req.getHeader("Host").getValue();
                    DeviceStorageRecord dsr = _storage.get("InstanceTrustStore");
                    HashSet trustedServerInHostList = null;
                    if (req.getInstanceCertTrustAll())
                    {
                        if (dsr == null)
                        {
                            //Create a new hashset with a timer and add it to the storage object
                            trustedServerInHostList = new HashSet(3);
                            //Now set a timer that will expire in 1 minute
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.MINUTE, 1);
                            DeviceStorageRecord dsr2 = new DeviceStorageRecord(
                                cal.getTime(),
                                "InstanceTrustStore",
                                trustedServerInHostList);
                            //Add the HashSet to the store.
                            _storage.add(dsr2);
                        }
                        else
                        {
                            trustedServerInHostList = (HashSet) dsr.getData();
                        }
                        //Update the HashSet.
                        trustedServerInHostList.add(nextHost);
                    }
                    else
                    {
                        //Trust the host if it is in the stored set
                        if (dsr != null)
                        {
                            trustedServerInHostList = (HashSet) dsr.getData();
                            if (trustedServerInHostList.contains(nextHost))
                            {
                                req.setInstanceCertTrustAll(true);
                            }
                        }
                    }
                }

                //Setting the flag for the redirect.
                HttpHeader rimHeader = req.getHeader("x-rim-redirect-https");
                if ((deviceCaps != null) && (rimHeader == null))
                {
                    httpConnection.setInstanceFollowRedirection(false);
                }
                else
                {
                    httpConnection.setInstanceFollowRedirection(true);
                    req.removeHeader("x-rim-redirect-https");
                }
                httpConnection.setInstanceTrustAll(req.getInstanceCertTrustAll());
            }

            //Save the request Accept header for future use
            HttpHeader acceptTypeHeader = req.getHeader("Accept");

            if (acceptTypeHeader != null)
            {
                requestAcceptLine = acceptTypeHeader.getCombinedValues();
                if (requestAcceptLine != null)
                {
                    if (requestAcceptLine.length() == 0)
                    {
                        requestAcceptLine = "*/*";
                        req.putHeader(new HttpHeader("Accept", requestAcceptLine));
                    }//For javascript requests disable cookies and redirection.
                    else if ((requestAcceptLine.indexOf("application/x-javascript") >= 0)
                                || (requestAcceptLine.indexOf("application/vnd.rim.jscriptc") >= 0))
                    {
                        _useCookies = false;
                        httpConnection.setInstanceFollowRedirection(false);
                    }
                }
            }
            else
            {
                requestAcceptLine = "*/*";
                req.putHeader(new HttpHeader("Accept", requestAcceptLine));
            }
            //Trim any surrounding whitespace
            requestAcceptLine = requestAcceptLine.trim();

            //Look for the GW Properties header.
            HttpHeader gwPropsHeader = req.getHeader("x-rim-gw-properties");
            if (gwPropsHeader != null)
            {
                String gwPropertiesString = gwPropsHeader.getValue();
                //Store the data in the device storage object in case it changes
                DeviceStorageRecord dsr = _storage.get("GWProperties");
                if (dsr != null )
                {
                    if (!((String)dsr.getData()).equals(gwPropertiesString))
                    {
                        //Replace the entry in the database with the newer propery setting.
                        dsr = new DeviceStorageRecord("GWProperties", gwPropertiesString);
                        _storage.add(dsr); //This form of the add will overwrite the existing entry.
                    }
                    
                }
                else //First time no entry exists.
                {
                    dsr = new DeviceStorageRecord("GWProperties", gwPropertiesString);
                    _storage.add(dsr);
                }
            }
            //Look for the Rim-Via header
            HttpHeader rimViaHeader = req.getHeader("x-rim-via");
            if (rimViaHeader != null)
            {
                final String rimViaStr = rimViaHeader.getValue();
                DeviceStorageRecord dsr = _storage.get("RimVia");
                if (dsr != null )
                {
                    if (!((String)dsr.getData()).equals(rimViaStr))
                    {
                        //Replace the entry in the database with the newer propery setting.
                        dsr = new DeviceStorageRecord("RimVia", rimViaStr);
                        _storage.add(dsr); //This form of the add will overwrite the existing entry.
                    }
                }
                else //First time no entry exists.
                {
                    dsr = new DeviceStorageRecord("RimVia", rimViaStr);
                    _storage.add(dsr);
                }
                
                //Now parse the options string
                final int indexOfLeftP = rimViaStr.indexOf("(");
                final int indexOfRightP = rimViaStr.indexOf(")");
                
                //if "(" and ")" is there
                if ((indexOfLeftP != -1) && (indexOfRightP != -1))
                {
                    //Extract the substring between the () 
                    final String option = rimViaStr.substring(indexOfLeftP + 1, indexOfRightP);
                    final String redirectValue = ProtocolUtilities.getAttributeValue(option, "redir", ";");
                    //Set redirection to be on if the value at redir is not 1
                    httpConnection.setInstanceFollowRedirection("1".equals(redirectValue) == false);
                    //Set the cookie flag to be on if the value at cookie is not 1
                     _useCookies = ("1".equals(ProtocolUtilities.getAttributeValue(option, "cookie", ";")) == false);
                }
            }
            String dUA = null;
            //XRimTranscodeContent and the UserAgent Device profile
            HttpHeader userAgent = req.getHeader("User-Agent");
            if (userAgent != null)
            {
                dUA = userAgent.getValueAsString().trim();
                //Store the data in the device storage object in case it changes
                DeviceStorageRecord dsr = _storage.get("UserAgent");
                if (dsr != null )
                {
                    if (!((String)dsr.getData()).equals(dUA))
                    {
                        //Replace the entry in the database with the newer propery setting.
                        dsr = new DeviceStorageRecord("UserAgent", dUA);
                        _storage.add(dsr); //This form of the add will overwrite the existing entry.
                    }
                }
                else //First time no entry exists.
                {
                    dsr = new DeviceStorageRecord("UserAgent", dUA);
                    _storage.add(dsr);
                }
            }
            
            HttpHeader xRimTCHeader = req.getHeader("x-rim-transcode-content");
            if (deviceCaps != null)
            {
                final String xProfileStr = deviceCaps.getValue();
                DeviceStorageRecord dsr = _storage.get("DeviceProfile");
                if (dsr != null )
                {
                    if (!((String)dsr.getData()).equals(xProfileStr))
                    {
                        //Replace the entry in the database with the newer propery setting.
                        dsr = new DeviceStorageRecord("DeviceProfile", xProfileStr);
                        _storage.add(dsr); //This form of the add will overwrite the existing entry.
                    }
                }
                else //First time no entry exists.
                {
                    dsr = new DeviceStorageRecord("DeviceProfile", xProfileStr);
                    _storage.add(dsr);
                }
                
                Matcher m1 = UAProfMatchingPattern.matcher(xProfileStr);
                if (m1.matches())
                {
                    if (m1.groupCount() == 4)
                    {
                        int major = Integer.parseInt(m1.group(2));
                        int minor = Integer.parseInt(m1.group(3));
                        int revision = Integer.parseInt(m1.group(4));
                        //Determine if we have already done a map check 
                        if (!_storage.contains("CompressionVersion"))
                        {
                            //Now we are ready to convert the device os version to the compression version.
                            int osCompressionVersion = HttpCompressionManager.getInstance().
                                mapDeviceOSToCompressionVersion(major, minor, revision);
        
                            DeviceStorageRecord csdsr = new DeviceStorageRecord("CompressionVersion", new Integer(osCompressionVersion));
                            _storage.add(csdsr);
                        }
                        
                         //Determine the device OS Version
                        int deviceVersion = major*1000000+minor*1000+revision;
                        
                        DeviceStorageRecord dvsdsr = new DeviceStorageRecord("DeviceVersion", new Integer(deviceVersion));
                        _storage.add(dvsdsr);//Add or replace the device version. 

                        //For Blackberry devices running 3.6.1 OS and higher, parse the XRimTCHeader for WAP transcoding info.    
                        if (deviceVersion >= 3006001)
                        {
                            if (xRimTCHeader != null)
                            {
                                parseXRimTranscodeContent(xRimTCHeader.getValueAsString());
                            }
                        } 
                        else //Send all content to transcoders for processing. 
                        {
                            xRimTranscodeContent.add("*/*");
                        }
                    }
                }
                else //Can't parse the device's OS
                {
                    if (xRimTCHeader != null)
                    {
                        parseXRimTranscodeContent(xRimTCHeader.getValueAsString());
                    }
                }
            }
            else
            {
                if (xRimTCHeader != null)
                {
                    parseXRimTranscodeContent(xRimTCHeader.getValueAsString());
                }
                else
                {
                    //For a BlackBerry user agent transcode all content.
                    if ((dUA != null) && dUA.startsWith("BlackBerry")) 
                    {
                        xRimTranscodeContent.add("*/*");
                    }
                }
            }

            // check HTTP request for Transcoder name  
            HttpHeader hh = req.getHeader("Content-Transcoder");
            if (hh != null)
            {
                // the Transcoder name specified in the header(s) will override 
                // the one specified by the application.
                req.removeHeader(hh);
                applicationRequestedTranscoderName = hh.getValue();
                if (applicationRequestedTranscoderName == null)
                {
                    // Transcoder name does not exist!
                    HttpResponse rsp = createHttpResponse();
                    mapBadRequestResponse(rsp,
                                IPLayerLogger.getResource("TRANSCODER_DOES_NOT_EXIST")
                                + '['
                                + applicationRequestedTranscoderName
                                + ']');
                    return(rsp);
                }
            }

            //Determine if a transcoder should be used by the HttpHandler.
            String transcoderName = null;
            if (applicationRequestedTranscoderName != null)
            {
                transcoderName = applicationRequestedTranscoderName;
            }
            if (transcoderName != null)
            {
                httpContentTranscoder = HttpContentTranscodersList.create(transcoderName);
                if (httpContentTranscoder == null) // something not registered
                {
                    // Transcoder name does not exist!
                    HttpResponse rsp = createHttpResponse();
                    mapBadRequestResponse(rsp,
                        IPLayerLogger.getResource("TRANSCODER_DOES_NOT_EXIST")
                        + '['
                        + transcoderName
                        + ']');
                    return(rsp);
                }
                httpContentTranscoder.setURL(url);
                httpContentTranscoder.transcodeDevice(req, null);
            }

            if (applicationRequestedTranscoderName == null)
            {
                modifyAcceptLine(req);
            }

            // For HTTP WWW-Authenticate & Proxy-Authenticate
            HttpHeader authRequestHdr = null;
            if (req.hasHeader("Authorization"))
            {
                authRequestHdr = req.getHeader("Authorization");
            }
            else if (req.hasHeader("Proxy-Authorization"))
            {
                authRequestHdr = req.getHeader("Proxy-Authorization");
            }
            if (authRequestHdr != null && _useAuthentication)
            {
                String peerName = signOnAndInitiateContext(authRequestHdr, req);
                if (peerName != null)
                {
                    HttpResponse rsp = createHttpResponse();
                    mapFailedLoginResponse(rsp, peerName);
                    return(rsp);
                }
            }
            //Add cookies to the device request header if any available
            attachCookies(req);
        }
        else 
        {
            // bad request stream received from the client
            // create a response message
            HttpResponse rsp = createHttpResponse();
            mapBadRequestResponse(rsp,
                IPLayerLogger.getResource("BAD_REQUEST_BB")
                + " [" + deviceIdentificationString + ']');
            return(rsp);
        }
        return(null);
    }
        ////////////////////////////////////////////////////////////////////////////////
    /**
     * Method that process the received HTTP response message sent by the server to be sent
     * back to the client
     *
     * @param rsp - The received HttpResponse from the server
     * @exception java.io.IOException - Thrown when any I/O error occurs
     */
    private void processServerResponse(HttpResponse rsp)
        throws IOException
    {
        /**
         * Add all incoming cookies to the cookie store
         * and remove all cookie headers from reply
         */
        DeviceStorageRecord drs = _storage.get("CookieStore");
        CookieStore2 csc = null;
        if (_useCookies)
        {
            if (drs == null)
            {
                csc = new CookieStore2(deviceIdentificationString);
                drs = new DeviceStorageRecord("CookieStore", csc);
                _storage.add(drs);
            }
            csc = (CookieStore2) drs.getData();
            csc.parseSetCookieHeader(request, rsp);
            //Purge the header of Cookie command instructions
            rsp.removeHeader("set-cookie");
            rsp.removeHeader("set-cookie2");
        }
        // Check responses in sequence for proper handling
        responseHandler(rsp);

        if (_useCookies)
        {
            // re-check the response headers for the "Set-Cookie" and 
            // make sure to remove them from the response object as not to pass 
            // the information back to client
            csc.parseSetCookieHeader(request, rsp);
            rsp.removeHeader("set-cookie");
            rsp.removeHeader("set-cookie2");
        }
        /**
         * Transcode the content if there is any
         */
        if (rsp.hasContent() == true)
        {
            transcodeContent(rsp);
        }
        
        // transcoding might make the rsp exceeding the max length
        if (rsp.isContentSent() == false)
        {
            processPacketSizeConstraint (rsp);
        }
    }

    /**
     * This method checks the packet size constraint for a response.  
     * If the response exceeds the maximum size configured for response packet, 
     * a new 413 response will be created and sent back to device instead.
     * @param rsp
     */
    protected void processPacketSizeConstraint(HttpResponse rsp)  
    {
        RimPublicProperties rp = RimPublicProperties.getInstance();
        int packetSizeLimit = rp.getIntProperty(
            "IPPP.connection.MaxNumberOfKBytesToSend",
            128) * 1024; // 128k by default
        
        final int HEADER_SIZE_CHECKED = HEADER_SIZE; // Max byte length on headers to be allowed.
        
        // Need to make sure that maximun data packet we deliver 
        // should not overrun the specified packetSizeLimit
        packetSizeLimit -= HEADER_SIZE_CHECKED;
        
        byte[] content = rsp.getContent();
        if (content != null && packetSizeLimit <= content.length)
        {
            // Increase the statistics ConnectionsTruncated counter 
            // as we have to drop the original response 
            StatisticsLogger.increment("ConnectionsTruncated");
            rsp.resetState();
            rsp.setVersion(HTTP_VERSION_10_TRAILER);
            rsp.setStatus(HttpURLConnection.HTTP_ENTITY_TOO_LARGE);
            rsp.setContentType("text/plain");
            byte[] cont =
                IPLayerLogger.getResource("HTTP_STATUS_413").getBytes();
            rsp.setContentLength(cont.length);
            rsp.setContent(cont);
        }
    }
    /**
     * Method determines which server response handler to use
     * @param rsp - The ReceivedHttpResponse from the server
     */
    protected void responseHandler(HttpResponse rsp)
    {
        //Get the HTTP status code
        int responseCode = rsp.getStatusAsInt();
        switch (responseCode / 100)
        {
            case 1 :
                handler100ResponseSet(rsp);
                break;
            case 2 :
                handler200ResponseSet(rsp);
                break;
            case 3 :
                handler300ResponseSet(rsp);
                break;
            case 4 :
                handler400ResponseSet(rsp);
                break;
            case 5 :
                handler500ResponseSet(rsp);
                break;
            default :
                StringBuffer sb = new StringBuffer();
                sb.append(IPLayerLogger.getResource("INVALID_RESPONSE_CODE") + '[').append(responseCode).append(']');
                mapInternalServerErrorResponse(rsp, sb.toString());
        }
    }

    /**
     * Thread entry point
     */
    public void run()
    {
        try
        {
             start();
        }
        catch (Throwable e)
        {
            try
            {
                deviceInputStream.close();
                deviceOutputStream.close();
            }
            catch (Throwable ioe)
            {
            }
            finally
            {
                e.fillInStackTrace();
                HttpHandlerLogger.logStackTraceOfThrowable(e);
           }
        }
    }

    /**
     * Validate the response before it is sent back to the device
     * @param response - THe response to send.
     */
    private void sendServerResponse(HttpResponse response)
    {
        if (response != null)
        {
            if (!response.isValid())
            {
                mapInternalServerErrorResponse(response, IPLayerLogger.getResource("INVALID_RESPONSE"));
            }
        }
        else
        {
            mapInternalServerErrorResponse(createHttpResponse(), IPLayerLogger.getResource("NULL_RESPONSE"));
        }
    }

    /**
     * This call is for requests coming off a servlet.
     * @param request
     * @param servletResponse
     * @return the response
     * @throws IOException
     */
    public HttpResponse start (HttpRequest request, HttpServletResponse servletResponse) throws IOException
    {
        this.servletResponse = servletResponse;
        // Now process the request normally.
        return start(request);
    }

    /**
     * The main thread logic
     */
    public HttpResponse start(HttpRequest request) 
    throws IOException
    {

        //Intitialize the protocol state variables

        this.request = request;

        HttpResponse response = createHttpResponse();

        try
        {
            if (!shouldContinue)
            {
                return(response);
            }

            if (_deviceConnection != null)
            {
                deviceConnectionId = _deviceConnection.getDeviceConnectionId();
                deviceIdentificationString = _deviceConnection.getDeviceIdentificationString();
            }
            else if (deviceIdentificationString == null)
            {
                deviceIdentificationString = "";
            }
            //Log the stream information if desired
            HttpHandlerLogger.log(
                4,
                HttpHandlerLogConstants.Value_ReceivedFromDevice,
                this.request,
                this.deviceIdentificationString,
                deviceConnectionId);

            response = processDeviceRequest(this.request);
            if (response == null)
            {
                //Log the stream information if desired
                HttpHandlerLogger.log(4, 
                                      HttpHandlerLogConstants.Value_SentToServer, 
                                      this.request,
                                      this.deviceIdentificationString,
                                      deviceConnectionId);
                //Set the pin string
                httpConnection.setPinString(deviceIdentificationString);
                httpConnection.setConnectionId(deviceConnectionId);
                httpConnection.open(this.request);
                //Copy the response into a new response object.
                HttpResponse rsp = createHttpResponse();

                rsp.copyFrom(httpConnection.getHttpResponse());
                if (servletResponse != null)
                {
                   rsp.setServletResponse(servletResponse);
                }

                if (!rsp.isValid())
                {
                    //Substitute an error message here if the server response is invalid.
                    mapInternalServerErrorResponse(rsp, IPLayerLogger.getResource("BAD_RESPONSE") + " " + 
                            '[' + httpConnection.getInstanceHostName() + ']');
                }
                response = rsp;
            }
            //Log the stream received from the server if desired
            HttpHandlerLogger.log(4, 
                                  HttpHandlerLogConstants.Value_ReceivedFromServer, 
                                  response,
                                  this.deviceIdentificationString,
                                  deviceConnectionId);
        }
        catch (UnknownHostException uhe)
        {
            //The hostname did not resolve into a recognised name
            AccessLogger.getInstance().log(deviceIdentificationString,
                                           this.request.getMethod(),
                                           this.request.getURL(),
                                           -1);//Use dummy value
           //Allocate a response object.
            response = createHttpResponse();
            //Http Proxy.
            if (httpConnection.isProxyTunnel())
            {
                 HttpHandlerLogger.log(
                    2,
                    IPLayerLogger.getResource("INVALID_HTTP_PROXY") + ": " +
                    IPLayerLogger.getResource("UNKNOWN_HOST") 
                    + ' ' +
                    httpConnection.getProxyHostName() 
                    + ':' +
                    httpConnection.getProxyPortNumber());

                mapBadRequestResponse(response, IPLayerLogger.getResource("INVALID_HTTP_PROXY"));
            }
            else
            {
               mapBadRequestResponse(response, IPLayerLogger.getResource("UNKNOWN_HOST") + ' ' +
                                     httpConnection.getInstanceHostName() + ':' +
                                     httpConnection.getInstancePortNumber());
            }
        }
        catch (NoRouteToHostException uhe)
        {
            //The remote host is unreachable
            AccessLogger.getInstance().log(deviceIdentificationString,
                                           this.request.getMethod(),
                                           this.request.getURL(),
                                           -1);//Use dummy value
           //Allocate a response object.
            response = createHttpResponse();
            //Http Proxy.
            if (httpConnection.isProxyTunnel())
            {
                HttpHandlerLogger.log(
                    2,
                    IPLayerLogger.getResource("INVALID_HTTP_PROXY") + ": " + 
                    IPLayerLogger.getResource("UNKNOWN_HOST") +
                    ' ' +
                    httpConnection.getProxyHostName() +
                    ':' +
                    httpConnection.getProxyPortNumber());

                mapBadRequestResponse(response, IPLayerLogger.getResource("INVALID_HTTP_PROXY"));
            }
            else
            {
               mapBadRequestResponse(response, IPLayerLogger.getResource("UNKNOWN_HOST") + ' ' +
                                     httpConnection.getInstanceHostName() + ':' +
                                     httpConnection.getInstancePortNumber());
            }
        }
        catch (ConnectException ce)
        {
            //The port on the remote destination is closed or in timewait state
            AccessLogger.getInstance().log(deviceIdentificationString,
                                           this.request.getMethod(),
                                           this.request.getURL(),
                                           -1);//Use dummy value
           //Allocate a response object.
            response = createHttpResponse();
             //Http Proxy.
            if (httpConnection.isProxyTunnel())
            {
                HttpHandlerLogger.log(
                    2,
                    IPLayerLogger.getResource("INVALID_HTTP_PROXY") + ": " +
                    IPLayerLogger.getResource("CONNECTION_REFUSED") 
                    + ' ' +
                    httpConnection.getProxyHostName() + ':' +
                    httpConnection.getProxyPortNumber());
         
                mapBadRequestResponse(response, IPLayerLogger.getResource("INVALID_HTTP_PROXY"));
            }
            else
            {
                mapBadRequestResponse(response,
                    IPLayerLogger.getResource("CONNECTION_REFUSED") + ' ' +
                    httpConnection.getInstanceHostName() + ':' +
                    httpConnection.getInstancePortNumber());
            }
        }
        catch (SocketException se)
        {
            response = createHttpResponse();
            mapBadRequestResponse(response, IPLayerLogger.getResource("SOCKET_EXCEPTION") + ' ' + se.getMessage());
        }
        catch (PrivilegedActionException pae)
        {
            //Generally not expected but trapped if it occurs.
            response = createHttpResponse();
            Exception e = pae.getException();
            if (  (e instanceof UnknownHostException)
                    || (e instanceof NoRouteToHostException))
            {
                mapBadRequestResponse(response, 
                    IPLayerLogger.getResource("UNKNOWN_HOST") + ' ' +
                    httpConnection.getInstanceHostName() + 
                    ':' +
                    httpConnection.getInstancePortNumber());
            }
            else if (e instanceof ConnectException)
            {
                mapBadRequestResponse(response,
                    IPLayerLogger.getResource("CONNECTION_REFUSED") + ' ' +
                    httpConnection.getInstanceHostName() +
                    ':' +
                      httpConnection.getInstancePortNumber());
            }
            else
            {
                mapInternalServerErrorResponse(response,
                    IPLayerLogger.getResource("UNKNOWN_MDS_EXCEPTION") + ' ' +
                    e.getMessage());
                HttpHandlerLogger.logStackTraceOfThrowable(pae);
                HttpHandlerLogger.logStackTraceOfThrowable(e);//Here is the original exception...
            }
        }
        catch (SSLInsecureRequestException e)
        {
            throw new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_INSECURE_REQUSET,
                EXCEPTION_SSL_STATIC_INTERNAL_CERT_ERROR);
        }
        catch (SSLHostVerifierException e)
        {
            throw new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_HOST_VERIFIER, e.toString());
        }
        catch (SSLVerificationException e)
        {
            throw new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_CERT_CHAIN, e.toString());
        }
        catch (SSLException e)
        {
            throw new DeviceIOException(EXCEPTION_SSL_STATUS_CODE_GENERAL, e.getMessage());
        }
        catch (ProxyException e)
        {
            String forProxyBasicRealm;
            response = createHttpResponse();
            if ((forProxyBasicRealm = e.getBasicRealm()) != null)
            {
                response.resetState();
                response.setVersion(HTTP_VERSION_10_TRAILER);
                response.setStatus(HttpURLConnection.HTTP_PROXY_AUTH);
                final HttpHeader hdr = new HttpHeader("Proxy-Authenticate", 
                                                      forProxyBasicRealm);
                response.putHeader(hdr);
            }
            else
            {
                HttpHandlerLogger.log(
                    2, 
                    IPLayerLogger.getResource("HTTPS_PROXY_NOT_BASIC"));
                mapBadRequestResponse(response, 
                                      IPLayerLogger.getResource("HTTPS_PROXY_NOT_BASIC"));
            }
        }
        catch (IOException e)
        {
            HttpHandlerLogger.logStackTraceOfThrowable(e);
            response = createHttpResponse();
            mapBadRequestResponse(response, e.getMessage());
        }
        catch (SecurityException se)
        {
           HttpHandlerLogger.log(
                4,
                deviceIdentificationString + ' ' +
                se.getMessage()
                );
           response = createHttpResponse();
           mapForbiddenResponse(response, se.getMessage());
        }
        catch (PatternSyntaxException pse)
        {
            HttpHandlerLogger.log(2,
                                  IPLayerLogger.getResource("INVALID_URL_PATTERN") 
                                  +
                                  ' ' 
                                  +
                                  pse.getMessage());
            response = createHttpResponse();
            mapForbiddenResponse(response, 
                                 IPLayerLogger.getResource("NOT_AUTHORIZED") 
                                 +
                                 ' ' 
                            + url.toString());
        }
        catch (Throwable t)
        {
            //Log all other exceptions
            t.fillInStackTrace();
            HttpHandlerLogger.logStackTraceOfThrowable(t);
            response = createHttpResponse();
            mapInternalServerErrorResponse(response, IPLayerLogger.getResource("UNKNOWN_MDS_EXCEPTION"));
        }

        //This is needed in case the proxy is down bound...
        _downBoundProxyHostName = httpConnection.getProxyHostName();
        _downBoundProxyServiceName = "HOST@" + (_downBoundProxyHostName != null ? _downBoundProxyHostName : "");
        
        //Make sure the response has the device output stream

        if (response.getDeviceOutputStream() == null)
        {
        	response.setDeviceOutputStream(deviceOutputStream);
        }
        
        try
        {
        processServerResponse(response);
        
        sendServerResponse(response);
        _storage.remove("RequestPending");
        boolean erroredResponse = false;
        // check if the device did not accept the content type of the response
        String contentType = null;
        HttpHeader ch = response.getHeader("Content-Type");
        if (ch != null)
        {
            contentType = ch.getValue();
            if (contentType != null)
            {
                // cut off the charset for clear tokenizing
                int semi = contentType.indexOf(";");
                if (semi > 0)
                {
                    contentType = contentType.substring(0, semi).trim();
                }
            }
        }
        HttpHeader h = null;
        // Use the device accept header if available, as the request has been modified
        if (deviceAcceptHeader != null)
        {
            h = deviceAcceptHeader;
        }
        else
        {
            h = request.getHeader("Accept");
        }
        final int statusCode= response.getStatusAsInt();
        if (h == null || contentType == null 
                || (statusCode/100) != 2 )
        {
            // nothing to check
            erroredResponse = true;
        }

        while (h != null && erroredResponse == false && contentType != null)
        {
            String acceptLine = h.getValue();

            StringTokenizer acceptLineTokenizer = new StringTokenizer(acceptLine, ",");
            while (acceptLineTokenizer.hasMoreTokens() == true)
            {
                String mediaRangeStr = acceptLineTokenizer.nextToken().trim();
                int semi = mediaRangeStr.indexOf(';');
                if (semi != -1)
                {
                    // there are some attributes for the media type
                    mediaRangeStr = mediaRangeStr.substring(0, semi).trim();
                }
                if (mediaRangeStr.equals("*/*"))
                {
                    erroredResponse = true;
                    break;
                }
                else if (mediaRangeStr.equalsIgnoreCase(contentType))
                {
                    erroredResponse = true;
                    break;
                }
            }
            h = h.getNextHeader();
        }
        if (erroredResponse == false)
        {
            // the device does not accept the response
            StringBuffer sb = new StringBuffer();
            sb.append(response.getStatusAsInt())
              .append(": " +
                      IPLayerLogger.getResource("ACCEPT_CONTENT") + 
                      " [")
              .append(contentType).
              append(']');
            mapNotAcceptableContentTypeResponse(response, sb.toString());
        }

        /**
         *If no fatal conditions occurred 
         *then write back the response
         */
        if (deviceOutputStream != null && shouldContinue)
        {
            writeResponse(response, deviceOutputStream);
        }
        //Log the stream sent to the device if desired
        HttpHandlerLogger.log(4, 
                              HttpHandlerLogConstants.Value_SentToDevice,
                              response,
                              deviceIdentificationString,
                              deviceConnectionId);

        }
        finally
        {
            //Shutdown of the device connection handler
            stop();
        }

        //Clean out the HashSet if it is there
        DeviceStorageRecord dsr = _storage.get("InstanceTrustStore");
        if (dsr != null)
        {
            _storage.remove(dsr);
        }
        return(response);
    }


    /**
     * Thread entry point.
     */
    public void start()
    throws IOException
    {
        poolThreadName = Thread.currentThread().getName();
        IPLayerLogger.log("HTTP Thread: " + poolThreadName + " started");
        start(request); // forward the start request to the start method that takes a request
    }



    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Method will stop this http connection handler
     */
    public synchronized void stop()
    throws IOException
    {
        String threadName = Thread.currentThread().getName();
        // the pool thread name is added as a suffix to the reader thread name
        if (threadName != null && threadName.startsWith("ConnectionsInputStreamesReader") == true)
        {
            threadName += (poolThreadName == null ? "" : "-" + poolThreadName);
        }
        IPLayerLogger.log("HTTP Thread: " + threadName + " stopping");
        try
        {
            //Signal the main loop of this Thread to terminate
            shouldContinue = false;

            //Get rid of the http content transcoder if used.
            httpContentTranscoder = null;

            //Kill the connection to hosts
            if (httpConnection != null)
            {
                httpConnection.close();
            }
            if (deviceOutputStream != null)
            {
                deviceOutputStream.close();
            }
            if (deviceInputStream != null)
            {
                deviceInputStream.close();
            }
        }
        finally
        {
            IPLayerLogger.log("HTTP Thread: " + threadName + " stopped");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Method will transcode the content received from the server if a transcoder
     * is available for its content type.
     *
     * @param rsp - ReceivedHttpResponse which comes from the server
     * @exception java.io.IOException - Thrown when any I/O error occurs
     * @exception java.net.MalformedURLException - Passed URL in invalid
     */
    protected void transcodeContent(HttpResponse rsp) 
    throws IOException
    {
        //Make sure that the deviceoutput stream is set.
        if (rsp.getDeviceOutputStream() == null)
        {
           rsp.setDeviceOutputStream(deviceOutputStream);
        }

        //Inject the deviceid into the request.
        request.setHeader(new HttpHeader("x-rim-deviceid", deviceIdentificationString));
        
        //Check first for a transcoder requested by the application
        if (httpContentTranscoder != null)
        {
            try
            {
                // if a transcoder instance was already set for this connection
                // then explicitly invoke it to perform the transcoding
                httpContentTranscoder.transcodeServer(request, rsp);
            }
            //Catch any exception coming from the application.
            catch (Throwable app)
            {
                app.fillInStackTrace();
                HttpHandlerLogger.logStackTraceOfThrowable(app);
                mapInternalServerErrorResponse(rsp, IPLayerLogger.getResource("UNKNOWN_MDS_EXCEPTION"));
            }
            return;
        }
        HttpHeader hh = null;
        String contentType = null;
        hh = rsp.getHeader("Content-Type");
        if (hh != null)
        {
            contentType = hh.getValue();
        }

       byte[] responseContent = rsp.getContent();
       if ((contentType != null) &&
           (contentType.toLowerCase()).startsWith(("text/vnd.wap.wml").toLowerCase()))
       {
            if (((contentType.toLowerCase().startsWith(("text/vnd.wap.wmlscript").toLowerCase())) ||
                  (ContentTypeInterpreter.checkWMLContentType(responseContent) == true)))
            {
                //It is okay as it is WML or WMLSCript
            }
            else //Content is wrong so try discover the content type.
            {
                contentType = null;
            }
        }

        if (contentType == null && (responseContent == null || responseContent.length == 0))
        {//There is no payload. Just return the server response.
            return;
        }
        if (contentType == null)
        {
            // try to determine the Content-Type from the response content
            contentType = ContentTypeInterpreter.interpretContentType(responseContent);
            if (contentType == null)
            {
                return; // cant transcode the unstructure content of unknown type  
            }
            rsp.setHeader(new HttpHeader("Content-Type", contentType));
        }
        else
        {
            int f = contentType.indexOf(';');
            if (f != -1)
            {
                contentType = contentType.substring(0, f).trim();
            }
        }
        
        if (shouldTranscode(contentType) == false)
        {
            return; //The Device indicated that it doesn't want this type of content translated.
        }

        MediaType ct = new MediaType(contentType);
        MediaTypesOrderedList requestAcceptLines = new MediaTypesOrderedList();
        requestAcceptLines.add(requestAcceptLine);
        Iterator i = null;
        String toUseTranscoder = null, aType = null, parsedCType = null;
        i = requestAcceptLines.getOrderedList().iterator();
        toUseTranscoder = null;
        parsedCType = ct.getMediaRange().toString();
        
        // get the next Accept line
        while (i.hasNext() == true)
        // loop over the list of available transcoder
        {
            aType = ((MediaType) (i.next())).getMediaRange().toString();
            
            toUseTranscoder = HttpContentTranscodersList.getContentTranscoder(
                deviceIdentificationString, parsedCType, aType);
            if (toUseTranscoder != null)
            {
                break;
            }
        }
        // use the chained transcoder for the content type if its priority is higher
        BigDecimal toUsePriority = HttpContentTranscodersList.getPriority(toUseTranscoder, parsedCType);
        String backupTranscoder = HttpContentTranscodersList.getContentTranscoder(deviceIdentificationString, parsedCType);
        if (HttpContentTranscodersList.getNextTranscoder(backupTranscoder) == null)
        {
            backupTranscoder = null;
        }
        BigDecimal backupPriority = HttpContentTranscodersList.getPriority(backupTranscoder, parsedCType);
        if (toUsePriority == null)
        {
            if (backupPriority != null)
            {
                toUseTranscoder = backupTranscoder;
            }
        }
        else if (backupPriority != null && toUsePriority.compareTo(backupPriority) < 0)
        {
            toUseTranscoder = backupTranscoder;
        }
        if (toUseTranscoder == null)
        {
            //No transcoder found for the content type.
            if (requestAcceptLines.getMatchMediaTypeFor(ct) == null)
            {//We have something that the device doesn't want to accept.
                
                //Check the statuscode if it is 301 to 505.
                int statCode = rsp.getStatusAsInt();
                if ((statCode>=HttpURLConnection.HTTP_MOVED_PERM) && 
                    (statCode<=HttpURLConnection.HTTP_VERSION))
                {
                    //To the client remove Content-Type and Content-Length headers and delete all content
                    if (rsp.hasHeader("Content-Type"))
                    {
                        rsp.removeHeader("Content-Type");
                    }
                    if (rsp.hasHeader("Content-Length"))
                    {
                        rsp.removeHeader("Content-Length");
                    }
                    //Remove the old content.
                    rsp.setContent(null);
                }
                else
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append(rsp.getStatusAsInt())
                      .append(": " + IPLayerLogger.getResource("ACCEPT_CONTENT") + " [")
                      .append(ct).
                      append(']');
                    mapNotAcceptableContentTypeResponse(rsp, sb.toString());
                }
            }
        }
        else
        {
                loopTranscoder(rsp, ct, toUseTranscoder, requestAcceptLines);
        }
    }
    
    private void loopTranscoder(final HttpResponse rsp, final MediaType ct, final String toUseTranscoder, final MediaTypesOrderedList requestAcceptLines) throws IOException, MalformedURLException
    {
        // back up the response entity object in case the target content type can not match the request Accept line
        byte[] backupResponseContent = rsp.getContent();
        byte[] bakcupResponseContentBuffer = new byte[backupResponseContent.length];
        System.arraycopy(backupResponseContent, 0, bakcupResponseContentBuffer, 0, bakcupResponseContentBuffer.length);
        HttpHeader backupContentTypeHeader = null;
        try
        {
            backupContentTypeHeader = (HttpHeader) rsp.getHeader("Content-Type").clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            cnse.printStackTrace();
        } // back up end
        
        // loop transcoder 
        List transcodersUsed = new ArrayList();
        String useTranscoder = toUseTranscoder;
        boolean loopTranscoder = false;
        do
        {
            
            if (this.httpContentTranscoder == null)
            {
                //instantiate the transcoder
                this.httpContentTranscoder = HttpContentTranscodersList
                .create(useTranscoder);
            }

                if (this.httpContentTranscoder != null)
                {
                    URL _url = request.getURL();
                    if (secureConnection)
                    {
                        _url = new URL("https", _url.getHost(),_url.getPort(), _url.getFile());
                    }                
                    this.httpContentTranscoder.setURL(_url);
                    try
                    {
                        // get the device information for logging
                        if (HttpHandlerLogger.isLogging() == true)
                        {
                            String pac  =null, uid = null;
                            if (deviceIdentificationString != null &&
                                deviceIdentificationString.length() > 0)
                            {
                                DeviceMappings instance = DeviceMappings.getInstance();
                            	pac  = instance.getPin(deviceIdentificationString, false);
                            	uid = instance.getUserId(deviceIdentificationString, false);
                            }
            
                            /** The following are logging properties **/
                            PaneLogAttribute ds = new PaneLogAttribute();
                            ds.append(HttpHandlerLogConstants.Attribute_TRANSCODER, useTranscoder);
                            ds.append(HttpHandlerLogConstants.Attribute_EVENT, HttpHandlerLogConstants.Value_Started);
                            if (pac != null)
                            {
                            	ds.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, pac);
                            }
                            if (uid != null)
                            {
                            	ds.append(HttpHandlerLogConstants.Attribute_USERID, uid);
                            }
                            if (pac == null && uid == null && deviceIdentificationString != null)
                            {
                                ds.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, deviceIdentificationString);
                            }
                            ds.append(HttpHandlerLogConstants.Attribute_CONNECTIONID, deviceConnectionId);
                            HttpHandlerLogger.log(4, ds);
                            this.httpContentTranscoder.transcodeServer(request, rsp);
                            ds.reset();
                            ds.append(HttpHandlerLogConstants.Attribute_TRANSCODER, useTranscoder);
                            ds.append(HttpHandlerLogConstants.Attribute_EVENT,
                                      HttpHandlerLogConstants.Value_Stopped);
                            if (pac != null)
                            {
                            	ds.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, pac);
                            }
                            if (uid != null)
                            {
                            	ds.append(HttpHandlerLogConstants.Attribute_USERID, uid);
                            }
                            ds.append(HttpHandlerLogConstants.Attribute_CONNECTIONID, deviceConnectionId);
                            HttpHandlerLogger.log(4, ds);
                        }
                        else
                        {
                            this.httpContentTranscoder.transcodeServer(request, rsp);
                        }
                        
                        transcodersUsed.add(useTranscoder);
                    }
                    catch (HttpContentTranscoderDeviceIOException hctdioe)
                    {
                        throw new DeviceIOException(hctdioe.getExceptionCode(), hctdioe.getMessage());
                    }
                    catch (Throwable t)
                    {
                        //If the transcoding failed and the response statuscode is 
                        //between 301 and 399 then drop the content so the redirect still works.
                        int statCode = rsp.getStatusAsInt();
                        if ((statCode>=HttpURLConnection.HTTP_MOVED_PERM) && 
                            (statCode<HttpURLConnection.HTTP_BAD_REQUEST))
                        {
                            //Remove the old content.
                            rsp.setContentLength(0);
                            rsp.setContent(null);
                        }
                    }
                    this.httpContentTranscoder = null;
                }
                else
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append("Transcoder[")
                      .append(useTranscoder)
                      .append("] " + IPLayerLogger.getResource("CANNOT_LOAD") + " [")
                      .append(ct)
                      .append(']');
                    mapInternalServerErrorResponse(rsp, sb.toString());
                }
                useTranscoder = HttpContentTranscodersList.getNextTranscoder(useTranscoder);
                if (rsp.getHeader("Content-Type") == null)
                {
                    loopTranscoder = false;
                }
                else if (useTranscoder == null)
                {
                    loopTranscoder = false;
                }
                else if (transcodersUsed.contains(useTranscoder))
                {
                    loopTranscoder = false;
                }
                else
                {
                    loopTranscoder = true;
                }
        } while (loopTranscoder == true);
        
        // get Content-Type header from a transcoded response
        // if the target content type is not contained by the requested Accept lines, 
        // restore the original response entity
        HttpHeader contentTypeFromResponse = rsp.getHeader("Content-Type");
        if (contentTypeFromResponse != null &&
            requestAcceptLines.getMatchMediaTypeFor(new MediaType(contentTypeFromResponse.getValue())) == null)
        {//We have something that the device doesn't want to accept.
           
            if (HttpHandlerLogger.isLogging() == true)
            {
                String pac  =null, uid = null;
                if (deviceIdentificationString != null &&
                    deviceIdentificationString.length() > 0)
                {
                    DeviceMappings instance = DeviceMappings.getInstance();
                    pac  = instance.getPin(deviceIdentificationString, false);
                    uid = instance.getUserId(deviceIdentificationString, false);
                }
    
                /** The following are logging properties **/
                PaneLogAttribute ds = new PaneLogAttribute();
                ds.append(HttpHandlerLogConstants.Attribute_EVENT,
                          HttpHandlerLogConstants.Value_ContentRestored +
                          " ["  + 
                          contentTypeFromResponse.getValue() + 
                          "->" + 
                          backupContentTypeHeader.getValue() +
                          ']');
                if (pac != null)
                {
                	ds.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, pac);
                }
                if (uid != null)
                {
                	ds.append(HttpHandlerLogConstants.Attribute_USERID, uid);
                }
                if (pac == null && uid == null && deviceIdentificationString != null)
                {
                    ds.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, deviceIdentificationString);
                }
                ds.append(HttpHandlerLogConstants.Attribute_CONNECTIONID, deviceConnectionId);
                HttpHandlerLogger.log(4,ds);
            }
            //Restore the original content
            rsp.setContent(bakcupResponseContentBuffer);
            rsp.setContentLength(bakcupResponseContentBuffer.length);
            rsp.setHeader(backupContentTypeHeader);
        }
    }
    

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Reading an HTTP request from the stream coming over the device connection
     *
     * @param httpRequest - The httpRequest to be read
     * @param inputStream - Stream to read from
     * @exception java.io.IOException - Thrown when an I/O error occurs
     */
    protected void readRequest(HttpRequest httpRequest, InputStream inputStream)
    throws IOException
    {
        httpRequest.readFromStream(inputStream);
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Used to write back the response received over the outputStream
     * @param response HttpResponse to write
     * @param outputStream DataeOutputStream to write to
     * @exception java.IOException any I/O error
     */
    protected void writeResponse(HttpResponse response, OutputStream outputStream)
    throws IOException
    {
        response.sendTransmission(outputStream);
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the service name (protocol@address) of the requested URL
     */
    private String getPeerServiceName()
    {
        URL destinationUrl = null;
        destinationUrl = url;    
        String domain = null;


        domain = destinationUrl.getHost();
        try 
        {
        	domain = InetAddress.getByName(domain).getHostAddress();
        }
        catch (IOException e) // keep the host name if it cannot be resolved
        {
        }
        
        String serviceName = destinationUrl.getProtocol() + '@' + domain ;
        return(serviceName);
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * If an authentication is pending, uses the credentials of the device's
     * Authorization/Proxy-Authorization header to sign on and initiate the GSS context,
     * then replaces that header with the appropriate token.
     * @param authRequestHdr
     * @param req
     * @return the service name if the sign on failed, null otherwise
     * @throws IOException
     * @throws LoginException
     * @throws PrivilegedActionException
     * @throws GSSException
     */
    protected String signOnAndInitiateContext(HttpHeader authRequestHdr, HttpRequest req) 
        throws UnknownHostException, IOException, LoginException, PrivilegedActionException, GSSException
    {
        boolean isURLChange = true;
        URL destinationUrl = null;
        destinationUrl = url;

        String serviceName = null;

        final DeviceStorageRecord drs = _storage.get("AutenthicationPending");
        if (drs != null)
        {
            final String origOrProxy = (String) drs.getData();
            final String reqHdr;
            if (origOrProxy.equals("PROXY")) {
                reqHdr = "Proxy-Authorization";
                serviceName = _downBoundProxyServiceName;
            } else {
                reqHdr = "Authorization";
                serviceName = getPeerServiceName();
            }

            final long currentTimeMillis = System.currentTimeMillis();
            /** 
             * Check to see if the last URL request was the same
             */
            final DeviceStorageRecord drs3 = _storage.get("LastURL");
            if (drs3 != null)
            {
                isURLChange = !((((String)drs3.getData()).equals(destinationUrl.toString())));
            }

            if (isURLChange)
            {
                DeviceStorageRecord drs4 = new DeviceStorageRecord("LastURL", destinationUrl.toString());
                _storage.add(drs4);
            }
            DeviceStorageRecord drs5 = new DeviceStorageRecord("RequestPending", null);
            _storage.add(drs5);

            final DeviceStorageRecord drataz = _storage.get("ProxyAuthenticationType");
            final DeviceStorageRecord drurz = _storage.get("ContentAuthenticationType");
            
            String pLower = null;
            String cLower = null;
            
            if (drataz != null)
            {
            	pLower = (String)drataz.getData();
            }
            
            if (drurz != null)
            {
            	cLower = (String)drurz.getData();
            }
                
            String tok = authRequestHdr.getValue();
            int i = tok.indexOf(" ");
            if (i != -1)
            {
                // strip the auth-scheme from the credentials
                tok = tok.substring(i + 1);
                final String forSessionExceeded = new String("Timeout_" + reqHdr);
                if (_storage.contains(forSessionExceeded))
                {
                    if ((drataz != null && drurz != null && proxyCredentialInMDS == false) || 
                    		isURLChange ||
                    		!new Date(currentTimeMillis).after((Date)_storage.get(forSessionExceeded).getData()))
                    {
                        //Renew the session timeout
                        DeviceStorageRecord dr = new DeviceStorageRecord(
                            forSessionExceeded, 
                            new Date(currentTimeMillis +  _authenticationTimeout));

                        _storage.add(dr);
                    }
                    else
                    {
                        //Session exceeded the timeout
                        tok = "";
                        _storage.remove(forSessionExceeded);
                    }
                }
                else //Just add the entry to the storage list
                {
                    DeviceStorageRecord dr = new DeviceStorageRecord(
                        forSessionExceeded, 
                        new Date(currentTimeMillis +  _authenticationTimeout));

                    _storage.add(dr);
                }
            }

            
            //Now do the call to log in the user if not in cache
            SecContextInitiator sci = new SecContextInitiator(serviceName);
            
            if (true == AuthenticationUtil.acquireCredential(sci.getLoginConfig(), tok, serviceName, _storage))
            {
                
                /**
                 * Execute the GSS, take the token from the service
                 */
                Subject clientSubject = sci.getSubject(serviceName);
                if (null == clientSubject)
                {
                	return serviceName;
                }
                Subject.doAs(clientSubject, sci);
                
                if (null == _gssContext)
                {
                	return serviceName;
                }
                if (reqHdr.equals("Proxy-Authorization"))
                {
                    _gssProxyContext = _gssContext;
                }
                else
                {
                    _gssOriginContext = _gssContext;
                }
                byte[] initToken =  _gssContext.initSecContext(null, 0, 0);
                String tok2 = new String(Base64.encode(initToken));
                
                String fullToken = sci.getGssContextMechName() + " " + tok2;
                /* if it is the Proxy authen and Basic Authen required for Authorization header
                 * set Authorization header with original tok value from BB's original request
                 * where the tok is encoded with userName:passWord
                 * */                   
                if (!"Basic".equalsIgnoreCase(pLower) && 
                    "Basic".equalsIgnoreCase(cLower) && proxyCredentialInMDS &&
                    tok != null && tok.length() > 0 && !tok.equals(tok2))
                {
                    fullToken = authRequestHdr.getValue(); 
                }
                        
                /**
                 * Now add the credential to the request.
                 */
                HttpHeader auth = new HttpHeader(reqHdr, fullToken);
                req.removeHeader(authRequestHdr.getName());
                req.putHeader(auth);

                // Make sure the connection header does not have a close on it.
                if (!fullToken.toLowerCase().startsWith(("Basic ").toLowerCase()) )
                {
                   if (req.hasHeader("Connection"))
                   {
                       req.removeHeader("Connection");
                   }
                   HttpHeader ka = new HttpHeader("Connection", "Keep-Alive");
                   req.putHeader(ka);
                } 

                _storage.remove(drs);
            }
            else
            {
            	return serviceName;
            }
        }
        else
        {// No authentication is pending.
            // Remove the request header
            req.removeHeader("Authorization");
            
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Sets the device ID of the Device
     * @param String id
     */
    public void setDeviceIdentificationString(String ids)
    {
        deviceIdentificationString = ids;
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the device ID of the Device
     * @return String
     */
    public String getDeviceIdentificationString()
    {
        return(deviceIdentificationString);
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Sets the device connection ID of the Device
     * @param int
     */
    public void setDeviceConnectionId(int dcid)
    {
        deviceConnectionId = dcid;
    }

    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Gets the device connection ID of the Device
     * @return int
     */
    public int getDeviceConnectionId()
    {
        return deviceConnectionId;
    }
    /* (non-Javadoc)
     * @see net.rim.protocol.iplayer.connection.handler.AuthorizationHandler#authorizeUser()
     */
    public void authorizeUser() throws SecurityException
    {
        //Allow all users.
        return;
    }
    
    /**
     * Parses the given <emph>headerValue</emph> and store MIME types for which
     * a radio transcoding should be performed.
     */
    private void parseXRimTranscodeContent(final String headerValue)
    {
        final String values[] = headerValue.split(",");

        for (int i = 0; i < values.length; i++)
        {
            final String mimeType = values[i].trim();
            if (mimeType.length() > 0)
            {
                xRimTranscodeContent.add(mimeType);
            }
        }   
    }
    
    /**
     * Checks the given <emph>mediaType</emph> against previously parsed x-rim-transcode-content
     * header values.
     * @param mediaType The mediatype to evaluate.
     * @return true if the content of this type should be transcoded; false otherwise.
     */
    private boolean shouldTranscode(final String mediaType)
    {  
        if (xRimTranscodeContent.contains("*/*"))
        {
            return true;
        }
        //Check only the exact value
        if (xRimTranscodeContent.contains(mediaType))
        {
            return true;
        }
        return false;
    }
    private HashSet xRimTranscodeContent; 

    private class SecContextInitiator implements PrivilegedExceptionAction
    {
        private static final String MDS_INIT_SIGNON_RECORD_ID = "InitSignOn-413C5459-523E-4706-83A1-F280AD04144A";
        private static final int MDS_SEC_CONTEXT_DEFAULT_LIFETIME = 20 * 60 * 1000;

        private String peerServiceName;


        public SecContextInitiator(String peerserviceName)
        {
            peerServiceName = peerserviceName;
        }

        public Object run() throws GSSException
        {
            Vector wwwAuths = null;
            Oid[] oids = null;
            
            DeviceStorageRecord drs3 = _storage.get(MDS_INIT_SIGNON_RECORD_ID);
            if (drs3 != null)
            {
                Map ms = (Map) drs3.getData();
                if (ms == null)
                {
                    return null;
                }
                wwwAuths = (Vector) ms.get(peerServiceName);
                if (wwwAuths == null)
                {
                    return null;
                }
                // create auth mech oid array
                oids = getOidArrayOfAcceptableMechs(wwwAuths);
            }


            GSSManager manager = GssManagerImpl.getInstance();
            GSSName servicePrincipal = manager.createName(peerServiceName, GSSName.NT_HOSTBASED_SERVICE);

            GSSCredential _gssCredential = manager.createCredential(null, 1000000, oids, GSSCredential.INITIATE_ONLY);
            _gssContext = manager.createContext(servicePrincipal, null /*mech*/, 
                _gssCredential, MDS_SEC_CONTEXT_DEFAULT_LIFETIME);
            
            if (HttpHandlerLogger.isLogging() == true)
            {
                if (_gssCredential != null)
                {
                    Oid[] ms2 = _gssCredential.getMechs();
                    if (ms2 != null && ms2.length > 0)
                    {
                        String mechName = ms2[0].toString();
                        if ("1.2.840.113554.1.2.2".equals(mechName))
                        {
                            mechName =  "Kerberos";
                        }
                        else if ("1.3.6.1.4.1.311.2.2.10".equals(mechName))
                        {
                            mechName = "NTLM";
                        }
                        if (mechName != null && mechName.length() > 0)
                        {
                            HttpHandlerLogger.log(4, 
                                    HttpHandlerLogConstants.Attribute_AuthenticationMech + mechName,
                                                  request, deviceIdentificationString, deviceConnectionId);
                        }
                    }
                }

            }

            return null;
        }

        /*
         * Stores the auth-schemes of the WWW-Authenticate headers for the peer service
         * and returns the basic token if present.
         * The first slot holds the basic token, "realm" if no Basic scheme was received.
         */
        String processOriginalAuthnHeaders(final HttpHeader firstHdr)
        {
            String basicTokenFromHttp401Header = null;
            Vector wwwAuth = new Vector(6);
            wwwAuth.add(0, "realm");
            
            HttpHeader authn = firstHdr;

            while (authn != null)
            {
                String valueAtCurrNode = authn.getValue();
                String credentials = null;
                final int i = valueAtCurrNode.indexOf(' ');                
                final String authScheme = (i != -1) ? valueAtCurrNode.substring(0, i) : valueAtCurrNode;
                credentials = (i != -1) ? valueAtCurrNode.substring(i).trim() : null;

                if (authScheme.equalsIgnoreCase("Basic"))
                {
                    /*
                     * The basic authn information might come in different order, make sure to put it in the first slot
                     */
                    basicTokenFromHttp401Header = credentials; 
                    
                    wwwAuth.remove(0);
                    wwwAuth.add(0, basicTokenFromHttp401Header);
                    wwwAuth.add("Basic");
                }
                else
                {
                    wwwAuth.add(authScheme);
                }

                authn = authn.getNextHeader();
            }
            
            if (wwwAuth.size() < 2)
            {// no WWW-Authenticate headers
                return null;                
            }            

            // save the original auth schemes in persistent hashmap
            DeviceStorageRecord drs = _storage.get(MDS_INIT_SIGNON_RECORD_ID);
            Map ms = null;
            if (drs == null)
            {
                ms = new HashMap();
            }
            else
            {
                ms = (Map) drs.getData();
            }
            ms.put(peerServiceName, wwwAuth);
            DeviceStorageRecord drs2 = new DeviceStorageRecord(MDS_INIT_SIGNON_RECORD_ID, ms);
            _storage.add(drs2);
            
            // return original basic token if present
            return basicTokenFromHttp401Header;
        }

        
        // ********* Format WWW-Authenticate for INIT_SIGNON *********
        // 401/Unauthorized response with a Basic challenge
        //
        HttpResponse constructInitSignOnResponse(final String authenticateName, final String origBasciToken)
        {

            HttpHeader auth = null;
            String basicString = null;
            if (origBasciToken != null)
            {
                basicString = "Basic " + origBasciToken;
            }
            else // if there is no basic authen required by original 401 response
            {
                if (authenticateName.equalsIgnoreCase("Proxy-Authenticate"))
                {
                    basicString = "Basic realm=\"Proxy: " + _downBoundProxyHostName + "\"";
                }
                else
                {
                    try
                    {
                        basicString = "Basic realm=\"" + request.getURL().getAuthority() + '"';
                    }
                    catch  (IOException e)
                    {
                        // leave the challenge empty
                    }
                }
            }
            
            HttpResponse rsp = createHttpResponse();
            rsp.resetState();
            rsp.setVersion(HTTP_VERSION_10_TRAILER);
            rsp.setStatus(HttpURLConnection.HTTP_UNAUTHORIZED);
            auth = new HttpHeader("WWW-Authenticate", basicString);
            rsp.putHeader(auth);
           
            return rsp;
        }
        
        /*
         * Gets the cached Subject for the peer service, or the MDS Subject for the down bound proxy.
         */
        Subject getSubject(final String peerServiceName)
        {
            Subject clientSubject = null;

            SubjectCache sc = SubjectCache.getSubjectCache(_storage,false);
            if (sc != null)
            {
                clientSubject = sc.searchByPeerService(peerServiceName);
            }
            if (clientSubject == null && (peerServiceName.equalsIgnoreCase(_downBoundProxyServiceName)))
            {
                clientSubject = AuthenticationUtil.getMdsSubject();
            }

            return clientSubject;
        }

        /*
         * return the decoded token from the incoming WWW-Authenticate header
         * @param wwwAHdr incoming wwwAHdr
         * 
         */
        byte[] getInToken(final HttpHeader wwwAHdr)
        {
            String s = wwwAHdr.getValue();
            byte[] token = null;

            // the token follows the auth-scheme, separated by a space
            int intr = s.indexOf(' ');
            if (intr != -1)
            {
                token = Base64.decode(s.substring(intr + 1).toCharArray());
            }

            return token;
        }

        /**
         * Gets the login config name
         * 
         * @return String the login config name
         * @return null if fails to get the login config name 
         */
        private String getLoginConfig()
        {
            DeviceStorageRecord drs3 = _storage.get(MDS_INIT_SIGNON_RECORD_ID);
            if (drs3 == null)
            {
                return null;
            }
            Map ms = (Map) drs3.getData();
            if (ms == null)
            {
                return null;
            }
            Vector wwwAuths = (Vector) ms.get(peerServiceName);
            if (wwwAuths == null)
            {
                return null;
            }
            Iterator iter = wwwAuths.iterator();
            String basic = null;
            StringBuffer buffer = new StringBuffer();
            //The first element is the basic token slot and is skipped.
            basic = (String) iter.next();
            buffer.append("HTTP");
            while (iter.hasNext()) 
            {
            	String authScheme = (String) iter.next();
            	buffer.append("_" + authScheme);
            }
            
            String loginConfigName = buffer.toString();
            return loginConfigName;
        }
        
        Oid[] getOidArrayOfAcceptableMechs(final Vector wwwAVector) throws GSSException
        {
            Iterator iter = wwwAVector.iterator();
            ArrayList oidArrayList = new ArrayList(3);
           
            //The first element is the basic token slot and is skipped.
            String basic = (String) iter.next();
            
            while (iter.hasNext())
            {
                String nextWwwAValue = (String) iter.next();
                if (nextWwwAValue.equalsIgnoreCase("Basic"))
                {
                    nextWwwAValue = "Basic";
                }

                ArrayList oidStrs = (ArrayList) AuthenticationUtil.extName2OidStr.get(nextWwwAValue);
                if (null == oidStrs)
                {
                    continue;
                }
                Iterator oidStrIter = oidStrs.iterator();
                while (oidStrIter.hasNext())
                {
                    Oid oid = new Oid((String) oidStrIter.next());
                    if ( ! oidArrayList.contains(oid))
                    {
                        oidArrayList.add(oid);
                    }
                }
            }

            Oid[] oidArray = new Oid[oidArrayList.size()];
            oidArrayList.toArray(oidArray);
            return oidArray;
        }

        public String getGssContextMechName() throws GSSException
        {
            Oid actualMech = _gssContext.getMech();
            String name = actualMech.toString();

            DeviceStorageRecord drs3 = _storage.get(MDS_INIT_SIGNON_RECORD_ID);
            if (drs3 == null)
            {
                return null;
            }
            Map ms = (Map) drs3.getData();
            Vector wwwAuths = (Vector) ms.get(peerServiceName);
            Iterator iter = wwwAuths.iterator();

            //The first element is the basic token slot and is skipped.
            String basic = (String) iter.next();
            
            while (iter.hasNext()) 
            {
                // lookup the context name in the AuthenticationUtil's map of WWW-Authenticate value to associated OIDs
                String nextWwwAValue = (String) iter.next();
                ArrayList oidStrs = (ArrayList) AuthenticationUtil.extName2OidStr.get(nextWwwAValue);
                if (null == oidStrs)
                {
                    continue;
                }
                Iterator oidStrIter = oidStrs.iterator();
                
                while(oidStrIter.hasNext()) 
                {
                    if (((String) oidStrIter.next()).equals(name))
                    {
                        return nextWwwAValue;
                    }
                }
            }
            
            return null;
        }
    }
    
}
