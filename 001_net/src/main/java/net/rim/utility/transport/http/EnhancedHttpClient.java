/*
 * Extends the commons-httpclient client with Subject-based Negotiate, Kerberos, NTLM and Basic
 * login, plus a command-line request path. A Subject is logged in for the challenged scheme by
 * authenticate and then wrapped into httpclient credentials by createCredentials. executeRequest
 * optionally takes a proxy from a PAC script, sends the request and, on a 401 or 407, hands over
 * to handleHostAuth or handleProxyAuth. Those two store credentials in the shared HttpState and
 * re-execute the same method object. main sets the login configuration, the https handler and the
 * scheme priority before calling executeRequest.
 */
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

import net.rim.ippp.internal.core.common.transport.http.ProxyException;
import net.rim.ippp.internal.core.common.transport.http.SubjectAuthenticator;
import net.rim.ippp.auth.ssl.DelegatingSecureSocketFactory;
import net.rim.ippp.auth.kerberos.NtlmAuthScheme;
import net.rim.ippp.auth.kerberos.NegotiateAuthScheme;
import net.rim.ippp.auth.kerberos.KerberosAuthScheme;
import net.rim.ippp.internal.core.client.protocol.support.ext.impl.auth.NegotiateCredentials;
import net.rim.ippp.auth.kerberos.NtlmCredentials;
import net.rim.ippp.auth.kerberos.SubjectBasicScheme;
import net.rim.ippp.auth.kerberos.SubjectLogin;
import net.rim.ippp.auth.kerberos.NegotiateAuthScheme2;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.protocol.Protocol;

public class EnhancedHttpClient extends HttpClient {
    private static String localHostName;

    static {
        try {
            localHostName = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            localHostName = "localhost";
        }

        AuthPolicy.registerAuthScheme("Negotiate", NegotiateAuthScheme.class);
        AuthPolicy.registerAuthScheme("Kerberos", KerberosAuthScheme.class);
        AuthPolicy.registerAuthScheme("NTLM", NtlmAuthScheme.class);
        AuthPolicy.registerAuthScheme("Basic", SubjectBasicScheme.class);
    }

    public EnhancedHttpClient() {
        super();
    }

    public EnhancedHttpClient(HttpClientParams params) {
        super(params);
    }

    public EnhancedHttpClient(HttpClientParams params, HttpConnectionManager httpConnectionManager) {
        super(params, httpConnectionManager);
    }

    public EnhancedHttpClient(HttpConnectionManager httpConnectionManager) {
        super(httpConnectionManager);
    }

    /**
     * Logs the user into the given Subject by calling the SubjectAuthenticator method that matches
     * the scheme's class. The checks run in order, so an instance matching several types takes the
     * earliest branch. NTLM is the only branch that ignores the domain. Any other scheme throws
     * IOException, and a null scheme fails every instanceof and then throws NullPointerException
     * at getSchemeName.
     */
    public static void authenticate(Subject subject, AuthScheme authScheme, String user, String password, String domain)
            throws IOException, LoginException {
        if (authScheme instanceof NegotiateAuthScheme2) {
            SubjectAuthenticator.authenticateNegotiate2(subject, user, password, domain);
        } else if (authScheme instanceof NegotiateAuthScheme) {
            SubjectAuthenticator.authenticateNegotiate(subject, user, password, domain);
        } else if (authScheme instanceof KerberosAuthScheme) {
            SubjectAuthenticator.authenticateKerberos(subject, user, password, domain);
        } else if (authScheme instanceof NtlmAuthScheme) {
            SubjectAuthenticator.authenticateNtlm(subject, user, password);
        } else if (authScheme instanceof SubjectBasicScheme) {
            SubjectAuthenticator.authenticateBasic(subject, user, password, domain);
        } else {
            throw new IOException("Authentication scheme " + authScheme.getSchemeName() + " not supported");
        }
    }

    /**
     * Wraps an already authenticated Subject into httpclient credentials. target is the server
     * host for host challenges and the proxy host for proxy challenges. Unsupported or null
     * schemes end the same way as in authenticate.
     */
    public static Credentials createCredentials(AuthScheme authScheme, Subject subject, String target, String domain)
            throws IOException {
        Credentials credentials;
        if (authScheme instanceof NegotiateAuthScheme2 || authScheme instanceof NegotiateAuthScheme
                || authScheme instanceof KerberosAuthScheme) {
            credentials = new NegotiateCredentials(subject, localHostName, target, domain);
        } else if (authScheme instanceof NtlmAuthScheme) {
            credentials = new NegotiateCredentials(subject, localHostName, target, domain);
        } else if (authScheme instanceof SubjectBasicScheme) {
            credentials = new NtlmCredentials(subject);
        } else {
            throw new IOException("Authentication scheme " + authScheme.getSchemeName() + " not supported");
        }
        return credentials;
    }

