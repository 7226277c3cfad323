package net.rim.web.retrieval.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.utility.formatting.AsciiLineFormatter;
import net.rim.utility.formatting.BufferFormatter;
import net.rim.utility.formatting.HexDumper;
import net.rim.utility.mime.MimeTypes;
import net.rim.web.retrieval.GatewayMessageKeys;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.utilities.attributes.AttributeNotFoundException;
import net.rim.web.utilities.attributes.Attributes;

/**
 * The class <code>HttpTransmission</code> is the base class for HTTP requests
 * and responses. It provides methods for the protocol components (version,
 * headers, content, et cetera) to be read and modifed.
 */
public abstract class HttpTransmission implements Serializable, ProtocolConstants, GatewayMessageKeys
{
    /** The newline sequence used to separate lines in an HTTP transmission. */
    private static final String NEWLINE = "\r\n";

    /** Attribute name for the HTTP version. */
    protected static final String versionAttribute = "TranVersion";
    /** Attribute name for the HTTP request method. */
    protected static final String methodAttribute = "TranMethod";
    /** Attribute name for the HTTP request URI. */
    protected static final String requestUriAttribute = "TranRequestURI";
    /** Attribute name for the HTTP request's query string if it is a GET. */
    protected static final String queryStringAttribute = "TranRequestQueryString";
    /** Attribute name for the HTTP response status code. */
    protected static final String statusAttribute = "TranStatus";
    /**
     * Attribute name for the HTTP response status phrase corresponding to the
     * status code.
     */
    protected static final String statusPhraseAttribute = "TranStatusPhrase";
    /** Attribute name for the HTTP transmission content. */
    protected static final String contentAttribute = "TranContent";
    /** Attribute name for the request object. */
    protected static final String requestAttribute = "TranRequest";
    /** The attributes of this transmission, such as version and content. */
    protected Attributes attributes;
    /** The headers of this transmission, keyed by lower-case name. */
    protected Attributes headers;
    /** The list of parameters for this transmission. */
    protected Vector parameters;
    protected boolean compression = false;
    protected int compressionVersion = 0x10;
    /** Flag stating whether this transmission has been transcoded already. Default is false. */
    protected boolean transcoded = false;
    /** The start time of the associated request. */
    protected long startTime = -1;

    /**
     * Written by toStringBuilder and read by getNextLine.
     */
    private BufferFormatter contentFormatter = null;
    private byte[] contentBytes = null;

    private static final long serialVersionUID = 1L;
    static RimPublicProperties publicProperties;

    static
    {
        // The properties instance is fetched once, when the class loads, and shared by all
        // transmissions.
        publicProperties = RimPublicProperties.getInstance();
    }

    private static final String debugLoggingProperty = "application.handler.https.logging.header.rimdebug";
    
    /**
     * Constructor. Construct an HTTP transmission with no transmission line, no
     * headers, and no content.
     */
    public HttpTransmission()
    {
        // resetState creates headers, parameters and attributes. Without it, getHeader,
        // getParameter and getContent would fail on null fields.
        resetState();
    }

    /**
     * Parse the list of parameter from a request. Parameters are delimited by
     * '&'.
     * 
     * @param anInitialParameterPacket
     *            the input data string
     */
    protected void decodeParameters(String anInitialParameterPacket)
    {
        HttpParameter aNewParameter = null;
        // StringTokenizer skips empty tokens, so "a=1&&b=2" yields two parameters. Tokens that
        // fail to parse are dropped silently.
        StringTokenizer tokenizer = new StringTokenizer(anInitialParameterPacket, "&");
        while (tokenizer.hasMoreElements())
        {
            // If unsuccessfully created nothing added
            try
            {
                aNewParameter = new HttpParameter(tokenizer.nextToken());
                parameters.addElement(aNewParameter);
            }
            catch (HttpParameterException e)
            {
            }
        }
    }

