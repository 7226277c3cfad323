/*
 * Holds one shared service whose static setup builds the executors, a MINA socket connector, and
 * the process-wide https socket factory. Before a session is created, the server version is
 * settled: from the improxy.host.version property, or else by fetching /forms/logon.html through
 * the first HTTP proxy that answers, handling up to two proxy authentication challenges, and
 * reading the response's content type and body. The version picks CwaImSession for 2005 or
 * CwaucSessionLogin for 2007, and sets the connection type used in monitoring reports. The fields
 * getMethod and lastUrl carry the request in flight between the discovery method and the challenge
 * handler.
 */
package net.rim.protocol.im.service.cwa;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.auth.negotiate.KerberosSubjectUtil;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.AbstractImSession;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.ippp.threading.NamedThreadFactory;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.HttpProxySelector;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoConnectorConfig;
import org.apache.mina.common.ThreadModel;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import net.rim.shared.service.log.LogService;

public class CwaService extends ImService
{
    /**
     * Created eagerly in the static block, so the getInstance null check only matters if something
     * clears it.
     */
    private static CwaService                 INSTANCE;

    /**
     * The scheduled executor, the I/O pool and the protocol pool are static, so every session in
     * the process shares them, and serviceLogout shuts them down for all of them.
     */
    private static ScheduledThreadPoolExecutor scheduledExecutor;
    private static ExecutorService            protocolThreadPool;

    private static boolean                    shutdown;
    private static IoConnector   connector;
    private static ExecutorService            ioThreadPool;

    private static HttpClient          httpClient;
    private HostConfiguration          hostConfiguration;
    private HttpState                  httpState;
    private String                     proxyUsername;
    private String                     proxyPassword;
    private String                     proxyDomain;
    private String                     credentialRealm;
    private AuthenticatedProxy         activeProxy;

    private Subject                    subject;
    /**
     * Chosen from the first NTLM or Basic challenge and kept for the next round, so a second 407
     * continues the same handshake rather than starting a new one.
     */
    private AuthScheme                 authScheme              = null;
    /**
     * Counts the challenge responses sent with the current scheme; process407 compares it against
     * 1 for NTLM and 0 for Basic.
     */
    private int                        authAttempts            = 0;

    /**
     * The two "not known" values differ: UNDETERMINED means discovery never ran, and
     * UNKNOWN_VERSION means it ran without a usable answer. Both make the next caller try again.
     */
    private static final int           UNDETERMINED            = -1;

    private int                        serverVersion           = UNDETERMINED;
    private static final int           UNKNOWN_VERSION         = 0;

    private static final int           VERSION_2005            = 1;
    private static final int           VERSION_2007            = 2;

    /**
     * Filled in by discovery and appended by setServerVersion to its log line; it stays empty
     * until discovery has run.
     */
    private String                     proxyDescription        = "";

    private ServiceType                connectionType          = ServiceType.CWA;

    /**
     * The two flags record only the most recent outcome that was reported, so monitoring sees
     * changes between success and failure rather than every attempt.
     */
    private static Object              monitorLock             = new Object();
    private static boolean             successReported         = false;
    private static boolean             failureReported         = false;