    /**
     * Executes the request, using the proxy from the PAC script if one is given, and retries with
     * credentials when the host or the proxy asks for authentication.
     */
    private static void executeRequest(String webserver, String proxyPAC, EnhancedHttpClient client,
            HostConfiguration hostConfiguration, HttpMethod method, HttpState state, String proxyUser) {
        int responseCode = 0;
        try {
            // A refresh interval of 0 makes the selector reload the script on any select made at
            // least a millisecond after the last load. select falls back to NO_PROXY, so get(0)
            // always has an element. Only that first entry is used, and only when its address is
            // an InetSocketAddress.
            if (proxyPAC != null) {
                PacProxySelector proxySelector = new PacProxySelector(proxyPAC, 0);
                try {
                    Proxy proxy = (Proxy)proxySelector.select(new URI(webserver)).get(0);
                    if (!proxy.equals(Proxy.NO_PROXY)) {
                        SocketAddress address = proxy.address();
                        if (address instanceof InetSocketAddress) {
                            InetSocketAddress inetAddress = (InetSocketAddress)address;
                            hostConfiguration.setProxy(inetAddress.getHostName(), inetAddress.getPort());
                        }
                    }
                } catch (URISyntaxException use) {
                    use.printStackTrace();
                }
            }
            // responseCode stays 0 when any exception below is thrown, which sends control to the
            // default branch of the switch.
            responseCode = client.executeMethod(hostConfiguration, method, state);
            System.out.println(responseCode);
            // Reading the body on a 200 consumes the response before the finally block releases
            // the connection.
            if (responseCode == HttpStatus.SC_OK) {
                method.getResponseBodyAsString();
            }
        } catch (HttpException he) {
            he.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ProxyException pe) {
            pe.printStackTrace();
        } finally {
            // The connection is released before any retry, because the handlers below execute this
            // same method object again.
            if (method != null) {
                method.releaseConnection();
            }
        }
        // A 401 or 407 leads to another attempt with new credentials. handleHostAuth and
        // handleProxyAuth call each other, and the chain ends on another status, on a 407 that
        // answers the proxy credentials, or on an exception.
        switch (responseCode) {
            case HttpStatus.SC_UNAUTHORIZED:
                handleHostAuth(client, hostConfiguration, method, state, proxyUser);
                break;
            case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                handleProxyAuth(client, hostConfiguration, method, state, proxyUser);
                break;
            default:
                System.out.println(method.getStatusCode());
                break;
        }
    }

