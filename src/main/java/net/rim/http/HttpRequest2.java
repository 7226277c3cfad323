/*
 * An HTTP request message that adds the request URI and accessors for request-only headers to
 * HttpMessage. toByteArray writes the request line, then each value of each header on its own
 * line, a blank line, and the raw body bytes.
 */
package net.rim.http;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HttpRequest2 extends HttpMessage {

  private String requestUri;
  /**
   * True by default. When it is false, headers are written as "Host:h" instead of "Host: h".
   */
  protected boolean spaceAfterColon = true;

  HttpRequest2() {
  }

  public String getRequestUri() {
    return this.requestUri;
  }

  public void setRequestUri(final String requestUri) {
    this.requestUri = requestUri;
  }

  public void setUserAgent() {
    setHeader(HEADER_USER_AGENT, USER_AGENT);
  }

  public void setHost(String host) {
    setHeader(HEADER_HOST, host);
  }

  public String getHost() {
    return getHeader(HEADER_HOST);
  }

  public void setAuthorization(String authorization) {
    setHeader(HEADER_AUTHORIZATION, authorization);
  }

  public String getAuthorization() {
    return getHeader(HEADER_AUTHORIZATION);
  }

  public void setProxyAuthorization(String proxyAuthorization) {
    setHeader(HEADER_PROXY_AUTHORIZATION, proxyAuthorization);
  }

  public String getProxyAuthorization() {
    return getHeader(HEADER_PROXY_AUTHORIZATION);
  }

  /**
   * Returns true if the HEADER_EXPECT header is set to CONTINUE_100.
   *
   * @return true if HEADER_EXPECT header is set to CONTINUE_100
   */
  public boolean isContinue() {
    return CONTINUE_100.equalsIgnoreCase(getHeader(HEADER_EXPECT));
  }

  /**
   * Returns true if the method for this request inherently has a body.
   *
   * @return True if the method for this request inherently has a body.
   */
  @Override
  public boolean hasBody() {
    // A request with no method set never has a body.
    return ((version == null) ? false : version.hasRequestBody());
  }

  @Override
  public boolean expectsBody() {
    // An HTTP/1.1 request without a Host header is treated as having no body. So is a request
    // whose method carries a body but which has neither Content-Length nor chunked encoding.
    boolean hasBody = true;
    if (ProtocolVersion.HTTP_1_1.equals(getHttpVersion())) {
      if (!containsHeader(HEADER_HOST)) {
        hasBody = false;
      }
    }
    if (isBodyless()) {
      hasBody = false;
    }
    return hasBody;
  }

  /**
   * Returns the bytes of the http request.
   *
   * @return the bytes of the HTTP request
   */
  public byte[] toByteArray() {
    StringBuilder buf = new StringBuilder();
    // The method and the protocol version are written using their string forms.
    buf.append(getVersion());
    buf.append(SPACE);
    buf.append(getRequestUri());
    buf.append(SPACE);
    buf.append(getHttpVersion());
    buf.append(CRLF);
    HttpHeaders headers = getHeaders();
    Set headerNames = headers.getHeaderNames();
    List headerValues;
    String headerName;
    String headerValue;

    for (Iterator iter = headerNames.iterator(); iter.hasNext();) {
      headerName = (String) iter.next();
      headerValues = headers.getHeaders(headerName);

      // A header with several values gives one line for each value, all under the same name.
      for (Iterator iter2 = headerValues.iterator(); iter2.hasNext();) {
        headerValue = (String) iter2.next();
        buf.append(headerName);
        buf.append(":");
        if (spaceAfterColon) {
          buf.append(" ");
        }
        buf.append(headerValue);
        buf.append(CRLF);
      }
    }

    buf.append(CRLF);

    // String.getBytes() uses the platform's default charset.
    byte[] data = buf.toString().getBytes();
    byte[] body = getBody();

    int size1 = ((data == null) ? 0 : data.length);
    int size2 = ((body == null) ? 0 : body.length);

    byte[] result;
    // Without a body, the header bytes are returned as they are, with no copy.
    if (size2 == 0) {
      result = data;
    } else {
      result = new byte[size1 + size2];
      System.arraycopy(data, 0, result, 0, size1);
      System.arraycopy(body, 0, result, size1, size2);
    }

    return result;
  }

  public void copyFrom(final HttpRequest2 other) {
    if (other != null) {
      // The method is copied before the body because setBody keeps the body only when the method
      // has one. setHeaders shares the other request's headers object rather than copying it.
      setVersion(other.getVersion());
      setRequestUri(other.getRequestUri());
      setHttpVersion(other.getHttpVersion());
      setHeaders(other.getHeaders());
      setBody(other.getBody());
    }
  }

  @Override
  public boolean isResponse() {
    return false;
  }

  public void setSpaceAfterColon(boolean spaceAfterColon) {
    this.spaceAfterColon = spaceAfterColon;
  }

}
