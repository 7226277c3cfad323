package net.rim.protocol.file.content.transcoder;

import java.io.InputStream;
import java.util.Map;

/**
 * Public interface describing a Transcoder Http Transaction (TCHT)
 * Request.
 */
public interface TranscodeRequest
{
    /**
     * Returns the URI for the requested content.
     *
     * @return the Uri.
     */
    public String getURI();

    /**
     * Returns the MIME type of the content specified in the request.
     *
     * @return the MIME type.
     */
    public String getMimeType();

    /**
     * Returns the value of a request parameter as a String.
     *
     * @param param String specifying the name of the parameter
     *
     * @return String representing the value of the parameter
     */
    public String getParameter(String param);

    /**
     * Gets the action requested by the client.
     *
     * @return The integer identifying the requested action.
     */
    public int getAction();

    /**
     * Gets the request parameters for the requested action.
     *
     * @return A map of the parameters specified in the request.
     */
    public Map getParameters();

    /**
     * Gets the request body.
     *
     * @return The raw byte data for the request body.
     */
    public byte[] getBody();

    /**
     * Gets an input stream containing the request body.
     *
     * @return An input stream containing the body.
     */
    public InputStream getContentStream();
};
