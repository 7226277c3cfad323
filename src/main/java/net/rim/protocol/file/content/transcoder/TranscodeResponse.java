package net.rim.protocol.file.content.transcoder;

import java.io.OutputStream;

/**
 * Public interface describing a Transcoder Http Transaction (TCHT) Response.
 */
public interface TranscodeResponse
{
    /**
     * Sets the MIME type of the content specified in the response.
     *
     * @param mimeType A MIME type, e.g. "text/html", "image/gif".
     */
    public void setMimeType(String mimeType);

    /**
     * Sets a response parameter.
     *
     * @param name String specifying the name of the parameter
     * @param value String specifying the value of the parameter
     */
    public void setParameter(String name, String value);

    /**
     * Sets the output as a raw byte array.
     *
     * @param content A byte array containing the response body.
     */
    public void setContent(byte[] content);

    /**
     * Gets a binary output stream which is used to stream data
     * back to the transcoder client.
     *
     * @return An output stream for returning data to the client.
     */
    public OutputStream getOutputStream();


    /**
     * Reports an error to the client.
     *
     * @param errorMessage A descriptive error message.
     */
    public void handleError(String errorMessage);

    /**
     * Transmits the exception associated with a transcoder error.
     *
     * @param e The exception that occurred.
     */
    public void handleException(Throwable e);
};
