/*
 * Contract for binding notification listeners to paths under one shared servlet, and for getting
 * the single listener that receives incoming requests and dispatches them to those bindings.
 */
package net.rim.web.server.service.notification;

import java.net.BindException;

import net.rim.shared.service.ManagedService;

public interface NotificationService extends ManagedService
{
    public static final String SERVICE_NAME = "Notification";
    
    Binding bind(String path, NotificationListener listener, boolean overwrite) throws BindException;
    
    boolean unbindListener(final String path, final NotificationListener listener) throws BindException;
    
    void unbindAll();
    
    NotificationListener getListener();
}
