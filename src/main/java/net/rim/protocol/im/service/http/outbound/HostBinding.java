/*
 * Holds an HttpClient HostConfiguration for one endpoint's host and port, always over the https
 * scheme, so outbound requests can reuse it. setTrustAllCertificates swaps the protocol between
 * the registered https handler and one built on TrustingSslSocketFactory, keeping host and port.
 * matchesHost compares host names only, while matchesMethod also requires the port and scheme to
 * match.
 */
package net.rim.protocol.im.service.http.outbound;

import java.net.URL;

import net.rim.protocol.im.service.msp30.connection.EndpointRequestBase;
import net.rim.protocol.im.service.msp30.connection.UrlEndpoint;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * Maps a URL endpoint and scheme to a specific socket factory instance
 * 
 */
public class HostBinding
{
    private static final String SCHEME = "https";
    private final HostConfiguration hostConfig;

    public HostBinding(EndpointRequestBase endPoint)
    {
        this.hostConfig = new HostConfiguration();
        // The endpoint must be a UrlEndpoint, or this cast throws ClassCastException.
        final URL url = ((UrlEndpoint)endPoint).getUrl();
        this.hostConfig.setHost(url.getHost(), url.getPort(), Protocol.getProtocol(SCHEME));
    }

    public void setTrustAllCertificates(boolean trustAllCerts)
    {
        final Protocol protocol;

        if (trustAllCerts)
        {
            TrustingSslSocketFactory factory = new TrustingSslSocketFactory();
            // The custom protocol's default port is 443; the configured port is carried over
            // unchanged below.
            protocol = new Protocol(SCHEME, (ProtocolSocketFactory)factory, 443);
        }
        else
        {
            protocol = Protocol.getProtocol(SCHEME);
        }

        // Re-sets the host with its existing name and port so that only the protocol changes; call
        // this before handing out getHostConfig for connections.
        hostConfig.setHost(hostConfig.getHost(), hostConfig.getPort(), protocol);
    }
    
    /**
     * @return True if the given endpoint has the same host as this host binding,
     * false otherwise
     */
    public boolean matchesHost(EndpointRequestBase endPoint)
    {
        UrlEndpoint udEp = (UrlEndpoint)endPoint;
        // An exact, case-sensitive string comparison; ports and schemes are ignored.
        return hostConfig.getHost().equals(udEp.getUrl().getHost());
    }

    /**
     * Checks that an HTTP method targets the same host, port and scheme as this host config
     * @return True if the method's URI matches this host binding, false otherwise
     * or if the URI cannot be read
     */
    public boolean matchesMethod(HttpMethod method)
    {
        try
        {
            URI uri = method.getURI();
            return hostConfig.getHost().equals(uri.getHost())
                   && hostConfig.getPort() == hostConfig.getProtocol().resolvePort(uri.getPort())
                   && hostConfig.getProtocol().getScheme().equals(uri.getScheme());
        }
        catch (URIException e)
        {
            return false;
        }
    }

    /**
     * Get the host configuration to create an appropriate connection
     * @return The host config
     */
    public HostConfiguration getHostConfig()
    {
        return hostConfig;
    }
}
