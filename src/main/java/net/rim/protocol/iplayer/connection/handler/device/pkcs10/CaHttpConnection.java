/*
 * Runs certificate-authority requests over HTTP for subclasses that build the HttpMethods and
 * parse the responses. submitRequest and fetchChain store the caller's credentials in the
 * credentials field, ask the subclass for a method, and pass it to executeForBody. executeForBody
 * runs the method through executeWithProxy on a shared client and returns the body only for a 200
 * response. executeWithProxy chooses a proxy, executes once, and on a 401 or 407 hands off to
 * authenticateHost or authenticateProxy, which put credentials into the HttpState and execute the
 * same method again. The proxyAuth field is filled only during the proxy lookup, so it must happen
 * before authenticateProxy can retry.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.SocketAddress;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging.CertLog;
import net.rim.shared.service.admin.PropertyReader;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.utility.transport.http.PacProxySelector;
import net.rim.utility.transport.http.TransportException;
import net.rim.web.httpproxy.AuthenticatedProxy;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.MalformedChallengeException;

/**
 * Subclasses supply the request-building, parsing and content-type methods; every HTTP exchange,
 * including proxy and authentication retries, goes through this class.
 */
public abstract class CaHttpConnection extends CertRequestHandler
{
	/**
	 * The SCHEME value for RSA HTTP.
	 */
	public static final String SCHEME_RSA_HTTP = "RSAHTTP";
	/**
	 * The SCHEME value for MS HTTP.
	 */
	public static final String SCHEME_MS_HTTP = "MSHTTP";
	
	/**
	 * The handler key for passing in HTTP Parameter Name
	 */
	private static final String PROP_PARAM_NAME =
			"application.handler.pkcs10.httpparamname";

	/**
	 * The handler key for passing in HTTP Parameter Value
	 */
	private static final String PROP_PARAM_VALUE =
			"application.handler.pkcs10.httpparamvalue";

	/**
	 * The HTTP header Content-Type
	 */
	public static final String CONTENT_TYPE = "Content-Type";
	
	/**
	 * Content type for a PKCS#7 certificate chain response.
	 */
	public static final String CONTENT_TYPE_PKCS7_CHAIN =
			"application/x-pkcs7-certificates";

	/**
	 * Content type for an X.509 certificate response.
	 */
	public static final String CONTENT_TYPE_X509_CERT =
			"application/x-x509-user-cert";

	/**
	 * HTML content type.
	 */
	public static final String CONTENT_TYPE_HTML = "text/html";

	/**
	 * The media type of the response without its parameters, e.g. "text/html" for
	 * "text/html; charset=UTF-8", or "" when the response has no Content-Type.
	 */
	protected static String responseMediaType(final HttpMethod method)
	{
		final Header header = method.getResponseHeader(CONTENT_TYPE);
		// split always returns at least one element, so index 0 exists even when the value has no
		// semicolon.
		return header == null ? "" : header.getValue().split(";")[0].trim();
	}

	/**
	 * PEM format begin and end markers
	 */
	public static final String PEM_BEGIN_MARKER = "-----BEGIN CERTIFICATE-----\r\n";
	public static final String PEM_END_MARKER = "-----END CERTIFICATE-----\r\n";
	
	/**
	 * HTTP parameter name
	 */
	protected String httpParamName;

	/**
	 * HTTP parameter value
	 */
	protected String httpParamValue;
	
	// Proxy authentication credentials
	protected PasswordAuthentication proxyAuth = null;
	
	/**
	 * Constructor
	 *
	 * @param out The stream to write the downstream data to.
	 * @param config Configuration settings.
	 * @param identity The MDS identity for whom the request is being made.
	 */
	CaHttpConnection(final DataOutputStream out,
				   	 final PkcsRequestConfig config,
				   	 final String identity)
	{
		super(out, config, identity);
		
		// Any failure here, including failure to get the properties instance, is logged and leaves
		// both parameter fields null, so construction itself never fails.
		try
		{
			final RimPublicProperties publicProperties = RimPublicProperties.
					getInstance();
			httpParamName = publicProperties.getProperty(PROP_PARAM_NAME);
			httpParamValue = publicProperties.getProperty(PROP_PARAM_VALUE);			
		}
		catch (final Throwable e)
		{				
			CertLog.logStackTraceOfThrowable(e);
		}
	}

