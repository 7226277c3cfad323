/*
 * Handle returned by NotificationBinder.bind: it exposes the endpoint URL, and unbind removes
 * exactly the listener bound under the stored path from the notification service.
 */
package net.rim.protocol.im.service.http.inbound;

import java.io.IOException;

import net.rim.protocol.im.service.msp30.connection.ConnectionHandle;
import net.rim.protocol.im.service.msp30.connection.EndpointRequestBase;
import net.rim.web.server.service.notification.NotificationListener;

/**
 * An Notification of a connection
 */
final class NotificationRegistration implements ConnectionHandle
{
    private final NotificationListener listener;
    private final EndpointRequestBase target;
    final NotificationBinder owner;
    /**
     * The string id the listener was bound under; it must equal the id given to service.bind for
     * unbindListener to find it.
     */
    private final String path;

    NotificationRegistration(NotificationBinder owner,
                             EndpointRequestBase target,
                             NotificationListener listener,
                             String path)
    {
        this.owner = owner;
        this.target = target;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public EndpointRequestBase getEndpoint()
    {
        return target;
    }

    @Override
    public void unbind() throws IOException
    {
        // Fetches the service afresh through the owner, so a broker failure surfaces here as an
        // IOException.
        owner.getNotificationService().unbindListener(path, listener);
    }
}
