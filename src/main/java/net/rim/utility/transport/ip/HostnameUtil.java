/*
 * Answers host and URL questions for the connection rules by resolving names with InetAddress and
 * comparing them with the web server settings read from RimPublicProperties. isLocalUrl is the
 * core check: isLocalHost and isRsaScreenUrl both rest on it, and it falls back to isThisMachine
 * when the configured host is unset or localhost. Every lookup that cannot resolve a name answers
 * false instead of throwing.
 */
package net.rim.utility.transport.ip;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Host and URL tests used by the connection rules: hosts on this machine, the server's own web
 * server (WebServer.listen.host and WebServer.listen.port) and its SecurID pages.
 */
public final class HostnameUtil
{
    /**
     * Matched as a case-sensitive prefix of the URL path, so "/securID" without the trailing slash
     * and "/SecurID/x" do not match.
     */
    private static final String SECURID_PATH = "/securID/";

    private HostnameUtil()
    {
    }

    /**
     * A host no connection may be opened to: the wildcard address (0.0.0.0 or ::), which names no
     * destination. A host that does not resolve is not restricted.
     */
    public static boolean isRestrictedHost(String host)
    {
        if (host == null || host.length() == 0) {
            return false;
        }
        try {
            return InetAddress.getByName(host).isAnyLocalAddress();
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * A host whose content is not fetched on the device's behalf: the same hosts as
     * {@link #isRestrictedHost(String)}.
     */
    public static boolean isIgnoredHost(String host)
    {
        return isRestrictedHost(host);
    }

    /**
     * The URL is served by this server's own web server.
     */
    public static boolean isLocalUrl(URL url)
    {
        if (url == null) {
            return false;
        }
        RimPublicProperties properties = RimPublicProperties.getInstance();
        String host = properties.getProperty("WebServer.listen.host");
        // An unset port property is taken as 8080.
        int port = properties.getIntProperty("WebServer.listen.port", 8080);
        int urlPort = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        if (urlPort != port) {
            return false;
        }
        if (host == null || host.equalsIgnoreCase("localhost")) {
            return isThisMachine(url.getHost());
        }
        return host.equalsIgnoreCase(url.getHost());
    }

    /**
     * A host that names this machine: a loopback or wildcard address, or an address of one of
     * this machine's interfaces. A host that does not resolve does not.
     */
    private static boolean isThisMachine(String host)
    {
        if (host == null || host.length() == 0) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(host);
            if (address.isLoopbackAddress() || address.isAnyLocalAddress()) {
                return true;
            }
            // Only the addresses the local host name resolves to are compared, so an interface
            // address that name does not map to answers false; a failing getLocalHost lands in the
            // catch and also gives false.
            InetAddress[] local = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
            for (int i = 0; i < local.length; i++) {
                if (local[i].equals(address)) {
                    return true;
                }
            }
            return false;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Same as {@link #isLocalUrl(URL)}.
     */
    public static boolean isLocalHost(URL url)
    {
        return isLocalUrl(url);
    }

    /**
     * The URL is one of the SecurID pages of this server's web server.
     */
    public static boolean isRsaScreenUrl(URL url)
    {
        // The cheap path test runs first, so property reads and name lookups happen only for
        // SecurID paths.
        return url != null && url.getPath() != null && url.getPath().startsWith(SECURID_PATH)
            && isLocalUrl(url);
    }

    /**
     * The URL with a lower case scheme and host and an explicit port, e.g.
     * "HTTP://Example.com/a" gives "http://example.com:80/a". A string that is not a URL is
     * returned as given.
     */
    public static String normalizeUrl(String url)
    {
        try {
            URL u = new URL(url);
            int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
            return u.getProtocol().toLowerCase() + "://" + u.getHost().toLowerCase() + ':' + port + u.getFile();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
