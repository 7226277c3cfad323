/*
 * Keeps a concurrent map from normalized path to listener, and acts itself as the front listener.
 * bind and unbind edit the map, while handleGet and handlePost look up the request's path info and
 * delegate, answering 404 when nothing matches. Base URLs for HTTP and HTTPS are computed once per
 * instance from configuration, and each bind returns them joined with the normalized path. Lookup
 * uses getPathInfo verbatim, so a binding matches only an exactly equal path: binding "foo/"
 * stores "/foo", which matches only the path info "/foo".
 */
package net.rim.web.server.service.notification;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.AbstractService;

class NotificationServiceImpl extends AbstractService implements NotificationListener, NotificationService
{
    private static final String SERVLET_PATH = "notif";
    /**
     * Field initializers run before the constructor body, so both URLs already exist when the
     * constructor logs them.
     */
    private final String httpBaseUrl = buildBaseUrl(false).toString();
    private final String httpsBaseUrl = buildBaseUrl(true).toString();
    /**
     * Keys are normalized paths with a leading slash and no trailing slash. A concurrent map lets
     * bind, unbind and request dispatch proceed without external locking.
     */
    private final ConcurrentMap listeners;
    
    @Override
    public Binding bind(String path, final NotificationListener listener, final boolean overwrite) throws BindException {
        path = normalizePath(path);
        // With overwrite, any existing listener is replaced silently. Otherwise putIfAbsent makes
        // check-and-insert atomic, so of two concurrent binders for one path exactly one succeeds.
        if (overwrite) {
            listeners.put(path, listener);
        }
        else {
            final NotificationListener old = (NotificationListener)listeners.putIfAbsent(path, listener);
            if (old != null) {
                throw new BindException("Listener already bound to " + path);
            }
        }
        return new Binding(httpBaseUrl + path, httpsBaseUrl + path);
    }
    
    @Override
    public boolean unbindListener(String path, final NotificationListener listener) throws BindException {
        path = normalizePath(path);
        // The two-argument remove deletes only while the path is still bound to this exact
        // listener, so it cannot unbind a listener that replaced it; it returns false in that
        // case.
        return listeners.remove(path, listener);
    }
    
    @Override
    public void unbindAll() {
        listeners.clear();
    }
    
    @Override
    public NotificationListener getListener() {
        // The service itself is the dispatching listener handed to the servlet.
        return this;
    }
    
    @Override
    public void handleGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        final NotificationListener listener = findListener(req);
        if (listener != null) {
            listener.handleGet(req, resp);
        }
        else {
            // Reached both for an unbound path and for a request with no path info.
            resp.sendError(404);
        }
    }
    
    @Override
    public void handlePost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        final NotificationListener listener = findListener(req);
        if (listener != null) {
            listener.handlePost(req, resp);
        }
        else {
            resp.sendError(404);
        }
    }
    
    NotificationServiceImpl() {
        super("Notification");
        if (SharedLogger.isEnabled(LogService.LEVEL_INFO)) {
            SharedLogger.log(LogService.LEVEL_INFO, "Notification base HTTP URL: " + httpBaseUrl);
            SharedLogger.log(LogService.LEVEL_INFO, "Notification base HTTPS URL: " + httpsBaseUrl);
        }
        listeners = new ConcurrentHashMap();
    }
    
    // Builds the externally visible base URL of the notification servlet; default ports are left out.
    private static String buildBaseUrl(final boolean isHTTPS) {
        final RimPublicProperties properties = RimPublicProperties.getInstance();
        String s = properties.getProperty("WebServer.servlet.notif.host");
        // Without a configured host, the canonical local host name is used, falling back to the
        // literal localhost if that lookup fails.
        if (s == null) {
            try {
                s = InetAddress.getLocalHost().getCanonicalHostName();
            }
            catch (UnknownHostException e) {
                s = "localhost";
            }
        }
        int intProperty = properties.getIntProperty((isHTTPS ? "WebServer.servlet.notif.ssl.external.port" : "WebServer.servlet.notif.external.port"), -1);
        if (intProperty == -1) {
            intProperty = properties.getIntProperty((isHTTPS ? "WebServer.listen.sslport" : "WebServer.listen.port"), isHTTPS ? 8443 : 8080);
        }
        final StringBuilder builder = new StringBuilder(100);
        builder.append(isHTTPS ? "https://" : "http://").append(s);
        if ((isHTTPS && intProperty != 443) || (!isHTTPS && intProperty != 80)) {
            builder.append(":").append(intProperty);
        }
        builder.append("/").append("notif");
        return builder.toString();
    }
    
    // Strips a trailing slash and ensures a leading one.
    private static String normalizePath(String s) throws BindException {
        // Null, empty and a lone "/" are rejected with BindException.
        if (s == null || s.length() == 0 || s.equals("/")) {
            throw new BindException("Invalid path: " + s);
        }
        // Only one trailing slash is removed: "a//" becomes "a/", then gains a leading slash as
        // "/a/".
        if (s.length() > 1 && s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.charAt(0) != '/') {
            s = "/" + s;
        }
        return s;
    }
    
    private NotificationListener findListener(final HttpServletRequest req) {
        final String pathInfo = req.getPathInfo();
        // A request to the servlet root has null path info and resolves to no listener.
        return (pathInfo == null) ? null : ((NotificationListener)listeners.get(pathInfo));
    }
}