    /**
     * Uses the scheme the server chose in its challenge and logs a fresh Subject in. The
     * credentials are stored under a scope of host, port, realm and scheme, so they answer only
     * that challenge. A second 401 is printed, not retried, so host authentication is attempted
     * once per call.
     */
    private static void handleHostAuth(EnhancedHttpClient client, HostConfiguration hostConfiguration,
            HttpMethod method, HttpState state, String proxyUser) {
        AuthScheme authScheme = method.getHostAuthState().getAuthScheme();
        String username = "demo-user";
        String password = "<password>";
        String domain = "host01.example";

        try {
            Subject subject = new Subject();
            authenticate(subject, authScheme, username, password, domain);
            Credentials credentials = createCredentials(authScheme, subject, method.getURI().getHost(), domain);
            org.apache.commons.httpclient.URI uri = method.getURI();
            AuthScope authscope = new AuthScope(uri.getHost(), uri.getPort(), method.getHostAuthState().getRealm(),
                    authScheme.getSchemeName());
            state.setCredentials(authscope, credentials);
            // The same method, host configuration and state are executed again. The body is read
            // so the response is consumed before the finally block releases the connection.
            int statuscode = client.executeMethod(hostConfiguration, method, state);
            method.getResponseBodyAsString();
            switch (statuscode) {
                case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                    handleProxyAuth(client, hostConfiguration, method, state, proxyUser);
                    break;
                default:
                    System.out.println(statuscode);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (LoginException le) {
            le.printStackTrace();
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * Mirrors handleHostAuth for the proxy. The scheme comes from the proxy auth state and the
     * user from the proxyUser argument. The scope uses the proxy host and port held in
     * hostConfiguration, and the credentials are stored with setProxyCredentials.
     */
    private static void handleProxyAuth(EnhancedHttpClient client, HostConfiguration hostConfiguration,
            HttpMethod method, HttpState state, String proxyUser) {
        AuthScheme authScheme = method.getProxyAuthState().getAuthScheme();
        String password = "";
        String domain = "REALM.EXAMPLE";

        try {
            Subject subject = new Subject();
            authenticate(subject, authScheme, proxyUser, password, domain);
            Credentials credentials = createCredentials(authScheme, subject, hostConfiguration.getProxyHost(), domain);
            AuthScope authscope = new AuthScope(hostConfiguration.getProxyHost(), hostConfiguration.getProxyPort(),
                    method.getProxyAuthState().getRealm(), authScheme.getSchemeName());
            state.setProxyCredentials(authscope, credentials);
            int statuscode = client.executeMethod(hostConfiguration, method, state);
            method.getResponseBodyAsString();
            switch (statuscode) {
                case HttpStatus.SC_UNAUTHORIZED:
                    handleHostAuth(client, hostConfiguration, method, state, proxyUser);
                    break;
                // A repeated 407 means the proxy refused the new credentials, and the chain stops
                // here rather than retrying.
                case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                    System.out.println(statuscode);
                    break;
                default:
                    System.out.println(statuscode);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (LoginException le) {
            le.printStackTrace();
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * Takes a target URL and an optional PAC script URL; with no arguments it prints usage and
     * exits with status 0.
     */
    public static void main(String[] args) {
        String webserver = null;
        String proxyPAC = null;
        int argc = 0;
        if (args.length > argc) {
            webserver = args[argc++];
        }
        if (args.length > argc) {
            proxyPAC = args[argc++];
        }
        if (webserver == null) {
            System.out.println("usage: java EnhancedHttpClient [target url] [PAC url]");
            System.exit(0);
        }

        final String loginProperty = "java.security.auth.login.config";
        final String krb5Property = "java.security.krb5.conf";
        try {
            // The JAAS and Kerberos config paths are set only when the caller did not supply them.
            // A SecurityException leaves them as they were.
            if (System.getProperty(loginProperty) == null) {
                System.setProperty(loginProperty, "./config/MdsLogin.conf");
            }
            if (System.getProperty(krb5Property) == null) {
                System.setProperty(krb5Property, "./config/krb5.conf");
            }
        } catch (SecurityException e) {
            // Ignore
        }

        SubjectLogin.setLoginConfigName("HTTP_Negotiate");

        // Registering replaces the https handler for every HttpClient in the JVM, so https URLs
        // without an explicit port use DelegatingSecureSocketFactory on port 443.
        Protocol easyhttps = new Protocol("https", new DelegatingSecureSocketFactory(), 443);
        Protocol.registerProtocol("https", easyhttps);

        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        EnhancedHttpClient client = new EnhancedHttpClient(connectionManager);

        // When a response offers several challenges, HttpClient picks the first scheme in this
        // list that it supports, so Negotiate is preferred and Basic comes last.
        List<String> authPriorities = new ArrayList<String>(4);
        authPriorities.add("Negotiate");
        authPriorities.add("Kerberos");
        authPriorities.add("NTLM");
        authPriorities.add("Basic");
        client.getParams().setParameter("http.auth.scheme-priority", authPriorities);
        final HttpMethod method = new GetMethod(webserver);
        method.addRequestHeader("User-Agent", "MSIE");
        final HostConfiguration hostConfiguration = new HostConfiguration();
        final HttpState state = new HttpState();
        final HttpMethod method2 = new GetMethod(webserver);
        final HostConfiguration hostConfiguration2 = new HostConfiguration();
        final HttpState state2 = new HttpState();

        final int LOOPS = 1;
        // With LOOPS at 1 the request runs once. More rounds would reuse the same method, host
        // configuration and state, including any credentials stored in earlier rounds.
        for (int i = 0; i < LOOPS; i++) {
            executeRequest(webserver, proxyPAC, client, hostConfiguration, method, state, "proxyuser");
        }
    }
}
