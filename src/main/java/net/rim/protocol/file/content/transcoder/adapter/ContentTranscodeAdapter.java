package net.rim.protocol.file.content.transcoder.adapter;

import java.util.Set;

import net.rim.protocol.file.content.transcoder.TranscodeRequest;
import net.rim.protocol.file.content.transcoder.TranscodeResponse;

/**
 * An implementation of the TranscodeAdapter interface on top of a
 * TranscodeRequest and TranscodeResponse.
 */
public class ContentTranscodeAdapter implements TranscodeAdapter
{
    private TranscodeRequest request;
    private TranscodeResponse response;

    /**
     * Create an adapter using a transcoder request and response.
     *
     * @param r The request.
     * @param res The response.
     */
    public ContentTranscodeAdapter(TranscodeRequest r,
                                   TranscodeResponse res)
    {
        request = r;
        response = res;
    }

    /**
     * Always returns true.
     *
     * @return true.
     */
    @Override
    public boolean isOk()
    {
        // This adapter tracks no error state, so callers never see a failure here.
        return true;
    }

    /**
     * Translates from the request action code to a command.
     *
     * @return "RENDER" for action 2, "NEXT" for action 4, otherwise null.
     */
    @Override
    public String getCommand()
    {
        // Only actions 2 and 4 map to commands. Any other action is reported as no command.
        switch (request.getAction())
        {
        case 2:
            return "RENDER";
        case 4:
            return "NEXT";
        default:
            return null;
        }
    }

    /**
     * @return The client device identifier, if present.
     */
    @Override
    public String getDeviceId()
    {
        // The same names the HTTP adapter reads as headers are read here as request parameters.
        return request.getParameter("x-rim-deviceid");
    }

    /**
     * @return The URI of the request.
     */
    @Override
    public String getURI()
    {
        return request.getURI();
    }

    /**
     * @return The MIME type of the request content.
     */
    @Override
    public String getContentType()
    {
        return request.getMimeType();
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
        return request.getBody();
    }

    /**
     * @return The UA Profile of the client, if present.
     */
    @Override
    public String getUaProfile()
    {
        return request.getParameter("profile");
    }

    /**
     * @return The desired resolution.
     */
    @Override
    public String getResolution()
    {
        return request.getParameter("x-rim-transcode-resolution");
    }

    /**
     * @return The UCS metadata.
     */
    @Override
    public String getUcsMeta()
    {
        return request.getParameter("x-rim-ucs-meta");
    }

    /**
     * Copies all request parameters carrying the parameter prefix to the
     * given transcoder, with the prefix stripped from their names.
     *
     * @param req The target for copying.
     */
    @Override
    public void copyRequestParams(AttachmentServerTranscoder req)
    {
        // The value is fetched with getParameter, not taken from the map entry itself.
        for (String s : (Set<String>) request.getParameters().keySet()) {
            String p = request.getParameter(s);

            // parameter names compare case-insensitively
            if (s.toLowerCase().startsWith(REQUEST_PARAM_PREFIX)) {
                // The name keeps its original case after the prefix is removed, e.g.
                // "x-rim-as-reqparam-width" becomes "width".
                req.putHeader(s.substring(REQUEST_PARAM_PREFIX.length()), p);
            }
        }
    }

    /**
     * Sets an output parameter with the given UCS metadata.
     *
     * @param ucsMeta The UCS metadata as a String.
     */
    @Override
    public void setUcsMeta(String ucsMeta)
    {
        response.setParameter("x-rim-ucs-meta", ucsMeta);
    }

    /**
     * Sets an output parameter with the given md5 hash.
     *
     * @param md5 The MD5 hash of the data sent back to the client.
     */
    @Override
    public void setMd5(String md5)
    {
        response.setParameter(RESPONSE_PARAM_PREFIX + "MD5", md5);
    }

    /**
     * Sets an output parameter with the given transaction identifier.
     *
     * @param transId The transaction identifier string.
     */
    @Override
    public void setTransId(String transId)
    {
        response.setParameter(RESPONSE_PARAM_PREFIX + "TransID", transId);
    }

    /**
     * Sets the data blob of this request using the given type and
     * data to be sent back to the client.
     *
     * @param cType  The type to be returned to the client.
     * @param data   The data payload.
     */
    @Override
    public void setContentWithType(String cType, byte[] data)
    {
        // Unlike the HTTP adapter, this sets no content length or status.
        response.setMimeType(cType);
        response.setContent(data);
    }

    /**
     * Passes the error on to the response.
     *
     * @param t The error that was encountered.
     */
    @Override
    public void setError(Throwable t)
    {
        // Status and body for the error are left to the response's handleException.
        response.handleException(t);
    }
};