	/**
	 * Creates the appropriate HTTP method for pinging the CA.
	 *
	 * @param profile The current enrollment profile.
	 * @return The appropriate HTTP method.
	 */
	protected abstract HttpMethod createPingMethod(PkcsRequestConfig profile)
			throws UnsupportedEncodingException;	
	
	/**
	 * Creates the appropriate HTTP method for fetching the certificate chain
	 * from the CA.
	 * 
	 * @param profile The current enrollment profile.
	 * @return The appropriate HTTP method.
	 */
	protected abstract HttpMethod createChainMethod(PkcsRequestConfig profile)
			throws UnsupportedEncodingException;	
	
	/**
	 * Creates the appropriate HTTP method for fetching the certificate chain
	 * from the CA.
	 * 
	 * @param profile The current enrollment profile
	 * @param url the URL to download.
	 * @return The appropriate HTTP method.
	 */
	protected abstract HttpMethod createChainMethodForUrl(PkcsRequestConfig profile, String url) throws UnsupportedEncodingException;
	
	

	/**
	 * Fetches and returns the certificate chain.
	 *
	 * @param pkcs7 The PKCS#7 data.
	 *
	 * @return The certificate chain.
	 */
	protected abstract X509Certificate[] parseCertChain(byte[] pkcs7);

	/**
	 * Parses a single certificate from the response data.
	 *
	 * @param pkcs7 The response data.
	 *
	 * @return The certificate.
	 */
	protected abstract X509Certificate parseCertificate(final byte[] pkcs7);

	/**
	 * Fetches the certificate matching the specified thumbprint.
	 * @param auth The credentials to identify the enrollee.
	 *
	 * @return The user's certificate.
	 */
	@Override
	protected abstract X509Certificate fetchCertificate(final String thumbprint, 
			PasswordAuthentication auth, StringBuilder errString);

	/**
	 * Fetches the user's certificate.
	 * @param auth The credentials to identify the enrollee.
	 *
	 * @return The user's certificate.
	 */
	@Override
	protected abstract X509Certificate fetchCertificate(
			final PasswordAuthentication auth, StringBuilder errString);

	/**
	 * Returns the Content-Type for the request header.
	 *
	 * @return The Content-Type for the request header.
	 */
	protected abstract String getContentType();

	/**
	 * Submits and authorizes the request.
	 *
	 * @param authRequest The auth request structure containing the username and
	 * password.
	 *
	 * @return The status code.
	 */
	@Override
	protected int submitRequest(final PasswordAuthentication authRequest)
	{
		// Stored before executing so that authenticateHost can answer a 401 with these
		// credentials; when this is null it falls back to the configured transport username and
		// password.
		credentials = authRequest;
		final PkcsRequestConfig profile = this.profile;
		int statusCode;

		CertLog.log("Pinging the CA for " + this.getHandlerName() +
				",user " + this.identity + ", profile " +
				profile.getProfileName());

		HttpMethod method = null;
		
		try
		{
			// An encoding failure returns -1, which is never an HTTP status, so callers can tell
			// it apart from a server response.
			method = this.createPingMethod(profile);			
		}
		catch (final UnsupportedEncodingException e)
		{
			CertLog.log("Error occurred pinging the CA");

			return -1;
		}
				
		{
			// The returned body is not needed here; only the status left on the method matters.
			executeForBody(method);
		}
		
		// After an authentication retry this is the status of the retried request, because the
		// same method object is executed again.
		statusCode = method.getStatusCode();

		return statusCode;
	}

