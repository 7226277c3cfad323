/*
 * Formats AccessLogEntry messages as one space-separated line each. The line holds a
 * seconds.millis timestamp, the elapsed time right-aligned to six characters, the PIN or "-",
 * TCP_MISS/ with the status code, byte count, request method, URL, DIRECT or PROXY with an
 * address, and the content type. An optional prefix starts each line and is also put in front of
 * the header and footer strings supplied to the constructor.
 */
package net.rim.shared.service.log;

import net.rim.protocol.iplayer.connection.handler.device.http.access.AccessLogEntry;

import org.apache.log4j.spi.LoggingEvent;

public class AccessLogLayout
  extends LogLayout
{
  protected String contentType;
  protected String header;
  protected String footer;
  protected Log4jServiceImpl service;
  
  /**
   * With this constructor, header and footer stay null and no prefix is set.
   */
  AccessLogLayout(Log4jServiceImpl service)
  {
    contentType = "text/plain";
    this.service = service;
  }
  
  AccessLogLayout(Log4jServiceImpl service, String newPrefix, String newHeader, String newFooter)
  {
    if (newPrefix != null)
    {
      // Plain string concatenation is used here, so a null newHeader or newFooter becomes the text
      // "null" after the prefix.
      header = (newPrefix + newHeader);
      footer = (newPrefix + newFooter);
    }
    else
    {
      header = newHeader;
      footer = newFooter;
    }
    this.service = service;
    prefix = newPrefix;
    contentType = "text/plain";
  }
  
  @Override
  public String format(LoggingEvent event)
  {
    AccessLogEntry message = (AccessLogEntry)event.getMessage();
    
    // If the entry names a proxy, the line ends with PROXY/ and that address. If it does not, it
    // ends with DIRECT/0.0.0.0.
    String method = "DIRECT";
    String proxyAddr = message.proxy;
    if (proxyAddr != null) {
      method = "PROXY";
    } else {
      proxyAddr = "0.0.0.0";
    }
    String responseType = message.contentType;
    if (responseType == null) {
      responseType = "-";
    }
    StringBuffer entryBuffer = new StringBuffer(100);
    if (prefix != null) {
      entryBuffer.append(prefix);
    }
    long millis = message.timestamp.getTime();
    // The timestamp is split into whole seconds and leftover milliseconds. For example,
    // 1700000000123 gives secs 1700000000 and millis 123.
    long secs = millis / 1000L;
    millis -= secs * 1000L;
    String msTimeStr = String.valueOf(millis);
    StringBuilder misTimeBuffer = new StringBuilder(msTimeStr);
    // The milliseconds are left-padded to three digits, so 5 ms prints as ".005" rather than ".5".
    while (misTimeBuffer.length() < 3) {
      misTimeBuffer.insert(0, '0');
    }
    entryBuffer.append(secs);
    entryBuffer.append(".");
    entryBuffer.append(misTimeBuffer.toString());
    entryBuffer.append(' ');
    
    StringBuilder elapsedTimeBuffer = new StringBuilder(String.valueOf(message.elapsedTime));
    // The elapsed time is left-padded with spaces to width 6, so 42 becomes "    42". Longer
    // values are kept whole, not truncated.
    while (elapsedTimeBuffer.length() < 6) {
      elapsedTimeBuffer.insert(0, ' ');
    }
    entryBuffer.append(elapsedTimeBuffer.toString());
    entryBuffer.append(' ');
    // The PIN is written upper-cased only when includePin is set and the PIN is non-empty. Every
    // other case writes "-", so the field count per line stays fixed.
    if (message.includePin)
    {
      if ((message.pin == null) || (message.pin.length() == 0)) {
        entryBuffer.append("-");
      } else {
        entryBuffer.append(message.pin.toUpperCase());
      }
    }
    else {
      entryBuffer.append("-");
    }
    entryBuffer.append(' ');
    entryBuffer.append("TCP_MISS/");
    entryBuffer.append(message.statusCode);
    entryBuffer.append(' ');
    entryBuffer.append(message.bytes);
    entryBuffer.append(' ');
    entryBuffer.append(message.method);
    entryBuffer.append(' ');
    entryBuffer.append(message.url);
    entryBuffer.append(" - ");
    entryBuffer.append(method);
    entryBuffer.append("/");
    entryBuffer.append(proxyAddr);
    entryBuffer.append(' ');
    entryBuffer.append(responseType);
    entryBuffer.append(NEWLINE);
    return entryBuffer.toString();
  }
  
  @Override
  public boolean ignoresThrowable()
  {
    return false;
  }
  
  public void activateOptions() {}
  
  @Override
  public String getHeader()
  {
    return header;
  }
  
  @Override
  public String getFooter()
  {
    return footer;
  }
  
  public String getContentType()
  {
    return contentType;
  }
}
