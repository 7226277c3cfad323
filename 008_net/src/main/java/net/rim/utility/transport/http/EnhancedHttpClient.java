package net.rim.utility.transport.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import net.rim.ippp.platform.core.common.security.login.ProxyConfigException;
import net.rim.ippp.platform.core.common.security.login.SubjectLogin;
import net.rim.ippp.platform.core.transport.protocol.http.client.support.ssl.HttpsSocketFactory;
import net.rim.ippp.platform.core.transport.protocol.http.client.support.auth.NtlmAuthScheme;
import net.rim.ippp.platform.core.transport.protocol.http.client.support.auth.NegotiateAuthScheme;
import net.rim.ippp.platform.core.transport.protocol.http.client.support.auth.SubjectHostCredentials;
import net.rim.ippp.platform.core.transport.protocol.http.client.support.auth.BasicSubjectCredentials;
import net.rim.ippp.platform.core.transport.protocol.http.client.support.auth.BasicAuthScheme;
import net.rim.ippp.platform.core.transport.protocol.http.client.support.auth.KerberosAuthScheme;
import net.rim.ippp.platform.core.transport.protocol.http.client.support.auth.LegacyNegotiateAuthScheme;
import net.rim.ippp.platform.core.transport.protocol.http.client.support.auth.LoginSettings;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.protocol.Protocol;

public class EnhancedHttpClient extends HttpClient
{
    /** hostname of this machine */
    private static String localHostName;

    static
    {
        try
        {
            localHostName = InetAddress.getLocalHost().getHostName();
        }
        catch( Exception e )
        {
            // If the local name cannot be resolved, "localhost" is what later goes into host-bound
            // credentials.
            localHostName = "localhost";
        }

        // register authentication schemes for supported methods
        AuthPolicy.registerAuthScheme( "Negotiate", NegotiateAuthScheme.class );
        // AuthPolicy is a JVM-wide static registry, so these mappings, with Negotiate above,
        // affect every HttpClient; the names must match those in the priority list set in main.
        AuthPolicy.registerAuthScheme( "Kerberos", KerberosAuthScheme.class );
        AuthPolicy.registerAuthScheme( "NTLM", NtlmAuthScheme.class );
        AuthPolicy.registerAuthScheme( "Basic", BasicAuthScheme.class );
    }

    public EnhancedHttpClient()
    {
    }

    public EnhancedHttpClient( HttpClientParams params )
    {
        super( params );
    }

    public EnhancedHttpClient( HttpClientParams params, HttpConnectionManager httpConnectionManager )
    {
        super( params, httpConnectionManager );
    }

    public EnhancedHttpClient( HttpConnectionManager httpConnectionManager )
    {
        super( httpConnectionManager );
    }

    /**
     * Authenticate subject for an authentication scheme.
     * 
     * @param subject
     *            subject to have credential for authentication in it
     * @param authScheme
     *            authentication scheme to authenticate against (Kerberos, NTLM, etc.)
     * @param user
     *            user name to authenticate
     * @param password
     *            password associated with the user
     * @param domain
     *            domain name to authenticate against (not used for NTLM)
     * @throws IOException
     * @throws LoginException
     */
    public static void authenticate( Subject subject, AuthScheme authScheme, String user, String password, String domain ) throws IOException, LoginException
    {
        // Tests use instanceof, so where one scheme class extends another the more specific one
        // must come first; Legacy is checked ahead of Negotiate.
        if( authScheme instanceof LegacyNegotiateAuthScheme )
        {
            SubjectLogin.loginLegacyNegotiate( subject, user, password, domain );
        }
        else if( authScheme instanceof NegotiateAuthScheme )
        {
            SubjectLogin.loginNegotiate( subject, user, password, domain );
        }
        else if( authScheme instanceof KerberosAuthScheme )
        {
            SubjectLogin.loginKerberos( subject, user, password, domain );
        }
        else if( authScheme instanceof NtlmAuthScheme )
        {
            // NTLM login takes no domain, so the domain argument is ignored for it.
            SubjectLogin.loginNtlm( subject, user, password );
        }
        else if( authScheme instanceof BasicAuthScheme )
        {
            SubjectLogin.loginBasic( subject, user, password, domain );
        }
        else
        {
            // A null authScheme fails every instanceof test and throws NullPointerException here
            // instead of IOException.
            throw new IOException( "Authentication scheme " + authScheme.getSchemeName() + " not supported" );
        }
    }

