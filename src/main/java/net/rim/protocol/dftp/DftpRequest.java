package net.rim.protocol.dftp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.file.NetworkFile;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.codec.DecodingInputStream;
import net.rim.utility.codec.chunked.ChunkedDecoder;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.service.support.ResourceKeys;

/**
 * The {@link DftpRequest} class represents a single DFTP request and its
 * response. A request is parsed from the input stream and the response is
 * written to the output stream.
 * <p>
 * The request and response headers may be inspected and updated.
 */
public class DftpRequest {
    /**
     * Indicates the current protocol version.
     */
    private static final String PROTOCOL_VERSION = "DFTP/1.1";
    
    /**
     * Values of these headers appear as MASKED in logs; names are matched case-insensitively in
     * appendHeaders.
     */
    private static final Set MASKED_HEADERS;
    static {
        Set set = new HashSet();
        set.add("Authorization");
        set.add("Original-authorization");
        
        MASKED_HEADERS = Collections.unmodifiableSet(set);
    }

    /** Sequence used to number requests in log entries. */
    private static final AtomicInteger counter = new AtomicInteger(0);
    
    /**
     * Unique per instance in the process; used to pair request and response log entries.
     */
    private final int _id = counter.incrementAndGet();
    
    
    /**
     * The principal associated with this request.
     */
    private final Principal principal;

    /**
     * The input stream that is used to read client to server data for this
     * request.
     */
    private final InputStream input;

    /**
     * The output stream that is used to send server to client data for this
     * request.
     */
    final OutputStream output;
    
    /** Request method (as received). */
    private String _method;
    
    /** Request URI (decoded if possible). */
    private String requestUri;
    
    /** Mapping strings to strings */
    private final Map requestHeaders;
    
    
    /** Request content (if provided). */
    private InputStream requestContent;

    /** Response headers */
    private final Map responseHeaders;

    /** Flag indicate whether or not the response headers have been sent. */
    private boolean responded;
    
    /** 
     * Status code that was sent back to the caller or <code>0</code> if no response 
     * has been sent. 
     */
    private int status;

    /**
     * Application-defined per-request objects.
     */
    private Map attributes;
    
    /**
     * Read once per request; enables header logging and XML body capture.
     */
    final boolean verbose;

    /**
     * Constructs a new DFTP request.
     *
     * @param principal
     *        The principal associated with this request.
     * @param input
     *        The pre-configured input stream
     * @param output
     *        The pre-configured output stream
     */
    public DftpRequest(final Principal principal, final InputStream input, final OutputStream output) {
        this.principal = principal;
        this.input = input;
        this.output = output;
        
        requestHeaders = new HashMap();
        responseHeaders = new HashMap();        
        
        this.verbose = RimPublicProperties.getInstance().getBooleanProperty(
                "application.handler.dftp.verbose", false);
    }

    /**
     * Gets the principal associated with this request.
     * 
     * @return The principal.
     */
    public Principal getPrincipal() {
        return principal;
    }
    
    /**
     * Gets the client's request method.
     * 
     * @return The method name or <code>null</code> if the request has not 
     * been parsed. 
     */
    public String getRequestMethod() {
        return _method;
    }
    
    /**
     * Gets the client's request URI. 
     * 
     * @return The URI or <code>null</code> if the request has not been parsed. 
     */
    public String getRequestUri() {
        return requestUri;
    }
    
    /**
     * A shortcut for <code>getHeader(name, null)</code>.
     * 
     * @see #getHeader(String, String)
     */
    public String getRequestHeader(String name) {
        return getHeader(name, null);
    }

    /**
     * Gets the header with the given name or <code>defaultValue</code> if no such header
     * exists.
     *
     * @param name
     *        The header name.
     * @param defaultValue
     *        The default value to return if the header is not present.
     * @return Header value.
     */
    public String getHeader(String name, String defaultValue) {
        // The lookup is case-sensitive against names stored trimmed as received.
        String value = (String)requestHeaders.get(name);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }
    
    /**
     * Gets a boolean header.
     * 
     * @param name
     *            The name of the header.
     * @param defaultValue
     *            The value to return if the header is not specified.
     * @return the parsed value or the default value.
     */
    public boolean getBooleanHeader(String name, boolean defaultValue) {
        boolean result = defaultValue;
        String value = getRequestHeader(name);
        if (value != null) {
          // Anything other than "true" in any case parses as false.
          result = Boolean.parseBoolean(value);
        }
        return result;
    }

