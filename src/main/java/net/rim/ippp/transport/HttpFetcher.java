/*
 * Performs one-shot HTTP GET and POST requests and returns the response body, logging through
 * OcspLogger. get and post build the method and hand it to execute, and they release its
 * connection in finally. execute builds a fresh HttpClient per call with 30-second connect and
 * read timeouts. It asks the shared proxy resolver for a proxy, and if that proxy is an HTTP
 * HostProxy it routes through it with optional credentials. A status other than 200 is logged and
 * yields null, not an exception.
 */
package net.rim.ippp.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.text.MessageFormat;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.impl.core.http.proxy.HostProxy;
import net.rim.ippp.impl.core.http.proxy.ProxyResolverHolder;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.ocsp2.OcspLogger;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class HttpFetcher {

    /** How long a connect or a read may wait for the server, in milliseconds. */
    private static final int TIMEOUT = 30 * 1000;

    private HttpFetcher() {
    }

    public static byte[] get(String url) throws IOException {
        GetMethod get = null;

        try {
            URL u = new URL(url);

            get = new GetMethod(u.toExternalForm());
            // Only the GET path asks for redirects to be followed.
            get.setFollowRedirects(true);
            return execute(u, get);

        } finally {
            if (get != null) {
                // Releasing in finally frees the connection even when execute throws or returns
                // null; get stays null only if URL parsing failed.
                get.releaseConnection();
            }
        }
    }

    public static byte[] post(String url, String contentType, byte[] data)
            throws IOException {

        PostMethod post = null;

        try {
            URL u = new URL(url);

            post = new PostMethod(u.toExternalForm());
            // The whole body is held in memory and sent with the caller's content type.
            post.setRequestEntity(new ByteArrayRequestEntity(data, contentType));
            return execute(u, post);

        } finally {
            if (post != null) {
                post.releaseConnection();
            }
        }
    }

    private static byte[] execute(URL url, HttpMethodBase method)
            throws IOException {

        // Passing true makes the manager close the connection after each request, so no socket
        // outlives this call.
        HttpClient client = new HttpClient(
                new SimpleHttpConnectionManager(true));
        client.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT);
        client.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT);

        HttpState state = new HttpState();
        HostConfiguration hostConfiguration = new HostConfiguration();

        int port = url.getPort();
        if (port == -1) {
            port = url.getDefaultPort();
        }

        hostConfiguration.setHost(url.getHost(), port, url.getProtocol());

        String bdsName = RimPublicProperties.getInstance().getProperty("MDSName");
        // Only the first proxy in the resolver's list is used, chosen from the MDSName property
        // and the target URL.
        Proxy proxy = (Proxy) ProxyResolverHolder.getInstance().getResolver()
                .select(bdsName, url).get(0);

        // Any other proxy type, or an HTTP proxy that is not a HostProxy, leaves the host
        // configuration without a proxy.
        if (proxy.type() == Proxy.Type.HTTP && proxy instanceof HostProxy) {
            HostProxy hostProxy = (HostProxy) proxy;

            String proxyHost = hostProxy.getHost();
            int proxyPort = hostProxy.getPort();

            hostConfiguration.setProxy(proxyHost, proxyPort);
            OcspLogger.log(MessageFormat.format(
                    ProxyLogger.getResource("EV_CERTSTATUS_CONNECTING_VIA_PROXY"),
                    proxyHost, proxyPort));

            String username = null;
            String domain = null;
            String password = null;

            String rimUsername = hostProxy.getUsername();

            // Examples: "alice@corp" gives user alice and domain corp; "CORP\\alice" gives domain
            // CORP and user alice; if both '@' and '\\' appear, '@' wins.
            if (rimUsername != null) {
                // Accepts "user@domain", "domain\\user" or a plain user name
                int atIndex = rimUsername.indexOf('@');

                if (atIndex == -1) {
                    int slashIndex = rimUsername.indexOf('\\');

                    if (slashIndex == -1) {
                        username = rimUsername;
                        domain = null;
                    } else {
                        domain = rimUsername.substring(0, slashIndex);
                        username = rimUsername.substring(slashIndex + 1);
                    }
                } else {
                    username = rimUsername.substring(0, atIndex);
                    domain = rimUsername.substring(atIndex + 1);
                }

                password = hostProxy.getPassword();
            }

            // A domain selects NTCredentials for NTLM, with this machine's address as the
            // workstation; without one, plain username/password credentials are used.
            if ((username != null) && (password != null)) {
                Credentials creds;
                if (domain == null) {
                    creds = new UsernamePasswordCredentials(username, password);
                } else {
                    String workstation = InetAddress.getLocalHost()
                            .getHostAddress();

                    creds = new NTCredentials(username, password,
                            workstation, domain);
                }

                // AuthScope.ANY offers the credentials to whatever realm the proxy challenges
                // with.
                state.setProxyCredentials(AuthScope.ANY, creds);
            }
        }

        client.setState(state);

        int status = client.executeMethod(hostConfiguration, method);

        // Only exactly 200 counts as success; a 204, for example, is logged and returns null.
        if (status != 200) {
            OcspLogger.log(MessageFormat.format(
                    ProxyLogger.getResource("EV_CERTSTATUS_HTTP_CONNECTION_FAILED"),
                    status));
            return null;
        }

        return method.getResponseBody();
    }
}
