/*
 * Adapts a Content source and its DftpRequest to the transcoder's request and response interfaces.
 * The constructor prepares the request headers. The request side reads from the content and the
 * request, and the response side writes transcoded bytes into an in-memory buffer and headers into
 * the DFTP response. Failures are recorded rather than thrown to the transcoder, so the caller
 * must check getError after transcoding before it uses getBuffer.
 */
package net.rim.protocol.dftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import net.rim.protocol.file.content.transcoder.TranscodeRequest;
import net.rim.protocol.file.content.transcoder.TranscodeResponse;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.buffer.ExpandableBuffer;

class TranscoderAdapter implements TranscodeRequest, TranscodeResponse {
    private final Content content;

    private final DftpRequest request;

    /**
     * Receives the transcoder output, which getBuffer exposes afterwards.
     */
    private final MemoryContent buffer;

    /**
     * Holds the last recorded failure; a later error replaces an earlier one, and null means none
     * was recorded.
     */
    private Throwable error;

    TranscoderAdapter(final Content content, final DftpRequest request) {
        this.content = content;
        this.request = request;

        // Device identification is always set from the request.
        final String deviceId = AbstractTranscodingHandler.principalName(this.request);
        // Set unconditionally, replacing any device id header the client sent.
        this.request.setRequestHeader("x-rim-deviceid", deviceId);

        // Inject the stored device profile if the request carries none
        final String profile = this.request.getRequestHeader(DftpConstants.HEADER_PROFILE);
        // A profile header already on the request takes precedence over the stored DeviceProfile
        // record, and nothing is set when neither exists.
        if (profile == null) {
            final DeviceStorageRecord record = DeviceStorage.getDeviceStorageFor(
                    deviceId).get("DeviceProfile");
            if (record != null) {
                this.request.setRequestHeader(DftpConstants.HEADER_PROFILE, (String) record.getData());
            }
        }

        this.buffer = new MemoryContent();
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeRequest#getBody()
     */
    @Override
    public byte[] getBody() {
        try {
            // The whole content is read into memory, with the buffer presized to the content
            // length.
            final int size = content.getContentLength();
            final ExpandableBuffer output = new ExpandableBuffer(size);
            final InputStream in = content.openInputStream();
            try {
                output.write(in, size);
            } finally {
                in.close();
            }
            return output.array();
        } catch (final IOException e) {
            // A read failure is recorded as the error, and the transcoder receives null instead of
            // a body.
            handleException(e);
        }

        return null;
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeRequest#getContentStream()
     */
    @Override
    public InputStream getContentStream() {
        try {
            return content.openInputStream();
        } catch (final IOException e) {
            // A failure to open the stream is handed to a FailingInputStream, along with this
            // adapter and the exception, rather than thrown.
            return new FailingInputStream(this, e);
        }
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeRequest#getURI()
     */
    @Override
    public String getURI() {
        return request.getRequestUri();
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeRequest#getMimeType()
     */
    @Override
    public String getMimeType() {
        return content.getMimeType();
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeRequest#getAction()
     */
    @Override
    public int getAction() {
        return 1;
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeRequest#getParameter(java.lang.String)
     */
    @Override
    public String getParameter(final String key) {
        // The lowercase key is mapped to the X-RIM-UCS-Meta header constant; any other key is used
        // unchanged as the header name.
        if ("x-rim-ucs-meta".equals(key)) {
            return request.getRequestHeader(DftpConstants.HEADER_UCS_META);
        }
        return request.getRequestHeader(key);
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeRequest#getParameters()
     */
    @Override
    public Map getParameters() {
        // The transcoder gets a read-only view of the request headers.
        return Collections.unmodifiableMap(request.getRequestHeaders());
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeResponse#getOutputStream()
     */
    @Override
    public OutputStream getOutputStream() {
        try {
            return buffer.openOutputStream();
        } catch (final IOException e) {
            // Works like getContentStream: a failure to open the stream is wrapped in a
            // FailingOutputStream instead of being thrown.
            return new FailingOutputStream(this, e);
        }
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeResponse#setContent(byte[])
     */
    @Override
    public void setContent(final byte[] data) {
        try {
            // Each call opens a fresh output stream on the buffer, writes all of data and closes
            // it; an IOException becomes the recorded error.
            final OutputStream buf = buffer.openOutputStream();
            buf.write(data);
            buf.close();
        } catch (final IOException e) {
            handleException(e);
        }
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeResponse#setMimeType(java.lang.String)
     */
    @Override
    public void setMimeType(final String type) {
        buffer.setMimeType(type);
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeResponse#setParameter(java.lang.String,
     *      java.lang.String)
     */
    @Override
    public void setParameter(final String key, final String value) {
        if ("x-rim-ucs-meta".equals(key)) {
            request.setResponseHeader(DftpConstants.HEADER_UCS_META, value);
            return;
        }

        // Any other parameter goes straight into the response header map under the key as given.
        request.getResponseHeaders().put(key, value);
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeResponse#handleError(java.lang.String)
     */
    @Override
    public void handleError(final String message) {
        // The message is wrapped in a plain Exception so that getError always returns a Throwable,
        // replacing any earlier error.
        error = new Exception(message);
    }

    /**
     * @see net.rim.protocol.file.content.transcoder.TranscodeResponse#handleException(java.lang.Throwable)
     */
    @Override
    public void handleException(final Throwable throwable) {
        error = throwable;
    }

    Throwable getError() {
        return error;
    }

    Content getBuffer() {
        return buffer;
    }
}