    /**
     * Sets the header for the request. The name is trimmed. The value is
     * trimmed, except for the authorization header where only leading spaces
     * are removed.
     *
     * @param name
     *        The name of the header
     * @param value
     *        The value for the header.
     */
    public void setRequestHeader(String name, String value) {
    	// Both branches strip leading spaces; trailing spaces are kept only in the first. The
    	// check is case-sensitive and runs on the untrimmed name.
    	if(name.startsWith("Authorization")) {
    		requestHeaders.put(name.trim(), value.replaceAll("^\\s+",""));
    	} else {
    		requestHeaders.put(name.trim(), value.trim());
    	}
    }

    /**
     * Gets the map of request headers where the key is a string that represents the header 
     * name and the value is a string that represents the header value. 
     * 
     * @return The request header map.
     */
    public Map getRequestHeaders() {
        // Returns the live map; changes affect later lookups and logging.
        return requestHeaders;
    }
    
    /**
     * Gets the input stream for the request's content.
     * 
     * @return The input stream for the request content.
     * @throws IOException
     *             Thrown if the request does not have contents.
     */
    public InputStream openRequestContent() throws IOException {
        // Null unless parseRequest found Content-length or chunked Transfer-encoding.
        if (requestContent == null) {
            throw new IOException("Request does not have contents");
        }
        // The same stream is returned on every call.
        return requestContent;    
    }
       
    /**
     * Gets the map of response headers where the key is a string that represents the header 
     * name and the value is a string that represents the header value.
     * 
     * @return The response header map.
     */
    public Map getResponseHeaders() {
        return responseHeaders;
    }
    
    /**
     * Sets a response header.
     * @param name
     *            The header name.
     * @param value
     *            The header value.
     */
    public void setResponseHeader(String name, String value) {
        responseHeaders.put(name, value);
    }

    /**
     * Parses the request line, request headers, and request content if provided. This method
     * should be invoked before read operation may be performed.  
     *
     * @throws IOException
     *             Thrown for transport errors.
     * @throws DftpException
     *             Thrown if the request is malformed.
     */
    public void parseRequest() throws IOException, DftpException {
        LineReader reader = new LineReader(input);

        // Null means the stream ended before any request line, reported as EOF rather than a
        // protocol error.
        String requestLine = reader.readLine();
        if (requestLine == null) {
            throw new EOFException();
        }
        
        StringTokenizer st = new StringTokenizer(requestLine);
        // Requires exactly method, URI and version separated by whitespace; a URI containing
        // spaces fails here.
        if (st.countTokens() != 3) {
            throw new DftpException("Invalid token count in request line");
        }
        _method = st.nextToken();

        String temp = st.nextToken();
        try {
            // Percent escapes are decoded and '+' becomes a space; a malformed escape keeps the
            // raw text.
            requestUri = URLDecoder.decode(temp, "UTF-8");
        } catch (Throwable ex) {
        	requestUri = temp;
        }

        String version = st.nextToken();
        // Case is ignored, so "dftp/1.1" is accepted.
        if (!PROTOCOL_VERSION.equalsIgnoreCase(version)) {
            throw new DftpException("Unsupported protocol version: " + version);
        }

        // parse request headers
        String temporary;
        // Headers end at the first empty line; end of stream before it is rejected below.
        while ((temporary = reader.readLine()) != null && temporary.length() > 0) {
            // Split at the first colon, so "Host: a:80" gives name "Host" and value "a:80".
            int parseIndex = temporary.indexOf(':');
            if (parseIndex == -1) {
                throw new DftpException("Invalid header - " + temporary);
            }

            // A repeated header replaces the earlier value.
            setRequestHeader(temporary.substring(0, parseIndex), temporary.substring(parseIndex + 1));
        }

        if (temporary == null) {
            throw new DftpException("Request headers are improperly terminated");
        }
        
        // parse request content
        String contentLengthHeader = (String)requestHeaders.get("Content-length");
        // Needs the exact name "Content-length"; it takes precedence over Transfer-encoding.
        // Non-numeric values are a protocol error.
        if (contentLengthHeader != null) {
            try {
                requestContent = reader.limitedStream(Integer.parseInt(contentLengthHeader));
            } catch (NumberFormatException nfe) {
                throw new DftpException("Invalid content length - " + contentLengthHeader);
            }
        } else {
            temporary = (String)requestHeaders.get("Transfer-encoding");
            if (temporary != null) {
                // Only the exact lowercase value "chunked" is accepted; with neither header the
                // request has no body.
                if (temporary.equals("chunked")) {
                    requestContent = new DecodingInputStream(
                            input,
                            new ChunkedDecoder());
                } else {
                    throw new DftpException("Unsupported transfer encoding - " + temporary);
                }
            }
        }
        
        // Logged only after the whole head parsed, so rejected requests are not logged here.
        logRequest(requestLine);
    }

