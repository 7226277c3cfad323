package net.rim.http;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared state for requests and responses: headers, body, protocol version, remote address and
 * completion listener. Subclasses decide through hasBody whether a body may be stored.
 */
public abstract class HttpMessage {

  // DateFormat not inherently thread safe
  private static final DateFormat dateFormat =
      new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

  // Common headers
  protected static final String HEADER_DATE = "Date";
  protected static final String HEADER_SERVER = "Server";
  protected static final String HEADER_CONNECTION = "Connection";
  protected static final String HEADER_CONTENT_LENGTH = "Content-Length";
  protected static final String HEADER_EXPECT = "Expect";

  // Request headers
  protected static final String HEADER_HOST = "Host";
  protected static final String HEADER_CONTENT_TYPE = "Content-Type";
  protected static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
  protected static final String HEADER_WWW_AUTHENTICATE = "WWW-Authenticate";
  // Authorization headers
  protected static final String HEADER_AUTHORIZATION = "Authorization";
  protected static final String HEADER_PROXY_AUTHENTICATE = "Proxy-Authenticate";
  protected static final String HEADER_PROXY_AUTHORIZATION = "Proxy-Authorization";
  protected static final String HEADER_LOCATION = "Location";
  protected static final String HEADER_USER_AGENT = "User-Agent";
  // Custom headers
  protected static final String X_RIM_SSL_CERTIFICATE = "x-rim-ssl-certificate";
  protected static final String X_RIM_SSL_CIPHERSUITE = "x-rim-ssl-ciphersuite";
  protected static final String X_RIM_SSL_PROTOCOL = "x-rim-ssl-protocol";

  protected static final String USER_AGENT = "MDSIS NIO Transport/1.0.1";
  protected static final String DEFAULT_USER_AGENT = "MDSIS NIO Transport/1.0.1";

  // Option tokens
  protected static final String KEEP_ALIVE = "Keep-Alive";
  protected static final String CLOSE = "close";
  protected static final String CONTINUE_100 = "100-continue";
  protected static final String CHUNKED = "chunked";

  protected static final String CRLF = "\r\n";
  protected static final String GMT = "GMT";
  protected static final char SPACE = ' ';

  protected HttpMethod2 version;
  private HttpHeaders headers = new HttpHeaders();
  /**
   * Starts as an empty array, not null; setBody may later store null.
   */
  private byte[] body = new byte[0];
  private ProtocolVersion httpVersion;
  private InetAddress remoteAddress;
  /**
   * Stays null until setMaxSize is called, and getMaxSize returns that null.
   */
  private Integer maxSize;

  private CompletionListener completionListener;

  static {
    // Formatted dates are always in GMT, whatever the host time zone is.
    dateFormat.setTimeZone(TimeZone.getTimeZone(GMT));
  }

  protected HttpMessage() {
  }

  public HttpMethod2 getVersion() {
    return version;
  }

  /**
   * Return true if this is a response message.
   *
   * @return True if this is a response message
   */
  public abstract boolean isResponse();

  /**
   * Set the method of this message.
   *
   * @param version the method to set
   */
  public void setVersion(HttpMethod2 version) {
    this.version = version;
  }

  /**
   * Set the message body.
   *
   * @param body the message body
   */
  public void setBody(byte[] body) {
    // When this message kind carries no body, the given bytes are dropped and the previously held
    // body is kept.
    if (hasBody()) {
      this.body = body;
    }
    // Content-Length is always rewritten, even when the body was ignored; a null body counts as 0.
    setHeader(HEADER_CONTENT_LENGTH, String.valueOf(((this.body == null) ? 0 : this.body.length)));
  }

  /**
   * Return the message body as a byte array.
   *
   * @return the message body
   */
  public byte[] getBody() {
    return body;
  }

  /**
   * Return the message body as a string.
   *
   * @return the message body as a string
   */
  public String getBodyString() {
    // Decodes with the platform default charset.
    return (body == null) ? null : new String(body);
  }

  /**
   * Return the HttpHeaders.
   *
   * @return the headers set for this message
   */
  public HttpHeaders getHeaders() {
    return headers;
  }

  /**
   * Count the number of header in the HttpHeaders object.
   *
   * @return the number of headers set
   */
  public int getHeaderCount() {
    // Only this count tolerates null headers; the other header accessors use them directly.
    return (headers == null) ? 0 : headers.size();
  }

  /**
   * Set the HttpHeaders object for this message.
   *
   * @param headers the HttpHeaders object to set
   */
  public void setHeaders(HttpHeaders headers) {
    // The given object is kept by reference, so later changes to it show up in this message.
    this.headers = headers;
  }

  /**
   * Get the first header that matches the given name.
   *
   * @param name the name of the header to get
   *
   * @return the value associated with the given name
   */
  public String getHeader(String name) {
    return headers.getHeader(name);
  }

  /**
   * Get a list of all the header values that match the given name.
   *
   * @param name the name of the headers to get
   *
   * @return a list of the values that match the given name
   */
  public List getHeaderValues(String name) {
    return headers.getHeaders(name);
  }

  /**
   * Return true if this message contains a header with the given name.
   *
   * @param name the name of the header to search for
   *
   * @return true if the given header was found
   */
  public boolean containsHeader(String name) {
    return headers.containsHeader(name);
  }

  /**
   * Add the header name and value.
   *
   * @param name the name of the header to be added
   * @param value the value of the hearder to be added
   */
  public void addHeader(String name, String value) {
    headers.addHeader(name, value);
  }

