/*
 * Handles an unknown-host failure on an NIO HTTP channel: it first writes an access-log entry with
 * the request method and URL, the time elapsed since the channel started and the proxy host name,
 * then answers the device with a 400 error. The handler passed in must be an HttpNioChannel,
 * because it is cast without a check. Through an HTTP proxy, a warning naming the server address
 * and port is logged and the error text leaves that address out; otherwise the address and port
 * are appended to the error text.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.failure;

import java.io.IOException;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

public class UnknownHostHandler2 extends ErrorHandler2 {
  @Override
  void handleError( HttpConnectionHandler conn, Throwable error, HttpRequest request, HttpResponse response ) throws IOException {
    HttpNioChannel webConn = (HttpNioChannel) conn;
    AccessLoggerFactory.getInstance().logAccess( webConn.getConnectionDescription(), request.getMethod(), request.getURL(), -2, System.currentTimeMillis() - webConn.getStartTime(), -1, null, webConn.getProxyHostname() );
    if( webConn.isHttpProxy() ) {
      HttpLog.log( LogService.LEVEL_WARN, LogHelper.getResource( "INVALID_HTTP_PROXY" ) + ": " + LogHelper.getResource( "CONNECTION_REFUSED" ) + " " + webConn.getServerConnection().getHostAddress() + ":" + webConn.getServerConnection().getPortNumber() );
      sendError( response, ( LogHelper.getResource( "UNKNOWN_HOST" ) ), 400 );
    } else {
      sendError( response, ( LogHelper.getResource( "UNKNOWN_HOST" ) + " " + webConn.getServerConnection().getHostAddress() + ":" + webConn.getServerConnection().getPortNumber() ), 400 );
    }
  }
}