    /**
     * Sends a status code with no body or explanation.
     *
     * @param trueStatus
     *            The status to send to the client.
     * @throws IOException
     *             Thrown if the socket or stream cannot be written.
     */
    public void sendStatus(int trueStatus) throws IOException {
        sendResponse(trueStatus, null, null);
    }

    /**
     * Opens an output stream for writing a response body.
     * 
     * @param status
     *            The status code.
     * @param contentType
     *            The content MIME type or <code>null</code> to omit the
     *            content type.
     * @param contentLength
     *            The content length. Negative values omit the content length
     *            and content type headers.
     * @return The output stream for the response body.
     * @throws IOException
     *             Thrown for communication errors or if a response has been
     *             sent.
     */
    public OutputStream openResponseStream(int status, String contentType, int contentLength) throws IOException {
        // One response per request; the flag is set before headers are written, so a failed write
        // still counts as responded.
        if (responded) {
            throw new IOException("Response already sent");
        }

        // Kept for logResponse.
        this.status = status;
        responded = true;
        ResponseOutputStream output = new ResponseOutputStream(this, contentType);
        // format and emit the response headers.
        StringBuilder temp = new StringBuilder();
        temp.append(DftpRequest.PROTOCOL_VERSION);
        temp.append(" ");
        temp.append(status);
        temp.append("\r\n");

        // A negative length leaves out both length and type headers, e.g. sendStatus passes -1; an
        // empty contentType is also skipped.
        if (contentLength >= 0) {
            if (contentType != null && contentType.length() > 0) {
                responseHeaders.put("Content-type", contentType);
            }
            responseHeaders.put("Content-length", Integer.toString(contentLength));
        }

        // Header order follows HashMap iteration, not insertion; no space is written after the
        // colon.
        for (Iterator i = responseHeaders.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            temp.append((String) entry.getKey());
            temp.append(':');
            temp.append((String) entry.getValue());
            temp.append("\r\n");
        }
        temp.append("\r\n");
        // The head goes through write(String), UTF-8 encoded and outside the log buffer.
        output.write(temp.toString());
        return output;
    }

    
    
    /**
     * Sends a response with the specified body to the client.
     *
     * @param status
     *            The status code.
     * @param contentType
     *            The content MIME type or <code>null</code> to omit the content
     *            type.
     * @param contents
     *        The body to send to the client or <code>null</code> to send no
     *        body.
     * @throws IOException
     *             Thrown if the socket or stream cannot be written or if a
     *             response has been sent.
     * @see #openResponseStream(int, String, int)
     */       
    public void sendResponse(int status, String contentType, byte[] contents) throws IOException {
        // A null body passes -1, so no length header is sent; an empty array sends Content-length
        // 0.
        OutputStream body = openResponseStream(
                status,
                contentType, 
                contents != null ? contents.length : -1);
        if (contents != null) {
            body.write(contents);
        }
        // Closing logs the response; the connection stream stays open.
        body.close();
    }

    /**
     * Sends an error code and error details to the client. This method is 
     * a convenience only and internally results in a call to 
     * <code>sendStatus(status)</code>.
     *
     * @param status
     *            The numerical status code.
     * @param details
     *            The error details to include in the response. 
     * @throws IOException
     *             Thrown if the exception thrown by the {@link #sendStatus(int)} method.
     */
    public void sendError(int status, String details) throws IOException {
        // Stored before sending so it is part of the response head; it stays in the map
        // afterwards.
        responseHeaders.put("Error-details", details);
        sendStatus(status);
    }

    /**
     * Answers a file operation that did not succeed: FALSE with 404 and the failure details,
     * UNAUTHORIZED with 403, any other value but TRUE with 501 and the unsupported details.
     *
     * @return <code>true</code> if the operation succeeded, and nothing was sent
     */
    public boolean sendFailure(NetworkFile.Result result, String failed, String unsupported) throws IOException {
        if (result == NetworkFile.Result.TRUE) {
            return true;
        } else if (result == NetworkFile.Result.FALSE) {
            sendError(HttpURLConnection.HTTP_NOT_FOUND, failed);
        } else if (result == NetworkFile.Result.UNAUTHORIZED) {
            sendError(HttpURLConnection.HTTP_FORBIDDEN, "Insufficient access rights");
        } else {
            sendError(HttpURLConnection.HTTP_NOT_IMPLEMENTED, unsupported);
        }
        return false;
    }

