/*
 * Collects the result of a transcode. It hands out the stream given at construction, and it keeps
 * the mime type, content bytes and any error message in package-visible fields that can be read
 * after the transcode.
 */
package net.rim.protocol.im.service;

import java.io.OutputStream;

import net.rim.protocol.file.content.transcoder.TranscodeResponse;

class StreamContentSink implements TranscodeResponse
{
    final AbstractImSession owner;

    private final OutputStream output;

    String mimeType;

    boolean hasError;

    String errorMessage;

    byte[] content;

    public StreamContentSink(AbstractImSession session, OutputStream output)
    {
        owner = session;
        hasError = false;
        this.output = output;
    }

    @Override
    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    /**
     * Parameters are ignored.
     */
    @Override
    public void setParameter(String name, String value)
    {
    }

    @Override
    public void setContent(byte[] content)
    {
        this.content = content;
    }

    @Override
    public OutputStream getOutputStream()
    {
        return output;
    }

    @Override
    public void handleError(String message)
    {
        hasError = true;
        errorMessage = message;
    }

    /**
     * Keeps only the throwable's message, which may be null, so hasError is the flag to test
     * rather than errorMessage.
     */
    @Override
    public void handleException(Throwable ex)
    {
        hasError = true;
        errorMessage = ex.getMessage();
    }
}
