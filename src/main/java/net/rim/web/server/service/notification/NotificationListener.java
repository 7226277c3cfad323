/*
 * Callback contract with one method per HTTP verb; each gets the servlet request and response
 * directly and may fail with IOException while reading or writing them.
 */
package net.rim.web.server.service.notification;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Receives the HTTP notifications sent to the path it is bound to in the notification service.
 */
public interface NotificationListener
{
    void handleGet( HttpServletRequest request, HttpServletResponse response ) throws IOException;

    void handlePost( HttpServletRequest request, HttpServletResponse response ) throws IOException;
}
