package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.mime.MimeTypes;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.shared.service.log.LogService;

public final class AcceptHeaderFilter2 implements RequestFilter {
  private static AcceptHeaderFilter2 INSTANCE = new AcceptHeaderFilter2();

  private AcceptHeaderFilter2() {

  }

  public static AcceptHeaderFilter2 getInstance() {
    return INSTANCE;
  }

  @Override
  public final boolean apply(HttpRequest request, FilterChain2 chain, HttpNioChannel channel) {
    String acceptValue;
    HttpHeader headerAccept = request.getHeader("Accept");

    if (headerAccept != null) {
      acceptValue = headerAccept.getCombinedValues();

      if (acceptValue != null) {
        if (acceptValue.length() == 0) {
          acceptValue = "*/*";
          request.putHeader(new HttpHeader("Accept", acceptValue));
        } else if (MimeTypes.isFilterConfigured()) {
          // Drop the media types that are not accepted
          StringBuilder sb = new StringBuilder();
          // Entries are split on commas and tested untrimmed, then trimmed when kept. For example,
          // "text/html, image/x" with image/x rejected builds "text/html,".
          String[] mtFields = acceptValue.split(",");
          for (String entryMT : mtFields) {
            if (MimeTypes.isUnacceptable(entryMT)) {
              if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                HttpLog.log(LogService.LEVEL_ALL, "removing media type " + entryMT);
              }
            } else {
              sb.append(entryMT.trim());
              sb.append(',');
            }
          }
          int len = sb.length();
          if (len == 0) {
            acceptValue = "*/*";
          } else if (sb.charAt(len - 1) == ',') {

            // Each kept entry appended a comma, so the last one is removed: "text/html," becomes
            // "text/html".
            sb.deleteCharAt(len - 1);
            acceptValue = sb.toString();
          } else {
            acceptValue = sb.toString();
          }
          request.putHeader(new HttpHeader("Accept", acceptValue));
        }
      }
    } else {
      acceptValue = "*/*";
      request.putHeader(new HttpHeader("Accept", acceptValue));
    }
    acceptValue = acceptValue.trim();
    channel.getHttpHandler().setHeader(new HttpHeader("Accept", acceptValue));
    return true;
  }

}
