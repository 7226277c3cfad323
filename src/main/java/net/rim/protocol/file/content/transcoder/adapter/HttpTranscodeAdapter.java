package net.rim.protocol.file.content.transcoder.adapter;

import java.util.Enumeration;

import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

/**
 * A thin protocol-specific implementation of the transcode adapter code
 * for HTTP-based implementations.
 */
public class HttpTranscodeAdapter implements TranscodeAdapter
{
    private final HttpRequest request;
    /**
     * This is not final and is set through setTransmission. The command, content-type, content and
     * setter methods dereference it, so it must be set before any of them are called.
     */
    private HttpTransmission response;

    public HttpTranscodeAdapter(HttpRequest request)
    {
        this.request = request;
    }

    public void setTransmission(HttpTransmission response)
    {
        this.response = response;
    }

    /**
     * Checks the status of the transmission.
     *
     * @return false only if the transmission is an HTTP response whose
     * status is not 200.
     */
    @Override
    public boolean isOk()
    {
        boolean isOk = true;
        if (response instanceof HttpResponse) {
            // Only an HttpResponse can fail, and any status other than exactly 200 counts as an
            // error, including other 2xx codes. Any other transmission is always OK.
            isOk = ((HttpResponse) response).getStatusAsInt() == 200;
        }
        return isOk;
    }

    /**
     * Retrieves the command header of the transmission.
     */
    @Override
    public String getCommand()
    {
        // The command is read from the transmission's headers, not from the request.
        HttpHeader h = response.getHeader(REQUEST_COMMAND_HEADER);
        return h == null ? null : h.getValue();
    }

    /**
     * @return The client device identifier, if present; otherwise null.
     */
    @Override
    public String getDeviceId()
    {
        // Request-side getters return null when the adapter was built without a request.
        return getRequestHeader("x-rim-deviceid");
    }

    /**
     * @return The request URI, or null if there is no request.
     */
    @Override
    public String getURI()
    {
        return request != null ? request.getRequestURI() : null;
    }

    /**
     * Map to the HTTP Content-Type header value of the transmission.
     *
     * @return The content type.
     */
    @Override
    public String getContentType()
    {
        HttpHeader h = response.getHeader("Content-Type");
        return h == null ? null : h.getValue();
    }

    /**
     * This method retrieves the actual data blob which the transcoder
     * will process.
     *
     * @return The actual data to work on.
     */
    @Override
    public byte[] getContent()
    {
        return response.getContent();
    }

    /**
     * @return The UA Profile of the client, if present.
     */
    @Override
    public String getUaProfile()
    {
        return getRequestHeader("profile");
    }

    /**
     * @return The desired resolution.
     */
    @Override
    public String getResolution()
    {
        return getRequestHeader("x-rim-transcode-resolution");
    }

    /**
     * @return The UCS metadata.
     */
    @Override
    public String getUcsMeta()
    {
        return getRequestHeader("x-rim-ucs-meta");
    }

    /**
     * Copies all request headers carrying the parameter prefix to the
     * given transcoder, with the prefix stripped from their names.
     *
     * @param req The target for copying.
     */
    @Override
    public void copyRequestParams(AttachmentServerTranscoder req)
    {
        if (request != null) {
            Enumeration e = request.getHeaders();
            while (e.hasMoreElements()) {
                HttpHeader h = (HttpHeader) e.nextElement();
                String hName = h.getName();
                String hValue = h.getValue();

                // header names compare case-insensitively
                if (hName.toLowerCase().startsWith(REQUEST_PARAM_PREFIX)) {
                    req.putHeader(hName.substring(REQUEST_PARAM_PREFIX.length()),
                                  hValue);
                }
            }
        }
    }

    /**
     * Sets an output header with the given UCS metadata.
     *
     * @param ucsMeta The UCS metadata as a String.
     */
    @Override
    public void setUcsMeta(String ucsMeta)
    {
        setResponseHeader("x-rim-ucs-meta", ucsMeta);
    }

    /**
     * Sets an output header with the given md5 hash.
     *
     * @param md5 The MD5 hash of the data sent back to the client.
     */
    @Override
    public void setMd5(String md5)
    {
        setResponseHeader(RESPONSE_PARAM_PREFIX + "MD5", md5);
    }

    /**
     * Sets an output header with the given transaction identifier.
     *
     * @param transId The transaction identifier string.
     */
    @Override
    public void setTransId(String transId)
    {
        setResponseHeader(RESPONSE_PARAM_PREFIX + "TransID", transId);
    }

    /**
     * Sets the data blob of this request using the given type and
     * data to be sent back to the client.  Also sets the status
     * to 200 on HTTP responses.
     *
     * @param cType  The type to be returned to the client.
     * @param data   The data payload.
     */
    @Override
    public void setContentWithType(String cType, byte[] data)
    {
        response.setContentType(cType);
        // The data must not be null, because its length is read here.
        response.setContentLength(data.length);
        response.setContent(data);
        if (response instanceof HttpResponse)
        {
            ((HttpResponse) response).setStatus(200);
        }
    }

    /**
     * Sets the error state of an HTTP response: the message as plain
     * text, status 413 for file size errors and 500 otherwise.
     *
     * @param t The error that was encountered.
     */
    @Override
    public void setError(Throwable t)
    {
        // Transmissions that are not HttpResponse are left untouched, so the error is dropped.
        if (response instanceof HttpResponse) {
            // clean out any stale content
            response.resetState();

            String m = t.getMessage();
            // A null message gives status 500 with no body set.
            int code = 500;
            if (m != null) {
                // getBytes() uses the platform default charset.
                byte[] body = m.getBytes();
                response.setContentLength(body.length);
                response.setContent(body);
                // Any message containing this text gets 413, e.g. one built with
                // TranscodeCodes.errorName(246).
                if (m.indexOf("ERROR_FILESIZE") >= 0) {
                    code = 413;
                }
            }
            ((HttpResponse) response).setStatus(code);
            response.setContentType("text/plain");
        }
    }

    /**
     * Utility routine to retrieve a String header value from the request.
     *
     * @param header The HTTP request header name.
     *
     * @return The String value of this named header from the request.
     */
    private String getRequestHeader(String header)
    {
        if (request == null) {
            return null;
        }
        HttpHeader h = request.getHeader(header);
        return h == null ? null : h.getValue();
    }

    /**
     * Utility method to set a header on the transmission with a String value.
     *
     * @param header The name of the header to set.
     * @param value  The string value for the header.
     */
    private void setResponseHeader(String header, String value)
    {
        // Each call passes a new HttpHeader to setHeader with the given name.
        response.setHeader(new HttpHeader(header, value));
    }
};