    static
    {
        INSTANCE = new CwaService("cwa");

        // Uses the pool size constant that this class inherits.
        scheduledExecutor = new ScheduledThreadPoolExecutor(scheduledPoolSize, new NamedThreadFactory("cwaCommandJobRunner-"));

        ioThreadPool = Executors.newCachedThreadPool(new NamedThreadFactory("cwaIoThreadPool-"));

        // The connector gets one I/O worker per processor plus one; for example, 4 processors give
        // 5 workers drawn from the cached pool.
        connector = new SocketConnector(Runtime.getRuntime().availableProcessors() + 1, ioThreadPool);
        ((IoConnectorConfig)connector.getDefaultConfig()).setConnectTimeout(connectTimeout / 1000);   // API wants seconds, not millis
        ((IoConnectorConfig)connector.getDefaultConfig()).setThreadModel(ThreadModel.MANUAL);

        protocolThreadPool = Executors.newFixedThreadPool(messagePoolSize, new NamedThreadFactory("cwaProtocolThreadPool-"));
        // Added last in the chain, so every filter before it still runs on the I/O thread, and
        // only later handlers run on protocolThreadPool.
        ExecutorFilter executorFilter = new ExecutorFilter(protocolThreadPool);
        connector.getFilterChain().addLast("cwaProtocolThreadPool", executorFilter);

        KerberosSubjectUtil.setLoginModuleName("HTTP_Negotiate");

        // Protocol.registerProtocol replaces the "https" handler for every HttpClient in the JVM,
        // so whichever branch runs here applies to all https requests, not only to this service.
        if (INSTANCE.getBooleanProperty("improxy.host.loadbalanced", false))
        {
            Protocol.registerProtocol("https", new Protocol("https", new net.rim.transport.ssl.SslContextSocketFactory(), 443)); 
        }
        else
        {
            // The handshake checks the server certificate against the host name, as
            // SslContextSocketFactory does; these are the two calls HttpClient makes.
            Protocol.registerProtocol("https", new Protocol("https", new SSLProtocolSocketFactory()
            {
                public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
                    HttpConnectionParams params) throws IOException
                {
                    return verifyHost(super.createSocket(host, port, localAddress, localPort, params));
                }

                public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
                {
                    return verifyHost(super.createSocket(socket, host, port, autoClose));
                }
            }, 443));
        }
}

    /**
     * Turning on the "HTTPS" endpoint identification algorithm makes JSSE check the certificate's
     * names against the host during the handshake. The parameters have to be set before the first
     * read or write starts that handshake, which is why this runs right after creation. The cast
     * assumes the factory returned an SSLSocket.
     */
    private static Socket verifyHost(Socket socket)
    {
        SSLSocket sslSocket = (SSLSocket) socket;
        SSLParameters sslParams = sslSocket.getSSLParameters();
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(sslParams);
        return socket;
    }

    private CwaService(String logName)
    {
        super(logName);
    }

    /**
     * Being synchronized keeps concurrent callers from both seeing null and building two
     * instances.
     */
    public synchronized static CwaService getInstance()
    {
        if (null == INSTANCE)
        {
            INSTANCE = new CwaService("cwa");
        }
        if(INSTANCE.isLoggedIn() == false){
        	INSTANCE.serviceLogin();	
        }
        
        return INSTANCE;
    }

    public void serviceLogin()
    {

    }

    public boolean isLoggedIn()
    {
       return true;
    }

    public synchronized static ScheduledThreadPoolExecutor getScheduledExecutor()
    {
        return scheduledExecutor;
    }

    public static IoConnector getConnector()
    {
        return connector;
    }

    public boolean isShutdown()
    {
        return shutdown;
    }

    /**
     * Logs the DISCONNECTED event for the configured host before the shared pools are stopped.
     * Once shut down, these executors reject new tasks, so any later use of getScheduledExecutor
     * or the connector in this process fails.
     */
    public synchronized void serviceLogout(int logLevel)
    {    	
        StatisticsLogger.logConnectionEvents(connectionType,
                                             RimPublicProperties.getInstance().getProperty("improxy.host"),
                                             OperationResult.DISCONNECTED, 0, null);

        ioThreadPool.shutdown();
        protocolThreadPool.shutdown();
        scheduledExecutor.shutdown();
        
        super.serviceLogout(logLevel);
    }

    /**
     * Runs discovery only while the version is still UNDETERMINED or UNKNOWN_VERSION, so a failed
     * attempt is retried on the next call. The log line includes proxyDescription, which discovery
     * has just set.
     */
    public void setServerVersion()
    {
        if ((serverVersion == UNDETERMINED) ||
            (serverVersion == UNKNOWN_VERSION))
        {
            serverVersion = determineCwaServerVersion();
            if (serverVersion == VERSION_2005)
            {
                Logger2.appendTopLine("LCS 2005" + proxyDescription);
            }
            else if (serverVersion == VERSION_2007)
            {
                Logger2.appendTopLine("OCS 2007" + proxyDescription);
            }
            else
            {
                Logger2.appendTopLine("OCS UNKNOWN");
            }
        }
    }

    /**
     * Returns null when the version cannot be identified, so the caller gets no session and only a
     * warning is logged. The version check here also sets connectionType, so later monitoring
     * reports carry the 2005 or 2007 type.
     */
    protected ImServiceSession createSessionCallback(String loginName,
                                                     String passwd,
                                                     PacketProcessorThread packetProcThread,
                                                     int groupLoadOpt)
    {
        AbstractImSession cwaSession = null;

        if ((serverVersion == UNDETERMINED) ||
            (serverVersion == UNKNOWN_VERSION))
        {
            serverVersion = determineCwaServerVersion();
            if (serverVersion == VERSION_2005)
            {
                Logger2.appendTopLine("LCS 2005");
                connectionType = ServiceType.CWA_2005;
            }
            else if (serverVersion == VERSION_2007)
            {
                Logger2.appendTopLine("OCS 2007");
                connectionType = ServiceType.CWA_2007;
            }
        }

        if (serverVersion == VERSION_2005)
        {
            cwaSession = new CwaImSession(loginName, passwd, packetProcThread);
        }
        else if (serverVersion == VERSION_2007)
        {
            cwaSession = new net.rim.protocol.im.service.cwa.CwaucSessionLogin(loginName, passwd, packetProcThread);
        }
        else
        {
            Logger2.log(LogService.LEVEL_WARN, "CWA server version could not be identified. Cannot establish session for " + loginName);
        }

        return cwaSession;
    }

	/**
	 * A property value of "2005" or "2007" skips the network probe completely. Any other non-null
	 * value is logged and then treated like an absent property. Every outcome of the probe,
	 * including a failure, is reported to monitoring and recorded in loginResponse: 0 on success,
	 * 302 on any exception.
	 */
	private synchronized int determineCwaServerVersion()
    {
        int version = UNKNOWN_VERSION;

        String pres = getProperty("improxy.host.version");
        if (pres != null)
        {
            if (pres.equals("2005"))
            {
                version = VERSION_2005;
            }
            else if (pres.equals("2007"))
            {
                version = VERSION_2007;
            }
            else
            {
                Logger2.log(LogService.LEVEL_INFO, "improxy.host.version"
                                         + "specified the invalid value, "
                                         + pres
                                         + ". Now attempting to discover the version.");
            }
        }

        if (version == UNKNOWN_VERSION)
        {
            String host = getProperty("improxy.host", "localhost");
            boolean useSsl = (getIntProperty("improxy.transport", 1) == 1);
            int port = getIntProperty("improxy.port", useSsl ? 443 : 80);

            String protocol = useSsl ? "https" : "http";
            String theUrl = String.format("%s://%s:%s", protocol, host, port);
            theUrl += "/forms/logon.html";
            getMethod = new GetMethod(theUrl);
            // Automatic authentication is off, so a 407 comes back to this code; process407 can
            // then choose the scheme and credentials itself.
            getMethod.setDoAuthentication(false);
            boolean usingProxy = false;

            // A new client, host configuration and state are built on every discovery run.
            // authScheme is cleared so that a new challenge chooses its scheme again. authAttempts
            // is reset inside process407 when a scheme is chosen.
            httpClient = new EnhancedHttpClient();
            hostConfiguration = new HostConfiguration();
            httpState = new HttpState();
            authScheme = null;

            try
            {
                selectProxy(theUrl);

                // process407 rebuilds the request from lastUrl, so lastUrl has to be set before
                // the first 407 can occur.
                lastUrl = theUrl;
                int resultCode = httpClient.executeMethod(hostConfiguration, getMethod, httpState);
                // The first 407 rebuilds the client from scratch and selects the proxy again
                // before answering. A second 407 gets exactly one more answer, which fits an NTLM
                // exchange of negotiate then response. Basic fails on this second round, because
                // process407 then throws LoginException.
                if (resultCode == 407)
                {
                    httpClient = new EnhancedHttpClient();
                    hostConfiguration = new HostConfiguration();
                    httpState = new HttpState();

                    selectProxy(theUrl);

                    process407(useSsl);

                    // getMethod here is the request that process407 just built, not the one that
                    // got the 407, because process407 replaces the field.
                    resultCode = httpClient.executeMethod(hostConfiguration, getMethod, httpState);
                    if (resultCode == 407)
                    {
                        // Copies the current proxy settings into a new HostConfiguration object
                        // before the final retry.
                        hostConfiguration = new HostConfiguration(hostConfiguration);
                        process407(useSsl);

                        resultCode = httpClient.executeMethod(hostConfiguration, getMethod, httpState);
                    }
                }

                // Any final status other than 200 falls into the generic Exception handler below,
                // which records it as code 302.
                if (resultCode != HttpStatus.SC_OK)
                {
                    throw new Exception("Unexpected http result code during initial attempt to contact CWA server: " + resultCode);
                }

                boolean xml = false;
                boolean html = false;
                Header ctHeader = getMethod.getResponseHeader("Content-Type");
                if (ctHeader != null)
                {
                    String ct = ctHeader.getValue();
                    if (ct != null)
                    {
                        xml = ct.contains("text/xml");
                        html = ct.contains("text/html");
                    }
                }

                boolean requestFailed = false;
                Header clHeader = getMethod.getResponseHeader("Content-Length");
                // Integer.parseInt throws on a malformed Content-Length. That lands in the
                // Exception handler, so the version stays unknown. A missing or zero length leaves
                // requestFailed false.
                if (clHeader != null && Integer.parseInt(clHeader.getValue()) > 0)
                {
                    String respBody = getMethod.getResponseBodyAsString();
                    if (respBody != null && respBody.contains("requestFailed"))
                    {
                        requestFailed = true;
                    }
                }

                // The version rule is: an XML reply that contains "requestFailed" means 2007, and
                // any HTML reply means 2005. Any other reply leaves the version UNKNOWN but still
                // counts as a successful contact below. The subtype property is set to "2" or "1"
                // to match.
                if (xml && requestFailed)
                {
                    Logger2.log(LogService.LEVEL_INFO, "The version of CWA supporting this service is 2007");
                    version = VERSION_2007;
                    connectionType = ServiceType.CWA_2007;
                    RimPublicProperties.getInstance().setProperty("improxy.host.subtype", "2");
                }
                else if (html)
                {
                    Logger2.log(LogService.LEVEL_INFO, "The version of CWA supporting this service is 2005");
                    version = VERSION_2005;
                    connectionType = ServiceType.CWA_2005;
                    RimPublicProperties.getInstance().setProperty("improxy.host.subtype", "1");
                }
                // usingProxy is declared false above and nothing in this method assigns it.
                if (usingProxy)
                {
                    Logger2.logLines(LogService.LEVEL_INFO, new String[]{"Using proxy: ", activeProxy.toString()} );
                    proxyDescription = " - proxy " + activeProxy.toString();
                }
                else
                {
                    Logger2.log(LogService.LEVEL_INFO, "Not using a proxy");
                    proxyDescription = " - no proxy";
                }

                loginResponse = 0;
                reportToMonitoring(OperationResult.SUCCESS, 0, null);
            }
            catch (IOException ex)
            {
                loginResponse = 302;
                reportToMonitoring(OperationResult.EXCEPTION, 302, ex.getMessage());
                Logger2.log(LogService.LEVEL_WARN, "Cannot contact CWA server at " + theUrl + "; version of CWA cannot be determined due to IOException trying to contact host: " + ex.getMessage());
            }
            catch (Exception e)
            {
                loginResponse = 302;
                reportToMonitoring(OperationResult.EXCEPTION, 302, e.getMessage());
                Logger2.log(LogService.LEVEL_WARN, "Cannot contact CWA server at " + theUrl + "; version of CWA cannot be determined due to unexpected exception: " + e.getMessage());
            } finally{
            	// Releases whichever request getMethod refers to now, which may be the one
            	// process407 rebuilt.
            	getMethod.releaseConnection();
            }
        }

        return version;
    }

    /**
     * Shared with process407, which releases this request and replaces it. Callers must therefore
     * read this field again after calling process407 rather than keep a local copy.
     */
    GetMethod getMethod = null;
    String lastUrl = null;

    // Uses the first active HTTP proxy that answers a HEAD request and takes its credentials.
    private void selectProxy(String theUrl) throws Exception {
        List<Proxy> proxyList;
        // A malformed URL makes new URI throw, and the caller treats that as a failed contact.
        proxyList = HttpProxySelector.getInstance().select(new URI(theUrl));

        Iterator<Proxy> iter = proxyList.iterator();
        while (iter.hasNext())
        {
            Proxy proxy = iter.next();
            if (proxy.type() == Proxy.Type.HTTP)
            {
                if (proxy instanceof AuthenticatedProxy)
                {
                    AuthenticatedProxy proxyCandidate = (AuthenticatedProxy)proxy;
                    if (proxyCandidate.isActive())
                    {
                        // The proxy is set before the HEAD probe so the probe goes through it. Any
                        // HTTP response, even a 407, counts as reachable; only an IOException
                        // rejects the proxy.
                        hostConfiguration.setProxy(proxyCandidate.getHostname(), proxyCandidate.getPort());
                        HeadMethod attemptProxyHead = null;
                        try
                        {
                            attemptProxyHead = new HeadMethod(theUrl);
                            httpClient.executeMethod(hostConfiguration, attemptProxyHead, httpState);
                        }
                        catch (IOException ioEx)
                        {
                            // The failed proxy is marked inactive on the shared
                            // AuthenticatedProxy, so later selections skip it, and the proxy host
                            // is cleared. If no candidate succeeds, requests go direct.
                            proxyCandidate.setActive(false);
                            hostConfiguration.setProxyHost(null);
                            continue;
                        }
                        finally
                        {
                            if (attemptProxyHead != null)
                            {
                                attemptProxyHead.releaseConnection();
                            }
                        }

                        activeProxy = proxyCandidate;
                        String username = activeProxy.getUsername();
                        if (username != null)
                        {
                            // Accepts user@domain or domain\\user
                            int idx = username.indexOf('@');
                            if (idx == -1)
                            {
                                idx = username.indexOf('\\');
                                if (idx == -1)
                                {
                                    proxyDomain = null;
                                    proxyUsername = username;
                                }
                                else
                                {
                                    proxyDomain = username.substring(0, idx);
                                    proxyUsername = username.substring(idx + 1);
                                }
                            }
                            else
                            {
                                proxyUsername = username.substring(0, idx);
                                proxyDomain = username.substring(idx+1);
                            }
                        }
                        proxyPassword = activeProxy.getPassword();
                      // Stops at the first proxy that responded, so later proxies in the list are
                      // never tried.
                      return;
                    }
                }
            }
        }
    }

    // Answers a proxy authentication challenge and prepares a fresh request carrying the credentials.
    private void process407(boolean useSsl) throws Exception
    {
        // Headers are checked in the order received, and the first NTLM or Basic challenge decides
        // the scheme. Other schemes are ignored.
        Header[] authHeaders = getMethod.getResponseHeaders("Proxy-Authenticate");
        
        if (authHeaders != null)
        {
            for (Header header : authHeaders)
            {
                String authHeader = header.getValue();
                if (authHeader.startsWith("NTLM"))
                {
                    // NTLM may answer twice (authAttempts 0 and 1) before failing, because its
                    // handshake needs a second round. Basic below fails as soon as one attempt has
                    // been made.
                    if (authAttempts > 1)   // could not authenticate
                    {
                        throw new LoginException();
                    }
                    if (null == authScheme)
                    {
                        authScheme = AuthPolicy.getAuthScheme("NTLM");
                        authAttempts = 0;
                    }
                    authScheme.processChallenge(authHeader);
                    break;
                }
                else if (authHeader.startsWith("Basic"))
                {
                    if (authAttempts > 0)   // could not authenticate
                    {
                        throw new LoginException();
                    }
                    if (null == authScheme)
                    {
                        authScheme = AuthPolicy.getAuthScheme("Basic");
                        authAttempts = 0;
                    }
                    authScheme.processChallenge(authHeader);
                    break;
                }
            }
        }
        // If no usable challenge arrived and no scheme is left from an earlier round, there is
        // nothing to answer with.
        if (null == authScheme)
        {
            throw new NoAuthSchemeException();
        }

        // The Subject and realm are created once per instance and reused afterward. If the proxy
        // had no username or password, the Subject stays empty and no login runs.
        if (null == subject)
        {
            subject = new Subject();
            credentialRealm = proxyDomain;
            if (null != proxyUsername && null != proxyPassword)
            {
                EnhancedHttpClient.authenticate(subject, authScheme, proxyUsername, proxyPassword, proxyDomain);
            }
        }

        Credentials proxyCreds = EnhancedHttpClient.createCredentials(authScheme, subject, hostConfiguration.getProxyHost(), credentialRealm);
        // The old request's connection is released before getMethod is replaced; after this point
        // the old object is no longer reachable.
        getMethod.releaseConnection();

        getMethod = new GetMethod(lastUrl);
        getMethod.setDoAuthentication(false);

       // For https, the credentials go into the state with authentication turned on, so HttpClient
       // answers the proxy itself when it sets up the tunnel. For plain http, the scheme's
       // response is written directly as the Proxy-Authorization header.
       if (useSsl)
       {
       	getMethod.setDoAuthentication(true);
       	httpState.setProxyCredentials(AuthScope.ANY, proxyCreds);
       }
       else
       {
           String challengeResponse = authScheme.authenticate(proxyCreds, null);
           getMethod.setRequestHeader("Proxy-Authorization", challengeResponse);
        }
        // Counted only after the retry request is ready, so the limits above compare against
        // attempts already sent.
        authAttempts++;
    }

    private void reportToMonitoring(OperationResult result, int code, String message)
    {
        // Skips the report when the same kind of outcome was reported last time. The flags change
        // only after the monitor service is initialized, so outcomes seen before that are tried
        // again later.
        if ((result == OperationResult.SUCCESS && !successReported) ||
            (result != OperationResult.SUCCESS && !failureReported))
        {
            synchronized (monitorLock)
            {
                try
                {
                    MonitorService monSvc = (MonitorService)IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");
                    if (monSvc.isInitialized())
                    {
                        StatisticsLogger.logConnectionEvents(connectionType, RimPublicProperties.getInstance().getProperty("improxy.host"),
                                                             result, code, message);
                        if (result == OperationResult.SUCCESS)
                        {
                            successReported = true;
                            failureReported = false;
                        }
                        else
                        {
                            successReported = false;
                            failureReported = true;
                        }
                    }
                }
                catch (Throwable t)
                {
                    // error reporting to monitoring, continue
                }
            }
        }
    }

    public ServiceType getConnectionType()
    {
        return connectionType;
    }
}
