/*
 * Adds "Connection: close" to requests that carry no Connection header, so an explicit value from
 * the device is kept and every other request asks for the connection to close. The chain always
 * continues.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;

public final class ConnectionCloseFilter implements RequestFilter {
  private static ConnectionCloseFilter INSTANCE = new ConnectionCloseFilter();

  private ConnectionCloseFilter() {

  }

  public static ConnectionCloseFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public final boolean apply(HttpRequest request, FilterChain2 chain, HttpNioChannel channel) {
    if (!request.hasHeader("Connection")) {
      request.setHeader(new HttpHeader("Connection", "close"));
    }

    return true;
  }
}