	/**
	 * Fetches the certificate chain.
	 * @param authRequest The credentials to identify the enrollee.
	 * @return The certificate chain.
	 */
	@Override
	protected X509Certificate[] fetchChain(final PasswordAuthentication authRequest)
	{
		// Same role as in submitRequest: these credentials are used if the chain request gets a
		// 401.
		credentials = authRequest;
		final PkcsRequestConfig profile = this.profile;
		final byte[] pkcs7;
		X509Certificate[] chain = null;

		CertLog.log("Fetching certificate chain for " + this.getHandlerName() +
				",user " + this.identity + ", profile " +
				profile.getProfileName());
		
		HttpMethod method = null;
		
		try
		{
			method = this.createChainMethod(profile);
		}
		catch (final UnsupportedEncodingException e)
		{
			CertLog.log("Certificate chain exception for " +
					this.getHandlerName() + ",user " + this.identity +
					", profile " + profile.getProfileName() + " : " +
					e.getMessage());
			return null;
		}

		// Null means a non-200 status or an I/O failure, and the chain then stays null.
		pkcs7 = this.executeForBody(method);
		if (pkcs7 != null)
		{
			final Header contentTypeHeader = method.getResponseHeader(CONTENT_TYPE);
			final String contentType =
					contentTypeHeader != null ? contentTypeHeader.getValue() : null;

			// The whole header value, parameters included, must equal getContentType() ignoring
			// case; a missing header counts as a mismatch and no parsing is attempted.
			if (contentType != null && contentType.equalsIgnoreCase(this.getContentType()))
			{
				chain = this.parseCertChain(pkcs7);
			}
			else
			{
				CertLog.log("There was an error fetching the certificate chain " +
						"for " + identity + ". Please see the CA log for more details.");
				try
				{
					// Logs the request URI to help match the failure with the CA's records; a URI
					// error only affects this log line.
					CertLog.log("URL: " + method.getURI().toString());
				}
				catch (final URIException e)
				{
					CertLog.logStackTraceOfThrowable(e);
				}
			}

		}

		// Null for every failure path: a method that cannot be built, a non-200 status, or an
		// unexpected content type.
		return chain;
	}

	/**
	 * Attempts to execute the method and returns the body of the response.
	 * The connection of the method is released after execution.
	 *
	 * @param method The method being executed.  Method should already
	 * have been prepared to provide header information for authentication, etc.
	 *
	 * @return The body if successful, otherwise NULL.
	 */
	protected byte[] executeForBody(final HttpMethod method)
	{
		/*
		 * execute the method through the shared HTTP client, using the
		 * proxy and authentication handling of executeWithProxy()
		 */
		
		if (method == null)
			return null;

		int msStatus = -1;
		// One shared client is reused for all requests, while a fresh HostConfiguration and
		// HttpState are made for each call so proxy settings and credentials do not carry over
		// between requests.
		EnhancedHttpClient httpclient = IPLayerRegistry.getHttpClient(true);

		try
		{
		    HostConfiguration config = new HostConfiguration();
		    HttpState state = new HttpState();
		    // The profile host, which may already hold ":port", serves as the lookup URL;
		    // proxyHost is null, so the proxy comes from the per-URL authenticated-proxy lookup.
		    int statusCode = executeWithProxy(profile.getHost(), null, config, httpclient, method, state);

			// Only a 200 yields a body; any other status is logged and gives null, including a 407
			// returned without sending or 0 after an execution error.
			switch (statusCode)
			{
				case HttpStatus.SC_OK:

					// executeWithProxy or the authentication retry already read the body with
					// getResponseBodyAsString before releasing the connection, and HttpClient
					// keeps that body in the method, so it is still available here.
					return method.getResponseBody();

				default:

					// getURI can throw URIException, which is an IOException and is caught below.
					CertLog.log(String.format(
							"HTTP response : %d for %s %s (%s, %s)",
							statusCode,
							method.getName(),
							method.getURI().getURI(),
							identity,
							profile.getProfileName()));

					break;
			}
		}
		catch (final MalformedChallengeException e)
		{
			// Listed before IOException because it is a subclass of it; both paths log and fall
			// through to the null return.
			CertLog.log(String.format(
					"HTTP decoding exception for %s, user %s, profile %s : %s",
					this.getHandlerName(),
					identity,
					profile.getProfileName(),
					e.getMessage()));
		}
		catch (final IOException e)
		{
			CertLog.log(String.format(
					"HTTP IO exception for %s, user %s, profile %s : %s",
					this.getHandlerName(),
					identity,
					profile.getProfileName(),
					e.getMessage()));
		}

		return null;
	}