    /**
     * Get the content portion of the HTTP transmission.
     * 
     * @return the bytes containing the content of the HTTP transmission.
     */
    public byte[] getContent()
    {
        try
        {
            return attributes.getAttributeAsByteArray(contentAttribute);
        }
        catch (AttributeNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Get the length of the HTTP transmission's content portion from the
     * Content-Length header. If the content length header isn't present,
     * return -1.
     * 
     * @return the length in bytes of the HTTP transmission's content portion.
     */
    public int getContentLength()
    {
        HttpHeader aHeader = getHeader("Content-Length");
        if (aHeader == null)
        {
            return -1;
        }
        return aHeader.getValueAsInt();
    }

    /**
     * Look up a header for this transmission. All headers contained in this
     * transmission are kept in a lookup table by name. This routine is not case
     * sensitive. If the header can't be found, return null.
     * 
     * @param aName
     *            the name of the header to find.
     * @return the <code>HttpHeader</code> with the specified name, or
     *         <code>null</code> if no such header is found.
     */
    public HttpHeader getHeader(String aName)
    {
        // Return null if none is found
        HttpHeader aHeader = null;
        try
        {
            // Keys are stored lower-cased, so lookups are case-insensitive. A non-header value
            // stored under the name is reported as absent.
            aHeader = (HttpHeader) headers.getAttributeAsObject(aName.toLowerCase());
        }
        catch (ClassCastException cce)
        {
        }
        return aHeader;
    }

    /**
     * Get an enumeration of all the headers in this transmission.
     * 
     * @return an <code>Enumeration</code> of all the headers in this
     *         transmission.
     */
    public Enumeration getHeaders()
    {
        Vector headerVector = new Vector();

        Enumeration headerEnum = headers.getAttributeNames();
        while (headerEnum.hasMoreElements())
        {
            // There is one entry per distinct name. Chained headers with the same name are reached
            // only through getNextHeader.
            HttpHeader header = (HttpHeader) headers.getAttributeAsObject(headerEnum.nextElement());

            if (header != null)
            {
                headerVector.addElement(header);
            }
        }
        return headerVector.elements();
    }

    /**
     * Retrieve a single instance of a parameter by name. If no parameter is
     * found, then return null.
     * 
     * @param aName
     *            the name of the parameter to retrieve.
     * @return the value of the parameter of the specified name, or
     *         <code>null</code> if no such parameter exists.
     */
    public String getParameter(String aName)
    {
        String aValue = null;
        HttpParameter aParameter = null;
        // Only the first parameter with this name is returned; later duplicates are ignored.
        for (int i = 0; i < parameters.size(); i++)
        {
            aParameter = (HttpParameter) parameters.elementAt(i);
            if (aParameter.isNamed(aName))
            {
                aValue = aParameter.getValue();
                break;
            }
        }
        return aValue;
    }

    /**
     * Retrieve a single instance of a parameter by name as an int. If no
     * parameter is found, then return 0.
     * 
     * @param aName
     *            the name of the parameter to retrieve.
     * @return the value of the parameter of the specified name, or 0 if no such
     *         parameter exists.
     */
    public int getParameterAsInt(String aName)
    {
        int value = 0;
        String valueString = getParameter(aName);
        if (valueString != null)
            value = Integer.parseInt(valueString);
        return value;
    }

    /**
     * Retrieve the list of names for parameters for this transmission.
     * 
     * @return an <code>Enumeration</code> of all the parameter names in this
     *         transmission.
     */
    public Enumeration getParameterNames()
    {
        Vector aReturn = new Vector();
        HttpParameter aParameter = null;
        for (int i = 0; i < parameters.size(); i++)
        {
            aParameter = (HttpParameter) parameters.elementAt(i);
            // Names are listed once per parameter, so a repeated name appears more than once.
            aReturn.addElement(aParameter.getName());
        }
        return aReturn.elements();
    }

    /**
     * Retrieve the list of values for parameters for a single parameter name.
     * 
     * @return an array of all the values of the parameters with that name.
     */
    public String[] getParameterValues(String aName)
    {
        Vector aReturn = new Vector();
        HttpParameter aParameter = null;
        for (int i = 0; i < parameters.size(); i++)
        {
            aParameter = (HttpParameter) parameters.elementAt(i);
            if (aParameter.isNamed(aName))
            {
                aReturn.addElement(aParameter.getValue());
            }
        }
        // Returns an empty array, never null, when nothing matches.
        String[] values = new String[aReturn.size()];
        aReturn.copyInto(values);
        return values;
    }

    /**
     * Remove all parameter(s) denoted by the parameter name.
     * 
     * @param aName
     *            The parameter name to remove.
     */
    public void removeParameter(String aName)
    {
        HttpParameter aParameter = null;
        // Removal goes through the iterator so the Vector can shrink during the loop without a
        // ConcurrentModificationException.
        for (Iterator iter = parameters.iterator(); iter.hasNext();)
        {
            aParameter = (HttpParameter) iter.next();
            if (aParameter.isNamed(aName))
            {
                iter.remove();
            }
        }
    }

    /**
     * Get this transmission's transmission line if it is valid. Else, return
     * null.
     * 
     * @return the stringified tranmission line.
     */
    public abstract String getTransmissionLine();

    /**
     * Helper function for the subclasses to get their trasmission line String.
     */
    protected String getTransmissionLine(String aPart1, String aPart2, String aPart3)
    {
        // For example, "GET", "/a", "HTTP/1.1" gives "GET /a HTTP/1.1\r\n".
        StringBuilder aBuffer = new StringBuilder();

        aBuffer.append(aPart1);
        aBuffer.append(" ");
        aBuffer.append(aPart2);
        aBuffer.append(" ");
        aBuffer.append(aPart3);
        aBuffer.append(NEWLINE);

        return aBuffer.toString();
    }

    /**
     * Get the version for this transmission. The version is the version of
     * HTTP used. An example is "HTTP/1.0".
     * 
     * @return the HTTP version of this transmission.
     */
    public String getVersion()
    {
        return attributes.getAttributeAsString(versionAttribute);
    }

    /**
     * Does this HTTP transmission have content?
     */
    public boolean hasContent()
    {
        return (getContent() != null);
    }

    /**
     * Check for the existence of the specified HTTP header.
     * 
     * @param aName
     *            the name of the HTTP header.
     * @return true if the HTTP header exists and false otherwise.
     */
    public boolean hasHeader(String aName)
    {
        return (getHeader(aName) != null);
    }

    /**
     * Initialize the transmission from the given {@link InputStream}. This
     * routine resets any old state which might be contained and then reads in a
     * new state.
     */
    public void initialize(InputStream anInputStream) throws IOException
    {
        // Resetting first ensures a reused instance carries no headers, parameters or content from
        // a previous read.
        resetState();
        receiveTransmission(anInputStream);
    }

    /**
     * Is this transmission valid (i.e. does it have all mandatory parts).
     * Unless both the transmission line and all headers are set, this routine
     * should return false.
     * 
     * @return true if this transmission line is not null and false otherwise.
     */
    public abstract boolean isValid();

    /**
     * Update a header for this transmission.
     * 
     * @param aHeader
     *            the <code>HttpHeader</code> to be updated
     */
    public void putHeader(HttpHeader aHeader)
    {
        if (aHeader != null)
        {
            HttpHeader currentHeader = null;

            currentHeader = (HttpHeader) (headers.getAttributeAsObject(aHeader.getName()));
            // An equal value keeps the stored object and any headers chained to it. A different
            // value replaces the whole stored entry, dropping its chain.
            if (currentHeader != null && currentHeader.getValue().equals(aHeader.getValue()))
            {
                // do nothing, the same header exists in the headers map already
            }
            else
            {
                // set the new one
                headers.setAttribute(aHeader.getName().toLowerCase(), aHeader);
            }
        }
    }

    public void receiveTransmission(InputStream anInputStream) throws IOException
    {
        receiveTransmission(anInputStream, true);
    }

    /**
     * Receive this HTTP transmission from a stream.
     * 
     */
    public void receiveTransmission(InputStream anInputStream, boolean withContent) throws IOException
    {
        // The transmission line is read first. Headers and content are read only when the line
        // makes this transmission valid; otherwise the stream is left just past the line.
        setTransmissionLine(receiveTransmissionLine(anInputStream));
        if (isValid())
        {
            receiveTransmissionHeaders(anInputStream);
            if (withContent)
            {
                receiveContent(anInputStream);
            }
        }
    }

    /**
     * Read the next HTTP content object from the stream. The headers that were
     * extracted from the stream are examined to determine exactly how the
     * content is to be read.
     * 
     */
    protected void receiveContent(InputStream anInputStream)
    {
        if (this.shouldHaveContent())
        {
            HttpHeader aHeader = null;
            int contentLength = -1;
            // Chunked transfer coding is checked before Content-Length, so a message carrying both
            // is read as chunked and any Content-Length is ignored.
            if ((aHeader = getHeader("Transfer-Encoding")) != null && "chunked".equalsIgnoreCase(aHeader.getValueAsString()))
            {
                setContent(ProtocolUtilities.receiveBytes(anInputStream, true));
                // the content is no longer chunked
                removeHeader("Transfer-Encoding");
            }
            else if ((aHeader = getHeader("Content-Length")) != null)
            {
                // Read in a number of bytes as specified by the HTTP header
                contentLength = aHeader.getValueAsInt();
                // Zero means no limit. It stays zero when there is no Content-Type header or when
                // MimeTypes reports no limit for the type.
                int maxBytes = 0;
                // before calling receiveContentLengthBytes(), make sure that the content-length
                // value is within limits per mime type, if any

                HttpHeader contentTypeHeader = getHeader("Content-Type");
                if (contentTypeHeader != null)
                {
                    String contentType = contentTypeHeader.getValue();
                    maxBytes = 1024 * MimeTypes.getMaxSendKBytes(contentType);
                }

                // A negative Content-Length is not treated as an error. It falls back to the same
                // unframed read used when no length header exists.
                if (contentLength >= 0)
                {
                    // A body whose Content-Length reaches the per-type limit is not read, and
                    // setContent is not called. For example, a limit of 64 KB gives maxBytes
                    // 65536: a length of 65535 is read, but 65536 is skipped and its bytes stay
                    // unread on the stream.
                    if ((maxBytes > 0) && (contentLength >= maxBytes))
                    {
                        // do nothing. content length not set, effectively dropping content
                    }
                    else
                    {
                        setContent(ProtocolUtilities.receiveContentLengthBytes(anInputStream, contentLength));
                    }
                }
                else
                {
                    // negative length: default to non-length receive method
                    setContent(ProtocolUtilities.receiveBytes(anInputStream, false));
                }
            }
            else
            {
                setContent(ProtocolUtilities.receiveBytes(anInputStream, false));
            }
        }
        else
        {
            // only responses read the stream when no content is expected
            if (this instanceof HttpResponse)
            {
                // Informational, 204 and 304 responses carry no content;
                // remove headers that aren't permitted for this type.
                int status = ((HttpResponse) this).getStatusAsInt();
                // This status test must match the one in shouldHaveContent. For these statuses the
                // content is set to an empty array rather than left unset, so hasContent reports
                // true with zero bytes.
                if ((status >= 100 && status < 200) || (status == 204) || (status == 304))
                {
                    this.removeHeader("Content-Type");
                    this.setContent(new byte[0]);
                    return;
                }

                // Responses with other statuses but no Transfer-Encoding, Content-Length or
                // Content-Type header are still read without a length. Requests in this branch
                // read nothing from the stream.
                setContent(ProtocolUtilities.receiveBytes(anInputStream, false));
            }
        }
    }

    /**
     * Read the next HTTP content object from the stream. The headers that were
     * extracted from the stream are examined to determine exactly how the
     * content is to be read.
     * 
     * @param anInputStream
     *            the stream from which the content is read
     * @param maxBytes
     *            the maximum number of bytes to read, or a negative value for
     *            no limit
     */
    public void receiveContent(InputStream anInputStream, int maxBytes)
    {
        // A negative maxBytes means no limit, so the unbounded rules apply.
        if (maxBytes < 0)
        {
            // if no max indicated, just use default receiveContent()
            receiveContent(anInputStream);
            return;
        }

        // Unlike the one-argument form, this path does not check shouldHaveContent or chunked
        // coding. It reads by Content-Length when present, otherwise up to maxBytes.
        HttpHeader aHeader = getHeader("Content-Length");
        if (aHeader != null)
        {
            // Read in the number of bytes as specified in the Content-Length header,
            // bounded by maxBytes
            int contentLength = aHeader.getValueAsInt();
            setContent(ProtocolUtilities.receiveContentLengthBytes(anInputStream, contentLength, maxBytes));
        }
        else
        {
            setContent(ProtocolUtilities.receiveBytes(anInputStream, maxBytes));
        }
    }

    /**
     * Read the HTTP headers of the transmission from the stream and add them
     * to this transmission. Continuation lines are joined to their header.
     * 
     * @param anInputStream
     *            the stream from which the headers are retrieved
     */
    protected void receiveTransmissionHeaders(InputStream anInputStream) throws IOException
    {
        StringBuilder sb = null;
        String aBuffer = null;
        // Reading stops at the first empty line, which ends the header block, so the stream is
        // left at the start of the content. The untrimmed read keeps leading whitespace so
        // continuation lines can be recognised.
        while ((aBuffer = ProtocolUtilities.receiveLineNoTrim(anInputStream)).length() > 0)
        {
            // If a line's first character is empty, then it is part of
            // a multi-line header entry
            // check against either tab or space
            if ((aBuffer.charAt(0) == 0x20 || aBuffer.charAt(0) == 0x09) && sb != null)
            {
                // For example, "X-A: one" followed by "\tTwo" becomes the single header "X-A: one
                // Two".
                sb.append(" ").append(aBuffer.trim());
            }
            else
            {
                if (sb != null)
                {
                    addHeader(sb.toString().trim());
                }
                sb = new StringBuilder(aBuffer.trim());
            }
        }

        // add the last header read
        if (sb != null)
        {
            // The last header has no following line to flush it, so it is added here.
            addHeader(sb.toString().trim());
        }
    }

    /**
     * Add a header to the list of headers for an HTTP transmission. If the
     * header is not valid, it is ignored. A header whose name already exists
     * is chained after the last header of that name.
     * 
     * @param aHeader
     *            the header to add to the list of headers
     */
    public void addHeader(HttpHeader aHeader)
    {
        if (aHeader.isValid())
        {
            String headerKey = aHeader.getName();
            if (hasHeader(headerKey))
            {
                HttpHeader oldHeader = getHeader(headerKey);
                HttpHeader nextHeader = oldHeader;
                // This walks to the last header chained under this name so that headers with the
                // same name keep their arrival order. For example, with A -> B stored, C is linked
                // after B.
                do
                {
                    if ((nextHeader = oldHeader.getNextHeader()) != null)
                    {
                        oldHeader = nextHeader;
                    }
                }
                while (nextHeader != null);

                oldHeader.setNextHeader(aHeader);
            }
            else
            {
                putHeader(aHeader);
            }
        }
    }

    /**
     * Create and add a header from the given header line. Empty lines are
     * ignored.
     */
    public void addHeader(String aHeaderString)
    {
        // Empty lines are skipped before an HttpHeader is built.
        if(aHeaderString.length() > 0)
            addHeader(new HttpHeader(aHeaderString));
    }

    /**
     * getHeader returns one value per name from the servlet request. A name seen again is chained
     * after the existing header rather than replacing it.
     */
    protected void receiveTransmissionHeaders(HttpServletRequest request)
    {
        Enumeration headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements())
        {
            String headerName = (String) headerNames.nextElement();
            String headerValue = request.getHeader(headerName);
            HttpHeader currentHeader = new HttpHeader(headerName, headerValue);
            if (hasHeader(headerName))
            {
                HttpHeader oldHeader = getHeader(headerName);
                HttpHeader nextHeader = oldHeader;
                do
                {
                    if ((nextHeader = oldHeader.getNextHeader()) != null)
                    {
                        oldHeader = nextHeader;
                    }
                }
                while (nextHeader != null);

                oldHeader.setNextHeader(currentHeader);
            }
            else
            {
                putHeader(currentHeader);
            }
        }
    }

    protected void receiveTransmissionHeaders(Map headerMap)
    {
        Iterator keyIter = headerMap.keySet().iterator();
        while (keyIter.hasNext())
        {
            String headerName = (String) keyIter.next();

            // the push initiator and request URI headers are not copied
            if (headerName.equalsIgnoreCase("X-RIM-PUSH-INITIATOR") || headerName.equalsIgnoreCase("X-RIM-REQUEST-URI"))
            {
                continue;
            }

            String headerValue = (String) headerMap.get(headerName);
            HttpHeader currentHeader = new HttpHeader(headerName, headerValue);
            if (hasHeader(headerName))
            {
                HttpHeader oldHeader = getHeader(headerName);
                HttpHeader nextHeader = oldHeader;
                do
                {
                    if ((nextHeader = oldHeader.getNextHeader()) != null)
                    {
                        oldHeader = nextHeader;
                    }
                }
                while (nextHeader != null);

                oldHeader.setNextHeader(currentHeader);
            }
            else
            {
                putHeader(currentHeader);
            }
        }
    }

    /**
     * Read in the routing line for this protocol.
     * 
     * @return the transmission line that was contained in the stream
     */
    protected abstract String[] receiveTransmissionLine(InputStream anInputStream) throws IOException;

    /**
     * Remove a header with the given name from the list of headers.
     * 
     * @param aName
     *            the name of the header to remove from the list of headers.
     */
    public void removeHeader(String aName)
    {
        try
        {
            // The name is trimmed and lower-cased to match the keys written by putHeader and
            // setHeader.
            String aCleanString = aName.toLowerCase().trim();

            headers.removeAttribute(aCleanString);
        }
        catch (ClassCastException cce)
        {
        }
    }

    /**
     * Remove a header with the name of the given header from the list of headers.
     * 
     * @param header
     *            the header whose name is removed from the list of headers.
     */
    public void removeHeader(HttpHeader header)
    {
        if (header != null)
        {
            headers.removeAttribute(header.getName().toLowerCase());
        }
    }

    /**
     * Reset the state so that it doesn't contain any headers, content, or a
     * transmission line.
     */
    public void resetState()
    {
        resetHeaders();
        parameters = new Vector();
        attributes = new Attributes();
        // Every new or reset transmission starts as HTTP/1.0 until setVersion or a received line
        // changes it.
        setVersion("HTTP/1.0");
        // Compression, transcoded and the formatter state are not cleared here; only headers,
        // parameters, attributes, version and start time are reset.
        startTime = -1;
    }

    /**
     * Reset the headers so that they don't contain any remaining headers.
     */
    public void resetHeaders()
    {
        headers = new Attributes();
    }

    /**
     * Send this HTTP transmission to a stream. This assumes that the
     * {@link DataOutputStream} is already connected. By calling this function
     * the entire transmission, including the last carriage-return/line-feed, is
     * written to the stream.
     */
    public abstract void sendTransmission(DataOutputStream aDataStream) throws IOException;

    /**
     * Send this HTTP transmission to a stream. This assumes that the output
     * stream is already connected. This version of send transmission doesn't
     * expect a <code>DataOutputStream</code> in contrast to the main version
     * which does need a <code>DataOutputStream</code>.
     * 
     * @param anOutputStream
     *            the stream to which this transmission is written.
     */
    public void sendTransmission(OutputStream anOutputStream) throws IOException
    {
        sendTransmission(new DataOutputStream(anOutputStream));
    }

    /**
     * Set the content for this request. It is assumed that the header
     * information and transmission line are already set.
     */
    public void setContent(byte[] aContent)
    {
        attributes.setAttribute(contentAttribute, aContent);
    }

    /**
     * Set this transmission's content length.
     */
    public void setContentLength(int contentLength)
    {
        // This goes through putHeader, so an existing header with the same value is kept as it is.
        putHeader(new HttpHeader("Content-Length", Integer.toString(contentLength)));
    }

    /**
     * Set this transmission's content type.
     */
    public void setContentType(String contentType)
    {
        putHeader(new HttpHeader("Content-Type", contentType));
    }

    /**
     * Get this request's content type
     */
    public String getContentType()
    {
        HttpHeader header = getHeader("Content-Type");
        if (header != null)
        {
            return header.getValue();
        }
        return null;
    }

    /**
     * Set a header, replacing any header of the same name.
     * 
     */
    public void setHeader(HttpHeader header)
    {
        // Unlike putHeader, this always replaces the stored entry and its chain, even when the
        // value is unchanged.
        headers.setAttribute(header.getName().toLowerCase(), header);
    }

    /**
     * Adds the specified headers to the current HTTP headers. If the {@link #headers}
     * already contains a value for a given key then do not overwrite the value 
     * if overwrite is false. otherwise if overwrite is true will commit the overwrite.
     * 
     */
    public void copyHeadersFrom(HttpTransmission aTransmission, boolean overwrite)
    {
        Enumeration e = aTransmission.getHeaders();
        while (e.hasMoreElements())
        {
            HttpHeader referenceHeader = (HttpHeader) e.nextElement();
            // if we got a header back
            if (referenceHeader != null)
            {
                // and if this header doesn't exist in this.headers
                // OR if overwrite is set to true, then set the header with the referenceHeader value
                if (!this.headers.hasAttribute(referenceHeader.getName().toLowerCase()) || overwrite)
                {
                    setHeader(new HttpHeader(referenceHeader.getName(), referenceHeader.getValue()));
                }
            }
        }
    }

    /**
     * Set a parameter. If an <code>HttpParameterException</code> occurs unable
     * to add the parameter.
     */
    public void setParameter(String aName, int aValue)
    {
        setParameter(aName, String.valueOf(aValue));
    }

    /**
     * Set a parameter. If an <code>HttpParameterException</code> occurs unable
     * to add the parameter.
     */
    public void setParameter(String aName, String aValue)
    {
        try
        {
            HttpParameter aParameter = new HttpParameter(aName, aValue);
            parameters.addElement(aParameter);
        }
        catch (HttpParameterException e)
        {
        }
    }

    /**
     * Set a parameter.
     */
    public void setParameter(HttpParameter aParameter)
    {
        if (aParameter != null)
        {
            parameters.addElement(aParameter);
        }
    }

    /**
     * Set the transmission line from its parts.
     * 
     */
    public abstract void setTransmissionLine(String[] aPacket);

    /**
     * Set the version for the HTTP transmission.
     */
    public void setVersion(String aVersion)
    {
        attributes.setAttribute(versionAttribute, aVersion);
    }

    /**
     * Should this HTTP transmission have content? Informational, 204 and 304
     * responses never do; otherwise a Transfer-Encoding, Content-Length or
     * Content-Type header indicates content.
     * 
     */
    public boolean shouldHaveContent()
    {
        if (this instanceof HttpResponse)
        {
            int status = ((HttpResponse) this).getStatusAsInt();

            // No content for statuses 100 to 199, 204 and 304, whatever headers are present.
            if ((status >= 100 && status < 200) || (status == 204) ||
                    (status == 304))
            {
                return false;
            }
        }
        // Any one of these headers means content is expected. Content-Type alone leads to a read
        // without a known length.
        return (hasHeader("Transfer-Encoding") || hasHeader("Content-Length") || hasHeader("Content-Type"));
    }

    /**
     * Translate an HTTP transmission to a <code>StringBuilder</code>.
     */
    public StringBuilder toStringBuilder(boolean encrypted)
    {
        return toStringBuilder(encrypted, true);
    }

    /**
     * Translate an HTTP transmission to a <code>StringBuilder</code>.
     */
    public StringBuilder toStringBuilder(boolean encrypted, boolean addRecordNumberString)
    {
        // toStringBuilder and getNextLine share contentFormatter and contentBytes. Each call here
        // restarts the content dump, so getNextLine must follow the toStringBuilder call it
        // belongs to.
        contentFormatter = null;

        StringBuilder aBuffer = new StringBuilder();

        contentBytes = this.getContent();

        aBuffer.append(NEWLINE).append("[Transmission Line Section]: ").append(NEWLINE);
        final String tranLine = getTransmissionLine();
        aBuffer.append(tranLine != null ? tranLine : "Invalid" + NEWLINE);

        aBuffer.append("[Headers Section]: ");
        Enumeration e = getHeaders();

        if (e.hasMoreElements())
        {
            // This counts distinct header names, not chained headers. Two chained Set-Cookie
            // headers count as 1 but print as two lines.
            aBuffer.append(headers.getAttributeCount());
            aBuffer.append(" headers").append(NEWLINE);
        }
        else
        {
            aBuffer.append("0 headers").append(NEWLINE);
        }

        // Header lines are written only for unencrypted transmissions or when the debug property
        // is set. Even then, authorization values are replaced by their length.
        if (!encrypted || publicProperties.getBooleanProperty(debugLoggingProperty, false))
        {
            while (e.hasMoreElements())
            {
                // Get the actual HttpHeader.
                HttpHeader originalHeader = (HttpHeader) e.nextElement();

                // Get a header instance that we can view without affecting the original
                HttpHeader localizedHeader = originalHeader;

                // Go through the chained headers, masking authorization values
                while (localizedHeader != null)
                {
                    if (localizedHeader.getName().equalsIgnoreCase("authorization") || localizedHeader.getName().equalsIgnoreCase("proxy-authorization"))
                    {
                        aBuffer.append(localizedHeader.getName()).append(':').append("[value length = ").append(localizedHeader.getValue().length()).append("]");
                    }
                    else
                    {
                        aBuffer.append(localizedHeader.toString());
                    }
                    aBuffer.append(NEWLINE);
                    localizedHeader = localizedHeader.getNextHeader();
                }

            }
        }

        aBuffer.append("[Parameters Section]: ");
        aBuffer.append(parameters.size());
        aBuffer.append(" parameters").append(NEWLINE);

        // Parameter names and values follow the same rule as headers: shown when not encrypted, or
        // when encrypted with the debug property set.
        if (encrypted)
        {
            if (publicProperties.getBooleanProperty(debugLoggingProperty, false))
            {
                HttpParameter aParameter = null;
                for (int i = 0; i < parameters.size(); i++)
                {
                    aParameter = (HttpParameter) parameters.elementAt(i);
                    aBuffer.append(aParameter.getName());
                    aBuffer.append('=');
                    aBuffer.append(aParameter.getValue());
                    aBuffer.append(NEWLINE);
                }
            }
        }
        else
        {
            HttpParameter aParameter = null;
            for (int i = 0; i < parameters.size(); i++)
            {
                aParameter = (HttpParameter) parameters.elementAt(i);
                aBuffer.append(aParameter.getName());
                aBuffer.append('=');
                aBuffer.append(aParameter.getValue());
                aBuffer.append(NEWLINE);
            }
        }

        aBuffer.append("[Entity Content Section]: ");
        // Null and empty content are both reported as 0 bytes.
        if (contentBytes != null && contentBytes.length > 0)
        {
            aBuffer.append(contentBytes.length);
        }
        else
        {
            aBuffer.append('0');
        }
        aBuffer.append(" bytes");
        // Content bytes are dumped only for unencrypted transmissions with verbose logging.
        // Textual types are formatted as text, and other types are hex dumped only with the
        // super-verbose property.
        if (!encrypted && publicProperties.getBooleanProperty("application.handler.http.logging.verbose", false) && contentBytes != null)
        {
            HttpHeader contentTypeHeader = getHeader("content-type");

            // Matching is by prefix on the lower-cased value, so parameters such as a charset do
            // not prevent a match.
            if (contentTypeHeader != null && (contentTypeHeader.getValue().toLowerCase().startsWith("text") || contentTypeHeader.getValue().toLowerCase().startsWith("multipart") ||
                    contentTypeHeader.getValue().toLowerCase().startsWith("application/xhtml+xml") || contentTypeHeader.getValue().toLowerCase().startsWith("application/rdf+xml")))
            {
                // textual content is formatted as text, falling back to a hex dump
                aBuffer.append(NEWLINE);
                aBuffer.append("---------- Content -------------").append(NEWLINE);
                try
                {
                    contentFormatter = new AsciiLineFormatter(contentBytes, aBuffer, addRecordNumberString);
                }
                catch (Throwable ex)
                {
                    // Any failure in the text formatter, including an Error, falls back to a hex
                    // dump of the same bytes.
                    contentFormatter = new HexDumper(contentBytes, aBuffer, addRecordNumberString);
                }
            }
            else if (publicProperties.getBooleanProperty("application.handler.http.logging.verbose.super", false))
            {
                aBuffer.append(NEWLINE);
                aBuffer.append("---------- Content -------------").append(NEWLINE);
                contentFormatter = new HexDumper(contentBytes, aBuffer, addRecordNumberString);
            }
        }
        return aBuffer;
    }

    /**
     * Returns the next formatted content line after toStringBuilder. Returns null when no dump was
     * started, for example for encrypted output, or when the formatter reports no more lines.
     */
    public StringBuilder getNextLine()
    {
        if (contentFormatter == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        boolean result = contentFormatter.appendNext(contentBytes, sb);
        if (!result)
        {
            return null;
        }

        return sb;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Headers are matched by name lookup, so their enumeration order does not matter. Only the
        // first header of each chain is compared here.
        if (!(obj instanceof HttpTransmission))
        {
            return false;
        }
        HttpTransmission httpTransmission = (HttpTransmission) obj;
        String tranLine = getTransmissionLine();
        if (tranLine == null ? httpTransmission.getTransmissionLine() != null : !tranLine.equals(httpTransmission.getTransmissionLine()))
        {
            return false;
        }

        Enumeration localHeaders = getHeaders();
        Enumeration objsHeaders = httpTransmission.getHeaders();
        while (localHeaders.hasMoreElements())
        {
            HttpHeader localHeader = (HttpHeader) localHeaders.nextElement();
            if (!objsHeaders.hasMoreElements())
            {
                return false;
            }
            // The other enumeration is advanced only to compare header counts; its element is not
            // used.
            objsHeaders.nextElement();
            if (!localHeader.equals(httpTransmission.getHeader(localHeader.getName())))
            {
                return false;
            }
        }
        if (objsHeaders.hasMoreElements())
        {
            return false;
        }

        byte[] localContent = getContent();
        byte[] objsContent = httpTransmission.getContent();
        if (localContent == null)
        {
            if (objsContent != null)
            {
                return false;
            }
        }
        else
        {
            if (objsContent == null)
            {
                return false;
            }
        }
        // Two null contents are equal here, since Arrays.equals accepts two nulls.
        if (!Arrays.equals(localContent, objsContent))
        {
            return false;
        }

        return true;
    }

    public void setCompression(boolean compression)
    {
        this.compression = compression;
    }

    public void setCompressionVersion(int compressionVersion)
    {
        this.compressionVersion = compressionVersion;
    }

    public boolean isCompression()
    {
        return compression;
    }

    public int getCompressionVersion()
    {
        return compressionVersion;
    }

    /**
     * Set whether this transmission has been transcoded
     * @param transcoded
     */
    public void setTranscoded(boolean transcoded)
    {
        this.transcoded = transcoded;
    }

    /**
     * @return <code>true</code> if this transmission has been transcoded
     */
    public boolean isTranscoded()
    {
        return transcoded;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime()
    {
        // -1 marks an unset start time. Only the first call records the time, until resetState
        // clears it again.
        if (startTime < 0)
        {
            startTime = System.currentTimeMillis();
        }
    }
}