    /**
     * Create credential for the Subject given an authentication scheme and a target host.
     * 
     * @param authScheme
     *            authentication scheme to use (Kerberos, NTLM, etc.)
     * @param subject
     *            subject to get credential from
     * @param host
     *            host name or an IP
     * @param realmOrDomain
     *            MS Windows or NT domain
     * @return Credentials needed to authenticate with the host for the authentication scheme
     * @throws IOException
     */
    public static Credentials createCredentials( AuthScheme authScheme, Subject subject, String host, String realmOrDomain ) throws IOException
    {
        Credentials credentials;

        // The four challenge-based schemes share one credential type bound to this machine's name
        // and the target host; Basic carries only the subject.
        if( authScheme instanceof LegacyNegotiateAuthScheme ||
            authScheme instanceof NegotiateAuthScheme ||
            authScheme instanceof KerberosAuthScheme ||
            authScheme instanceof NtlmAuthScheme )
        {
            credentials = new SubjectHostCredentials( subject, localHostName, host, realmOrDomain );
        }
        else if( authScheme instanceof BasicAuthScheme )
        {
            credentials = new BasicSubjectCredentials( subject );
        }
        else
        {
            throw new IOException( "Authentication scheme " + authScheme.getSchemeName() + " not supported" );
        }
        return credentials;
    }

