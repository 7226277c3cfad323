/*
 * Forwards proxied HTTP requests, GET and POST alike, to a DeviceHttpHandler and writes its result
 * back to the client. init registers the three statistics variables that doGet later updates: a
 * connection count and a latency on success, and a truncation count on any failure, which also
 * sends status 500 with the exception message.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.ippp.http.filter.ProxyConstants;
import net.rim.protocol.iplayer.connection.handler.device.http.DeviceHttpHandler;
import net.rim.shared.StatisticsLogger;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpRequest;

public class ProxyServlet extends BaseServlet implements ProxyConstants,
        ProtocolConstants {

    public void init() throws ServletException {
        StatisticsLogger.addVariable("DeviceConnections");
        StatisticsLogger.addVariable("DeviceConnectionLatency");
        StatisticsLogger.addVariable("ConnectionsTruncated");
    }

    public void doGet(HttpServletRequest servletRequest,
            HttpServletResponse servletResponse) throws ServletException,
            IOException {
        HttpRequest request = new HttpRequest();

        try {
            long startTime = Calendar.getInstance().getTimeInMillis();
            // Fills request from the servlet request and returns the target host, which may still
            // carry a ":port" suffix.
            String host = request.readFromProxiedServletRequest(servletRequest);

            // Example: "example:8080" gives host "example" and port 8080; a non-numeric port keeps
            // 80 but the host is still cut at the colon, and "example:" is left whole.
            int port = 80;
            int colonIdx = host.indexOf(':');
            if (colonIdx != -1 && colonIdx + 1 < host.length()) {
                try {
                    port = Integer.parseInt(host.substring(colonIdx + 1));
                } catch (NumberFormatException e) {
                }
                host = host.substring(0, colonIdx);
            }

            DeviceHttpHandler handler = new DeviceHttpHandler();
            handler.initialize2(request, host, port, null, 0);
            handler.service(request, servletResponse).writeTo(servletResponse);

            StatisticsLogger.increment("DeviceConnections");
            // Latency in milliseconds from before the request was read to after the response was
            // written; only successful connections log it.
            long endTime = Calendar.getInstance().getTimeInMillis();
            StatisticsLogger
                    .logValue("DeviceConnectionLatency", new Long(endTime
                            - startTime));
        } catch (Exception e) {
            StatisticsLogger.increment("ConnectionsTruncated");
            servletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            servletResponse.getOutputStream().println(e.getMessage());
            servletResponse.getOutputStream().flush();
        }
    }
    /**
     * POST takes the same path, since the request-reading step also carries the body.
     */
    public void doPost(HttpServletRequest servletRequest, 
            HttpServletResponse servletResponse) throws IOException, ServletException {
            doGet(servletRequest,servletResponse);
    }
}