	/**
	 * Returns 0 when the client or method is null or when execution threw before any status
	 * arrived. Returns 407 without sending anything when the proxy is inactive and direct fallback
	 * is off. Otherwise it returns the status of the last attempt, after at most one
	 * proxy-authentication retry and one host-authentication retry.
	 */
	public int executeWithProxy(String url, String proxyHost, HostConfiguration config,
							    EnhancedHttpClient httpclient, HttpMethod method, HttpState state)
	{
	    // Marks that a real response status exists, so the retry switch below never acts on the
	    // initial 0 or on a 407 made up before sending.
	    boolean executeCalled = false;
	    int statusCode = 0;

	    if (httpclient == null || method == null)
	        return 0;

	    try {
	            // Use the proxy host, if specified
	            if (proxyHost != null)
	            {
    	            // With an explicit proxy host, the selector's first choice for the URL is
    	            // used, and NO_PROXY leaves the configuration direct; proxyAuth is not set on
    	            // this path.
    	            PacProxySelector ps = new PacProxySelector(proxyHost, 0);

    	            // Select proxy based on URL if proxy host is defined
                    try
                    {
                        // A URL that does not parse as a URI is logged, and the request then goes
                        // direct.
                        java.net.Proxy proxy = ps.select(new java.net.URI(url)).get(0);
                        if (!proxy.equals(java.net.Proxy.NO_PROXY))
                        {
                            SocketAddress address = proxy.address();
                            if (address instanceof InetSocketAddress)
                            {
                                InetSocketAddress socketAddress = (InetSocketAddress) address;
                                config.setProxy(socketAddress.getHostName(), socketAddress.getPort());
                            }
                        }
                    }
                    catch (java.net.URISyntaxException e)
                    {
                        CertLog.logStackTraceOfThrowable(e);
                    }
	            }
	            else
	            {
	                // Determine the proxy from the URL
                    if (url != null)
                    {
                        try
                        {
                            // A null result means no proxy is configured for this URL, and the
                            // request goes direct.
                            AuthenticatedProxy proxy = ProxyUtils.findAuthenticatedProxy(url);

                            // If no proxy is configured for this URL, connect directly.
                            if (proxy != null)
                            {
                                // For an inactive proxy, the property defaults to true, which
                                // means connect directly; false returns 407 at once, and because
                                // executeCalled stays false no retry is tried.
                                if (proxy.isActive())
                                {
                                    CertLog.log(String.format(
                                                "Selected proxy %s",
                                                proxy.toString()));

                                    String proxyUserName = proxy.getUsername();
                                    String proxyPassword = proxy.getPassword();

                                    // proxyAuth is replaced only when both values exist; otherwise
                                    // it keeps its earlier value, which is null on a fresh
                                    // instance, and authenticateProxy then gives up with 407.
                                    if (proxyUserName != null && proxyPassword != null)
                                    {
                                        this.proxyAuth =
                                            new PasswordAuthentication(proxyUserName, proxyPassword.toCharArray());
                                    }

                                    if (!proxy.equals(java.net.Proxy.NO_PROXY))
                                    {
                                        SocketAddress address = proxy.address();
                                        // Only an InetSocketAddress gives a host name and port for
                                        // the proxy; any other address type leaves the
                                        // configuration direct.
                                        if (address instanceof InetSocketAddress)
                                        {
                                            InetSocketAddress socketAddress = (InetSocketAddress) address;
                                            config.setProxy(socketAddress.getHostName(), socketAddress.getPort());
                                        }
                                    }
                                }
                                else
                                {
                                    if (!RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.proxyUseDirectIfFailed", true))
                                    {
                                        // Manually fail the request with an appropriate method
                                        return HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED;
                                    }
                                }
                            }
                        }
                        catch (java.net.MalformedURLException e)
                        {
                            CertLog.logStackTraceOfThrowable(e);
                        }
                    }
	            }

	            // State has no credentials yet, so a server or proxy that requires authentication
	            // answers 401 or 407, which the retry below handles.
	            statusCode = httpclient.executeMethod(config, method, state);
	            executeCalled = true;
	            System.out.println(statusCode);

	            if (statusCode == HttpStatus.SC_OK)
	            {
	                // Read body and clear credentials if this was ok
	                String body = method.getResponseBodyAsString();
	                // On success the body was just read into the method, so it survives the
	                // connection release in the finally block.
	                state.clearCredentials();
	            }
	    } catch (HttpException e) {
            CertLog.logStackTraceOfThrowable(e);
        } catch (IOException e) {
            CertLog.logStackTraceOfThrowable(e);
        } catch (TransportException e) {
            CertLog.logStackTraceOfThrowable(e);
        } finally {
    	    // Release the connection so it may be used by other methods
    	    if (method != null)
    	        method.releaseConnection();
	    }

	    // The retry runs after the connection has been released and executes the same method
	    // again. For example, a 407 with proxyAuth set goes to authenticateProxy, and a 401 from
	    // that goes on to authenticateHost, so one call can send up to three requests.
	    if (executeCalled)
	    {
            // Adjust state as necessary and retry
            switch (statusCode)
            {
            case HttpStatus.SC_UNAUTHORIZED:
                statusCode = authenticateHost(httpclient, config, method, state);
                break;
            case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                statusCode = authenticateProxy(httpclient, config, method, state);
                break;
            default:
                System.out.println(statusCode);
                break;
            }
	    }


	    return statusCode;
	}

	/**
	 * Answers a 401 challenge once. Returns 401 when no username or password can be found or login
	 * fails, 0 is never returned, and otherwise it returns the retried status.
	 */
	private int authenticateHost(EnhancedHttpClient httpclient, HostConfiguration config, HttpMethod method, HttpState state)
    {
        // The scheme comes from the challenge that HttpClient parsed from the failed response.
        AuthScheme authscheme = (method != null) ? method.getHostAuthState().getAuthScheme() : null;
        int statusCode = HttpStatus.SC_UNAUTHORIZED;

        try {
            String username = null;
            String password = null;
            String domain = null;

            // Caller-supplied credentials take priority; without them, the transport username and
            // password configured for the target URL are used.
            if (credentials != null)
            {
                username = credentials.getUserName();
                password = String.valueOf(credentials.getPassword());
            }
            else
            {
                // Transport level
                org.apache.commons.httpclient.URI uri = method.getURI();
                // A positive profile port replaces the URI's port: a profile port of 8443 wins,
                // while -1 keeps the URI's port.
                int port = (this.profile.getPort() > 0) ? this.profile.getPort() : uri.getPort();
        	    URL url = new URL(uri.getScheme(), uri.getHost(), port, uri.getPath());

           		// Look up the MDS connection settings for the URL
        	    PropertyReader props = RimPublicProperties.getInstance().getMDSConfiguration()
        	    		.getConfig(ProtocolType.HTTP, url.toString()).getMDSPropertyConverter();

        	    // A missing username or password ends the attempt with the original 401 and no
        	    // retry.
        	    username = props.getProperty("application.handler.http.username", null);
                if(username == null)
                    return statusCode;

                password = props.getProperty("application.handler.http.password", null);
                if(password == null)
                    return statusCode;
            }

            String[] usernameComponents = ProxyUtils.splitUserAndDomain(username);
            // A two-element split is taken as domain, then user; any other result keeps the whole
            // name with an empty domain.
            if (usernameComponents != null && usernameComponents.length == 2)
            {
                domain = usernameComponents[0];
                username = usernameComponents[1];
            }
            else
                domain = "";

            if (username == null)
                return statusCode;

            Subject subject = new Subject();
            // Logs in to a fresh Subject for this scheme, then builds HttpClient credentials for
            // the target host; a LoginException skips the retry and leaves 401.
            EnhancedHttpClient.authenticate(subject, authscheme, username, password, domain);
            Credentials credentials = EnhancedHttpClient.createCredentials(authscheme, subject, method.getURI().getHost(), domain);

            // Set credentials and execute using modified HttpClient object
            org.apache.commons.httpclient.URI uri = method.getURI();
            // The scope is limited to the challenged host, port, realm and scheme, so these
            // credentials match only this challenge.
            state.setCredentials(new AuthScope(
                uri.getHost(),
                uri.getPort(),
                method.getHostAuthState().getRealm(), authscheme.getSchemeName()),
                credentials);

            statusCode = httpclient.executeMethod(config, method, state);

            // Read body and clear credentials if this was ok
            String body = method.getResponseBodyAsString();

            switch (statusCode)
            {
	            case HttpStatus.SC_OK:
	                // Credentials are removed after success so the per-request state does not keep
	                // them; the body has already been read, before the finally block releases the
	                // connection.
	                state.clearCredentials();
	                break;
	            default:
	                System.out.println(statusCode);
	                break;
            }

        } catch (IOException e) {
            CertLog.logStackTraceOfThrowable(e);
        } catch (LoginException e) {
            CertLog.logStackTraceOfThrowable(e);
        } finally {
    	    // Release the connection so it may be used by other methods
    	    method.releaseConnection();
        }

        return statusCode;

    }

    /**
     * Answers a 407 challenge once using proxyAuth, then chains to authenticateHost if the target
     * server also answers 401.
     */
    private int authenticateProxy(EnhancedHttpClient httpclient, HostConfiguration config, HttpMethod method, HttpState state)
    {
        // The scheme comes from the proxy's challenge on the failed response.
        AuthScheme authscheme = method.getProxyAuthState().getAuthScheme();

        // proxyAuth is set only by the authenticated-proxy lookup in executeWithProxy; without it,
        // the call reports 407 and sends no retry.
        if (this.proxyAuth == null)
        {
            // There was no proxy credentials available, simply return and leave
            return HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED;
        }

        // Get credentials and execute using modified HttpClient object
        String username = proxyAuth.getUserName();
        String password = String.valueOf(proxyAuth.getPassword());
        String domain = null;

        String[] usernameComponents = ProxyUtils.splitUserAndDomain(username);
        if (usernameComponents != null && usernameComponents.length == 2)
        {
            domain = usernameComponents[0];
            username = usernameComponents[1];
        }
        else
            domain = "";

        // Stays 0 if login or execution throws before a status is received.
        int statusCode = 0;

        try {
            Subject subject = new Subject();
            EnhancedHttpClient.authenticate(subject, authscheme, username, password, domain);
            // The credentials are bound to the proxy host and port that executeWithProxy placed in
            // config.
            Credentials credentials = EnhancedHttpClient.createCredentials(authscheme, subject, config.getProxyHost(), domain);
            state.setProxyCredentials(new AuthScope(
                    config.getProxyHost(),
                    config.getProxyPort(),
                    method.getProxyAuthState().getRealm(), authscheme.getSchemeName()),
                    credentials);

            statusCode = httpclient.executeMethod(config, method, state);

            // Read body and clear credentials if this was ok
            String body = method.getResponseBodyAsString();

            switch (statusCode)
            {
            case HttpStatus.SC_OK:
                state.clearProxyCredentials();
                break;
            case HttpStatus.SC_UNAUTHORIZED:
                // The proxy credentials stay in state during this retry, so the
                // host-authentication request still gets through the proxy.
                statusCode = authenticateHost(httpclient, config, method, state);
                break;
            default:
                System.out.println(statusCode);
                break;
            }

        } catch (IOException e) {
            CertLog.logStackTraceOfThrowable(e);
        } catch (LoginException e) {
            CertLog.logStackTraceOfThrowable(e);
        } finally {
    	    // Release the connection so it may be used by other methods
            method.releaseConnection();
        }

        return statusCode;
   }
    
}
