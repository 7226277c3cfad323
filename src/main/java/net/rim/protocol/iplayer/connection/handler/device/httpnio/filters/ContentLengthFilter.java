/*
 * Restores the request's Content-Length from the x-rim-content-length header when that header is
 * present, overwriting any Content-Length already set. Requests without it are untouched, and the
 * chain always continues.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;

public final class ContentLengthFilter implements RequestFilter {
  private static ContentLengthFilter INSTANCE = new ContentLengthFilter();

  private ContentLengthFilter() {

  }

  public static ContentLengthFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public final boolean apply(HttpRequest request, FilterChain2 chain, HttpNioChannel channel) {
    HttpHeader serialPatchedHeader;

    serialPatchedHeader = request.getHeader("x-rim-content-length");
    if (serialPatchedHeader != null) {
      // The value is copied as text with no parsing, so a non-numeric value passes through as it
      // is.
      request.setHeader(new HttpHeader("Content-Length", serialPatchedHeader.getValue()));
    }

    return true;
  }
}
