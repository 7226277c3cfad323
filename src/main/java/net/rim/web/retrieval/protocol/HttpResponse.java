package net.rim.web.retrieval.protocol;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.SharedLogger;
import net.rim.utility.httpcompression.Codebook;
import net.rim.utility.httpcompression.CodebookCache;
import net.rim.utility.httpcompression.HeaderCoder;
import net.rim.utility.mime.MimeTypes;

public class HttpResponse extends HttpTransmission
{
    private HttpResponseSerializationListener serializationListener;
    /**
     * Keys are status codes as strings, matching the stored TranStatus attribute. Filled once when
     * the class loads.
     */
    private static HashMap statusPhrases = new HashMap();

    static {
        statusPhrases.put("100", SharedLogger.getResource("HTTP_STATUS_100"));
        statusPhrases.put("101", SharedLogger.getResource("HTTP_STATUS_101"));
        statusPhrases.put("200", SharedLogger.getResource("HTTP_STATUS_200"));
        statusPhrases.put("202", SharedLogger.getResource("HTTP_STATUS_202"));
        statusPhrases.put("203", SharedLogger.getResource("HTTP_STATUS_203"));
        statusPhrases.put("204", SharedLogger.getResource("HTTP_STATUS_204"));
        statusPhrases.put("205", SharedLogger.getResource("HTTP_STATUS_205"));
        statusPhrases.put("206", SharedLogger.getResource("HTTP_STATUS_206"));
        statusPhrases.put("300", SharedLogger.getResource("HTTP_STATUS_300"));
        statusPhrases.put("301", SharedLogger.getResource("HTTP_STATUS_301"));
        statusPhrases.put("302", SharedLogger.getResource("HTTP_STATUS_302"));
        statusPhrases.put("303", SharedLogger.getResource("HTTP_STATUS_303"));
        statusPhrases.put("304", SharedLogger.getResource("HTTP_STATUS_304"));
        statusPhrases.put("305", SharedLogger.getResource("HTTP_STATUS_305"));
        statusPhrases.put("306", SharedLogger.getResource("HTTP_STATUS_306"));
        statusPhrases.put("307", SharedLogger.getResource("HTTP_STATUS_307"));
        statusPhrases.put("400", SharedLogger.getResource("HTTP_STATUS_400"));
        statusPhrases.put("401", SharedLogger.getResource("HTTP_STATUS_401"));
        statusPhrases.put("402", SharedLogger.getResource("HTTP_STATUS_402"));
        statusPhrases.put("403", SharedLogger.getResource("HTTP_STATUS_403"));
        statusPhrases.put("404", SharedLogger.getResource("HTTP_STATUS_404"));
        statusPhrases.put("405", SharedLogger.getResource("HTTP_STATUS_405"));
        statusPhrases.put("406", SharedLogger.getResource("HTTP_STATUS_406"));
        statusPhrases.put("407", SharedLogger.getResource("HTTP_STATUS_407"));
        statusPhrases.put("408", SharedLogger.getResource("HTTP_STATUS_408"));
        statusPhrases.put("409", SharedLogger.getResource("HTTP_STATUS_409"));
        statusPhrases.put("410", SharedLogger.getResource("HTTP_STATUS_410"));
        statusPhrases.put("411", SharedLogger.getResource("HTTP_STATUS_411"));
        statusPhrases.put("412", SharedLogger.getResource("HTTP_STATUS_412"));
        statusPhrases.put("413", SharedLogger.getResource("HTTP_STATUS_413"));
        statusPhrases.put("414", SharedLogger.getResource("HTTP_STATUS_414"));
        statusPhrases.put("415", SharedLogger.getResource("HTTP_STATUS_415"));
        statusPhrases.put("416", SharedLogger.getResource("HTTP_STATUS_416"));
        statusPhrases.put("417", SharedLogger.getResource("HTTP_STATUS_417"));
        statusPhrases.put("500", SharedLogger.getResource("HTTP_STATUS_500"));
        statusPhrases.put("501", SharedLogger.getResource("HTTP_STATUS_501"));
        statusPhrases.put("502", SharedLogger.getResource("HTTP_STATUS_502"));
        statusPhrases.put("503", SharedLogger.getResource("HTTP_STATUS_503"));
        statusPhrases.put("504", SharedLogger.getResource("HTTP_STATUS_504"));
        statusPhrases.put("505", SharedLogger.getResource("HTTP_STATUS_505"));
    }

