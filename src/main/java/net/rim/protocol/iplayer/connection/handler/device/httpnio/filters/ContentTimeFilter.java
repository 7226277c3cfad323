/*
 * Reads a send-before timeout from the x-rim-conttime header and sets the channel's continue delay
 * from it. A missing, blank or non-integer header leaves the delay unchanged, and the chain always
 * continues.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;

public final class ContentTimeFilter implements RequestFilter {
  private static ContentTimeFilter INSTANCE = new ContentTimeFilter();

  private ContentTimeFilter() {

  }

  public static ContentTimeFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public final boolean apply(HttpRequest request, FilterChain2 chain, HttpNioChannel channel) {
    HttpHeader header;

    header = request.getHeader("x-rim-conttime");
    if (header != null) {
      String s = header.getValue().trim();
      if (s.length() != 0) {
        try {
          int sendBeforeTimeout = Integer.parseInt(s);
          long continueDelay = sendBeforeTimeout - 2000;
          // The delay is the header value less 2000, but never below the channel timeout. With
          // 30000 and a timeout of 20000 the delay is 28000; with a timeout of 60000 it is 60000.
          continueDelay = Math.max(continueDelay, channel.getTimeout());
          channel.setContinueDelay(continueDelay);
        } catch (NumberFormatException e) {
          // Ignore invalid header and continue
        }
      }
    }

    return true;
  }
}
