package net.rim.utility;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.httpproxy.AuthenticatedProxy;

/**
 * This utility class provides common methods used to negotiate the use of a proxy server.
 *
 */
public class ProxyUtil {

  /**
   * Default HTTP version
   */
  public static final String HTTP_VERSION = "HTTP/1.0"; //$NON-NLS-1$

  /**
   * Error message used when no proxy server is configured.
   */
  static final String _CONFIG_ERROR_MSG =
      "Configuration error on Proxy server for device TLS"; //$NON-NLS-1$

  /**
   * Main method for testing
   *
   * @param args the arguments
   */
  public static void main(String[] args) {

  }

  /**
   * Get the first proxy server that may be used for messages arriving.
   *
   * @param proxyPriorityList the proxy server Priority list
   * @return the first proxy server
   * @throws IPLayerException the ip layer exception
   */
  public static AuthenticatedProxy firstProxy(List proxyPriorityList)
      throws IPLayerException {

    // Only the first element is used. A null list throws NullPointerException, and a null first
    // element is handled like an empty list.
    AuthenticatedProxy proxyInfo = null;
    for (Iterator iterator = proxyPriorityList.iterator(); iterator.hasNext();) {
      proxyInfo = (AuthenticatedProxy) iterator.next();
      break;

    }

    // An empty list and a null first entry both end here, which logs the error and throws
    // IPLayerException.
    if (proxyInfo == null) {
      byte typeOfError = (byte) 124;
      String errorMsg = _CONFIG_ERROR_MSG;
      SharedLogger.log(LogService.LEVEL_DEBUG, errorMsg);

      throw new IPLayerException(typeOfError, errorMsg);
    }

    return proxyInfo;
  }

  /**
   * Parses a proxy list configured with more that one server.
   * <p>
   * Expected format is:
   *
   * <pre>
   * &lt;PROXY_SERVER1&gt;[:&lt;PROXY_PORT1&gt;],&lt;PROXY_SERVER2&gt;[:&lt;PROXY_PORT2&gt;],&lt;PROXY_SERVERn&gt;[:&lt;PROXY_PORTn&gt;]
   * </pre>
   *
   * If the port number is not informed in the format above, then 80 will be used as default.
   *
   * @param proxyList the proxy list
   *
   * @return list containing the list of configured proxy servers
   */
  public static List parseProxyList(String proxyList) {

    List proxyServers = new ArrayList(); // List for proxy servers

    // A null string gives an empty list. Entries are not trimmed, so spaces around commas stay in
    // the host name.
    if (proxyList != null) {

      // For example, "p1:8080,p2" gives p1 on port 8080 and p2 on port 80.
      String[] serverList = proxyList.split(","); // Tokenize proxy servers.
      if ((serverList != null) && (serverList.length > 0)) {

        for (String proxyServer : serverList) {
          // Loop through each proxy server.
          if (proxyServer != null) {
            int proxyPort = 80;
            String server = null;

            // Fetch port from proxy server in the format hostname:port .
            String[] tokens = proxyServer.split(":");

            // "host:" yields one token, because split drops trailing empty strings, so the port
            // stays 80. Anything after a second colon is ignored, and a non-numeric port throws
            // NumberFormatException.
            if (tokens.length > 1) {
              proxyPort = Integer.parseInt(tokens[1]);
            }
            server = tokens[0];

            // No user name or password is attached to proxies built here.
            AuthenticatedProxy proxy = new AuthenticatedProxy(
                Proxy.Type.HTTP, new InetSocketAddress(server, proxyPort), null, null);

            proxyServers.add(proxy);

          }
        }
      }

    }

    return proxyServers;
  }

  /**
   * Build an HTTP CONNECT request for tunnelling through a proxy server.
   * 
   * @param url the host to connect to
   * @param port the port number
   * @param pin the PIN of the Blackberry device
   * @return the appropriate CONNECT request
   */
  public static String buildConnectRequest(String url, int port, String pin) {
    // For host "h", port 443 and no PIN, the request is "CONNECT h:443 HTTP/1.0" followed by Host,
    // Content-Length and Proxy-Connection headers and a blank line. Every line ends in CRLF.
    StringBuilder buffer = new StringBuilder();

    buffer.append("CONNECT").append(' ').append(url).append(':').append(port).append(
        ' ').append(HTTP_VERSION).append("\r\n");
    // User-Agent is added only for a non-empty PIN that has a stored "UserAgent" record.
    if (pin != null && pin.length() > 0) {
      DeviceStorageRecord clientHeader =
          DeviceStorage.getDeviceStorageFor(pin).get("UserAgent");
      if (clientHeader != null) {
        buffer.append("User-Agent").append(": ").append(
            (String) clientHeader.getData()).append("\r\n");
      }
    }

    // The Host header carries the url without the port.
    buffer.append("Host").append(": ").append(url).append(
        "\r\n");
    buffer.append("Content-Length").append(": ").append(0).append(
        "\r\n");
    buffer.append("Proxy-Connection").append(": ").append(
        "Keep-Alive").append("\r\n");

    // Add empty line to mark the end of the header.
    buffer.append("\r\n");

    return buffer.toString();
  }

}
