/*
 * Shared base for IM connections: it turns the subclass's host type and the transport name into a
 * handler class name, then loads and instantiates that class once per connection. It also checks
 * devices against an authorization service acquired once at class load. Loaded Class objects are
 * cached in a static table shared by every connection.
 */
package net.rim.ippp.im.connection;

import java.io.IOException;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.transport.lifecycle.Lifecycle;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.shared.service.authorization.AuthorizationService;

public abstract class ImConnectionBase {
    /**
     * Keyed by the full handler class name, so later lookups of the same name skip Class.forName.
     */
    public static Hashtable handlerClassCache = new Hashtable();
    /**
     * Null when acquiring the service failed, and then checkAuthorized lets every device through.
     */
    public static AuthorizationService authorizationService;
    public Lifecycle handler = null;
    public String transport = null;

    static {
        try {
            try {
                authorizationService = (AuthorizationService) IPProxyServiceApplication.getServiceBroker().acquireService("AUTHORIZATION");
            } catch (Exception e) {
                authorizationService = null;
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
////////////////////////////////////////////////////////////////

    public abstract String getHostType();
////////////////////////////////////////////////////////////////

    public String getTransport() {
        return transport;
    }
////////////////////////////////////////////////////////////////

    public void setTransport(String transport) {
        this.transport = transport;
    }
////////////////////////////////////////////////////////////////

    public Lifecycle getHandler() throws IOException {
        // Lowercases both parts and turns an empty transport into tcp, so host type device with
        // transport TCP resolves to the class ending in handler.device.tcp.Handler under the fixed
        // prefix. Any failure, including a null transport, a missing class or a class that is not
        // a Lifecycle, surfaces as an IOException with the cause's toString.
        if (handler == null) {
            try {
                String transport = getTransport().toLowerCase();
                String hostType = getHostType().toLowerCase();

                if (transport.equals("")) {
                    transport = "tcp";
                }

                // handler classes are looked up by name and cached
                StringBuffer buffer = new StringBuffer(126);

                buffer.append("net.rim.protocol.im.connection.handler")
                .append('.')
                .append(hostType)
                .append('.')
                .append(transport)
                .append('.')
                .append("Handler");

                String handlerClassName = buffer.toString();
                Class handlerClass = (Class) handlerClassCache.get(handlerClassName);

                if (handlerClass == null) {
                    handlerClass = Class.forName(handlerClassName);
                    handlerClassCache.put(handlerClassName, handlerClass);
                }

                handler = (Lifecycle) handlerClass.newInstance();
            } catch (Throwable ex) {
                throw new IOException(ex.toString());
            }
        }

        return handler;
    }
////////////////////////////////////////////////////////////////

    public void checkAuthorized(String macId) throws SecurityException {
        // check the device for permission to use this service
        if ((authorizationService != null) && (macId != null)) {
            // The SecurityException thrown for a refusal is itself caught below and rethrown with
            // the same message, and any error from the service also becomes a SecurityException,
            // so failures deny access.
            try {
                if (!authorizationService.isDeviceAuthorized(macId, "im")) {
                    throw new SecurityException(LogUtil.formatKey("NOT_ALLOWED" + macId));
                }
            } catch (Exception ex) {
                throw new SecurityException(ex.getMessage());
            }
        }
    }
}
