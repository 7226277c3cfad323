package net.rim.http;

import java.util.List;
import java.util.Set;

/**
 * This class holds the state of the HTTP Response.
 */
public class HttpResponse2 extends HttpMessage {
    // our status
    private int statusCode;
    private String statusDescription;

    /**
     * Creates the basic response
     */
    HttpResponse2() {
    }

    /**
     * Serializes the status line, the headers and the body.
     *
     * @return the response bytes
     */
    public byte[] toByteArray() {
        // The result is the status line, the headers, a blank line, and then the body if there is
        // one.
        StringBuilder builder = new StringBuilder();
        builder.append(getHttpVersion());
        builder.append(' ');
        builder.append(String.valueOf(getStatusCode()));
        builder.append(' ');
        builder.append(getStatusDescription());
        builder.append("\r\n");

        // append headers regardless
        HttpHeaders headers = getHeaders();
        for (String header : (Set<String>) headers.getHeaderNames()) {
            // append multiple variable format
            for (String entry : (List<String>) headers.getHeaders(header)) {
                builder.append(header);
                builder.append(": ");
                builder.append(entry);
                builder.append("\r\n");
            }
        }

        // always end with carriage return
        builder.append("\r\n");

        // capture header bytes
        byte[] header = builder.toString().getBytes();

        // do we have a content
        byte[] body = getBody();

        // how long is header ?
        int headerLength = header == null ? 0 : header.length;

        // how long is content
        int bodyLength = body == null ? 0 : body.length;

        // anything to append ?
        if (bodyLength == 0) {
            // basic header
            return header;
        } else {
            // combine header and body
            byte[] combined = new byte[headerLength + bodyLength];

            // copy header bytes
            System.arraycopy(header, 0, combined, 0, headerLength);

            // copy body
            System.arraycopy(body, 0, combined, headerLength, bodyLength);

            // Example: a 40-byte header and a 5-byte body give a 45-byte array, with the body
            // starting at index 40. An empty or null body returns the header array alone.
            return combined;
        }
    }

    /**
     * @return the status code
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode the status code
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * @return the status description
     */
    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * @param statusDescription the status description
     */
    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    /**
     * Adds a server header
     */
    public void addServerHeader() {
        // The value is fixed text; HttpServerConnection adds it to both 100 Continue and regular
        // responses.
        addHeader("Server", "MDSIS NIO Transport/1.0.1");
    }

    //
    // These are commonly cited, this utility reduces the need for
    // people to cast every time.
    //

    /**
     * Gets a list of WWW authentication headers.
     * 
     * @return the list
     */
    public List getWwwAuthenticateHeaders() {
        return getHeaderValues("WWW-Authenticate");
    }

    /**
     * Gets a WWW authentication header.
     * 
     * @return the header
     */
    public String getWwwAuthenticate() {
        return getHeader("WWW-Authenticate");
    }

    /**
     * Sets a WWW authentication header.
     * 
     * @param authenticate the header
     */
    public void setWwwAuthenticate(String authenticate) {
        setHeader("WWW-Authenticate", authenticate);
    }

    /**
     * Gets a list of proxy authentication headers.
     * 
     * @return the list
     */
    public List getProxyAuthenticateHeaders() {
        return getHeaderValues("Proxy-Authenticate");
    }

    /**
     * Gets a proxy authentication header.
     * 
     * @return the header
     */
    public String getProxyAuthenticate() {
        return getHeader("Proxy-Authenticate");
    }

    /**
     * Gets the location header value.
     * 
     * @return the location
     */
    public String getLocation() {
        return getHeader("Location");
    }

    /**
     * Checks to see if the response has a body.
     * 
     * @return true if there is supposed to be a body
     */
    @Override
    public boolean hasBody() {
        // Integer division puts 100-199 in the first check, e.g. 101 / 100 == 1. Those codes, 204,
        // 304, and any response whose version is null or not retriable report no body; a 200 with
        // a retriable version reports true.
        return !((statusCode / 100 == 1) || (statusCode == 204) || (statusCode == 304) || (version == null || version.isRetriable() == false));
    }

    /**
     * Determines if this message is a response.
     * 
     * @return true, always
     */
    @Override
    public boolean isResponse() {
        return true;
    }

    /**
     * Determines if this message expects a body.
     * 
     * @return true, a response may always have a body
     */
    @Override
    public boolean expectsBody() {
        // Returns true even where hasBody() is false, for example for a 204.
        return true;
    }
}
