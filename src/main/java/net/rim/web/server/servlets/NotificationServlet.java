/*
 * Thin servlet that passes every GET and POST to the dispatching listener of the Notification
 * service. The service is fetched from the service broker on each request, so bindings made
 * through the service apply to these requests.
 */
package net.rim.web.server.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.web.server.service.notification.NotificationListener;
import net.rim.web.server.service.notification.NotificationService;

public class NotificationServlet extends BaseServlet
{
    public void doGet(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws ServletException, IOException {
        this.getListener().handleGet(httpServletRequest, httpServletResponse);
    }
    
    public void doPost(final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws ServletException, IOException {
        this.getListener().handlePost(httpServletRequest, httpServletResponse);
    }
    
    private NotificationListener getListener() throws ServletException {
        NotificationService service;
        try {
            // The service is looked up on every request rather than cached. A broker failure, or a
            // ClassCastException if the broker returns another type, is wrapped in a
            // ServletException.
            service = (NotificationService)IPProxyServiceApplication.getServiceBroker().acquireService("Notification");
        }
        catch (Exception serviceException) {
            throw new ServletException("Failed to load Notification service", serviceException);
        }
        // NotificationServiceImpl returns itself here, and it resolves the request's path info
        // against its bindings.
        return service.getListener();
    }
}
