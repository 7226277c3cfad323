/*
 * Serves requests forwarded by ProxyFilter. It reads the proxied request, splits the destination
 * into host and port, and lets MdsHttpHandler fetch it and write the reply to the servlet
 * response. POST is handled exactly like GET, and init registers the three statistics variables
 * that doGet updates.
 */
package net.rim.web.server.servlets;

import java.io.IOException;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.rim.ippp.http.MdsHttpHandler;
import net.rim.ippp.impl.core.http.filter.ProxyConstants;
import net.rim.shared.StatisticsLogger;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * Forwards proxied HTTP requests to their destination host and writes the response back.
 * 
 *  
 */
public class ProxyServlet extends BaseServlet implements ProxyConstants, ProtocolConstants {

  @Override
  public void init() throws ServletException {

    StatisticsLogger.addVariable("DeviceConnections");
    StatisticsLogger.addVariable("DeviceConnectionLatency");
    StatisticsLogger.addVariable("ConnectionsTruncated");

  }

  public void doGet(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
      throws ServletException, IOException {

    String host;

    MdsHttpHandler handler;

    // used for response stats
    long startTime = 0;
    long endTime = 0;
    HttpRequest request = new HttpRequest();
    try {

      startTime = Calendar.getInstance().getTimeInMillis();

      // read the proxied request; the destination host is returned
      host = request.readFromProxiedServletRequest(servletRequest);

      // default destination port
      int port = 80;

      // determine destination host and port number
      int colonIndex = host.indexOf(':');
      // Example: "server:8443" gives host "server" and port 8443. "server:abc" gives host "server"
      // and keeps port 80. "server:" is left whole, with port 80.
      if (colonIndex != -1 && colonIndex + 1 < host.length()) {
        try {
          port = Integer.parseInt(host.substring(colonIndex + 1));
        } catch (NumberFormatException nfx) {
          // ignore, wrong port number
        }
        host = host.substring(0, colonIndex);
      }

      handler = new MdsHttpHandler();
      handler.initFromRequest(request, host, port, null, 0);

      handler.handleServlet(request, servletResponse).writeTo(servletResponse);
      StatisticsLogger.increment("DeviceConnections");

      endTime = Calendar.getInstance().getTimeInMillis();
      // Latency in milliseconds covers reading, fetching and writing, and is logged only on
      // success.
      StatisticsLogger.logValue("DeviceConnectionLatency", new Long(endTime - startTime));
    } catch (Exception exc) {
      // Any failure, including a bad destination, is counted as truncated and answered with 500
      // and the exception message as the body.
      StatisticsLogger.increment("ConnectionsTruncated");
      servletResponse.setStatus(500);
      servletResponse.getOutputStream().println("" + exc.getMessage());
      servletResponse.getOutputStream().flush();
    }
  }

  public void doPost(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
      throws IOException, ServletException {
    doGet(servletRequest, servletResponse);
  }
}
