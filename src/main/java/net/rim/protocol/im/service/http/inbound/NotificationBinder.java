/*
 * Registers inbound HTTP listeners with the broker-provided notification service and returns a
 * handle carrying the URL the remote side should post to. bind turns the key into a string id and
 * binds a new NotificationRequestHandler under it. It then picks the secure or plain URL according
 * to the useLocalUrl flag and wraps it in a NotificationRegistration, whose unbind removes that
 * same listener. The single SoapRequestHandler built in the constructor is shared by every request
 * handler created here to parse posts and write replies.
 */
package net.rim.protocol.im.service.http.inbound;

import java.io.IOException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.im.service.binding.SoapParser;
import net.rim.protocol.im.service.msp30.connection.Binder;
import net.rim.protocol.im.service.msp30.connection.ConnectionHandle;
import net.rim.protocol.im.service.msp30.connection.ResultMapper;
import net.rim.protocol.im.service.msp30.connection.UrlEndpoint;
import net.rim.shared.service.ServiceException2;
import net.rim.web.server.service.notification.Binding;
import net.rim.web.server.service.notification.NotificationService;

/**
 * The Binder that handles inbound connections
 * 
 */
public class NotificationBinder implements Binder
{
    /**
     * Shared by all listeners bound through this binder, which reach it through their owner field,
     * so it must tolerate use from concurrent requests.
     */
    final SoapRequestHandler soapHandler;
    private boolean useLocalUrl = false;

    public NotificationBinder(SoapParser config)
    {
        this.soapHandler = new SoapRequestHandler(config);
    }

    /**
     * @see net.rim.protocol.im.service.msp30.connection.Binder#bind(java.lang.Object, net.rim.protocol.im.service.msp30.connection.ResultMapper)
     */
    @Override
    public ConnectionHandle bind(Object key, ResultMapper handler) throws IOException
    {
        NotificationService service = getNotificationService();
        String id = toKey(key);
        NotificationRequestHandler listener = new NotificationRequestHandler(this, handler);
        Binding binding = service.bind(id, listener, true);
        String url = useLocalUrl ? binding.getSecureUrl(): binding.getUrl();

        // If the binding has no URL of the chosen kind, the listener just registered is removed
        // again before failing, so a failed bind leaves nothing bound under the id.
        if (url == null)
        {
            service.unbindListener(id, listener);
            throw new IOException("URL is not available for listener servlet");
        }

        return new NotificationRegistration(this, new UrlEndpoint(url), listener, id);
    }

    /**
     * @see net.rim.protocol.im.service.msp30.connection.Binder#unbindAll()
     */
    @Override
    public void unbindAll() throws IOException
    {
        getNotificationService().unbindAll();
    }

    /**
     * Selects which URL of a binding is returned with bound connections.
     * @param useLocal True to use the binding's secure URL, false to use
     * its plain URL.
     */
    public void setUseLocalUrl(boolean useLocal)
    {
        this.useLocalUrl = useLocal;
    }

    private String toKey(Object key)
    {
        // A null key throws NullPointerException here, before anything is bound.
        return key.toString();
    }

    final NotificationService getNotificationService() throws IOException
    {
        try
        {
            // Keeps the catch clause below valid for the service exception
            if (false)
            {
                throw (ServiceException2)null;
            }
            // The service is looked up from the broker on every call and not cached, so bind,
            // unbindAll and each registration's unbind all go through this lookup. A
            // ServiceException2 is rethrown as an IOException with the original as its cause.
            return (NotificationService)IPProxyServiceApplication.getServiceBroker().acquireService("Notification");
        }
        catch (ServiceException2 e)
        {
            throw new IOException(e);
        }
    }
}