    /**
     * Indicates whether or not the request has been responded.
     * 
     * @return <code>true</code> if a response has been sent; <code>false</code> otherwise.
     */
    public boolean isResponded() {
        return responded;
    }

    /**
     * Sets an application attribute.
     * 
     * @param key
     *            The attribute name.
     * @param value
     *            The contents.
     */
    public void setAttribute(String key, Object value) {
        // Created on first use; requests without attributes keep it null.
        if (attributes == null) {
            attributes = new HashMap();
        }
        attributes.put(key, value);
    }
    
    /**
     * Gets an application attribute.
     * 
     * @param key
     *            The attribute name.
     * @return value The attribute contents or <code>null</code> if the
     *      attribute does not exist.
     */
    public Object getAttribute(String key) {
        if (attributes == null) {
            return null;
        }
        return attributes.get(key);
    }
    
      
    
    /**
     * Logs a received request and, in verbose mode, its headers.
     * 
     * @param message
     *            The request line to log.
     */
    private final void logRequest(String message) {
        // The request line is logged at debug level; headers only in verbose mode.
        if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
            PaneLogAttribute attr = new PaneLogAttribute();
            attr.appendPair(ResourceKeys.LAYER_KEY, "DFTP");
            attr.appendPair(ResourceKeys.EVENT_KEY, ResourceKeys.RECEIVING_KEY);
            attr.appendPair(ResourceKeys.PIN_KEY, principal.getName());
            attr.appendInt("ID", _id);
            StringBuilder msg = new StringBuilder(message).append('\n');
            if (verbose) {
                appendHeaders(msg, requestHeaders);
            }
            attr.appendBuilder(ResourceKeys.MESSAGE_KEY, msg);
            SharedLogger.log(LogService.LEVEL_DEBUG, attr);
        }
    }
    
    /**
     * Logs a sent response and, in verbose mode, its headers and body.
     * 
     * @param body
     *            The body content or <code>null</code> if the body is not
     *            logged. Note that the body may only be logged for XML content.
     */
    final void logResponse(String body) {
        if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
            PaneLogAttribute attr = new PaneLogAttribute();
            attr.appendPair(ResourceKeys.LAYER_KEY, "DFTP");
            attr.appendPair(ResourceKeys.EVENT_KEY, ResourceKeys.SENDING_KEY);
            attr.appendPair(ResourceKeys.PIN_KEY, principal.getName());
            attr.appendInt("ID", _id);
            StringBuilder temp = new StringBuilder();
            temp.append(DftpRequest.PROTOCOL_VERSION);
            temp.append(" ");
            // The code recorded by openResponseStream.
            temp.append(status);
            temp.append("\r\n");

            if (verbose) {
                appendHeaders(temp, responseHeaders);
                if (body != null) {
                    temp.append(body);
                }    
            }
            attr.appendBuilder(ResourceKeys.MESSAGE_KEY, temp);
            SharedLogger.log(LogService.LEVEL_DEBUG,  attr);
        }
    }
    
    /**
     * Appends the specified headers to the string builder. This 
     * method performs masking of certain headers.
     * 
     * @param buffer The string builder.
     * @param headers The headers to append. Note that this map is of
     * <code>String/String</code> values.
     */
    private final void appendHeaders(StringBuilder buffer, Map headers) {
        for (Iterator it = headers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = null;
            // An exact match first, then a case-insensitive scan, so "authorization" is masked
            // too.
            if (MASKED_HEADERS.contains(key)) {
               value = "MASKED"; 
            } else {
                for (Iterator m = MASKED_HEADERS.iterator(); m.hasNext(); ) {
                    String masked = (String) m.next();
                    if (masked.equalsIgnoreCase(key)) {
                        value = "MASKED"; 
                        break;
                    }
                }
                if (value == null) {
                    value = (String) entry.getValue();
                }
            }
            
            buffer.append(key).append(": ").append(value).append('\n');
        }
    }
 
    static final boolean isXmlType(String contentType) {
        // Exact match only; a charset parameter or different case is not treated as XML.
        return "text/xml".equals(contentType);
    }

}