    /**
     * Execute a HttpMethod with a given HttpState using the HostConfiguration, taking the proxy from the PAC file if one is given. If a 401
     * Unauthorized response code is returned, retry with host authentication; if a 407 Proxy Authentication Required response code is returned,
     * retry with proxy authentication as the given principal.
     * 
     * @param url
     *            the target URL
     * @param proxyPacUrl
     *            URL of the Proxy Auto-Config file, or null
     * @param httpClient
     *            the HttpClient to execute
     * @param hc
     *            the HostConfiguration
     * @param method
     *            the HttpMethod to execute
     * @param state
     *            the HttpState to use
     * @param principal
     *            the client principal to authenticate to the proxy
     */
    private static void executeWithProxy( String url, String proxyPacUrl, EnhancedHttpClient httpClient, HostConfiguration hc, HttpMethod method, HttpState state, String principal )
    {
        // Stays 0 if executeMethod is never reached or throws, which leads to the default branch
        // below with no retry.
        int response = 0;
        try
        {
            // Proxy is only retrieved from the PAC file if a URL is provided
            if( proxyPacUrl != null )
            {
                // A refresh of 0 minutes reloads the script on any select made at least one
                // millisecond after the previous load.
                PacProxySelector proxySelector = new PacProxySelector( proxyPacUrl, 0 );

                try {
                    // select always returns at least one entry, so get(0) cannot fail; only the
                    // first choice is used, and NO_PROXY leaves hc without a proxy.
                    Proxy proxy = (Proxy)proxySelector.select( new URI( url ) ).get( 0 );
                    if( !proxy.equals( Proxy.NO_PROXY ) )
                    {
                        SocketAddress sAddr = proxy.address();
                        if( sAddr instanceof InetSocketAddress )
                        {
                            InetSocketAddress iAddr = (InetSocketAddress)sAddr;
                            hc.setProxy( iAddr.getHostName(), iAddr.getPort() );
                        }
                    }

                } catch (URISyntaxException ex)
                {
                    ex.printStackTrace();
                }
            }
            response = httpClient.executeMethod( hc, method, state );

            System.out.println( response );

            if( response == 200 )
            {
                // Reads the body before the connection is released in the finally block.
                method.getResponseBodyAsString();
            }
        }
        catch( HttpException e )
        {
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( ProxyConfigException e )
        {
            e.printStackTrace();
        }
        finally
        {
            if( method != null )
            {
                // Release the connection regardless
                method.releaseConnection();
            }
        }

        // Retry with authentication
        switch( response )
        {
            // The connection is already released here; both retries execute the same method object
            // again with credentials added to state.
            case 401:
                retryWithHostAuth( httpClient, hc, method, state, principal );
                break;
            case 407: // Proxy authentication required
                retryWithProxyAuth( httpClient, hc, method, state, principal );
                break;
            default:
                System.out.println( method.getStatusCode() );
        }
    }

    /**
     * Called after a 401: logs in for the scheme the host's challenge chose, stores credentials
     * scoped to that host, port and realm, and re-executes; a following 407 moves on to proxy
     * authentication.
     */
    private static void retryWithHostAuth( EnhancedHttpClient httpClient, HostConfiguration hc, HttpMethod method, HttpState state, String principal )
    {
        // Re-authenticate
        AuthScheme authScheme = method.getHostAuthState().getAuthScheme();

        String user = "testuser";
        String password = "password";
        String realm = "host1.example";

        try
        {
            // Each retry logs in a fresh Subject.
            Subject subject = new Subject();
            authenticate( subject, authScheme, user, password, realm );
            Credentials credentials = createCredentials( authScheme, subject, method.getURI().getHost(), realm );
            org.apache.commons.httpclient.URI uri = method.getURI();
            /**
             * The AuthScope holds the host, port, realm and scheme name of the authentication challenge.
             */
            AuthScope scope = new AuthScope( uri.getHost(), uri.getPort(), method.getHostAuthState().getRealm(), authScheme.getSchemeName() );
            if( state.getCredentials( scope ) != null )
            {
                // Credentials for this challenge were already sent and rejected.
                System.out.println( method.getStatusCode() );
                return;
            }
            state.setCredentials( scope, credentials );

            int response = httpClient.executeMethod( hc, method, state );
            method.getResponseBodyAsString();
            switch( response )
            {
                case 407: // Proxy authentication required
                    retryWithProxyAuth( httpClient, hc, method, state, principal );
                    break;
                default:
                    System.out.println( response );
            }
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( LoginException e )
        {
            e.printStackTrace();
        }
        finally
        {
            method.releaseConnection();
        }
    }

    /**
     * Called after a 407; a further 401 or 407 answer starts another retry unless credentials
     * for that challenge were already sent.
     */
    private static void retryWithProxyAuth( EnhancedHttpClient httpClient, HostConfiguration hc, HttpMethod method, HttpState state, String principal )
    {
        // Re-authenticate
        AuthScheme authScheme = method.getProxyAuthState().getAuthScheme();

        String password = "";
        String realm = "REALM.EXAMPLE";

        try
        {
            Subject subject = new Subject();
            authenticate( subject, authScheme, principal, password, realm );
            // Scoped to the proxy host and port that the PAC lookup stored in hc.
            Credentials credentials = createCredentials( authScheme, subject, hc.getProxyHost(), realm );
            AuthScope scope = new AuthScope( hc.getProxyHost(), hc.getProxyPort(), method.getProxyAuthState().getRealm(), authScheme
                    .getSchemeName() );
            if( state.getProxyCredentials( scope ) != null )
            {
                // Credentials for this challenge were already sent and rejected.
                System.out.println( method.getStatusCode() );
                return;
            }
            state.setProxyCredentials( scope, credentials );

            int response = httpClient.executeMethod( hc, method, state );
            method.getResponseBodyAsString();
            switch( response )
            {
                case 401:
                    retryWithHostAuth( httpClient, hc, method, state, principal );
                    break;
                case 407: // Proxy authentication required
                    retryWithProxyAuth( httpClient, hc, method, state, principal );
                    break;
                default:
                    System.out.println( response );
            }
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( LoginException e )
        {
            e.printStackTrace();
        }
        finally
        {
            method.releaseConnection();
        }
    }

    /**
     * Simple test: fetches the target URL, optionally through a proxy taken from a PAC file, and authenticates when challenged.
     */
    public static void main( String[] args )
    {
        String url = null;
        String proxyPacUrl = null;
        int i = 0;
        if( args.length > i )
            url = args[i++];
        if( args.length > i )
            proxyPacUrl = args[i++];

        if( url == null )
        {
            System.out.println( "usage: java EnhancedHttpClient [target url] [PAC url]" );
            System.exit( 0 );
        }

        // System Property naming the JAAS login configuration file
        String loginConfigPropName = "java.security.auth.login.config";
        // System Property for calling out the location of the krb5.conf file
        String krb5ConfigPropName = "java.security.krb5.conf";

        // Load and populate System Properties
        try
        {
            // Defaults are set only when the property is absent, so a value given on the command
            // line wins; a refused write is ignored.
            if( System.getProperty( loginConfigPropName ) == null )
                System.setProperty( loginConfigPropName, "./config/MdsLogin.conf" );
            if( System.getProperty( krb5ConfigPropName ) == null )
                System.setProperty( krb5ConfigPropName, "./config/krb5.conf" );
        }
        catch( SecurityException e )
        {
            // ignore
        }

        LoginSettings.setLoginEntry( "HTTP_Negotiate" );

        // Protocol.registerProtocol is static, so https on port 443 uses this socket factory for
        // every HttpClient in the JVM.
        Protocol.registerProtocol( "https", new Protocol( "https", new HttpsSocketFactory(), 443 ) );

        MultiThreadedHttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
        EnhancedHttpClient httpClient = new EnhancedHttpClient( httpConnectionManager );

        // Set the AUTH SCHEME to preference and order
        List authPrefs = new ArrayList( 4 );
        // List order is the preference when a server offers several schemes.
        authPrefs.add( "Negotiate" );
        authPrefs.add( "Kerberos" );
        authPrefs.add( AuthPolicy.NTLM );
        authPrefs.add( AuthPolicy.BASIC );

        httpClient.getParams().setParameter( AuthPolicy.AUTH_SCHEME_PRIORITY, authPrefs );

        // Create the method
        HttpMethod getMethod = new GetMethod( url );
        getMethod.addRequestHeader( "User-Agent", "MSIE" );

        // Create the HostConfiguration
        HostConfiguration hc = new HostConfiguration();

        // Create the HttpState
        HttpState state = new HttpState();

        new GetMethod( url );
        new HostConfiguration();
        new HttpState();

        // A single run.
        for( i = 0; i < 1; i++ )
        {
            executeWithProxy( url, proxyPacUrl, httpClient, hc, getMethod, state, "user1" );
        }
    }
}
