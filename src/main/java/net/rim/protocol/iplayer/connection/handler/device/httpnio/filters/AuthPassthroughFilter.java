/*
 * Handles device requests that carry credentials while the handler's mode is enabled, and an
 * x-rim-authentication-passthrough header sets that mode first. With the mode on and an
 * Authorization or Proxy-Authorization header present, the channel's authenticate call decides the
 * outcome. A null result lets the request continue, and a sign-on id produces a stored or empty
 * 401 response. An exception produces a 500 error. In the last two cases the response is written
 * through the chain, and false stops further processing.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.MessageHolder;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public final class AuthPassthroughFilter implements RequestFilter {
  private static AuthPassthroughFilter INSTANCE = new AuthPassthroughFilter();

  private AuthPassthroughFilter() {

  }

  public static AuthPassthroughFilter getInstance() {
    return INSTANCE;
  }

  @Override
  public final boolean apply(HttpRequest request, FilterChain2 chain, HttpNioChannel channel) {
    if (request.hasHeader("x-rim-authentication-passthrough")) {
      // The header's boolean is inverted: true turns the mode off. Without the header, the handler
      // keeps whatever mode it already had.
      channel.getHttpHandler().setModeEnabled(
          !request.getHeader("x-rim-authentication-passthrough").getValueAsBoolean());
    }

    // With the mode off, credentials stay in the request and it goes on unchanged.
    if (!channel.getHttpHandler().isModeEnabled()) {
      return true;
    }

    /*
     * Extract either the Authorization or Proxy-Authorization header (whichever one exists). If
     * both, the former "wins".
     */
    HttpHeader authHeader;
    authHeader = null;
    if (request.hasHeader("Authorization")) {
      authHeader = request.getHeader("Authorization");
    } else if (request.hasHeader("Proxy-Authorization")) {
      authHeader = request.getHeader("Proxy-Authorization");
    }

    if (authHeader != null) {
      String signon;

      try {
        signon =
            channel.authenticate(channel.getDeviceConnection().
                  getDeviceIdentificationString(), channel
                  .getDeviceConnection().getPort(), channel.getHttpHandler().isEnabled(), request.getURL(),
                  authHeader, request);

        // A null result lets the original request go on
        if (signon == null) {
          return true;
        }

        HttpResponse response = channel.getResponse();
        applySignonResponse(channel, response, signon);
        // The response goes back through the chain's write path instead of the request being
        // forwarded.
        chain.fireWrite(new MessageHolder(response), null);
      } catch (Exception e) {
        HttpResponse response = channel.getResponse();
        ErrorHandler2.sendError(response,
            LogHelper.getResource("UNKNOWN_MDS_EXCEPTION"),
            500);
        chain.fireWrite(new MessageHolder(response), null);
      }

      // A response has been written, so this request stops here
      return false;
    }

    return true;
  }

  /**
   * Copies the stored sign-on response, or builds an empty 401 response if none is stored.
   */
  protected void applySignonResponse(HttpNioChannel channel, HttpResponse response, String signon) {
    /*
     * If we stored a response for the signed on request, use it. Otherwise we send a (custom)
     * unauthorized (401) response.
     */
    DeviceStorageRecord storage =
        channel.getDeviceStorage().get("INIT_SIGNON_" + signon);
    if (storage != null) {
      // The record stored under "INIT_SIGNON_" plus the sign-on id holds an HttpResponse, and it
      // replaces the whole current response.
      response.copyFrom((HttpResponse) storage.getData());
    } else {
      // Clearing state first keeps the headers or body of an earlier response out of the bare 401.
      response.resetState();
      response.setVersion("HTTP/1.0");
      response.setStatus(401);
      response.setContentType("text/plain");
      response.setContentLength(0);
      response.setContent(null);
    }
  }

}