    private DataOutputStream deviceOutputStream;
    private boolean headersSent = false;
    private boolean contentSent = false;
    private HashSet excludeFields;
    private HttpServletResponse servletResponse;

    /**
     * Constructs a new HttpResponse without setting any parameters.
     */
    public HttpResponse() {
    }

    /**
     * Constructs a new HttpResponse from the specified InputStream.
     * 
     * @param inputStream the InputStream from which the HttpResponse
     *           should be constructed.
     * @throws IOException if an I/O error occurs while reading the
     *           HttpResponse from the InputStream.
     */
    public HttpResponse(InputStream inputStream) throws IOException {
        this(inputStream, true);
    }

    /**
     * Constructs a new HttpResponse from the specified InputStream.
     * 
     * @param inputStream the InputStream from which the HttpResponse
     *           should be constructed.
     * @throws IOException if an I/O error occurs while reading the
     *           HttpResponse from the InputStream.
     */
    public HttpResponse(InputStream inputStream, boolean validateContentLength) throws IOException {
        this();
        receiveTransmission(inputStream, validateContentLength);
    }


    /**
     * Constructs a new HttpResponse from the specified Socket.
     *
     * @param socket the socket from which the HttpResponse
     *           should be constructed.
     * @throws IOException if an I/O error occurs while reading the
     *           HttpResponse from the InputStream associated with
     *           the Socket.
     */
    public HttpResponse(Socket socket) throws IOException {
        // Buffering lets the line reader pull single bytes without a socket read for each one.
        this(new BufferedInputStream(socket.getInputStream()), true);
    }

    /**
     * Constructs a new HttpResponse from the specified Socket.
     * 
     * @param socket the socket from which the HttpResponse
     *           should be constructed.
     * @throws IOException if an I/O error occurs while reading the
     *           HttpResponse from the InputStream associated with
     *           the Socket.
     */
    public HttpResponse(Socket socket, boolean validateContentLength) throws IOException {
        this(new BufferedInputStream(socket.getInputStream()), validateContentLength);
    }	