  /**
   * Add a date header using the given value.
   *
   * @param name the name of the header to be added
   * @param date the date to format and add, or null to add a null value
   */
  public void addDateHeader(String name, Date date) {
    // A null date adds the header with a null value.
    addHeader(name, (date == null) ? null : formatDate(date));
  }

  /**
   * Set the header name and value.
   *
   * @param name the name of the header to be set
   * @param value the value of the hearder to be set
   */
  public void setHeader(String name, String value) {
    headers.setHeader(name, value);
  }

  /**
   * Remove the content length header.
   */
  public void removeContentLength() {
    headers.removeHeader(HEADER_CONTENT_LENGTH);
  }

  /**
   * Set the date header using the given value.
   *
   * @param name the name of the header to be set
   * @param date the date to format using RFC 1123 and set, or null to set a null value
   */
  public void setDateHeader(String name, Date date) {
    setHeader(name, (date == null) ? null : formatDate(date));
  }

  /**
   * Sets the keep alive.
   */
  void setKeepAlive() {
    setHeader(HEADER_CONNECTION, KEEP_ALIVE);
  }

  /**
   * Sets the close.
   */
  void setClose() {
    setHeader(HEADER_CONNECTION, CLOSE);
  }

  /**
   * Returns true if the HEADER_CONNECTION is not CLOSE and either it is KEEP_ALIVE or the
   * protocol version is HTTP_1_1.
   *
   * @return true if is keep alive
   */
  public boolean isKeepAlive() {
    // Example: HTTP/1.1 with no Connection header is keep-alive, HTTP/1.0 needs Connection:
    // Keep-Alive, and close overrides both. Values are compared ignoring case.
    boolean is11 = (ProtocolVersion.HTTP_1_1 == httpVersion);
    boolean close = CLOSE.equalsIgnoreCase(getHeader(HEADER_CONNECTION));
    boolean keepAlive = KEEP_ALIVE.equalsIgnoreCase(getHeader(HEADER_CONNECTION));

    return (!close && (keepAlive || is11));
  }

  /**
   * Returns true of the HEADER_CONNECTION is CLOSE.
   */
  public boolean isConnectionClose() {
    return CLOSE.equalsIgnoreCase(getHeader(HEADER_CONNECTION));
  }

  /**
   * Returns true of the HEADER_TRANSFER_ENCODING is CHUNKED.
   */
  public boolean isChunked() {
    return CHUNKED.equalsIgnoreCase(getHeader(HEADER_TRANSFER_ENCODING));
  }

  void setDateNow() {
    Date date = new Date();
    setHeader(HEADER_DATE, formatDate(date));
  }

  private static String formatDate(Date date) {
    synchronized (dateFormat) {
      return dateFormat.format(date);
    }
  }

  /**
   * Unlike setBody, this counts whatever body is currently held, with null counting as 0.
   */
  void updateContentLength() {
    int size = 0;
    if (body != null) {
      size = body.length;
    }
    setHeader(HEADER_CONTENT_LENGTH, String.valueOf(size));
  }

  /**
   * Returns the content length of the message.
   *
   * @return the content length or null if not set
   */
  public Integer getContentLength() {
    // A missing or non-numeric value gives null. For example "12" gives 12, "abc" gives null and
    // "-5" gives -5.
    String header = getHeader(HEADER_CONTENT_LENGTH);
    Integer length = null;

    try {
      if (header != null) {
        length = Integer.parseInt(header);
      }
    } catch (NumberFormatException ex) {
      // nop
    }

    return length;
  }

  /**
   * Set the HTTP protocol version to use for the message (1.0/1.1).
   *
   * @param httpVersion a ProtocolVersion enum value
   */
  public void setHttpVersion(ProtocolVersion httpVersion) {
    this.httpVersion = httpVersion;
  }

  /**
   * Returns the HTTP protocol version to use for the message (1.0/1.1).
   *
   * @return a ProtocolVersion enum value
   */
  public ProtocolVersion getHttpVersion() {
    return httpVersion;
  }

  public String getContentType() {
    return getHeader(HEADER_CONTENT_TYPE);
  }

  public void setContentType(String value) {
    setHeader(HEADER_CONTENT_TYPE, value);
  }

  /**
   * Return the address of the remote peer.
   *
   * @return the address of the remote peer
   */
  public InetAddress getRemoteAddress() {
    return remoteAddress;
  }

  void setRemoteAddress(InetAddress remoteAddress) {
    this.remoteAddress = remoteAddress;
  }

  /**
   * Returns true if this message inherently has a body.
   *
   * @return True if this message inherently has a body.
   */
  public abstract boolean hasBody();

  /**
   * Returns true if this message should have a body.
   *
   * @return true if this message should have a body
   */
  public abstract boolean expectsBody();

  /**
   * Returns true if this message has a body but neither a Content-Length or Transfer-Encoding:
   * chunked header.
   *
   * @return True if this message has a body but neither a Content-Length or Transfer-Encoding:
   *     chunked header
   */
  public boolean isBodyless() {
    // True only for a body-bearing message that has neither a Content-Length header nor chunked
    // transfer encoding.
    return hasBody() && (!containsHeader(HEADER_CONTENT_LENGTH) && !isChunked());
  }

  /**
   * Set the maximum size this message can have.
   */
  public void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
  }

  public Integer getMaxSize() {
    return maxSize;
  }

  public void setCompletionListener(CompletionListener completionListener) {
    this.completionListener = completionListener;
  }

  /**
   * Does nothing when no listener is set, and forwards every call otherwise.
   */
  public void complete() {
    if (completionListener != null) {
      completionListener.complete();
    }
  }

  /**
   * Base messages report not secure; subclasses may override this.
   */
  public boolean isSecure() {
    return false;
  }

}