    /**
     * Constructs an HttpResponse object that sets a servlet response
     * on this HttpResponse instance for internal use.
     *
     * @param servletResponse the servlet response object for this
     *           instance of the HttpResponse to use.
     */
    public HttpResponse(HttpServletResponse servletResponse) {
        this.servletResponse = servletResponse;
        if (this.servletResponse  != null) {
            try {
                // If the stream cannot be obtained, deviceOutputStream stays unset. sendHeaders
                // and sendContent then write nothing.
                setDeviceOutputStream(new DataOutputStream(this.servletResponse.getOutputStream()));
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copy constructor.
     * 
     * @param httpResponse the HttpResponse to copy.
     */
    public HttpResponse(HttpResponse httpResponse) {
        copyFrom(httpResponse);
    }

    /**
     * Copies the data from the given HttpResponse object to this HttpResponse.
     * @param httpResponse
     */
    public void copyFrom(HttpResponse httpResponse) {
        if (httpResponse != null) {
            // The fields are assigned by reference, so both responses share the same headers,
            // attributes and parameters. A null argument leaves this response unchanged.
            headers = httpResponse.headers;
            attributes = httpResponse.attributes;
            parameters = httpResponse.parameters;
        }
    }

    /**
     * Hands the status and every header to the servlet response. The first header of a name
     * replaces any value already set; the headers chained after it are added.
     */
    private void copyStatusAndHeadersTo(HttpServletResponse target) {
        target.setStatus(getStatusAsInt());
        Enumeration e= getHeaders();
        while (e.hasMoreElements()) {
            HttpHeader header = (HttpHeader)e.nextElement();
            target.setHeader(header.getName(), header.getValue());
            for (header = header.getNextHeader(); header != null; header = header.getNextHeader()) {
                target.addHeader(header.getName(), header.getValue());
            }
        }
    }

    /**
     * Writes the HttpResponse back to a servlet response.
     *
     * @param servletResponse the servlet response to be written back to.
     */
    public void writeTo(HttpServletResponse servletResponse) {
        try {
            ServletOutputStream sos = servletResponse.getOutputStream();

            /* If headers have not been sent do so now */
            if(!headersSent) {
                copyStatusAndHeadersTo(servletResponse);
            }

            /* If content has not been sent do so now */
            if(!contentSent && this.getContent() != null){
                sos.write(this.getContent());
            }

            /* flush the response to the client to signify completion*/
            sos.flush();
        } catch (IOException e) {
            throw propagate(e);
        }
    }

    /* (non-Javadoc)
     * @see net.rim.web.retrieval.protocol.HttpTransmission#setContent(byte[])
     *
     * Overridden to decompress the content, if necessary.
     */
    public void setContent(byte[] content) {
        super.setContent(content);
        try {
            decompressContent();
        } catch (IOException e) {
        }
    }

    /**
     * Checks the Content-Encoding header to see if compression/decompression
     * has been applied to the content. If so, calculates the decompressed
     * content length and sets it to the Content-Length header. Also removes
     * the Content-Encoding header.
     *
     * @throws IOException when an IO error occurs.
     */
    public void decompressContent() throws IOException {
        // Only decompress if the Content-Encoding header is set.
        HttpHeader header = getHeader("Content-Encoding");
        if (header != null) {
            String encoding = header.getValue().trim().toLowerCase();
            byte[] compressed = super.getContent();
            InputStream zin;
            // Only the exact values "gzip" and "deflate" are decoded, after trimming and
            // lower-casing. Any other encoding keeps the body and headers as they are.
            if (encoding.equals("gzip")) {
                zin= new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(compressed)));
            } else if (encoding.equals("deflate")) {
                zin= new BufferedInputStream(new InflaterInputStream(new ByteArrayInputStream(compressed)));
            } else {
                // Not a compression algortihm we support; ignore.
                return;
            }
            
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream decompOut = new ByteArrayOutputStream();
            int count;
            int length= 0;
            HttpHeader contentType = getHeader("Content-Type");
            // The send limit is multiplied by 1024, so a limit of 64 allows 65536 bytes. With no
            // Content-Type header, null is passed to look up the limit.
            int contentLimit = (MimeTypes.getSendLimit((contentType != null) ? contentType.getValue() : null, false) * 1024);
            while ((count = zin.read(buffer)) != -1) {
                length += count;
                // The check runs before the chunk is kept, so output reaching the limit exactly is
                // already refused. With a send limit of 64 the cap is 65536 bytes, and 65536
                // decompressed bytes gives a 413.
                if (length >= contentLimit) {
                    resetState();
                    setStatus(413);
                    setContentType("text/plain");
                    byte[] contentBytes = (LogHelper.getResource("HTTP_STATUS_413")).getBytes();
                    setContentLength(contentBytes.length);
                    // This calls the overriding setContent, so decompressContent runs again on the
                    // 413 text. That second pass does nothing only if Content-Encoding is no
                    // longer set; otherwise its IOException is swallowed in setContent.
                    setContent(contentBytes);
                    return;
                }
                decompOut.write(buffer, 0, count);
            }

            byte[] decompressed= decompOut.toByteArray();
            // super.setContent is used so the decompressed bytes are not fed back into
            // decompressContent.
            super.setContent(decompressed);
            setHeader(new HttpHeader("Content-Length", Integer.toString(decompressed.length)));

            // Remove the Content-Encoding header.
            removeHeader("Content-Encoding");
        }
    }

    /**
     * Get the status string.
     * 
     * @return the status string
     */
    public String getStatus() {
        return attributes.getAttributeAsString("TranStatus");
    }

    /**
     * Get the status code as an integer.
     * 
     * @return the status code as an integer
     */
    public int getStatusAsInt() {
        if (getStatus() != null) {
            // A status that is not a number throws NumberFormatException. An unset status gives
            // -1.
            return Integer.parseInt(getStatus());
        } else return -1;
    }

    /**
     * Get the status phrase.
     * 
     * @return the status phrase
     */
    public String getStatusPhrase() {
        return attributes.getAttributeAsString("TranStatusPhrase");
    }

    /**
     * Renders the HTTP Response transmission line.
     */
    public String getTransmissionLine() {
        String result= "";
        String version= getVersion();
        String status= getStatus();
        String statusPhrase= getStatusPhrase();
        if ((version != null) && (status != null)) {
            // The table phrase is used only when none was set. An unknown code gives a null
            // phrase.
            if (statusPhrase == null) statusPhrase= (String)statusPhrases.get(status);
            result= getTransmissionLine(version, status, statusPhrase);
        }
        return result;
    }

    /**
     * Checks if the HttpResponse is well-formed.
     * 
     * @return true if the HttpResponse is well-formed.
     */
    public boolean isValid() {
        return ((getVersion() != null) && (getStatus() != null));
    }

    protected String[] receiveTransmissionLine(InputStream inputStream) throws IOException {
        String[] transmissionLine= new String[3];
        String line= ProtocolUtilities.receiveLine(inputStream);
        // On a null or empty line all three entries stay null, and isValid will then be false.
        if ((line != null) && (line.length() != 0)) {
            StringTokenizer tokenizer= new StringTokenizer(line);
            int lineIndex= 0;
            while (tokenizer.hasMoreTokens()) {
                String token;
                // For the third field the delimiter set becomes empty, so the rest of the line is
                // one token and a reason phrase with spaces stays whole. "HTTP/1.1 404 Not Found"
                // gives {"HTTP/1.1", "404", "Not Found"}. No more tokens follow, so the index
                // never passes 2.
                if (lineIndex != 2) token= tokenizer.nextToken();
                else token= tokenizer.nextToken("");
                transmissionLine[lineIndex++]= token.trim();
            }
        }
        return transmissionLine;
    }

    /**
     * Sends the HttpResponse headers over the DataOutputStream set using
     * {@link #setDeviceOutputStream}.
     */
    public void sendHeaders() {
        try {
            // Nothing is written unless version and status are set and an output stream exists.
            // Repeat calls after headersSent do nothing.
            if (isValid() && (deviceOutputStream != null) && (!headersSent)) {
                if (serializationListener != null) serializationListener.beforeWriteHeaders();

                // On the servlet path the container writes the status line and headers. Only
                // status and header values are handed over, and excludeFields is not applied.
                if (servletResponse != null) {
                    copyStatusAndHeadersTo(servletResponse);
                    servletResponse.getOutputStream().flush();
                } else if (compression) {
                    Codebook codebook = CodebookCache.getInstance().getCodebook(compressionVersion);
                    // An unknown compressionVersion falls back to the default codebook, and that
                    // codebook's own version is sent.
                    if (codebook == null) {
                        codebook = CodebookCache.getInstance().getDefaultCodebook();
                    }
                    // Compressed layout: one codebook version byte, the encoded status line, the
                    // encoded headers, then a single 0 byte that ends the header block.
                    deviceOutputStream.write(codebook.getVersion());
                    codebook.getMessageLineCoder().encodeRequestLine(getTransmissionLine(), deviceOutputStream);
                    Enumeration e= getHeaders();
                    HeaderCoder headerEncoder= codebook.getHeaderCoder();
                    while (e.hasMoreElements()) {
                        HttpHeader header= (HttpHeader)e.nextElement();
                        if ((excludeFields == null) || (!excludeFields.contains(header.getName()))) {
                            headerEncoder.encodeHeader(header.getName(), header.getCombinedValues(), deviceOutputStream);
                        }
                    }
                    deviceOutputStream.write(0);
                } else {
                    deviceOutputStream.writeBytes(getTransmissionLine());
                    Enumeration headerEnum= getHeaders();
                    boolean minimize= false;

                    // Any "profile" header switches every header to minimized output.
                    if (getHeader("profile") != null) {
                        minimize= true;
                    }

                    while (headerEnum.hasMoreElements()) {
                        HttpHeader header= (HttpHeader)headerEnum.nextElement();
                        // Each header can chain further headers with the same name. Each one is
                        // written on its own CRLF-terminated line.
                        do {
                            header.writeToStream(deviceOutputStream, minimize);
                            deviceOutputStream.writeBytes("\r\n");
                            header= header.getNextHeader();
                        } while (header != null);
                    }

                    // The empty line ends the header block before any content.
                    deviceOutputStream.writeBytes("\r\n");
                }

                if (serializationListener != null) serializationListener.headersWritten();
            }

            headersSent = true;
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    /**
     * Sends the content of HttpResponse over the DataOutputStream set using
     * {@link #setDeviceOutputStream}.
     */
    public void sendContent() throws IOException {
        if (isValid() && deviceOutputStream != null && (!contentSent)) {
            if (serializationListener != null) serializationListener.beforeWriteContent();

            if (hasContent()) {
                deviceOutputStream.write(getContent());
            }
            deviceOutputStream.flush();
            // The flag is set only after a successful write and flush. If the write throws, it
            // stays false and a later call writes the content again.
            contentSent = true;

            if (serializationListener != null) serializationListener.contentWritten();
        }
    }

    /**
     * Sends the HttpResponse to an output stream.
     * @param outputStream the output stream to receive the HttpResponse.
     * @throws IOException if an I/O error occurs while sending the HttpResponse.
     */
    public void sendTransmission(DataOutputStream outputStream) throws IOException {
        // Replaces any stream set before. Both steps still skip anything already marked as sent.
        this.deviceOutputStream= outputStream;
        sendHeaders();
        sendContent();
    }

    /**
     * Set the status.
     * 
     * @param status the status to be set
     */
    public void setStatus(int status) {
        setStatus(new Integer(status).toString());
    }

    /**
     * Set the status.
     * 
     * @param status the status to be set
     * @param statusPhrase the status phrase to be set
     */
    public void setStatus(int status, String statusPhrase) {
        setStatus(status);
        setStatusPhrase(statusPhrase);
    }

    /**
     * Set the status.
     * 
     * @param status the status to be set
     */
    public void setStatus(String status) {
        // Stored as text. getStatusAsInt parses it back, so non-numeric values break that call.
        attributes.setAttribute("TranStatus", status);
    }

    /**
     * Set the status phrase.
     * 
     * @param statusPhrase the status phrase to be set
     */
    public void setStatusPhrase(String statusPhrase) {
        attributes.setAttribute("TranStatusPhrase", statusPhrase);
    }

    public void setTransmissionLine(String[] transmissionLine) {
        // Expects at least three entries. Null entries clear the matching attribute value.
        setVersion(transmissionLine[0]);
        setStatus(transmissionLine[1]);
        setStatusPhrase(transmissionLine[2]);
    }

    /**
     * Return the DataOutputStream to which the data from the HttpResponse
     * will be written.
     * @return the DataOutputStream associated with this HttpResponse.
     */
    public DataOutputStream getDeviceOutputStream() {
        return deviceOutputStream;
    }

    /**
     * Associates this HttpResponse with a DataOutputStream to which
     * the data from the HttpResponse will be written.
     * @param outputStream an output stream to receive the HttpResponse.
     */
    public void setDeviceOutputStream(DataOutputStream outputStream) {
        this.deviceOutputStream= outputStream;
    }


    /**
     * Set a boolean indicating if the content has been sent.
     * By setting this boolean, sendContent will know the body
     * has been written and won't write it or call a listener again.
     *
     * @param value <code>true</code> if the body has been sent.
     */
    public void setContentSent(boolean value) {
        contentSent = value;
    }

    /**
     * Find out if the content has been sent before or not.
     * <code>false</code> is an initialized value.
     *
     * @return <code>true</code> if the content has been sent, <code>false</code> otherwise.
     */
    public boolean isContentSent() {
        return contentSent;
    }
    
    /**
     * Sets the HashSet that contains the HTTP fields to exclude from device data.
     *
     * @param excludeFields the HashSet that contains the HTTP fiedls to exclude.
     */
    public void setExcludeFields(HashSet excludeFields) {
        this.excludeFields = excludeFields;    
    }

    /**
     * Sets a HttpServletResponse object for use internally within
     * the HttpResponse object.
     *
     * @param servletResponse the servlet response object.
     */
    public void setServletResponse(HttpServletResponse servletResponse) {
        this.servletResponse = servletResponse;
        if (this.servletResponse  != null) {
            try {
                // On IOException the earlier device stream is kept, not cleared.
                setDeviceOutputStream(new DataOutputStream(this.servletResponse.getOutputStream()));
            } catch (IOException e) {
            }
        }
    }

    public void setHttpResponseSerializationListener(HttpResponseSerializationListener listener) {
        this.serializationListener= listener;
    }

    /**
     * Rethrows the given throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException propagate(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so any Throwable, checked or not, is rethrown
        // without being declared. The method never returns; its return type only lets callers
        // write "throw propagate(e)" so the compiler sees the branch end.
        throw (T) throwable;
    }

    /**
     * Told before and after the headers and the content are written to the device stream.
     */
    public interface HttpResponseSerializationListener {
        void beforeWriteHeaders();

        void headersWritten();

        void beforeWriteContent();

        void contentWritten();
    }
}
